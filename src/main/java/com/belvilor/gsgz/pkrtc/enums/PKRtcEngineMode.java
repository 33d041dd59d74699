/*
 * RTC engine modes with fixed codes 0 to 6 from getValue. PKRtcEngineHelp.modeFromSingDuleMode
 * returns PKRtcEngineModeSingNone (0) for any input it does not map. ListenRobot is 3 and
 * ListenUser is 4.
 */
package com.belvilor.gsgz.pkrtc.enums;

/**************************************
 * RTC的模式
 **************************************/
public enum PKRtcEngineMode {
    PKRtcEngineModeSingNone(0),
    PKRtcEngineModeSingSingToUser(1),
    PKRtcEngineModeSingSingToRobot(2),
    PKRtcEngineModeSingListenRobot(3),
    PKRtcEngineModeSingListenUser(4),
    PKRtcEngineModeTalk(5),
    PKRtcEngineModeLeavel(6);// 离开教室
    private final int value;

    private PKRtcEngineMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
