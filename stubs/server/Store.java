// Stands in for the game servers' storage: accounts with salted password hashes, login keys,
// one-time password secrets, recovery codes and coins, characters (and deleted ones), worlds, the
// global war and referral tags, kept in memory for as long as the stand-in servers run.
package server;

import app.client.CoinMath;
import app.client.StatCalculator;
import app.proto.PlayerProto.PlayerPetBuilder;

import game.hero.HeroProto.Hero.HeroClass;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.LongConsumer;
import java.util.function.BiConsumer;

/**
 * What the stand-in servers keep. All methods are synchronized: each client has its own thread.
 */
public class Store {

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Account> accountsByLoginKey = new HashMap<>();
    private final List<World> worlds = new ArrayList<>();
    private final Set<String> referralTags = new HashSet<>();
    private final Map<String, Long> regionLatencies = new HashMap<>();
    private final Deaths deaths = new Deaths();
    private World globalWarWorld;
    /** When the global war began, in milliseconds since the epoch. */
    private long globalWarStart;
    /** Told of each change of the global war's world: the world before and the world after. */
    private final List<BiConsumer<World, World>> globalWarWatchers = new CopyOnWriteArrayList<>();
    private final AccountRecords records = new AccountRecords();
    private final CharacterMarket market = new CharacterMarket(this);
    private final SocialLinks socialLinks = new SocialLinks(this);
    private long nextAccountId = 1;
    private final ModerationService moderation = new ModerationService(this);

    /**
     * The hash that a client sends for a password: SHA-256 of its bytes as lowercase hex, as the
     * client's codec makes it.
     */
    public static String clientHash(String password) {
        StringBuilder hex = new StringBuilder();
        for (byte b : sha256(password.getBytes(StandardCharsets.UTF_8))) {
            hex.append(java.lang.Character.forDigit((b >> 4) & 0xF, 16)).append(java.lang.Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    private static byte[] sha256(byte[]... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (byte[] part : parts) {
                digest.update(part);
            }
            return digest.digest();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Worlds are numbered from 1: a character that is on no world yet has server id 0.
     */
    public synchronized World addWorld(String name, String host, int port, boolean pvp) {
        World world = new World(worlds.size() + 1, name, host, port, pvp);
        worlds.add(world);
        return world;
    }

    public synchronized List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    /**
     * How long a ping to the region takes to be answered, the region named as the client's ping
     * address names it ("south_america"); a region that was given none answers at once.
     */
    public synchronized void setRegionLatency(String region, long millis) {
        regionLatencies.put(region, millis);
    }

    public synchronized long getRegionLatency(String region) {
        return regionLatencies.getOrDefault(region, 0L);
    }

    /**
     * Which client each character in the world plays on, to tell it of its death.
     */
    public Deaths getDeaths() {
        return deaths;
    }

    /**
     * The world where the global war is fought, or null while there is none.
     */
    public synchronized World getGlobalWarWorld() {
        return globalWarWorld;
    }

    /**
     * The global war moves to that world, or ends with null; the watchers are told of a change.
     */
    public void setGlobalWarWorld(World globalWarWorld) {
        World before;
        synchronized (this) {
            before = this.globalWarWorld;
            this.globalWarWorld = globalWarWorld;
            globalWarStart = System.currentTimeMillis();
        }
        if (before != globalWarWorld) {
            globalWarWatchers.forEach(watcher -> watcher.accept(before, globalWarWorld));
        }
    }

    /**
     * When the global war began, in milliseconds since the epoch.
     */
    public synchronized long getGlobalWarStart() {
        return globalWarStart;
    }

    /**
     * The watcher is told the world before and after each change of the global war's world.
     */
    public void watchGlobalWar(BiConsumer<World, World> watcher) {
        globalWarWatchers.add(watcher);
    }

    /**
     * Sends the character to the global war's world; its own world is kept for its return.
     */
    public synchronized void joinGlobalWar(Character character) {
        if (character.homeWorld == null) {
            character.homeWorld = character.world;
        }
        character.world = globalWarWorld;
    }

    /**
     * Brings a character that is at war back to its own world.
     */
    public synchronized void leaveGlobalWar(Character character) {
        if (character.homeWorld != null) {
            character.world = character.homeWorld;
            character.homeWorld = null;
        }
    }

    /**
     * Adds an account with the given plain password; only its salted hash is kept.
     */
    public synchronized Account addAccount(String email, String password) {
        return createAccount(email, clientHash(password));
    }

    /**
     * Adds an account whose password comes as the client's hash, or answers null when the email
     * has an account already.
     */
    public synchronized Account createAccount(String email, String passwordHash) {
        if (accountsByEmail.containsKey(email)) {
            return null;
        }
        Account account = new Account(nextAccountId++, email);
        setPassword(account, passwordHash);
        accountsByEmail.put(email, account);
        return account;
    }

    /**
     * Keeps a new salt and the salted hash of the client's password hash.
     */
    public synchronized void setPassword(Account account, String passwordHash) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        account.salt = salt;
        account.passwordHash = sha256(salt, passwordHash.getBytes(StandardCharsets.UTF_8));
    }

    public synchronized List<Account> getAccounts() {
        return new ArrayList<>(accountsByEmail.values());
    }

    public ModerationService getModeration() {
        return moderation;
    }

    public synchronized Account findAccount(String email) {
        return accountsByEmail.get(email);
    }

    /**
     * The account whose password hash (as the client sends it) matches, or null.
     */
    public synchronized Account authenticate(String email, String passwordHash) {
        Account account = accountsByEmail.get(email);
        if (account == null) {
            return null;
        }
        return hasPassword(account, passwordHash) ? account : null;
    }

    public synchronized boolean hasPassword(Account account, String passwordHash) {
        byte[] hash = sha256(account.salt, passwordHash.getBytes(StandardCharsets.UTF_8));
        return MessageDigest.isEqual(hash, account.passwordHash);
    }

    /**
     * A new recovery code for the account, as the recovery email would carry it: 16 characters of
     * the Base32 alphabet. It is kept until a new password is set with it.
     */
    public synchronized String newRecoveryCode(Account account) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            code.append(OneTimePassword.BASE32_ALPHABET.charAt(random.nextInt(32)));
        }
        account.recoveryCode = code.toString();
        return account.recoveryCode;
    }

    public synchronized byte[] newLoginKey(Account account) {
        byte[] key = new byte[32];
        random.nextBytes(key);
        accountsByLoginKey.put(Base64.getEncoder().encodeToString(key), account);
        return key;
    }

    /**
     * The payments, coin history, premium and coupons of the account actions.
     */
    public AccountRecords getRecords() {
        return records;
    }

    /**
     * The characters listed for sale and their auctions.
     */
    public CharacterMarket getMarket() {
        return market;
    }

    /**
     * The accounts' Twitch and Discord links, Twitch drops and followed social media.
     */
    public SocialLinks getSocialLinks() {
        return socialLinks;
    }

    /**
     * The login keys given to the account.
     */
    public synchronized List<byte[]> getLoginKeys(Account account) {
        List<byte[]> keys = new ArrayList<>();
        for (Map.Entry<String, Account> entry : accountsByLoginKey.entrySet()) {
            if (entry.getValue() == account) {
                keys.add(Base64.getDecoder().decode(entry.getKey()));
            }
        }
        return keys;
    }

    public synchronized Account accountForLoginKey(byte[] key) {
        return accountsByLoginKey.get(Base64.getEncoder().encodeToString(key));
    }

    /**
     * Adds a character; world is null for a character that has entered no world yet.
     */
    public synchronized Character addCharacter(Account account, String name, int level, int vocation, World world) {
        Character character = new Character(name, level, vocation, world);
        account.characters.add(character);
        return character;
    }

    /**
     * Moves the character from one account to another, as a bought character moves.
     */
    public synchronized void moveCharacter(Account from, Account to, Character character) {
        if (from.characters.remove(character)) {
            to.characters.add(character);
        }
    }

    /**
     * Moves the character to the account's deleted characters, from where it can be restored.
     */
    public synchronized void deleteCharacter(Account account, Character character) {
        if (account.characters.remove(character)) {
            account.deletedCharacters.add(character);
        }
    }

    /**
     * Brings the account's deleted character of that name back, unless another character has
     * taken the name meanwhile; answers null then, or when there is no such deleted character.
     */
    public synchronized Character undeleteCharacter(Account account, String name) {
        for (Character character : account.deletedCharacters) {
            if (character.getName().equals(name)) {
                if (findCharacter(name) != null) {
                    return null;
                }
                account.deletedCharacters.remove(character);
                account.characters.add(character);
                return character;
            }
        }
        return null;
    }

    /**
     * Renames the character unless another character has the new name (compared without case).
     */
    public synchronized boolean renameCharacter(Character character, String name) {
        Character holder = findCharacter(name);
        if (holder != null && holder != character) {
            return false;
        }
        character.name = name;
        return true;
    }

    /**
     * Gives the account a new email unless an account has it already.
     */
    public synchronized boolean changeEmail(Account account, String email) {
        if (accountsByEmail.containsKey(email)) {
            return false;
        }
        accountsByEmail.remove(account.email);
        account.email = email;
        accountsByEmail.put(email, account);
        return true;
    }

    /**
     * Takes the amount from the account's coins, or answers false and takes nothing when the
     * account has fewer.
     */
    public synchronized boolean spendCoins(Account account, long amount) {
        if (account.coins < amount) {
            return false;
        }
        account.coins -= amount;
        return true;
    }

    public synchronized void addCoins(Account account, long amount) {
        account.coins += amount;
    }

    /**
     * The character of that name on any account, compared without case, or null.
     */
    public synchronized Character findCharacter(String name) {
        for (Account account : accountsByEmail.values()) {
            for (Character character : account.characters) {
                if (character.getName().equalsIgnoreCase(name)) {
                    return character;
                }
            }
        }
        return null;
    }

    /**
     * A tag that a new account may name as its referral (the client sends it lowercase, without
     * the '#').
     */
    public synchronized void addReferralTag(String tag) {
        referralTags.add(tag.toLowerCase(Locale.ROOT));
    }

    public synchronized boolean isReferralTag(String tag) {
        return referralTags.contains(tag);
    }

    /**
     * One account.
     */
    public static class Account {

        private final long id;
        private volatile String email;
        private byte[] salt;
        private byte[] passwordHash;
        private final List<Character> characters = new CopyOnWriteArrayList<>();
        private final List<Character> deletedCharacters = new CopyOnWriteArrayList<>();
        private volatile long coins;
        private volatile boolean guest;
        private String oneTimePasswordSecret;
        private String recoveryCode;
        private Ban ban;
        private long lastLoginSeconds;

        Account(long id, String email) {
            this.id = id;
            this.email = email;
        }

        public long getId() {
            return id;
        }

        public String getEmail() {
            return email;
        }

        public List<Character> getCharacters() {
            return characters;
        }

        /**
         * The account's character of exactly that name, or null.
         */
        public Character getCharacter(String name) {
            for (Character character : characters) {
                if (character.getName().equals(name)) {
                    return character;
                }
            }
            return null;
        }

        public List<Character> getDeletedCharacters() {
            return deletedCharacters;
        }

        /**
         * The account's shop coins; an account starts with none.
         */
        public long getCoins() {
            return coins;
        }

        /**
         * True for an account that quick play made with generated credentials, until its owner
         * gives it an email and password.
         */
        public boolean isGuest() {
            return guest;
        }

        public void setGuest(boolean guest) {
            this.guest = guest;
        }

        public String getOneTimePasswordSecret() {
            return oneTimePasswordSecret;
        }

        public void setOneTimePasswordSecret(String oneTimePasswordSecret) {
            this.oneTimePasswordSecret = oneTimePasswordSecret;
        }

        /**
         * The recovery code sent last, or null when none is pending.
         */
        public String getRecoveryCode() {
            return recoveryCode;
        }

        public void setRecoveryCode(String recoveryCode) {
            this.recoveryCode = recoveryCode;
        }

        public Ban getBan() {
            return ban;
        }

        public void setBan(Ban ban) {
            this.ban = ban;
        }

        public long getLastLoginSeconds() {
            return lastLoginSeconds;
        }

        public void setLastLoginSeconds(long lastLoginSeconds) {
            this.lastLoginSeconds = lastLoginSeconds;
        }

    }

    /**
     * A ban on an account.
     */
    public static class Ban {

        private final int reason;
        private final long durationHours;
        private final String publicComments;

        public Ban(int reason, long durationHours, String publicComments) {
            this.reason = reason;
            this.durationHours = durationHours;
            this.publicComments = publicComments;
        }

        public int getReason() {
            return reason;
        }

        public long getDurationHours() {
            return durationHours;
        }

        public String getPublicComments() {
            return publicComments;
        }

    }

    /**
     * A character of an account, living on one world.
     */
    public static class Character {

        private volatile String name;
        /** The character's experience, from which its level follows (CoinMath). */
        private volatile long experience;
        /** The character's health; a new character's is full. */
        private volatile int health;
        private final int vocation;
        private volatile World world;
        private volatile World homeWorld;
        private final InventoryService.Items items = new InventoryService.Items();
        private volatile app.proto.CaptchaProto.GameSettings settings = app.proto.CaptchaProto.GameSettings.getDefaultInstance();
        private final Set<Integer> completedQuests = java.util.concurrent.ConcurrentHashMap.newKeySet();
        private final CosmeticsService.Looks looks;

        Character(String name, int level, int vocation, World world) {
            this.name = name;
            this.experience = AccountActions.experienceOf(level);
            this.vocation = vocation;
            this.health = maxHealth();
            this.world = world;
            this.looks = new CosmeticsService.Looks(vocation);
        }

        public String getName() {
            return name;
        }

        public int getLevel() {
            return CoinMath.levelOf(experience);
        }

        public long getExperience() {
            return experience;
        }

        /** Adds a kill's experience, which may raise the level. */
        public synchronized void addExperience(long amount) {
            experience += amount;
        }

        public int getHealth() {
            return health;
        }

        public void setHealth(int health) {
            this.health = health;
        }

        /** The most health the character's level and vocation give (StatCalculator). */
        public int maxHealth() {
            return StatCalculator.maxHealth(getLevel(), HeroClass.forNumber(vocation));
        }

        /**
         * A HeroProto.Hero.HeroClass number.
         */
        public int getVocation() {
            return vocation;
        }

        /**
         * The world the character lives on, or null before it first enters one.
         */
        public World getWorld() {
            return world;
        }

        public void setWorld(World world) {
            this.world = world;
        }

        /**
         * The character's own world while it is at the global war, or null.
         */
        public World getHomeWorld() {
            return homeWorld;
        }

        /**
         * The character's backpack, equipment, loot and bank.
         */
        public InventoryService.Items getItems() {
            return items;
        }

        /**
         * The quests the character has completed, by quest id.
         */
        public Set<Integer> getCompletedQuests() {
            return completedQuests;
        }

        /**
         * The character's look and the cosmetics it owns.
         */
        public CosmeticsService.Looks getLooks() {
            return looks;
        }

        /**
         * The settings the player keeps on the server (rewarded streams, raids...).
         */
        public app.proto.CaptchaProto.GameSettings getSettings() {
            return settings;
        }

        /** The character's gold, which NPC shops take and give. */
        private volatile long gold;

        public long getGold() {
            return gold;
        }

        public void setGold(long gold) {
            this.gold = gold;
            goldWatcher.accept(gold);
        }

        /** Told of each change of the gold while the character is in the world (WorldServer). */
        private volatile LongConsumer goldWatcher = gold -> { };

        public void watchGold(LongConsumer goldWatcher) {
            this.goldWatcher = goldWatcher;
        }

        /**
         * The player entity's profile as the character now stands: name, level and experience,
         * vocation, look and gold.
         */
        public PlayerPetBuilder.Profile.Builder profile() {
            return PlayerPetBuilder.Profile.newBuilder().setName(name).setLevel(getLevel()).setXp(experience)
                    .setVocation(vocation).setAppearance(looks.getAppearance()).setMoney(gold);
        }

        public void setSettings(app.proto.CaptchaProto.GameSettings settings) {
            this.settings = settings;
        }

        /** A rested character's stamina, in minutes: the status screen's full bar. */
        public static final int FULL_STAMINA = 2400;
        private volatile int stamina = FULL_STAMINA;

        /** The character's stamina, in minutes, which the world tells on entering. */
        public int getStamina() {
            return stamina;
        }

        public void setStamina(int stamina) {
            this.stamina = stamina;
        }

        /** The seconds the character has spent in the world, which the players list tells. */
        private final java.util.concurrent.atomic.AtomicLong playTime = new java.util.concurrent.atomic.AtomicLong();

        public long getPlayTime() {
            return playTime.get();
        }

        public void addPlayTime(long seconds) {
            playTime.addAndGet(seconds);
        }

    }

    /**
     * A world server.
     */
    public static class World {

        private final int index;
        private final String name;
        private final String host;
        private final int port;
        private final boolean pvp;
        private volatile boolean hidden;

        World(int index, String name, String host, int port, boolean pvp) {
            this.index = index;
            this.name = name;
            this.host = host;
            this.port = port;
            this.pvp = pvp;
        }

        /**
         * The world's server id.
         */
        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public boolean isPvp() {
            return pvp;
        }

        /**
         * True for a world that the world list hides: it takes no new characters.
         */
        public boolean isHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        /** The characters in this world and the most that were in it at once. */
        private final OnlineService online = new OnlineService();

        public OnlineService getOnline() {
            return online;
        }

    }


    // CosmeticsService: the server boosts of each world and each character's own boosts.
    private final Map<World, ServerBoosts.WorldBoosts> serverBoosts = new HashMap<>();
    private final Map<Character, ServerBoosts.PlayerBoosts> playerBoosts = new HashMap<>();

    public synchronized ServerBoosts.WorldBoosts getServerBoosts(World world) {
        return serverBoosts.computeIfAbsent(world, w -> new ServerBoosts.WorldBoosts());
    }

    public synchronized ServerBoosts.PlayerBoosts getPlayerBoosts(Character character) {
        return playerBoosts.computeIfAbsent(character, c -> new ServerBoosts.PlayerBoosts());
    }

    // SpellService: each character's learned spells and mana.
    private final Map<Character, SpellService.Spells> spells = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The character's spells; a new character knows the starting spells and has its full mana.
     */
    public SpellService.Spells getSpells(Character character) {
        return spells.computeIfAbsent(character, SpellService.Spells::new);
    }

    // HouseService: the houses of the worlds' maps, with their owners, bids, residents, layout and vaults.
    private final HouseService.Houses houses = new HouseService.Houses();

    public HouseService.Houses getHouses() {
        return houses;
    }

    // GuildService: the guilds, their members, roles, invitations, badges and logs.
    private final GuildService guilds = new GuildService(this);

    public GuildService getGuilds() {
        return guilds;
    }

    // AdminService and StreamService: the staff tools' announcements and publishers, and the
    // characters in the world that the staff may watch.
    private final AdminService admin = new AdminService(this);
    private final StreamService streams = new StreamService(this);

    public AdminService getAdmin() {
        return admin;
    }

    public StreamService getStreams() {
        return streams;
    }

    // The item market (MarketService): the players' offers and market histories.
    private final ItemMarket itemMarket = new ItemMarket(this);

    public ItemMarket getItemMarket() {
        return itemMarket;
    }

    // FriendService, MailService, ReportService: each character's friends and ignored players,
    // the mails received, the support reports.
    private final FriendService friends = new FriendService(this);
    private final MailService mail = new MailService(this);
    private final ReportService reports = new ReportService(this);

    public FriendService getFriends() {
        return friends;
    }

    // CollectionService: each character's bestiary kills and prey.
    private final Map<Character, CollectionService.Collection> collections = new java.util.concurrent.ConcurrentHashMap<>();

    public CollectionService.Collection getCollection(Character character) {
        return collections.computeIfAbsent(character, c -> new CollectionService.Collection());
    }

    // RewardService: each character's daily reward state and each world's map events.
    private final RewardService.Records rewardRecords = new RewardService.Records();

    public RewardService.Records getRewardRecords() {
        return rewardRecords;
    }

    // WorldAccountActions: each character's training time, which watched rewarded ads lengthen.
    private final Map<Character, Long> trainingEnds = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * When the character's training time runs out, in milliseconds since the epoch; 0: none.
     */
    public long getTrainingEnd(Character character) {
        return trainingEnds.getOrDefault(character, 0L);
    }

    public void setTrainingEnd(Character character, long end) {
        trainingEnds.put(character, end);
    }

    // WorldAccountActions: each character's ad points, which watched opportunistic ads give.
    private final Map<Character, Integer> adPoints = new java.util.concurrent.ConcurrentHashMap<>();

    public int getAdPoints(Character character) {
        return adPoints.getOrDefault(character, 0);
    }

    public void setAdPoints(Character character, int points) {
        adPoints.put(character, points);
    }

    public MailService getMail() {
        return mail;
    }

    public ReportService getReports() {
        return reports;
    }

    /** The account that holds the character. */
    public synchronized Account accountOf(Character character) {
        for (Account account : accountsByEmail.values()) {
            if (account.characters.contains(character)) {
                return account;
            }
        }
        return null;
    }
}
