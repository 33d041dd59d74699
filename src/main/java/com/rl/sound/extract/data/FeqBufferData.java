package com.rl.sound.extract.data;

/**
 * Voice samples, filled in place by the audio engine; only the first length entries are valid.
 */
public class FeqBufferData {
    public short[] data = new short[0];
    public long length;
}
