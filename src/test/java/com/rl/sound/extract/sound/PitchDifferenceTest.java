/*
 * Writes the PitchDifference for 280 Hz into a Parcel, rewinds it and rebuilds it through CREATOR;
 * the copy must still name C#4, the nearest note at 277.18 Hz, and keep deviation and percent
 * exactly.
 */
package com.rl.sound.extract.sound;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PitchDifferenceTest {
    @Test
    public void parcelKeepsNoteOctaveAndSign() {
        PitchDifference sent = PitchComparator.retrieveNote(280f);
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PitchDifference got = PitchDifference.CREATOR.createFromParcel(parcel);
        assertEquals("C#4", got.closest.getName().getScientific() + got.closest.getSign() + got.closest.getOctave());
        assertEquals(sent.deviation, got.deviation, 0);
        assertEquals(sent.percent, got.percent, 0);
    }
}
