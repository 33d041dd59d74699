/*
 * Chat room output device. On (0) selects the phone speaker and Off (1) the earpiece.
 */
package com.belvilor.gsgz.pkrtc.enums;

/**
 * 聊天室  播放声音的设备
 */

public enum PKTalkPlayoutType {
    PKTalkPlayoutTypeOn(0),//手机扬声器
    PKTalkPlayoutTypeOff(1);//手机听筒
    private final int value;

    private PKTalkPlayoutType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
