/*
 * Builds a vocation portrait's frame paths from the enum constant's name, lowercased, returning
 * them in frame order.
 */
package app.assets;

import com.badlogic.gdx.utils.Array;

import java.util.Locale;

import game.hero.HeroProto.Hero.HeroClass;

/**
 * The animated portrait of each vocation: image/vocation/<vocation>_<frame>.png, frames counted
 * from 1.
 */
public class TextureCatalog {

    private static final int FRAMES = 2;

    public static Array<String> texturesFor(HeroClass heroClass) {
        Array<String> frames = new Array<>();
        // Locale.ROOT keeps the lowercasing the same whatever the device's language, so the paths
        // match the files.
        String vocation = heroClass.name().toLowerCase(Locale.ROOT);
        // With FRAMES at 2 the loop yields exactly the _1 and _2 paths.
        for (int frame = 1; frame <= FRAMES; frame++) {
            frames.add("image/vocation/" + vocation + "_" + frame + ".png");
        }
        return frames;
    }

}
