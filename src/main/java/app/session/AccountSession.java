package app.session;

import app.proto.BenefitTemplate;
import app.proto.ModerationPackets;
import app.proto.PaymentTypeInfo.CharacterInfo;
import app.proto.ServerMessage;
import app.proto.AnnouncementProto.AnnouncementType;
import app.client.BoostInventory;

import com.badlogic.gdx.utils.Array;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in account as the account server described it, plus what the screens changed since.
 * A new one is stored on every login and account creation.
 */
public class AccountSession {

    private ByteString loginKey = ByteString.EMPTY;
    private String email;
    private final List<CharacterInfo> characters = new ArrayList<>();
    private final List<Integer> flags = new ArrayList<>();
    private final CoinWallet wallet = new CoinWallet();
    private final MarketState market = new MarketState();
    private final BoostInventory boosts = new BoostInventory();
    private final Array<AnnouncementType> announcements = new Array<>();
    private int selectedIndex = -1;
    private String currentName;
    private String selectedName;
    private CharacterInfo activeCharacter;
    private ModerationPackets.Roles.PlayerRole role = ModerationPackets.Roles.PlayerRole.UNKNOWN;
    private ModerationPackets.ModerationEntry warning;
    private BenefitTemplate.Payment selectedPayment;
    private int type;
    private int premiumPrizeCount;
    private int purchaseCount;
    private long deletionTimeMillis;
    private long promotionEndMillis;
    private boolean oneTimePasswordSet;
    private boolean referred;
    private boolean freeEmailChange;
    private boolean verified;
    private boolean discordLinked;
    private boolean twitchLinked;
    private ByteString syncToken;
    private long refreshTime;
    private ServerMessage.PlayersResponse.PlayersErrorCode status;
    private int dailyCount;
    private long lastLoginMillis;
    private int worldIndex;
    private int version;
    private int revision;
    private int level;
    private int rank;

    /**
     * The decrypted key that the login answer gave; requests carry it encrypted with their
     * connection's codec.
     */
    public ByteString getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(ByteString loginKey) {
        this.loginKey = loginKey;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The account's characters in the server's order; screens add, replace and remove entries in
     * place.
     */
    public List<CharacterInfo> getCharacters() {
        return characters;
    }

    /**
     * Returns null when no character has that name.
     */
    public CharacterInfo getCharacter(String name) {
        for (CharacterInfo character : characters) {
            if (character.getName().equals(name)) {
                return character;
            }
        }
        return null;
    }

    /**
     * The position in getCharacters of the character a screen picked, or -1.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * The character that is in a world or entering one, found by its name; null when there is none.
     */
    public CharacterInfo getCurrentCharacter() {
        return currentName == null ? null : getCharacter(currentName);
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    public String getSelectedName() {
        return selectedName;
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    /**
     * The character that an administrator watches, which need not be one of the account's.
     */
    public CharacterInfo getActiveCharacter() {
        return activeCharacter;
    }

    public void setActiveCharacter(CharacterInfo activeCharacter) {
        this.activeCharacter = activeCharacter;
    }

    public CoinWallet getWallet() {
        return wallet;
    }

    /**
     * The character market as the player last browsed it.
     */
    public MarketState getMarket() {
        return market;
    }

    public BoostInventory getBoosts() {
        return boosts;
    }

    public List<Integer> getFlags() {
        return flags;
    }

    public Array<AnnouncementType> getAnnouncements() {
        return announcements;
    }

    public ModerationPackets.Roles.PlayerRole getRole() {
        return role;
    }

    public void setRole(ModerationPackets.Roles.PlayerRole role) {
        this.role = role;
    }

    /**
     * Null while the account has no moderation warning.
     */
    public ModerationPackets.ModerationEntry getWarning() {
        return warning;
    }

    public void setWarning(ModerationPackets.ModerationEntry warning) {
        this.warning = warning;
    }

    public BenefitTemplate.Payment getSelectedPayment() {
        return selectedPayment;
    }

    public void setSelectedPayment(BenefitTemplate.Payment selectedPayment) {
        this.selectedPayment = selectedPayment;
    }

    public int getType() {
        return type;
    }

    public int getPremiumPrizeCount() {
        return premiumPrizeCount;
    }

    /**
     * Takes what a players answer tells of the account: its coins and premium, the end of its
     * premium promotion, its premium prizes, its moderation warning, the running announcements,
     * its completed purchases and whether it was referred.
     */
    public void update(ServerMessage.PlayersResponse packet) {
        wallet.update(packet);
        promotionEndMillis = java.util.concurrent.TimeUnit.SECONDS.toMillis(packet.getPromotionEnd());
        premiumPrizeCount = packet.getPremiumPrizes();
        warning = packet.hasWarning() ? packet.getWarning() : null;
        announcements.clear();
        for (AnnouncementType announcement : packet.getAnnouncementsList()) {
            announcements.add(announcement);
        }
        purchaseCount = packet.getPurchaseCount();
        referred = packet.getReferred();
    }

    public int getPurchaseCount() {
        return purchaseCount;
    }

    /**
     * When the account is deleted, in milliseconds; 0 while no deletion is scheduled.
     */
    public long getDeletionTimeMillis() {
        return deletionTimeMillis;
    }

    public void setDeletionTimeMillis(long deletionTimeMillis) {
        this.deletionTimeMillis = deletionTimeMillis;
    }

    /**
     * When the premium promotion offer ends, in milliseconds.
     */
    public long getPromotionEndMillis() {
        return promotionEndMillis;
    }

    public void setPromotionEndMillis(long promotionEndMillis) {
        this.promotionEndMillis = promotionEndMillis;
    }

    public boolean isOneTimePasswordSet() {
        return oneTimePasswordSet;
    }

    public void setOneTimePasswordSet(boolean oneTimePasswordSet) {
        this.oneTimePasswordSet = oneTimePasswordSet;
    }

    public boolean isReferred() {
        return referred;
    }

    public boolean isFreeEmailChange() {
        return freeEmailChange;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isDiscordLinked() {
        return discordLinked;
    }

    public void setDiscordLinked(boolean discordLinked) {
        this.discordLinked = discordLinked;
    }

    public boolean isTwitchLinked() {
        return twitchLinked;
    }

    public void setTwitchLinked(boolean twitchLinked) {
        this.twitchLinked = twitchLinked;
    }

    public void setSyncToken(ByteString syncToken) {
        this.syncToken = syncToken;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setStatus(ServerMessage.PlayersResponse.PlayersErrorCode status) {
        this.status = status;
    }

    /**
     * The number of days on which the account logged in.
     */
    public int getDailyCount() {
        return dailyCount;
    }

    public void setDailyCount(int dailyCount) {
        this.dailyCount = dailyCount;
    }

    public void setLastLoginMillis(long lastLoginMillis) {
        this.lastLoginMillis = lastLoginMillis;
    }

    public void setWorldIndex(int worldIndex) {
        this.worldIndex = worldIndex;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
