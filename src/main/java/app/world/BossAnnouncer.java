/*
 * Picks one boss-related announcement per update call and sends it through the SettingsStore.
 * update first sets the announcer tempo from the size of the boss roster. It then tries four
 * announcements in a fixed priority: the first boss monster's name, an on-screen notice for moving
 * live monsters, a raid notice, and a story line from the map event at the current position. Each
 * try returns true once it has announced, which ends the chain, and only when all four decline is
 * the wave announced. Every check scans the world's entity map again on each call.
 */
package app.world;

import app.entity.Entity;
import app.entity.Monster;

import app.data.GameDataProto.MarketItem.Category;

import app.data.GameData;

import app.scene.SettingsStore;

import app.combat.CombatModel.CombatInfo.CombatKind;

import events.MapEventData.ItemDefinition;

import app.client.BattleChecks;
import app.client.PackedValues;

import java.util.Random;

public class BossAnnouncer {

    private final SettingsStore announcer;
    private final GameWorld game;
    private final GameData assets;
    /**
     * Used only to pick the speaker index for wave announcements.
     */
    private final Random random;

    public BossAnnouncer(SettingsStore announcer, GameWorld game, GameData assets) {
        this.announcer = announcer;
        this.game = game;
        this.assets = assets;
        random = new Random();
    }

    /**
     * Returns the first monster flagged as boss in the entity map's iteration order, or null; with
     * several bosses, which name is announced depends on that order.
     */
    private Monster findBoss() {
        for (Entity value : game.getEntities().values()) {
            if (!(value instanceof Monster monster)) {
                continue;
            }

            if (!monster.isBoss()) {
                continue;
            }

            return monster;
        }

        return null;
    }

    /**
     * True when any living monster has a non-empty path, whether or not it is flagged as boss;
     * dead monsters and monsters without a path do not count.
     */
    private boolean hasPendingBoss() {
        for (Entity entity : game.getEntities().values()) {
            if (!(entity instanceof Monster monster)) {
                continue;
            }

            if (!monster.isAlive()) {
                continue;
            }

            if (monster.getPath().isEmpty()) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * True if any monster, alive or dead, has the RAID market category.
     */
    private boolean hasRaidEntity() {
        for (Entity entity : game.getEntities().values()) {
            if (!(entity instanceof Monster monster)) {
                continue;
            }

            Category kind = monster.getCategory();
            if (kind != Category.RAID) continue;
            return true;
        }

        return false;
    }

    private boolean announceBossOnscreen() {
        boolean pending = hasPendingBoss();

        if (!pending) {
            return false;
        }

        announcer.announce("boss_onscreen");
        return true;
    }

    /**
     * The wave number is the Z of the world position; who is 0, 1 or 2, drawn uniformly, so
     * repeated wave announcements can vary the speaker.
     */
    private void announceBossWave(boolean battle) {
        int wave = game.getPosition().getZ();
        int who = random.nextInt(3);
        announcer.announceWave(game.getPool(), wave, battle, who);
    }

    private boolean announceBossName() {
        Monster boss = findBoss();
        if (boss == null) return false;
        announcer.announceName(boss.getName());
        return true;
    }

    /**
     * Needs both the RAID_RAGE combat effect and at least one raid-category monster; the effect is
     * checked first, so the entity scan is skipped when it is absent.
     */
    private boolean announceRaid() {
        boolean isRaid = game.getEffects().containsKey(CombatKind.RAID_RAGE);
        if (!isRaid) return false;
        boolean hasRaid = hasRaidEntity();

        if (!hasRaid) {
            return false;
        }

        announcer.announce("raid");
        return true;
    }

    /**
     * The definition is found by packing the current position into a key within the current pool's
     * map events; no entry means nothing to tell. Cases: in battle, a battle-ready event announces
     * the battle story; in battle, an event that is not ready announces nothing; outside battle,
     * the story is told only when the event has a pending boss, with battle passed as false.
     */
    private boolean announceStoryLine(boolean battle) {
        ItemDefinition def = (ItemDefinition) assets.getRegistry().getMapEvents()
                .forPool(game.getPool())
                .get(PackedValues.packFromStats(game.getPosition()));

        if (def == null) {
            return false;
        }

        boolean ready = def.getBattleReady();

        if (battle && ready) {
            announcer.announceStory(game.getPool(), def.getStoryId(), battle);
            return true;
        }

        boolean pending = def.getPendingBoss();

        if ((battle || !pending)) {
            return false;
        }

        announcer.announceStory(game.getPool(), def.getStoryId(), battle);
        return true;
    }

    public SettingsStore getAnnouncer() {
        return announcer;
    }

    public void update() {
        int spawned = game.getBossRoster().size;
        // Tempo is 1.0 while the boss roster is empty and 0.25 once it holds any entry; it is set
        // on every update, even when the announcement repeats.
        float pitch = spawned == 0 ? 1.0F : 0.25F;
        announcer.setTempo(pitch);
        boolean done = announceBossName();

        if (done) {
            return;
        }

        done = announceBossOnscreen();

        if (done) {
            return;
        }

        done = announceRaid();

        if (done) {
            return;
        }

        long kills = BattleChecks.getValue(game.getEffects(), CombatKind.BATTLE);
        // Battle mode starts when the BATTLE value read by BattleChecks reaches 10, while 9 keeps
        // it off; the same flag feeds both the story and the wave announcement.
        boolean battle = kills >= 10;
        done = announceStoryLine(battle);

        if (done) {
            return;
        }

        announceBossWave(battle);
    }

}
