/*
 * Lists the spells the player has learned, sorted by sort key and then required level. It has
 * buttons to cast the selected spell or bind it to a hotkey, and a details view for the selection.
 * The spells array holds each SpellInfo in the same order as the list's name strings, so the
 * list's selected index is used directly as an index into it. needsRebuild passes updates on to
 * any hotkey tab this tab opened. It rebuilds the list when the learned spell set or the player's
 * level has changed since the last rebuild, which also refreshes the level-based tint of the
 * icons.
 */
package app.screen;

import app.ui.GestureHints;
import app.ui.SpellCaster;

import app.widgets.ScrollPanel;

import app.data.GameDataProto.SpellInfo;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;

import app.client.ActorTint;
import app.client.ItemProtoMapper;
import app.client.ItemText;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.widgets.SelectableList;

import app.util.LocalizedStrings;

import app.panel.BasePanel;
import app.context.GameContext;

import app.battle.ItemAddHelper;

import proto.HotkeyData;

import ui.details.DetailsRefreshKt;
import ui.details.SpellDetailsView;
import ui.details.SpellPair;

import app.data.CatalogMap;

import app.assets.AssetCatalog;

/**
 * Tab for viewing and casting known spells.
 * Shows list of spells with details and allows casting or setting hotkeys.
 */
public class SpellTab extends BasePanel {
    
    /**
     * Holds display names only; the matching SpellInfo sits at the same index in spells.
     */
    private SelectableList<String> spellList;
    private ActionButton castButton;
    private ActionButton setHotkeyButton;
    /**
     * Holds the player level recorded at the last rebuild, starting at 0; hasNewSpells compares it
     * with the current level, so a level change forces a rebuild.
     */
    private int knownSpellCount;
    /**
     * Starts empty so needsRebuild can compare against it before the first fill; refreshSpellList
     * replaces it whole.
     */
    private Array<SpellInfo> spells = new Array<>();
    private HotkeyTab pendingTask;
    private final SpellCaster spellCaster;
    private final app.assets.Assets ui = assets;
    private final app.world.GameWorld state = game;
    private final app.data.GameData resources = context.getData();
    
    /**
     * Creates a new SpellTab.
     * @param context The GameContext for widget access
     */
    public SpellTab(GameContext context) {
        super(context);
        this.spellCaster = new SpellCaster(ui, state, connection, preferences);
    }
    
    private void castSelectedSpell() {
        // Uses the selected index directly; the cast button is enabled only while the index is not
        // -1.
        SpellInfo selectedSpell = spells.get(spellList.getSelectedIndex());
        spellCaster.tryCast(selectedSpell);
    }
    
    /**
     * Compares two spells by their sort key, then by level.
     */
    private int compareSpells(SpellInfo a, SpellInfo b) {
        // Sort keys compare case-sensitively; with equal keys, a spell needing level 3 lists
        // before one needing level 10.
        int nameComparison = a.getSortKey().compareTo(b.getSortKey());
        if (nameComparison != 0) {
            return nameComparison;
        }
        return Integer.compare(a.getRequiredLevel(), b.getRequiredLevel());
    }
    
    /**
     * Loads the list of known spells from the player's spell set.
     */
    private Array<SpellInfo> loadSpells() {
        CatalogMap spellData = resources.definitions().getSpells();
        Array<SpellInfo> sortedSpells = new Array<>();
        
        IntSet.IntSetIterator iterator = state.getLearnedSpells().iterator();
        // The libGDX IntSet iterator exposes hasNext as a field, not a method.
        while (iterator.hasNext) {
            // Each learned id is looked up in the spell definitions; the set's iteration order
            // does not matter because the list is sorted afterwards.
            sortedSpells.add((SpellInfo) spellData.get(iterator.next()));
        }
        
        sortedSpells.sort((a, b) -> compareSpells(a, b));
        return sortedSpells;
    }
    
    /**
     * Gets the data for the currently selected spell.
     */
    private SpellPair getSelectedSpellData() {
        int selectedIndex = spellList.getSelectedIndex();
        // Nothing is selected, so the details view gets null.
        if (selectedIndex == -1) {
            return null;
        }
        
        return new SpellPair(state.getPlayer(), spells.get(selectedIndex));
    }
    
    /**
     * Gets the localized name for a spell.
     */
    private String getSpellName(SpellInfo spell) {
        return ItemText.localize(preferences.getLanguage(), spell.getName());
    }
    
    /**
     * Checks whether the shown spells and the player level are unchanged since the last rebuild.
     * @return true if the known spell set and the player level still match the list, false otherwise
     */
    private boolean hasNewSpells() {
        IntSet knownSpellIds = state.getLearnedSpells();
        
        // Every shown spell must still be learned; with 4 shown and 5 learned, this loop passes,
        // but the size check below fails and a rebuild follows.
        for (SpellInfo spell : spells) {
            if (!knownSpellIds.contains(spell.getId())) {
                return false;
            }
        }
        
        // Equal sizes plus every shown id being learned means the two sets are identical, since an
        // IntSet holds no duplicates.
        return knownSpellIds.size == spells.size
            && knownSpellCount == state.getPlayer().getLevel();
    }
    
    /**
     * Enables or disables the cast and hotkey buttons.
     */
    private void setButtonsEnabled(boolean enabled) {
        castButton.setDisabled(!enabled);
        setHotkeyButton.setDisabled(!enabled);
    }
    
    /**
     * Assigns the selected spell to a hotkey.
     */
    private void setSelectedSpellHotkey() {
        // Spells bind through newItemWithCount with the spell id, while pets use newItemWithLevel
        // with a type id.
        HotkeyData.HotkeyBinding hotkeyAction = ItemProtoMapper.newItemWithCount(spells.get(spellList.getSelectedIndex()).getId());
        
        // This branch works like the pet tab: a HotkeyTab is shown and remembered when the
        // preference is on, otherwise the binding is added directly.
        if (preferences.isShowEditHotkeysIcon()) {
            pendingTask = new HotkeyTab(context, hotkeyAction);
            windows.show(pendingTask);
        } else {
            ItemAddHelper.addItem(hotkeyAction, state, windows, this);
        }
    }
    
    /**
     * Rebuilds the spell list from current data.
     */
    private void refreshSpellList() {
        AssetCatalog spriteData = resources.sprites().getSpells();
        
        spells = loadSpells();
        
        Array<String> spellNames = new Array<>();
        Array<Image> spellIcons = new Array<>();
        int playerLevel = state.getPlayer().getLevel();
        
        for (SpellInfo spell : spells) {
            spellNames.add(getSpellName(spell));
            
            // The tint condition is true when the required level is above the player's level: a
            // spell needing 12 at level 10 gets true, one needing 10 at level 10 gets false.
            spellIcons.add(
                ActorTint.tintConditional(
                    spell.getRequiredLevel() > playerLevel,
                    new Image(spriteData.findRegion(String.valueOf(spell.getId())))
                )
            );
        }
        // Names and icons are built in one pass over spells, so index i matches across the names,
        // the icons and spells.
        spellList.setItems(spellNames);
        spellList.setIcons(spellIcons);
    }
    
    @Override
    protected void onShown() {
        GestureHints.showHoldHint(spellList, ui, preferences);
    }
    
    @Override
    protected Actor createContent() {
        // Initialize skin
        Skin skin = ui.getSkin();
        
        // Create spell list
        spellList = new SelectableList<>(skin);
        spellList.setName("spellList");
        ScrollPanel scrollPane = new ScrollPanel(spellList, skin, "semiTransparent");
        
        // Initialize strings and create buttons
        LocalizedStrings strings = new LocalizedStrings(ui, "Spell");
        castButton = ButtonFactory.makeShortSecondaryButton(strings.get("cast"), skin);
        castButton.setName("castButton");
        setHotkeyButton = ButtonFactory.makeShortButton(strings.get("setHotkey"), skin);
        setHotkeyButton.setName("setHotkeyButton");
        
        // Build layout
        Table table = new Table();
        table.add(scrollPane).prefWidth(302).height(310).colspan(2).row();
        table.add(castButton).padRight(4).padTop(4);
        table.add(setHotkeyButton).padTop(4);
        
        // Setup listeners
        setButtonsEnabled(spellList.getSelectedIndex() != -1);
        
        spellList.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                setButtonsEnabled(spellList.getSelectedIndex() != -1);
            }
        });
        
        // The details view reads the selection through a supplier, so it always reflects the
        // current index.
        SpellDetailsView detailsView = new SpellDetailsView(ui, preferences, () -> getSelectedSpellData());
        spellList.addListener(DetailsRefreshKt.createDefaultAction(detailsView));
        
        castButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                castSelectedSpell();
            }
        });
        
        setHotkeyButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                setSelectedSpellHotkey();
            }
        });
        
        return table;
    }
    
    @Override
    protected String getKey() {
        return "spell";
    }
    
    @Override
    protected String getTitle() {
        return new LocalizedStrings(ui, "Spell").get("title");
    }
    
    @Override
    protected boolean needsRebuild() {
        if (pendingTask != null) {
            pendingTask.update();
        }
        
        // On the first check, spells is empty and the recorded level is 0, so any learned spell or
        // any level above 0 causes the first fill.
        if (hasNewSpells()) {
            return false;
        }
        
        // The level is recorded before refreshing, so the next check compares against this
        // rebuild.
        knownSpellCount = state.getPlayer().getLevel();
        refreshSpellList();
        
        return true;
    }
    
    @Override
    public Image getIcon() {
        return new Image(ui.getSkin().getRegion("icon_spell"));
    }
}
