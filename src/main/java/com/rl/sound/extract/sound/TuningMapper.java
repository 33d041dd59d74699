/*
 * Every position, valid or not, returns a new ChromaticTuning from the default branch.
 */
package com.rl.sound.extract.sound;

public class TuningMapper {
    private static final int CHROMATIC_TUNING_POSITION = 9;

    public static Tuning getTuningFromPosition(int tuningPosition) {
        switch (tuningPosition) {
            default:
                return new ChromaticTuning();
        }

    }
}
