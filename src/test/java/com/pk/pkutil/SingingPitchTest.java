/*
 * Drives the app end to end under Robolectric: a generated one-second WAV named by the "stub.mic"
 * property serves as the microphone, DartSide answers the app's channel-info and play-config
 * requests and switches the channel to sing mode, and the method calls the app sends back are
 * checked. The @After step switches to leave and clears the property.
 */
package com.pk.pkutil;

import static org.junit.Assert.*;

import com.belvilor.gsgz.DartSide;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingingPitchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DartSide dart;

    /** One second, 48 kHz mono 16-bit. */
    File wav(String name, double hz, double amp) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44 + 96000).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 96000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(48000).putInt(96000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(96000);
        for (int i = 0; i < 48000; i++) {
            b.putShort((short) Math.round(amp * Math.sin(2 * Math.PI * hz * i / 48000)));
        }
        File f = tmp.newFile(name);
        Files.write(f.toPath(), b.array());
        return f;
    }

    /**
     * The property has to be set before start, since the engine reads the file when its microphone
     * starts; the method returns how many calls had arrived by then.
     */
    int sing(File mic) throws Exception {
        System.setProperty("stub.mic", mic.getPath());
        dart = DartSide.start();
        dart.reply("getChannelInfo", new JSONObject().put("app_id", "a").put("user_id", "u1")
                .put("channel_id", "c1").put("nonce", "n").put("token", "t").put("time_stamp", 1).put("server_url", "s"));
        dart.reply("getPlayConfig", new JSONObject().put("solo_path", mic.getPath()).put("bg_path", mic.getPath())
                .put("position", 0).put("type", 3));
        dart.call("rtcChannel", "switchModel", new JSONObject().put("mode", "sing"));
        dart.idle(600);
        return dart.received.size();
    }

    @After
    public void leave() throws Exception {
        dart.call("rtcChannel", "switchModel", new JSONObject().put("mode", "leave"));
        System.clearProperty("stub.mic");
    }

    @Test
    public void singingSendsPitchToneAndVolume() throws Exception {
        // amplitude 8000: RMS 5657 at 16-bit scale = 75.05 dB
        sing(wav("a4.wav", 440, 8000));
        dart.await("sendPlayFeq", 5000);
        dart.idle(300);
        JSONObject feq = null;
        for (MethodCall c : dart.received.toArray(new MethodCall[0])) {
            if (c.method.equals("sendPlayFeq")) {
                feq = (JSONObject) c.arguments;
            }
        }
        assertEquals(440, feq.getDouble("feq"), 2);
        assertEquals("A4", feq.getString("tone"));
        assertEquals(75.05, feq.getDouble("volume"), 0.5);
    }

    @Test
    public void silentMicrophoneSendsNoPitch() throws Exception {
        int from = sing(wav("silence.wav", 440, 0));
        dart.idle(600);
        // Only calls that arrive after sing returned are checked, while the getPlayConfig check
        // below shows the session did start, so a missing sendPlayFeq is not just an app that
        // never ran.
        for (MethodCall c : dart.received.subList(from, dart.received.size())) {
            assertNotEquals("sendPlayFeq", c.method);
        }
        assertTrue(dart.received.stream().anyMatch(c -> c.method.equals("getPlayConfig")));
    }
}
