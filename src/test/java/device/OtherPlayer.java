/*
 * Logs a second account in and puts one of its characters into a world, using the program's own
 * asset loaders, account connector and request queue, so a test can act as that player and read
 * what the world server sends it. start reads the server and version assets through Gdx, logs in
 * on the account server, swaps the login key it gets for the players list, then drops the account
 * connection and opens the world connection. send and received both go through that world
 * connection, so they work only after start has set it. Messages polled from it pile up in one
 * list that is kept across calls.
 */
package device;

import app.client.ServerInfo;
import app.config.ClientVersion;
import app.crypto.CryptoCodec;
import app.net.ActionQueue;
import app.net.ApiClient;
import app.net.RequestQueue;
import app.net.ServerConnector;
import app.proto.CaptchaProto;
import app.proto.ClientMessage;
import app.proto.PaymentTypeInfo.CharacterInfo;
import app.proto.ServerMessage;
import app.proto.ServerProto;
import app.protocol.GameRequests;
import app.server.ServerInfoLoader;
import app.server.VersionInfoLoader;
import app.sync.ClientInfoProvider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * A second player for the job tests: another account's character, logged in and in the world
 * headless through the program's own connections, as the login and character list screens do it.
 * Start it after the {@link Device}, whose assets it reads.
 */
public class OtherPlayer {

    /**
     * How long answer waits for each reply from the account server before it fails the test.
     */
    private static final long ANSWER_MILLIS = 20_000;

    private final RequestQueue worlds = new RequestQueue();
    /**
     * Grows with each call to received; a message that has been polled can't be polled again, so
     * it is kept here.
     */
    private final List<ServerProto.Message> received = new ArrayList<>();

    /**
     * Logs the account in on the account server, takes the character's world from the players list
     * and enters that world with the login key.
     */
    public void start(String email, String password, String characterName) throws Exception {
        InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        ServerInfo server = new ServerInfoLoader(resolver).load(null, "server", Gdx.files.internal("server"), null);
        ClientVersion version = new VersionInfoLoader(resolver).load(null, "version", Gdx.files.internal("version"), null);
        ClientInfoProvider info = new ClientInfoProvider(version,
                new app.platform.ApiClient(RuntimeEnvironment.getApplication()), () -> "other");
        ServerConnector accounts = new ServerConnector();
        ApiClient account = accounts.connect(server, version);
        account.setClientInfoProvider(info);
        CryptoCodec codec = account.getSecurity().getCodec();
        // The email is encrypted with the account connection's codec; the password is hashed
        // first, and then the hash's bytes are encrypted.
        account.send(ClientMessage.newBuilder().setLogin(ServerMessage.LoginRequest.newBuilder()
                .setCredentials(ServerMessage.LoginRequest.LoginData.newBuilder()
                        .setEmail(ByteString.copyFrom(codec.encrypt(email.getBytes())))
                        .setPassword(ByteString.copyFrom(codec.encrypt(codec.hash(password.getBytes()).getBytes())))))
                .build());
        // The first answer after the login request is read as the login key response, and the key
        // is sent back just as it came to ask for the players list.
        ByteString key = answer(account).getLoginKeyResponse().getLoginKey();
        account.send(ClientMessage.newBuilder()
                .setLoginKey(ServerMessage.LoginKeyRequest.newBuilder().setLoginKey(key)).build());
        CharacterInfo character = null;
        // If several characters have that name, the last one wins; if none does, character stays
        // null and the getHost call below throws a NullPointerException.
        for (CharacterInfo listed : answer(account).getPlayersResponse().getCharacterList()) {
            character = listed.getName().equals(characterName) ? listed : character;
        }
        // The key is decrypted with the account codec so it can be encrypted again below with the
        // world connection's own codec.
        byte[] loginKey = codec.decrypt(key.toByteArray());
        // Cancels the account connector's task; nothing more is read from the account server after
        // this.
        accounts.getActiveTask().cancel();
        ActionQueue world = worlds.connect(character.getHost(), character.getPort(), true);
        // send and received reach the world only through worlds.getConnection(), so this must come
        // before the connect request below.
        worlds.setConnection(world);
        world.setClientInfoProvider(info);
        // Enters the world with a connect request, wrapped in a settings update action, that
        // carries the re-encrypted login key and the character's name.
        send(ClientMessage.ActionMessage.newBuilder().setSettingsUpdate(CaptchaProto.SettingsUpdate.newBuilder()
                .setConnectRequest(GameRequests.ConnectRequest.newBuilder()
                        .setToken(ByteString.copyFrom(world.getSecurity().getCodec().encrypt(loginKey)))
                        .setCharacterName(characterName)))
                .build());
    }

    private static ServerMessage.Response answer(ApiClient account) throws InterruptedException {
        long end = System.currentTimeMillis() + ANSWER_MILLIS;
        ServerMessage.Response response = account.poll();
        // Polls every 10 ms until a response comes, the connection reports an error, or 20 seconds
        // pass; an error ends the wait early and its text goes into the failure message.
        while (response == null && account.getError() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            response = account.poll();
        }
        if (response == null) {
            throw new AssertionError("No answer from the account server: " + account.getError());
        }
        return response;
    }

    /**
     * Acts as this player: a step, a target, a chat line...
     */
    public void send(ClientMessage.ActionMessage message) {
        worlds.getConnection().send(message);
    }

    /**
     * @return every message the world server sent this player so far
     */
    public List<ServerProto.Message> received() {
        // Drains the world connection until poll gives null, then returns the whole list,
        // including messages gathered by earlier calls.
        for (ServerProto.Message message = worlds.getConnection().poll(); message != null;
                message = worlds.getConnection().poll()) {
            received.add(message);
        }
        return received;
    }

    public void close() {
        // Cancels the world queue's task; the messages already in received stay in the list.
        worlds.getActiveTask().cancel();
    }
}
