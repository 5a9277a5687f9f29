/*
 * Builds one row widget for a character list, with the name, a level computed from experience, and
 * on the right the server name, an optional war label and an open or optional PvP icon. The name's
 * width is capped so that the whole row fits a fixed width of 453 next to the level and the right
 * block.
 */
package app.core;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import app.util.LocalizedStrings;
import app.util.Colors2;
import app.util.Formatter;
import app.client.CoinMath;
import app.widgets.ActorWrapper;
import app.proto.PaymentTypeInfo.CharacterInfo;
import app.assets.Assets;

public class CharacterRow {
    public static WidgetGroup buildCharacterRow(CharacterInfo info, Assets assets) {
        LocalizedStrings strings = new LocalizedStrings(assets, "CharacterList");

        Skin skin = assets.getSkin();

        // Names longer than 13 characters switch to the smaller "tiny" style, so a 14-letter name
        // is drawn smaller than a 13-letter one.
        String nameStyle = info.getName()
                .length() > 13
                ? "tiny"
                : "small";
        Label nameLabel = new Label(info.getName(), skin, nameStyle);
        nameLabel.setName("nameLabel");
        Label levelLabel = new Label(Formatter.formatNumber(CoinMath.levelOf(info.getExperience())), skin, "tiny");
        levelLabel.setName("levelLabel");
        levelLabel.setColor(Colors2.LEVEL);
        Label serverLabel = new Label(info.getServer(), skin, "tiny");
        serverLabel.setName("serverLabel");
        serverLabel.setColor(Colors2.SECONDARY);
        String pvpIcon = info.getOpenPvp()
                ? "open_pvp.png"
                : "optional_pvp.png";
        Image image = new Image(assets.get("image/ui/" + pvpIcon, Texture.class));
        image.setName("pvpImage");
        Label warLabel = new Label(strings.get("war"), skin, "tiny");
        warLabel.setName("warLabel");
        warLabel.setColor(Colors2.WAR);

        Table serverBlock = new Table();
        serverBlock.add(serverLabel).right()
                .row();
        // The war label appears only when the character's global war message is non-empty, and it
        // shows the localized "war" text rather than the message itself.
        if (!info.getGlobalWarMessage()
                .isEmpty()) {
            serverBlock.add(warLabel).right();
        }

        Table rightBlock = new Table();
        rightBlock.add(serverBlock).padRight(2);
        rightBlock.add(image).size(image.getPrefWidth(), image.getPrefHeight());

        // Width left for the name after the level label, the right block and 4 pixels of padding;
        // with a level 40 wide and a right block 120 wide this is 453 - 40 - 120 - 4 = 289, and a
        // wider name is held to that.
        float availableNameWidth = 453 - levelLabel.getPrefWidth() - rightBlock.getPrefWidth() - 4;
        float nameWidth = Math.min(nameLabel.getPrefWidth(), availableNameWidth);

        Table rowTable = new Table();
        // An empty cell 34 high sets the row's height.
        rowTable.add()
                .height(34);
        rowTable.add(ActorWrapper.wrap(nameLabel, 8))
                .prefWidth(nameWidth)
                .padRight(4);
        rowTable.add(levelLabel)
                .growX()
                .padRight(2);
        // Without a server name the whole right block, including the PvP icon, is left out.
        if (!info.getServer()
                .isEmpty()) {
            rowTable.add(rightBlock).padRight(2);
        }

        Table result = new Table();
        result.add(rowTable).prefWidth(453);

        return result;
    }
}
