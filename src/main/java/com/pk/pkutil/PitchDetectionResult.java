package com.pk.pkutil;

/**
 * A detected pitch in Hz and the buffer's level: mean power of the samples at 16-bit scale, in dB.
 */
public class PitchDetectionResult {
    private final float pitch;
    private final double decibel;

    public PitchDetectionResult(float pitch, double decibel) {
        this.pitch = pitch;
        this.decibel = decibel;
    }

    public float getPitch() {
        return pitch;
    }

    public double getDecibel() {
        return decibel;
    }
}
