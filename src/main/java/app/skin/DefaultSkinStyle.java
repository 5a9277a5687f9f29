package app.skin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.ObjectMap;

import app.audio.SoundCatalog;

/**
 * The skin's "default" entry, which every widget can reach through its skin: the interface
 * sounds of the catalog, played by name at the sound volume of the settings. A sound is read
 * when it is first played.
 */
public class DefaultSkinStyle {

    private final ObjectMap<String, Sound> sounds = new ObjectMap<>();
    private float volume = 1f;

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void playSound(String name) {
        Sound sound = sounds.get(name);
        if (sound == null) {
            sound = Gdx.audio.newSound(Gdx.files.internal(SoundCatalog.uiSounds().get(name)));
            sounds.put(name, sound);
        }
        sound.play(volume);
    }

}
