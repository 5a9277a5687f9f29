package audio;

import app.data.GameData;
import app.world.GameWorld;

import com.badlogic.gdx.audio.Sound;

/**
 * Plays the sounds that world events name.
 */
public class SoundEffects {

    /**
     * Plays one of the extra sounds kept under the id's name, unless the world is muted.
     */
    public static void play(int soundId, GameWorld world, GameData data) {
        if (world.isMuted()) {
            return;
        }
        Sound sound = data.sounds().getExtras().get(String.valueOf(soundId));
        if (sound != null) {
            sound.play();
        }
    }
}
