/*
 * Output device. getValue gives speaker 0, headset 1 and PKPlayoutTypeBluetooch 2.
 */
package com.belvilor.gsgz.pkrtc.enums;

/**
 * 播放声音的设备
 */

public enum PKPlayoutType {
    PKPlayoutTypeSpeaker(0),
    PKPlayoutTypeHeadset(1),
    PKPlayoutTypeBluetooch(2);
    private final int value;
    private PKPlayoutType(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
