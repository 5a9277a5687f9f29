package app.music;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.MusicLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Array;

import app.assets.Assets;
import app.cdn.CloudPaths;
import app.loading.AssetLoader;

/**
 * Loads music by name and keeps the volume of all the music it loaded. A name shipped with the
 * game is read from music/<name>.mp3; any other is kept on the content server.
 */
public class MusicSet {

    private final Assets assets;

    private final Array<Music> musics = new Array<>();

    private float volume = 1.0F;

    public MusicSet(Assets assets) {
        this.assets = assets;
    }

    private static String pathOf(String name) {
        String internal = "music/" + name + ".mp3";
        return Gdx.files.internal(internal).exists() ? internal : CloudPaths.DIRECTORY + name + "_cloud.mp3";
    }

    /**
     * Advances the loading; true once nothing is left queued.
     */
    public boolean isReady() {
        return assets.update();
    }

    public void load(String name, AssetLoader.Callback<Music> callback) {
        AssetLoader.load(assets, pathOf(name), Music.class, new MusicLoader.MusicParameter(), music -> {
            music.setVolume(volume);
            if (!musics.contains(music, true)) {
                musics.add(music);
            }
            callback.onLoaded(music);
        });
    }

    public void setVolume(float volume) {
        this.volume = volume;
        for (Music music : musics) {
            music.setVolume(volume);
        }
    }

}
