/*
 * Builds a bitmap font in two steps that the asset manager calls in order. getDependencies parses
 * the font file and asks for the atlas named in the parameters. Once that atlas is loaded,
 * loadSync maps each font page to an atlas region and builds the font. The parsed data is kept in
 * a field between the two calls and dropped afterwards.
 */
package app.core;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * Reads a BMFont file whose pages are regions of an atlas. The region of a page is the sprite
 * prefix followed by the page's image name without extension, e.g. "other/sprite/openSans21".
 */
public class FontLoader extends AsynchronousAssetLoader<BitmapFont, FontLoader.FontParameters> {

    /**
     * Set by getDependencies and cleared by loadSync, so each loadSync relies on the
     * getDependencies call made just before it for the same file.
     */
    private BitmapFontData data;

    public FontLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, FontParameters parameter) {
        // The false flag reads the glyph data unflipped, with y pointing up.
        data = new BitmapFontData(file, false);
        Array<AssetDescriptor> dependencies = new Array<>();
        dependencies.add(new AssetDescriptor<>(parameter.atlasName, TextureAtlas.class));
        return dependencies;
    }

    /**
     * Nothing is done here. Parsing already happened in getDependencies, and the region lookup
     * needs the loaded atlas, which loadSync receives.
     */
    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, FontParameters parameter) {
    }

    @Override
    public BitmapFont loadSync(AssetManager manager, String fileName, FileHandle file, FontParameters parameter) {
        TextureAtlas atlas = manager.get(parameter.atlasName, TextureAtlas.class);
        Array<TextureRegion> regions = new Array<>();
        // Regions are added in page order, so page i of the font uses regions[i].
        for (String imagePath : data.getImagePaths()) {
            String name = new FileHandle(imagePath).nameWithoutExtension();
            regions.add(atlas.findRegion(parameter.spritePrefix + name));
        }
        // The true flag rounds glyph positions to whole pixels.
        BitmapFont font = new BitmapFont(data, regions, true);
        data = null;
        return font;
    }

    public static class FontParameters extends AssetLoaderParameters<BitmapFont> {

        public String atlasName;

        public String spritePrefix;

    }

}
