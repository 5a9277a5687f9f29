package app.state;

import app.proto.BoostProtocol;
import com.badlogic.gdx.utils.ObjectFloatMap;

/**
 * The boosts running on the player, with the seconds each has left, and the bestiary bonus.
 */
public class BoostState {
    private final ObjectFloatMap<BoostProtocol.PlayerBoost.BoostKey> keyTimers = new ObjectFloatMap<>();
    private final ObjectFloatMap<BoostProtocol.BoostType> typeTimers = new ObjectFloatMap<>();
    private BoostProtocol.DropEntry bestiaryMonster;

    /**
     * Seconds left per player boost.
     */
    public ObjectFloatMap<BoostProtocol.PlayerBoost.BoostKey> getKeyTimers() {
        return keyTimers;
    }

    /**
     * Seconds left per boost type.
     */
    public ObjectFloatMap<BoostProtocol.BoostType> getTypeTimers() {
        return typeTimers;
    }

    /**
     * The monster the player killed last, with its kills: the progress row's tracked monster.
     */
    public BoostProtocol.DropEntry getBestiaryMonster() {
        return bestiaryMonster;
    }

    public void setBestiaryMonster(BoostProtocol.DropEntry bestiaryMonster) {
        this.bestiaryMonster = bestiaryMonster;
    }
}
