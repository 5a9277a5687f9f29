/*
 * Builds and shows a dialog that lists premium prizes. An ItemListBuilder fills a list of names
 * and a list of icons from the game data, settings and premium state. These feed a SelectableList
 * inside a scroll panel. Above the list is a header with the prize count. Below it are an info
 * label and a close button. Nothing is cached, so every show call builds a new dialog and a new
 * list.
 */
package app.core;

import app.client.ActorTint;
import app.client.GameSettings;
import app.data.GameData;
import app.proto.Premium.Tier.PremiumState;
import app.assets.Assets;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ListSelectionListener;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class PremiumPrizesDialogBuilder {

    private final Assets context;
    private final GameData inventory;
    private final GameSettings world;
    private final PremiumState prizeRewards;

    public PremiumPrizesDialogBuilder(Assets context, GameData inventory,
                                      GameSettings world, PremiumState prizeRewards) {
        this.context = context;
        this.inventory = inventory;
        this.world = world;
        this.prizeRewards = prizeRewards;
    }

    public void show(Stage stage) {
        LocalizedStrings strings = new LocalizedStrings(context, "PremiumPrizesDialog");
        Skin skin = context.getSkin();
        ItemListBuilder builder = new ItemListBuilder(inventory, world, prizeRewards);
        // Runs before getNames and getWidgets are read, so the list receives the entries built
        // here.
        builder.buildLists();

        SelectableList list = new SelectableList<>(skin);
        list.setName("prizesList");
        list.setItems(builder.getNames());
        list.setIcons(builder.getWidgets());
        list.setRowHeight(34);
        list.addListener(new ListSelectionListener<>(list));

        AppDialog dialog = new AppDialog(strings.get("title"), skin);
        dialog.setName("premiumPrizesDialog");
        String template = strings.get("prizesTemplate");
        // The count is taken from the list after setItems, so it matches the rows shown. For
        // example, five names pass 5 to the template.
        String message = Formatter.format(template, list.getItems().size);

        Label prizesCountLabel = new Label(message, skin, "small");
        prizesCountLabel.setName("prizesLabel");

        ScrollPanel scrollPane = new ScrollPanel(list, skin);

        Label infoLabel = ActorTint.tintIvory(new Label(strings.get("info"), skin, "small"));

        Actor closeButton = ButtonFactory.makeBigButton(strings.get("close"), skin);
        closeButton.setName("closeButton");

        // Rows from top to bottom: count label, scroll panel at a preferred 453 by 260, wrapped
        // info label at the same width, then the close button.
        Table contentTable = dialog.getContentTable();
        contentTable.add(prizesCountLabel).row();
        contentTable.add(scrollPane).prefWidth(453f).prefHeight(260f).row();
        contentTable.add(ActorWrapper.wrap(infoLabel)).prefWidth(453f).row();
        contentTable.add(closeButton).row();

        closeButton.addListener(
                new ActionClickListener() {
                    @Override
                    public void onClick() {
                        // The listener captures the dialog built in this call, so each close
                        // button hides only its own dialog.
                        dialog.hide();
                    }
                }
        );

        dialog.show(stage);
    }

}
