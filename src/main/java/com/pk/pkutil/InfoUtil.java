package com.pk.pkutil;

import android.content.Context;

/**
 * Pitch detection with the YIN method (de Cheveigne and Kawahara, 2002) over buffers of samples
 * scaled to -1..1.
 */
public class InfoUtil {
    // Dips of the normalised difference below this count as periodic.
    private static final double THRESHOLD = 0.15;

    private final int sampleRate;
    private final int bufferSize;

    public InfoUtil(int sampleRate, int bufferSize, Context context) {
        this.sampleRate = sampleRate;
        this.bufferSize = bufferSize;
    }

    /**
     * Returns the pitch and level of the buffer, or null when it has no pitch (silence, noise).
     */
    public PitchDetectionResult getInfo(float[] buffer) {
        if (buffer == null || buffer.length < 4) {
            return null;
        }
        // Level as PKPlayer.setTalkPitchJava computes it: mean power at 16-bit scale, in dB.
        double power = 0;
        for (float s : buffer) {
            double v = s * 32767.0;
            power += v * v;
        }
        if (power == 0) {
            return null;
        }
        double decibel = 10.0 * Math.log10(power / buffer.length);
        int w = Math.min(bufferSize, buffer.length) / 2;
        // Cumulative mean normalised difference d'(tau), computed until the first dip is found.
        double[] d = new double[w];
        d[0] = 1;
        double sum = 0;
        int found = -1;
        for (int tau = 1; tau < w; tau++) {
            double diff = 0;
            for (int i = 0; i < w; i++) {
                double delta = buffer[i] - buffer[i + tau];
                diff += delta * delta;
            }
            sum += diff;
            d[tau] = sum == 0 ? 1 : diff * tau / sum;
            if (found < 0) {
                if (tau > 1 && d[tau] < THRESHOLD) {
                    found = tau;
                }
            } else if (d[tau] < d[found]) {
                found = tau;
            } else {
                break;
            }
        }
        if (found < 0) {
            return null;
        }
        // Parabolic interpolation around the dip for a fractional period.
        double period = found;
        if (found + 1 < w) {
            double a = d[found - 1], b = d[found], c = d[found + 1];
            double den = a + c - 2 * b;
            if (den != 0) {
                period = found + (a - c) / (2 * den);
            }
        }
        return new PitchDetectionResult((float) (sampleRate / period), decibel);
    }
}
