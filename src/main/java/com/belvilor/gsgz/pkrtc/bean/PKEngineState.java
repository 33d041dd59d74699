/*
 * Keeps the state of the multi-user mic-linked audio engine: pause and background flags, the mode,
 * the mic, playout, earback and effect-player enums, several volume values and solo flags. Most
 * setters only store a value. setIsEnginePaused also calls pauseEngine or resumeEngine on the
 * PKPlayer singleton, so it changes the player as well as the flag. toJson takes a snapshot of
 * most fields, writing enums by their getValue result.
 */
package com.belvilor.gsgz.pkrtc.bean;

import com.belvilor.gsgz.pkrtc.enums.PKEarbackType;
import com.belvilor.gsgz.pkrtc.enums.PKEffectPlayerType;
import com.belvilor.gsgz.pkrtc.enums.PKPlayoutType;
import com.belvilor.gsgz.pkrtc.enums.PKRtcEngineMode;
import com.belvilor.gsgz.pkrtc.enums.PKTalkMicType;
import com.belvilor.gsgz.pkrtc.enums.PKTalkPlayoutType;
import com.belvilor.gsgz.pkrtc.play.PKPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多人连麦引擎状态类
 */
public class PKEngineState {
    private boolean isEnginePaused;

    public boolean isEnginePaused() {
        return isEnginePaused;
    }

    /**
     * Stores the flag first and then drives the player: true calls pauseEngine and false calls
     * resumeEngine. It does not check whether the flag changed, so passing the same value twice
     * calls the player twice.
     */
    public void setIsEnginePaused(boolean enginePaused) {
        isEnginePaused = enginePaused;
        if (enginePaused){
            PKPlayer.getInstance().pauseEngine();
        }else{
            PKPlayer.getInstance().resumeEngine();
        }
    }

    private boolean isEnterBackground = false;
    /**
     * Voice and background volumes start at 1, and no setter here enforces a range on them.
     */
    private double voiceVolume = 1;
    private double bgVolume = 1;
    /**
     * Starts in PKRtcEngineModeLeavel. The enum defaults below mark the mic, playout, earback and
     * effect player as on, with speaker output.
     */
    private PKRtcEngineMode currentMode = PKRtcEngineMode.PKRtcEngineModeLeavel;
    private PKTalkMicType talkMicState = PKTalkMicType.PKTalkMicTypeOn;
    private PKTalkPlayoutType talkPlayOutState = PKTalkPlayoutType.PKTalkPlayoutTypeOn;
    private PKPlayoutType playOutType = PKPlayoutType.PKPlayoutTypeSpeaker;
    private PKEarbackType earbackType = PKEarbackType.PKEarbackTypeOn;
    private PKEffectPlayerType effectPlayerType = PKEffectPlayerType.PKEffectPlayerTypeOn;
    /**
     * Int flags that start at 0. toJson writes isAllowWaysSolo and soloState but not
     * isAllowWaysSolo2.
     */
    private int isAllowWaysSolo = 0;
    private int soloState = 0;
    private int isAllowWaysSolo2 = 0;

    /**
     * playoutToVolume and playoutVolume start at 0.0 while nowVolume starts at 100, and no setter
     * links or clamps them.
     */
    private double playoutToVolume = 0.0;
    private double playoutVolume = 0.0;
    private int nowVolume = 100;

    public PKRtcEngineMode getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(PKRtcEngineMode currentMode) {
        this.currentMode = currentMode;
    }

    public PKTalkMicType getTalkMicState() {
        return talkMicState;
    }

    public void setTalkMicState(PKTalkMicType talkMicState) {
        this.talkMicState = talkMicState;
    }

    public PKTalkPlayoutType getTalkPlayOutState() {
        return talkPlayOutState;
    }

    public void setTalkPlayOutState(PKTalkPlayoutType talkPlayOutState) {
        this.talkPlayOutState = talkPlayOutState;
    }

    public PKPlayoutType getPlayOutType() {
        return playOutType;
    }

    public void setPlayOutType(PKPlayoutType playOutType) {
        this.playOutType = playOutType;
    }

    public PKEarbackType getEarbackType() {
        return earbackType;
    }

    public void setEarbackType(PKEarbackType earbackType) {
        this.earbackType = earbackType;
    }

    public PKEffectPlayerType getEffectPlayerType() {
        return effectPlayerType;
    }

    public void setEffectPlayerType(PKEffectPlayerType effectPlayerType) {
        this.effectPlayerType = effectPlayerType;
    }

    public double getVoiceVolume() {
        return voiceVolume;
    }

    public void setVoiceVolume(double voiceVolume) {
        this.voiceVolume = voiceVolume;
    }

    public double getBgVolume() {
        return bgVolume;
    }

    public void setBgVolume(double bgVolume) {
        this.bgVolume = bgVolume;
    }

    public int getIsAllowWaysSolo() {
        return isAllowWaysSolo;
    }

    public void setIsAllowWaysSolo(int isAllowWaysSolo) {
        this.isAllowWaysSolo = isAllowWaysSolo;
    }

    public int getIsAllowWaysSolo2(){
        return this.isAllowWaysSolo2;
    }

    public void setIsAllowWaysSolo2(int isAllowWaysSolo2){
        this.isAllowWaysSolo2 = isAllowWaysSolo2;
    }

    public int getSoloState() {
        return soloState;
    }

    public void setSoloState(int soloState) {
        this.soloState = soloState;
    }

    public double getPlayoutToVolume(){
        return this.playoutToVolume;
    }
    public void setPlayoutToVolume(double playoutToVolume){
        this.playoutToVolume = playoutToVolume;
    }
    public double getPlayoutVolume(){
        return this.playoutVolume;
    }
    public void setPlayoutVolume(double playoutVolume){
        this.playoutVolume = playoutVolume;
    }
    public int getNowVolume(){
        return this.nowVolume;
    }
    public void setNowVolume(int nowVolume){
        this.nowVolume = nowVolume;
    }

    public boolean isEnterBackground() {
        return isEnterBackground;
    }

    public void setEnterBackground(boolean enterBackground) {
        isEnterBackground = enterBackground;
    }

    /**
     * Builds a JSON snapshot from six enums, written as their getValue results, plus seven numeric
     * fields. isEnginePaused, isEnterBackground and isAllowWaysSolo2 are left out, and the last
     * three keys are camelCase unlike the rest. put rejects a NaN or infinite double with a
     * JSONException, so setting voiceVolume to NaN, for example, makes toJson return null.
     */
    public JSONObject toJson(){
        JSONObject engineState = null;
        try{
            engineState = new JSONObject();

            engineState.put("talk_mic_state",talkMicState.getValue());
            engineState.put("effect_player_type",effectPlayerType.getValue());
            engineState.put("talk_play_out_state",talkPlayOutState.getValue());
            engineState.put("earback_type",earbackType.getValue());
            engineState.put("current_mode",currentMode.getValue());
            engineState.put("play_out_type",playOutType.getValue());
            engineState.put("voice_volume",voiceVolume);
            engineState.put("bg_volume",bgVolume);
            engineState.put("is_allow_ways_solo",isAllowWaysSolo);
            engineState.put("solo_state",soloState);
            engineState.put("playoutToVolume",playoutToVolume);
            engineState.put("playoutVolume",playoutVolume);
            engineState.put("nowVolume",nowVolume);

        }catch(JSONException e){
            e.printStackTrace();
            engineState = null;
        }
        return engineState;
    }

}
