// Stands in for the game's servers: the account server, one world server and its stream server
// (the world's port + 100), listening on this machine and sharing one Store and one Handshake, and
// the web addresses that the client pings to time the world list's regions (port 80). The world's
// players are told when the servers shut down and when the global war starts or ends.
package server;

import app.proto.BenefitTemplate.Kind.BenefitType;
import app.proto.ModerationPackets.Roles.PlayerRole;
import app.proto.ServerProto;

import proto.SyncProto;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Starts the stand-in servers. Run it as a program ({@code main}) or from a test ({@link #start}).
 */
public class StandInServers implements Closeable {

    public static final int ACCOUNT_PORT = 7171;
    public static final int WORLD_PORT = 7000;
    public static final int STREAM_PORT_OFFSET = 100;

    private final Store store = new Store();
    private final Handshake handshake = new Handshake();
    private final FrameServer accountServer;
    private final FrameServer worldServer;
    private final FrameServer streamServer;
    private final RegionPingServer regionPingServer;

    private StandInServers(int accountPort, int worldPort) throws IOException {
        Store.World world = store.addWorld("Stand-in", InetAddress.getLoopbackAddress().getHostAddress(), worldPort, false);
        accountServer = new FrameServer("account", accountPort, handshake, new AccountServer(store));
        worldServer = new FrameServer("world", worldPort, handshake, new WorldServer(store, world));
        streamServer = new FrameServer("stream", worldPort + STREAM_PORT_OFFSET, handshake, store.getStreams());
        regionPingServer = new RegionPingServer(store, RegionPingServer.PORT);
        store.watchGlobalWar(this::tellGlobalWar);
    }

    /**
     * Starts the account server on accountPort, a world server on worldPort and its stream server on
     * worldPort + 100.
     */
    public static StandInServers start(int accountPort, int worldPort) throws IOException {
        return new StandInServers(accountPort, worldPort);
    }

    public Store getStore() {
        return store;
    }

    public Handshake getHandshake() {
        return handshake;
    }

    /**
     * Tells every player in the world that the servers shut down in that many seconds, and closes
     * them then.
     */
    public void shutDown(int seconds) {
        tellShutdown(seconds);
        Thread closing = new Thread(() -> {
            try {
                Thread.sleep(seconds * 1000L);
                close();
            } catch (InterruptedException | IOException e) {
                // closed already
            }
        }, "shutdown");
        closing.setDaemon(true);
        closing.start();
    }

    private void tellShutdown(int seconds) {
        tellPlayers(SyncProto.SyncMessage.newBuilder().setShutdownNotice(SyncProto.ShutdownNotice.newBuilder()
                .setKind(SyncProto.ShutdownNotice.Kind.SHUTTING_DOWN).setSecondsLeft(seconds)).build());
    }

    /**
     * The players are told that the global war ended where it was, and that it started where it is
     * now.
     */
    private void tellGlobalWar(Store.World before, Store.World after) {
        if (before != null) {
            tellPlayers(SyncProto.SyncMessage.newBuilder()
                    .setGlobalWarEnded(SyncProto.SyncMessage.GlobalWarEnded.getDefaultInstance()).build());
        }
        if (after != null) {
            tellPlayers(SyncProto.SyncMessage.newBuilder()
                    .setGlobalWarStarted(SyncProto.SyncMessage.GlobalWarStarted.getDefaultInstance()).build());
        }
    }

    /**
     * Sends the message to every client that has a character in the world.
     */
    private void tellPlayers(SyncProto.SyncMessage message) {
        for (Connection connection : worldServer.getConnections()) {
            try {
                if (connection.getCharacter() != null) {
                    connection.send(ServerProto.Message.newBuilder()
                            .setPayload(ServerProto.Payload.newBuilder().setSync(message)).build());
                }
            } catch (IOException e) {
                // the client left
            }
        }
    }

    /**
     * Tells the players in the world that the servers shut down now, and closes them.
     */
    @Override
    public void close() throws IOException {
        tellShutdown(0);
        accountServer.close();
        worldServer.close();
        streamServer.close();
        regionPingServer.close();
    }

    /**
     * Arguments: [account port] [world port] [email password [role]]... — each email/password pair
     * is added as an account with one character on the world, the role (a PlayerRole name, such as
     * ADMIN) making it staff.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        StandInServers servers = run(args);
        // stopping the program tells the players in the world
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                servers.close();
            } catch (IOException e) {
                // closing anyway
            }
        }));
        Thread.currentThread().join();
    }

    /** The coins that the first account's character has earned as a publisher, for the staff to credit. */
    static final long PUBLISHER_EARNINGS = 500;

    /** The task master's resettable task (data/quests.data), offered again once it was done. */
    static final int RESETTABLE_TASK = 4;

    /**
     * Starts the servers as the program's arguments ask (see main) and seeds what their accounts
     * may try: each account has a Twitch drop of 500 transferable coins and a premium prize to
     * claim, its character has done the task master's task once, the first account's character
     * has publisher earnings.
     */
    public static StandInServers run(String... args) throws IOException {
        int accountPort = args.length > 0 ? Integer.parseInt(args[0]) : ACCOUNT_PORT;
        int worldPort = args.length > 1 ? Integer.parseInt(args[1]) : WORLD_PORT;
        StandInServers servers = start(accountPort, worldPort);
        Store store = servers.store;
        Store.World world = store.getWorlds().get(0);
        boolean first = true;
        for (int i = 2; i + 1 < args.length; i += 2) {
            Store.Account account = store.addAccount(args[i], args[i + 1]);
            // Vocation 1 is the first hero class.
            Store.Character character = store.addCharacter(account, "Player" + account.getId(), 1, 1, world);
            if (i + 2 < args.length && !args[i + 2].contains("@")) {
                store.getModeration().setRole(account, PlayerRole.valueOf(args[i + 2]));
                i++;
            }
            store.getSocialLinks().addDrop(account, BenefitType.TRANSFERABLE_COINS_500);
            store.getRecords().setPremiumPrizes(account, 1);
            character.getCompletedQuests().add(RESETTABLE_TASK);
            if (first) {
                store.getAdmin().addPublisherEarnings(character.getName(), PUBLISHER_EARNINGS);
                first = false;
            }
        }
        System.out.println("Stand-in servers: account 127.0.0.1:" + accountPort + ", world " + worldPort
                + ", stream " + (worldPort + STREAM_PORT_OFFSET) + ", region pings " + RegionPingServer.PORT);
        return servers;
    }

}
