/*
 * Tests the pitch rules the app takes from the sound library: note lookup across tunings,
 * averaging of readings, the null result getInfo gives for silence and noise, which of two
 * neighbouring notes a frequency lands on, and the decibel scale. The tone helper makes 4800
 * samples of a sine at 48 kHz, a tenth of a second, matching the 48000 and 4800 passed to the
 * shared InfoUtil.
 */
package com.pk.pkutil;

import static org.junit.Assert.*;

import com.rl.sound.extract.sound.*;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class PitchRulesTest {
    private final InfoUtil info = new InfoUtil(48000, 4800, null);

    /**
     * amp16 is the peak on the 16-bit scale; dividing by 32767 turns it into floats, so an amp16
     * of 3000 becomes a peak of about 0.0916.
     */
    static float[] tone(double hz, double amp16) {
        float[] b = new float[4800];
        for (int i = 0; i < b.length; i++) {
            b[i] = (float) (amp16 * Math.sin(2 * Math.PI * hz * i / 48000) / 32767.0);
        }
        return b;
    }

    /**
     * The asserts expect a natural note's sign to be empty, so A4 reads "A4" while its sharp reads
     * "A#4".
     */
    static String name(Note n) {
        return n.getName().getScientific() + n.getSign() + n.getOctave();
    }

    @Test
    public void soundLibraryCalls() {
        PitchDifference a4 = PitchComparator.retrieveNote(440f);
        assertEquals("A4", name(a4.closest));
        // Indices follow MIDI numbering: A4 is 69 and C4 is 60.
        assertEquals(69, a4.closest.getIndex());
        assertEquals(0, a4.deviation, 0.01);
        Tuning t = TuningMapper.getTuningFromPosition(9);
        assertEquals(60, t.findNote("C4").getIndex());
        assertEquals("C#3", name(t.findNote("C3_SHARP")));
        assertEquals(261.63f, t.findNote("C4").getFrequency(), 0.01f);
        Note wc4 = new WomanTuning().findNote("C4"), mc3 = new ManTuning().findNote("C3");
        assertEquals(wc4.getFrequency(), PitchComparator.retrieveNote(wc4.getFrequency()).closest.getFrequency(), 0.01f);
        assertEquals(mc3.getIndex(), PitchComparator.retrieveNote(mc3.getFrequency()).closest.getIndex());
        assertEquals("A4", name(PitchComparator.retrieveNote(new PitchAdjuster(432).adjustPitch(432f)).closest));
        // 442 Hz and 438 Hz lie about 7.85 cents above and 7.89 cents below A4, so even averaged
        // with a C4 reading the result is expected to be A4 with near-zero deviation.
        PitchDifference avg = Sampler.calculateAverageDifference(Arrays.asList(
                PitchComparator.retrieveNote(442f), PitchComparator.retrieveNote(261.6f), PitchComparator.retrieveNote(438f)));
        assertEquals("A4", name(avg.closest));
        assertEquals(440f, avg.percent, 0.01f);
        assertEquals(0, avg.deviation, 0.1);
    }

    @Test
    public void unpitchedBufferHasNoPitch() {
        assertNull(info.getInfo(new float[4800]));
        Random r = new Random(7);
        float[] noise = new float[4800];
        for (int i = 0; i < noise.length; i++) {
            noise[i] = (float) (r.nextGaussian() * 0.2);
        }
        assertNull(info.getInfo(noise));
        assertEquals(82.41, info.getInfo(tone(82.41, 3000)).getPitch(), 0.5);
    }

    @Test
    public void pitchBetweenTwoNotesGoesToNearest() {
        // A4 = 440, A#4 = 466.16: 450 Hz lies 39 cents above A4, 456 Hz 38 cents below A#4
        PitchDifference low = PitchComparator.retrieveNote(info.getInfo(tone(450, 3000)).getPitch());
        PitchDifference high = PitchComparator.retrieveNote(info.getInfo(tone(456, 3000)).getPitch());
        assertEquals("A4", name(low.closest));
        assertEquals(38.9, low.deviation, 1);
        assertEquals("A#4", name(high.closest));
        assertEquals(-38.2, high.deviation, 1);
    }

    @Test
    public void decibelOnPKPlayerScale() {
        // RMS 1000 at 16-bit scale is 60 dB (PKPlayer's volume floor), RMS 316 is 50 dB
        assertEquals(60, info.getInfo(tone(440, 1000 * Math.sqrt(2))).getDecibel(), 0.05);
        assertEquals(50, info.getInfo(tone(440, 316.23 * Math.sqrt(2))).getDecibel(), 0.05);
    }
}
