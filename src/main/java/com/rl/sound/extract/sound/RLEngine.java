/*
 * Exposes one shared instance whose methods forward to static AudioEngine methods of matching
 * name, and relays data back to a single registered listener. Most calls pass their arguments
 * through unchanged. The buffer getters create an empty FeqBufferData or BufferData, hand it to
 * AudioEngine, and return that same object. startEngine gives this instance to AudioEngine.
 * receiveData passes each short[] block and its time point to the current listener, and drops the
 * data when no listener is set.
 */
package com.rl.sound.extract.sound;

import android.util.Log;

import com.rl.sound.extract.data.BufferData;
import com.rl.sound.extract.data.FeqBufferData;

import java.util.ArrayList;
import java.util.List;

public class RLEngine {
    /**
     * This is created eagerly when the class loads, and the constructor is private, so getInstance
     * always returns this one object.
     */
    private static final RLEngine DEFAULT_RLENGINE = new RLEngine();
    public static List<String> fileList = new ArrayList<>();
    /**
     * receiveData and setOnPitchDataListener share this field. Its type is the nested
     * RLEngine.OnPitchDataListener, which shadows the package-level interface of the same name.
     */
    private OnPitchDataListener onPitchDataListener;

    private RLEngine() {
    }

    /**
     * The block and time point go straight to the current listener on the calling thread. When the
     * field is null, the call does nothing.
     */
    public void receiveData(short[] data, long time_point) {
        if (onPitchDataListener != null) {
            onPitchDataListener.onPitch(data, time_point);
        }
    }

    public static RLEngine getInstance() {
        return DEFAULT_RLENGINE;
    }

    public void inputStream(byte[] data) {
        AudioEngine.inputStream(data);
    }

    /**
     * A fresh FeqBufferData goes to AudioEngine.getStream and the same object is returned, so its
     * contents are whatever that call leaves in it. start and end are passed unchanged.
     */
    public FeqBufferData getStream(long start, long end) {
        FeqBufferData bufferData = new FeqBufferData();
        AudioEngine.getStream(start, end, bufferData);
        return bufferData;
    }

    public void setModel(int index, int start, int end) {
    }

    public void stopPlaying(int pos) {
        AudioEngine.stopPlaying(pos);
    }

    public void playStream(byte[] data, int time_point) {
        AudioEngine.writeAudio(data, time_point);
    }

    public void inputFeq(byte[] data, int time_point) {
        AudioEngine.inputFeq(data, time_point);
    }

    public void playLoseRequest(int samples, int sampleRate) {
        AudioEngine.playLoseRequest(samples, sampleRate);
    }

    /**
     * Passes this instance to AudioEngine.startEngine, then logs the flag.
     */
    public void startEngine(boolean isOutMini) {
        AudioEngine.startEngine(isOutMini, this);
        Log.d("mRecordingStream", isOutMini + "");
    }

    public void endEngine() {
        Log.d("lougggougt", "111");
        AudioEngine.endEngine(1);
    }

    public void resetPreLoad() {
        AudioEngine.resetPreLoad();
    }

    public void pause(int index) {
        AudioEngine.pause(index);
    }

    public int preparePath(String path, float rate, int streamIndex) {
        return AudioEngine.preparePath(path, rate, streamIndex);
    }

    public void play(int index) {
        AudioEngine.play(index);
    }

    public void setVolume(int index, float music_volume, int type) {
        AudioEngine.setVolume(index, music_volume, type);
    }

    public int getDuring(int index) {
        return AudioEngine.getDuring(index);
    }

    public int getCurrentPosition(int index) {
        return AudioEngine.getCurrentPosition(index);
    }

    public int getCurrentPositionOnly(int position) {
        return AudioEngine.getCurrentPositionOnly(position);
    }

    public int getOboeState() {
        return AudioEngine.getOboeState();
    }

    public void setPosition(int id, int position) {
        AudioEngine.setPosition(id, position);
    }

    public void stopPlayer() {
        AudioEngine.stopPlayer();
    }

    public void startPlayer() {
        AudioEngine.startPlayer();
    }

    public void setReverbOn() {
        AudioEngine.setReverbOn();
    }

    public void setReverbOff() {
        AudioEngine.setReverbOff();
    }

    public void beginRecordingMp3ToPath(String path) {
        AudioEngine.beginRecordingMp3ToPath(path);
    }

    public void endRecordMp3() {
        AudioEngine.endRecordMp3();
    }

    public void setAuricularGyrus(boolean useHD, int conformityEQ, boolean useHUmyu, int humyuLevel, int roomSize) {
        AudioEngine.setAuricularGyrus(useHD, conformityEQ, useHUmyu, humyuLevel, roomSize);
    }

    public void setKtv(int ktvMode) {
        AudioEngine.setKtv(ktvMode);
    }

    public void setSingVolume(float singVolume, float loseVolume) {
        AudioEngine.setSingVolume(singVolume, loseVolume);
    }

    public void setDeviceId(int audioDeviceId) {
        AudioEngine.setDeviceId(audioDeviceId);
    }

    public void setRobot(boolean on) {
        AudioEngine.setRobot(on);
    }

    public void setNeedDark(boolean on) {
        AudioEngine.setNeedDark(on);
    }

    /**
     * Same pattern as getStream: a new BufferData is passed to AudioEngine.getPlayData and then
     * returned.
     */
    public BufferData getPlayData(int index) {
        BufferData bufferData = new BufferData();
        AudioEngine.getPlayData(index, bufferData);
        return bufferData;
    }

    public FeqBufferData getFeqData() {
        FeqBufferData bufferData = new FeqBufferData();
        AudioEngine.getFeqData(bufferData);
        return bufferData;
    }

    /**
     * Replaces any earlier listener, and passing null turns off delivery from receiveData.
     */
    public void setOnPitchDataListener(OnPitchDataListener onPitchDataListener) {
        this.onPitchDataListener = onPitchDataListener;
    }

    public void pauseEngine() {
        AudioEngine.pauseEngine();
    }

    public void resumeEngine() {
        AudioEngine.resumeEngine();
    }

    /**
     * Because this interface is nested, the short name inside RLEngine means this short[]
     * callback, not the package-level float-array one.
     */
    public interface OnPitchDataListener {
        void onPitch(short[] data, long time_point);
    }
}
