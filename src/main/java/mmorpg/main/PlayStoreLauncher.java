/*
 * Android entry activity for the Google Play build. After the base onCreate, it builds an
 * AdManager with one provider registered under the Google Play payment type and creates the ad
 * host with two fixed id strings. It then hands both, along with Play Games sign-in, to
 * AppInitializer.launch, which turns any start-up failure into a RuntimeException thrown from
 * onCreate.
 */
package mmorpg.main;

import app.android.AndroidLauncher;

import advertising.AdManager;
import advertising.AdManagerBuilder;
import advertising.AdProvider;

import adhost.AdHost;

import app.client.PlatformAdapter;
import app.client.PlayGamesAuth;

import android.os.Bundle;

import launcher.LauncherConfigBuilder;

import app.proto.BenefitTemplate;

public class PlayStoreLauncher extends AndroidLauncher {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity setup runs first, and this activity is then passed as the context to
        // every platform helper below.
        super.onCreate(savedInstanceState);
        AdManager adManager =
                AdManagerBuilder.instance()
                        .addProvider(BenefitTemplate.PaymentPackage.PaymentType.GOOGLE_PLAY, new AdProvider(new PlatformAdapter(this)))
                        .build();
        AdHost adHost = adhostimpl.AdHostFactory.create(this, "ca-app-pub-0000000000000000/1111111111", "ca-app-pub-0000000000000000/2222222222");
        AppInitializer.launch(
                this,
                new LauncherConfigBuilder()
                        .withAdManager(adManager)
                        .withAuth(new PlayGamesAuth(this))
                        .withAdHost(adHost));
    }
}
