/*
 * Builds and drives the on-screen hotkey slots from the player's saved bindings and turns presses
 * into game actions. update, called repeatedly, syncs edit mode and the slots with the bindings
 * list in player.getRules(), redraws counts and cooldowns, sets enabled states, runs the
 * highlighter and repeats held touches. Presses from keys (onKeyPressed) or touches (click
 * listener) pass a shared 500 ms throttle, then dispatch by binding target to a spell cast, item
 * use, pet toggle or mount request sent over the action queue. In edit mode, gestures move slots,
 * taps open the options panel, and releases write positions and slot order back into the bindings
 * list and persist them. initStack must run before update, clearSlots or anything that adds a
 * slot, since they all use the stack it creates.
 */
package app.hotkey;

import app.assets.Assets;
import app.battle.EquipHelper;
import app.client.GameSettings;
import app.client.ItemProtoMapper;
import app.client.VibrationHelper;
import proto.HotkeyData.HotkeyBinding;
import app.context.GameContext;
import app.data.CatalogMap;
import app.data.Inventory;
import app.data.ItemDefs.ItemRecord;
import app.model.Notification;
import app.entity.Pet;
import app.entity.PlayerProfile;
import app.proto.PetData.MountTemplate;
import app.net.ActionQueue;
import app.data.PetCatalog.PetDefinition;
import app.property.watch.PropertyWatchers;
import app.proto.ActionMessages.ClientRequest;
import app.proto.ActionMessages.MountUse;
import app.proto.ActionMessages.PetUse;
import app.proto.ClientMessage;
import app.proto.ItemProto.ItemStack;
import rules.SlotChecks;
import app.screen.HotkeyOptionsPanel;
import app.skin.DefaultSkinStyle;
import app.data.GameDataProto.SpellInfo;
import app.state.HotkeyState;
import app.timing.Timed;
import app.tooltip.DetailsTapListener;
import app.tooltip.Tooltips;
import app.ui.GestureHints;
import app.ui.SpellCaster;
import app.ui.ZoneCollector;
import app.util.Clock;
import app.util.LocalizedStrings;
import app.world.GameWorld;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.PatchedActorGestureListener;
import com.badlogic.gdx.utils.Array;

import ui.details.DetailsTable;
import ui.details.ItemDetailsView;
import ui.details.MountDetails;
import ui.details.PetDetails;
import ui.details.SpellDetailsView;
import ui.details.SpellPair;

import java.util.concurrent.TimeUnit;

/**
 * Главный класс для работы с хоткеями
 *
 */
public class HotkeyController
{
    /**
     * Minimum gap between successful uses: 500 ms, which is 500,000,000 ns; tryUseEntry rejects
     * any attempt closer than this to lastUseNanos.
     */
    private static final long USE_COOLDOWN_NANOS = TimeUnit.MILLISECONDS.toNanos(500);

    private final Assets context;
    private final GameWorld player;
    private final ActionQueue connection;
    private final GameContext services;
    private final GameSettings settings;
    private final ActionController confirmationHandler;
    private final VibrationHelper feedback;
    private final Stage stage;
    private final Clock clock;

    /**
     * Live slots in display order. The same Array is handed to HotkeyHighlighter, so adds and
     * removes here are what it iterates, and saveSlotOrder writes this order back as the saved
     * binding list.
     */
    private final Array<HotkeySlot> slots;
    /**
     * Touches currently held on a slot. The click listener adds one on touch down and removes it
     * on touch up, and update re-attempts each one, so holding a slot repeats its use.
     */
    private final Array<PressedTouch> pressedTouches;

    /**
     * Watches the backpack and both exhaustion properties; refreshOnSettingChange uses the result
     * of updateAll to decide whether slot counts and cooldowns need redrawing.
     */
    private final PropertyWatchers exhaustionTracker;
    private final SpellCaster actionExecutor;
    private final EquipHelper petActions;
    private final ItemSelector itemFinder;
    private final HotkeyHighlighter highlighter;
    private final ZoneCollector petLookup;

    /**
     * Null until initStack; update and every method that adds, removes or moves slots dereference
     * it.
     */
    private HotkeyStack stack;

    /**
     * Mirror of player.isEditMode, changed only in syncEditMode, so the per-slot switch runs once
     * per change.
     */
    private boolean editMode;
    /**
     * Last seen value of the detailed-attributes setting; starts false.
     */
    private boolean lastVisible;
    /**
     * Clock time of the last successful use. It starts at 0, so the first attempt is throttled
     * only if clock.nanoTime itself reads below the cooldown.
     */
    private long lastUseNanos;

    public HotkeyController(Assets context, GameWorld player, ActionQueue connection, GameContext services,
        GameSettings settings, ActionController confirmationHandler, VibrationHelper feedback, Stage stage)
    {
        // Uses a fresh Clock; the package-private overload lets a caller supply its own time
        // source.
        this(context, player, connection, services, settings, confirmationHandler, feedback, stage, new Clock());
    }

    HotkeyController(Assets context, GameWorld player, ActionQueue connection, GameContext services,
        GameSettings settings, ActionController confirmationHandler, VibrationHelper feedback, Stage stage,
        Clock clock)
    {
        this.context = context;
        this.player = player;
        this.connection = connection;
        this.services = services;
        this.settings = settings;
        this.confirmationHandler = confirmationHandler;
        this.feedback = feedback;
        this.stage = stage;
        this.clock = clock;

        this.slots = new Array<>();
        this.pressedTouches = new Array<>();

        this.exhaustionTracker = new PropertyWatchers(player, PropertyWatchers.PropertyKind.BACKPACK,
            PropertyWatchers.PropertyKind.PASSIVE_EXHAUSTION, PropertyWatchers.PropertyKind.AGGRESIVE_EXHAUSTION);
        this.actionExecutor = new SpellCaster(context, player, connection, settings);
        this.petActions = new EquipHelper(context, player, connection);
        this.itemFinder = new ItemSelector(player);
        // The highlighter receives the slots list itself rather than a copy, so it always sees the
        // current slots.
        this.highlighter = new HotkeyHighlighter(player, services, context, settings, slots);
        this.petLookup = new ZoneCollector();
    }

    /**
     * Builds a display stack for tooltips: the binding is mapped to an ItemStack whose count is
     * the backpack total for that id and variant.
     */
    private ItemStack resolveItem(HotkeyBinding binding)
    {
        int count = countItems(binding.getItemId(), binding.getEntry());
        return ItemProtoMapper.toItemInstance(binding, count);
    }

    /**
     * Sums the counts of every backpack stack that matches id and variant. For example, stacks of
     * 3 and 5 give 8; no match gives 0, which refreshItemCount shows as an empty slot.
     */
    private int countItems(int itemId, HotkeyBinding.ItemVariant variant)
    {
        Iterable<ItemStack> instances = player.getBackpack().values();
        int total = 0;

        for (ItemStack instance : instances)
        {
            if (ItemProtoMapper.matchesInstance(instance, itemId, variant))
            {
                total += instance.getCount();
            }
        }

        return total;
    }

    private MountTemplate resolveMount(HotkeyBinding binding)
    {
        CatalogMap<MountTemplate> defs = services.getData().definitions().getMounts();
        return defs.get(binding.getMountId());
    }

    private PetDefinition resolvePet(HotkeyBinding binding)
    {
        return services.getData().definitions().getPets().get(binding.getPetId());
    }

    private SpellPair resolveSpell(HotkeyBinding binding)
    {
        return new SpellPair(player.getPlayer(), services.getData().definitions().getSpells().get(binding.getSpellId()));
    }

    /**
     * Compares bindings by value. A slot whose binding was changed by saveSlotPosition no longer
     * matches its old saved entry until saveSlotOrder rewrites the list, and two equal bindings
     * map to one slot.
     */
    private boolean hasSlotFor(HotkeyBinding binding)
    {
        for (HotkeySlot slot : slots)
        {
            HotkeyBinding data = slot.getBinding();
            if (data.equals(binding))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The pet counts as active only if collectZoneItems returns a pet with this id.
     */
    private boolean isPetActive(int petId)
    {
        // Only pets returned by the zone collector for the player count. An owned pet that is not
        // returned is treated as inactive, so tryUsePet asks to activate it.
        Iterable<Pet> nearby = petLookup.collectZoneItems(player);
        for (Pet pet : nearby)
        {
            int key = pet.getPetId();
            long rawKey = key;
            if (rawKey == petId)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Gives the tooltip table the loader's load method as its data source.
     */
    private static void bindSelection(DetailsTable<?> tooltip, Tooltips.DataLoader loader)
    {
        tooltip.reload(loader::load);
    }

    /**
     * These wrappers fit the throwing-supplier shape the details views take in createDragSource.
     * Each one resolves when the tooltip loads, so item counts are current at that moment.
     */
    private ItemStack loadItem(HotkeyBinding binding) throws Exception
    {
        return resolveItem(binding);
    }

    private SpellPair loadSpell(HotkeyBinding binding) throws Exception
    {
        return resolveSpell(binding);
    }

    private PetDefinition loadPet(HotkeyBinding binding) throws Exception
    {
        return resolvePet(binding);
    }

    private MountTemplate loadMount(HotkeyBinding binding) throws Exception
    {
        return resolveMount(binding);
    }

    /**
     * Three listeners share the button: the gesture listener moves slots and opens options in edit
     * mode, the click listener handles use and hold-repeat, and the details listener shows
     * long-press tooltips.
     */
    private void attachListeners(HotkeySlot slot)
    {
        Table button = slot.getButton();
        PatchedActorGestureListener gestures = createGestureListener(slot);
        button.addListener(gestures);

        ClickListener clicks = createClickListener(slot);
        button.addListener(clicks);

        DetailsTapListener details = createDragListener(slot);
        button.addListener(details);
    }

    /**
     * Drops the slot by identity from both the list and the stack, then rewrites and saves the
     * binding list so the removal persists.
     */
    private void removeSlot(HotkeySlot slot)
    {
        slots.removeValue(slot, true);
        stack.remove(slot);
        saveSlotOrder();
    }

    /**
     * Clears a pending-refresh request and saves the bindings once; with no request, nothing is
     * written.
     */
    private void resetPendingRefresh()
    {
        HotkeyState runtime = player.getRules();
        boolean flag = runtime.isRefreshPending();
        if (flag)
        {
            runtime.setRefreshPending(false);
            HotkeyPersistence.save(player, settings);
        }
    }

    /**
     * Returns true once a request is sent. Returns false, with a notice, when the mount is not
     * owned or needs a premium status the player lacks.
     */
    private boolean tryUseMount(int mountId)
    {
        LocalizedStrings strings = new LocalizedStrings(context, "Status");
        if (!player.getOwnedItems().getMountIds().contains(mountId))
        {
            Notification warning = new Notification(strings.get("mountNotOwned"), Notification.NotificationType.ERROR);
            player.showNotification(warning);
            return false;
        }

        int activeId = player.getPlayer().getMountId();
        // Choosing the mount already in use sends id 0. With mount 7 active, pressing 7 sends a
        // request for 0 and skips the premium check.
        boolean toggleSame = activeId == mountId;
        if (toggleSame)
        {
            mountId = 0;
        }

        CatalogMap<MountTemplate> catalog = services.getData().definitions().getMounts();
        boolean mountChosen = mountId != 0;
        MountTemplate mount = null;
        if (mountChosen)
        {
            mount = catalog.get(mountId);
        }

        // If the catalog yields no template, the premium check is skipped and the request is still
        // sent.
        if (mount != null)
        {
            boolean needsPremium = mount.getPremium();
            boolean premium = player.getPlayer().isPremium();
            // Blocks only when the mount is premium and the player is not: a premium mount with a
            // non-premium player gives true.
            needsPremium &= !premium;
            if (needsPremium)
            {
                Notification warning = new Notification(strings.get("mountNeedsPremium"));
                player.showNotification(warning);
                return false;
            }
        }

        ClientRequest request = ClientRequest.newBuilder()
            .setMount(MountUse.newBuilder()
                .setMountId(mountId).build()).build();
        ClientMessage.ActionMessage message = ClientMessage.ActionMessage.newBuilder().setClientRequest(request).build();
        connection.send(message);
        return true;
    }

    /**
     * Sends the opposite of the pet's current state: a pet found active is requested inactive,
     * otherwise active. An unowned pet raises an error notice and returns false.
     */
    private boolean tryUsePet(int petId)
    {
        LocalizedStrings strings = new LocalizedStrings(context, "Status");
        if (!player.getPets().containsKey(petId))
        {
            Notification warning = new Notification(strings.get("petNotOwned"), Notification.NotificationType.ERROR);
            player.showNotification(warning);
            return false;
        }

        boolean active = isPetActive(petId);
        boolean expectedActive = !active;

        ClientMessage.ActionMessage message = ClientMessage.ActionMessage.newBuilder()
            .setClientRequest(ClientRequest.newBuilder()
                .setPet(PetUse.newBuilder()
                    .setPetId(petId).setActive(expectedActive)))
            .build();
        connection.send(message);
        return true;
    }

    /**
     * Replaces the saved binding list with the slots' current bindings in slot order, then
     * persists it. Callers run this after any move, edit or removal.
     */
    private void saveSlotOrder()
    {
        HotkeyState runtime = player.getRules();
        Array bindings = runtime.getBindings();
        bindings.clear();

        for (HotkeySlot slot : slots)
        {
            HotkeyBinding binding = slot.getBinding();
            bindings.add(binding);
        }

        HotkeyPersistence.save(player, settings);
    }

    /**
     * onDone redraws the slot and saves the current order; onReset removes the slot.
     */
    private void askRemoveSlot(HotkeySlot slot)
    {
        HotkeyOptionsPanel.HotkeyCallbacks callbacks = new HotkeyOptionsPanel.HotkeyCallbacks()
        {
            @Override
            public void onDone()
            {
                refreshSlot(slot);
                saveSlotOrder();
            }

            @Override
            public void onReset()
            {
                removeSlot(slot);
            }
        };

        confirmationHandler.openHotkeyOptions(slot, callbacks);
    }

    /**
     * Acts only when the player's edit flag differs from the cached one. Entering edit mode shows
     * the click-drag hint on each slot whose binding has never been placed.
     */
    private void syncEditMode()
    {
        boolean flag = player.isEditMode();
        if (editMode == flag)
        {
            return;
        }

        editMode = player.isEditMode();

        for (HotkeySlot slot : slots)
        {
            slot.setEditMode(editMode);
            if (editMode)
            {
                HotkeyBinding binding = slot.getBinding();
                boolean activates = binding.getUnplaced();
                if (activates)
                {
                    GestureHints.showClickDragHint(slot.getRoot(), context, settings);
                }
            }
        }
    }

    /**
     * Label and detail display apply to every slot. Counts and cooldowns apply only to item and
     * spell bindings, and item takes precedence.
     */
    private void refreshSlot(HotkeySlot slot)
    {
        HotkeyBinding binding = slot.getBinding();
        String label = binding.getKey();
        slot.setLabel(label);

        boolean details = settings.isShowDetailedItemAttributes();
        slot.setShowDetails(details, context);

        boolean item = binding.hasItemId();
        if (item)
        {
            refreshItemCount(slot);
        }
        else if (binding.hasSpellId())
        {
            refreshSpellCharges(slot);
        }
    }

    /**
     * Reads the button's left and bottom padding as its position, truncates each to int (12.7
     * gives 12, -3.5 gives -3) and marks the binding placed. Only the slot's binding changes here;
     * saveSlotOrder must follow to persist it.
     */
    private void saveSlotPosition(HotkeySlot slot)
    {
        Table button = slot.getButton();
        float posX = button.getPadLeft();

        float left = posX;
        int roundedX = (int) left;
        float posY = button.getPadBottom();

        float bottom = posY;
        int roundedY = (int) bottom;
        HotkeyBinding binding = slot.getBinding();
        HotkeyBinding placed = binding.toBuilder()
            .setX(roundedX)
            .setY(roundedY)
            .setUnplaced(false)
            .build();
        slot.setBinding(placed);
    }

    /**
     * An empty filter always passes; otherwise the filter must be among the active filters.
     */
    private void updateSlotEnabled(HotkeySlot slot)
    {
        HotkeyBinding binding = slot.getBinding();
        String filter = binding.getFilter();
        boolean enabled = filter.isEmpty();

        HotkeyState runtime = player.getRules();
        boolean match = runtime.getActiveFilters().contains(filter);
        match = enabled | match;
        enabled = match;

        boolean disableCooldown = binding.getDisabledOnCooldown();
        boolean ready = slot.isCoolingDown();
        // Cooldown blocks only when the binding asks to be disabled on cooldown and the slot is
        // cooling down.
        boolean cooldownBlocks = disableCooldown & ready;

        // Parsed as editMode || (enabled && !cooldownBlocks). Edit mode enables every slot so it
        // can be moved; for example, a filtered-out slot is still enabled while editing.
        boolean shouldEnable = editMode || enabled && !cooldownBlocks;

        slot.setEnabled(shouldEnable);
    }

    /**
     * Redraws all slots only when a watched property changed or the detailed-attributes setting
     * flipped, so calls with no change do no work.
     */
    private void refreshOnSettingChange()
    {
        boolean visible = settings.isShowDetailedItemAttributes();
        // Called every time, before the early return, so the watchers' snapshot stays current.
        boolean changed = exhaustionTracker.updateAll();
        if (!changed && lastVisible == visible)
        {
            return;
        }

        lastVisible = visible;

        for (HotkeySlot slot : slots)
        {
            refreshSlot(slot);
        }
    }

    private void updateAllEnabled()
    {
        for (HotkeySlot slot : slots)
        {
            updateSlotEnabled(slot);
        }
    }

    /**
     * Shows the backpack total and marks the slot empty at 0. A cooldown is drawn only when hotkey
     * cooldowns are enabled, an active spell timer exists and the item is consumable.
     */
    private void refreshItemCount(HotkeySlot slot)
    {
        HotkeyBinding binding = slot.getBinding();
        HotkeyBinding.ItemVariant variant = binding.getEntry();
        int id = binding.getItemId();
        int count = countItems(id, variant);

        slot.setCountText(Integer.toString(count));

        boolean flag = (count == 0);
        slot.setEmpty(flag);
        boolean cooldown = settings.isHotkeysCooldownEnabled();
        if (!cooldown)
        {
            return;
        }

        Inventory defs = services.getData().definitions().getItems();
        ItemRecord def = defs.get(id);
        Timed state = player.getActiveSpell();
        boolean hasCooldown = state != null && def.getConsumable();

        if (hasCooldown)
        {
            int elapsed = state.getElapsed();
            int duration = state.getDuration();
            slot.setCooldown(elapsed, duration);
        }
    }

    /**
     * Spells that use the item cooldown follow the active spell timer; all others follow the
     * session timer. With cooldowns disabled, nothing is drawn.
     */
    private void refreshSpellCharges(HotkeySlot slot)
    {
        boolean enabled = settings.isHotkeysCooldownEnabled();
        if (!enabled)
        {
            return;
        }

        HotkeyBinding binding = slot.getBinding();
        int id = binding.getSpellId();
        SpellInfo def = services.getData().definitions().getSpells().get(id);

        Timed state = player.getActiveSpell();
        boolean hasBasicCooldown = state != null && def.getUsesItemCooldown();

        if (hasBasicCooldown)
        {
            int elapsed = state.getElapsed();
            int duration = state.getDuration();
            slot.setCooldown(elapsed, duration);
        }

        state = player.getSessionData();
        boolean hasSpecialCooldown = state != null && !def.getUsesItemCooldown();

        if (hasSpecialCooldown)
        {
            int elapsed = state.getElapsed();
            int duration = state.getDuration();
            slot.setCooldown(elapsed, duration);
        }
    }

    /**
     * Throttles, then dispatches by target in the order spell, item, pet, mount, and returns
     * whether the use went through. Example: a last use at 1.2 s and now 1.5 s gives 300 ms, which
     * is under 500, so nothing happens.
     */
    private boolean tryUseEntry(HotkeyBinding binding, boolean mobile)
    {
        long now = clock.nanoTime();
        long elapsed = now - lastUseNanos;

        if (elapsed < USE_COOLDOWN_NANOS)
        {
            return false;
        }

        // Kept so the status line can be restored after the use attempt
        Notification status = player.getNotification();
        boolean used = false;

        if (binding.hasSpellId())
        {
            used = isSpellUsable(binding.getSpellId());
        }
        else if (binding.hasItemId())
        {
            used = tryUseItem(binding.getItemId(), binding.getEntry());
        }
        else if (binding.hasPetId())
        {
            used = tryUsePet(binding.getPetId());
        }
        else if (binding.hasMountId())
        {
            used = tryUseMount(binding.getMountId());
        }

        // For non-mobile calls, the saved notification is shown again and replaces any notice the
        // use raised; mobile calls leave the new notice visible.
        if (!mobile)
        {
            player.showNotification(status);
        }

        return used;
    }

    /**
     * The throttle restarts only on success, so a failed press does not block the next one. The
     * flag goes to tryUseEntry as its mobile argument.
     */
    private void useEntry(HotkeyBinding binding, boolean force)
    {
        boolean used = tryUseEntry(binding, force);
        if (used)
        {
            lastUseNanos = clock.nanoTime();
        }
    }

    /**
     * Picks the preferred matching stack, checks level and vocation, then acts on the first type
     * flag set, in the order consumable, equipment, scroll, container. An item with none of these
     * flags returns false.
     */
    private boolean tryUseItem(int itemId, HotkeyBinding.ItemVariant variant)
    {
        ItemStack instance = itemFinder.findBestItem(itemId, variant);

        if (instance == null)
        {
            return false;
        }

        Inventory defs = services.getData().definitions().getItems();
        ItemRecord def = defs.get(itemId);

        PlayerProfile runtime = player.getPlayer();
        int level = runtime.getLevel();
        boolean allowed = SlotChecks.isUsable(def, level, runtime.getVocation());

        if (!allowed)
        {
            LocalizedStrings strings = new LocalizedStrings(context, "Status");
            Notification warning = new Notification(strings.get("cannotUseItem"));
            player.showNotification(warning);
            return false;
        }

        if (def.getConsumable())
        {
            return petActions.useItemWithCooldown(instance);
        }
        if (def.getEquipment())
        {
            return petActions.equipItem(instance, defs);
        }
        if (def.getScroll())
        {
            return petActions.consumeItem(instance);
        }
        if (def.getContainer())
        {
            return petActions.useItem(instance);
        }

        return false;
    }

    /**
     * Casts the spell through the caster and returns whether the cast went through.
     */
    private boolean isSpellUsable(int spellId)
    {
        SpellInfo def = services.getData().definitions().getSpells().get(spellId);
        boolean success = actionExecutor.tryCast(def);
        return success;
    }

    /**
     * Re-attempts each held touch outside edit mode, passing false so the status line is restored.
     * update sets lastUseNanos only after this loop, so several held slots can each succeed in one
     * call.
     */
    private boolean repeatPressedUse()
    {
        boolean used = false;

        for (PressedTouch touch : pressedTouches)
        {
            boolean enabled = !editMode;
            if (!enabled)
            {
                continue;
            }

            HotkeyBinding binding = touch.binding();
            boolean hold = false;
            used |= tryUseEntry(binding, hold);
        }

        return used;
    }

    /**
     * Requires initStack first. Non-initial slots are marked new and play the placement sound. The
     * slot is added to the list and the stack before it is refreshed and gets its listeners.
     */
    private void addSlot(HotkeyBinding binding, boolean initial)
    {
        HotkeySlot slot = new HotkeySlot(binding);
        slot.init(context, services);
        slot.setEditMode(editMode);

        if (!initial)
        {
            slot.markNew();

            Assets root = context;
            root.getSkin().get(DefaultSkinStyle.class).playSound("hotkey_placement");
        }

        slots.add(slot);
        stack.add(slot);

        refreshSlot(slot);
        attachListeners(slot);
    }

    /**
     * Returns at once when the counts match, so this reacts only to added entries; slots whose
     * binding left the list are not removed here. Each binding with no equal slot gets one, with
     * force passed as initial.
     */
    private void syncSlots(boolean force)
    {
        HotkeyState runtime = player.getRules();
        Array<HotkeyBinding> index = runtime.getBindings();

        int actual = slots.size;
        int expected = index.size;

        if (actual == expected)
        {
            return;
        }

        for (HotkeyBinding binding : index)
        {
            if (!hasSlotFor(binding))
            {
                addSlot(binding, force);
            }
        }
    }

    private ClickListener createClickListener(HotkeySlot slot)
    {
        // Captured once, so uses fire with the binding as it was when the listener was created.
        HotkeyBinding data = slot.getBinding();
        return new ClickListener()
        {
            private PressedTouch touch;

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                // Drops this listener's touch so update stops repeating it.
                pressedTouches.removeValue(touch, true);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // The base listener decides whether this press is accepted; a refused press
                // neither uses the slot nor records a touch.
                boolean allowed = super.touchDown(event, x, y, pointer, button);
                if (!allowed)
                {
                    return false;
                }

                feedback.vibrateIfEnabled();
                if (!editMode)
                {
                    // Passes true, so a touch use leaves its notification on screen.
                    useEntry(data, true);
                }

                // Removes the previous record first, so each listener holds at most one entry in
                // pressedTouches.
                pressedTouches.removeValue(touch, true);
                touch = new PressedTouch(data, pointer, button);
                pressedTouches.add(touch);

                return true;
            }
        };
    }

    private PatchedActorGestureListener createGestureListener(HotkeySlot slot)
    {
        PatchedActorGestureListener gestures = new PatchedActorGestureListener()
        {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY)
            {
                super.pan(event, x, y, deltaX, deltaY);
                if (!editMode)
                {
                    return;
                }

                // Moves the slot by twice the drag delta: a pan of 10, -4 moves it 20, -8.
                float dx = (deltaX * 2.0F);
                float dy = (deltaY * 2.0F);
                stack.moveBy(slot, dx, dy);
            }

            @Override
            public boolean longPress(Actor source, float x, float y)
            {
                // Claims every long press.
                return true;
            }

            @Override
            public void tap(InputEvent event, float x, float y, int pointer, int button)
            {
                super.tap(event, x, y, pointer, button);
                if (editMode)
                {
                    askRemoveSlot(slot);
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                // There is no super call here. In edit mode, each touch release saves the position
                // first and then the order, because saveSlotOrder copies the updated binding.
                if (!editMode)
                {
                    return;
                }

                saveSlotPosition(slot);
                saveSlotOrder();
            }

            @Override
            public void panStop(InputEvent event, float x, float y, int pointer, int button)
            {
                super.panStop(event, x, y, pointer, button);
                if (!editMode)
                {
                    return;
                }

                // With the grid setting on, the stack commits the move; the placement sound plays
                // either way.
                boolean aligns = settings.isHotkeysGridEnabled();
                if (aligns)
                {
                    stack.commitMove(slot);
                }

                Assets root = context;
                root.getSkin().get(DefaultSkinStyle.class).playSound("hotkey_placement");
            }

        };

        // A long press fires after 0.35 s, and movement within 5 units still counts as a tap.
        gestures.getGestureDetector().setLongPressSeconds(0.35F);
        gestures.getGestureDetector().setTapSquareSize(5.0F);
        return gestures;
    }

    /**
     * Builds the tooltip table for the binding and a listener whose long press opens it only in
     * edit mode; the listener is also attached to the stage.
     */
    private DetailsTapListener createDragListener(HotkeySlot slot)
    {
        HotkeyBinding binding = slot.getBinding();
        DetailsTable<?> tooltip = createDragSource(binding);
        DetailsTapListener listener = new DetailsTapListener(tooltip, loader -> bindSelection(tooltip, loader))
        {
            @Override
            public boolean longPress(Actor source, float x, float y)
            {
                if (!editMode)
                {
                    return false;
                }

                return super.longPress(source, x, y);
            }

        };

        listener.attachTo(stage);
        return listener;
    }

    private DetailsTable<?> createDragSource(HotkeyBinding binding)
    {
        // One details view per target kind, each loading lazily; a binding with no target gets
        // null.
        switch (binding.getTargetCase())
        {
            case ITEM_ID:
                return new ItemDetailsView(context, settings, services.getData(), player.getPlayer().getLevel(), () -> loadItem(binding));
            case SPELL_ID:
                return new SpellDetailsView(context, settings, () -> loadSpell(binding));
            case PET_ID:
                return new PetDetails(player, context, services.getData(), settings, () -> loadPet(binding), false);
            case MOUNT_ID:
                return new MountDetails(context, settings, () -> loadMount(binding));
            default:
                return null;
        }
    }

    public HotkeyStack getStack()
    {
        return stack;
    }

    /**
     * Empties the list and the stack, then rebuilds every slot from the saved bindings as initial
     * slots, so no sound plays and no new mark is set.
     */
    public void clearSlots()
    {
        for (HotkeySlot slot : slots)
        {
            stack.remove(slot);
        }

        slots.clear();
        syncSlots(true);
    }

    /**
     * Drives the controller on each call. A requested reset rebuilds the slots before the regular
     * sync, which then finds the counts equal. Edit mode syncs before the slots so new slots pick
     * up the current mode, and enabled states are set after the refresh.
     */
    public void update()
    {
        float alpha = settings.getHotkeysAlpha();
        stack.setColor(1, 1, 1, alpha);

        boolean resetRequested = player.getRules().isResetRequested();
        if (resetRequested)
        {
            player.getRules().setResetRequested(false);
            clearSlots();
        }

        syncEditMode();
        syncSlots(false);
        resetPendingRefresh();

        refreshOnSettingChange();
        updateAllEnabled();

        highlighter.update();

        // Held-touch uses restart the throttle here once, not once per touch.
        boolean used = repeatPressedUse();
        if (used)
        {
            lastUseNanos = clock.nanoTime();
        }
    }

    /**
     * Must run before update or clearSlots; it builds the initial slots without sound.
     */
    public void initStack()
    {
        stack = new HotkeyStack();
        stack.setName("hotkeysStack");
        syncSlots(true);
    }

    /**
     * A keyboard key went down or up. Only going down uses the slots bound to it, as a keyboard
     * press, so the status line is kept.
     */
    public void setPressed(int key, boolean pressed)
    {
        if (pressed)
        {
            onKeyPressed(key, false);
        }
    }

    /**
     * Matches the key's name from Input.Keys.toString against each binding's key string. Every
     * matching slot is tried, but once one succeeds, the 500 ms throttle blocks the rest in that
     * same press.
     */
    public void onKeyPressed(int key, boolean mobile)
    {
        String pressed = Input.Keys.toString(key);

        for (HotkeySlot slot : slots)
        {
            HotkeyBinding binding = slot.getBinding();
            String code = binding.getKey();
            boolean matches = code.equals(pressed);
            if (matches)
            {
                useEntry(slot.getBinding(), mobile);
            }
        }
    }

}
