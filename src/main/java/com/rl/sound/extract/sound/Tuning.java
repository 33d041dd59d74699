/*
 * Contract for a set of notes: list them all, or look one up by string.
 */
package com.rl.sound.extract.sound;

public interface Tuning {
    Note[] getNotes();

    Note findNote(String note);

}
