package com.rl.sound.extract.sound;

/**
 * Letter names of the notes; getScientific is the letter as written in scientific pitch notation.
 */
public enum NoteName {
    C("C"), D("D"), E("E"), F("F"), G("G"), A("A"), B("B");

    private final String scientific;

    NoteName(String scientific) {
        this.scientific = scientific;
    }

    public String getScientific() {
        return scientific;
    }
}
