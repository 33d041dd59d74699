/*
 * Checks the app shell under Robolectric: what app start sets up, how headset and Bluetooth
 * broadcasts change the engine's play-out type once playout has been switched, and how AudioHelper
 * forwards broadcasts and picks device ids. Broadcasts go through send, which idles the main
 * looper so receivers have run before the asserts.
 */
package com.belvilor.gsgz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.belvilor.gsgz.pkrtc.PKAliRtcEngine;
import com.belvilor.gsgz.pkrtc.enums.PKPlayoutType;
import com.belvilor.gsgz.pkrtc.play.PKPlayer;
import com.rl.sound.extract.sound.AudioHelper;
import com.rl.sound.extract.sound.ShadowAudioEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartInitsPushAndKeepsLiveServiceInForeground() {
        DartSide.start();
        // App start must log exactly once under the push manager's tag and at least once under the
        // front/back helper's tag.
        assertEquals(1, ShadowLog.getLogsForTag("HeytapPushManager").size());
        assertFalse(ShadowLog.getLogsForTag("AppFrontBackHelper").isEmpty());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LiveService.class.getName(), started.getComponent().getClassName());
        // Building and creating the started service runs its onCreate, which is where the
        // foreground notification is posted.
        LiveService service = Robolectric.buildService(LiveService.class, started).create().get();
        ShadowService shadow = shadowOf(service);
        Notification n = shadow.getLastForegroundNotification();
        assertNotNull(n);
        assertNotEquals(0, shadow.getLastForegroundNotificationId());
        // The notification's channel must exist in the notification manager, so the service
        // created it before posting.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId()));
    }

    @Test
    public void xiaomiStartsWithoutPush() {
        // With the manufacturer changed and the log cleared, only this second Application.onCreate
        // counts, and it must log nothing under the push manager's tag.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowLog.clear();
        app.onCreate();
        assertTrue(ShadowLog.getLogsForTag("HeytapPushManager").isEmpty());
    }

    @Test
    public void headsetBroadcastsAfterTheFirstSwitchPlayout() throws Exception {
        DartSide dart = DartSide.start();
        // PKPlayer is made once per JVM: make it anew so it registers with this test's app.
        PKPlayer player = ReflectionHelpers.callConstructor(PKPlayer.class);
        ReflectionHelpers.setStaticField(Class.forName(PKPlayer.class.getName() + "$Single"), "pkPlayer", player);
        PKAliRtcEngine.getInstance().getPKEngineState().setPlayOutType(PKPlayoutType.PKPlayoutTypeSpeaker);
        // Speaker playout is set first; the first plug-in broadcast after that must leave the
        // reported type at 0 and the last endEngine record as the same object.
        Object[] ended = ShadowAudioEngine.last("endEngine");
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(0, playOutType(dart));
        assertSame(ended, ShadowAudioEngine.last("endEngine"));
        Intent[] broadcasts = {
                new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1),
                new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0),
                new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_CONNECTED),
                new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED)};
        // Expected play_out_type after each broadcast in turn: wired plug-in 1, unplug 0,
        // Bluetooth connected 2, Bluetooth disconnected 0.
        int[] expected = {1, 0, 2, 0};
        for (int i = 0; i < broadcasts.length; i++) {
            // Last records taken before the broadcast; each must differ afterwards, so every
            // broadcast in the loop re-runs startEngine, endEngine and setAuricularGyrus.
            Object[] start = ShadowAudioEngine.last("startEngine");
            Object[] end = ShadowAudioEngine.last("endEngine");
            Object[] earback = ShadowAudioEngine.last("setAuricularGyrus");
            send(broadcasts[i]);
            assertEquals(expected[i], playOutType(dart));
            assertNotSame(start, ShadowAudioEngine.last("startEngine"));
            assertNotSame(end, ShadowAudioEngine.last("endEngine"));
            assertNotSame(earback, ShadowAudioEngine.last("setAuricularGyrus"));
        }
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcasts are delivered through the main looper, so idling it runs the receivers before
        // send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int playOutType(DartSide dart) {
        // optInt turns a missing play_out_type into 0, so an absent field reads the same as type
        // 0.
        return ((JSONObject) dart.call("rtcChannel", "getEngineState", new JSONObject())).optJSONObject("data").optInt("play_out_type");
    }

    @Test
    public void audioHelperForwardsBroadcastsAndReadsDevices() {
        // setup takes the activity through create, start and resume, so the helper is built on a
        // live activity.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        AudioHelper helper = new AudioHelper(controller.get());
        List<Integer> heard = new ArrayList<>();
        helper.setOnHeadsetPlugListener(heard::add);
        helper.setOnNoisyAudioListener(() -> heard.add(-1));
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The plug listener receives the state extra, 1, and the noisy listener adds -1, so the
        // order of delivery is checked as well.
        assertEquals(Arrays.asList(1, -1), heard);

        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Outputs are a speaker with id 2 and a wired headset with id 3; inputs are a built-in mic
        // with id 5 and a USB headset with id 7. The expected ids below come from these.
        shadowOf(am).setOutputDevices(Arrays.asList(device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 2, 2),
                device(AudioDeviceInfo.TYPE_WIRED_HEADSET, 3, 2)));
        shadowOf(am).setInputDevices(Arrays.asList(device(AudioDeviceInfo.TYPE_BUILTIN_MIC, 5, 1),
                device(AudioDeviceInfo.TYPE_USB_HEADSET, 7, 1)));
        assertTrue(helper.isWiredHeadsetOn());
        assertEquals(2, helper.getOutputDiviceId());
        assertEquals(3, helper.getOutputHeadSetDiviceId());
        assertEquals(5, helper.getInputDiviceId());
        assertEquals(7, helper.getInputHeadSetDiviceId());

        // Once the activity is destroyed, further broadcasts must reach neither listener, so heard
        // keeps its two entries.
        controller.pause().stop().destroy();
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(2, heard.size());
    }

    /** role: 1 source, 2 sink (AudioPort roles). */
    private static AudioDeviceInfo device(int type, int id, int role) {
        // Starts from a default device and sets its port's role, type, name and handle id by
        // reflection. The type goes through the input table for role 1 and the output table
        // otherwise, and the handle id is the value getId reports.
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().build();
        Object port = ReflectionHelpers.getField(device, "mPort");
        ReflectionHelpers.setField(port, "mRole", role);
        ReflectionHelpers.setField(port, "mType", role == 1 ? AudioDeviceInfo.convertDeviceTypeToInternalInputDevice(type)
                : AudioDeviceInfo.convertDeviceTypeToInternalDevice(type));
        ReflectionHelpers.setField(port, "mName", "device" + id);
        ReflectionHelpers.setField(ReflectionHelpers.getField(port, "mHandle"), "mId", id);
        return device;
    }
}
