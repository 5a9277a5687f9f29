/*
 * Mutable holder of the shared services that screens read in their constructors: the request
 * queue, frame clock, game settings, settings store, game context holder, app config, media
 * provider, channel writer, session store and server connector. Each setter stores its value and
 * returns this, so a context can be filled in one chained expression. Getters return exactly what
 * was set, or null if nothing was set, so every holder a screen reads must be set before that
 * screen is built. The getter names do not follow the types: for example, getAudio returns the
 * RequestQueue whose connection GameScreen uses, and getInput returns the ServerConnector.
 */
package app.screens;

import app.client.GameSettings;
import app.config.AppConfig;
import app.media.MediaProvider;
import app.net.ChannelWriter;
import app.net.RequestQueue;
import app.net.ServerConnector;
import app.scene.SettingsStore;
import app.session.SessionStore;
import app.timing.FrameClock;
import app.world.GameContextHolder;

public class ScreenContext {
	private RequestQueue audio;
	private FrameClock clock;
	private GameSettings renderer;
	private SettingsStore config;
	private GameContextHolder saves;
	private AppConfig settings;
	private MediaProvider network;
	private ChannelWriter screenFactory;
	private SessionStore store;
	private ServerConnector input;

	public RequestQueue getAudio() {
        return audio;
	}

	public FrameClock getClock() {
        return clock;
	}

	public GameSettings getRenderer() {
        return renderer;
	}

	public SettingsStore getConfig() {
        return config;
	}

	public GameContextHolder getSaves() {
        return saves;
	}

	public AppConfig getSettings() {
        return settings;
	}

	public MediaProvider getNetwork() {
        return network;
	}

	public ChannelWriter getScreenFactory() {
        return screenFactory;
	}

	public SessionStore getStore() {
        return store;
	}

	public ServerConnector getInput() {
        return input;
	}

	public ScreenContext setAudio(RequestQueue obj) {
        this.audio = obj;
        return this;
	}

	public ScreenContext setClock(FrameClock obj) {
        this.clock = obj;
        return this;
	}

	public ScreenContext setRenderer(GameSettings obj) {
        this.renderer = obj;
        return this;
	}

	public ScreenContext setConfig(SettingsStore obj) {
        this.config = obj;
        return this;
	}

	public ScreenContext setSaves(GameContextHolder obj) {
        this.saves = obj;
        return this;
	}

	public ScreenContext setSettings(AppConfig obj) {
        this.settings = obj;
        return this;
	}

	public ScreenContext setNetwork(MediaProvider obj) {
        this.network = obj;
        return this;
	}

	public ScreenContext setScreenFactory(ChannelWriter obj) {
        this.screenFactory = obj;
        return this;
	}

	public ScreenContext setStore(SessionStore obj) {
        this.store = obj;
        return this;
	}

	public ScreenContext setInput(ServerConnector obj) {
        this.input = obj;
        return this;
	}
}
