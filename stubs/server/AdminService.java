// Stands in for the account server's staff tools: the staff's role in the players list, moderation
// entries added to a player's record, a player's admin details, the announcements, coupons made by
// the staff, shop coins given or taken, web-shop payments looked into, publishers credited, and
// where a watched character plays. Only staff roles are served; coupons, coins and publishers only
// the ADMIN role.
package server;

import app.proto.AnnouncementProto.AnnouncementType;
import app.proto.ClientMessage;
import app.proto.HomeScreen.CoinsHistory;
import app.proto.ModerationPackets.ModerationEntry;
import app.proto.ModerationPackets.Roles.PlayerRole;
import app.proto.PaymentTypeInfo.CharacterInfo;
import app.proto.ServerMessage.AdminAction;
import app.proto.ServerMessage.AdminCommand;
import app.proto.ServerMessage.CouponBatch;
import app.proto.ServerMessage.PlayersResponse;
import app.proto.ServerMessage.Response;
import app.proto.ServerMessage.WatchResponse;
import app.proto.ServerMessage.WatchResponse.WatchStatus;

import com.google.protobuf.ByteString;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Answers the staff requests, each with a WatchResponse of type ADMIN: OUT_OF_SYNC for a key the
 * store doesn't know, OTHER_ERROR for an account without the role or a request that names what the
 * store doesn't keep.
 */
public class AdminService {

    /** An announcement as the staff made it and when it ends, in seconds since the epoch. */
    public static class Announcement {
        private final AnnouncementType announcement;
        private final long endSeconds;

        Announcement(AnnouncementType announcement, long endSeconds) {
            this.announcement = announcement;
            this.endSeconds = endSeconds;
        }

        public AnnouncementType getAnnouncement() {
            return announcement;
        }

        public long getEndSeconds() {
            return endSeconds;
        }
    }

    private final Store store;
    private final List<Announcement> announcements = new ArrayList<>();
    /** The coins each publisher has earned and not been credited yet, by character name. */
    private final Map<String, Long> publisherEarnings = new HashMap<>();
    /** The player each staff account named last in a request, by account id. */
    private final Map<Long, String> selected = new HashMap<>();

    AdminService(Store store) {
        this.store = store;
    }

    public synchronized List<Announcement> getAnnouncements() {
        return new ArrayList<>(announcements);
    }

    /**
     * The publisher (a character, whose account is paid) has earned these coins.
     */
    public synchronized void addPublisherEarnings(String name, long coins) {
        publisherEarnings.merge(name, coins, Long::sum);
    }

    static boolean isStaff(PlayerRole role) {
        return role == PlayerRole.STAFF_COMMUNITY_MANAGER || role == PlayerRole.ADMIN;
    }

    /**
     * Adds the account's role, its moderation warning and the running announcements meant for it
     * to the players list, and for the staff the selected player: the one the account named last in a
     * staff request, at first its own first character.
     */
    synchronized void describeAccount(Store.Account account, PlayersResponse.Builder response) {
        response.setRole(store.getModeration().roleOf(account));
        ModerationEntry warning = store.getModeration().warningOf(account);
        if (warning != null) {
            response.setWarning(warning);
        }
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        for (Announcement announcement : announcements) {
            // running, and sent to all or to the account's role or premium tier
            AnnouncementType sent = announcement.getAnnouncement();
            if (announcement.getEndSeconds() > now
                    && (sent.getRolesCount() == 0 || sent.getRolesList().contains(response.getRole()))
                    && (sent.getPremiumTypesCount() == 0 || sent.getPremiumTypesList().contains(response.getPremiumType()))) {
                response.addAnnouncements(sent);
            }
        }
        String name = selected.get(account.getId());
        if (name == null && !account.getCharacters().isEmpty()) {
            name = account.getCharacters().get(0).getName();
        }
        if (isStaff(response.getRole()) && name != null) {
            response.setSelectedName(name);
        }
    }

    void handle(Connection connection, ClientMessage message) throws IOException {
        WatchResponse.Builder response = WatchResponse.newBuilder();
        Store.Account account;
        switch (message.getRequestCase()) {
            case ADMIN:
                account = accountForKey(connection, message.getAdmin().getSessionKey());
                if (allowed(response, account, false)) {
                    if (message.getAdmin().hasAnnouncementRequest()) {
                        announce(response, message.getAdmin().getAnnouncementRequest().getPayload());
                    } else {
                        command(response, account, message.getAdmin().getCommand());
                    }
                }
                break;
            case ADD_ADMIN_ENTRY:
                account = accountForKey(connection, message.getAddAdminEntry().getKey());
                if (allowed(response, account, false)) {
                    select(account, message.getAddAdminEntry().getAction().getEntry().getName());
                    addEntry(response, account, message.getAddAdminEntry().getAction().getEntry());
                }
                break;
            case SHOP_COIN_CONVERSION:
                account = accountForKey(connection, message.getShopCoinConversion().getKey());
                if (allowed(response, account, true)) {
                    giveCoins(response, message.getShopCoinConversion().getConversion().getTarget().getName(),
                            message.getShopCoinConversion().getConversion().getTarget().getAmount());
                }
                break;
            case CREDIT_REQUEST:
                account = accountForKey(connection, message.getCreditRequest().getAuth());
                if (allowed(response, account, true)) {
                    credit(response, message.getCreditRequest().getCredit().getRecipient().getName());
                }
                break;
            case CREATE_COUPON:
                account = accountForSignature(connection, message.getCreateCoupon().getSignature());
                if (allowed(response, account, true)) {
                    createCoupons(response, message.getCreateCoupon().getBatch());
                }
                break;
            default:
                return;
        }
        connection.send(Response.newBuilder().setType(Response.Type.ADMIN).setAdminResponse(response).build());
    }

    /**
     * Sets the refusal, if any: OUT_OF_SYNC without an account, OTHER_ERROR without the role.
     */
    private boolean allowed(WatchResponse.Builder response, Store.Account account, boolean adminOnly) {
        if (account == null) {
            response.setStatus(WatchStatus.OUT_OF_SYNC);
            return false;
        }
        PlayerRole role = store.getModeration().roleOf(account);
        if (adminOnly ? role != PlayerRole.ADMIN : !isStaff(role)) {
            response.setStatus(WatchStatus.OTHER_ERROR);
            return false;
        }
        response.setStatus(WatchStatus.SUCCESSFUL);
        return true;
    }

    private synchronized void select(Store.Account account, String name) {
        selected.put(account.getId(), name);
    }

    private void command(WatchResponse.Builder response, Store.Account account, AdminCommand command) {
        switch (command.getCommandCase()) {
            case PLAYER:
                select(account, command.getPlayer().getName());
                playerDetails(response, command.getPlayer().getName());
                break;
            case WATCH:
                select(account, command.getWatch().getPlayerName());
                watch(response, command.getWatch().getPlayerName());
                break;
            case PAYMENT_DIAGNOSIS:
                diagnose(response, command.getPaymentDiagnosis());
                break;
            default:
                response.setStatus(WatchStatus.OTHER_ERROR);
                break;
        }
    }

    /**
     * The announcement runs for its days from now; it takes an id and its creation time.
     */
    private synchronized void announce(WatchResponse.Builder response,
            app.proto.ServerMessage.AnnouncementRequest.AnnouncementPayload payload) {
        if (payload.getDays() <= 0) {
            response.setStatus(WatchStatus.OTHER_ERROR);
            return;
        }
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        announcements.add(new Announcement(payload.getAnnouncement().toBuilder()
                .setId(announcements.size() + 1)
                .setCreatedAt(now)
                .build(), now + TimeUnit.DAYS.toSeconds(payload.getDays())));
    }

    /**
     * The entry goes on the record of a character that the store knows, written by the staff
     * account.
     */
    private void addEntry(WatchResponse.Builder response, Store.Account author, AdminAction.Entry entry) {
        if (store.findCharacter(entry.getName()) == null) {
            response.setStatus(WatchStatus.OTHER_ERROR);
            return;
        }
        store.getModeration().getEntries(entry.getName()).add(ModerationEntry.newBuilder()
                .setType(entry.getType())
                .setReason(entry.getReason())
                .setInfo(entry.getAdditionalInfo())
                .setComments(entry.getPublicComments())
                .setCreatedAt(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()))
                .setUntil(entry.getExpiresAtSeconds())
                .setAuthor(author.getEmail())
                .build());
    }

    /**
     * The character's account: its email, recovery code, coins and their history, and the
     * character's moderation record.
     */
    private void playerDetails(WatchResponse.Builder response, String name) {
        Store.Account account = accountOf(name);
        if (account == null) {
            response.setStatus(WatchStatus.OTHER_ERROR);
            return;
        }
        WatchResponse.PlayerInfo.Builder info = response.getPlayerDataBuilder()
                .setEmail(account.getEmail())
                .setCoins(account.getCoins())
                .setCoinTransactions(CoinsHistory.newBuilder().addAllEntries(store.getRecords().getHistory(account)))
                .addAllModerationEntries(store.getModeration().getEntries(name));
        if (account.getRecoveryCode() != null) {
            info.setRecoveryToken(account.getRecoveryCode());
        }
    }

    /**
     * A character in the world is named with its world's address; one that is not answers no
     * character.
     */
    private void watch(WatchResponse.Builder response, String name) {
        Store.Character character = store.findCharacter(name);
        if (character == null) {
            response.setStatus(WatchStatus.OTHER_ERROR);
        } else if (store.getStreams().isInWorld(character)) {
            Store.World world = character.getWorld();
            response.getWatchResultBuilder().setCharacter(CharacterInfo.newBuilder()
                    .setName(character.getName())
                    .setLevel(character.getLevel())
                    .setVocation(character.getVocation())
                    .setServerId(world.getIndex())
                    .setServer(world.getName())
                    .setHost(world.getHost())
                    .setPort(world.getPort()));
        } else {
            response.getWatchResultBuilder();
        }
    }

    /**
     * The transaction id is a payment's number, as its payment page shows it; a payment paid on a
     * web shop answers its account and provider. An email, when given, must be that account's.
     */
    private void diagnose(WatchResponse.Builder response, AdminCommand.PaymentDiagnosis diagnosis) {
        for (Store.Account account : store.getAccounts()) {
            AccountRecords.Payments payments = store.getRecords().getPayments(account);
            if (payments.getPending() != null
                    && Long.toString(payments.getPendingId()).equals(diagnosis.getTransactionId())
                    && (diagnosis.getEmail().isEmpty() || diagnosis.getEmail().equals(account.getEmail()))) {
                response.getResultBuilder()
                        .setStatus(app.proto.BenefitTemplate.DiagnosisStatus.Status.SUCCESSFUL)
                        .setWebShopUser(account.getCharacters().isEmpty() ? "" : account.getCharacters().get(0).getName())
                        .setEmail(account.getEmail())
                        .setPaymentType(payments.getPending().getProvider());
                return;
            }
        }
        response.setStatus(WatchStatus.OTHER_ERROR);
    }

    /**
     * Gives the character's account the coins, which its coins history shows.
     */
    private void giveCoins(WatchResponse.Builder response, String name, int amount) {
        Store.Account account = accountOf(name);
        if (account == null || amount <= 0) {
            response.setStatus(WatchStatus.OTHER_ERROR);
            return;
        }
        store.addCoins(account, amount);
        store.getRecords().addHistory(account, CoinsHistory.Entry.newBuilder()
                .setDate(System.currentTimeMillis())
                .setEarned(true)
                .setTransferable(amount)
                .build());
    }

    /**
     * Pays the publisher's earnings into its account, answering the balance before and after.
     */
    private synchronized void credit(WatchResponse.Builder response, String name) {
        Store.Account account = accountOf(name);
        Long earnings = publisherEarnings.remove(name);
        if (account == null || earnings == null) {
            response.setStatus(WatchStatus.OTHER_ERROR);
            return;
        }
        long old = account.getCoins();
        store.addCoins(account, earnings);
        response.getBalanceBuilder().setOldBalance(old).setNewBalance(account.getCoins());
    }

    /**
     * Each coupon of the batch is made count times, each with its own code, which claiming the
     * coupon uses up.
     */
    private void createCoupons(WatchResponse.Builder response, CouponBatch batch) {
        WatchResponse.CouponsResult.Builder codes = response.getCouponsResultBuilder();
        for (CouponBatch.Coupon coupon : batch.getCouponList()) {
            for (int i = 0; i < coupon.getCount(); i++) {
                String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
                store.getRecords().addCoupon(code, coupon.getType());
                codes.addCouponCodes(code);
            }
        }
    }

    private Store.Account accountOf(String name) {
        Store.Character character = store.findCharacter(name);
        if (character == null) {
            return null;
        }
        for (Store.Account account : store.getAccounts()) {
            if (account.getCharacters().contains(character)) {
                return account;
            }
        }
        return null;
    }

    private Store.Account accountForKey(Connection connection, ByteString key) {
        try {
            return store.accountForLoginKey(connection.getCodec().decrypt(key.toByteArray()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The connection's account when the signature is its own over one of its login keys.
     */
    Store.Account accountForSignature(Connection connection, ByteString signature) {
        Store.Account account = connection.getAccount();
        if (account == null) {
            return null;
        }
        for (byte[] key : store.getLoginKeys(account)) {
            try {
                Signature verifier = Signature.getInstance("SHA256withECDSA");
                verifier.initVerify(connection.getClientKey());
                verifier.update(key);
                if (verifier.verify(signature.toByteArray())) {
                    return account;
                }
            } catch (GeneralSecurityException e) {
                return null;
            }
        }
        return null;
    }
}
