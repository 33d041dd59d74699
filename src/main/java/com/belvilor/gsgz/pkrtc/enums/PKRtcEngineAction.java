/*
 * The constants carry no explicit values. Only their names and declaration order distinguish them.
 */
package com.belvilor.gsgz.pkrtc.enums;

/**
 * RTC引擎的动作
 */

public enum PKRtcEngineAction {
    sendAudio, sendTime, playoutOn, playoutOff, micOn, micOff, recordOn, recordOff
}
