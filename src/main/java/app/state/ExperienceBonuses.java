package app.state;

import com.badlogic.gdx.utils.Array;

/**
 * Who grants the player an experience bonus: the names of the friends and of the guild members
 * that do.
 */
public class ExperienceBonuses {
    private final Array<String> friendBonuses = new Array<>();
    private final Array<String> guildBonuses = new Array<>();

    public Array<String> getFriendBonuses() {
        return friendBonuses;
    }

    public Array<String> getGuildBonuses() {
        return guildBonuses;
    }
}
