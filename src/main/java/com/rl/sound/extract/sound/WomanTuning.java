/*
 * Supplies six fixed notes, C4 to F4 with C# and D#, as a Tuning backed by a private enum.
 * getNotes hands out the enum constants. findNote looks a note up by constant name, and that name
 * uses the same letter, octave and "_SHARP" form that PitchDifference writes to a Parcel.
 */
package com.rl.sound.extract.sound;

public class WomanTuning implements Tuning {
    @Override
    public Note[] getNotes() {
        // Enum values() builds a new array on every call, so a caller that sorts it leaves the
        // constants untouched.
        return Pitch.values();
    }

    @Override
    public Note findNote(String note) {
        // Enum.valueOf needs the exact constant name, such as "D4_SHARP". Any other name throws
        // IllegalArgumentException, and null throws NullPointerException.
        return Pitch.valueOf(note);
    }

    private enum Pitch implements Note {
        C4 (NoteName.C, 4, 261.63f,60) ,
        C4_SHARP (NoteName.C, 4, "#", 277.18f,61) , D4 (NoteName.D, 4, 293.66f,62 ) ,
        D4_SHARP (NoteName.D, 4, "#",  311.13f,63 ) , E4 (NoteName.E, 4, 329.63f,64) ,
        F4 (NoteName.F, 4, 349.23f,65) ,
        ;

        private final int index;
        private NoteName name;
        private final int octave;
        private final String sign;
        private final float frequency;

        /**
         * Natural notes use this form, which stores an empty sign, so getSign returns "" rather
         * than null.
         */
        Pitch(NoteName name, int octave, float frequency, int index) {
            this.name = name;
            this.octave = octave;
            this.sign = "";
            this.frequency = frequency;
            this.index = index;
        }

        Pitch(NoteName name, int octave, String sign, float frequency, int index) {
            this.name = name;
            this.octave = octave;
            this.sign = sign;
            this.frequency = frequency;
            this.index = index;
        }

        @Override
        public NoteName getName() {
            return name;
        }

        @Override
        public float getFrequency() {
            return frequency;
        }

        @Override
        public int getOctave() {
            return octave;
        }

        @Override
        public String getSign() {
            return sign;
        }

        @Override
        public int getIndex() {
            return index;
        }
    }

}
