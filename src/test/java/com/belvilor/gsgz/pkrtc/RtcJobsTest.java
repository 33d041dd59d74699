/*
 * Exercises rtcChannel engine control through DartSide against the stubbed AliRtcEngine. It covers
 * switchModel for each mode, per-mode refusal of switches, accompaniment, listen-volume ramping,
 * voice and remote events sent back to Dart, muting in the background, and PKTaskQueue, which runs
 * engine work in order. setUp gives each test a fresh app with getChannelInfo answered by AUTH.
 * tearDown switches to leave so the shared engine singleton is out of the call before the next
 * test. Small helpers build JSON from single-quoted text, wrap calls and count recorded native
 * calls.
 */
package com.belvilor.gsgz.pkrtc;

import static org.junit.Assert.*;

import com.alivc.rtc.AliRtcEngine;
import com.belvilor.gsgz.DartSide;
import com.belvilor.gsgz.pkrtc.common.CommonUtil;
import com.belvilor.gsgz.pkrtc.common.PKAliRtcEngineEventListener;
import com.belvilor.gsgz.pkrtc.common.PKAliRtcEngineNotify;
import com.belvilor.gsgz.pkrtc.enums.PKSingDuleEngineMode;
import com.belvilor.gsgz.pkrtc.queue.PKAliRtcTask;
import com.belvilor.gsgz.pkrtc.queue.PKTaskQueue;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RtcJobsTest {
    /**
     * j turns the single quotes into double quotes. user_id u1 and channel_id c1 reappear in the
     * join answer and in voice events.
     */
    private static final String AUTH = "{'app_id':'a','user_id':'u1','channel_id':'c1','nonce':'n','token':'t','time_stamp':1,'server_url':'s'}";
    /**
     * The msg expected, together with code -1, whenever a call is not allowed in the current mode.
     */
    private static final String NO_MODE = "当前模式不支持修改";
    private DartSide dart;
    private File dir;

    /**
     * Replaces every single quote, so no value may contain one. The checked parse exception is
     * rethrown unchecked so j can be used inside expressions.
     */
    static JSONObject j(String s) {
        try {
            return new JSONObject(s.replace('\'', '"'));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    JSONObject call(String method, String args) {
        return (JSONObject) dart.call("rtcChannel", method, j(args));
    }

    JSONObject sw(String mode) {
        return call("switchModel", "{'mode':'" + mode + "'}");
    }

    /**
     * current_mode values asserted in these tests are sing 1, singRobot 2, listenRobot 3, listen
     * 4, talk 5 and leave 6.
     */
    JSONObject state() {
        return call("getEngineState", "{}").optJSONObject("data");
    }

    static AliRtcEngine eng() {
        return PKAliRtcEngine.getInstance().getAliRtcEngine();
    }

    static void ok(JSONObject r) {
        assertEquals(r.toString(), 0, r.optInt("code"));
    }

    static void refused(JSONObject r) {
        assertEquals(-1, r.optInt("code"));
        assertEquals(NO_MODE, r.optString("msg"));
    }

    /**
     * Counts while holding received's lock, since native calls may be added from other threads.
     * Tests compare counts taken before and after an action.
     */
    int count(String method) {
        int n = 0;
        synchronized (dart.received) {
            for (MethodCall c : dart.received) {
                n += c.method.equals(method) ? 1 : 0;
            }
        }
        return n;
    }

    JSONObject args(MethodCall c) {
        return (JSONObject) c.arguments;
    }

    // 1 s of 48 kHz mono 16-bit sine at the given amplitude
    File wav(String name, int amp) throws Exception {
        // 48000 samples of 2 bytes each make a 96000-byte data chunk after the 44-byte header.
        int n = 48000;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is 36 plus the data size. PCM format, one channel, 48000 Hz, byte rate 96000
        // (48000 × 2), block align 2 and 16 bits per sample follow.
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(48000).putInt(96000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            // A 440 Hz tone. amp must stay within 32767 for the short cast to keep the sine shape.
            b.putShort((short) (amp * Math.sin(2 * Math.PI * 440 * i / 48000.0)));
        }
        File f = new File(dir, name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(b.array());
        }
        return f;
    }

    /**
     * Writes .wav files only, while the getPlayConfig answer names .mp3 paths with the same base
     * names in the same folder, with type 1 and position 0.
     */
    void playConfig() throws Exception {
        wav("solo.wav", 3000);
        wav("bg.wav", 3000);
        wav("robot.wav", 3000);
        String p = dir.getAbsolutePath() + "/";
        dart.reply("getPlayConfig", j("{'solo_path':'" + p + "solo.mp3','bg_path':'" + p + "bg.mp3','robot_path':'" + p
                + "robot.mp3','type':1,'position':0}"));
    }

    @Before
    public void setUp() throws Exception {
        // The property is JVM-wide, so it is cleared here and in tearDown to keep the microphone
        // path set by one test from reaching another.
        System.clearProperty("stub.mic");
        dir = Files.createTempDirectory("rtc").toFile();
        dart = DartSide.start();
        dart.reply("getChannelInfo", j(AUTH));
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.mic");
        sw("leave");
    }

    @Test
    public void switchModelTalkJoinsTheChannel() {
        JSONObject r = call("switchModel", "{'mode':'talk','ktv':0,'close_3A':1}");
        ok(r);
        // On a successful join, msg carries the channel id from AUTH.
        assertEquals("c1", r.optString("msg"));
        // Joining first asks Dart for channel info, with a type naming the requested mode.
        assertEquals("talk", args(dart.await("getChannelInfo", 1000)).optString("type"));
        assertTrue(eng().isInCall());
        assertEquals(5, state().optInt("current_mode"));
    }

    @Test
    public void switchModelSingModesPlayAndProbe() throws Exception {
        playConfig();
        String[] modes = {"sing", "singRobot", "listen", "listenRobot"};
        // Index-aligned with modes.
        int[] values = {1, 2, 4, 3};
        for (int i = 0; i < modes.length; i++) {
            int configs = count("getPlayConfig");
            int probes = count("neworkStateChange");
            ok(sw(modes[i]));
            assertEquals(modes[i], values[i], state().optInt("current_mode"));
            assertTrue(eng().isInCall());
            // Gives asynchronous playback work time to post its native calls before the counts are
            // compared.
            dart.idle(300);
            // Every mode except listen fetches the play config once, and only the Robot modes send
            // one neworkStateChange.
            assertEquals(modes[i], modes[i].equals("listen") ? 0 : 1, count("getPlayConfig") - configs);
            assertEquals(modes[i], modes[i].contains("Robot") ? 1 : 0, count("neworkStateChange") - probes);
        }
        // No earlier await ran in this test, so these are the first neworkStateChange and the
        // first getChannelInfo recorded.
        assertEquals("{{currentUser}}", args(dart.await("neworkStateChange", 100)).optString("number_code"));
        assertEquals("sing", args(dart.await("getChannelInfo", 100)).optString("type"));
    }

    @Test
    public void switchModelLeaveStopsEverything() {
        ok(sw("talk"));
        ok(call("accompany", "{'path':'/a/b.mp3','state':1}"));
        // accompanyInfo is pushed to Dart with state 1 when playback starts and with state 3 after
        // leave.
        assertEquals(1, args(dart.await("accompanyInfo", 2000)).optInt("state"));
        ok(sw("leave"));
        assertFalse(eng().isInCall());
        assertEquals(3, args(dart.await("accompanyInfo", 2000)).optInt("state"));
        assertEquals(6, state().optInt("current_mode"));
    }

    @Test
    public void switchesApplyInTalk() {
        ok(sw("talk"));
        ok(call("setMircState", "{'is_on':false}"));
        assertTrue(eng().isMicMuted());
        ok(call("setPlayOutState", "{'is_on':false}"));
        assertEquals(0, eng().getPlayoutVolume());
        ok(call("setEffectState", "{'is_on':false}"));
        ok(call("setEarback", "{'is_on':false}"));
        // With every switch off, each state flag reads 1. Turning them back on restores the mic
        // and a playout volume of 100.
        JSONObject s = state();
        assertEquals("1 1 1 1", s.optInt("talk_mic_state") + " " + s.optInt("talk_play_out_state") + " "
                + s.optInt("effect_player_type") + " " + s.optInt("earback_type"));
        ok(call("setMircState", "{'is_on':true}"));
        ok(call("setPlayOutState", "{'is_on':true}"));
        ok(call("setEffectState", "{'is_on':true}"));
        ok(call("setEarback", "{'is_on':true}"));
        assertFalse(eng().isMicMuted());
        assertEquals(100, eng().getPlayoutVolume());
    }

    @Test
    public void accompanyDrivesTheAccompaniment() {
        ok(sw("talk"));
        JSONObject r = call("accompany", "{'path':'/a/b.mp3','state':1,'audio_accompany_volume':60,"
                + "'audio_accompany_playout_volume':70,'audio_accompany_publish_volume':80}");
        ok(r);
        assertEquals(70, r.optJSONObject("data").optInt("audio_accompany_playout_volume"));
        assertEquals("/a/b.mp3", eng().getAccompanyPath());
        assertEquals(1, args(dart.await("accompanyInfo", 2000)).optInt("state"));
        ok(call("accompany", "{'path':'/a/b.mp3','state':2,'audio_accompany_volume':60,"
                + "'audio_accompany_playout_volume':70,'audio_accompany_publish_volume':80}"));
        assertEquals(2, args(dart.await("accompanyInfo", 2000)).optInt("state"));
        JSONObject info = call("accompanyInfo", "{}").optJSONObject("data");
        assertEquals(2, info.optInt("state"));
        assertEquals(80, info.optInt("audio_accompany_publish_volume"));
    }

    @Test
    public void setListenVolumeRampsInListenOnly() {
        ok(sw("talk"));
        // In talk, setListenVolume only records nowVolume. The playout volume takes it once the
        // mode is listen, starting at the stored 30.
        int before = eng().getPlayoutVolume();
        call("setListenVolume", "{'volume':30}");
        assertEquals(30, state().optInt("nowVolume"));
        assertEquals(before, eng().getPlayoutVolume());
        ok(sw("listen"));
        assertEquals(30, eng().getPlayoutVolume());
        call("setListenVolume", "{'volume':42}");
        // The ramp needs timer ticks to reach 42: 30 → 35 → 40 → 42.
        dart.idle(300);
        assertEquals(42, eng().getPlayoutVolume());
        assertEquals(42, state().optInt("nowVolume"));
        call("setListenVolume", "{'volume':100}");
        dart.idle(500);
    }

    @Test
    public void voiceEventsReachDartAndTheService() throws Exception {
        // Points stub.mic at a loud tone (amplitude 12000) before joining. The volume reported for
        // u1 in sayVolume must then exceed 50, and a mySayVolume call follows.
        System.setProperty("stub.mic", wav("voice.wav", 12000).getPath());
        ok(sw("talk"));
        MethodCall say = dart.await("sayVolume", 2000);
        JSONObject me = args(say).optJSONArray("res").optJSONObject(0);
        assertEquals("u1", me.optString("user_id"));
        assertTrue(me.optInt("volume") > 50);
        dart.await("mySayVolume", 4000);
        playConfig();
        ok(sw("sing"));
        // Polls for up to 5 s until sing mode has pushed audio frames and sent at least one
        // message.
        long end = System.currentTimeMillis() + 5000;
        while ((eng().getPushedFrames() == 0 || eng().getSentMessages() == 0) && System.currentTimeMillis() < end) {
            dart.idle(50);
        }
        assertTrue(eng().getPushedSamples() > 0);
        assertTrue(eng().getSentMessages() > 0);
    }

    @Test
    public void backgroundTurnsTheMicOffAndBack() {
        ok(sw("talk"));
        assertFalse(eng().isMicMuted());
        // Sending the activity to the background mutes the mic. A setMircState on request made
        // while in the background leaves it muted, and resuming unmutes it with talk_mic_state 0.
        dart.controller.pause().stop();
        dart.idle(100);
        assertTrue(eng().isMicMuted());
        ok(call("setMircState", "{'is_on':true}"));
        assertTrue(eng().isMicMuted());
        dart.controller.start().resume();
        dart.idle(100);
        assertFalse(eng().isMicMuted());
        assertEquals(0, state().optInt("talk_mic_state"));
    }

    @Test
    public void remoteEventsFromTheService() throws Exception {
        ok(sw("talk"));
        PKAliRtcEngineNotify notify = new PKAliRtcEngineNotify();
        PKAliRtcEngineEventListener listener = new PKAliRtcEngineEventListener();
        // The callbacks run on their own thread, as SDK callbacks would. join makes sure all four
        // have returned before the awaits begin.
        Thread sdk = new Thread(() -> {
            notify.onRemoteUserOnLineNotify("peer", 10);
            notify.onRemoteUserOffLineNotify("peer", AliRtcEngine.AliRtcUserOfflineReason.AliRtcUserOfflineQuit);
            listener.onNetworkQualityChanged("", AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkPoor, AliRtcEngine.AliRtcNetworkQuality.AliRtcNetworkGood);
            notify.onMediaExtensionMsgReceived("peer", CommonUtil.int2Bytes(72000, 8));
        });
        sdk.start();
        sdk.join();
        // line gives number_code and state: peer online gives 0, peer offline gives 5, and the
        // network-quality change is reported for the current user with 2.
        assertEquals("peer 0", line(dart.await("neworkStateChange", 2000)));
        assertEquals("peer 5", line(dart.await("neworkStateChange", 2000)));
        assertEquals("{{currentUser}} 2", line(dart.await("neworkStateChange", 2000)));
        // The media-extension bytes reach Dart as a sendPlayPosition with pos 1.0.
        assertEquals("1.0", args(dart.await("sendPlayPosition", 2000)).optString("pos"));
    }

    String line(MethodCall c) {
        return args(c).optString("number_code") + " " + args(c).optInt("state");
    }

    @Test
    public void modeChecks() throws Exception {
        // Before any mode is chosen, mic, playout and the bg and solo switches are refused, while
        // effect and earback are accepted.
        for (String m : new String[]{"setMircState", "setPlayOutState", "switchBg", "switchSolo"}) {
            refused(call(m, "{'is_on':true}"));
        }
        ok(call("setEffectState", "{'is_on':true}"));
        ok(call("setEarback", "{'is_on':true}"));
        ok(sw("talk"));
        // In talk, switchBg is refused. In singRobot, mic and playout are refused but bg and solo
        // work. In listen, the mic works and solo is refused.
        refused(call("switchBg", "{}"));
        playConfig();
        ok(sw("singRobot"));
        refused(call("setMircState", "{'is_on':true}"));
        refused(call("setPlayOutState", "{'is_on':true}"));
        ok(call("switchBg", "{}"));
        ok(call("switchSolo", "{}"));
        ok(sw("listen"));
        ok(call("setMircState", "{'is_on':true}"));
        refused(call("switchSolo", "{}"));
    }

    @Test
    public void queueKeepsOrderAndSwitchDropsPendingSends() {
        List<String> done = new ArrayList<>();
        PKTaskQueue q = PKTaskQueue.getInstance();
        // With the queue marked busy, the pushes below wait until queneDidStart runs them.
        q.setFinishedOnce(false); // a task is running
        q.push(task(PKSingDuleEngineMode.PKEffectPlayerState, false, done));
        q.push(task(PKSingDuleEngineMode.PKAliExtentionActionSendAudio, null, done));
        q.push(task(PKSingDuleEngineMode.PKAliExtentionActionSendPosition, null, done));
        q.push(task(PKSingDuleEngineMode.PKEngineEarback, false, done));
        List<Object> replies = new ArrayList<>();
        // Sent straight to the channel with a local Result, so the reply is counted without
        // DartSide.
        PKRTCChannel.getInstance(null).onMethodCall(new MethodCall("switchModel", j("{'mode':'leave'}")), new MethodChannel.Result() {
            public void success(Object o) {
                replies.add(o);
            }

            public void error(String c, String m, Object d) {
            }

            public void notImplemented() {
            }
        });
        // After leave, the queue holds three entries. Once run, only the effect and earback tasks
        // report, so both pending send tasks were dropped, and switchModel answered exactly once.
        assertEquals(3, q.getSize());
        PKAliRtcEngine.getInstance().queneDidStart();
        dart.idle(50);
        assertEquals("[PKEffectPlayerState, PKEngineEarback]", done.toString());
        assertEquals(1, replies.size());
        assertTrue(q.isFinishedOnce());
        ok(call("setEffectState", "{'is_on':true}"));
        ok(call("setEarback", "{'is_on':true}"));
    }

    @Test
    public void channelTasksThatFailToStartFinishAndTheQueueGoesOn() {
        List<String> done = new ArrayList<>();
        PKRTCChannel.resetInstance(); // againAddChannel finds no channel and throws
        PKTaskQueue q = PKTaskQueue.getInstance();
        q.setFinishedOnce(false);
        q.push(task(PKSingDuleEngineMode.PKSingDuleEngineModeTalk, null, done));
        // Every task finishes even though the channel tasks cannot start, so done lists all three
        // in push order and the queue ends finished.
        q.push(task(PKSingDuleEngineMode.PKSingDuleEngineModeSing, new JSONObject(), done));
        q.push(task(PKSingDuleEngineMode.PKEngineEarback, true, done));
        PKAliRtcEngine.getInstance().queneDidStart();
        assertEquals("[PKSingDuleEngineModeTalk, PKSingDuleEngineModeSing, PKEngineEarback]", done.toString());
        assertTrue(q.isFinishedOnce());
    }

    /**
     * An empty id. The finished callback records the mode name so tests can compare run order.
     */
    static PKAliRtcTask task(PKSingDuleEngineMode mode, Object args, List<String> done) {
        PKAliRtcTask t = new PKAliRtcTask("", mode, args);
        t.setFinishedCallback((id, m, r) -> done.add(m.name()));
        return t;
    }

    @Test
    public void channelInfoFailuresAnd10086() {
        // A code 10086 reply is answered as success with msg 10086, but the engine does not join.
        dart.reply("getChannelInfo", j("{'code':10086}"));
        JSONObject r = sw("talk");
        ok(r);
        assertEquals("10086", r.optString("msg"));
        assertFalse(eng().isInCall());
        // A null reply, and one lacking user_id, nonce, token, time_stamp and server_url, both
        // give code -1 and the fetch-failure message.
        for (Object reply : new Object[]{null, j("{'app_id':'a','channel_id':'c1'}")}) {
            dart.reply("getChannelInfo", reply);
            r = sw("sing");
            assertEquals(-1, r.optInt("code"));
            assertEquals("获取通道信息失败", r.optString("msg"));
        }
        // An error envelope from Dart also fails the switch, and the engine stays out of the call.
        dart.replyError("getChannelInfo", "down");
        assertEquals(-1, sw("talk").optInt("code"));
        assertFalse(eng().isInCall());
    }

    @Test
    public void volumeRampStepsOfFive() {
        ok(sw("listenRobot"));
        PKAliRtcEngine e = PKAliRtcEngine.getInstance();
        e.getPKEngineState().setNowVolume(20);
        List<Integer> seen = new ArrayList<>();
        // Each setupVolumeTimer call moves the playout volume at most 5 toward the target, without
        // passing it. From 20 toward 32 that gives 25, 30, 32, 32. Toward 23 it gives 27, 23, 23.
        for (int target : new int[]{32, 32, 32, 32, 23, 23, 23}) {
            e.setupVolumeTimer(target);
            seen.add(eng().getPlayoutVolume());
        }
        assertEquals("[25, 30, 32, 32, 27, 23, 23]", seen.toString());
        // The ramp toward 100 needs timer ticks, which the 500 ms idle provides.
        e.setNowVolume(100);
        dart.idle(500);
        assertEquals(100, eng().getPlayoutVolume());
        e.setNowVolume(0);
        ok(sw("talk"));
        dart.idle(100);
        assertNull(ReflectionHelpers.getField(e, "timer")); // leaving listen stops the ramp
    }
}
