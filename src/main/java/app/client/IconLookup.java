package app.client;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.ObjectMap;

import app.data.GameData;
import app.proto.GuildMessages.BadgeData;
import app.proto.GuildMessages.BadgeData.PixelColor;
import app.world.GameWorld;

/**
 * Guild badges as images. A badge is 16x16 pixels, row by row from the top; a pixel without a
 * colour is transparent. Guilds whose badge the client has not received show the default badge.
 */
public class IconLookup {

    /**
     * The colour that erases a badge pixel.
     */
    public static final Color defaultBrush = new Color(0F, 0F, 0F, 0F);

    private static final int SIZE = 16;

    private static final ObjectMap<BadgeData, TextureRegion> regions = new ObjectMap<>();

    private static BadgeData defaultBadge;

    /**
     * The badge of a guild that has none: every pixel transparent.
     */
    public static BadgeData getDefaultGuildBadge() {
        if (defaultBadge == null) {
            BadgeData.Builder badge = BadgeData.newBuilder();
            for (int i = 0; i < SIZE * SIZE; i++) {
                badge.addPixels(PixelColor.getDefaultInstance());
            }
            defaultBadge = badge.build();
        }
        return defaultBadge;
    }

    /**
     * The badge of the named guild. Each badge is drawn into a texture once; the texture keeps
     * its pixmap.
     */
    public static TextureRegion find(String guildName, GameData data, GameWorld world) {
        BadgeData badge = world.getGuild().getMembers().get(guildName);
        if (badge == null) {
            badge = getDefaultGuildBadge();
        }
        TextureRegion region = regions.get(badge);
        if (region == null) {
            region = new TextureRegion(new Texture(toPixmap(badge)));
            regions.put(badge, region);
        }
        return region;
    }

    public static Image getGuildIcon(String guildName, GameData data, GameWorld world) {
        return new Image(find(guildName, data, world));
    }

    private static Pixmap toPixmap(BadgeData badge) {
        Pixmap pixmap = new Pixmap(SIZE, SIZE, Pixmap.Format.RGBA8888);
        pixmap.setBlending(Pixmap.Blending.None);
        Color color = new Color();
        for (int i = 0; i < badge.getPixelsCount() && i < SIZE * SIZE; i++) {
            PixelColor pixel = badge.getPixels(i);
            if (pixel.hasRed() || pixel.hasGreen() || pixel.hasBlue()) {
                color.set(pixel.getRed() / 255F, pixel.getGreen() / 255F, pixel.getBlue() / 255F, 1F);
            } else {
                color.set(defaultBrush);
            }
            pixmap.drawPixel(i % SIZE, i / SIZE, Color.rgba8888(color));
        }
        return pixmap;
    }
}
