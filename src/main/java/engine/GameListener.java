package engine;

import app.client.ClientApp;

import com.badlogic.gdx.ApplicationListener;

import launcher.LauncherConfigBuilder;

/**
 * Runs the game that the launcher's factory creates, handing it the launcher's services and then
 * every call of the application's lifecycle.
 */
public class GameListener implements ApplicationListener {

    private final LauncherConfigBuilder config;
    private ClientApp app;

    public GameListener(LauncherConfigBuilder config) {
        this.config = config;
    }

    @Override
    public void create() {
        app = config.getGameFactory().create().getApp();
        app.setServices(config);
        app.create();
    }

    @Override
    public void resize(int width, int height) {
        app.resize(width, height);
    }

    @Override
    public void render() {
        app.render();
    }

    @Override
    public void pause() {
        app.pause();
    }

    @Override
    public void resume() {
        app.resume();
    }

    @Override
    public void dispose() {
        app.dispose();
    }
}
