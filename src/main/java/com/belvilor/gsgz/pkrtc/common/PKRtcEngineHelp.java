/*
 * Converts between the PKSingDuleEngineMode values, the strings that name them, and the
 * PKRtcEngineMode values used by the engine. It also yields the channel type string.
 */
package com.belvilor.gsgz.pkrtc.common;

import com.belvilor.gsgz.pkrtc.enums.PKRtcEngineMode;
import com.belvilor.gsgz.pkrtc.enums.PKSingDuleEngineMode;

public class PKRtcEngineHelp {
    /**
     * Of the values that start with PKSingDuleEngineMode, every one except
     * PKSingDuleEngineModeListenRobot maps to a mode whose name matches.
     * PKSingDuleEngineModeListenRobot yields PKRtcEngineModeSingListenRobot, and plain Sing
     * becomes SingToUser. The player, effect and engine constants fall to PKRtcEngineModeSingNone.
     * A null mode fails in the switch.
     */
    public static PKRtcEngineMode modeFromSingDuleMode(PKSingDuleEngineMode mode) {
        switch (mode) {
            case PKSingDuleEngineModeSing:
                return PKRtcEngineMode.PKRtcEngineModeSingSingToUser;
            case PKSingDuleEngineModeSingToRobot:
                return PKRtcEngineMode.PKRtcEngineModeSingSingToRobot;
            case PKSingDuleEngineModeListen:
                return PKRtcEngineMode.PKRtcEngineModeSingListenUser;
            case PKSingDuleEngineModeListenRobot:
                return PKRtcEngineMode.PKRtcEngineModeSingListenRobot;
            case PKSingDuleEngineModeTalk:
                return PKRtcEngineMode.PKRtcEngineModeTalk;
            case PKSingDuleEngineModeLeave:
                return PKRtcEngineMode.PKRtcEngineModeLeavel;
            default:
                return PKRtcEngineMode.PKRtcEngineModeSingNone;
        }
    }

    /**
     * Both "singRobot" and "singToRobot" give PKSingDuleEngineModeSingToRobot. Any unknown string,
     * including null, returns PKSingDuleEngineModeLeave, the same result as "leave".
     */
    public static PKSingDuleEngineMode duleModeFromString(String string) {
        if ("sing".equals(string)) {
            return PKSingDuleEngineMode.PKSingDuleEngineModeSing;
        } else if ("singRobot".equals(string)) {
            return PKSingDuleEngineMode.PKSingDuleEngineModeSingToRobot;
        } else if ("listen".equals(string)) {
            return PKSingDuleEngineMode.PKSingDuleEngineModeListen;
        } else if ("listenRobot".equals(string)) {
            return PKSingDuleEngineMode.PKSingDuleEngineModeListenRobot;
        } else if ("singToRobot".equals(string)) {
            return PKSingDuleEngineMode.PKSingDuleEngineModeSingToRobot;
        } else if ("talk".equals(string)) {
            return PKSingDuleEngineMode.PKSingDuleEngineModeTalk;
        } else if ("leave".equals(string)) {
            return PKSingDuleEngineMode.PKSingDuleEngineModeLeave;
        }
        return PKSingDuleEngineMode.PKSingDuleEngineModeLeave;
    }

    /**
     * Returns "talk" for a talk channel and "sing" otherwise. These strings match the ones
     * duleModeFromString accepts.
     */
    public static String channelType(boolean isTalk) {
        if (isTalk) {
            return "talk";
        }
        return "sing";
    }
}
