/*
 * Makes coin amount displays: a small label for the amount next to the icon for one of three coin
 * types, in a horizontal group with 4 pixels of spacing. Numeric values are formatted first, and
 * text values are copied into a shared builder. Both then take the same label-plus-icon path,
 * which also serves callers that pass in a label.
 */
package app.ui;

import app.assets.Assets;
import app.util.Formatter;
import app.ui3.ChainedHorizontalGroup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.StringBuilder;

public class CoinDisplayFactory {
    private static final StringBuilder sharedBuilder = new StringBuilder();

    public static Actor createCoinsActor(long value, Assets context, CoinType type) {
        return createCoinsLabel(Formatter.formatNumber(value), context, type);
    }

    public static Actor withCoinIcon(Actor actor, Assets context, CoinType type) {
        Skin skin = context.getSkin();
        String icon = iconFor(type);
        Image image = new Image(skin.getRegion(icon));
        return new ChainedHorizontalGroup()
                .withSpacing(4f)
                .addChild(image)
                .addChild(actor);
    }

    public static Actor createCoinsLabel(StringBuilder builder, Assets context, CoinType type) {
        Skin skin = context.getSkin();
        Actor container = new Label(builder, skin, "small");
        container.setName("coinsLabel");
        return withCoinIcon(container, context, type);
    }

    /**
     * Clears the single static builder and refills it with value before the label is made, so no
     * text from an earlier call remains in it.
     */
    public static Actor createCoinsText(String value, Assets context, CoinType type) {
        sharedBuilder.clear();
        sharedBuilder.append(value);
        return createCoinsLabel(sharedBuilder, context, type);
    }

    /**
     * Maps each coin type to its skin region name. The switch expression covers all three
     * constants.
     */
    private static String iconFor(CoinType type) {
        return switch (type) {
            case SHOP_COINS -> "icon_kakele_coins";
            case REPUTATION_COINS -> "icon_reputation_coins";
            case GOLD -> "icon_gold";
        };
    }

    public enum CoinType {
        GOLD, SHOP_COINS, REPUTATION_COINS
    }
}
