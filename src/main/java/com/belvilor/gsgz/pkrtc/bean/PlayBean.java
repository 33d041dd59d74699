/*
 * Plain data holder for one playback request: paths for the solo, background, robot, effect and
 * MIDI files, plus a position, a solo flag and a type. The field names match the snake_case JSON
 * keys, which is what lets CommonUtil.jsonToPlayBean fill them by Gson reflection. Renaming a
 * field therefore changes which JSON key it reads.
 */
package com.belvilor.gsgz.pkrtc.bean;

public class PlayBean {
    private String solo_path;
    private String bg_path;
    private String robot_path;
    private int position;
    private String effect_path;
    private int is_solo;
    private int type;
    private String midi_path;

    public String getSolo_path() {
        return solo_path;
    }

    public void setSolo_path(String solo_path) {
        this.solo_path = solo_path;
    }

    public String getBg_path() {
        return bg_path;
    }

    public void setBg_path(String bg_path) {
        this.bg_path = bg_path;
    }

    public String getRobot_path() {
        return robot_path;
    }

    public void setRobot_path(String robot_path) {
        this.robot_path = robot_path;
    }

    public String getEffect_path() {
        return effect_path;
    }

    public void setEffect_path(String effect_path) {
        this.effect_path = effect_path;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * is_solo is an int taken as received from JSON, and this class gives its values no meaning.
     */
    public int getIs_solo() {
        return is_solo;
    }

    public void setIs_solo(int is_solo) {
        this.is_solo = is_solo;
    }

    public int getType(){
        return type;
    }

    public void setType(int type){
        this.type = type;
    }

    public String getMidi_path() {
        return midi_path;
    }

    public void setMidi_path(String midi_path) {
        this.midi_path = midi_path;
    }
}
