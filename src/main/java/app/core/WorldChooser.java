/*
 * Walks the player through picking a world inside an existing dialog. show puts a waiting label in
 * the dialog and hands the worlds to the ItemSelector. When the selector calls back, the dialog is
 * refilled with that world's image, name and PvP kind, plus continue and change buttons. Change
 * swaps the details for a scrollable list preselected to that world. Continue reports the list's
 * current selection, or the first chosen world if the list was never opened, to the
 * WorldSelectListener, and worldList is the state the two handlers share.
 */
package app.core;

import app.assets.Assets;
import app.client.MarketItem;
import app.widgets.ScrollPanel;
import app.widgets.SelectableList;
import app.proto.ServerMessage;
import app.util.ArrayConverter;
import app.util.LocalizedStrings;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ChainedHorizontalGroup;
import app.ui3.Separator;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;

import java.util.List;

public class WorldChooser {
    /**
     * Receives the final choice when the player presses continue.
     */
    public interface WorldSelectListener {
        void onWorldSelected(ServerMessage.WorldsResponse.WorldInfo world);
    }

    private final AppDialog screen;
    private final Assets assets;
    private final List<ServerMessage.WorldsResponse.WorldInfo> worlds;
    private final ItemSelector worldPicker;
    private final WorldSelectListener listener;
    /**
     * Stays null until the change button builds the list; continue reads it to decide which world
     * to report.
     */
    private SelectableList<ServerMessage.WorldsResponse.WorldInfo> worldList;

    public WorldChooser(
            AppDialog screen,
            Assets assets,
            List<ServerMessage.WorldsResponse.WorldInfo> worlds,
            ItemSelector worldPicker,
            WorldSelectListener listener) {
        this.screen = screen;
        this.assets = assets;
        this.worlds = worlds;
        this.worldPicker = worldPicker;
        this.listener = listener;
    }

    /**
     * Replaces the dialog's content with one world's details. The content table is fetched again
     * each time, and clearChildren drops the earlier waiting label or details.
     */
    private void showWorldDetails(ServerMessage.WorldsResponse.WorldInfo world) {
        LocalizedStrings strings = new LocalizedStrings(assets, "SimplifiedWorldChooser");
        Skin skin = assets.getSkin();
        final Image worldImage = MarketItem
                .of(world.getName(), assets)
                .toImage(assets);
        Image pvpImage = createPvpIcon(world);
        // A true PvP flag selects the openPvp text, and false selects the optionalPvp text.
        final String pvpKey = world.getPvp()
                ? "openPvp"
                : "optionalPvp";
        Label pvpLabel = new Label(strings.get(pvpKey), skin, "small");
        Label worldNameLabel = new Label(world.getName(), skin);
        worldNameLabel.setName("worldNameLabel");
        Actor continueButton = ButtonFactory.makeBigSensitiveButton(strings.get("continue"), skin);
        continueButton.setName("continueButton");
        ActionButton changeButton = ButtonFactory.makeBigSecondaryButton(strings.get("changeWorld"), skin);
        changeButton.setName("changeWorldButton");
        // This inner table holds the image-and-name row and the PvP row. The change button later
        // replaces only its content with the list, keeping the surrounding label, separator and
        // continue button.
        final Table table = new Table();
        table.add(new ChainedHorizontalGroup().addAllChildren(Array.with(new Widget[]{
                worldImage,
                worldNameLabel}))).row();
        table.add(new ChainedHorizontalGroup().addAllChildren(Array.with(new Widget[]{
                pvpImage,
                pvpLabel})));
        Table worldContent = screen.getUpdatedContentTable();
        worldContent.clearChildren();
        worldContent.add(new Label(strings.get("world"), skin, "small")).row();
        worldContent.add(table).row();
        worldContent.add(new Separator(skin)).pad(10f).growX().row();
        worldContent.add(continueButton).row();
        worldContent.add(changeButton).padTop(4f).row();
        continueButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Before the list exists, the world passed in is reported; afterwards, the list's
                // selection is reported, which differs if the player picked another entry.
                listener.onWorldSelected(worldList == null
                        ? world
                        : worldList.getSelected());
            }
        });
        changeButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                // Fills the inner table with the list preselected to the current world, removes
                // the change button so it is not pressed again in this view, and asks the dialog
                // to recenter after its size changes.
                populateWorldList(table, worlds, world);
                changeButton.remove();
                screen.scheduleRecenter();
            }
        });
    }

    /**
     * The texture path follows the PvP flag: true gives image/ui/open_pvp.png, false gives
     * image/ui/optional_pvp.png.
     */
    private Image createPvpIcon(ServerMessage.WorldsResponse.WorldInfo world) {
        final String pvpKey = world.getPvp()
                ? "open"
                : "optional";
        final String texturePath = "image/ui/" + pvpKey + "_pvp.png";
        return new Image(assets.get(texturePath, Texture.class));
    }

    /**
     * Builds a selectable list whose entries show each world's name and stores it in worldList. It
     * then puts the list in a scroll panel that replaces everything in worldTable.
     */
    private void populateWorldList(Table worldTable, List<ServerMessage.WorldsResponse.WorldInfo> worlds, ServerMessage.WorldsResponse.WorldInfo selected) {
        worldList = new SelectableList<ServerMessage.WorldsResponse.WorldInfo>(assets.getSkin()) {
            @Override
            public String toString(ServerMessage.WorldsResponse.WorldInfo item) {
                return item.getName();
            }
        };
        worldList.setName("worldList");
        final Array<WidgetGroup> pvpImages = new Array<>();
        // One icon row per world, built in the same order as the item array below, so each icon
        // lines up with its world.
        for (ServerMessage.WorldsResponse.WorldInfo world : worlds) {
            Image worldImage = MarketItem
                    .of(world.getName(), assets)
                    .toImage(assets);
            Image pvpImage = createPvpIcon(world);
            Table row = new Table();
            // Each row holds the world image and the PvP icon, each with 2 px of right padding.
            row.defaults()
                    .padRight(2f);
            row.add(worldImage, pvpImage);
            pvpImages.add(row);
        }
        worldList.setIcons(pvpImages);
        worldList.setItems(ArrayConverter.toArray(worlds));
        // Preselects the world whose details were showing.
        worldList.setSelected(selected);
        ScrollPanel worldScrollPane = new ScrollPanel(worldList, assets.getSkin());
        worldTable.clearChildren();
        // A preferred width of 451 and a fixed height of 350 bound the list; longer lists scroll.
        worldTable.add(worldScrollPane).prefWidth(451)
                .height(350);
    }

    /**
     * Entry point; the details view appears only once the ItemSelector invokes the callback with a
     * world.
     */
    public void show() {
        LocalizedStrings strings = new LocalizedStrings(assets, "SimplifiedWorldChooser");
        Table content = screen.getUpdatedContentTable();
        content.clearChildren();
        content.add(new Label(strings.get("selectingWorld"), assets.getSkin(), "small"));
        worldPicker.selectFrom(ArrayConverter.toArray(worlds), selectedWorld -> {
            showWorldDetails(selectedWorld);
        });
    }
}
