// Stands in for the game's account server: sign-up, logins (with one-time passwords), login keys,
// the account's players, character creation, deletion, restoring, renaming and moving to another
// world or to the global war, the world list, account recovery, password and email changes,
// one-time password set-up and the account's coin balance, answered from the Store.
package server;

import app.crypto.CryptoCodec;
import app.proto.BenefitTemplate.ChangeNameRequest;
import app.proto.BenefitTemplate.ChangeNameResult;
import app.proto.BenefitTemplate.ChangeRequest;
import app.proto.BenefitTemplate.ChangeResult;
import app.proto.BenefitTemplate.DeleteRequest;
import app.proto.BenefitTemplate.DeleteResponse;
import app.proto.BenefitTemplate.EmailChange;
import app.proto.BenefitTemplate.EmailChangeResponse;
import app.proto.ClientMessage;
import app.proto.FilterProtocol.Filter;
import app.proto.MarketMessage.MarketReply;
import app.proto.MarketMessage.MarketRequest;
import app.proto.MarketMessage.UpdatePendingCoinsResult;
import app.proto.PaymentTypeInfo.CharacterInfo;
import app.proto.ServerMessage.ChangePasswordRequest;
import app.proto.ServerMessage.CreateAccountRequest;
import app.proto.ServerMessage.CreateAccountResponse;
import app.proto.ServerMessage.CreatePlayerRequest;
import app.proto.ServerMessage.CreatePlayerResponse;
import app.proto.ServerMessage.GetDeletedPlayersRequest;
import app.proto.ServerMessage.GetDeletedPlayersResponse;
import app.proto.ServerMessage.GlobalWarRequest;
import app.proto.ServerMessage.JoinResult;
import app.proto.ServerMessage.JoinWarRequest;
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
import app.proto.ServerMessage.UndeletePlayerRequest;
import app.proto.ServerMessage.UndeletePlayerResponse;
import app.proto.ServerMessage.WarStatus;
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

    /** The coins that renaming a character costs, as ChangeNameScreen shows it. */
    static final int CHANGE_NAME_PRICE = 500;
    /** The coins that changing the email costs, as ChangeEmailScreen shows it. */
    static final int CHANGE_EMAIL_PRICE = 500;
    /** The coins that moving a character to another world costs, as ChangeServersScreen shows it. */
    static final int CHANGE_WORLD_PRICE = 1000;

    private final Store store;
    private final AccountActions actions;

    public AccountServer(Store store) {
        this.store = store;
        this.actions = new AccountActions(store);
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
            case CHANGE_EMAIL:
                changeEmail(connection, message.getChangeEmail());
                break;
            case CHANGE_NAME:
                changeName(connection, message.getChangeName());
                break;
            case CHANGE_WORLD:
                changeWorld(connection, message.getChangeWorld());
                break;
            case DELETE_CHARACTER:
                deleteCharacter(connection, message.getDeleteCharacter());
                break;
            case GET_DELETED_PLAYERS:
                getDeletedPlayers(connection, message.getGetDeletedPlayers());
                break;
            case UNDELETE_PLAYER:
                undeletePlayer(connection, message.getUndeletePlayer());
                break;
            case GET_GLOBAL_WAR:
                getGlobalWar(connection, message.getGetGlobalWar());
                break;
            case JOIN_WAR:
                joinWar(connection, message.getJoinWar());
                break;
            case CHARACTER_MARKET:
                characterMarket(connection, message.getCharacterMarket());
                break;
            case GET_PAYMENTS:
            case CALCULATE_TRANSFERABLE_COINS:
            case CREATE_PAYMENT:
            case CANCEL_PAYMENT:
            case COINS_HISTORY:
            case CLAIM_COUPON:
            case BUY_PREMIUM:
            case GET_REFERRALS:
            case CLAIM_REFERRAL:
            case DELETE_REFERRAL:
            case DELETE_ACCOUNT:
            case ADD_PREMIUM_PROMOTION:
            case CLAIM:
                actions.handle(connection, message);
                break;
            case GET_SOCIAL_ACCOUNT_INFO:
            case SET_SOCIAL_ACCOUNT_INFO:
            case CLAIM_TWITCH_DROP:
            case FOLLOW_SOCIAL_MEDIA:
            case GET_FOLLOWED_SOCIAL_MEDIAS:
                store.getSocialLinks().handle(connection, message);
                break;
            case ADMIN:
            case ADD_ADMIN_ENTRY:
            case SHOP_COIN_CONVERSION:
            case CREDIT_REQUEST:
            case CREATE_COUPON:
                store.getAdmin().handle(connection, message);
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
                    .setCoins(account.getCoins())
                    .setDataBlock(ByteString.copyFrom(codec.encrypt(account.getEmail().getBytes(StandardCharsets.UTF_8))));
            for (Store.Character character : account.getCharacters()) {
                response.addCharacter(characterInfo(character));
            }
            actions.describeAccount(account, response);
            store.getAdmin().describeAccount(account, response);
            account.setLastLoginSeconds(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.GET_PLAYERS)
                .setPlayersResponse(response)
                .build());
    }

    /**
     * A character as the players list shows it, with the experience it has; one on no world yet
     * has server id 0. A character at the global war is on the war's world, its own world is the
     * original server, and its war message names the war's world.
     */
    private static CharacterInfo characterInfo(Store.Character character) {
        CharacterInfo.Builder entry = CharacterInfo.newBuilder()
                .setName(character.getName())
                .setLevel(character.getLevel())
                .setExperience(character.getExperience())
                .setVocation(character.getVocation())
                .setPlayTime(character.getPlayTime());
        Store.World world = character.getWorld();
        if (world != null) {
            entry.setHost(world.getHost())
                    .setPort(world.getPort())
                    .setServerId(world.getIndex())
                    .setServer(world.getName())
                    .setOpenPvp(world.isPvp());
        }
        if (character.getHomeWorld() != null) {
            entry.setOriginalServer(character.getHomeWorld().getName())
                    .setGlobalWarMessage(world.getName());
        }
        return entry.build();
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
                        .setPlayers(world.getOnline().count())
                        .setPeakPlayers(world.getOnline().getPeak())
                        .setOnline(true)
                        .setHidden(world == store.getGlobalWarWorld() || world.isHidden());
            }
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.LIST_WORLDS)
                .setWorldsResponse(response)
                .build());
    }

    /**
     * A new account is logged in on this connection at once: its session data is its first login
     * key. A referral names a tag that the store keeps or an existing character. Quick play's
     * request names the client's language code instead of its client info: that account is a guest
     * until it gets an email and password.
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
            account.setGuest(request.hasClientCode() && !request.hasClientInfo());
            connection.setAccount(account);
            actions.addReferral(account, request);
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

    /**
     * With credentials (the current email and password) the change costs CHANGE_EMAIL_PRICE coins;
     * a guest account completes its registration without them, for nothing. The new password hash
     * becomes the account's password and the account is a guest no longer.
     */
    private void changeEmail(Connection connection, EmailChange request) throws IOException {
        CryptoCodec codec = connection.getCodec();
        EmailChangeResponse.Builder response = EmailChangeResponse.newBuilder();
        Store.Account account = accountForToken(codec, request.getAccountId());
        int price = request.hasCredentials() ? CHANGE_EMAIL_PRICE : 0;
        if (account == null) {
            response.setStatus(EmailChangeResponse.Status.OUT_OF_SYNC);
        } else if (request.hasCredentials()
                ? !account.getEmail().equals(decryptText(codec, request.getCredentials().getEmail()))
                        || !store.hasPassword(account, decryptText(codec, request.getCredentials().getPassword()))
                : !account.isGuest()) {
            response.setStatus(EmailChangeResponse.Status.INVALID_AUTH);
        } else if (!store.spendCoins(account, price)) {
            response.setStatus(EmailChangeResponse.Status.OUT_OF_SYNC);
        } else if (!store.changeEmail(account, decryptText(codec, request.getNewEmail()))) {
            store.addCoins(account, price);
            response.setStatus(EmailChangeResponse.Status.EMAIL_IN_USE);
        } else {
            store.setPassword(account, decryptText(codec, request.getNewPasswordHash()));
            account.setGuest(false);
            response.setStatus(EmailChangeResponse.Status.SUCCESSFUL);
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.CHANGE_EMAIL)
                .setEmailChange(response)
                .build());
    }

    /**
     * Renaming costs CHANGE_NAME_PRICE coins, nothing on a guest account; a cost other than that
     * price answers DISCOUNT_MISMATCH, a name that another character has NAME_NOT_AVAILABLE, and a
     * character of another account or too few coins OUT_OF_SYNC.
     */
    private void changeName(Connection connection, ChangeNameRequest request) throws IOException {
        ChangeNameResult.Builder response = ChangeNameResult.newBuilder();
        Store.Account account = accountForToken(connection.getCodec(), request.getKey());
        Store.Character character = account == null ? null : account.getCharacter(request.getCharacterName());
        int price = account != null && account.isGuest() ? 0 : CHANGE_NAME_PRICE;
        if (character == null) {
            response.setStatus(ChangeNameResult.Status.OUT_OF_SYNC);
        } else if (request.getCost() != price) {
            response.setStatus(ChangeNameResult.Status.DISCOUNT_MISMATCH);
        } else if (!store.spendCoins(account, price)) {
            response.setStatus(ChangeNameResult.Status.OUT_OF_SYNC);
        } else if (!store.renameCharacter(character, request.getNewName())) {
            store.addCoins(account, price);
            response.setStatus(ChangeNameResult.Status.NAME_NOT_AVAILABLE);
        } else {
            response.setStatus(ChangeNameResult.Status.SUCCESSFUL);
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.CHANGE_NAME)
                .setChangeNameResult(response)
                .build());
    }

    /**
     * Moves one of the account's characters to another world for CHANGE_WORLD_PRICE coins. Open
     * PvP worlds take only a transferring character, which no stand-in character is, and a
     * character at the global war stays. Every refusal answers OUT_OF_SYNC: the client has checked
     * all of it before asking.
     */
    private void changeWorld(Connection connection, ChangeRequest request) throws IOException {
        ChangeResult.Builder response = ChangeResult.newBuilder();
        Store.Account account = accountForToken(connection.getCodec(), request.getAuth());
        Store.Character character = account == null ? null : account.getCharacter(request.getName());
        Store.World world = null;
        for (Store.World candidate : store.getWorlds()) {
            if (candidate.getIndex() == request.getServerId()) {
                world = candidate;
            }
        }
        if (character == null || world == null || world == character.getWorld() || world.isPvp()
                || world == store.getGlobalWarWorld() || character.getHomeWorld() != null
                || request.getPrice() != CHANGE_WORLD_PRICE || !store.spendCoins(account, CHANGE_WORLD_PRICE)) {
            response.setCode(ChangeResult.Code.OUT_OF_SYNC);
        } else {
            character.setWorld(world);
            response.setCode(ChangeResult.Code.SUCCESSFUL);
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.CHANGE_WORLD)
                .setChangeResult(response)
                .build());
    }

    private void deleteCharacter(Connection connection, DeleteRequest request) throws IOException {
        DeleteResponse.Builder response = DeleteResponse.newBuilder();
        Store.Account account = accountForToken(connection.getCodec(), request.getSessionKey());
        Store.Character character = account == null ? null : account.getCharacter(request.getCharacterName());
        if (character == null) {
            response.setStatus(DeleteResponse.Status.OUT_OF_SYNC);
        } else {
            store.deleteCharacter(account, character);
            response.setStatus(DeleteResponse.Status.SUCCESSFUL);
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.DELETE_CHARACTER)
                .setDeleteCharacter(response)
                .build());
    }

    /**
     * The account is named by its email (the players list gave it to the client); an email that
     * the store does not know has no deleted characters.
     */
    private void getDeletedPlayers(Connection connection, GetDeletedPlayersRequest request) throws IOException {
        GetDeletedPlayersResponse.Builder response = GetDeletedPlayersResponse.newBuilder();
        Store.Account account = store.findAccount(decryptText(connection.getCodec(), request.getEmail()));
        if (account != null) {
            for (Store.Character character : account.getDeletedCharacters()) {
                response.addPlayers(characterInfo(character));
            }
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.GET_DELETED_PLAYERS)
                .setGetDeletedPlayers(response)
                .build());
    }

    /**
     * An unknown email, a name that is not among the account's deleted characters, or one that
     * another character has taken since, answers OUT_OF_SYNC.
     */
    private void undeletePlayer(Connection connection, UndeletePlayerRequest request) throws IOException {
        UndeletePlayerResponse.Builder response = UndeletePlayerResponse.newBuilder();
        Store.Account account = store.findAccount(decryptText(connection.getCodec(), request.getEmail()));
        if (account == null || store.undeleteCharacter(account, request.getName()) == null) {
            response.setResult(UndeletePlayerResponse.Result.OUT_OF_SYNC);
        } else {
            response.setResult(UndeletePlayerResponse.Result.SUCCESSFUL);
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.UNDELETE_PLAYER)
                .setUndeletePlayer(response)
                .build());
    }

    /**
     * Of the character market the stand-in answers only the coin update: it keeps no listings, so
     * no coins are pending and the answer is the account's balance. The answer has no failure
     * status, so a key that the store does not know gets none.
     */
    private void characterMarket(Connection connection, MarketRequest request) throws IOException {
        if (request.getRequestCase() != MarketRequest.RequestCase.UPDATE_PENDING_COINS) {
            store.getMarket().handle(connection, request);
            return;
        }
        Store.Account account = accountForToken(connection.getCodec(), request.getUpdatePendingCoins().getToken());
        if (account == null) {
            return;
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.CHARACTER_MARKET)
                .setMarketResponse(MarketReply.newBuilder()
                        .setType(MarketReply.Type.UPDATE_PENDING_COINS_FROM_CHARACTER_MARKET)
                        .setUpdatePendingCoins(UpdatePendingCoinsResult.newBuilder()
                                .setStatus(UpdatePendingCoinsResult.Status.SUCCESSFUL)
                                .setCoins(account.getCoins())))
                .build());
    }

    /**
     * Names the world where the global war is fought; empty while there is none.
     */
    private void getGlobalWar(Connection connection, GlobalWarRequest request) throws IOException {
        WarStatus.Builder response = WarStatus.newBuilder();
        if (accountForToken(connection.getCodec(), request.getAuth()) == null) {
            response.setStatus(WarStatus.Status.OUT_OF_SYNC);
        } else {
            Store.World war = store.getGlobalWarWorld();
            response.setStatus(WarStatus.Status.SUCCESSFUL)
                    .setServerName(war == null ? "" : war.getName());
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.GET_GLOBAL_WAR)
                .setGlobalWar(response)
                .build());
    }

    /**
     * The world name field names the character and the password field the war's world; an empty
     * one takes the character home from the war. Only a character of level 100 or more that lives
     * on a world joins.
     */
    private void joinWar(Connection connection, JoinWarRequest request) throws IOException {
        JoinResult.Builder response = JoinResult.newBuilder();
        Store.Account account = accountForToken(connection.getCodec(), request.getAuth());
        Store.Character character = account == null ? null : account.getCharacter(request.getWorldName());
        Store.World war = store.getGlobalWarWorld();
        if (character == null) {
            response.setStatus(JoinResult.Status.OUT_OF_SYNC);
        } else if (request.getPassword().isEmpty()) {
            store.leaveGlobalWar(character);
            response.setStatus(JoinResult.Status.SUCCESSFUL).setWorld(characterInfo(character));
        } else if (war == null || !war.getName().equals(request.getPassword()) || character.getLevel() < 100
                || character.getWorld() == null) {
            response.setStatus(JoinResult.Status.OUT_OF_SYNC);
        } else {
            store.joinGlobalWar(character);
            response.setStatus(JoinResult.Status.SUCCESSFUL).setWorld(characterInfo(character));
        }
        connection.send(Response.newBuilder()
                .setType(Response.Type.JOIN_GLOBAL_WAR)
                .setJoinWar(response)
                .build());
    }

}
