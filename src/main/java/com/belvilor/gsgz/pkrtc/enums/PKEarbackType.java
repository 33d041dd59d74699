/*
 * Ear-return state. getValue gives 0 for On and 1 for Off, not the reverse.
 */
package com.belvilor.gsgz.pkrtc.enums;

/**
 * 耳返状态
 */

public enum PKEarbackType {
    PKEarbackTypeOn(0),//开启
    PKEarbackTypeOff(1);//关闭
    private final int value;
    private PKEarbackType(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
