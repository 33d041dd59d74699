/*
 * Boots the app under Robolectric through DartSide and checks how it starts: the application
 * singleton, the main activity reaching RESUMED with PkSingDuelPlugin registered on its engine and
 * recorded as the current activity, and the answer rtcChannel gives to a method it does not
 * recognise.
 */
package com.belvilor.gsgz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithPluginAttachedToMainActivity() {
        DartSide dart = DartSide.start();
        assertSame(RuntimeEnvironment.getApplication(), SingDuelApp.getSingDuelApp());
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(dart.activity));
        assertTrue(dart.activity.getFlutterEngine().getPlugins().get(PkSingDuelPlugin.class) != null);
        assertSame(dart.activity, SingDuelApp.getSingDuelApp().getCurrentActivity());
    }

    @Test
    public void unknownRtcMethodAnswersCodeZero() throws Exception {
        DartSide dart = DartSide.start();
        // An unrecognised method still gets a success envelope holding a JSON object with code 0.
        // It is not a notImplemented reply, which DartSide.call would turn into a DartError.
        JSONObject reply = (JSONObject) dart.call("rtcChannel", "noSuchMethod", new JSONObject());
        assertEquals(0, reply.getInt("code"));
    }
}
