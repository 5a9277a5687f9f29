// Stands in for the game's account server: sign-up, logins (with one-time passwords), login keys,
// the account's players, character creation, the world list, account recovery, password changes
// and one-time password set-up, answered from the Store.
package server;

import app.crypto.CryptoCodec;
import app.proto.ClientMessage;
import app.proto.FilterProtocol.Filter;
import app.proto.ServerMessage.ChangePasswordRequest;
import app.proto.ServerMessage.CreateAccountRequest;
import app.proto.ServerMessage.CreateAccountResponse;
import app.proto.ServerMessage.CreatePlayerRequest;
import app.proto.ServerMessage.CreatePlayerResponse;
import app.proto.ServerMessage.ListWorldsRequest;
import app.proto.ModerationPackets.ModerationEntry;
import app.proto.ServerMessage.LoginKeyRequest;
import app.proto.ServerMessage.LoginKeyResponse;
import app.proto.ServerMessage.LoginRequest;
import app.proto.ServerMessage.OtpRequest;
import app.proto.ServerMessage.OtpResponse;
import app.proto.ServerMessage.PasswordResult;
import app.proto.ServerMessage.PlayersResponse;
import app.proto.ServerMessage.RecoverAccountRequest;
import app.proto.ServerMessage.RecoverResult;
import app.proto.ServerMessage.Response;
import app.proto.ServerMessage.WorldsResponse;

import com.google.protobuf.ByteString;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Answers the account requests of one stand-in account server. Every login key, token and
 * password arrives encrypted with the connection's codec; a password comes as the client's hash.
 */
public class AccountServer implements FrameServer.Handler {

    private final Store store;

    public AccountServer(Store store) {
        this.store = store;
    }

    @Override
    public void handle(Connection connection, ByteString data) throws IOException {
        ClientMessage message = ClientMessage.parseFrom(data);
        switch (message.getRequestCase()) {
            case LOGIN:
                login(connection, message.getLogin());
                break;
            case LOGIN_KEY:
                loginKey(connection, message.getLoginKey());
                break;
            case LIST_WORLDS:
                listWorlds(connection, message.getListWorlds());
                break;
            case CREATE_ACCOUNT:
                createAccount(connection, message.getCreateAccount());
                break;
            case CREATE_PLAYER:
                createPlayer(connection, message.getCreatePlayer());
                break;
            case RECOVER_ACCOUNT:
                recoverAccount(connection, message.getRecoverAccount());
                break;
            case CHANGE_PASSWORD:
                changePassword(connection, message.getChangePassword());
                break;
            case OTP_REQUEST:
                setOneTimePassword(connection, message.getOtpRequest());
                break;
            default:
                break;
        }
    }

    private static String decryptText(CryptoCodec codec, ByteString data) {
        return new String(codec.decrypt(data.toByteArray()), StandardCharsets.UTF_8);
    }

    /**
     * The account whose login key the token carries, or null for a key that the store does not
     * know or data that the codec cannot open.
     */
    private Store.Account accountForToken(CryptoCodec codec, ByteString token) {
        try {
            return store.accountForLoginKey(codec.decrypt(token.toByteArray()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A wrong email or password, and a wrong one-time password, answer INVALID_LOGIN; an account
     * with a one-time password secret that was sent none answers OTP_REQUIRED_AND_NOT_SET.
     */
    private void login(Connection connection, LoginRequest request) throws IOException {
        CryptoCodec codec = connection.getCodec();
        LoginRequest.LoginData credentials = request.getCredentials();
        Store.Account account = store.authenticate(decryptText(codec, credentials.getEmail()),
                decryptText(codec, credentials.getPassword()));
        LoginKeyResponse.Builder response = LoginKeyResponse.newBuilder();
        if (account == null) {
            response.setStatus(LoginKeyResponse.LoginErrorCode.INVALID_LOGIN);
        } else if (account.getBan() != null) {
            Store.Ban ban = account.getBan();
            response.setStatus(LoginKeyResponse.LoginErrorCode.BANNED)
                    .setBanInfo(LoginKeyResponse.BanInfo.newBuilder()
                            .setReason(ModerationEntry.ReportReason.forNumber(ban.getReason()))
                            .setDurationHours(ban.getDurationHours())
                            .setPublicComments(ban.getPublicComments()));
        } else if (account.getOneTimePasswordSecret() != null && credentials.getOneTimePassword().isEmpty()) {
            response.setStatus(LoginKeyResponse.LoginErrorCode.OTP_REQUIRED_AND_NOT_SET);
        } else if (account.getOneTimePasswordSecret() != null
                && !OneTimePassword.matches(account.getOneTimePasswordSecret(),
                        decryptText(codec, credentials.getOneTimePassword()), System.currentTimeMillis())) {
            response.setStatus(LoginKeyResponse.LoginErrorCode.INVALID_LOGIN);
        } else {
            response.setStatus(LoginKeyResponse.LoginErrorCode.SUCCESSFUL)
                    .setLoginKey(ByteString.copyFrom(codec.encrypt(store.newLoginKey(account))));
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.GET_LOGIN_KEY)
                .setLoginKeyResponse(response)
                .build());
    }

    /**
     * The key comes back encrypted as the login answer sent it; it logs the connection in and is
     * answered with the account's players.
     */
    private void loginKey(Connection connection, LoginKeyRequest request) throws IOException {
        CryptoCodec codec = connection.getCodec();
        Store.Account account = accountForToken(codec, request.getLoginKey());
        PlayersResponse.Builder response = PlayersResponse.newBuilder();
        if (account == null) {
            response.setStatus(PlayersResponse.PlayersErrorCode.INVALID_LOGIN_KEY);
        } else {
            connection.setAccount(account);
            response.setStatus(PlayersResponse.PlayersErrorCode.SUCCESSFUL)
                    .setLastLogin(account.getLastLoginSeconds())
                    .setDataBlock(ByteString.copyFrom(codec.encrypt(account.getEmail().getBytes(StandardCharsets.UTF_8))));
            for (Store.Character character : account.getCharacters()) {
                app.proto.PaymentTypeInfo.CharacterInfo.Builder entry = response.addCharacterBuilder()
                        .setName(character.getName())
                        .setLevel(character.getLevel())
                        .setVocation(character.getVocation());
                Store.World world = character.getWorld();
                if (world != null) {
                    entry.setHost(world.getHost())
                            .setPort(world.getPort())
                            .setServerId(world.getIndex())
                            .setServer(world.getName())
                            .setOpenPvp(world.isPvp());
                }
            }
            account.setLastLoginSeconds(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.GET_PLAYERS)
                .setPlayersResponse(response)
                .build());
    }

    private void listWorlds(Connection connection, ListWorldsRequest request) throws IOException {
        WorldsResponse.Builder response = WorldsResponse.newBuilder();
        if (accountForToken(connection.getCodec(), request.getToken()) == null) {
            response.setStatus(WorldsResponse.Status.OUT_OF_SYNC);
        } else {
            response.setStatus(WorldsResponse.Status.SUCCESSFUL);
            for (Store.World world : store.getWorlds()) {
                response.addWorldsBuilder()
                        .setName(world.getName())
                        .setPvp(world.isPvp())
                        .setHost(world.getHost())
                        .setPort(world.getPort())
                        .setServerId(world.getIndex())
                        .setOnline(true);
            }
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.LIST_WORLDS)
                .setWorldsResponse(response)
                .build());
    }

    /**
     * A new account is logged in on this connection at once: its session data is its first login
     * key. A referral names a tag that the store keeps or an existing character.
     */
    private void createAccount(Connection connection, CreateAccountRequest request) throws IOException {
        CryptoCodec codec = connection.getCodec();
        CreateAccountResponse.Builder response = CreateAccountResponse.newBuilder();
        String email = decryptText(codec, request.getEmail());
        if (store.findAccount(email) != null) {
            response.setStatus(CreateAccountResponse.Status.EMAIL_IN_USE);
        } else if (request.hasReferralInfo() && !isKnownReferral(request.getReferralInfo())) {
            response.setStatus(CreateAccountResponse.Status.INVALID_REFERRAL);
        } else {
            Store.Account account = store.createAccount(email, decryptText(codec, request.getPassword()));
            connection.setAccount(account);
            response.setStatus(CreateAccountResponse.Status.SUCCESSFUL)
                    .setSessionData(ByteString.copyFrom(codec.encrypt(store.newLoginKey(account))));
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.CREATE_ACCOUNT)
                .setCreateAccount(response)
                .build());
    }

    private boolean isKnownReferral(Filter referral) {
        if (!referral.getTag().isEmpty()) {
            return store.isReferralTag(referral.getTag());
        }
        return store.findCharacter(referral.getName()) != null;
    }

    /**
     * The character starts at level 1 on no world; a name that any account has already is
     * refused.
     */
    private void createPlayer(Connection connection, CreatePlayerRequest request) throws IOException {
        CreatePlayerResponse.Builder response = CreatePlayerResponse.newBuilder();
        Store.Account account = accountForToken(connection.getCodec(), request.getToken());
        if (account == null) {
            response.setStatus(CreatePlayerResponse.CreatePlayerStatus.OUT_OF_SYNC);
        } else if (store.findCharacter(request.getName()) != null) {
            response.setStatus(CreatePlayerResponse.CreatePlayerStatus.NAME_NOT_AVAILABLE);
        } else {
            store.addCharacter(account, request.getName(), 1, request.getVocation(), null);
            response.setStatus(CreatePlayerResponse.CreatePlayerStatus.SUCCESSFUL);
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.CREATE_PLAYER)
                .setCreatePlayerResponse(response)
                .build());
    }

    /**
     * Sends the recovery code of a known email; the stand-in has no mail, so it prints the code
     * and keeps it in the store. A second request while a code is pending is refused.
     */
    private void recoverAccount(Connection connection, RecoverAccountRequest request) throws IOException {
        RecoverResult.Builder response = RecoverResult.newBuilder();
        Store.Account account = store.findAccount(decryptText(connection.getCodec(), request.getEmail()));
        if (account == null) {
            response.setStatus(RecoverResult.Status.INVALID_EMAIL);
        } else if (account.getRecoveryCode() != null) {
            response.setStatus(RecoverResult.Status.EMAIL_SENT_ALREADY);
        } else {
            String code = store.newRecoveryCode(account);
            System.out.println("Recovery code for " + account.getEmail() + ": " + code);
            response.setStatus(RecoverResult.Status.SUCCESSFUL);
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.RECOVER_ACCOUNT)
                .setRecoverResult(response)
                .build());
    }

    /**
     * The credentials are either the email and a recovery code, or the login key and the old
     * password.
     */
    private void changePassword(Connection connection, ChangePasswordRequest request) throws IOException {
        CryptoCodec codec = connection.getCodec();
        ChangePasswordRequest.Credentials credentials = request.getCredentials();
        Store.Account account;
        if (!credentials.getEmail().isEmpty()) {
            account = store.findAccount(decryptText(codec, credentials.getEmail()));
            if (account != null && (account.getRecoveryCode() == null
                    || !account.getRecoveryCode().equals(decryptText(codec, credentials.getCode())))) {
                account = null;
            }
        } else {
            account = accountForToken(codec, credentials.getKey());
            if (account != null && !store.hasPassword(account, decryptText(codec, credentials.getOldPassword()))) {
                account = null;
            }
        }
        PasswordResult.Builder response = PasswordResult.newBuilder();
        if (account == null) {
            response.setStatus(PasswordResult.Status.INVALID_AUTH);
        } else {
            store.setPassword(account, decryptText(codec, request.getNewPassword()));
            account.setRecoveryCode(null);
            response.setStatus(PasswordResult.Status.SUCCESSFUL);
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.CHANGE_PASSWORD)
                .setPasswordResult(response)
                .build());
    }

    /**
     * The secret field carries the account's login key. With a username (the new Base32 secret)
     * and a password (a code of it) the secret is set once the code matches; without them the
     * account's secret is removed.
     */
    private void setOneTimePassword(Connection connection, OtpRequest request) throws IOException {
        CryptoCodec codec = connection.getCodec();
        OtpResponse.Builder response = OtpResponse.newBuilder();
        Store.Account account = accountForToken(codec, request.getSecret());
        if (account == null) {
            response.setResultCode(OtpResponse.ResultCode.OUT_OF_SYNC);
        } else if (!request.hasUsername()) {
            account.setOneTimePasswordSecret(null);
            response.setResultCode(OtpResponse.ResultCode.SUCCESSFUL);
        } else {
            String secret = decryptText(codec, request.getUsername());
            if (OneTimePassword.matches(secret, decryptText(codec, request.getPassword()), System.currentTimeMillis())) {
                account.setOneTimePasswordSecret(secret);
                response.setResultCode(OtpResponse.ResultCode.SUCCESSFUL);
            } else {
                response.setResultCode(OtpResponse.ResultCode.OTP_MISMATCH);
            }
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.SET_ONE_TIME_PASSWORD)
                .setOtpResponse(response)
                .build());
    }

}
