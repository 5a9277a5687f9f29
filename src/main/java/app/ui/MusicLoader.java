/*
 * Builds a music asset name from the player's current map, verse and language, then asks the music
 * catalog to load it and report through the caller's callback.
 */
package app.ui;

import app.util.Formatter;
import app.util.Language;
import app.world.GameWorld;
import com.badlogic.gdx.audio.Music;
import app.data.GameData;
import app.proto.CaptchaProto.MusicTrack;
import app.loading.AssetLoader;
import app.data.CatalogMap;
import app.data.GameDataProto.MapInfo;

public class MusicLoader{
    private final GameData assets;
    private final GameWorld player;
    private final Language languageSource;

    public MusicLoader(GameData assets, GameWorld player, Language languageSource) {
        this.assets = assets;
        this.player = player;
        this.languageSource = languageSource;
    }

    public boolean isLoaded() {
        return !assets.sounds().getMusics().isReady();
    }

    public void loadMusic(AssetLoader.Callback<Music> callback) {
        CatalogMap catalog = assets.definitions().getMaps();
        MusicTrack selection = player.getMusicTrack();
        int mapIndex = selection.getMapIndex();
        // The stored verse index is shifted up by one for the name, so 0 becomes 1.
        int verseIndex = selection.getVerseIndex() + 1;
        String language = languageSource.getCode();
        // Name pattern is map name, verse and language code joined by underscores, e.g. a map
        // named forest, verse 2 and code en give forest_2_en.
        String sound = Formatter.format("%s_%s_%s",
                ((MapInfo)catalog.get(mapIndex)).getName(), verseIndex, language);
        assets.sounds().getMusics().load(sound, callback);
    }
}
