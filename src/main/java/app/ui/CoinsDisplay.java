/*
 * A table widget that shows the player's shop coin count as prefixed text beside the shop coin
 * icon. The label starts at zero and is rewritten in act only when the property watcher reports a
 * shop coin change; the count is then read from the player's wallet. Clicking opens a details view
 * fed by the wallet's coin bundle.
 */
package app.ui;

import app.assets.Assets;
import app.client.GameSettings;
import app.property.watch.PropertyWatchers;
import app.proto.BenefitTemplate;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.world.GameWorld;
import ui.details.DetailsRefreshKt;
import ui.details.ShopCoinsDetailsView;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.StringBuilder;

public class CoinsDisplay extends Table {
    private final GameWorld player;
    private final Assets context;
    private final GameSettings settings;
    private Label coinsLabel;
    private final PropertyWatchers coinsUpdater;

    private String prefix;

    public CoinsDisplay(GameWorld player, Assets context, GameSettings settings) {
        this.player = player;
        this.context = context;
        this.settings = settings;
        this.coinsUpdater = new PropertyWatchers(player, PropertyWatchers.PropertyKind.SHOP_COINS);
        build();
    }

    private void build() {
        Skin skin = this.context.getSkin();

        LocalizedStrings localizedStrings = new LocalizedStrings(this.context, "PlayerShopCoins");

        prefix = localizedStrings.get("coins");

        // Shows the localized prefix followed by 0 until the first watched change arrives.
        coinsLabel = new Label(prefix + " " + 0, skin, "small");
        coinsLabel.setName("label");
        Actor coins = CoinDisplayFactory.withCoinIcon(coinsLabel, context, CoinDisplayFactory.CoinType.SHOP_COINS);
        add(coins);

        // The details view gets getCoinInfo as a method reference, so the bundle is read from the
        // wallet on demand rather than at build time.
        addListener(DetailsRefreshKt.createDefaultAction(new ShopCoinsDetailsView(context, settings, this::getCoinInfo)));
    }

    private BenefitTemplate.CoinBundle getCoinInfo() throws Exception {
        return player.getWallet().getCoinInfo();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // When updateAll returns false no watched property changed, so the label keeps its text
        // and no string is built this frame.
        if (!coinsUpdater.updateAll()) {
            return;
        }

        long count = player.getWallet().getShopCoins();
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(' ').append(Formatter.formatNumber(count));

        coinsLabel.setText(sb);
    }
}
