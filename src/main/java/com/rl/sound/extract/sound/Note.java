/*
 * Describes one note by letter name, octave, sign, frequency and index.
 */
package com.rl.sound.extract.sound;

public interface Note {
    NoteName getName();

    float getFrequency();

    int getOctave();

    String getSign();

    int getIndex();

}
