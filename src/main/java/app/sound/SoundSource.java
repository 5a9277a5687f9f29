package app.sound;

import app.effects.SoundEffects;

/**
 * Finds the sound files named by the entries of a data file.
 */
public interface SoundSource<T> {

    SoundEffects soundsOf(T data);

}
