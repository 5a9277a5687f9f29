package app.config;

import launcher.LauncherConfigBuilder;

/**
 * The platform services that the launcher hands over, as the screens read them.
 */
public class AppConfig {

    private final LauncherConfigBuilder services;

    public AppConfig(LauncherConfigBuilder services) {
        this.services = services;
    }
}
