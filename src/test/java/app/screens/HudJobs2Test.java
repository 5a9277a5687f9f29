package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.entity.ActiveMount;
import app.entity.Entity;
import app.entity.PlayerProfile;
import app.proto.Body.BodyPart.Direction;
import app.proto.ClientMessage;
import app.proto.EventRequest;
import app.proto.GuildMessages.Roles.GuildRole;
import app.proto.ItemProto.ItemStack;
import app.proto.MarketMessages;
import app.message.PartyMessages;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

import device.Device;
import device.DeviceTest;
import device.OtherPlayer;

import org.junit.Before;
import org.junit.Test;

import server.Store;

/**
 * More of the game HUD's jobs, from the program's start against the stand-in servers: spells, NPC
 * talk, story dialogues, the world map, hotkeys, details, the text styling toolbar and parties. Mira is a level-20 knight, which opens the spell window
 * and the storyline's buttons; she knows heal (10 mana, friendly) and fireball, and has her full
 * mana. The merchant (data/npcs.data NPC 1) at 2,3 beside the spawn at 3,3 talks to players from
 * level 5 on.
 */
public class HudJobs2Test extends DeviceTest {

    private Store.Character character;

    @Before
    public void start() throws Exception {
        startServers();
        character = store.addCharacter(account, "Mira", 20, 1, store.getWorlds().get(0));
        character.getCompletedQuests().add(5102);
        device = Device.start();
    }

    private int mana() {
        return servers.getStore().getSpells(character).getMana();
    }

    /**
     * Enters the world and opens the spell window from its icon, lower in the icons' column.
     */
    private String openTheSpells() {
        device.enterWorld("demo@example.com", "demo1234");
        device.step("tap inventoryButton");
        device.step("drag scrollPane 0 -200");
        device.step("tap spellButton");
        return device.waitFor("name=spellList");
    }

    @Test
    public void castASpellFromTheSpellTab() {
        int full = mana();
        String screen = openTheSpells();
        assertTrue(screen, screen.contains("SelectableList name=spellList items=[Heal, Fireball]"));
        device.step("tap Heal");
        device.step("tap castButton");
        // the world takes the mana, then tells the client of the exhaustion
        device.await(() -> mana() == full - 10 && device.context().getGame().getActiveSpell() != null);
        device.frames(10);
        // the heal left her exhausted for friendly spells
        device.step("tap castButton");
        device.waitFor("name=statusLabel text=\"Exhausted\"");
        assertEquals(full - 10, mana());
    }

    @Test
    public void castASpellFromTheActionBarWithItsCooldown() {
        int full = mana();
        openTheSpells();
        device.step("tap Heal");
        // the spell's details show beside the list
        String screen = device.waitFor("SpellDetailsView name=detailsTable");
        assertTrue(screen, screen.contains("name=manaLabel text=\"10\""));
        device.step("tap setHotkeyButton");
        device.step("tap closeButton");
        HudJobsTest.tapTheHotkey(device);
        device.await(() -> mana() == full - 10);
        // the world took the cast by now, and keeps her exhausted for two seconds from then
        long cast = System.currentTimeMillis();
        device.waitFor("Image name=cooldownImage");
        // (the device draws its frames faster than the world's clock runs)
        device.await(() -> !device.screen().contains("name=cooldownImage") && System.currentTimeMillis() > cast + 2100);
        HudJobsTest.tapTheHotkey(device);
        device.await(() -> mana() == full - 20);
    }

    @Test
    public void rideAMountFromItsHotkey() {
        character.getLooks().getMounts().add(2);
        device.enterWorld("demo@example.com", "demo1234");
        device.openContainer("mountButton");
        device.waitFor("name=mountList");
        device.step("tap Camel");
        String screen = device.waitFor("MountDetails name=detailsTable");
        assertTrue(screen, screen.contains("name=nameLabel text=\"Camel\""));
        device.step("tap hotkeyButton");
        device.step("tap mount/closeButton");
        device.step("tap containers/closeButton");
        HudJobsTest.tapTheHotkey(device);
        device.await(() -> character.getLooks().getAppearance().getMount() == 2);
    }

    @Test
    public void theDetailsOfAPetAndOfAMapCell() {
        character.getLooks().getPets().add(2);
        device.enterWorld("demo@example.com", "demo1234");
        device.openContainer("petButton");
        device.waitFor("name=petList");
        device.step("tap Owl");
        // its details are its spells
        device.waitFor("PetSpellsDetails name=detailsTable");
        // a house's page shows where it stands on the map
        device.step("tap pets/closeButton");
        device.step("tap containers/closeButton");
        device.step("tap shopButton");
        device.waitFor("name=houseButton");
        device.step("tap houseButton");
        device.step("tap Cottage");
        device.waitFor("name=positionImage");
        device.step("tap positionImage");
        assertTrue(device.waitFor("MapDetails name=detailsTable").contains("MapView name=mapImage"));
    }

    @Test
    public void theDetailsOfAMarketEntry() {
        Store store = servers.getStore();
        Store.Character brand = store.addCharacter(store.addAccount("brand@example.com", "brand123"), "Brand", 20, 1,
                store.getWorlds().get(0));
        brand.setGold(1000);
        brand.getItems().getBank().put(0, ItemStack.newBuilder().setItemId(2).setCount(6).setSlot(0).setInstanceId(0).build());
        synchronized (store.getItemMarket()) {
            assertEquals(null, store.getItemMarket().place(brand, null, MarketMessages.OfferRequest.Offer.newBuilder()
                    .setKind(MarketMessages.Offer.OfferSideKind.SELL).setGoldPrice(10)
                    .setItem(ItemStack.newBuilder().setItemId(2).setCount(4)).build()));
        }
        MarketJobsTest.openMarket(device);
        device.step("tap buySellButton");
        device.waitFor("name=unitList");
        device.step("type nameTextField app");
        device.step("tap Apple");
        device.waitFor("1. 10 gold each (4)");
        device.step("tap 1. 10 gold each (4)");
        String screen = device.waitFor("MarketBuyListener name=detailsTable");
        assertTrue(screen, screen.contains("name=countLabel text=\"4\"") && screen.contains("name=pricePerCountLabel text=\"10\""));
    }

    @Test
    public void styleTextWithTheToolbar() {
        Store store = servers.getStore();
        store.getGuilds().addGuild("kn", "knights", store.addCharacter(store.addAccount("borin@example.com", "demo1234"),
                "Borin", 30, 2, store.getWorlds().get(0))).getMembers().put("Mira", GuildRole.LEADER);
        device.enterWorld("demo@example.com", "demo1234");
        device.openContainer("guildButton");
        device.waitFor("name=guildList");
        device.step("tap KNIGHTS (KN)");
        device.waitFor("name=descriptionLabel");
        device.step("tap actionsTextButton");
        device.step("tap changeDescriptionTextButton");
        // each button puts its tag where the cursor stands
        device.step("tap stylesButton");
        device.step("tap Bold");
        device.waitFor("name=descriptionTextArea text=\"[*]");
        device.step("tap colorsButton");
        device.step("tap colorButton");
        device.waitFor("[#");
        device.step("tap emojisButton");
        device.waitFor("name=emojiTable");
        tapTheLast("emojiButton");
        String text = device.waitFor("[+");
        text = text.substring(text.indexOf("name=descriptionTextArea text=\"") + 31);
        text = text.substring(0, text.indexOf('"'));
        device.step("tap changeTextButton");
        String written = text;
        assertTrue(written, written.startsWith("[*]") && written.contains("[#") && written.contains("[+"));
        device.await(() -> written.equals(store.getGuilds().getGuild("kn").getDescription()));
    }

    /**
     * Taps the last visible actor of that name (the emoji picker opens leftwards of its button, its
     * first emojis may lie beyond the screen's edge).
     */
    private void tapTheLast(String name) {
        Actor last = null;
        for (Stage stage : device.stages()) {
            for (Actor actor : stage.getActors()) {
                if (actor.isVisible() && actor instanceof Group) {
                    Array<Actor> named = new Array<>();
                    collect((Group) actor, name, named);
                    last = named.isEmpty() ? last : named.peek();
                }
            }
        }
        Vector2 at = last.getStage().stageToScreenCoordinates(
                last.localToStageCoordinates(new Vector2(last.getWidth() / 2, last.getHeight() / 2)));
        device.tapAt(at.x, at.y);
    }

    private static void collect(Group group, String name, Array<Actor> into) {
        for (Actor child : group.getChildren()) {
            if (child.isVisible() && name.equals(child.getName())) {
                into.add(child);
            }
            if (child.isVisible() && child instanceof Group) {
                collect((Group) child, name, into);
            }
        }
    }

    @Test
    public void inviteASelectedPlayerToAParty() throws Exception {
        OtherPlayer fenna = pickFenna();
        device.waitFor("name=partyButton");
        device.step("tap partyButton");
        // the world invites the player she targets
        device.await(() -> fenna.received().toString().contains("Mira invites you to a party."));
        // Fenna targets her and invites her back: the two are a party
        fenna.send(ClientMessage.ActionMessage.newBuilder().setTargetUpdateList(EventRequest.TargetUpdateList.newBuilder()
                .setTargetUpdate(EventRequest.TargetUpdate.newBuilder().setTargetId(account.getId()))).build());
        fenna.send(ClientMessage.ActionMessage.newBuilder().setPartyMessage(PartyMessages.PartyMessage.newBuilder()
                .setJoinRequest(PartyMessages.PartyJoinRequest.getDefaultInstance())).build());
        // the world asks her client to enter again, now as Fenna's partner
        device.waitFor("screen CharacterListScreen");
        device.step("tap rejoinButton");
        device.waitFor("name=leavePartyButton");
        device.step("tap leavePartyButton");
        device.step("tap confirmButton");
        device.waitFor("screen CharacterListScreen");
        fenna.close();
    }

    @Test
    public void aSpellWithoutManaIsRefused() {
        servers.getStore().getSpells(character).setMana(0);
        openTheSpells();
        device.step("tap Heal");
        device.step("tap castButton");
        device.waitFor("name=statusLabel text=\"No mana\"");
        device.frames(30);
        assertEquals(0, mana());
    }

    @Test
    public void talkToTheMerchant() {
        device.enterWorld("demo@example.com", "demo1234");
        device.await(() -> {
            for (Entity entity : device.context().getGame().getEntities().values()) {
                if (entity instanceof ActiveMount) {
                    return true;
                }
            }
            return false;
        });
        device.tapCell(2, 3);
        String screen = device.waitFor("name=speechLabel");
        assertTrue(screen, screen.contains("Label name=nameLabel text=\"Merchant:\""));
        assertTrue(screen.contains("name=speechLabel text=\"Welcome! Have a look at my goods.\""));
        // it has nothing more to say to her; a tap on that closes the talk
        device.step("tap noOptionsLabel");
        device.frames(30);
        assertTrue(!device.screen().contains("name=speechLabel"));
    }

    @Test
    public void readSkipAndAdvanceAStoryDialogue() {
        device.enterWorld("demo@example.com", "demo1234");
        device.step("tap inventoryButton");
        device.step("drag scrollPane 0 -200");
        device.step("tap storylineButton");
        device.waitFor("name=replayStageDialoguesButton");
        // the first stage's intro: the village's welcome, two lines with a voice
        device.step("tap replayStageDialoguesButton");
        device.step("tap closeButton");
        device.waitFor("name=skipDialogueLabel text=\"Skip\"");
        device.step("tap dialogueLabel");
        String screen = device.waitFor("name=dialogueLabel text=\"Welcome to the village!\"");
        assertTrue(screen, screen.contains("Image name=nextImage"));
        device.step("tap dialogueLabel");
        device.waitFor("name=dialogueLabel text=\"The rats are eating our apples.\"");
        device.waitFor("Image name=nextImage");
        device.step("tap dialogueLabel");
        device.frames(60);
        assertTrue(!device.screen().contains("name=dialogueLabel"));
    }

    @Test
    public void browseTheFloorsOfTheWorldMap() {
        device.enterWorld("demo@example.com", "demo1234");
        device.step("tap mapImageButton");
        String screen = device.waitFor("AppDialog name=map");
        assertTrue(screen, screen.contains("name=positionLabel text=\"3,3,0\""));
        // a floor up the map no longer shows where she stands; back down it does again
        device.step("tap upButton");
        assertTrue(!device.step("wait 10").contains("name=positionLabel"));
        device.step("tap downButton");
        device.waitFor("name=positionLabel text=\"3,3,0\"");
    }

    /**
     * Fenna, a level-1 player of another account, steps beside Mira to 4,3; Mira, walking by
     * tapping, switches to taking players and picks her with two taps.
     */
    private OtherPlayer pickFenna() throws Exception {
        Store store = servers.getStore();
        store.addCharacter(store.addAccount("fenna@example.com", "fenna123"), "Fenna", 1, 1, store.getWorlds().get(0));
        pickPlayersByTapping();
        device.enterWorld("demo@example.com", "demo1234");
        OtherPlayer fenna = new OtherPlayer();
        fenna.start("fenna@example.com", "fenna123", "Fenna");
        fenna.send(ClientMessage.ActionMessage.newBuilder().setTargetUpdateList(EventRequest.TargetUpdateList
                .newBuilder().addUpdate(EventRequest.MoveTarget.newBuilder().setDirection(Direction.EAST))).build());
        device.await(() -> {
            for (Entity entity : device.context().getGame().getEntities().values()) {
                if (entity instanceof PlayerProfile && "Fenna".equals(((PlayerProfile) entity).getName())
                        && entity.getCell().getX() == 4 && entity.getCell().getY() == 3) {
                    return true;
                }
            }
            return false;
        });
        device.step("tap targetPlayersButton");
        device.tapCell(4, 3);
        device.tapCell(4, 3);
        return fenna;
    }

    @Test
    public void theActionButtonsForASelectedPlayer() throws Exception {
        OtherPlayer fenna = pickFenna();
        String screen = device.waitFor("name=playerButton");
        assertTrue(screen, screen.contains("name=tradeButton") && screen.contains("name=partyButton"));
        // following the target is the player's own toggle
        device.step("tap followButton");
        device.waitFor("name=statusLabel text=\"Follow target enabled\"");
        // the invite goes out once; a second tap while it waits is refused
        device.step("tap partyButton");
        device.await(() -> device.context().getGame().getParty().getJoinRequest() != null);
        device.step("tap partyButton");
        device.waitFor("name=statusLabel text=\"Not possible\"");
        device.step("tap tradeButton");
        device.waitFor("name=startTradeButton");
        fenna.close();
    }

    @Test
    public void chatPrivatelyWithAPlayer() throws Exception {
        Store store = servers.getStore();
        store.addCharacter(store.addAccount("jon@example.com", "jon12345"), "Jon", 1, 1, store.getWorlds().get(0));
        OtherPlayer fenna = pickFenna();
        OtherPlayer jon = new OtherPlayer();
        jon.start("jon@example.com", "jon12345", "Jon");
        device.frames(30);
        // her info window begins a line to her
        device.step("tap playerButton");
        device.step("tap chatTextButton");
        device.waitFor("name=chatTextField text=\"Fenna\"");
        device.step("press SPACE");
        device.step("type chatTextField Hello");
        device.step("press ENTER");
        // only she and the writer hear it
        device.await(() -> fenna.received().toString().contains("text: \"Fenna Hello\""));
        device.frames(30);
        assertTrue(!jon.received().toString().contains("Fenna Hello"));
        jon.close();
        fenna.close();
    }
}
