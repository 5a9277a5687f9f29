/*
 * Builds a footer of two logo blocks placed side by side with 4 pixels between them: the studio
 * logo with its name beneath it, and a "Powered by:" caption above the libGDX logo.
 */
package app.core;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.ui3.ChainedHorizontalGroup;
import app.assets.Assets;

public class FooterLogos {
    public static Actor build(Assets assets) {
        return new ChainedHorizontalGroup().withSpacing(4)
                .addChild(companyLogo(assets))
                .addChild(libgdxLogo(assets));
    }

    private static Actor companyLogo(Assets assets) {
        Image image = new Image(assets.get("image/ui/company_logo.png", Texture.class));
        Label label = new Label("Example Studio", assets.getSkin(), "small");

        Table table = new Table();
        // The image goes on the first row and the name below it; libgdxLogo reverses this order so
        // that its caption reads above the logo.
        table.add(image).row();
        table.add(label);
        return table;
    }

    private static Actor libgdxLogo(Assets assets) {
        Image image = new Image(assets.get("image/ui/libgdx_logo.png", Texture.class));
        Label label = new Label("Powered by:", assets.getSkin(), "small");

        Table table = new Table();
        table.add(label).row();
        table.add(image);
        return table;
    }
}
