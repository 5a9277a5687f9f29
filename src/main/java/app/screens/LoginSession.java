/*
 * Runs one login exchange over a single ApiClient connection and records its outcome in fields
 * that callers check each frame. login or loginWithOtp sends encrypted credentials, then
 * pollLoginKey reads one response per frame until a GET_LOGIN_KEY reply arrives. On success the
 * decrypted key is stored in the AccountSession and the encrypted bytes are sent back. pollPlayers
 * then waits for GET_PLAYERS and restores the character data. Each end state sets a field (error,
 * loginError with banInfo, playersError or playersLoaded) and stops polling. sendStoredKey enters
 * the same path at the key step, using a key already held in the session.
 */
package app.screens;

import app.common.Credentials;
import app.core.CharacterActions;

import app.crypto.CryptoCodec;
import app.net.ApiClient;
import app.session.AccountSession;

import com.badlogic.gdx.Gdx;
import com.google.protobuf.ByteString;

import app.proto.ClientMessage;
import app.proto.ServerMessage;

public class LoginSession {
    private final AccountSession settings;
    private final ApiClient channel;
    /**
     * Set from the connection's error or from a failed key decryption; LoginScreen checks it
     * before the error codes.
     */
    private Exception error;
    private ServerMessage.LoginKeyResponse.LoginErrorCode loginError;
    private ServerMessage.LoginKeyResponse.BanInfo banInfo;
    private ServerMessage.PlayersResponse.PlayersErrorCode playersError;
    /**
     * Becomes true only after a successful players response has been restored into settings.
     */
    private boolean playersLoaded;

    LoginSession(AccountSession settings, ApiClient channel) {
        this.settings = settings;
        this.channel = channel;
    }

    public void sendStoredKey() {
        CryptoCodec codec = channel.getSecurity().getCodec();
        // The stored key is encrypted with this connection's codec before it is sent.
        byte[] keyBytes = codec.encrypt(settings.getLoginKey().toByteArray());
        sendLoginKey(keyBytes);
    }

    private void sendLoginKey(byte[] key) {
        ServerMessage.LoginKeyRequest message = ServerMessage.LoginKeyRequest.newBuilder()
                .setLoginKey(ByteString.copyFrom(key))
                .build();
        channel.send(ClientMessage.newBuilder().setLoginKey(message).build());
        pollPlayers();
    }

    public void login(String email, String password, Credentials.Info.CredentialsKey credentials) {
        ServerMessage.LoginRequest.LoginData body = buildCredentials(email, password).build();
        sendLoginRequest(body, credentials);
    }

    public void loginWithOtp(String email, String password, String otp, Credentials.Info.CredentialsKey credentials) {
        CryptoCodec codec = channel.getSecurity().getCodec();
        byte[] otpBytes = codec.encrypt(otp.getBytes());
        ServerMessage.LoginRequest.LoginData body = buildCredentials(email, password)
                .setOneTimePassword(ByteString.copyFrom(otpBytes))
                .build();
        sendLoginRequest(body, credentials);
    }

    private void sendLoginRequest(ServerMessage.LoginRequest.LoginData request, Credentials.Info.CredentialsKey credentials) {
        ServerMessage.LoginRequest auth = ServerMessage.LoginRequest.newBuilder()
                .setCredentials(request)
                .setCredentialsKey(credentials)
                .build();
        channel.send(ClientMessage.newBuilder().setLogin(auth).build());
        pollLoginKey();
    }

    private ServerMessage.LoginRequest.LoginData.Builder buildCredentials(String email, String password) {
        CryptoCodec codec = channel.getSecurity().getCodec();
        byte[] emailBytes = codec.encrypt(email.getBytes());
        // The password is hashed first and the hash's bytes are then encrypted; the email is only
        // encrypted. Both use the platform default charset through getBytes().
        byte[] passwordBytes = codec.encrypt(codec.hash(password.getBytes()).getBytes());
        return ServerMessage.LoginRequest.LoginData.newBuilder()
                .setEmail(ByteString.copyFrom(emailBytes))
                .setPassword(ByteString.copyFrom(passwordBytes));
    }

    /**
     * Runs once per frame through postRunnable. A connection error records the exception and stops
     * polling. An empty poll, or a response of any other type, is left unhandled and polling
     * continues on the next frame.
     */
    private void pollLoginKey() {
        Exception ex = channel.getError();
        if (ex != null) {
            error = ex;
            return;
        }
        ServerMessage.Response message = channel.poll();
        if (message == null) {
            // nothing received yet, poll again on the next frame
            Gdx.app.postRunnable(this::pollLoginKey);
            return;
        }
        if (message.getType() == ServerMessage.Response.Type.GET_LOGIN_KEY) {
            handleLoginKey(message.getLoginKeyResponse());
        } else {
            Gdx.app.postRunnable(this::pollLoginKey);
        }
    }

    /**
     * On SUCCESSFUL, the key is decrypted for storage, but the still-encrypted bytes as received
     * are what is sent back in the key request. A decryption failure records the exception and
     * returns before anything is stored or sent. Any other status records the code together with
     * the ban info.
     */
    private void handleLoginKey(ServerMessage.LoginKeyResponse response) {
        if (response.getStatus() == ServerMessage.LoginKeyResponse.LoginErrorCode.SUCCESSFUL) {
            CryptoCodec codec = channel.getSecurity().getCodec();
            byte[] keyBytes = response.getLoginKey().toByteArray();
            ByteString loginKey;
            try {
                byte[] storedKey = codec.decrypt(keyBytes);
                loginKey = ByteString.copyFrom(storedKey);
            } catch (Exception e) {
                error = e;
                return;
            }
            settings.setLoginKey(loginKey);
            sendLoginKey(keyBytes);
        } else {
            loginError = response.getStatus();
            banInfo = response.getBanInfo();
        }
    }

    /**
     * Same frame-by-frame loop as pollLoginKey, but it waits for a GET_PLAYERS response.
     */
    private void pollPlayers() {
        Exception ex = channel.getError();
        if (ex != null) {
            error = ex;
            return;
        }
        ServerMessage.Response message = channel.poll();
        if (message == null) {
            Gdx.app.postRunnable(this::pollPlayers);
            return;
        }
        if (message.getType() == ServerMessage.Response.Type.GET_PLAYERS) {
            handlePlayersList(message.getPlayersResponse());
        } else {
            Gdx.app.postRunnable(this::pollPlayers);
        }
    }

    /**
     * restoreState fills settings from the response using the codec; playersLoaded is set only
     * after it returns without throwing.
     */
    private void handlePlayersList(ServerMessage.PlayersResponse response) {
        if (response.getStatus() == ServerMessage.PlayersResponse.PlayersErrorCode.SUCCESSFUL) {
            CryptoCodec codec = channel.getSecurity().getCodec();
            CharacterActions.restoreState(response, settings, codec);
            playersLoaded = true;
        } else {
            playersError = response.getStatus();
        }
    }

    public ServerMessage.LoginKeyResponse.BanInfo getBanInfo() {
        return banInfo;
    }

    public Exception getError() {
        return error;
    }

    public ServerMessage.LoginKeyResponse.LoginErrorCode getLoginError() {
        return loginError;
    }

    public ServerMessage.PlayersResponse.PlayersErrorCode getPlayersError() {
        return playersError;
    }

    public boolean isPlayersLoaded() {
        return playersLoaded;
    }
}
