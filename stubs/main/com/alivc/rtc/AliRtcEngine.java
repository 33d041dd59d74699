// Stand-in for the Alibaba real-time voice SDK's engine (com.alivc.rtc.AliRtcEngine): a plain local
// voice service plus the phone's audio device. Only the members the app calls. Calls answer 0 and
// keep what they were given; callbacks come from the stand-in's own thread. The microphone reads the
// WAV file named by the system property "stub.mic" (looped), or hears silence when none is named.
package com.alivc.rtc;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AliRtcEngine {

    public enum AliRtcAudioProfile { AliRtcEngineHighQualityMode }

    public enum AliRtcAudioScenario { AliRtcSceneMusicMode }

    public enum AliRtcAudioNumChannel { AliRtcMonoAudio }

    public enum AliRTCSdkChannelProfile { AliRTCSdkCommunication }

    public enum AliRtcAudioSampleRate { AliRtcAudioSampleRate_48000 }

    public enum AliRtcAudioType { AliRtcRawDataObserver, AliRtcSubObserver }

    public enum AliRtcMuteLocalAudioMode { AliRtcMuteAudioModeDefault, AliRtcMuteOnlyMicAudioMode, AliRtcMuteAllAudioMode }

    public enum AliRtcAudioPlayingStateCode {
        AliRtcAudioPlayingStarted, AliRtcAudioPlayingStopped, AliRtcAudioPlayingPaused, AliRtcAudioPlayingResumed,
        AliRtcAudioPlayingEnded, AliRtcAudioPlayingBuffering, AliRtcAudioPlayingBufferingEnd, AliRtcAudioPlayingFailed
    }

    public enum AliRtcAudioPlayingErrorCode { AliRtcAudioPlayingNoError }

    public enum AliRtcAudioRouteType { }

    public enum AliRtcUserOfflineReason { AliRtcUserOfflineQuit }

    public enum AliRtcNetworkQuality {
        AliRtcNetworkExcellent, AliRtcNetworkGood, AliRtcNetworkPoor, AliRtcNetworkBad, AliRtcNetworkVeryBad, AliRtcNetworkDisconnected;

        public int getValue() {
            return ordinal();
        }
    }

    public static class AliRtcStats {
    }

    public static class AliRtcAudioSample {
        public byte[] data;
        public int numSamples;
        public int sampleRate;
    }

    public static class AliRtcAudioVolume {
        public String mUserId;
        public int mVolume;
        public int mSpeechstate;
    }

    public interface AliRtcAudioObserver {
        void onCaptureData(AliRtcAudioSample sample);

        void onCaptureRawData(AliRtcAudioSample sample);

        void onRenderData(AliRtcAudioSample sample);

        void onPlaybackAudioFrameBeforeMixing(String uid, AliRtcAudioSample sample);
    }

    public static abstract class AliRtcAudioVolumeObserver {
        public void onAudioVolume(java.util.List<AliRtcAudioVolume> speakers, int totalVolume) {
        }

        public void onActiveSpeaker(String uid) {
        }
    }

    private static final int RATE = 48000;
    private static final int FRAME = RATE / 100;
    private static AliRtcEngine instance;

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "AliRtcEngine");
        t.setDaemon(true);
        return t;
    });
    private final Map<AliRtcAudioType, AliRtcAudioObserver> observers = Collections.synchronizedMap(new EnumMap<>(AliRtcAudioType.class));
    private volatile AliRtcAudioVolumeObserver volumeObserver;
    private volatile AliRtcEngineNotify notify;
    private volatile AliRtcEngineEventListener listener;
    private volatile boolean inCall;
    private volatile boolean capturing;
    private volatile boolean micMuted;
    private volatile boolean externalMuted;
    private volatile String userId = "0";
    private volatile int volumeInterval;
    private volatile int playoutVolume = 100;
    private volatile String accompanyPath;
    private volatile int pushedFrames;
    private volatile long pushedSamples;
    private volatile int sentMessages;
    private ScheduledFuture<?> mic;
    private short[] micPcm;
    private int micPos;
    private long volumeSum;
    private int volumeCount;

    /**
     * Context and extras are ignored and one shared object is handed out; the real SDK uses the
     * context to reach the device's audio hardware.
     */
    public static synchronized AliRtcEngine getInstance(Context context, String extras) {
        if (instance == null) {
            instance = new AliRtcEngine();
        }
        return instance;
    }

    public void destroy() {
        synchronized (AliRtcEngine.class) {
            if (instance == this) {
                instance = null;
            }
        }
        inCall = false;
        capturing = false;
        updateMic();
        worker.shutdown();
    }

    public void setRtcEngineNotify(AliRtcEngineNotify notify) {
        this.notify = notify;
    }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        this.listener = listener;
    }

    public void registerAudioObserver(AliRtcAudioType type, AliRtcAudioObserver observer) {
        observers.put(type, observer);
    }

    public void unRegisterAudioObserver(AliRtcAudioType type) {
        observers.remove(type);
    }

    public void registerAudioVolumeObserver(AliRtcAudioVolumeObserver observer) {
        volumeObserver = observer;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, int reportVad) {
        volumeInterval = interval;
        return 0;
    }

    /**
     * This setter and those after it up to requestAudioFocus ignore their arguments and change
     * nothing, only returning 0, while the real SDK applies each setting to capture, playout or
     * publishing.
     */
    public int setAudioProfile(AliRtcAudioProfile profile, AliRtcAudioScenario scenario) {
        return 0;
    }

    public int setSubscribeAudioNumChannel(AliRtcAudioNumChannel channel) {
        return 0;
    }

    public int setChannelProfile(AliRTCSdkChannelProfile profile) {
        return 0;
    }

    public int setSubscribeAudioSampleRate(AliRtcAudioSampleRate rate) {
        return 0;
    }

    public int setAudioOnlyMode(boolean audioOnly) {
        return 0;
    }

    public int enableEarBack(boolean enable) {
        return 0;
    }

    public int publishLocalAudioStream(boolean enable) {
        return 0;
    }

    public int setMixedWithMic(boolean mixed) {
        return 0;
    }

    public int setExternalAudioSource(boolean enable, int sampleRate, int channels) {
        return 0;
    }

    public int setExteranlAudioRender(boolean enable, int sampleRate, int channels) {
        return 0;
    }

    public int requestAudioFocus() {
        return 0;
    }

    // The only-mic mode touches the microphone alone; the other modes the microphone and the
    // external (pushed) audio.
    public int muteLocalMic(boolean mute, AliRtcMuteLocalAudioMode mode) {
        micMuted = mute;
        if (mode != AliRtcMuteLocalAudioMode.AliRtcMuteOnlyMicAudioMode) {
            externalMuted = mute;
        }
        return 0;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public boolean isExternalMuted() {
        return externalMuted;
    }

    public int setPlayoutVolume(int volume) {
        playoutVolume = volume;
        return 0;
    }

    public int getPlayoutVolume() {
        return playoutVolume;
    }

    /**
     * No service is contacted: the credentials are not checked and onJoinChannelResult always
     * carries 0, whereas the real SDK authenticates with its servers and can report an error.
     */
    public int joinChannel(AliRtcAuthInfo authInfo, String userName) {
        final String channelId = authInfo.channelId;
        final long start = System.currentTimeMillis();
        userId = authInfo.getUserId();
        inCall = true;
        updateMic();
        post(() -> {
            if (listener != null) {
                listener.onJoinChannelResult(0, channelId, (int) (System.currentTimeMillis() - start));
            }
        });
        return 0;
    }

    public int leaveChannel() {
        boolean was = inCall;
        inCall = false;
        capturing = false;
        updateMic();
        if (was) {
            post(() -> {
                if (listener != null) {
                    listener.onLeaveChannelResult(0, new AliRtcStats());
                }
            });
        }
        return 0;
    }

    public boolean isInCall() {
        return inCall;
    }

    public int startAudioCapture() {
        capturing = true;
        updateMic();
        return 0;
    }

    public int stopAudioCapture() {
        capturing = false;
        updateMic();
        return 0;
    }

    public int startNetworkQualityProbeTest() {
        post(() -> {
            if (listener != null) {
                // The stand-in's service is local, so the link is excellent.
                listener.onNetworkQualityProbeTest(AliRtcNetworkQuality.AliRtcNetworkExcellent);
            }
        });
        return 0;
    }

    public int stopNetworkQualityProbeTest() {
        return 0;
    }

    /**
     * Nothing is played: the path is only stored and Started is reported, with no Ended state ever
     * following, unlike the real SDK, which plays the file and reports when it ends.
     */
    public int startAudioAccompany(String path, boolean onlyLocalPlay, boolean replaceMic, int loopCycles) {
        accompanyPath = path;
        return reportPlaying(AliRtcAudioPlayingStateCode.AliRtcAudioPlayingStarted);
    }

    public int pauseAudioAccompany() {
        return reportPlaying(AliRtcAudioPlayingStateCode.AliRtcAudioPlayingPaused);
    }

    public int resumeAudioAccompany() {
        return reportPlaying(AliRtcAudioPlayingStateCode.AliRtcAudioPlayingResumed);
    }

    public int stopAudioAccompany() {
        accompanyPath = null;
        return reportPlaying(AliRtcAudioPlayingStateCode.AliRtcAudioPlayingStopped);
    }

    public String getAccompanyPath() {
        return accompanyPath;
    }

    public int setAudioAccompanyVolume(int volume) {
        return 0;
    }

    public int setAudioAccompanyPlayoutVolume(int volume) {
        return 0;
    }

    public int setAudioAccompanyPublishVolume(int volume) {
        return 0;
    }

    /**
     * Pushed frames are only counted, never heard or published, unlike the real SDK, which sends
     * them into the channel as the local audio.
     */
    public int pushExternalAudioFrameRawData(byte[] data, int samples, long timestamp) {
        pushedFrames++;
        pushedSamples += samples;
        return 0;
    }

    /**
     * The message is only counted and no other user receives anything, unlike the real SDK, which
     * sends the message along with the published stream.
     */
    public int sendMediaExtensionMsg(byte[] message, int repeatCount) {
        sentMessages++;
        return 0;
    }

    public int getPushedFrames() {
        return pushedFrames;
    }

    public long getPushedSamples() {
        return pushedSamples;
    }

    public int getSentMessages() {
        return sentMessages;
    }

    private int reportPlaying(final AliRtcAudioPlayingStateCode state) {
        post(() -> {
            if (notify != null) {
                notify.onAudioPlayingStateChanged(state, AliRtcAudioPlayingErrorCode.AliRtcAudioPlayingNoError);
            }
        });
        return 0;
    }

    private void post(Runnable r) {
        if (!worker.isShutdown()) {
            worker.execute(() -> safely(r));
        }
    }

    private static void safely(Runnable r) {
        try {
            r.run();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // The microphone runs while in a call or capturing.
    private synchronized void updateMic() {
        boolean on = (inCall || capturing) && !worker.isShutdown();
        if (on && mic == null) {
            micPcm = readMic();
            micPos = 0;
            mic = worker.scheduleAtFixedRate(() -> safely(this::micFrame), 10, 10, TimeUnit.MILLISECONDS);
        } else if (!on && mic != null) {
            mic.cancel(false);
            mic = null;
        }
    }

    private void micFrame() {
        short[] frame = new short[FRAME];
        long sum = 0;
        synchronized (this) {
            if (mic == null) {
                return;
            }
            for (int i = 0; i < FRAME && micPcm.length > 0; i++) {
                frame[i] = micPcm[micPos];
                micPos = (micPos + 1) % micPcm.length;
                sum += frame[i] * frame[i];
            }
        }
        AliRtcAudioSample sample = new AliRtcAudioSample();
        sample.data = new byte[FRAME * 2];
        ByteBuffer.wrap(sample.data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(frame);
        sample.numSamples = FRAME;
        sample.sampleRate = RATE;
        AliRtcAudioObserver raw = observers.get(AliRtcAudioType.AliRtcRawDataObserver);
        if (raw != null) {
            raw.onCaptureRawData(sample);
        }
        volumeSum += sum;
        volumeCount += FRAME;
        AliRtcAudioVolumeObserver vo = volumeObserver;
        if (volumeInterval > 0 && volumeCount >= RATE / 1000 * volumeInterval) {
            // Level 0-255 from the RMS of the frames since the last report.
            int level = (int) Math.min(255, Math.sqrt((double) volumeSum / volumeCount) * 255 / 32768);
            volumeSum = 0;
            volumeCount = 0;
            if (vo != null) {
                AliRtcAudioVolume v = new AliRtcAudioVolume();
                v.mUserId = userId;
                v.mVolume = level;
                v.mSpeechstate = level > 0 ? 1 : 0;
                vo.onAudioVolume(Collections.singletonList(v), level);
            }
        }
    }

    // PCM 16-bit WAV to 48 kHz mono; empty (silence) when no file is named or it can't be read.
    private static short[] readMic() {
        String path = System.getProperty("stub.mic");
        if (path == null || path.isEmpty()) {
            return new short[0];
        }
        try {
            ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
            int channels = 1;
            int rate = RATE;
            b.position(12);
            while (b.remaining() >= 8) {
                int id = b.getInt();
                int size = b.getInt();
                if (id == 0x20746d66) { // "fmt "
                    channels = b.getShort(b.position() + 2);
                    rate = b.getInt(b.position() + 4);
                } else if (id == 0x61746164) { // "data"
                    int frames = Math.min(size, b.remaining()) / 2 / channels;
                    int out = (int) ((long) frames * RATE / rate);
                    short[] pcm = new short[out];
                    int base = b.position();
                    for (int i = 0; i < out; i++) {
                        int src = (int) ((long) i * rate / RATE);
                        int s = 0;
                        for (int c = 0; c < channels; c++) {
                            s += b.getShort(base + (src * channels + c) * 2);
                        }
                        pcm[i] = (short) (s / channels);
                    }
                    return pcm;
                }
                b.position(Math.min(b.limit(), b.position() + size + (size & 1)));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return new short[0];
    }
}
