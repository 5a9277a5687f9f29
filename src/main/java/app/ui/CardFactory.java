/*
 * Builds a 192 by 256 card actor as three stacked layers: the card background, the artwork near
 * the top, and the localized name near the bottom. The artwork and name tables fill their parent,
 * so they share the bounds that the background sets.
 */
package app.ui;

import app.assets.Assets;
import app.data.CardTypes.Card;
import app.client.GameSettings;
import app.client.ItemText;
import app.widgets.ActorWrapper;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class CardFactory {
    public static Stack createCard(Card card, Texture cardImage, Texture artworkImage, Assets assets, GameSettings settings) {
        Actor cardBackground = new Image(cardImage);
        cardBackground.setName("cardImage");

        Table table = new Table();
        table.add(cardBackground).size(192f, 256f);

        final Actor artwork;

        // A null artwork texture still yields an empty Image named drawingImage, so lookups by
        // that name keep working.
        if (artworkImage != null) {
            artwork = new Image(artworkImage);
        } else {
            artwork = new Image();
        }

        artwork.setName("drawingImage");

        Table artWorkTable = new Table();
        artWorkTable.setFillParent(true);
        artWorkTable.add(artwork).top().size(192f, 160f).padTop(30f - 7f).row();
        artWorkTable.add().grow();

        Skin skin = assets.getSkin();

        String name = ItemText.localize(settings.getLanguage(), card.getName());

        // Names longer than 18 characters after localization use the skin's small label style so
        // they fit the card width.
        String style = name.length() > 18 ? "small" : "default";

        Label nameLabel = new Label(name, skin, style);
        nameLabel.setName("nameLabel");
        nameLabel.setColor(Color.BLACK);

        Table nameTable = new Table();
        nameTable.setFillParent(true);
        // The empty top cell pushes the name down by 256 - 66 = 190 pixels. The bottom padding
        // below works out to 256 - 166 - 82 = 8 pixels.
        nameTable.add().padTop(256f - 66f).row();
        Actor maxed = ActorWrapper.wrap(nameLabel);
        nameTable.add(maxed).prefWidth(192f).expandY().row();
        nameTable.add().padBottom((256f - 166f - 82f)).row();

        return new Stack(table, artWorkTable, nameTable);
    }
}
