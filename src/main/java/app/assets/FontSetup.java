/*
 * Builds the rich-text fonts and puts them in the Assets font cache once. ensureFonts checks the
 * cache's ready flag and otherwise runs loadFonts. loadFonts builds one atlas, wraps two map
 * bitmap fonts and two skin fonts around it, stores all four under fixed keys and only then marks
 * the cache ready. The atlas covers every key from TextCatalog, gathered into soundNames when the
 * class initialises, and falls back to the "unknown" region for keys the catalog lacks. The skin
 * and both .fnt files must already be loaded in Assets.
 */
package app.assets;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.github.tommyettinger.textra.Font;

import app.atlas.AtlasFactory;
import app.text.TextCatalog;
import app.text.TextEntry;
import app.core.FontCache;

public class FontSetup {

    /**
     * Built once during class initialisation; the set keeps each key once even if several entries
     * share it.
     */
    public static final ObjectSet<String> soundNames = collectNames();

    private static void loadFonts(Assets assets, AssetCatalog catalog) {
        TextureAtlas atlas = createAtlas(catalog);
        Font map21Font = createFontFromAsset(assets, "font/openSans21.fnt", atlas, 0.0F, -10.0F, 14.0F);
        Font map30Font = createFontFromAsset(assets, "font/openSans30.fnt", atlas, 0.0F, -4.0F, 14.0F);
        Skin skin = assets.getSkin();
        Font skinSmallFont = createRichFont(skin, "smallRichText", atlas, 0.0F, 4.0F, 10.0F);
        Font skinDefaultFont = createRichFont(skin, "defaultRichText", atlas, 0.0F, 4.0F, 10.0F);
        FontCache cache = assets.getFontCache();
        cache.put("map21", map21Font);
        cache.put("map30", map30Font);
        cache.put("skinSmall", skinSmallFont);
        cache.put("skinDefault", skinDefaultFont);
        cache.setReady(true);
    }

    /**
     * Every font shares these settings: descent goes to the Font constructor, passX and passY go
     * to addAtlas, and all other adjustments are zero.
     */
    private static Font createFont(BitmapFont bitmapFont, TextureAtlas atlas, float descent, float passX, float passY) {
        Font richFont = new Font(bitmapFont, 0.0F, descent, 0.0F, 0.0F);
        richFont.useIntegerPositions(false);
        richFont.omitCurlyBraces = false;
        richFont.addAtlas(atlas, passX, passY, 0.0F);
        return richFont;
    }

    /**
     * Glyphs always come from the skin's unscaledRichText font and only the scale is copied from
     * the named font, so skinSmall and skinDefault differ only in size.
     */
    private static Font createRichFont(Skin skin, String fontName, TextureAtlas atlas, float descent, float passX, float passY) {
        BitmapFont unscaledFont = skin.get("unscaledRichText", BitmapFont.class);
        BitmapFont scaledFont = skin.get(fontName, BitmapFont.class);
        Font richFont = createFont(unscaledFont, atlas, descent, passX, passY);
        richFont.scale(scaledFont.getScaleX(), scaledFont.getScaleY());
        return richFont;
    }

    private static Font createFontFromAsset(Assets assets, String fileName, TextureAtlas atlas, float descent, float passX, float passY) {
        BitmapFont font = assets.get(fileName, BitmapFont.class);
        return createFont(font, atlas, descent, passX, passY);
    }

    private static ObjectSet<String> collectNames() {
        ObjectSet<String> names = new ObjectSet<>();

        for (TextEntry entry : TextCatalog.entries()) {
            for (String key : entry.keys()) {
                names.add(key);
            }
        }

        return names;
    }

    private static TextureAtlas createAtlas(AssetCatalog catalog) {
        TextureRegion unknownRegion = catalog.findRegion("unknown");
        TextureAtlas atlas = AtlasFactory.create(catalog);

        // Names the catalog has no region for fall back to the "unknown" region
        for (String soundName : soundNames) {
            Array<AtlasRegion> regions = catalog.lookup(soundName);

            if (regions.isEmpty()) {
                atlas.addRegion(soundName, unknownRegion);
            }
        }

        return atlas;
    }

    public static FontCache ensureFonts(Assets assets, AssetCatalog catalog) {
        FontCache cache = assets.getFontCache();

        if (!cache.isReady()) {
            loadFonts(assets, catalog);
        }

        return cache;
    }

}
