/*
 * Covers playback on rtcChannel through DartSide with Robolectric shadows. mediaPlay decodes an
 * mp3 to a .wav beside it and streams sendPlayPosition reports to Dart. The tests also cover
 * pause, seek, resume and stop, volumes and engine pause seen through ShadowAudioEngine, solo and
 * ear-return flags, effects on a shadowed MediaPlayer, audio focus and decoder failures. Files
 * live in a TemporaryFolder, and tearDown calls mediaStop so no playback runs on into the next
 * test.
 */
package com.belvilor.gsgz.pkrtc.play;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.belvilor.gsgz.DartSide;
import com.belvilor.gsgz.SingDuelApp;
import com.belvilor.gsgz.pkrtc.common.AudioDecode;
import com.rl.sound.extract.sound.RLEngine;
import com.rl.sound.extract.sound.ShadowAudioEngine;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DartSide dart;

    @Before
    public void setUp() {
        dart = DartSide.start();
    }

    @After
    public void tearDown() throws Exception {
        call("mediaStop");
    }

    /** Silent MPEG-1 Layer III, mono, 48 kHz, 128 kbps: 1152 samples per 384-byte frame. */
    File mp3(String name, int frames) throws Exception {
        // Only the first four header bytes are set, and the rest of each 384-byte frame stays
        // zero.
        byte[] frame = new byte[384];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x94;
        frame[3] = (byte) 0xC0;
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        }
        return f;
    }

    /**
     * kv must alternate key and value. Arguments are always a JSON object, empty when kv is empty.
     */
    Object call(String method, Object... kv) throws Exception {
        JSONObject args = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            args.put((String) kv[i], kv[i + 1]);
        }
        return dart.call("rtcChannel", method, args);
    }

    JSONObject state() throws Exception {
        return ((JSONObject) call("getEngineState")).getJSONObject("data");
    }

    /**
     * Copies the arguments of every sendPlayPosition while holding received's lock.
     */
    List<JSONObject> positions() {
        List<JSONObject> list = new ArrayList<>();
        synchronized (dart.received) {
            for (MethodCall c : dart.received) {
                if (c.method.equals("sendPlayPosition")) {
                    list.add((JSONObject) c.arguments);
                }
            }
        }
        return list;
    }

    double lastPos() throws Exception {
        List<JSONObject> p = positions();
        return p.get(p.size() - 1).getDouble("pos");
    }

    /**
     * Each await claims the next unclaimed report, so the loop skips progress reports until one
     * has is_stop_action true. Each wait may take up to 5 s.
     */
    JSONObject awaitEnd() throws Exception {
        JSONObject last;
        do {
            last = (JSONObject) dart.await("sendPlayPosition", 5000).arguments;
        } while (!last.getBoolean("is_stop_action"));
        return last;
    }

    @Test
    public void mediaPlayDecodesPlaysAndReportsToTheEnd() throws Exception {
        // 84 frames × 1152 samples / 48000 Hz = 2.016 s, the dur and final pos expected in the end
        // report.
        File song = mp3("song.mp3", 84);
        call("mediaPlay", "robot_path", song.getPath(), "position", 0, "type", 1);
        JSONObject end = awaitEnd();
        assertTrue(new File(tmp.getRoot(), "song.wav").isFile());
        assertEquals(84 * 1152 / 48000.0, end.getDouble("dur"), 1e-9);
        assertEquals(end.getDouble("dur"), end.getDouble("pos"), 1e-9);
        List<JSONObject> p = positions();
        // A 2.016 s track gives four to six position reports, and they increase.
        assertTrue(p.size() >= 4 && p.size() <= 6);
        assertTrue(p.get(1).getDouble("pos") > p.get(0).getDouble("pos"));

        // With the mp3 deleted and only song.wav left beside it, the same path still plays.
        // Starting at 1500 ms gives a first pos from 1.5 up to but not including 2.0.
        song.delete();
        dart.received.clear();
        call("mediaPlay", "robot_path", song.getPath(), "position", 1500, "type", 1);
        double first = ((JSONObject) dart.await("sendPlayPosition", 1000).arguments).getDouble("pos");
        assertTrue(first >= 1.5 && first < 2.0);

        call("mediaStop");
        dart.received.clear();
        // A missing file shows a toast and produces no position reports.
        call("mediaPlay", "robot_path", tmp.getRoot() + "/none.mp3", "position", 0, "type", 1);
        dart.idle(300);
        assertEquals("音频文件缺失", ShadowToast.getTextOfLatestToast());
        assertTrue(positions().isEmpty());
    }

    @Test
    public void pauseSetPositionResumeAndStopActOnPlayback() throws Exception {
        // 167 frames give 4.008 s, the pos expected at the end.
        File song = mp3("long.mp3", 167);
        call("mediaPlay", "robot_path", song.getPath(), "position", 0, "type", 1);
        dart.await("sendPlayPosition", 5000);
        call("mediaPause");
        // While paused, the last reported pos must not move over a further 600 ms.
        dart.idle(700);
        double paused = lastPos();
        dart.idle(600);
        assertEquals(paused, lastPos(), 0);
        // pos is in milliseconds, so 3000 is reported as 3.0 even while paused.
        call("setPosition", "pos", 3000);
        dart.idle(600);
        assertEquals(3.0, lastPos(), 0);
        call("mediaResume");
        JSONObject end = awaitEnd();
        assertEquals(167 * 1152 / 48000.0, end.getDouble("pos"), 1e-9);

        call("mediaPlay", "robot_path", song.getPath(), "position", 0, "type", 1);
        dart.await("sendPlayPosition", 1000);
        call("mediaStop");
        dart.idle(100);
        // After mediaStop, no new reports arrive over 700 ms.
        int count = positions().size();
        dart.idle(700);
        assertEquals(count, positions().size());
    }

    @Test
    public void volumesAndEnginePauseReachTheEngine() throws Exception {
        call("voiceVolume", "val", 0.25);
        call("bgVolume", "val", 0.5);
        JSONObject s = state();
        assertEquals(0.25, s.getDouble("voice_volume"), 0);
        assertEquals(0.5, s.getDouble("bg_volume"), 0);
        // setSingVolume receives the voice and bg volumes as floats.
        assertArrayEquals(new Object[]{0.25f, 0.5f}, ShadowAudioEngine.last("setSingVolume"));
        call("pauseEngine");
        assertTrue(ShadowAudioEngine.isPaused());
        call("resumeEngine");
        assertFalse(ShadowAudioEngine.isPaused());
        call("voiceVolume", "val", 1);
        call("bgVolume", "val", 1);
    }

    @Test
    public void soloFlagsReachStateAndEarReturn() throws Exception {
        // Each of the three setup calls is made. State then shows both solo flags at 1, and
        // setAuricularGyrus arguments 1, 3 and 4 are 1. The matching setdown calls bring all of
        // them back to 0.
        for (String m : new String[]{"setupSolo", "forceSetupSolo", "forceSetupSolo2"}) {
            call(m);
        }
        JSONObject s = state();
        assertEquals(1, s.getInt("is_allow_ways_solo"));
        assertEquals(1, s.getInt("solo_state"));
        Object[] ear = ShadowAudioEngine.last("setAuricularGyrus");
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(ear[1], ear[3], ear[4]));
        for (String m : new String[]{"setdownSolo", "forceSetdownSolo", "forceSetdownSolo2"}) {
            call(m);
        }
        s = state();
        assertEquals(0, s.getInt("is_allow_ways_solo") + s.getInt("solo_state"));
        ear = ShadowAudioEngine.last("setAuricularGyrus");
        assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(ear[1], ear[3], ear[4]));
    }

    @Test
    public void getWavWaveReturnsHeldVoiceScaled() throws Exception {
        // Three little-endian samples worth 16384, -16384 and 32767. With len n - 3 and sampleLen
        // n the answer holds three values, each sample divided by 32767.
        RLEngine.getInstance().playStream(new byte[]{0, 0x40, 0, (byte) 0xC0, (byte) 0xFF, 0x7F}, 48000);
        int n = ShadowAudioEngine.voiceLength();
        JSONArray wave = (JSONArray) call("getWavWave", "len", n - 3, "sampleLen", n);
        assertEquals(3, wave.length());
        assertEquals(16384 / 32767.0, Double.parseDouble(wave.getString(0)), 1e-12);
        assertEquals(-16384 / 32767.0, Double.parseDouble(wave.getString(1)), 1e-12);
        assertEquals(1.0, Double.parseDouble(wave.getString(2)), 1e-12);
    }

    @Test
    public void disableOtherMusicRequestsAudioFocus() throws Exception {
        Field f = PKPlayer.class.getDeclaredField("audioManager");
        f.setAccessible(true);
        call("disableOtherMusic");
        // PKPlayer keeps its AudioManager in a private field, read by reflection to reach its
        // shadow.
        ShadowAudioManager.AudioFocusRequest r = shadowOf((AudioManager) f.get(PKPlayer.getInstance())).getLastAudioFocusRequest();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, r.durationHint);
        assertEquals(AudioManager.STREAM_MUSIC, r.streamType);
    }

    @Test
    public void playEffectPreparesOnlyWhileEffectPlayerIsOn() throws Exception {
        File off = tmp.newFile("off.wav"), on = tmp.newFile("on.wav");
        for (File f : new File[]{off, on}) {
            // Registers 1000 ms of media info for each file so the shadow MediaPlayer can prepare
            // it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        call("setEffectState", "is_on", false);
        call("playEffect", "path", off.getPath());
        PKPlayer player = PKPlayer.getInstance();
        // With the effect player off, no MediaPlayer is created at all.
        assertNull(player.player);
        call("setEffectState", "is_on", true);
        // An empty path shows a toast instead of playing.
        call("playEffect", "path", "");
        assertEquals("音效文件为空", ShadowToast.getTextOfLatestToast());
        call("playEffect", "path", on.getPath());
        dart.idle(100);
        ShadowMediaPlayer shadow = shadowOf(player.player);
        assertEquals(DataSource.toDataSource(on.getPath()), shadow.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        call("pauseEffect");
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
        // As on a device, a call in the wrong state throws; the next effect still plays.
        shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The same MediaPlayer is reused: it switches to off.wav and is started again.
        call("playEffect", "path", off.getPath());
        dart.idle(100);
        assertEquals(DataSource.toDataSource(off.getPath()), shadow.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
    }

    @Test
    public void earReturnOnlyWithHeadsetInSingModeWithEarbackOn() throws Exception {
        AudioManager am = (AudioManager) SingDuelApp.getSingDuelApp().getSystemService(Context.AUDIO_SERVICE);
        // Provides full channel info so the switch to sing can join.
        dart.reply("getChannelInfo", new JSONObject("{\"app_id\":\"a\",\"user_id\":\"u\",\"channel_id\":\"c\",\"nonce\":\"n\",\"token\":\"t\",\"time_stamp\":1,\"server_url\":\"https://x.invalid\"}"));
        call("switchModel", "mode", "sing");
        try {
            am.setWiredHeadsetOn(true);
            // ear returns the enable and headset flags. A wired headset with earback on gives both
            // true, and earback off clears only enable.
            assertEquals(Arrays.asList(true, true), ear("setEarback", "is_on", true));
            assertEquals(Arrays.asList(false, true), ear("setEarback", "is_on", false));
            am.setWiredHeadsetOn(false);
            assertEquals(Arrays.asList(false, false), ear("setEarback", "is_on", true));
            // With no wired headset and no Bluetooth support, both stay false.
            ShadowBluetoothAdapter.setIsBluetoothSupported(false);
            assertEquals(Arrays.asList(false, false), ear("setEarback", "is_on", true));
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
            am.setWiredHeadsetOn(true);
            // After mediaPlay of a missing file, earback on still reports enable false while the
            // headset flag is true.
            call("mediaPlay", "robot_path", tmp.getRoot() + "/none.mp3", "position", 0, "type", 1);
            assertEquals(Arrays.asList(false, true), ear("setEarback", "is_on", true));
        } finally {
            am.setWiredHeadsetOn(false);
            call("switchModel", "mode", "leave");
        }
    }

    /** enable and headset flags of the ear-return settings after the call. */
    List<Object> ear(String method, Object... kv) throws Exception {
        // Index 0 holds the enable flag and index 2 the headset flag of the last setAuricularGyrus
        // arguments.
        call(method, kv);
        Object[] a = ShadowAudioEngine.last("setAuricularGyrus");
        return Arrays.asList(a[0], a[2]);
    }

    @Test
    public void endOfTrackIsReportedAtOnceAndOnlyOnce() throws Exception {
        File song = mp3("end.mp3", 84);
        call("mediaPlay", "robot_path", song.getPath(), "position", 0, "type", 1);
        JSONObject first = (JSONObject) dart.await("sendPlayPosition", 5000).arguments;
        // Seeking to 1950 ms, 66 ms before the 2.016 s end, must bring the end report within 450
        // ms. Its time is less than 500 after the first report's, and only these two reports exist
        // after 700 ms more.
        call("setPosition", "pos", 1950);
        JSONObject end = (JSONObject) dart.await("sendPlayPosition", 450).arguments;
        assertTrue(end.getBoolean("is_stop_action"));
        assertTrue(end.getLong("time") - first.getLong("time") < 500);
        dart.idle(700);
        assertEquals(2, positions().size());
    }

    @Test
    public void decoderFailsOnUndecodableOrMissingInput() throws Exception {
        File bad = tmp.newFile("bad.mp3");
        Files.write(bad.toPath(), "no audio here".getBytes());
        // Text that is not audio fails to decode, which shows the transcoding toast and leaves no
        // bad.wav.
        call("mediaPlay", "robot_path", bad.getPath(), "position", 0, "type", 1);
        dart.idle(500);
        assertEquals("音频转码失败，请尝试重启应用", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(tmp.getRoot(), "bad.wav").exists());
        ShadowToast.reset();
        // Calling decodeMp3 directly with a path that does not exist shows the same toast, and
        // nothing is played.
        AudioDecode.getInstance().decodeMp3(Collections.singletonList(tmp.getRoot() + "/gone.mp3"));
        dart.idle(500);
        assertEquals("音频转码失败，请尝试重启应用", ShadowToast.getTextOfLatestToast());
        assertTrue(positions().isEmpty());
    }
}
