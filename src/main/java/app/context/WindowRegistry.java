/*
 * Keeps one reference to each game window so the HUD can reach it through a getter once the game
 * screen has stored it. The registry does not create or open windows. It only hands back what was
 * set, and no field depends on another, so the windows can be stored in any order.
 */
package app.context;

import app.client.PacketListener;
import app.screen.ChatPage;
import app.screen.ClothingScreen;
import app.screen.ContainersTab;
import app.screen.InventoryWindow;
import app.screen.MapEventShopTab;
import app.screen.MiscTab;
import app.screen.ReportsPanel;
import app.screen.StorylinePanel;

/**
 * The game windows that the HUD opens by name. The game screen fills it once; the chat is the
 * docked chat panel or a placeholder that stands for it.
 */
public class WindowRegistry {
    /**
     * Held only as a PacketListener, so code that reads it through getChat() can use only that
     * interface, whichever object was stored.
     */
    private PacketListener chat;
    private InventoryWindow inventory;
    private MapEventShopTab mapEventShop;
    private StorylinePanel storyline;
    private MiscTab misc;
    private ChatPage chatPage;
    private ClothingScreen clothing;
    private ContainersTab containers;
    private ReportsPanel reports;

    /**
     * Returns null until setChat runs. Every getter here returns null for a window that has not
     * been stored yet.
     */
    public PacketListener getChat() {
        return chat;
    }

    /**
     * Each setter returns this so the calls can be chained. A second call replaces the earlier
     * reference with no check for null or for an existing value.
     */
    public WindowRegistry setChat(PacketListener chat) {
        this.chat = chat;
        return this;
    }

    public InventoryWindow getInventory() {
        return inventory;
    }

    public WindowRegistry setInventory(InventoryWindow inventory) {
        this.inventory = inventory;
        return this;
    }

    public MapEventShopTab getMapEventShop() {
        return mapEventShop;
    }

    public WindowRegistry setMapEventShop(MapEventShopTab mapEventShop) {
        this.mapEventShop = mapEventShop;
        return this;
    }

    public StorylinePanel getStoryline() {
        return storyline;
    }

    public WindowRegistry setStoryline(StorylinePanel storyline) {
        this.storyline = storyline;
        return this;
    }

    public MiscTab getMisc() {
        return misc;
    }

    public WindowRegistry setMisc(MiscTab misc) {
        this.misc = misc;
        return this;
    }

    public ChatPage getChatPage() {
        return chatPage;
    }

    public WindowRegistry setChatPage(ChatPage chatPage) {
        this.chatPage = chatPage;
        return this;
    }

    public ClothingScreen getClothing() {
        return clothing;
    }

    public WindowRegistry setClothing(ClothingScreen clothing) {
        this.clothing = clothing;
        return this;
    }

    public ContainersTab getContainers() {
        return containers;
    }

    public WindowRegistry setContainers(ContainersTab containers) {
        this.containers = containers;
        return this;
    }

    public ReportsPanel getReports() {
        return reports;
    }

    public WindowRegistry setReports(ReportsPanel reports) {
        this.reports = reports;
        return this;
    }
}
