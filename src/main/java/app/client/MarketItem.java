package app.client;

import app.assets.Assets;
import app.util.LocalizedStrings;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.net.InetSocketAddress;

/**
 * A region of the world list: its map image, its name in the player's language and the address
 * that is pinged to time it. Two items of the same region are equal.
 */
public class MarketItem implements Comparable<MarketItem> {

    public enum Region {
        EUROPE("europe", "europe"),
        NORTH_AMERICA("north_america", "northAmerica"),
        SOUTH_EAST_ASIA("south_east_asia", "southEastAsia"),
        SOUTH_AMERICA("south_america", "southAmerica");

        private final String fileName;
        private final String key;

        Region(String fileName, String key) {
            this.fileName = fileName;
            this.key = key;
        }
    }

    private final Region region;
    private final String name;
    private final String url;

    private MarketItem(Region region, String name, String url) {
        this.region = region;
        this.name = name;
        this.url = url;
    }

    /**
     * A world belongs to the region its name starts with ("South America 2"); a name that starts
     * with none of them belongs to the first region. The ping address is a web address on the
     * account server's host, with the region as the path.
     */
    public static MarketItem of(String worldName, Assets assets) {
        Region found = Region.values()[0];
        for (Region region : Region.values()) {
            if (worldName.toLowerCase().startsWith(region.fileName.replace('_', ' '))) {
                found = region;
            }
        }
        InetSocketAddress address = assets.get("server", ServerInfo.class).getAddress();
        String url = "http://" + address.getHostString() + "/" + found.fileName;
        return new MarketItem(found, new LocalizedStrings(assets, "Servers").get(found.key), url);
    }

    public Region getRegion() {
        return region;
    }

    public String getUrl() {
        return url;
    }

    public Image toImage(Assets assets) {
        return new Image(assets.get("image/ui/" + region.fileName + ".png", Texture.class));
    }

    @Override
    public int compareTo(MarketItem other) {
        return region.compareTo(other.region);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MarketItem && ((MarketItem) other).region == region;
    }

    @Override
    public int hashCode() {
        return region.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
