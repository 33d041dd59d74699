package com.rl.sound.extract.data;

/**
 * Mixed play samples, filled in place by the audio engine.
 */
public class BufferData {
    private short[] mixData = new short[0];
    private long mixLength;

    public short[] getMixData() {
        return mixData;
    }

    public void setMixData(short[] mixData) {
        this.mixData = mixData;
    }

    public long getMixLength() {
        return mixLength;
    }

    public void setMixLength(long mixLength) {
        this.mixLength = mixLength;
    }
}
