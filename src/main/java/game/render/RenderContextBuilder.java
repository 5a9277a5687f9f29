/*
 * Holds the shared rendering objects as one mutable bag. Each setter stores its argument and
 * returns the same builder so setup can be chained, and each getter returns whatever was stored
 * last, or null. TileTextureSelector keeps a reference and reads settings, game and lighting from
 * it at draw time, so later setter calls take effect on its next lookup.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.github.tommyettinger.textra.Font;

import app.client.TileCache;
import app.data.GameData;
import app.util.Language;
import app.graphics.Palette;
import app.client.ServerInfo;
import app.world.GameWorld;

/**
 * Builder of mutable render context used to pass shared rendering objects across the tile renderers.
 * Contains references to batch, shaders, palettes, and lighting data.
 */
public class RenderContextBuilder {
	
	private GameWorld game;
	private Batch batch;
	private Font font;
	private GameData settings;
	private Language level;
	private CameraHolder viewport;
	/**
	 * TileTextureSelector uses this TileCache to fetch the cell instance for a position before
	 * reading hit scores.
	 */
	private TileCache lighting;
	private Palette palette;
	private ShaderProgram shader;
	private ServerInfo lightMap;
	
	/**
	 * No fields are set here; every getter returns null until its setter runs.
	 */
	public RenderContextBuilder() {
	}

	public ShaderProgram getShader() {
		return shader;
	}

	public GameData getSettings() {
		return settings;
	}

	public Font getFont() {
		return font;
	}

	public GameWorld getGame() {
		return game;
	}

	public Language getLevel() {
		return level;
	}

	public Palette getPalette() {
		return palette;
	}

	public TileCache getLighting() {
		return lighting;
	}

	public ServerInfo getLightMap() {
		return lightMap;
	}

	public Batch getBatch() {
		return batch;
	}

	public CameraHolder getViewport() {
		return viewport;
	}

	/**
	 * No validation or copying is done; the reference is stored exactly as given.
	 */
	public RenderContextBuilder setShader(ShaderProgram shader) {
		this.shader = shader;
		return this;
	}

	public RenderContextBuilder setSettings(GameData settings) {
		this.settings = settings;
		return this;
	}

	public RenderContextBuilder setFont(Font font) {
		this.font = font;
		return this;
	}

	public RenderContextBuilder setGame(GameWorld game) {
		this.game = game;
		return this;
	}

	public RenderContextBuilder setLevel(Language level) {
		this.level = level;
		return this;
	}

	public RenderContextBuilder setPalette(Palette palette) {
		this.palette = palette;
		return this;
	}

	public RenderContextBuilder setLighting(TileCache lighting) {
		this.lighting = lighting;
		return this;
	}

	public RenderContextBuilder setLightMap(ServerInfo lightMap) {
		this.lightMap = lightMap;
		return this;
	}

	public RenderContextBuilder setBatch(Batch batch) {
		this.batch = batch;
		return this;
	}

	public RenderContextBuilder setViewport(CameraHolder viewport) {
		this.viewport = viewport;
		return this;
	}
}
