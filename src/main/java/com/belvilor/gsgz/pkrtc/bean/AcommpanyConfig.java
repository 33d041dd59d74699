/*
 * Holds the settings of one accompaniment (background music) track: a loading flag, a state, a
 * file path, three volume levels and a song id. It also converts them to and from a JSONObject
 * with snake_case keys. jsonToAcommpanyConfig and acommpanyConfigTojson use the same seven keys,
 * so JSON written by one can be read by the other.
 */
package com.belvilor.gsgz.pkrtc.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频混音（背景音乐）属性类
 */
public class AcommpanyConfig {
    private boolean isLoading;
    private int state;
    private String path;
    private int audioAccompanyVolume;
    private int audioAccompanyPublishVolume;
    private int audioAccompanyPlayoutVolume;

    private int backgroundSongId;


    public int getAudioAccompanyVolume() {
        return audioAccompanyVolume;
    }

    public void setAudioAccompanyVolume(int audioAccompanyVolume) {
        this.audioAccompanyVolume = audioAccompanyVolume;
    }

    public int getAudioAccompanyPublishVolume() {
        return audioAccompanyPublishVolume;
    }

    public void setAudioAccompanyPublishVolume(int audioAccompanyPublishVolume) {
        this.audioAccompanyPublishVolume = audioAccompanyPublishVolume;
    }

    public int getAudioAccompanyPlayoutVolume() {
        return audioAccompanyPlayoutVolume;
    }

    public void setAudioAccompanyPlayoutVolume(int audioAccompanyPlayoutVolume) {
        this.audioAccompanyPlayoutVolume = audioAccompanyPlayoutVolume;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getBackgroundSongId() {
        return backgroundSongId;
    }

    public void setBackgroundSongId(int backgroundSongId) {
        this.backgroundSongId = backgroundSongId;
    }

    /**
     * Each field is read with an optX call, so a missing or mistyped key gives a default instead
     * of an exception: false, 0, or an empty string for path. For example, {"state":2} gives state
     * 2, an empty path and all three volumes 0.
     */
    public static AcommpanyConfig jsonToAcommpanyConfig(JSONObject json){
        AcommpanyConfig acommpanyConfig = new AcommpanyConfig();
        acommpanyConfig.setLoading(json.optBoolean("is_loading"));
        acommpanyConfig.setPath(json.optString("path"));
        acommpanyConfig.setState(json.optInt("state"));
        acommpanyConfig.setAudioAccompanyPlayoutVolume(json.optInt("audio_accompany_playout_volume"));
        acommpanyConfig.setAudioAccompanyVolume(json.optInt("audio_accompany_volume"));
        acommpanyConfig.setAudioAccompanyPublishVolume(json.optInt("audio_accompany_publish_volume"));
        acommpanyConfig.setBackgroundSongId(json.optInt("background_song_id"));
        return acommpanyConfig;
    }

    /**
     * Writes all seven fields. On a JSONException the stack trace is printed and null is returned,
     * so callers must check for null.
     */
    public JSONObject acommpanyConfigTojson(){
        JSONObject json = null;
        try{
            json = new JSONObject();
            json.put("audio_accompany_publish_volume",audioAccompanyPublishVolume);
            json.put("is_loading",isLoading);
            json.put("audio_accompany_playout_volume",audioAccompanyPlayoutVolume);
            json.put("state",state);
            json.put("path",path);
            json.put("audio_accompany_volume",audioAccompanyVolume);
            json.put("background_song_id",backgroundSongId);
        }catch (JSONException e){
            e.printStackTrace();
            json = null;
        }
        return json;
    }
}
