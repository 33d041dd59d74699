/*
 * Supplies a Tuning that covers all 108 equal-tempered semitones from C0 to B8. Each Pitch
 * constant carries its letter, octave, sharp sign and an index, and its constructor derives the
 * frequency from that index, so getNotes and findNote only hand out ready constants.
 */
package com.rl.sound.extract.sound;

/**
 * Every semitone from C0 to B8, equal-tempered from A4 = 440 Hz, in the shape of ManTuning and
 * WomanTuning; getNotes returns them in ascending frequency.
 */
public class ChromaticTuning implements Tuning {
    /**
     * Pitch.values() returns a new array on each call in declaration order, which is ascending
     * index and so ascending frequency; callers may change it freely.
     */
    @Override
    public Note[] getNotes() {
        return Pitch.values();
    }

    /**
     * Looks the name up with Enum.valueOf, so an unknown name throws IllegalArgumentException and
     * null throws NullPointerException rather than returning null.
     */
    @Override
    public Note findNote(String note) {
        // A constant name such as "A4" or "C4_SHARP", as in ManTuning.
        return Pitch.valueOf(note);
    }

    /**
     * index rises by one per semitone: 48 for C3, 60 for C4, 69 for A4.
     */
    private enum Pitch implements Note {
        /**
         * The index column matches MIDI note numbers, from 12 for C0 to 119 for B8; constants
         * given without a sign are naturals.
         */
        C0 (NoteName.C, 0, 12), C0_SHARP (NoteName.C, 0, "#", 13), D0 (NoteName.D, 0, 14), D0_SHARP (NoteName.D, 0, "#", 15),
        E0 (NoteName.E, 0, 16), F0 (NoteName.F, 0, 17), F0_SHARP (NoteName.F, 0, "#", 18), G0 (NoteName.G, 0, 19),
        G0_SHARP (NoteName.G, 0, "#", 20), A0 (NoteName.A, 0, 21), A0_SHARP (NoteName.A, 0, "#", 22), B0 (NoteName.B, 0, 23),
        C1 (NoteName.C, 1, 24), C1_SHARP (NoteName.C, 1, "#", 25), D1 (NoteName.D, 1, 26), D1_SHARP (NoteName.D, 1, "#", 27),
        E1 (NoteName.E, 1, 28), F1 (NoteName.F, 1, 29), F1_SHARP (NoteName.F, 1, "#", 30), G1 (NoteName.G, 1, 31),
        G1_SHARP (NoteName.G, 1, "#", 32), A1 (NoteName.A, 1, 33), A1_SHARP (NoteName.A, 1, "#", 34), B1 (NoteName.B, 1, 35),
        C2 (NoteName.C, 2, 36), C2_SHARP (NoteName.C, 2, "#", 37), D2 (NoteName.D, 2, 38), D2_SHARP (NoteName.D, 2, "#", 39),
        E2 (NoteName.E, 2, 40), F2 (NoteName.F, 2, 41), F2_SHARP (NoteName.F, 2, "#", 42), G2 (NoteName.G, 2, 43),
        G2_SHARP (NoteName.G, 2, "#", 44), A2 (NoteName.A, 2, 45), A2_SHARP (NoteName.A, 2, "#", 46), B2 (NoteName.B, 2, 47),
        C3 (NoteName.C, 3, 48), C3_SHARP (NoteName.C, 3, "#", 49), D3 (NoteName.D, 3, 50), D3_SHARP (NoteName.D, 3, "#", 51),
        E3 (NoteName.E, 3, 52), F3 (NoteName.F, 3, 53), F3_SHARP (NoteName.F, 3, "#", 54), G3 (NoteName.G, 3, 55),
        G3_SHARP (NoteName.G, 3, "#", 56), A3 (NoteName.A, 3, 57), A3_SHARP (NoteName.A, 3, "#", 58), B3 (NoteName.B, 3, 59),
        C4 (NoteName.C, 4, 60), C4_SHARP (NoteName.C, 4, "#", 61), D4 (NoteName.D, 4, 62), D4_SHARP (NoteName.D, 4, "#", 63),
        E4 (NoteName.E, 4, 64), F4 (NoteName.F, 4, 65), F4_SHARP (NoteName.F, 4, "#", 66), G4 (NoteName.G, 4, 67),
        G4_SHARP (NoteName.G, 4, "#", 68), A4 (NoteName.A, 4, 69), A4_SHARP (NoteName.A, 4, "#", 70), B4 (NoteName.B, 4, 71),
        C5 (NoteName.C, 5, 72), C5_SHARP (NoteName.C, 5, "#", 73), D5 (NoteName.D, 5, 74), D5_SHARP (NoteName.D, 5, "#", 75),
        E5 (NoteName.E, 5, 76), F5 (NoteName.F, 5, 77), F5_SHARP (NoteName.F, 5, "#", 78), G5 (NoteName.G, 5, 79),
        G5_SHARP (NoteName.G, 5, "#", 80), A5 (NoteName.A, 5, 81), A5_SHARP (NoteName.A, 5, "#", 82), B5 (NoteName.B, 5, 83),
        C6 (NoteName.C, 6, 84), C6_SHARP (NoteName.C, 6, "#", 85), D6 (NoteName.D, 6, 86), D6_SHARP (NoteName.D, 6, "#", 87),
        E6 (NoteName.E, 6, 88), F6 (NoteName.F, 6, 89), F6_SHARP (NoteName.F, 6, "#", 90), G6 (NoteName.G, 6, 91),
        G6_SHARP (NoteName.G, 6, "#", 92), A6 (NoteName.A, 6, 93), A6_SHARP (NoteName.A, 6, "#", 94), B6 (NoteName.B, 6, 95),
        C7 (NoteName.C, 7, 96), C7_SHARP (NoteName.C, 7, "#", 97), D7 (NoteName.D, 7, 98), D7_SHARP (NoteName.D, 7, "#", 99),
        E7 (NoteName.E, 7, 100), F7 (NoteName.F, 7, 101), F7_SHARP (NoteName.F, 7, "#", 102), G7 (NoteName.G, 7, 103),
        G7_SHARP (NoteName.G, 7, "#", 104), A7 (NoteName.A, 7, 105), A7_SHARP (NoteName.A, 7, "#", 106), B7 (NoteName.B, 7, 107),
        C8 (NoteName.C, 8, 108), C8_SHARP (NoteName.C, 8, "#", 109), D8 (NoteName.D, 8, 110), D8_SHARP (NoteName.D, 8, "#", 111),
        E8 (NoteName.E, 8, 112), F8 (NoteName.F, 8, 113), F8_SHARP (NoteName.F, 8, "#", 114), G8 (NoteName.G, 8, 115),
        G8_SHARP (NoteName.G, 8, "#", 116), A8 (NoteName.A, 8, 117), A8_SHARP (NoteName.A, 8, "#", 118), B8 (NoteName.B, 8, 119),
        ;

        private final int index;
        private final NoteName name;
        private final int octave;
        /**
         * Either "" for a natural or "#" for a sharp; no constant uses a flat.
         */
        private final String sign;
        private final float frequency;

        /**
         * Naturals pass an empty sign to the full constructor.
         */
        Pitch(NoteName name, int octave, int index) {
            this(name, octave, "", index);
        }

        Pitch(NoteName name, int octave, String sign, int index) {
            this.name = name;
            this.octave = octave;
            this.sign = sign;
            this.index = index;
            // Every twelve semitones double the frequency, counted from A4 at index 69. A4 gives
            // 440 Hz, A3 (57) gives 220, C4 (60) gives 440 × 2^(-9/12) ≈ 261.63 and B8 (119) ≈
            // 7902.13; the value is cast to float once, here.
            this.frequency = (float) (440.0 * Math.pow(2, (index - 69) / 12.0));
        }

        /**
         * A sharp shares the letter of the natural below it: C4_SHARP reports C with sign "#".
         */
        @Override
        public NoteName getName() {
            return name;
        }

        @Override
        public float getFrequency() {
            return frequency;
        }

        /**
         * Octaves change at C, as in scientific pitch notation, so octave equals index / 12 - 1:
         * B3 (59) gives 3 and C4 (60) gives 4.
         */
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
