/*
 * Replays a JSON script against the app under Robolectric and prints each host-side event with a
 * "host" prefix. readScript loads the script once, before run, from the script system property or
 * examples/talk-room.json. run then fakes the device (one-second media, unplugged headset,
 * optional IMEI), starts DartSide, creates every service the app asked to start and registers the
 * script's canned replies. It then walks the steps in order: call, wait, app switch, broadcast or
 * grant.
 */
package com.belvilor.gsgz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Starts the app and plays a Dart-side script: mvn -q test -Dtest=Start -Dscript=examples/talk-room.json */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.PrintedToast.class)
public class Start {
    /** The host's screen: prints each toast as it is shown. */
    @Implements(Toast.class)
    public static class PrintedToast extends ShadowToast {
        /**
         * Calls super first so the shadow records this toast; getTextOfLatestToast then returns
         * this toast's text rather than the previous one.
         */
        @Implementation
        @Override
        protected void show() {
            super.show();
            System.out.println("host  toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static JSONObject script;

    @BeforeClass
    public static void readScript() throws Exception {
        File file = new File(System.getProperty("script", "examples/talk-room.json")).getAbsoluteFile();
        script = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        if (script.has("mic")) {
            // A relative mic path is resolved against the script's own folder, not the working
            // directory: script examples/talk-room.json with mic voice.pcm puts the absolute path
            // of examples/voice.pcm into stub.mic.
            File mic = new File(script.getString("mic"));
            System.setProperty("stub.mic", (mic.isAbsolute() ? mic : new File(file.getParentFile(), mic.getPath())).getPath());
        }
    }

    @Test
    public void run() throws Exception {
        // The host decides what a media file holds: every file the effect player opens is 1 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        // As at a phone's boot: the sticky headset state says unplugged, and the phone has its IMEI.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // Without an imei key, the shadowed telephony manager is left as it is.
        if (script.has("imei")) {
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(script.getString("imei"));
        }
        DartSide dart = DartSide.start(System.out);
        // Android creates each service the app has started.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // create() runs the service's onCreate, so a service that calls startForeground there,
            // as LiveService does, has its notification recorded by the shadow.
            Service service = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create().get();
            // Null when the service did not enter the foreground during create; such a service
            // prints nothing.
            Notification shown = shadowOf(service).getLastForegroundNotification();
            if (shown != null) {
                System.out.println("host  service " + service.getClass().getName() + " foreground: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE));
            }
        }
        // Replies are optional and keyed by method name. A value that is an object with an error
        // key becomes an error reply, and any other value, a plain string or number included, is
        // passed on unchanged; all are registered before the first step.
        JSONObject replies = script.optJSONObject("replies");
        for (Iterator<String> it = replies == null ? null : replies.keys(); it != null && it.hasNext(); ) {
            String method = it.next();
            JSONObject answer = replies.optJSONObject(method);
            if (answer != null && answer.has("error")) {
                dart.replyError(method, answer.getString("error"));
            } else {
                dart.reply(method, replies.get(method));
            }
        }
        // steps is required: getJSONArray throws if it is missing, failing the test before any
        // step runs.
        JSONArray steps = script.getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            if (step.has("call")) {
                try {
                    // args is optional; opt yields null when the step has none.
                    dart.call(step.getString("call"), step.getString("method"), step.opt("args"));
                } catch (DartSide.DartError printed) {
                    // already printed
                }
            } else if (step.has("wait")) {
                dart.idle(step.getLong("wait"));
            } else if (step.has("app")) {
                System.out.println("host  app " + step.getString("app"));
                // Only the exact value background pauses and stops the activity; any other value
                // restarts and resumes it.
                if ("background".equals(step.getString("app"))) {
                    dart.controller.pause().stop();
                } else {
                    dart.controller.restart().resume();
                }
                dart.idle(0);
            } else if (step.has("broadcast")) {
                System.out.println("host  broadcast " + step.getString("broadcast") + " " + step.optJSONObject("extras"));
                Intent intent = new Intent(step.getString("broadcast"));
                JSONObject extras = step.optJSONObject("extras");
                for (Iterator<String> it = extras == null ? null : extras.keys(); it != null && it.hasNext(); ) {
                    String key = it.next();
                    Object value = extras.get(key);
                    // Integers and booleans keep their type; any other value, such as a fractional
                    // number or a nested object, is sent as its String.valueOf text.
                    if (value instanceof Integer) {
                        intent.putExtra(key, (int) value);
                    } else if (value instanceof Boolean) {
                        intent.putExtra(key, (boolean) value);
                    } else {
                        intent.putExtra(key, String.valueOf(value));
                    }
                }
                app.sendBroadcast(intent);
                dart.idle(0);
            } else if (step.has("grant")) {
                System.out.println("host  grant " + step.getString("grant"));
                // Unlike app and broadcast steps, a grant is not followed by dart.idle.
                shadowOf(app).grantPermissions(step.getString("grant"));
            } else {
                // A step with none of the known keys ends the run here, so later steps never
                // execute.
                throw new IllegalArgumentException("unknown step " + step);
            }
        }
    }
}
