package app.sound;

import com.badlogic.gdx.assets.AssetLoaderParameters;

import app.effects.SoundEffects;

/**
 * Names the data file a sound set is read from, its type, and the source that finds the sounds
 * in it.
 */
public class SoundParameters extends AssetLoaderParameters<SoundEffects> {

    private String source;

    private Class<?> type;

    private SoundSource<?> parameters;

    public SoundParameters source(String source) {
        this.source = source;
        return this;
    }

    public SoundParameters type(Class<?> type) {
        this.type = type;
        return this;
    }

    public SoundParameters parameters(SoundSource<?> parameters) {
        this.parameters = parameters;
        return this;
    }

    public String getSource() {
        return source;
    }

    public Class<?> getType() {
        return type;
    }

    public SoundSource<?> getParameters() {
        return parameters;
    }

}
