/*
 * Declares the Java side of a native audio library: all methods are static native bindings,
 * implemented in the library that the static block loads. Every binding except convertmp3 is
 * package-private, so code outside this package can reach only the MP3 conversion entry point.
 * Several bindings take an int id, which selects the player instance the native side acts on. The
 * FeqBufferData and BufferData parameters are objects handed across to the native code.
 */
package com.rl.sound.extract.sound;

import com.rl.sound.extract.data.BufferData;
import com.rl.sound.extract.data.FeqBufferData;

public class AudioEngine {
    static {
        System.loadLibrary("audioEngine");
    }

    static native void startEngine(boolean permission, RLEngine rlEngine);


    /**
     * 设置是黑暗方案
     */
    static native void setNeedDark(boolean needDark);

    static native void setRobot(boolean need);


    static native int getOboeState();
    static native void stopPlaying(int id);

    static native int getDuring(int id);

    static native int getCurrentPosition(int id);

    static native int getCurrentPositionOnly(int id);

    static native void setPosition(int id, int position);

    static native void setSingVolume(float voice,float bg);

    static native void setVolume(int id,float lv,int type);

    static native void writeAudio(byte[] buffer, int length);

    static native int preparePath(String path, float progress,int id);
    static native void pauseEngine();
    static native void resumeEngine();
    static native void playLoseRequest(int samples,int sampleRate);
    static native void startPlayer();
    static native void stopPlayer();
    static native void inputFeq(byte[] buffer, int length);
    static native void inputStream(byte[] buffer);
    static native FeqBufferData getFeqData(FeqBufferData feqBufferData);
    static native FeqBufferData getStream(long start, long end, FeqBufferData feqBufferData);
    static native void getPlayData(int id,BufferData bufferData);
    static native void resetPreLoad();

    static native void setDeviceId(int outDevideId);
    static native void endEngine(int id);
    static native void pause(int id);
    static native void play(int id);
    static native void beginRecordingMp3ToPath(String savePath);
    static native void endRecordMp3();

    //////////////////////音频处理///////////////////////////////////

    static native void setAuricularGyrus(boolean enable, int reverberMode, boolean pluse, int reverbDelay, int reverbDamp);

    static native void setKtv(int reverberId);

    static native void setReverbOn();
    static native void setReverbOff();

    /**
     * The only public binding; it takes an input path and an output path as strings.
     */
    public static native void convertmp3(String fileStr, String outStr);


}
