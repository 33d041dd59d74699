// Stands in for the native audio engine (libaudioEngine) behind AudioEngine's static native methods,
// bound under Robolectric as a shadow. Paths are 16-bit PCM WAV files held as 48 kHz mono samples;
// while the device stream runs, a clock advances every playing path by 480 samples per 10 ms.
package com.rl.sound.extract.sound;

import com.rl.sound.extract.data.BufferData;
import com.rl.sound.extract.data.FeqBufferData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@Implements(AudioEngine.class)
public class ShadowAudioEngine {
    private static final int RATE = 48000;

    private static class Path {
        short[] pcm;
        int pos;
        boolean playing;
        boolean ended;
        float volume = 1;
    }

    private static final Map<Integer, Path> paths = new LinkedHashMap<>();
    private static final Map<String, Object[]> last = new HashMap<>();
    private static int nextId;
    private static boolean running;
    private static boolean paused;
    private static long clockMs;
    private static short[] voice = new short[RATE];
    private static int voiceLength;
    private static float bgVolume = 1;

    /** The last arguments a native call without further effect was given (keyed by method name). */
    public static synchronized Object[] last(String method) {
        return last.get(method);
    }

    private static void keep(String method, Object... args) {
        last.put(method, args);
    }

    /**
     * Robolectric runs this empty body in place of AudioEngine's own static initializer, so none
     * of that initializer's code runs while this shadow is bound.
     */
    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded
    }

    private static long now() {
        return System.nanoTime() / 1000000L;
    }

    /** Moves the clock up to now. */
    private static void tick() {
        long now = now();
        if (!running || paused) {
            clockMs = now;
            return;
        }
        long steps = (now - clockMs) / 10;
        if (steps > 0) {
            clockMs += steps * 10;
            advance((int) Math.min(Integer.MAX_VALUE, steps * 480));
        }
    }

    private static void advance(int samples) {
        for (Path p : paths.values()) {
            if (p.playing) {
                p.pos = (int) Math.min((long) p.pos + samples, p.pcm.length);
                if (p.pos >= p.pcm.length) {
                    p.playing = false;
                    p.ended = true;
                }
            }
        }
    }

    private static Iterable<Path> select(int id) {
        if (id == -1) {
            return paths.values();
        }
        Path p = paths.get(id);
        return p == null ? java.util.Collections.<Path>emptyList() : java.util.Collections.singletonList(p);
    }

    @Implementation
    protected static synchronized void startEngine(boolean permission, RLEngine rlEngine) {
        tick();
        keep("startEngine", permission, rlEngine);
        running = true;
        clockMs = now();
    }

    @Implementation
    protected static synchronized void endEngine(int id) {
        tick();
        keep("endEngine", id);
        running = false;
    }

    @Implementation
    protected static synchronized int getOboeState() {
        return running ? 1 : 0;
    }

    @Implementation
    protected static synchronized void pauseEngine() {
        tick();
        paused = true;
    }

    @Implementation
    protected static synchronized void resumeEngine() {
        tick();
        paused = false;
    }

    /** Whether the engine is paused (pauseEngine/resumeEngine). */
    public static synchronized boolean isPaused() {
        return paused;
    }

    @Implementation
    protected static synchronized int preparePath(String path, float progress, int id) {
        tick();
        keep("preparePath", path, progress, id);
        short[] pcm = readWav(path);
        if (pcm == null) {
            return -1;
        }
        Path p = new Path();
        p.pcm = pcm;
        paths.put(++nextId, p);
        return nextId;
    }

    /** 16-bit PCM WAV as 48 kHz mono, or null when it can't be read. */
    private static short[] readWav(String path) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(path)))) {
            byte[] all = new byte[(int) new File(path).length()];
            in.readFully(all);
            if (all.length < 12 || !new String(all, 0, 4, "US-ASCII").equals("RIFF")
                    || !new String(all, 8, 4, "US-ASCII").equals("WAVE")) {
                return null;
            }
            int channels = 0;
            int rate = 0;
            int bits = 0;
            int at = 12;
            while (at + 8 <= all.length) {
                String chunk = new String(all, at, 4, "US-ASCII");
                int size = le(all, at + 4, 4);
                int body = at + 8;
                if (chunk.equals("fmt ")) {
                    channels = le(all, body + 2, 2);
                    rate = le(all, body + 4, 4);
                    bits = le(all, body + 14, 2);
                } else if (chunk.equals("data")) {
                    if (channels <= 0 || rate <= 0 || bits != 16) {
                        return null;
                    }
                    int frames = Math.min(size, all.length - body) / (2 * channels);
                    short[] out = new short[(int) ((long) frames * RATE / rate)];
                    for (int i = 0; i < out.length; i++) {
                        int f = (int) ((long) i * rate / RATE);
                        int sum = 0;
                        for (int c = 0; c < channels; c++) {
                            sum += (short) le(all, body + (f * channels + c) * 2, 2);
                        }
                        out[i] = (short) (sum / channels);
                    }
                    return out;
                }
                at = body + size + (size & 1);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static int le(byte[] b, int at, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (b[at + i] & 0xff);
        }
        return v;
    }

    @Implementation
    protected static synchronized int getDuring(int id) {
        Path p = paths.get(id);
        return p == null ? 0 : p.pcm.length;
    }

    @Implementation
    protected static synchronized int getCurrentPosition(int id) {
        tick();
        Path p = paths.get(id);
        if (p == null) {
            return 0;
        }
        if (p.ended) {
            // the end is reported once, then the path reads 0
            p.ended = false;
            p.pos = 0;
            return p.pcm.length;
        }
        return p.pos;
    }

    @Implementation
    protected static synchronized void play(int id) {
        tick();
        for (Path p : select(id)) {
            p.playing = true;
        }
    }

    @Implementation
    protected static synchronized void pause(int id) {
        tick();
        for (Path p : select(id)) {
            p.playing = false;
        }
    }

    // RLEngine passes (id, position)
    @Implementation
    protected static synchronized void setPosition(int id, int position) {
        tick();
        for (Path p : select(id)) {
            p.pos = Math.max(0, Math.min(position, p.pcm.length));
            p.ended = false;
        }
    }

    // RLEngine passes (samples, sampleRate)
    @Implementation
    protected static synchronized void playLoseRequest(int samples, int sampleRate) {
        tick();
        keep("playLoseRequest", samples, sampleRate);
        advance(samples);
    }

    @Implementation
    protected static synchronized void stopPlayer() {
        tick();
        paths.clear();
    }

    @Implementation
    protected static synchronized void setVolume(int id, float lv, int type) {
        keep("setVolume", id, lv, type);
        for (Path p : select(id)) {
            p.volume = lv;
        }
    }

    // PKPlayer passes (voice, bg)
    @Implementation
    protected static synchronized void setSingVolume(float voiceVolume, float bg) {
        keep("setSingVolume", voiceVolume, bg);
        bgVolume = bg;
    }

    @Implementation
    protected static synchronized void writeAudio(byte[] buffer, int length) {
        keep("writeAudio", length);
        int n = buffer.length / 2;
        if (voiceLength + n > voice.length) {
            voice = Arrays.copyOf(voice, Math.max(voice.length * 2, voiceLength + n));
        }
        for (int i = 0; i < n; i++) {
            voice[voiceLength++] = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
        }
    }

    /** How many voice samples writeAudio has kept. */
    public static synchronized int voiceLength() {
        return voiceLength;
    }

    @Implementation
    protected static synchronized FeqBufferData getFeqData(FeqBufferData data) {
        int n = Math.min(4800, voiceLength);
        data.data = new short[4800];
        System.arraycopy(voice, voiceLength - n, data.data, 0, n);
        data.length = n;
        return data;
    }

    @Implementation
    protected static synchronized FeqBufferData getStream(long start, long end, FeqBufferData data) {
        int from = (int) Math.max(0, Math.min(start, voiceLength));
        int to = (int) Math.max(from, Math.min(end, voiceLength));
        data.data = Arrays.copyOfRange(voice, from, to);
        data.length = to - from;
        return data;
    }

    // RLEngine passes the sample count first
    @Implementation
    protected static synchronized void getPlayData(int n, BufferData bufferData) {
        tick();
        short[] mix = new short[Math.max(0, n)];
        for (Path p : paths.values()) {
            if (!p.playing) {
                continue;
            }
            for (int i = 0; i < mix.length && p.pos + i < p.pcm.length; i++) {
                float v = mix[i] + p.pcm[p.pos + i] * p.volume * bgVolume;
                mix[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
            }
        }
        bufferData.setMixData(mix);
        bufferData.setMixLength(mix.length);
    }

    @Implementation
    protected static synchronized void setNeedDark(boolean needDark) {
        keep("setNeedDark", needDark);
    }

    @Implementation
    protected static synchronized void setRobot(boolean need) {
        keep("setRobot", need);
    }

    @Implementation
    protected static synchronized void startPlayer() {
        keep("startPlayer");
    }

    @Implementation
    protected static synchronized void inputStream(byte[] buffer) {
        keep("inputStream", buffer);
    }

    @Implementation
    protected static synchronized void resetPreLoad() {
        keep("resetPreLoad");
    }

    @Implementation
    protected static synchronized void setDeviceId(int outDeviceId) {
        keep("setDeviceId", outDeviceId);
    }

    @Implementation
    protected static synchronized void beginRecordingMp3ToPath(String savePath) {
        keep("beginRecordingMp3ToPath", savePath);
    }

    @Implementation
    protected static synchronized void endRecordMp3() {
        keep("endRecordMp3");
    }

    @Implementation
    protected static synchronized void setAuricularGyrus(boolean enable, int reverberMode, boolean pluse, int reverbDelay, int reverbDamp) {
        keep("setAuricularGyrus", enable, reverberMode, pluse, reverbDelay, reverbDamp);
    }

    @Implementation
    protected static synchronized void setKtv(int reverberId) {
        keep("setKtv", reverberId);
    }

    @Implementation
    protected static synchronized void setReverbOn() {
        keep("reverb", true);
    }

    @Implementation
    protected static synchronized void setReverbOff() {
        keep("reverb", false);
    }
}
