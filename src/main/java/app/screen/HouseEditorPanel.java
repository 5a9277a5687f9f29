/*
 * Edits the player's house in three modes (construct, demolish, organize) chosen in a select box.
 * The box's indices are read as HouseOwnership.Mode ordinals. The mode, the layer and the selected
 * tile are written into the world's HouseOwnership. The construct view is a grid of buildable
 * tiles whose column count follows the grid's width; onLayout rebuilds the grid when that count
 * changes and records the dialog size, so returning to construct mode restores it. The organize
 * view opens a vault window, and its button is enabled only for a house tile. After each update
 * that reports a position change, the panel closes itself when no house tile lies around the
 * player.
 */
package app.screen;

import app.ui.GestureHints;

import app.widgets.ActorWrapper;
import app.widgets.ScrollPanel;

import app.data.GameDataProto.EntityDefinition;

import app.util.LocalizedStrings;

import app.proto.Body.Cell2;

import app.client.ActorTint;
import app.ui.Direction;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.widgets.SelectableList;
import app.ui3.RegionImage;
import app.ui3.Separator;

import app.property.watch.PropertyWatchers;

import app.state.HouseOwnership;

import app.panel.BasePanel;
import app.context.GameContext;
import app.ui.LevelUtil;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import java.util.Locale;

public class HouseEditorPanel extends BasePanel {
    /**
     * Passed to the drag hint builder in the construct view.
     */
    private final app.client.GameSettings locale = preferences;
    private final core.EventBus screens = windows;
    private final GameContext context2 = context;
    /**
     * Gates the adjacency check in onUpdate, which runs only when updateAll returns true.
     */
    private final PropertyWatchers positionGate;
    /**
     * Dialog size last recorded while in construct mode; onModeChanged restores it when switching
     * back to construct.
     */
    private final Vector2 lastSize = new Vector2();

    private SelectBox<String> modeBox;
    private Container<Table> contentHolder;
    /**
     * A single list shared by the construct and demolish views. Each view wraps it in a new
     * ScrollPanel, so selection and icons survive mode switches.
     */
    private SelectableList<String> layerList;
    private ScrollPanel tilesScroll;
    private Table tilesTable;
    /**
     * The highlight image currently shown; selectTile keeps at most one visible.
     */
    private Image selectedImage;
    private ActionButton vaultButton;
    /**
     * Kept so onUpdate can forward updates to the vault window after it opens.
     */
    private HouseVaultScreen vaultWindow;

    public HouseEditorPanel(GameContext context) {
        super(context, true);
        this.positionGate = new PropertyWatchers(game, PropertyWatchers.PropertyKind.POSITION);
    }

    /**
     * Sorts by category name, then by id. For example, two tiles in the same category with ids 7
     * and 3 sort as 3, 7.
     */
    private int compareTiles(EntityDefinition a, EntityDefinition b) {
        var layerCmp = a.getCategory().getName().compareTo(b.getCategory().getName());
        if (layerCmp != 0) {
            return layerCmp;
        }
        return Integer.compare(a.getId(), b.getId());
    }

    /**
     * Builds a new tile grid on every call. computeColumns runs before tilesTable is replaced, so
     * it measures the previous grid's width, or uses the 429 default on the first build.
     */
    private Table buildConstructView() {
        var skin = assets.getSkin();
        var strings = new LocalizedStrings(assets, "HouseEditor");
        var columns = computeColumns();
        tilesTable = new Table();
        tilesTable.setName("tilesTable");
        var definitions = context.getData().definitions().getTiles().getAll().toArray();
        // Sorts the copied array, so the order of the definitions store is not affected.
        definitions.sort((a, b) -> compareTiles(a, b));
        var selectionAnimated = assets.getSkin().getRegions("selection");
        for (var data : definitions) {
            if (!data.getBuildable()) {
                continue;
            }
            tilesTable.add(buildTileCell(data.getId(), selectionAnimated));
            // The cell count includes only buildable tiles, so a row ends after every columns-th
            // placed cell. With 6 columns, rows break after cells 6, 12 and so on.
            if (tilesTable.getCells().size % columns == 0) {
                tilesTable.row();
            }
        }
        // Ends the first row when none has been ended yet, for example when there are fewer
        // buildable tiles than columns.
        if (tilesTable.getRows() == 0) {
            tilesTable.row();
        }
        // The scroll panel is created once and then only has its actor swapped, so later rebuilds
        // reuse the same instance.
        if (tilesScroll == null) {
            tilesScroll = new ScrollPanel(tilesTable, skin, "semiTransparent");
        } else {
            tilesScroll.setActor(tilesTable);
        }
        var layerTable = new Table();
        layerTable.add(new Label(strings.get("layer"), skin, "small")).row();
        layerTable.add(buildLayerSelector()).growY().width(149).row();

        var rightTable = new Table();
        rightTable.add(new Label(strings.get("tiles"), skin, "small")).row();
        rightTable.add(tilesScroll).prefHeight(100).minHeight(100).minWidth(250).grow().row();
        var dragHint = new Actor();
        GestureHints.showDragHint(dragHint, assets, locale);
        var table = new Table();
        table.add(layerTable)
                .padRight(4)
                .growY();
        table.add(rightTable)
                .grow();
        // The hint sits in a third column, which matches the colspan of 3 used for the content row
        // in createContent.
        table.add(dragHint).bottom();
        return table;
    }

    private Table buildDemolishView() {
        var skin = assets.getSkin();
        var strings = new LocalizedStrings(assets, "HouseEditor");
        var description = strings.get("demolishDescription");
        var descriptionLabel = ActorTint.tintIvory(ActorWrapper.wrap(new Label(description, skin, "small")));
        var table = new Table();
        table.add(descriptionLabel).growX().row();
        table.add(new Label(strings.get("layer"), skin, "small")).row();
        table.add(buildLayerSelector()).growX().row();
        table.add().grow();
        return table;
    }

    private Table buildOrganizeView() {
        var skin = assets.getSkin();
        var strings = new LocalizedStrings(assets, "HouseEditor");
        var description = strings.get("organizeDescription");
        var descriptionLabel = ActorTint.tintIvory(ActorWrapper.wrap(new Label(description, skin, "small")));
        // Replaced each time the organize view is built; updateVaultButton always acts on the
        // latest instance.
        vaultButton = ButtonFactory.makeBigButton(strings.get("vault"), skin);
        vaultButton.setName("houseVaultButton");
        var table = new Table();
        table.add(descriptionLabel).growX().row();
        table.add(vaultButton).padTop(4).row();
        table.add().grow();
        vaultButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                openVault();
            }
        });
        return table;
    }

    /**
     * Stacks the tile image under a hidden, animated selection overlay, and a click selects the
     * tile. When the id equals the stored selected tile, it is selected immediately, so a rebuilt
     * grid keeps its highlight.
     */
    private Actor buildTileCell(int id, Array<TextureRegion> ani) {
        var definitions = context.getData().sprites().getTiles();
        var selectionImage = new RegionImage(ani);
        selectionImage.setName("selectionImage" + id);
        selectionImage.setVisible(false);
        var tileImage = new RegionImage(definitions.lookup(String.valueOf(id)));
        tileImage.setName("tileImage" + id);

        var cell = new Table();
        cell.setTouchable(Touchable.enabled);
        cell.add(new Stack(tileImage, selectionImage)).size(64).pad(3);

        cell.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                selectTile(id, selectionImage);
            }
        });

        if (id == context.getWorld().getHouseOwnership().getSelectedTile()) {
            selectTile(id, selectionImage);
        }
        return cell;
    }

    /**
     * The region name is "layer" plus the direction's ordinal, for example "layer0". Animated
     * regions are used when the skin has them; otherwise the single region is wrapped as a
     * one-frame array.
     */
    private RegionImage buildLayerImage(Direction direction) {
        var skin = assets.getSkin();
        var name = "layer" + direction.ordinal();
        var animation = skin.getRegions(name);
        if (animation == null) {
            animation = Array.with(skin.getRegion(name));
        }
        return new RegionImage(animation);
    }

    private Actor buildLayerSelector() {
        return new ScrollPanel(layerList, assets.getSkin(), "semiTransparent");
    }

    /**
     * Floors the width divided by 70 and never goes below 3. The default width of 429 gives 6
     * columns; a width of 150 gives 2, which is raised to 3.
     */
    private int computeColumns() {
        return Math.max(3, (int) Math.floor((tilesTable == null ? 429 : tilesTable.getWidth()) / 70));
    }

    /**
     * Scans the 3x3 block on the player's own z level, including the player's cell. The break
     * exits only the inner loop, but the flag is already set by then.
     */
    private boolean hasAdjacentHouse() {
        var houses = LevelUtil.getHouseTiles(game, context);
        var cell2 = game.getPosition();
        var nearbyHouse = false;

        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                var nearbyCell2 = Cell2.newBuilder()
                        .setX(cell2.getX() + x)
                        .setY(cell2.getY() + y)
                        .setZ(cell2.getZ())
                        .build();
                if (houses.containsKey(nearbyCell2)) {
                    nearbyHouse = true;
                    break;
                }
            }
        }
        return nearbyHouse;
    }

    private void openVault() {
        vaultWindow = new HouseVaultScreen(context);
        screens.open(vaultWindow);
    }

    /**
     * Keeps the top edge fixed while the size changes, with y pointing up. For example, growing
     * from a height of 300 at y 100 to a height of 400 moves y to 0, so the top stays at 400.
     */
    private void resizeSelf(float width, float height) {
        var root = getDialog();
        var originalHeight = root.getHeight();
        root.setSize(width, height);
        root.setY(root.getY() + (originalHeight - height));
    }

    /**
     * Hides the previous highlight before showing the new one, and stores the id in
     * HouseOwnership.
     */
    private void selectTile(int id, Image image) {
        context.getWorld().getHouseOwnership().setSelectedTile(id);
        if (selectedImage != null) {
            selectedImage.setVisible(false);
        }
        selectedImage = image;
        selectedImage.setVisible(true);
    }

    /**
     * The button is null until the organize view is first built. It is enabled only when the game
     * has a selected cell and that cell is a house tile.
     */
    private void updateVaultButton() {
        if (vaultButton == null) {
            return;
        }
        var houses = LevelUtil.getHouseTiles(game, context);
        var cell2 = game.getSelectedTile();
        vaultButton.setDisabled(cell2 == null || !houses.containsKey(cell2));
    }

    private void captureSize() {
        var root = getDialog();
        lastSize.set(root.getWidth(), root.getHeight());
    }

    private void onLayerChanged() {
        // The list index is stored as the layer; it matches a Direction ordinal because the
        // entries are added in Direction order.
        context.getWorld().getHouseOwnership().setLayer(layerList.getSelectedIndex());
    }

    /**
     * Construct mode restores the recorded size before rebuilding its grid; the other modes
     * relayout to fit their smaller content. The mode is stored by index into Mode.values(), which
     * relies on the box entries being in the same order as the enum.
     */
    private void onModeChanged() {
        if (modeBox.getSelectedIndex() == HouseOwnership.Mode.CONSTRUCT.ordinal()) {
            resizeSelf(lastSize.x, lastSize.y);
            contentHolder.setActor(buildConstructView());
        } else if (modeBox.getSelectedIndex() == HouseOwnership.Mode.DEMOLISH.ordinal()) {
            contentHolder.setActor(buildDemolishView());
            relayout();
        } else {
            contentHolder.setActor(buildOrganizeView());
            relayout();
        }
        context.getWorld().getHouseOwnership().setMode(HouseOwnership.Mode.values()[modeBox.getSelectedIndex()]);
    }

    @Override
    protected void onShow() {
        // reset the editor selection
        var ownership = context.getWorld().getHouseOwnership();
        ownership.setLayer(0);
        ownership.setMode(HouseOwnership.Mode.CONSTRUCT);
        // Each time the panel is shown, it starts in construct mode on layer 0 with tile 1
        // selected.
        ownership.setSelectedTile(1);
    }

    @Override
    protected void onResize() {
        // The size is recorded only in construct mode, so a later switch back restores the grid
        // size rather than another mode's size.
        if (modeBox.getSelectedIndex() == HouseOwnership.Mode.CONSTRUCT.ordinal()) {
            captureSize();
        }
    }

    @Override
    protected Actor createContent() {
        var skin = assets.getSkin();
        var strings = new LocalizedStrings(assets, "HouseEditor");
        var modeEntries = Array.with(
                strings.get("construct"),
                strings.get("demolish"),
                strings.get("organize")
        );
        modeBox = new SelectBox<>(skin);
        modeBox.setName("modeSelectBox");
        modeBox.setItems(modeEntries);

        var layerEntries = new Array<String>();
        for (var layer : Direction.values()) {
            // Uses lowercase direction names as string keys; Locale.ROOT keeps the conversion the
            // same under any default locale.
            layerEntries.add(strings.get(layer.name().toLowerCase(Locale.ROOT)));
        }
        var layerIcons = new Array<Image>();
        for (var layer : Direction.values()) {
            var icon = buildLayerImage(layer);
            layerIcons.add(icon);
        }
        layerList = new SelectableList<>(skin);
        layerList.setName("layerList");
        layerList.setItems(layerEntries);
        layerList.setIcons(layerIcons);

        // The first view is built before the listeners are added, so building it does not trigger
        // onModeChanged.
        contentHolder = new Container<>(buildConstructView());
        contentHolder.fill();
        var table = new Table();
        table.add(modeBox).growX().row();
        table.add(new Separator(skin)).growX().pad(10).colspan(3).row();
        table.add(contentHolder).grow().colspan(3);

        modeBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onModeChanged();
            }
        });
        layerList.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onLayerChanged();
            }
        });
        return table;
    }

    @Override
    protected void onUpdate() {
        updateVaultButton();

        if (vaultWindow != null) {
            // Forwards updates so an open vault window keeps refreshing while the editor runs.
            vaultWindow.update();
        }

        if (!positionGate.updateAll()) {
            return;
        }

        // close the editor once no house is next to the player
        if (!hasAdjacentHouse()) {
            screens.close(this);
        }
    }

    @Override
    protected String getKey() {
        return "house_editor";
    }

    @Override
    protected String getTitle() {
        var strings = new LocalizedStrings(assets, "HouseEditor");
        return strings.get("title");
    }

    @Override
    protected void onLayout() {
        // Only the construct grid depends on width, so the other modes just relayout.
        if (modeBox.getSelectedIndex() != HouseOwnership.Mode.CONSTRUCT.ordinal()) {
            relayout();
            return;
        }
        // rebuild the tiles table when the column count changes
        getDialog().layout();
        var columnsOld = tilesTable.getColumns();
        var columnsNew = computeColumns();
        if (columnsNew != columnsOld) {
            contentHolder.setActor(buildConstructView());
        }
        // Recorded after any rebuild, so lastSize follows the latest construct-mode size.
        captureSize();
    }

    @Override
    public Image getIcon() {
        var atlas = assets.getSkin();
        return new Image(atlas.getRegion("icon_house"));
    }
}
