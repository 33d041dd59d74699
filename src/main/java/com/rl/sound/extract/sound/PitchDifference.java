/*
 * Holds the result of matching a pitch to a note: the nearest Note, its deviation, a float named
 * percent, and a settable db value. It implements Parcelable. The note is written as its constant
 * name and rebuilt through ChromaticTuning.findNote, and deviation and percent are written as raw
 * numbers.
 */
package com.rl.sound.extract.sound;

import android.os.Parcel;
import android.os.Parcelable;

public class PitchDifference implements Parcelable {
    public final Note closest;
    public final double deviation;
    public final float percent;
    /**
     * db is the only mutable field and is not written to the Parcel, so a copy read back has db
     * 0.0.
     */
    private double db;

    /**
     * Android uses this static field, which must be named CREATOR, to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<PitchDifference> CREATOR = new Creator<PitchDifference>() {
        @Override
        public PitchDifference createFromParcel(Parcel in) {
            return new PitchDifference(in);
        }

        @Override
        public PitchDifference[] newArray(int size) {
            return new PitchDifference[size];
        }
    };

    private PitchDifference(Parcel in) {
        // Fields are read in the order writeToParcel writes them: note constant name, deviation,
        // then percent.
        this.closest = new ChromaticTuning().findNote(in.readString());
        this.deviation = in.readDouble();
        this.percent = in.readFloat();
    }

    public PitchDifference(Note closest, double centsError, float precentError) {
        this.closest = closest;
        this.deviation = centsError;
        this.percent = precentError;
    }

    public double getDb() {
        return db;
    }

    public void setDb(double db) {
        this.db = db;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This writes the note's constant name, such as "C4_SHARP". Reading passes the same string
        // to ChromaticTuning.findNote.
        dest.writeString(closest.getName().name() + closest.getOctave() + ("#".equals(closest.getSign()) ? "_SHARP" : ""));
        dest.writeDouble(deviation);
        dest.writeFloat(percent);
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel holds no file descriptors.
        return 0;
    }
}
