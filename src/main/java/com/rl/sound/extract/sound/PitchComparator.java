/*
 * Finds the ChromaticTuning note nearest to a pitch in cents and wraps the result in a
 * PitchDifference.
 */
package com.rl.sound.extract.sound;

import java.util.Arrays;
import java.util.Comparator;

public class PitchComparator {
    public static PitchDifference retrieveNote(float pitch) {
        Tuning t = new ChromaticTuning();
        Note[] notes = t.getNotes();
        // Ascending order decides ties, because the strict < below keeps the lower note.
        Arrays.sort(notes, new Comparator<Note>() {
            @Override
            public int compare(Note o1, Note o2) {
                return Float.compare(o1.getFrequency(), o2.getFrequency());
            }
        });
        Note closest = notes[0];
        double closestCents = Double.POSITIVE_INFINITY;
        float closestPrec = 1.0f;
        for (Note n : notes) {
            // For a pitch of 150 against a 146.83 note, 1200 * log2(1.0216) is about 37 cents. A
            // pitch of 0 gives -Infinity and a negative pitch gives NaN. Neither beats the
            // starting infinity, so the first note is returned with infinite cents and a third
            // value of 1.0.
            double c = (1200 * log2(pitch / n.getFrequency()));
            if (Math.abs(c) < Math.abs(closestCents)) {
                closestCents = c;
                closest = n;
                closestPrec = pitch;
            }
        }

        return new PitchDifference(closest, closestCents, closestPrec);
    }

    private static double log2(float i) {
        return (Math.log(i) / Math.log(2));
    }
}
