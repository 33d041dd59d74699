/*
 * Reverb on then off must each reach the audio engine: ShadowAudioEngine.last("reverb") should
 * hold true, then false.
 */
package com.rl.sound.extract.sound;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReverbSwitchTest {
    @Test
    public void reverbOffReachesTheEngineAfterOn() {
        RLEngine.getInstance().setReverbOn();
        assertArrayEquals(new Object[]{true}, ShadowAudioEngine.last("reverb"));
        RLEngine.getInstance().setReverbOff();
        assertArrayEquals(new Object[]{false}, ShadowAudioEngine.last("reverb"));
    }
}
