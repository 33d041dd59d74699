/*
 * Effect player state. getValue gives 0 for On and 1 for Off, not the reverse.
 */
package com.belvilor.gsgz.pkrtc.enums;

/**
 * 音效播放状态
 */

public enum PKEffectPlayerType {
    PKEffectPlayerTypeOn(0),//开启
    PKEffectPlayerTypeOff(1);//关闭
    private final int value;
    private PKEffectPlayerType(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
