/*
 * Supplies six fixed notes, C3 to F3 with C# and D#, as a Tuning backed by a private enum.
 * getNotes hands out the enum constants. findNote looks a note up by constant name, and that name
 * uses the same letter, octave and "_SHARP" form that PitchDifference writes to a Parcel.
 */
package com.rl.sound.extract.sound;

public class ManTuning implements Tuning {
    @Override
    public Note[] getNotes() {
        // Enum values() builds a new array on every call, so a caller that sorts it leaves the
        // constants untouched.
        return Pitch.values();
    }

    @Override
    public Note findNote(String note) {
        // Enum.valueOf needs the exact constant name, such as "C3_SHARP". Any other name throws
        // IllegalArgumentException, and null throws NullPointerException.
        return Pitch.valueOf(note);
    }

    private enum Pitch implements Note {
        C3 (NoteName.C, 3, 130.81f,48) ,
        C3_SHARP (NoteName.C, 3, "#", 138.59f,49 ), D3 (NoteName.D, 3, 146.83f,50 ) ,
        D3_SHARP (NoteName.D, 3, "#",  155.56f,51 ), E3 (NoteName.E, 3, 164.81f, 52) ,
        F3 (NoteName.F, 3, 174.61f,53) ,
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
