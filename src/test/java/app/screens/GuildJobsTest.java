/*
 * Drives the guild screens through the device and checks the results in the server-side
 * GuildService and account store. The setup puts Fenna in the Knights as MEMBER, and most tests
 * overwrite her role, Borin's or the invite list before entering the world, so each test starts
 * from the state it needs. Navigation goes through the helpers: openGuilds enters the world and
 * opens the guild list, openOwnGuild also opens the Knights, and openGuildsWindow alone is used
 * after a rejoin. Results come back asynchronously, so tests either poll the store while rendering
 * frames with device.frame() for up to twenty seconds, or use device.await. Several awaits also
 * wait for the client's pending kick, rename, invite or badge to clear, because the next action is
 * only sent after the world has answered.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.proto.GuildMessages.GuildLogEntry.GuildLogType;
import app.proto.GuildMessages.Roles.GuildRole;
import app.proto.Premium;

import device.Device;
import device.DeviceTest;
import device.OtherPlayer;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

import server.AccountRecords;
import server.GuildService;
import server.Store;

/**
 * The guild jobs, from the program's start against the stand-in servers: Fenna (level 20) is a
 * member of the Knights (kn), led by Borin, whose account has not logged in for long; the Wolves
 * (wol) are led by Ada. The guilds window is in the containers window.
 */
public class GuildJobsTest extends DeviceTest {

    /**
     * Held so that a test can move this account's last login time, which governs whether Borin can
     * be overthrown.
     */
    private Store.Account borin;
    private GuildService guilds;

    @Before
    public void start() throws Exception {
        startServers();
        Store.Character fenna = store.addCharacter(account, "Fenna", 20, 1, store.getWorlds().get(0));
        fenna.getCompletedQuests().add(5102);
        borin = store.addAccount("borin@example.com", "demo1234");
        guilds = store.getGuilds();
        // Borin's character is passed to addGuild, and the tests treat him as the Knights' leader;
        // Fenna is added as MEMBER.
        guilds.addGuild("kn", "knights", store.addCharacter(borin, "Borin", 30, 2, store.getWorlds().get(0)))
                .getMembers().put("Fenna", GuildRole.MEMBER);
        guilds.addGuild("wol", "wolves", store.addCharacter(store.addAccount("ada@example.com", "demo1234"),
                "Ada", 40, 3, store.getWorlds().get(0)));
        // The device starts after the store is filled, but the role changes in each test still
        // happen before the world is entered.
        device = Device.start();
    }

    private void openGuilds() {
        device.enterWorld("demo@example.com", "demo1234");
        openGuildsWindow();
    }

    /**
     * The first steps assume the game screen is already showing, which is why this helper can
     * follow a rejoin without logging in.
     */
    private void openGuildsWindow() {
        device.step("tap inventoryButton");
        // the window icons scroll; the containers' is below the first ones
        device.step("drag scrollPane 0 -250");
        device.step("wait 60");
        device.step("tap containersButton");
        device.waitFor("AppDialog name=containers");
        device.step("tap guildButton");
        device.waitFor("name=guildList");
    }

    /**
     * Lets the text field's double-tap time pass, so that tapping it again doesn't select its text.
     */
    private void pastDoubleTap() {
        // The 500 ms wait runs frames, not a sleep, so the UI clock advances past the double-tap
        // window.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            device.frame();
        }
    }

    private void openOwnGuild() {
        openGuilds();
        // Guild rows are labelled with the upper-cased name and tag in parentheses.
        device.step("tap KNIGHTS (KN)");
        device.waitFor("name=descriptionLabel");
    }

    @Test
    public void browseTheGuildsAndViewOne() {
        openGuilds();
        // the player's own guild comes first; creating another is off
        String screen = device.waitFor("name=guildList items=[KNIGHTS (KN), WOLVES (WOL)]");
        // The substring starts at the create button's entry so that the startsWith check reads
        // that button's own text and its trailing "disabled" flag, and not another widget's.
        assertTrue(screen.substring(screen.indexOf("name=createButton")).startsWith("name=createButton text=\"Create\" disabled"));
        device.step("tap WOLVES (WOL)");
        device.waitFor("name=nameLabel text=\"WOLVES (WOL)\"");
        device.step("tap membersButton");
        device.waitFor("Ada");
    }

    @Test
    public void editTheDescriptionAndReadTheLog() {
        guilds.getGuild("kn").getMembers().put("Fenna", GuildRole.LEADER);
        guilds.getGuild("kn").getMembers().put("Borin", GuildRole.VICE_LEADER);
        // founded long ago
        guilds.getGuild("kn").getLog().set(0, guilds.getGuild("kn").getLog().get(0).toBuilder().setTime(1000).build());
        openOwnGuild();
        device.step("tap actionsTextButton");
        device.step("tap changeDescriptionTextButton");
        device.step("type descriptionTextArea We hunt rats.");
        device.step("tap changeTextButton");
        device.waitFor("name=descriptionLabel text=\"We hunt rats.\"");
        assertEquals("We hunt rats.", guilds.getGuild("kn").getDescription());
        device.step("tap descriptionTextArea/closeButton");
        device.step("tap actionsTextButton");
        device.step("tap guildLogsTextButton");
        // newest first: the description, then the founding
        String screen = device.waitFor("name=logsTable");
        // Comparing positions in the dumped screen checks the order in which the log rows are
        // shown.
        assertTrue(screen.indexOf("Description changed") < screen.indexOf("Created"));
    }

    @Test
    public void createAGuildWhoseNameIsFreeAndLongEnough() {
        // Removing Fenna from the Knights lets her create a guild, which is not possible while she
        // is a member.
        guilds.getGuild("kn").getMembers().remove("Fenna");
        store.addCoins(account, 2000);
        device.logIn("demo@example.com", "demo1234");
        // premium from now: the world tells it on entering
        store.getRecords().setPremium(account, new AccountRecords.Premium(Premium.Tier.PremiumState.GOLD,
                System.currentTimeMillis() / 1000 + 86400));
        device.step("tap rejoinButton");
        device.waitFor("screen GameScreen");
        openGuildsWindow();
        device.step("tap createButton");
        device.step("type completeNameTextField Rangers");
        // tried as a new user would: a name too short, then one that is taken
        device.step("type nameTextField wo");
        device.step("tap createTextButton");
        device.step("tap confirmButton");
        device.waitFor("Guild name invalid");
        // Without this wait, the next tap could select the field's text, and typing would replace
        // "wo" instead of appending to it.
        pastDoubleTap();
        device.step("type nameTextField l");
        device.step("tap createTextButton");
        device.step("tap confirmButton");
        device.waitFor("Guild name in use");
        pastDoubleTap();
        device.step("type nameTextField f");
        device.step("tap createTextButton");
        device.step("tap confirmButton");
        // Creation is answered asynchronously, so the test keeps rendering frames until the store
        // holds "wolf" or twenty seconds pass.
        long end = System.currentTimeMillis() + 20_000;
        while (guilds.getGuild("wolf") == null && System.currentTimeMillis() < end) {
            device.frame();
        }
        assertEquals(GuildRole.LEADER, guilds.getGuild("wolf").getMembers().get("Fenna"));
        // Coins went from 2000 to 500, so this creation cost 1500.
        assertEquals(500, account.getCoins());
        // the world asks the client to enter again; it enters as the guild's leader
        device.waitFor("screen CharacterListScreen");
        device.step("tap rejoinButton");
        device.waitFor("screen GameScreen");
        openGuildsWindow();
        // After rejoining, Fenna's new guild is listed first, ahead of the others, and the create
        // button is disabled again.
        String screen = device.waitFor("name=guildList items=[RANGERS (WOLF), KNIGHTS (KN), WOLVES (WOL)]");
        assertTrue(screen.substring(screen.indexOf("name=createButton")).startsWith("name=createButton text=\"Create\" disabled"));
    }

    @Test
    public void leaveTheGuild() {
        openOwnGuild();
        device.step("tap actionsTextButton");
        device.step("tap leaveTextButton");
        device.step("tap confirmButton");
        // the world asks the client to enter again, now without a guild
        long end = System.currentTimeMillis() + 20_000;
        while (guilds.getGuild("kn").getMembers().containsKey("Fenna") && System.currentTimeMillis() < end) {
            device.frame();
        }
        assertNull(guilds.guildOf("Fenna"));
        // Index 0 is the founding entry, so the leave is expected as the second log entry.
        assertEquals(GuildLogType.LEFT, guilds.getGuild("kn").getLog().get(1).getAction());
    }

    @Test
    public void joinAGuildThatInvitedThePlayer() {
        guilds.getGuild("kn").getMembers().remove("Fenna");
        // Being on the Wolves' invite list is what makes their join action available to Fenna.
        guilds.getGuild("wol").getInvited().add("Fenna");
        openGuilds();
        device.step("tap WOLVES (WOL)");
        device.waitFor("name=nameLabel text=\"WOLVES (WOL)\"");
        device.step("tap actionsTextButton");
        device.step("tap joinTextButton");
        device.await(() -> guilds.guildOf("Fenna") != null);
        assertEquals(GuildRole.MEMBER, guilds.getGuild("wol").getMembers().get("Fenna"));
        // Joining uses up the invitation.
        assertTrue(guilds.getGuild("wol").getInvited().isEmpty());
    }

    @Test
    public void disbandTheGuild() {
        // Disbanding is done by the leader, so Fenna is raised to LEADER and Borin is lowered to
        // MEMBER.
        guilds.getGuild("kn").getMembers().put("Fenna", GuildRole.LEADER);
        guilds.getGuild("kn").getMembers().put("Borin", GuildRole.MEMBER);
        openOwnGuild();
        device.step("tap actionsTextButton");
        device.step("tap Disband");
        device.step("tap confirmButton");
        device.await(() -> guilds.getGuild("kn") == null);
    }

    @Test
    public void overthrowTheAbsentLeader() {
        // Borin's account has not logged in since the epoch
        openOwnGuild();
        device.step("tap actionsTextButton");
        device.step("tap overthrowTextButton");
        device.await(() -> guilds.getGuild("kn").getMembers().get("Fenna") == GuildRole.LEADER);
        assertEquals(GuildRole.MEMBER, guilds.getGuild("kn").getMembers().get("Borin"));
    }

    @Test
    public void inviteAPlayerInTheWorld() throws Exception {
        guilds.getGuild("kn").getMembers().put("Fenna", GuildRole.LEADER);
        guilds.getGuild("kn").getMembers().put("Borin", GuildRole.MEMBER);
        store.addCharacter(store.addAccount("other@example.com", "other1234"), "Brand", 10, 1,
                store.getWorlds().get(0));
        openOwnGuild();
        // Brand is logged into the world by a second client, so the invite targets a player who is
        // present in the world.
        new OtherPlayer().start("other@example.com", "other1234", "Brand");
        device.step("tap actionsTextButton");
        device.step("tap inviteTextButton");
        device.step("type invitePlayerTextField Brand");
        // the invite window's button, not the actions window's of the same name under it
        device.step("tap invitePlayerTextField/inviteTextButton");
        // the world keeps the invite, then answers with the guild, which the guild window shows
        device.await(() -> guilds.getGuild("kn").getInvited().contains("Brand")
                && device.context().getGame().getGuild().getPendingInvite() == null);
        // The invited tab shows the world's answer, so Brand appears there only after the await
        // above has passed.
        device.step("tap invitedButton");
        device.waitFor("Brand");
    }

    @Test
    public void handTheLeadToAMember() {
        guilds.getGuild("kn").getMembers().put("Fenna", GuildRole.LEADER);
        guilds.getGuild("kn").getMembers().put("Borin", GuildRole.MEMBER);
        openOwnGuild();
        device.step("tap actionsTextButton");
        device.step("tap changeRoleTextButton");
        device.step("tap playersSelectBox");
        device.step("tap Borin");
        // the list fades out
        device.frames(30);
        device.step("tap rolesSelectBox");
        device.step("tap Leader");
        // the list fades out
        device.frames(30);
        device.step("tap rolesSelectBox/changeRoleTextButton");
        // giving the lead away is confirmed first
        device.step("tap confirmButton");
        device.await(() -> guilds.getGuild("kn").getMembers().get("Borin") == GuildRole.LEADER);
        // Giving away the lead leaves the former leader as VICE_LEADER, not as MEMBER.
        assertEquals(GuildRole.VICE_LEADER, guilds.getGuild("kn").getMembers().get("Fenna"));
    }

    @Test
    public void renameARole() {
        guilds.getGuild("kn").getMembers().put("Fenna", GuildRole.LEADER);
        guilds.getGuild("kn").getMembers().put("Borin", GuildRole.MEMBER);
        openOwnGuild();
        device.step("tap actionsTextButton");
        device.step("tap renameRoleTextButton");
        device.step("tap rolesSelectBox");
        device.step("tap Member");
        // the list fades out
        device.frames(30);
        device.step("type roleNameTextField Squire");
        device.step("tap roleNameTextField/renameRoleTextButton");
        // Clearing getPendingRename shows that the client has handled the world's answer before
        // the members tab is read.
        device.await(() -> "Squire".equals(guilds.getGuild("kn").getRoleNames().get(GuildRole.MEMBER))
                && device.context().getGame().getGuild().getPendingRename() == null);
        device.step("tap membersButton");
        device.waitFor("Squire");
    }

    @Test
    public void kickAMemberAndWithdrawAnInvite() {
        guilds.getGuild("kn").getMembers().put("Fenna", GuildRole.LEADER);
        guilds.getGuild("kn").getMembers().put("Borin", GuildRole.MEMBER);
        // Ada has an invitation but is not a member, and the same kick window is used to withdraw
        // that invitation.
        guilds.getGuild("kn").getInvited().add("Ada");
        openOwnGuild();
        device.step("tap actionsTextButton");
        device.step("tap kickTextButton");
        device.step("tap playersSelectBox");
        device.step("tap Borin");
        // the list fades out
        device.frames(30);
        // the kick window's button, not the actions window's of the same name under it
        device.step("tap playersSelectBox/kickTextButton");
        device.step("tap confirmButton");
        // the client sends the next kick once the world's answer to this one has come
        device.await(() -> !guilds.getGuild("kn").getMembers().containsKey("Borin")
                && device.context().getGame().getGuild().getPendingKick() == null);
        device.step("tap playersSelectBox");
        device.step("tap Ada");
        // the list fades out
        device.frames(30);
        device.step("tap playersSelectBox/kickTextButton");
        device.step("tap confirmButton");
        // Kicking an invitee removes her from the invite list, and the list becomes empty because
        // Ada was the only entry.
        device.await(() -> guilds.getGuild("kn").getInvited().isEmpty());
    }

    @Test
    public void drawTheBadgeAndDrawAgainFreeWithinTheHour() {
        guilds.getGuild("kn").getMembers().put("Fenna", GuildRole.LEADER);
        // With 2000 coins, paying for the first save leaves 1000, as checked below.
        store.addCoins(account, 2000);
        openOwnGuild();
        device.step("tap actionsTextButton");
        device.step("tap changeGuildBadgeTextButton");
        device.step("tap badgeImage");
        device.step("tap saveButton");
        // the first save costs coins, after a confirmation
        device.waitFor("Save this badge for 1,000 shop coins?");
        device.step("tap confirmButton");
        // the client saves again once the world's answer to this save has come
        device.await(() -> guilds.getGuild("kn").getBadge() != null
                && device.context().getGame().getGuild().getBadge() == null);
        assertEquals(1000, account.getCoins());
        // This second save comes within the hour, so no confirmation is asked for and the coin
        // total stays at 1000.
        device.step("tap colorSwatch");
        device.step("tap badgeImage");
        device.step("tap saveButton");
        // The test takes a log of three entries as the sign that the second save has been handled.
        device.await(() -> guilds.getGuild("kn").getLog().size() == 3);
        assertEquals(1000, account.getCoins());
    }

    @Test
    public void importABadgeOfSixteenBySixteen() throws Exception {
        guilds.getGuild("kn").getMembers().put("Fenna", GuildRole.LEADER);
        store.addCoins(account, 2000);
        // a web host with two red pictures, one too big
        HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/", exchange -> {
            // A request for /big.png gets a 32 by 32 picture and any other path gets 16 by 16, so
            // only the second link has the accepted size.
            int size = exchange.getRequestURI().getPath().equals("/big.png") ? 32 : 16;
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics paint = image.getGraphics();
            paint.setColor(java.awt.Color.RED);
            paint.fillRect(0, 0, size, size);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            // The length sent is the PNG's exact byte count, which fixes the response size before
            // the body is written.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        web.start();
        String host = "http://127.0.0.1:" + web.getAddress().getPort();
        try {
            openOwnGuild();
            device.step("tap actionsTextButton");
            device.step("tap changeGuildBadgeTextButton");
            device.step("tap importButton");
            device.step("type linkTextField " + host + "/big.png");
            device.step("tap importTextButton");
            device.waitFor("Badge size invalid");
            pastDoubleTap();
            device.step("type linkTextField " + host + "/badge.png");
            device.step("tap importTextButton");
            // The link field closing shows that the import was accepted and the editor is back
            // with the imported picture.
            device.await(() -> !device.screen().contains("name=linkTextField"));
            device.step("tap saveButton");
            device.step("tap confirmButton");
            device.await(() -> guilds.getGuild("kn").getBadge() != null);
        } finally {
            web.stop(0);
        }
        // A 16 by 16 badge has 256 pixels, so indexes 0 and 255 are the first and last pixels, and
        // both are pure red.
        assertEquals(255, guilds.getGuild("kn").getBadge().getPixels(0).getRed());
        assertEquals(0, guilds.getGuild("kn").getBadge().getPixels(255).getGreen());
    }

    @Test
    public void aViceLeaderOverthrowsAfterThirtyDaysAndKicksOnlyBelowTheirRank() {
        guilds.getGuild("kn").getMembers().put("Fenna", GuildRole.VICE_LEADER);
        guilds.getGuild("kn").getInvited().add("Ada");
        // 31 days ago is just past the thirty-day absence that allows a vice leader to overthrow.
        borin.setLastLoginSeconds(System.currentTimeMillis() / 1000 - 31 * 86400);
        openOwnGuild();
        device.step("tap actionsTextButton");
        device.waitFor("name=overthrowTextButton");
        device.step("tap kickTextButton");
        // an invitation may be withdrawn; the leader can't be kicked
        String screen = device.waitFor("selected=Ada");
        // The text followed directly by a newline, with no " disabled" after it, means the kick
        // button is enabled while Ada is selected.
        assertTrue(screen.substring(screen.indexOf("selected=Ada")).contains("name=kickTextButton text=\"Kick\"\n"));
        device.step("tap playersSelectBox");
        device.step("tap Borin");
        device.frames(30);
        // With the leader selected, the same button is shown as disabled, because a vice leader
        // can't kick a higher rank.
        device.waitFor("name=kickTextButton text=\"Kick\" disabled");
    }
}
