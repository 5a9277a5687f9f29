/*
 * Applies server events to the client's GameWorld. handlePacket takes the first event kind present
 * on a ServerEvent and routes it to one handler. Entity and tile handlers mostly resolve an entity
 * by id from the world's entity map and pass the work to an EntitySyncer built once in the
 * constructor. Item, chat, window and session handlers write into the world directly. Item
 * collections are replaced wholesale: each list handler clears its collection before refilling it,
 * and a full Update also resets the pending item requests.
 */
package app.world;

import app.entity.Attacker;
import app.entity.Chain;
import app.entity.Effect;
import app.entity.Entity;
import app.entity.Hazard;
import app.entity.PlayerProfile;
import app.entity.Summon;

import app.messages.GameMessages.*;

import sync.EntitySyncer;

import app.client.SummonTypes;
import app.client.CollectionUtil;
import util.ItemFactory;
import app.client.ProtoTypeLabelLoader;
import app.client.TileCache;

import audio.SoundEffects;

import app.proto.ItemCounts;

import app.proto.ItemProto;
import app.proto.ItemSlots;

import app.proto.Body;

import app.util.LocalizedStrings;

import app.data.GameData;

import java.util.Locale;

public class MessageDispatcher {

    private final GameWorld game;
    private final EntitySyncer actions;
    private final LocalizedStrings events;
    private final GameData assets;

    public MessageDispatcher(GameWorld game, LocalizedStrings events, ProtoTypeLabelLoader loader, GameData assets, TileCache cache) {
        this.game = game;
        this.events = events;
        this.assets = assets;
        // The syncer shares this dispatcher's world, strings, label loader, game data and tile
        // cache, and is the path by which entity and tile changes reach the world.
        actions = new EntitySyncer(game, null, events, loader, assets, cache);
    }

    private void applyEntityMove(EntityMove move) {
        // A move without a target id passes -1 as the target.
        actions.moveEntity(move.getEntityId(), move.hasTargetId() ? move.getTargetId() : -1);
    }

    private void applyEntityStop(EntityStop stop) {
        actions.stopEntity(stop.getEntityId());
    }

    private void applyEntityFlash(EntityFlash flash) {
        actions.flashEntity(flash.getEntityId(), flash.getDuration());
    }

    private void applyEntityAnimation(EntityAnimation animation) {
        // The entity is looked up by id and passed on as found; no check is made here that the id
        // exists before the syncer call.
        Entity entity = game.getEntities().get(animation.getEntityId());
        actions.setAnimation(entity, animation.getName(), animation.getAnimationId());
    }

    private void applyEntityLabel(EntityLabel data) {
        actions.setLabel(data.getLabel());
    }

    private void applyEntityState(EntityState data) {
        Entity entity = game.getEntities().get(data.getEntityId());
        actions.setState(entity, data.getState());
    }

    private void applyEntityEffect(EntityEffect data) {
        Entity entity = game.getEntities().get(data.getEntityId());
        actions.addEffect(entity, data.getEffectId());
    }

    private void applyTileUpdate(TileUpdate data) {
        actions.updateTile(data.getTileId());
    }

    private void applyTileChange(TileChange change) {
        actions.changeTile(change.getTileKey(), change.getTileValue());
    }

    private void applyTileClear(TileClear clear) {
        actions.clearTile(clear.getTileId());
    }

    private void applyTileSpawn(TileSpawn spawn) {
        // Forwards the sprite, size, flags and layer; both boolean arguments are always false on
        // this path.
        actions.spawnTile(
            spawn.getSpriteId(),
            spawn.getWidth(), spawn.getHeight(), spawn.getDepth(),
            spawn.getFlags(),
            false, false,
            spawn.getLayer()
        );
    }

    private void applyTileRemove(TileRemove remove) {
        actions.removeTile(remove.getTileId());
    }
    
    private void handleSoundEvent(SoundEvent sound) {
    	// Sounds are played through SoundEffects with the world and the game data, not through the
    	// syncer.
    	SoundEffects.play(sound.getSoundId(), this.game, this.assets);
    }
    
    private void handleKick(Kick kick) {
    	game.kickPlayer(kick.getPlayerId());
    }
    
    private void applyTileReset(TileReset reset) {
        actions.resetTile(reset.getTileId());
    }

    private void applyTileFlag(TileFlag flag) {
        actions.flagTile(flag.getTileId());
    }

    private void applyTileSelect(TileSelect select) {
        Entity entity = game.getEntities().get(select.getEntityId());
        actions.selectTile(entity);
    }

    private void applyTileCounts(TileCounts counts) {
        // The message's count is passed as the kind argument, together with its inventory counter.
        int kind = counts.getCount();
        ItemCounts.InventoryCounter counter = counts.getCounter();
        actions.setTileCounts(kind, counter);
    }

    private void applyTileHighlight(TileHighlight highlight) {
        actions.highlightTile(highlight.getTileId());
    }

    private void handleChatMessage(ChatMessage chatMessage) {
    	// Chat messages are appended to the world's chat as received.
    	this.game.getChat().addMessage(chatMessage);
    }

    private void handleCloseWindow(CloseWindow gui) {
        game.closeWindow(gui.getWindowId());
    }

    private void applyTileColor(TileColor color) {
        actions.colorTile(color.getTileId(), color.getColor());
    }

    private void applyTileOffset(TileOffset change) {
        actions.offsetTile(change.getDeltaX(), change.getTileId());
    }

    private void applyTileTint(TileTint tint) {
        Entity entity = game.getEntities().get(tint.getEntityId());
        actions.tintTile(entity, tint.getTint());
    }

    private void applyTileBorder(TileBorder border) {
        Entity entity = game.getEntities().get(border.getEntityId());
        actions.borderTile(entity, border.getBorderWidth());
    }

    private void applyTileShape(TileShape shape) {
        actions.shapeTile(shape.getShapeType(), shape.getShapeWidth(), shape.getShapeHeight());
    }

    // Expects an already lower-cased name.
    private PlayerProfile findNamedEntity(String name) {
        // Names are lower-cased with Locale.ROOT so that the match does not depend on the device
        // locale; when names repeat, the first matching profile in map iteration order wins.
        for (Entity value : game.getEntities().values()) {
            if (!(value instanceof PlayerProfile)) {
                continue;
            }

            PlayerProfile player = (PlayerProfile) value;
            String playerName = player.getName().toLowerCase(Locale.ROOT);

            if (!playerName.equals(name)) {
                continue;
            }

            return player;
        }

        return null;
    }

    private void showRespawnWarning(RespawnWarning respawn) {
        // The warning is a summon of kind RESPAWN_WARNING carrying the server's delay; it is only
        // added here and not timed.
        Summon ui = new Summon(SummonTypes.Kind.RESPAWN_WARNING, respawn.getDelay());
        game.getSummons().add(ui);
    }

    private void applyTileOwner(TileOwner owner) {
        Entity entity = game.getEntities().get(owner.getEntityId());
        // Ownership is always set with the default Cell2 instance, so no cell data from the
        // message reaches the syncer.
        actions.setOwner(entity, owner.getOwnerId(), Body.Cell2.getDefaultInstance());
    }

    private void replaceEntityMap(EntityList entityList) {
        // Clearing first means the backpack afterwards holds only the listed stacks, keyed by
        // instance id; an empty list empties it.
        game.getBackpack().clear();

        for (ItemProto.ItemStack entry : entityList.getItems().getItemList()) {
            game.getBackpack().put(entry.getInstanceId(), entry);
        }
    }

    private void removeEntityById(EntityRemove entityRemove) {
        long id = entityRemove.getEntityId();
        Entity entity = game.getEntities().get(id);
        actions.removeEntity(entity);
    }

    private void applyEntityHeal(EntityHeal heal) {
        Entity entity = game.getEntities().get(heal.getEntityId());
        actions.heal(entity, heal.getAmount(), heal.getSource());
    }

    private void applyEntityMovement(EntityMovement movement) {
        Entity entity = game.getEntities().get(movement.getEntityId());
        actions.applyMovement(entity, movement.getX(), movement.getY(), movement.getZ(), movement.getSpeed());
    }

    private void handleLogout(Logout logout) {
        // Logout only hands the session id to setTapeSource; no entity or item state is cleared
        // here.
        game.setTapeSource(logout.getSessionId());
    }

    private void replaceItemMap(ItemList itemList) {
        // Slots are rebuilt from scratch, each entry turned into an item by ItemFactory with the
        // game data and keyed by slot id.
        game.getItemSlots().clear();

        for (ItemSlots.Slot entry : itemList.getSlots().getEntriesList()) {
            game.getItemSlots().put(entry.getSlotId(), ItemFactory.create(entry, this.assets));
        }
    }

    private void applyEntityPosition(EntityPosition position) {
        // The false argument is fixed for every position event on this path.
        actions.setPosition(position.getEntityId(), position.getX(), position.getY(), false, position.getZ());
    }

    private void applyEntityTick(EntityTick tick) {
        actions.tick(tick.getTickValue());
    }

    private void handleMapLoad(MapLoad mapLoad) {
    	game.setTotalTime(mapLoad.getTotalTime());
    }

    private void applyEntityDelta(EntityDelta delta) {
        Entity entity = game.getEntities().get(delta.getEntityId());
        actions.applyDelta(entity, delta.getDelta(), delta.getFlag());
    }

    private void applyEntityScale(EntityScale scale) {
        Entity entity = game.getEntities().get(scale.getEntityId());
        actions.setScale(entity, scale.getScale());
    }

    private void resetCamera() {
        actions.resetCamera();
    }

    private void applyEntityVisibility(EntityVisibility data) {
        Entity entity = game.getEntities().get(data.getEntityId());
        actions.setVisibility(entity, data.getVisible());
    }

    private void handleDirectMessage(DirectMessage message) {
        // Both sides are lower-cased, so "Alice" and "alice" match; a name with no matching
        // profile drops the message without any notice.
        String targetName = message.getName().toLowerCase(Locale.ROOT);
        PlayerProfile player = findNamedEntity(targetName);
        if (player == null) return;

        String text = message.getText();
        // The effect carries the found profile's id and its stored spelling of the name, not the
        // spelling in the message, and is filed under that id in the local player's storylines.
        Effect fromServer = new Effect(player.getId(), player.getName(), text);

        CollectionUtil.addToArrayMap(this.game.getPlayer().getStorylines(), player.getId(), fromServer);
    }

    /**
     * The world server's answer to an item request: the backpack, the loot, the bank and the worn
     * items as they now stand. The item requests that waited for it may be sent again.
     */
    private void applyItems(Update update) {
        // The update's lists are wrapped into EntityList and OnlineList messages so that the
        // clear-and-refill rules used for those events also apply to the backpack and the storage.
        replaceEntityMap(EntityList.newBuilder().setItems(update.getItems()).build());
        replaceOnlineList(OnlineList.newBuilder().setOnlineList(update.getOtherItems()).build());
        // Loot is rebuilt in the same way, keyed by instance id; attackers follow, keyed by their
        // slot.
        game.getLootCounter().clear();
        for (ItemProto.ItemStack stack : update.getLoot().getItemList()) {
            game.getLootCounter().put(stack.getInstanceId(), stack);
        }
        game.getAttackers().clear();
        for (Attacker attacker : AttackerFactory.createAttackers(update.getCombat().getAttackersList(), assets)) {
            game.getAttackers().put(attacker.getSlot(), attacker);
        }
        // Each pending request field is set to null, the lock is released and the bank is marked
        // loaded, whatever the update contains.
        game.setPendingEquip(null);
        game.setPendingAction(null);
        game.sendTrade(null);
        game.sendDestroy(null);
        game.sendDrop(null);
        game.setLocked(false);
        game.sendTransfer(null);
        game.setBankRequest(null);
        game.setBankLoaded(true);
        game.getPlayerState().setPendingTrade(null);
        game.setPendingSale(null);
        game.setPendingUpgrade(null);
        game.setPendingHerbUpgrade(null);
        game.setPendingOutfitRequest(null);
        game.setPendingMount(null);
        game.setPendingPurchase(null);
        game.setPendingItemAction(null);
        game.setSortRequest(null);
    }

    private void replaceOnlineList(OnlineList onlineList) {
        // Storage is emptied before the refill, so it holds exactly the items of the online list.
        game.getStorage().clear();

        for (ItemProto.ItemStack entry : onlineList.getOnlineList().getItemList()) {
            game.getStorage().put(entry.getInstanceId(), entry);
        }
    }

    private void handleSessionReset(SessionReset sessionReset) {
        // Only the session id is passed on to the world's resetSession.
        game.resetSession(sessionReset.getSessionId());
    }

    private void applyEntityAnimationFrame(EntityAnimationFrame animationFrame) {
        actions.setAnimationFrame(animationFrame.getEntityId(), animationFrame.getFrame());
    }

    private void handleEntityAdded(EntityAdded entityAdded) {
        // Hazards are keyed by the cell of their task, not by an entity id.
        game.getHazards().put(entityAdded.getTask().getCell(), new Hazard(entityAdded.getTask()));
    }

    private void handleEntityJoined(EntityJoined entityJoined) {
        Chain chain = new Chain(entityJoined);
        // Chains are stored on the local player, keyed by chain id.
        game.getPlayer().getChains().put(entityJoined.getChainId(), chain);
    }

    private void applyMaxHealthDefault(MaxHealth health) {
        // Every max-health event stores 10 for the entity; only the entity id is read from the
        // message.
        game.getHealthDefaults().put(health.getEntityId(), 10F);
    }

    private void applyEntityDamageTaken(EntityDamage damage) {
        long entityId = damage.getEntityId();
        Entity entity = game.getEntities().get(entityId);
        // All damage goes through the syncer; when the target is the local player, takeDamage is
        // also called on that entity directly.
        actions.damageEntity(entity, damage.getAmount(), damage.getSource());

        if (entity == game.getPlayer()) {
            entity.takeDamage(damage.getAmount());
        }
    }

    private void applyEntityDeath(EntityDeath death) {
        actions.killEntity(death.getEntityId());
    }

    private void applyEntityDespawn(EntityDespawn despawn) {
        actions.despawnEntity(despawn.getEntityId());
    }

    public boolean handlePacket(ServerEvent packet) {
        // A null packet returns false; any other packet returns true, even one that carries none
        // of the kinds checked below.
        if (packet == null) {
            return false;
        }
        // Kinds are tested in this fixed order and only the first one present is handled, so a
        // packet with several kinds set has the later ones ignored.
        if (packet.hasLogout()) {
            handleLogout(packet.getLogout());
        } else if (packet.hasEntityDamage()) {
            applyEntityDamageTaken(packet.getEntityDamage());
        } else if (packet.hasTileSpawn()) {
            applyTileSpawn(packet.getTileSpawn());
        } else if (packet.hasEntityPosition()) {
            applyEntityPosition(packet.getEntityPosition());
        } else if (packet.hasEntityMovement()) {
            applyEntityMovement(packet.getEntityMovement());
        } else if (packet.hasEntityHeal()) {
			applyEntityHeal(packet.getEntityHeal());
        } else if (packet.hasTileUpdate()) {
            applyTileUpdate(packet.getTileUpdate());
        } else if (packet.hasEntityDespawn()) {
            applyEntityDespawn(packet.getEntityDespawn());
        } else if (packet.hasEntityScale()) {
            applyEntityScale(packet.getEntityScale());
        } else if (packet.hasSoundEvent()) {
			handleSoundEvent(packet.getSoundEvent());
        } else if (packet.hasEntityDelta()) {
            applyEntityDelta(packet.getEntityDelta());
        } else if (packet.hasEntityRemove()) {
            removeEntityById(packet.getEntityRemove());
        } else if (packet.hasTileOwner()) {
            applyTileOwner(packet.getTileOwner());
        } else if (packet.hasEntityVisibility()) {
            applyEntityVisibility(packet.getEntityVisibility());
        } else if (packet.hasEntityEffect()) {
           applyEntityEffect(packet.getEntityEffect());
        } else if (packet.hasTileColor()) {
            applyTileColor(packet.getTileColor());
        } else if (packet.hasMaxHealth()) {
            applyMaxHealthDefault(packet.getMaxHealth());
        } else if (packet.hasSessionReset()) {
			handleSessionReset(packet.getSessionReset());
        } else if (packet.hasTileSelect()) {
            applyTileSelect(packet.getTileSelect());
        } else if (packet.hasEntityDeath()) {
            applyEntityDeath(packet.getEntityDeath());
        } else if (packet.hasTileHighlight()) {
			applyTileHighlight(packet.getTileHighlight());
        } else if (packet.hasTileReset()) {
			applyTileReset(packet.getTileReset());
        } else if (packet.hasTileTint()) {
			applyTileTint(packet.getTileTint());
        } else if (packet.hasEntityJoined()) {
			handleEntityJoined(packet.getEntityJoined());
        } else if (packet.hasEntityAdded()) {
            handleEntityAdded(packet.getEntityAdded());
        } else if (packet.hasRespawnWarning()) {
            showRespawnWarning(packet.getRespawnWarning());
        } else if (packet.hasTileBorder()) {
            applyTileBorder(packet.getTileBorder());
        } else if (packet.hasEntityAnimation()) {
            applyEntityAnimation(packet.getEntityAnimation());
        } else if (packet.hasTileCounts()) {
		    applyTileCounts(packet.getTileCounts());
        } else if (packet.hasEntityTick()) {
            applyEntityTick(packet.getEntityTick());
        } else if (packet.hasDirectMessage()) {
            handleDirectMessage(packet.getDirectMessage());
        } else if (packet.hasTileRemove()) {
			applyTileRemove(packet.getTileRemove());
        } else if (packet.hasEntityState()) {
            applyEntityState(packet.getEntityState());
        } else if (packet.hasEntityStop()) {
            applyEntityStop(packet.getEntityStop());
        } else if (packet.hasTileClear()) {
            applyTileClear(packet.getTileClear());
        } else if (packet.hasEntityFlash()) {
            applyEntityFlash(packet.getEntityFlash());
        } else if (packet.hasResetCamera()) {
            resetCamera();
        } else if (packet.hasEntityLabel()) {
            applyEntityLabel(packet.getEntityLabel());
        } else if (packet.hasEntityList()) {
            replaceEntityMap(packet.getEntityList());
        } else if (packet.hasOnlineList()) {
            replaceOnlineList(packet.getOnlineList());
        } else if (packet.hasItemList()) {
            replaceItemMap(packet.getItemList());
        } else if (packet.hasChatMessage()) {
			handleChatMessage(packet.getChatMessage());
        } else if (packet.hasMapLoad()) {
			handleMapLoad(packet.getMapLoad());
        } else if (packet.hasKick()) {
            handleKick(packet.getKick());
        } else if (packet.hasCloseWindow()) {
            handleCloseWindow(packet.getCloseWindow());
        } else if (packet.hasEntityAnimationFrame()) {
            applyEntityAnimationFrame(packet.getEntityAnimationFrame());
        } else if (packet.hasEntityMove()) {
			applyEntityMove(packet.getEntityMove());	
        } else if (packet.hasTileShape()) {
            applyTileShape(packet.getTileShape());
        } else if (packet.hasTileOffset()) {
            applyTileOffset(packet.getTileOffset());
        } else if (packet.hasTileChange()) {
			applyTileChange(packet.getTileChange());	
        } else if (packet.hasTileFlag()) {
        	applyTileFlag(packet.getTileFlag());
        } else if (packet.hasEntitySpawn()) {
            // Entity spawns and tile layers go straight to the syncer without a helper method.
            actions.spawnEntity(packet.getEntitySpawn().getEntity());
        } else if (packet.hasTileLayers()) {
            actions.setTiles(packet.getTileLayers().getTilesList());
        } else if (packet.hasUpdate()) {
            applyItems(packet.getUpdate());
        }

        return true;
    }

}
