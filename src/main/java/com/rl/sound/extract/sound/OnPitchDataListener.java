/*
 * Callback taking input and output sample buffers, the last pitch, its probability and a found
 * flag.
 */
package com.rl.sound.extract.sound;

public interface OnPitchDataListener {
   void onPitch(
      float[] samplesIn,
      float[] samplesOut,
      float lastPitchInHz,
      float lastPitchProb,
      boolean hasPitch
   );
}
