/*
 * Shows the events of the catalog for game.getPool() as a sorted, selectable list with icons, a
 * subscribe checkbox and a button that opens the map event shop. The events are ordered by
 * MapEventStatus using a Clock. Their names and icons are built in that same order, so list index
 * i always means events.get(i). The checkbox stores the subscription in GameSettings and passes
 * the event to BoostStateSync together with the BoostSettings. needsRebuild asks the server for
 * the event list while the game's requested flag is unset, then reloads the list whenever the
 * property watchers return true from updateAll.
 */
package app.screen;

import app.ui.GestureHints;
import app.ui.MapEventStatus;
import app.client.ItemText;
import app.property.watch.PropertyWatchers;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.CenteredCheckBox;
import app.widgets.SelectableList;
import ui.details.DetailsRefreshKt;
import ui.details.EventListLoader;

import app.widgets.ScrollPanel;

import events.MapEventData;

import notifications.BoostSettings;
import app.boost.BoostStateSync;

import app.util.Clock;
import app.util.LocalizedStrings;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.proto.ClientMessage;
import app.proto.EventRequest;

import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;
import app.net.ActionQueue;

/**
 *  A tab listing the map events with an option to subscribe to them
 *  
 */
public class MapEventsTab extends BasePanel {

    // Watches the map event data
    private final PropertyWatchers featureGate;
    /**
     * Aliases under other names for the settings and the network queue. The settings supply the
     * language and the per-event subscription flags.
     */
    private final GameSettings gameLocale = preferences;
    private final ActionQueue client = connection;

    // Options for map events
    private final BoostSettings eventSettings;

    // Clock used for ordering the events and choosing their icons
    private final Clock eventSorter;

    // State
    private Array<MapEventData.MapEvent> events;

    // Views
    private SelectableList<String> eventSelector;
    /**
     * Starts disabled; refreshSubscribedBox enables it once an event is selected.
     */
    private CenteredCheckBox subscribedBox;

    /**
     * The sort order and icon choice depend on the Clock passed in here; the public constructor
     * passes a new one.
     */
    MapEventsTab(GameContext sessionData, Clock clientTime) {
        super(sessionData);

        this.eventSettings = sessionData.getBoostSettings();
        this.eventSorter = clientTime;
        // Watches only the MAP_EVENTS property kind of the game.
        this.featureGate = new PropertyWatchers(
                game, PropertyWatchers.PropertyKind.MAP_EVENTS
        );
    }

    public MapEventsTab(GameContext sessionData) {
        this(sessionData, new Clock());
    }

    private MapEventData.MapEvent getEvent(int i) {
        // Maps the list's -1 (no selection) to null; any other index is expected to be within
        // events.
        return i == -1 ? null : events.get(i);
    }
    
    private boolean isSubscribed(MapEventData.MapEvent event) {
        // No selection counts as not subscribed, so the checkbox shows unchecked.
        return event == null ? false : gameLocale.isSubscribedToMapEvent(event);
    }

    // The selected event, or null if nothing is selected
    private MapEventData.MapEvent getSelectedEvent() throws Exception {
        return getEvent(eventSelector.getSelectedIndex());
    }

    // Order of the events in the list
    private int compareEvents(MapEventData.MapEvent a, MapEventData.MapEvent b) {
        return MapEventStatus.compareEvents(
                game, eventSorter, a, b
        );
    }

    // Request the event list from the server unless it was already requested
    private void requestEventList() {
        // The flag is kept on game, not on this tab, so the request goes out only while that flag
        // is unset. The flag is set right after the send.
        if (!game.isEventListRequested()) {
            // The default Target instance leaves every target field unset.
            final EventRequest.Target target = EventRequest.Target.getDefaultInstance();
            final ClientMessage.ActionMessage msg = ClientMessage.ActionMessage.newBuilder()
                    .setTargetUpdateList(EventRequest.TargetUpdateList.newBuilder().setTarget(target))
                    .build();
            client.send(msg);
            game.setEventListRequested(true);
        }
    }

    // Update locally stored subscriptions from the preference option
    private void applySubscriptions() {
        // Runs sync for each event in the pool's catalog, so stored subscriptions reach the boost
        // settings even for events the user never selects here.
        final MapEventData.MapEventCatalog eventLib = context.getData().definitions().getWorlds().get(game.getPool());
        for (MapEventData.MapEvent event : eventLib.getEventsList()) {
            BoostStateSync.sync(event, gameLocale, eventSettings);
        }
    }

    // Loads all map events from the library and sorts them
    private void reloadEvents() {
        final MapEventData.MapEventCatalog eventLib = context.getData().definitions().getWorlds().get(game.getPool());
        // A fresh array replaces the old one, so indexes taken before the reload no longer apply
        // to it.
        events = new Array<>();
        for (MapEventData.MapEvent event : eventLib.getEventsList()) {
            events.add(event);
        }
        // Example: if the comparator puts event B before event A, B lands at index 0 and gets the
        // first name and icon in the loop below.
        events.sort((a, b) -> compareEvents(a, b));
        // Build two collections for the view
        final Array<String> names = new Array<>();
        final Array<Image> icons = new Array<>();
        final Skin skin = assets.getSkin();
        for (MapEventData.MapEvent event : events) {
            // Names are localized with the settings' language. The icon region name comes from
            // MapEventStatus, which also receives the clock.
            names.add(ItemText.localize(gameLocale.getLanguage(), event.getName()));
            final String iconName = MapEventStatus.getIconName(
                    game, event.getId(), eventSorter
            );
            icons.add(new Image(skin.getRegion(iconName)));
        }
        eventSelector.setItems(names);
        eventSelector.setIcons(icons);
    }

    // Set event subscription based on the selected item in the view
    private void toggleSubscription() {
        // Does nothing without a selection. Otherwise it stores the checkbox state first and then
        // syncs, so sync reads the new value.
        final MapEventData.MapEvent event = getEvent(eventSelector.getSelectedIndex());
        if (event != null) {
            gameLocale.setSubscribedToMapEvent(event, subscribedBox.isChecked());
            BoostStateSync.sync(event, gameLocale, eventSettings);
        }
    }

    // Sync the checkbox widget's state with the event options
    private void refreshSubscribedBox() {
        final MapEventData.MapEvent event = getEvent(eventSelector.getSelectedIndex());
        // Disables the box when nothing is selected and sets its check from the stored flag, so
        // switching events never carries the previous event's check over.
        subscribedBox.setDisabled(event == null);
        subscribedBox.setChecked(isSubscribed(event));
    }

    @Override
    protected void onShown() {
        GestureHints.showHoldHint(eventSelector, assets, gameLocale);
    }

    @Override
    protected Actor createContent() {
        final LocalizedStrings strings = new LocalizedStrings(assets, "MapEvents");
        final Skin skin = assets.getSkin();
        // Create widgets
        eventSelector = new SelectableList<>(skin);
        eventSelector.setName("eventList");
        final ScrollPanel listPanel = new ScrollPanel(eventSelector, skin, "semiTransparent");
        // Create widgets
        subscribedBox = new CenteredCheckBox(strings.get("subscribed"), skin);
        subscribedBox.setName("subscribedCheckBox");
        // Disabled at start because nothing is selected yet.
        subscribedBox.setDisabled(true);
        final Actor shopButton = ButtonFactory.makeBigSecondaryButton(strings.get("shop"), skin);
        shopButton.setName("mapEventsShopButton");
        // Put the options on a table
        final Table table = new Table();
        table.add(listPanel).prefWidth(604f).prefHeight(320f).row();
        // The checkbox is placed on the table only when event settings are enabled; its listener
        // is still attached below either way.
        if (eventSettings.isEnabled()) {
            table.add(subscribedBox).padTop(4f).row();
        }
        table.add(shopButton).padTop(4f);
        // Set listeners
        final EventListLoader loader = new EventListLoader(
                game, assets, context, gameLocale, () -> getSelectedEvent()
        );
        eventSelector.addListener(DetailsRefreshKt.createDefaultAction(loader));
        eventSelector.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                refreshSubscribedBox();
            }
        });
        subscribedBox.addListener(new ActionClickListener() {
            @Override public void onClick() {
                toggleSubscription();
            }
        });
        shopButton.addListener(new ActionClickListener() {
            @Override public void onClick() {
                windows.open(context.getWindows().getMapEventShop());
            }
        });
        // Sync local subscriptions if enabled
        if (eventSettings.isEnabled()) {
            // Subscriptions are synced before the list is loaded, and only when the event settings
            // are enabled.
            applySubscriptions();
        }
        reloadEvents();
        return table;
    }

    @Override
    protected String getKey() {
        return "map_event";
    }

    @Override
    protected String getTitle() {
        final LocalizedStrings s = new LocalizedStrings(assets, "MapEvents");
        return s.get("title");
    }

    @Override
    protected boolean needsRebuild() {
        // Request the server to send the event list
        requestEventList();
        // The request is attempted on every check. If updateAll returns false, the list is left
        // unchanged and no rebuild is asked for.
        if (!featureGate.updateAll()) {
            return false;
        }
        // Reload all map events
        reloadEvents();
        return true;
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_map_event"));
    }
}
