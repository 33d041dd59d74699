/*
 * Chat room microphone state. getValue gives 0 for On and 1 for Off.
 */
package com.belvilor.gsgz.pkrtc.enums;

/**
 * 聊天室 麦克风的状态
 */

public enum PKTalkMicType {
    PKTalkMicTypeOn(0),//开启
    PKTalkMicTypeOff(1);//关闭
    private final int value;

    private PKTalkMicType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
