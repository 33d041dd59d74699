/*
 * Rescales a pitch measured against a reference A so it fits a 440-based scale.
 */
package com.rl.sound.extract.sound;

public class PitchAdjuster {
    private static final float A440 = 440.0f;
    private final float adjustmentFactor;

    public PitchAdjuster() {
        this.adjustmentFactor = 1.0f;
    }

    public PitchAdjuster(float referenceA) {
        this.adjustmentFactor = referenceA / A440;
    }

    /**
     * With reference 442 the factor is 442 / 440, so a pitch of 442 becomes 440.
     */
    public float adjustPitch(float pitch) {
        return pitch / adjustmentFactor;
    }

}
