package app.audio;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * The sounds that belong to no data entry, by name: groups of variants, effects and interface
 * sounds.
 */
public class SoundCatalog {

    /** The sounds the world server cues by id (a sound event), kept under the id's name. */
    public static final int DOOR_SOUND = 1;
    public static final int CATCH_SOUND = 2;
    public static final int EXCHANGE_SOUND = 3;

    public static ObjectMap<String, Array<String>> soundGroups() {
        ObjectMap<String, Array<String>> groups = new ObjectMap<>();
        groups.put("applause", Array.with("sound/extra/applause_1.wav", "sound/extra/applause_2.wav"));
        return groups;
    }

    public static ObjectMap<String, String> effectSounds() {
        ObjectMap<String, String> sounds = new ObjectMap<>();
        sounds.put("premium_prize", "sound/extra/premium_prize.wav");
        sounds.put("fishing_reel", "sound/extra/fishing_reel.wav");
        sounds.put(String.valueOf(DOOR_SOUND), "sound/extra/door.wav");
        sounds.put(String.valueOf(CATCH_SOUND), "sound/extra/catch.wav");
        sounds.put(String.valueOf(EXCHANGE_SOUND), "sound/extra/exchange.wav");
        return sounds;
    }

    public static ObjectMap<String, String> uiSounds() {
        ObjectMap<String, String> sounds = new ObjectMap<>();
        sounds.put("menu_notification", "sound/ui/menu_notification.wav");
        sounds.put("no_shop_coins", "sound/ui/no_shop_coins.wav");
        sounds.put("map_use", "sound/ui/map_use.wav");
        sounds.put("close_container", "sound/ui/close_container.wav");
        sounds.put("hotkey_placement", "sound/ui/hotkey_placement.wav");
        return sounds;
    }

}
