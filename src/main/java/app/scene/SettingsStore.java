package app.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * The game's audio settings and its announcer. An announcement plays the voice line
 * "sound/announcer/NAME.mp3" at the music volume and the current tempo; a line without a file
 * stays silent, and so does the line announced last, which the world asks for again each frame.
 */
public class SettingsStore {

    private final ObjectMap<String, Sound> lines = new ObjectMap<>();
    private float musicVolume = 1f;
    private float tempo = 1f;
    private String lastLine;

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    /**
     * The playback rate of the following announcements, 1 being normal.
     */
    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public void announce(String name) {
        if (name.equals(lastLine)) {
            return;
        }
        lastLine = name;
        Sound line = lines.get(name);
        if (line == null) {
            FileHandle file = Gdx.files.internal("sound/announcer/" + name + ".mp3");
            if (!file.exists()) {
                return;
            }
            line = Gdx.audio.newSound(file);
            lines.put(name, line);
        }
        line.play(musicVolume, tempo, 0f);
    }

    public void announceName(String bossName) {
        announce("boss_" + bossName);
    }

    /**
     * The line for a wave of the pool, in one of three voices (who is 0 to 2).
     */
    public void announceWave(int pool, int wave, boolean battle, int who) {
        announce("wave_" + pool + "_" + wave + (battle ? "_battle_" : "_") + who);
    }

    public void announceStory(int pool, int storyId, boolean battle) {
        announce("story_" + pool + "_" + storyId + (battle ? "_battle" : ""));
    }
}
