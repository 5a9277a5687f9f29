/*
 * Holds the client's copy of the state of one game world. The constructor reads a
 * ServerProto.WorldSnapshot, the hero entity and a list of attackers, and fills the world's
 * collections from the snapshot's repeated fields. Nearly every other member reads or writes one
 * field. Most collections are final and handed out by reference, so other code changes them in
 * place and every reader shares the same objects. Many nullable message fields keep one request
 * message each; they start null and are replaced whole by their setters. Only a few members
 * compute something: the cooldown setters that track a maximum, getNearbyPlayers, closeWindow,
 * kickPlayer and the experience helpers that go through the player entity.
 */
package app.world;

import app.entity.AbilityState;
import app.proto.BoostProtocol;
import app.proto.DialogProto;
import app.session.BadgeState;
import app.proto.MarketMessage;
import app.state.BindState;
import app.state.ExperienceBonuses;
import app.entity.ActiveMount;
import app.state.ActiveSpell;
import app.entity.Attacker;
import app.entity.Buff;
import app.entity.Burst;
import app.entity.Delayed;
import app.entity.Entity;
import app.entity.EntityStatus;
import app.entity.FlaggedEntry;
import app.entity.Flash;
import app.entity.Hazard;
import app.entity.ItemFade;
import app.model.Notification;
import app.entity.PlayerProfile;
import app.entity.Pulse;
import app.messages.QueuedAction;
import app.state.SessionData;
import app.entity.Shot;
import app.entity.Summon;
import app.entity.WorldState;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntFloatMap;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.LongArray;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectLongMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Queue;

import app.proto.ActionMessages;
import app.proto.AnimBindings;
import app.proto.CaptchaProto;
import app.proto.ServerProto;
import app.proto.EventRequest;
import app.proto.ItemPlacements;
import app.proto.ItemProto;
import app.proto.LevelProto;
import app.proto.ModerationPackets;
import app.proto.OutfitRequest;
import app.proto.Recipes;
import app.proto.Requests;
import app.proto.ShopProto;
import app.proto.Storage;

import app.client.ToggleCounter;
import app.client.VersionedIntMap;
import app.proto.CaptchaProto.FriendList;
import app.proto.CaptchaProto.IgnoreRequest;
import app.proto.CaptchaProto.MailAction;
import app.proto.CaptchaProto.RemoveFriendRequest;
import app.proto.CaptchaProto.UnignoreRequest;
import app.proto.PlayerStateHolder;
import app.timing.Timed;

import game.movement.Step;

import layout.Size;

import proto.SyncProto.MailResult;
import proto.SyncProto.ProfileUpdate;
import proto.SyncProto.Quest;

import app.messages.GameMessages.Sources.TapeSource;
import app.combat.CombatModel.CombatInfo.CombatKind;
import app.effect.Effect;
import game.hero.ButtonIds.EffectKind.ButtonAction;
import game.hero.ButtonIds.ButtonIdGroup.ButtonId;
import app.proto.TileData.ActionDescriptor;
import app.proto.AnimBindings.Anim;
import app.proto.Body.Cell2;
import app.proto.Body.BodyPart.Direction;
import app.equipment.Equipment.Placement;
import app.projectile.Launch;
import app.projectile.Lingering;
import app.projectile.Missile;
import app.projectile.Orbital;
import app.projectile.Trap;
import app.proto.ChatProto.ChatMessage;
import app.data.MapChangeModule.MapChangeCollection;

import app.state.ActivityStats;
import app.state.AnimationState;
import app.state.BoostState;
import app.state.Charge;
import app.state.CooldownTimer;
import app.state.CursorState;
import app.state.EnumNames;
import app.state.DialogueProgress;
import app.state.DualStat;
import app.state.FieldEffects;
import app.state.GameSession;
import app.state.Guild;
import app.state.HoldState;
import app.state.HotkeyState;
import app.state.HouseOwnership;
import app.state.KeyFrameTracker;
import app.state.MarketState;
import app.state.NoticeState;
import app.state.OwnedItems;
import app.state.PendingState;
import app.state.ChatState;
import app.state.ParticleTracker;
import app.state.PartyState;
import app.state.PlayerState;
import app.state.QuestTracker;
import app.state.RandomSource;
import app.state.RangeFinder;
import app.state.ReputationState;
import app.state.RewardQueue;
import app.state.ReportsState;
import app.state.SaleState;
import app.state.Sector;
import app.state.ServerState;
import app.state.SocialState;
import app.state.TimerBank;
import app.state.TradeContext;
import app.state.VibrationState;
import app.state.WalkAction;
import app.state.Wallet;
import raid.RaidState;

/**
 * Nothing in the class locks or copies. Callers share the same fields and collections, so a value
 * written by one part of the game is what the next reader gets.
 */
public class GameWorld {
    /**
     * The nullable message and state fields from here down start null (or false, or zero) unless
     * the constructor sets them. After that they change only through their setters, each of which
     * replaces the whole value.
     */
    private EventRequest.EventQueue eventQueue;
    private LevelProto.ShopState shopState;
    private com.google.protobuf.MessageLite outfitRequest;
    private CaptchaProto.OutfitPurchaseRequest weather;
    private OutfitRequest.MountPurchase purchaseRequest;
    private Requests.OutfitMode outfitMode;
    private CaptchaProto.PathState pathState;
    private ViewState timerState;
    private boolean grounded;
    private boolean locked;
    private long lastTickTime;
    private Requests.VoteRequest voteRequest;
    private boolean muted;
    private ChatMessage chatChannel;
    private EventRequest.EventView eventView;
    private int lives;
    private int hudRow;
    private float pivotX;
    private float speedX;
    private boolean ready;
    private float pivotY;
    private float speedY;
    private WalkAction walkAction;
    private float pivotZ;
    private float gravity;
    private float offsetX;
    private float friction;
    private ActionMessages.TradeTransfer tradeRequest;
    private float drift;
    private CaptchaProto.PendingState pendingState;
    private ItemProto.ItemStack focusedItem;
    private long lastEventTime;
    private Requests.DuelRequest duelRequest;
    private LevelProto.InfoState infoState;
    private boolean saved;
    private float accumulator;
    private LevelProto.EventState eventState;
    private Requests.ExchangeRequest exchangeRequest;
    private CaptchaProto.HelpRequest helpRequest;
    private Notification pathGraph;
    private CaptchaProto.FriendRequest friendRequest;
    private LevelProto.GoalState goalState;
    private boolean started;
    private long pauseTime;
    private ActiveSpell activeSpell;
    private Cell2 cursor;
    private SessionData sessionData;
    private CaptchaProto.CaptchaRequest overlay;
    private LevelProto.VoteState voteState;
    private CaptchaProto.OverlayState overlayState;
    private LevelProto.ChallengeState challengeState;
    private LevelProto.ArenaState arenaState;
    private long resumeTime;
    private ActiveMount mount;
    private Requests.DonationRequest donationRequest;
    private CaptchaProto.HeroState heroState;
    private int comboCount;
    private ActionMessages.PetNameRequest renameRequest;
    private float alpha;
    private Requests.BuyRequest buyRequest;
    private Cell2 lastCell;
    private CaptchaProto.Sinks.EventSink eventSink;
    private boolean dirty;
    private CaptchaProto.Speech.SpeechState speechState;
    private OutfitRequest.UpgradeRequest upgradeState;
    private Requests.BanRequest banRequest;
    private int lastScore;
    private EventRequest.EventBoard eventBoard;
    private ActionDescriptor actionDescriptor;
    private LevelProto.JobState jobState;
    private LevelProto.ClanState clanState;
    private LevelProto.ExchangeState exchangeState;
    private CaptchaProto.Dialogs.DialogSource dialogSource;
    private LevelProto.OfferState offerState;
    private TapeSource tapeSource;
    private MailResult.MailStatus mailState;
    private Size panelLayout;
    private CaptchaProto.CameraSource cameraSource;
    private boolean loaded;
    private CaptchaProto.Trail trail;
    /**
     * Fixed for the life of the object. pool starts equal to it but can be moved by setPool, so
     * the two may differ later.
     */
    private final int worldId;
    private final String label;
    /**
     * Read by both getPosition and getPlayerPosition. setPosition is the only way it changes after
     * construction.
     */
    private Cell2 currentLevel;
    /**
     * Starts as the same cell as currentLevel, because of the chained assignment in the
     * constructor, and changes only through setPreviousLevel.
     */
    private Cell2 previousLevel;
    private final long startTime;
    private final long endTime;
    /**
     * Taken from the snapshot, then changed only by setTimer. The constructor's panel choice reads
     * it, so a snapshot timer of zero matters there.
     */
    private long timer;
    private final WorldState worldState;
    /**
     * Entities keyed by entity id. The hero is put in by the constructor, kickPlayer removes by
     * id, and getNearbyPlayers scans the values. Callers that hold the map from getEntities add
     * and remove entries directly.
     */
    private final LongMap<Entity> entities;
    /**
     * The hero as a PlayerProfile. setPlayer replaces this reference without touching the entities
     * map, so after such a call the map and this field can name different objects.
     */
    private PlayerProfile player;
    private final LongMap<Buff> buffs;
    private final LongMap<EntityStatus> statuses;
    private final LongMap<Effect.Instance> effectMap;
    private final Vector2 vector;
    private final LongMap<Flash> flashes;
    private int score;
    private final Trap.TrapArray traps;
    private final Lingering.LingeringArray lingerings;
    private final Array<Launch> launches;
    private final Burst.BurstArray bursts;
    private final Delayed.DelayedArray delayed;
    private final Summon.SummonArray summons;
    private final Missile.MissileArray missiles;
    private final Orbital.OrbitalArray orbitals;
    private final ObjectMap<Cell2, ActionDescriptor> actionDescriptors;
    private final ObjectSet<Cell2> visited;
    private final ObjectMap<Cell2, ObjectMap<String, String>> propertyMap;
    private final ObjectMap<Cell2, EventRequest.EventEntry> eventEntries;
    private final ObjectMap<Cell2, ItemFade> markers;
    private final ObjectMap<Cell2, Hazard> hazards;
    private final KeyFrameTracker keyFrames;
    private final ObjectFloatMap<Cell2> floatMap;
    private final Array<QueuedAction> queuedActions;
    private final ObjectMap<CombatKind, FlaggedEntry> flagMap;
    private long totalTime;
    /**
     * Exposed through getEventInfos; starts empty and is filled only by callers.
     */
    private final VersionedIntMap<EventRequest.MapEventInfo> eventBus;
    private final IntMap<ItemPlacements.MapChange.InventoryEntry> inventoryEntries;
    private final OwnedItems ownedItems;
    private final IntSet lockedIds;
    private final IntMap<Storage.Bags.BagSlot> bagSlots;
    private final Guild guild;
    private int maxPlayers;
    private final Effect.Instance effect;
    private final CooldownTimer cooldownTimer;
    /**
     * Exposed as getBackpack and filled from the snapshot's items, with each stack put under its
     * instance id.
     */
    private final ToggleCounter itemIndex;
    /**
     * Exposed as getStorage and filled the same way from the snapshot's other items.
     */
    private final ToggleCounter otherItemIndex;
    private final ObjectMap<Placement.Slot, Attacker> attackerMap;
    private final IntSet ignoredIds;
    /**
     * Exposed as getLootCounter; unlike the two counters above it, it starts empty.
     */
    private final ToggleCounter sharedPool;
    private final Sector sector;
    private final HotkeyState hotkeyState;
    private FollowMode followMode;
    private CaptchaProto.GameSettings gameSettings;
    private final RangeFinder rangeFinder;
    private final TradeContext tradeContext;
    private final Wallet wallet;
    private final CaptchaProto.BonusTable bonusTable;
    private final GameSession gameSession;
    private final Queue<Direction> directions;
    /**
     * Sorted ascending once, at the end of filling in the constructor. Ids a caller adds later
     * through getSortedIds are appended, and the order holds only if that caller sorts again.
     */
    private final LongArray sortedIds;
    private final MarketState marketState;
    private final ObjectMap<ButtonId, ButtonAction> buttonMap;
    private final ServerState serverState;
    private final HouseOwnership houseOwnership;
    private final Array<Pulse> pulses;
    private final Array<Shot> shots;
    private final ParticleTracker particles;
    private final Array<String> pendingNames;
    private long seed;
    private PanelMode panelMode;
    private final ModerationPackets.Roles.PlayerRole moderationRole;
    private final VibrationState vibration;
    private final IntMap<Anim> badgeMap;
    private final AbilityState abilities;
    private final CursorState cursorState;
    private final PartyState party;
    private final QuestTracker quests;
    private final PlayerState playerState;
    private final RewardQueue weights;
    private final Array<CaptchaProto.PendingEffect> pendingEffects;
    private final TimerBank timerBank;
    /**
     * Taken from the snapshot's row count and returned by getExperimentGroup.
     */
    private final int rowCount;
    private final RandomSource rng;
    private final IntIntMap indexMap;
    private final IntSet unlockedIds;
    private final DualStat achievements;
    /**
     * 1.0 at construction; changed only through setTimeScale.
     */
    private float timeScale;
    private final long createdAt;
    /**
     * Starts true when the snapshot's pause time is above zero. The pauseTime field itself is set
     * separately, through setPauseTime.
     */
    private boolean paused;
    private int difficulty;
    private final ObjectLongMap<Cell2> lastHitTimes;
    private final ObjectFloatMap<Cell2> hitScores;
    private final HoldState holdState;
    private boolean active;
    private final CaptchaProto.CameraBounds cameraBounds;
    private CaptchaProto.MusicTrack musicTrack;
    private final Charge charge;
    private final AnimationState animations;
    private boolean editMode;
    private int pool;
    /**
     * Fields with initializers run before the constructor body, in declaration order. That is why
     * the constructor can already write into social and learnedSpells further down.
     */
    private final ActivityStats stats = new ActivityStats();
    private long gold;
    private final LongMap<Step.StepList> stepLists = new LongMap<>();
    private final Array<Step> pendingSteps = new Array<>();
    private final SaleState shop = new SaleState();
    private final DialogueProgress dialogueProgress = new DialogueProgress();
    private final BadgeState badgeState = new BadgeState();
    private int stamina;
    private MarketMessage.ProfileData.Fishing fishing = MarketMessage.ProfileData.Fishing.getDefaultInstance();
    private final LongArray penaltyRecords = new LongArray();
    private final ExperienceBonuses experienceBonuses = new ExperienceBonuses();
    private final BindState bindState = new BindState();
    private BoostProtocol.Choice pendingChoice;
    private DialogProto.DialogChoice pendingDialogChoice;
    private final ReportsState bestiary = new ReportsState();
    private final FieldEffects fieldEffects = new FieldEffects();
    private final BoostState boosts = new BoostState();
    private final ObjectMap<Cell2, EventRequest.Drop> nameMap = new ObjectMap<>();
    private boolean targetingPlayers;
    private int adPoints;
    private Cell2 selectedTile;
    private Entity focusedEntity;
    private long focusedItemTime;
    /**
     * The three countdowns below each pair with a max field. Only their setters write the max, and
     * only when a value larger than the current one arrives.
     */
    private float cooldown;
    private float delay;
    private float recovery;
    private float cooldownMax;
    private float delayMax;
    private float recoveryMax;
    private final IntMap<Attacker> itemSlots = new IntMap<>();
    /**
     * Boxed Float values, so a lookup for a missing id returns null rather than a default number.
     */
    private final LongMap<Float> healthDefaults = new LongMap<>();
    private long sessionId;
    private boolean moving;
    private Timed grab;
    private Timed rotation;
    private Timed flip;
    private final Array<Cell2> pendingTileRemovals = new Array<>();
    private float idleTime;
    private float animationTime;
    private float blinkTime;
    private final IntSet learnedSpells = new IntSet();
    private final IntSet mapChanges = new IntSet();
    private long reputationCoins;
    private CaptchaProto.PreyState prey;
    private PlayerStateHolder.DailyRewardState dailyReward;
    private ServerProto.Notice.Code reconnectMode;
    private final WorldConfig config = new WorldConfig();
    private Size overlayLayout;
    private final LongArray bossRoster = new LongArray();
    private int counter;
    private FriendList friendList;
    private RemoveFriendRequest pendingFriend;
    private UnignoreRequest pendingPlayer;
    private IgnoreRequest pendingIgnoreRequest;
    /**
     * Must exist before the constructor body runs, because the constructor adds the snapshot's
     * ignored names to its blocked keys; the field initializer guarantees that.
     */
    private final SocialState social = new SocialState();
    private final Array<Quest> recentMatches = new Array<>();
    private final PendingState pendingTask = new PendingState();
    private MailAction.Mail pendingMail;
    private MailAction.Mail mailDraft;
    private final ReputationState reputation = new ReputationState();
    private final Array<String> moderationLog = new Array<>();
    private String serverId;
    private String pendingServerId;
    private final IntFloatMap passiveTimers = new IntFloatMap();
    private ActionMessages.UseItem pendingAction;
    private com.google.protobuf.MessageLite pendingEquip;
    private ActionMessages.DestroyRequest pendingDestroy;
    private ActionMessages.DropRequest pendingDrop;
    private ActionMessages.ItemAction pendingItemAction;
    private ActionMessages.AuraPurchase pendingAura;
    private ActionMessages.LightColorPurchase pendingLightColor;
    private ActionMessages.NameColorPurchase pendingNameColor;
    private ActionMessages.PetColorRequest pendingPetColorRequest;
    private OutfitRequest.PetEvolve pendingEvolve;
    private OutfitRequest.HerbUpgrade pendingHerbUpgrade;
    private final ChatState chat = new ChatState();
    private boolean hidden;
    private EventRequest.TargetUpdate targetUpdate;
    private final RaidState raid = new RaidState();
    private float nightFactor;
    private ShopProto.ActionRequest tutorial;
    private ProfileUpdate profileUpdate;
    private OutfitRequest.TransferItem bankRequest;
    private boolean bankLoaded;
    private OutfitRequest.TransferItem openTrade;
    private OutfitRequest.SellTask pendingSale;
    private OutfitRequest.PetPurchase pendingPurchase;
    private ActionMessages.SelectRequest sortRequest;
    private boolean equipBlocked;
    private boolean eventListRequested;
    private EventRequest.MapEventPurchaseRequest pendingEventPurchase;
    private ActionMessages.RewardClaim pendingClaim;
    private final Array<ActionMessages.RemoveCardRequest> pendingRemovals = new Array<>();
    /**
     * One array reused by getNearbyPlayers on every call instead of allocating a new one.
     */
    private final Array<PlayerProfile> nearbyPlayers = new Array<>();
    private final NoticeState noticeState = new NoticeState();
    private MapChangeCollection mapChangeCollection;

    /**
     * Builds every final collection and fills most of them from the snapshot. Later entries win
     * wherever two share a key. The hero must be a PlayerProfile, or the cast below throws a
     * ClassCastException; a null hero fails earlier, on getId.
     */
    public GameWorld(ServerProto.WorldSnapshot proto, int worldId, String label, Entity hero, Array<Attacker> attackers) {
        this.worldId = worldId;
        // The world's map and its catalog in the game data are keyed by the world's id.
        pool = worldId;
        this.label = label;
        // A chained assignment: both fields end up naming the same Cell2 object from the snapshot.
        previousLevel = currentLevel = proto.getLevel();
        startTime = proto.getStartTime();
        endTime = proto.getEndTime();
        timer = proto.getTimer();
        worldState = new WorldState();
        entities = new LongMap<>();
        // The hero is keyed by its own id, so getPlayerId and the entities map agree until
        // setPlayer or kickPlayer changes one of them.
        entities.put(hero.getId(), hero);
        player = (PlayerProfile) hero;
        buffs = new LongMap<>();
        statuses = new LongMap<>();
        effectMap = new LongMap<>();
        vector = new Vector2();
        flashes = new LongMap<>();
        score = proto.getScore();
        traps = new Trap.TrapArray();
        lingerings = new Lingering.LingeringArray();
        launches = new Array<>();
        bursts = new Burst.BurstArray();
        delayed = new Delayed.DelayedArray();
        summons = new Summon.SummonArray();
        missiles = new Missile.MissileArray();
        orbitals = new Orbital.OrbitalArray();
        actionDescriptors = new ObjectMap<>();
        visited = new ObjectSet<>();
        propertyMap = new ObjectMap<>();
        eventEntries = new ObjectMap<>();
        markers = new ObjectMap<>();
        hazards = new ObjectMap<>();
        keyFrames = new KeyFrameTracker();
        floatMap = new ObjectFloatMap<>();
        queuedActions = new Array<>();
        flagMap = new ObjectMap<>();
        totalTime = proto.getTotalTime();
        eventBus = new VersionedIntMap<>();
        inventoryEntries = new IntMap<>();
        // Keyed by quest id. IntMap.put replaces, so if two entries share a quest id only the
        // later one stays. For example, ids 4, 9 and 4 leave two keys, and key 4 holds the third
        // entry.
        for (ItemPlacements.MapChange.InventoryEntry entry : proto.getInventory().getEntriesList()) {
            inventoryEntries.put(entry.getQuestId(), entry);
        }
        ownedItems = new OwnedItems(proto);
        lockedIds = new IntSet();
        // Only the recipe ids are kept, not the recipes; IntSet drops duplicates, so ids 3, 3, 5
        // leave two members.
        for (Recipes.Ingredients.RecipeIngredient recipe : proto.getRecipes().getEntriesList()) {
            lockedIds.add(recipe.getId());
        }
        bagSlots = new IntMap<>();
        // Keyed by type id, so two slots of the same type id leave only the later one.
        for (Storage.Bags.BagSlot slot : proto.getBags().getEntriesList()) {
            bagSlots.put(slot.getTypeId(), slot);
        }
        guild = new Guild();
        maxPlayers = proto.getMaxPlayers();
        effect = new Effect.Instance();
        cooldownTimer = new CooldownTimer();
        itemIndex = new ToggleCounter();
        for (ItemProto.ItemStack stack : proto.getItems().getItemList()) {
            itemIndex.put(stack.getInstanceId(), stack);
        }
        otherItemIndex = new ToggleCounter();
        for (ItemProto.ItemStack stack : proto.getOtherItems().getItemList()) {
            otherItemIndex.put(stack.getInstanceId(), stack);
        }
        attackerMap = new ObjectMap<>();
        // One attacker per slot: a later attacker with the same slot replaces the earlier one in
        // the map.
        for (Attacker attacker : attackers) {
            attackerMap.put(attacker.getSlot(), attacker);
        }
        ignoredIds = new IntSet();
        // The proto list holds boxed Integers, and intValue unboxes each one for the primitive
        // IntSet.
        for (Integer id : proto.getIgnored().getIdsList()) {
            ignoredIds.add(id.intValue());
        }
        // The ignored list shows the players the world says the hero ignores.
        for (String name : proto.getIgnored().getNamesList()) {
            // Each name is turned into a key by EnumNames.key before it is stored, so lookups
            // against blocked keys must use the same conversion.
            social.getBlockedKeys().add(EnumNames.key(name));
        }
        sharedPool = new ToggleCounter();
        sector = new Sector(proto);
        hotkeyState = new HotkeyState();
        // Following starts off; only setFollowMode changes it.
        followMode = FollowMode.NO_FOLLOW;
        gameSettings = proto.getGameSettings();
        rangeFinder = new RangeFinder();
        tradeContext = new TradeContext();
        // The wallet gets both the balance and the limit from the snapshot.
        wallet = new Wallet(proto.getWalletBalance(), proto.getWalletLimit());
        bonusTable = proto.getBonusTable();
        gameSession = new GameSession(proto.getSessionConfig());
        // The same session config message feeds gameSession above and is kept here as the daily
        // reward state; setDailyReward can later replace this one alone.
        dailyReward = proto.getSessionConfig();
        prey = proto.getPrey();
        for (int spell : proto.getLearnedSpellsList()) learnedSpells.add(spell);
        stamina = proto.getStamina();
        directions = new Queue<>();
        sortedIds = new LongArray();
        for (Storage.Samples.SampleKey sampleKey : proto.getSamples().getEntriesList()) {
            sortedIds.add(sampleKey.getId());
        }
        // LongArray.sort orders ascending. For example, sample ids 42, 7, 19 become 7, 19, 42.
        sortedIds.sort();
        marketState = new MarketState();
        buttonMap = new ObjectMap<>();
        serverState = new ServerState(proto.getServerSettings(), proto.getServerState());
        houseOwnership = new HouseOwnership(proto.getHouses(), proto.getHouseOwners());
        pulses = new Array<>();
        shots = new Array<>();
        particles = new ParticleTracker();
        pendingNames = new Array<>();
        seed = proto.getSeed();
        // The clothing choice is opened only for a player who is at stage 1, whose timer is
        // exactly zero, and who has no clothing.
        PlayerProfile currentPlayer = player;
        boolean hasClothing = currentPlayer != null && currentPlayer.hasClothing();
        // For example, stage 1 with timer 0 and no clothing gives SELECTING_CLOTHING. The same
        // player with a timer of 5, or at stage 2, or with clothing, gives NONE.
        panelMode = currentPlayer != null && currentPlayer.getStage() == 1 && timer == 0L && !hasClothing
                ? PanelMode.SELECTING_CLOTHING
                : PanelMode.NONE;
        moderationRole = proto.getModerationRole();
        vibration = new VibrationState();
        badgeMap = new IntMap<>();
        // Each binding's anim is keyed by the binding id; a repeated id keeps the last anim.
        for (AnimBindings.AnimBinding binding : proto.getAnimBindingsList()) {
            badgeMap.put(binding.getId(), binding.getAnim());
        }
        abilities = new AbilityState();
        cursorState = new CursorState();
        party = new PartyState(proto);
        quests = new QuestTracker();
        playerState = new PlayerState(proto);
        weights = new RewardQueue();
        pendingEffects = new Array<>();
        timerBank = new TimerBank();
        rowCount = proto.getRowCount();
        rng = new RandomSource();
        indexMap = new IntIntMap();
        unlockedIds = new IntSet();
        for (Integer id : proto.getUnlockedIdsList()) {
            unlockedIds.add(id.intValue());
        }
        achievements = new DualStat();
        // 1.0 is the starting value; the world does not read it itself, so whatever scaling uses
        // it happens in the callers.
        timeScale = 1.0F;
        createdAt = proto.getCreatedAt();
        paused = proto.getPauseTime() > 0L;
        difficulty = proto.getDifficulty();
        lastHitTimes = new ObjectLongMap<>();
        hitScores = new ObjectFloatMap<>();
        holdState = new HoldState(proto);
        // A new world starts active; setActive is the only other writer.
        active = true;
        cameraBounds = proto.getCameraBounds();
        musicTrack = proto.getMusicTrack();
        charge = new Charge();
        animations = new AnimationState(proto.getAnimationConfig());
    }

    public LevelProto.ClanState getClanState() {
        return clanState;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public Orbital.OrbitalArray getOrbitals() {
        return orbitals;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public LevelProto.JobState getJobState() {
        return jobState;
    }

    public Guild getGuild() {
        return guild;
    }

    /**
     * Returns the live inventory-entry map built in the constructor, keyed by quest id.
     */
    public IntMap<ItemPlacements.MapChange.InventoryEntry> getSceneMap() {
        return inventoryEntries;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setSpeechState(CaptchaProto.Speech.SpeechState speechState) {
        this.speechState = speechState;
    }

    public MailResult.MailStatus getMailState() {
        return mailState;
    }

    public Missile.MissileArray getMissiles() {
        return missiles;
    }

    public Charge getCharge() {
        return charge;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setLastCell(Cell2 lastCell) {
        this.lastCell = lastCell;
    }

    public LevelProto.OfferState getOfferState() {
        return offerState;
    }

    /**
     * Returns hotkeyState, while setRules writes the separate profileUpdate field, so the two do
     * not round-trip.
     */
    public HotkeyState getRules() {
        return hotkeyState;
    }

    public CaptchaProto.CameraSource getCameraSource() {
        return cameraSource;
    }

    public void setOutfitMode(Requests.OutfitMode outfitMode) {
        this.outfitMode = outfitMode;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public Sector getSector() {
        return sector;
    }

    public HouseOwnership getHouseOwnership() {
        return houseOwnership;
    }

    public ParticleTracker getParticles() {
        return particles;
    }

    public void setPendingOutfitRequest(com.google.protobuf.MessageLite outfitRequest) {
        this.outfitRequest = outfitRequest;
    }

    public void setEventBoard(EventRequest.EventBoard eventBoard) {
        this.eventBoard = eventBoard;
    }

    public OutfitRequest.UpgradeRequest getPendingUpgrade() {
        return upgradeState;
    }

    public LevelProto.InfoState getInfoState() {
        return infoState;
    }

    public long getSeed() {
        return seed;
    }

    public void setPendingMount(OutfitRequest.MountPurchase purchaseRequest) {
        this.purchaseRequest = purchaseRequest;
    }

    public void setSettings(CaptchaProto.GameSettings gameSettings) {
        this.gameSettings = gameSettings;
    }

    public OwnedItems getOwnedItems() {
        return ownedItems;
    }

    public LongArray getSortedIds() {
        return sortedIds;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setPendingPetNameRequest(ActionMessages.PetNameRequest renameRequest) {
        this.renameRequest = renameRequest;
    }

    public void setPivotZ(float pivotZ) {
        this.pivotZ = pivotZ;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public HoldState getHoldState() {
        return holdState;
    }

    public void setTapeSource(TapeSource tapeSource) {
        this.tapeSource = tapeSource;
    }

    public void setGrounded(boolean grounded) {
        this.grounded = grounded;
    }

    public LongMap<Flash> getFlashes() {
        return flashes;
    }

    public QuestTracker getQuests() {
        return quests;
    }

    public ChatMessage getChatChannel() {
        return chatChannel;
    }

    public void setHeroState(CaptchaProto.HeroState heroState) {
        this.heroState = heroState;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public LongMap<EntityStatus> getStatuses() {
        return statuses;
    }

    public ItemProto.ItemStack getFocusedItem() {
        return focusedItem;
    }

    public int getHudRow() {
        return hudRow;
    }

    public void setExchangeState(LevelProto.ExchangeState exchangeState) {
        this.exchangeState = exchangeState;
    }

    public void setMount(ActiveMount mount) {
        this.mount = mount;
    }

    public LongMap<Entity> getEntities() {
        return entities;
    }

    public long getLastEventTime() {
        return lastEventTime;
    }

    public RandomSource getRng() {
        return rng;
    }

    public void setClanState(LevelProto.ClanState clanState) {
        this.clanState = clanState;
    }

    public void setBanRequest(Requests.BanRequest banRequest) {
        this.banRequest = banRequest;
    }

    public CaptchaProto.OverlayState getOverlayState() {
        return overlayState;
    }

    public IntIntMap getIndexMap() {
        return indexMap;
    }

    public int getLastScore() {
        return lastScore;
    }

    public void setJobState(LevelProto.JobState jobState) {
        this.jobState = jobState;
    }

    public void setActiveSpell(ActiveSpell activeSpell) {
        this.activeSpell = activeSpell;
    }

    public Requests.BuyRequest getBuyRequest() {
        return buyRequest;
    }

    public long getLastTickTime() {
        return lastTickTime;
    }

    public Requests.DonationRequest getDonationRequest() {
        return donationRequest;
    }

    public void setMailState(MailResult.MailStatus mailState) {
        this.mailState = mailState;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public Requests.DuelRequest getDuelRequest() {
        return duelRequest;
    }

    public int getLives() {
        return lives;
    }

    public CaptchaProto.Sinks.EventSink getEventSink() {
        return eventSink;
    }

    public void setOfferState(LevelProto.OfferState offerState) {
        this.offerState = offerState;
    }

    public void setDrift(float drift) {
        this.drift = drift;
    }

    public CaptchaProto.FriendRequest getPendingFriendRequest() {
        return friendRequest;
    }

    public Cell2 getCursor() {
        return cursor;
    }

    public Cell2 getPreviousLevel() {
        return previousLevel;
    }

    public void setPendingUpgrade(OutfitRequest.UpgradeRequest upgradeState) {
        this.upgradeState = upgradeState;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public CaptchaProto.HelpRequest getHelpRequest() {
        return helpRequest;
    }

    public Size getPanelLayout() {
        return panelLayout;
    }

    public Wallet getWallet() {
        return wallet;
    }

    /**
     * The experience multiplier by level, as the world snapshot gives it.
     */
    public CaptchaProto.BonusTable getBonusTable() {
        return bonusTable;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setPlayer(PlayerProfile player) {
        this.player = player;
    }

    public CaptchaProto.OutfitPurchaseRequest getWeather() {
        return weather;
    }

    /**
     * Returns the same ToggleCounter the constructor filled from the snapshot's items.
     */
    public ToggleCounter getBackpack() {
        return itemIndex;
    }

    public IntSet getIgnoredIds() {
        return ignoredIds;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /**
     * Also changes what getPlayerPosition returns, since both read currentLevel; previousLevel is
     * not touched here.
     */
    public void setPosition(Cell2 currentLevel) {
        this.currentLevel = currentLevel;
    }

    public Requests.VoteRequest getVoteRequest() {
        return voteRequest;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public CaptchaProto.CameraBounds getCameraBounds() {
        return cameraBounds;
    }

    public void setOverlayState(CaptchaProto.OverlayState overlayState) {
        this.overlayState = overlayState;
    }

    public void setMusicTrack(CaptchaProto.MusicTrack musicTrack) {
        this.musicTrack = musicTrack;
    }

    public Requests.ExchangeRequest getExchangeRequest() {
        return exchangeRequest;
    }

    public CaptchaProto.Speech.SpeechState getSpeechState() {
        return speechState;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void setBuyRequest(Requests.BuyRequest buyRequest) {
        this.buyRequest = buyRequest;
    }

    public void setCameraSource(CaptchaProto.CameraSource cameraSource) {
        this.cameraSource = cameraSource;
    }

    public EventRequest.EventView getEventView() {
        return eventView;
    }

    public Cell2 getLastCell() {
        return lastCell;
    }

    public AnimationState getAnimations() {
        return animations;
    }

    public void setDuelRequest(Requests.DuelRequest duelRequest) {
        this.duelRequest = duelRequest;
    }

    public void setSeed(long seed) {
        this.seed = seed;
    }

    public CaptchaProto.CaptchaRequest getOverlay() {
        return overlay;
    }

    public int getScore() {
        return score;
    }

    /**
     * Returns whatever showNotification last stored, or null before its first call.
     */
    public Notification getNotification() {
        return pathGraph;
    }

    public void setPendingFriendRequest(CaptchaProto.FriendRequest friendRequest) {
        this.friendRequest = friendRequest;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public CaptchaProto.PendingState getPendingState() {
        return pendingState;
    }

    public IntSet getUnlockedIds() {
        return unlockedIds;
    }

    public VibrationState getVibration() {
        return vibration;
    }

    public void setHelpRequest(CaptchaProto.HelpRequest helpRequest) {
        this.helpRequest = helpRequest;
    }

    public void setChatChannel(ChatMessage chatChannel) {
        this.chatChannel = chatChannel;
    }

    public LevelProto.ShopState getShopState() {
        return shopState;
    }

    public VersionedIntMap<EventRequest.MapEventInfo> getEventInfos() {
        return eventBus;
    }

    public boolean isActive() {
        return active;
    }

    public void setWeather(CaptchaProto.OutfitPurchaseRequest weather) {
        this.weather = weather;
    }

    public void setHudRow(int hudRow) {
        this.hudRow = hudRow;
    }

    public int getComboCount() {
        return comboCount;
    }

    public int getWorldId() {
        return worldId;
    }

    public WalkAction getWalkAction() {
        return walkAction;
    }

    public void setVoteRequest(Requests.VoteRequest voteRequest) {
        this.voteRequest = voteRequest;
    }

    public void setLastScore(int lastScore) {
        this.lastScore = lastScore;
    }

    public GameSession getGameSession() {
        return gameSession;
    }

    public ObjectMap<Cell2, EventRequest.EventEntry> getEventEntries() {
        return eventEntries;
    }

    public Queue<Direction> getDirections() {
        return directions;
    }

    public void setExchangeRequest(Requests.ExchangeRequest exchangeRequest) {
        this.exchangeRequest = exchangeRequest;
    }

    public void setDonationRequest(Requests.DonationRequest donationRequest) {
        this.donationRequest = donationRequest;
    }

    public Trap.TrapArray getTraps() {
        return traps;
    }

    public ObjectMap<Cell2, ItemFade> getMarkers() {
        return markers;
    }

    /**
     * Returns the cooldownTimer created in the constructor, not one of the float cooldown fields
     * further down.
     */
    public CooldownTimer getTargetTimer() {
        return cooldownTimer;
    }

    public void setEventView(EventRequest.EventView eventView) {
        this.eventView = eventView;
    }

    public void setEventSink(CaptchaProto.Sinks.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    public String getLabel() {
        return label;
    }

    public Array<Launch> getLaunches() {
        return launches;
    }

    public EventRequest.EventBoard getEventBoard() {
        return eventBoard;
    }

    public ActionDescriptor getActionDescriptor() {
        return actionDescriptor;
    }

    public void setOverlay(CaptchaProto.CaptchaRequest overlay) {
        this.overlay = overlay;
    }

    public void setPreviousLevel(Cell2 previousLevel) {
        this.previousLevel = previousLevel;
    }

    public LongMap<Buff> getBuffs() {
        return buffs;
    }

    public LevelProto.ArenaState getArenaState() {
        return arenaState;
    }

    public MarketState getMarket() {
        return marketState;
    }

    /**
     * Per-cell string properties: an outer map by cell and an inner map from key to value, both
     * live.
     */
    public ObjectMap<Cell2, ObjectMap<String, String>> getTileData() {
        return propertyMap;
    }

    public void setPendingState(CaptchaProto.PendingState pendingState) {
        this.pendingState = pendingState;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public IntMap<Anim> getBadgeMap() {
        return badgeMap;
    }

    public LevelProto.ChallengeState getChallengeState() {
        return challengeState;
    }

    public CaptchaProto.GameSettings getSettings() {
        return gameSettings;
    }

    public ObjectMap<Cell2, ActionDescriptor> getTileEntries() {
        return actionDescriptors;
    }

    public void setShopState(LevelProto.ShopState shopState) {
        this.shopState = shopState;
    }

    /**
     * Only stores the notification; showing it is up to whoever reads getNotification.
     */
    public void showNotification(Notification pathGraph) {
        this.pathGraph = pathGraph;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public EventRequest.EventQueue getEventQueue() {
        return eventQueue;
    }

    public ModerationPackets.Roles.PlayerRole getModerationRole() {
        return moderationRole;
    }

    public float getSpeedX() {
        return speedX;
    }

    public void setComboCount(int comboCount) {
        this.comboCount = comboCount;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public CaptchaProto.Trail getTrail() {
        return trail;
    }

    public ObjectSet<Cell2> getVisited() {
        return visited;
    }

    /**
     * The chat lines the player wrote, waiting to be sent (WorldUpdater.getStatusText).
     */
    public Array<String> getPendingNames() {
        return pendingNames;
    }

    public float getGravity() {
        return gravity;
    }

    public void setArenaState(LevelProto.ArenaState arenaState) {
        this.arenaState = arenaState;
    }

    public void setWalkAction(WalkAction walkAction) {
        this.walkAction = walkAction;
    }

    public SessionData getSessionData() {
        return sessionData;
    }

    public CaptchaProto.Dialogs.DialogSource getDialogSource() {
        return dialogSource;
    }

    public float getPivotZ() {
        return pivotZ;
    }

    public float getSpeedY() {
        return speedY;
    }

    public void setChallengeState(LevelProto.ChallengeState challengeState) {
        this.challengeState = challengeState;
    }

    public void setActionDescriptor(ActionDescriptor actionDescriptor) {
        this.actionDescriptor = actionDescriptor;
    }

    public float getFriction() {
        return friction;
    }

    public Array<Pulse> getPulses() {
        return pulses;
    }

    public IntSet getLockedIds() {
        return lockedIds;
    }

    public TradeContext getTradeContext() {
        return tradeContext;
    }

    public void setEventQueue(EventRequest.EventQueue eventQueue) {
        this.eventQueue = eventQueue;
    }

    public void setSpeedX(float speedX) {
        this.speedX = speedX;
    }

    public float getTimeScale() {
        return timeScale;
    }

    public LevelProto.EventState getEventState() {
        return eventState;
    }

    public LongMap<Effect.Instance> getEffectMap() {
        return effectMap;
    }

    public PanelMode getPanelMode() {
        return panelMode;
    }

    public void setDialogSource(CaptchaProto.Dialogs.DialogSource dialogSource) {
        this.dialogSource = dialogSource;
    }

    public void setGravity(float gravity) {
        this.gravity = gravity;
    }

    public boolean isPaused() {
        return paused;
    }

    public ObjectMap<Cell2, Hazard> getHazards() {
        return hazards;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setEventState(LevelProto.EventState eventState) {
        this.eventState = eventState;
    }

    public void setSpeedY(float speedY) {
        this.speedY = speedY;
    }

    public Array<QueuedAction> getQueuedActions() {
        return queuedActions;
    }

    /**
     * Returns the accumulator, the running sum of every delta passed to addAccumulator.
     */
    public float getTime() {
        return accumulator;
    }

    public ActiveMount getActiveMount() {
        return mount;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPanelMode(PanelMode panelMode) {
        this.panelMode = panelMode;
    }

    public Array<CaptchaProto.PendingEffect> getPendingEffects() {
        return pendingEffects;
    }

    public ObjectMap<Placement.Slot, Attacker> getAttackers() {
        return attackerMap;
    }

    public Requests.BanRequest getBanRequest() {
        return banRequest;
    }

    public ObjectFloatMap<Cell2> getFloatMap() {
        return floatMap;
    }

    public void setGoalState(LevelProto.GoalState goalState) {
        this.goalState = goalState;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public DualStat getAchievements() {
        return achievements;
    }

    public LevelProto.GoalState getGoalState() {
        return goalState;
    }

    public PartyState getParty() {
        return party;
    }

    public ObjectMap<ButtonId, ButtonAction> getButtonActions() {
        return buttonMap;
    }

    public void sendTrade(ActionMessages.TradeTransfer tradeRequest) {
        this.tradeRequest = tradeRequest;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Returns the counter filled from the snapshot's other items.
     */
    public ToggleCounter getStorage() {
        return otherItemIndex;
    }

    public ActionMessages.TradeTransfer getPendingTrade() {
        return tradeRequest;
    }

    public ActiveSpell getActiveSpell() {
        return activeSpell;
    }

    public LevelProto.VoteState getVoteState() {
        return voteState;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }

    public void setVoteState(LevelProto.VoteState voteState) {
        this.voteState = voteState;
    }

    /**
     * Returns the counter that the constructor leaves empty.
     */
    public ToggleCounter getLootCounter() {
        return sharedPool;
    }

    public RewardQueue getWeights() {
        return weights;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public AbilityState getAbilityState() {
        return abilities;
    }

    public void setFollowMode(FollowMode followMode) {
        this.followMode = followMode;
    }

    public Vector2 getMoveOffset() {
        return vector;
    }

    public long getTimer() {
        return timer;
    }

    public float getDrift() {
        return drift;
    }

    /**
     * Adds without clamping or resetting. For example, three calls with 0.016 from 0 leave 0.048,
     * and a negative delta lowers it.
     */
    public void addAccumulator(float delta) {
        accumulator += delta;
    }

    public void setTimerState(ViewState timerState) {
        this.timerState = timerState;
    }

    public ServerState getServerState() {
        return serverState;
    }

    public Lingering.LingeringArray getLingering() {
        return lingerings;
    }

    public Effect.Instance getEffect() {
        return effect;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setPathState(CaptchaProto.PathState pathState) {
        this.pathState = pathState;
    }

    public Requests.OutfitMode getOutfitMode() {
        return outfitMode;
    }

    /**
     * Returns rowCount, which the constructor read from the snapshot's row count.
     */
    public int getExperimentGroup() {
        return rowCount;
    }

    public float getPivotY() {
        return pivotY;
    }

    public boolean isReady() {
        return ready;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public com.google.protobuf.MessageLite getPendingOutfitRequest() {
        return outfitRequest;
    }

    public Delayed.DelayedArray getDelayed() {
        return delayed;
    }

    /**
     * Returns the bag-slot map keyed by type id.
     */
    public IntMap<Storage.Bags.BagSlot> getPets() {
        return bagSlots;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setInfoState(LevelProto.InfoState infoState) {
        this.infoState = infoState;
    }

    public OutfitRequest.MountPurchase getPendingMount() {
        return purchaseRequest;
    }

    public Summon.SummonArray getSummons() {
        return summons;
    }

    public Array<Shot> getShots() {
        return shots;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public ActionMessages.PetNameRequest getPendingPetNameRequest() {
        return renameRequest;
    }

    public FollowMode getFollowMode() {
        return followMode;
    }

    public PlayerProfile getPlayer() {
        return player;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Stamps the wall-clock time in milliseconds whenever an item is set, null included, so
     * getFocusedItemTime tells when focus last changed.
     */
    public void setFocusedItem(ItemProto.ItemStack focusedItem) {
        this.focusedItem = focusedItem;
        focusedItemTime = System.currentTimeMillis();
    }

    public TapeSource getTapeSource() {
        return tapeSource;
    }

    public ViewState getTimerState() {
        return timerState;
    }

    public ObjectMap<CombatKind, FlaggedEntry> getEffects() {
        return flagMap;
    }

    public boolean isGrounded() {
        return grounded;
    }

    public void setLastEventTime(long lastEventTime) {
        this.lastEventTime = lastEventTime;
    }

    public WorldState getWorldState() {
        return worldState;
    }

    public KeyFrameTracker getKeyFrames() {
        return keyFrames;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isStarted() {
        return started;
    }

    public void setLastTickTime(long lastTickTime) {
        this.lastTickTime = lastTickTime;
    }

    public TimerBank getTimerBank() {
        return timerBank;
    }

    public RangeFinder getRangeFinder() {
        return rangeFinder;
    }

    /**
     * Same field and result as getPlayerPosition.
     */
    public Cell2 getPosition() {
        return currentLevel;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setLives(int lives) {
        this.lives = lives;
    }

    public CaptchaProto.HeroState getHeroState() {
        return heroState;
    }

    public ObjectFloatMap<Cell2> getHitScores() {
        return hitScores;
    }

    public CursorState getCursorState() {
        return cursorState;
    }

    public void setTrail(CaptchaProto.Trail trail) {
        this.trail = trail;
    }

    public void setCursor(Cell2 cursor) {
        this.cursor = cursor;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public ObjectLongMap<Cell2> getLastHitTimes() {
        return lastHitTimes;
    }

    public CaptchaProto.MusicTrack getMusicTrack() {
        return musicTrack;
    }

    public void setSessionData(SessionData sessionData) {
        this.sessionData = sessionData;
    }

    public void setPanelLayout(Size panelLayout) {
        this.panelLayout = panelLayout;
    }

    public LevelProto.ExchangeState getExchangeState() {
        return exchangeState;
    }

    public CaptchaProto.PathState getPathState() {
        return pathState;
    }

    public Burst.BurstArray getBursts() {
        return bursts;
    }

    public void setFriction(float friction) {
        this.friction = friction;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public int getPool() {
        return pool;
    }

    public void setPool(int pool) {
        this.pool = pool;
    }

    public ActivityStats getStats() {
        return stats;
    }

    public long getGold() {
        return gold;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    /**
     * The id of the player's own entity.
     */
    public long getPlayerId() {
        // Goes through the player field, so after setPlayer(null) this throws a
        // NullPointerException.
        return player.getId();
    }

    public long getExperience() {
        return player.getXp();
    }

    /**
     * Reads the current value and writes back the sum, e.g. 100 plus 25 stores 125. A negative
     * amount lowers it, and long overflow wraps.
     */
    public void addXp(long amount) {
        player.setXp(player.getXp() + amount);
    }

    /**
     * The steps each entity is walking, keyed by entity id.
     */
    public LongMap<Step.StepList> getStepLists() {
        return stepLists;
    }

    /**
     * The player's steps sent to the server and not yet taken.
     */
    public Array<Step> getPendingSteps() {
        return pendingSteps;
    }

    public SaleState getShop() {
        return shop;
    }

    public DialogueProgress getDialogueProgress() {
        return dialogueProgress;
    }

    /**
     * The task a task giver handed out last.
     */
    public BadgeState getBadgeState() {
        return badgeState;
    }

    /**
     * The prey reroll sent and not yet answered.
     */
    public BoostProtocol.Choice getPendingChoice() {
        return pendingChoice;
    }

    public void setPendingChoice(BoostProtocol.Choice pendingChoice) {
        this.pendingChoice = pendingChoice;
    }

    /**
     * Keeps the NPC dialog choice sent and not yet answered.
     */
    public void sendDialogChoice(DialogProto.DialogChoice pendingDialogChoice) {
        // Only one choice is held; a second call before an answer replaces the first.
        this.pendingDialogChoice = pendingDialogChoice;
    }

    /**
     * The player's stamina, in minutes.
     */
    public int getStamina() {
        return stamina;
    }

    public MarketMessage.ProfileData.Fishing getFishing() {
        return fishing;
    }

    /**
     * When the player's counted pvp kills happened, in seconds.
     */
    public LongArray getPenaltyRecords() {
        return penaltyRecords;
    }

    public ExperienceBonuses getExperienceBonuses() {
        return experienceBonuses;
    }

    public BindState getBindState() {
        return bindState;
    }

    public ReportsState getBestiary() {
        return bestiary;
    }

    public FieldEffects getFieldEffects() {
        return fieldEffects;
    }

    public BoostState getBoosts() {
        return boosts;
    }

    /**
     * The items lying on the ground, keyed by cell.
     */
    public ObjectMap<Cell2, EventRequest.Drop> getNameMap() {
        return nameMap;
    }

    public boolean isTargetingPlayers() {
        return targetingPlayers;
    }

    public void setTargetingPlayers(boolean targetingPlayers) {
        this.targetingPlayers = targetingPlayers;
    }

    public int getAdPoints() {
        return adPoints;
    }

    /**
     * The ad points the server granted (a watched opportunistic ad), which reset tasks.
     */
    public void addAdPoints(int points) {
        // Adds to the running total; e.g. 3 then 2 from zero leaves 5, and nothing here ever
        // lowers it.
        adPoints += points;
    }

    public Cell2 getSelectedTile() {
        return selectedTile;
    }

    public void setSelectedTile(Cell2 selectedTile) {
        this.selectedTile = selectedTile;
    }

    public Entity getFocusedEntity() {
        return focusedEntity;
    }

    public void setFocusedEntity(Entity focusedEntity) {
        this.focusedEntity = focusedEntity;
    }

    /**
     * When the focused item was set, in milliseconds.
     */
    public long getFocusedItemTime() {
        return focusedItemTime;
    }

    public float getCooldown() {
        return cooldown;
    }

    public void setCooldown(float cooldown) {
        // The max moves only on a rise. Starting from 0, setting 1.5 makes the max 1.5, and
        // falling values 1.2 and 0.4 leave it there. If a new cooldown of 0.8 starts while 1.0
        // still remains, the max stays at its earlier value.
        if (cooldown > this.cooldown) {
            cooldownMax = cooldown;
        }
        this.cooldown = cooldown;
    }

    public float getDelay() {
        return delay;
    }

    public void setDelay(float delay) {
        // Same rule as setCooldown: delayMax changes only when the new delay exceeds the one held.
        if (delay > this.delay) {
            delayMax = delay;
        }
        this.delay = delay;
    }

    public float getRecovery() {
        return recovery;
    }

    public void setRecovery(float recovery) {
        // Same rule as setCooldown: recoveryMax changes only when the new recovery exceeds the one
        // held.
        if (recovery > this.recovery) {
            recoveryMax = recovery;
        }
        this.recovery = recovery;
    }

    public boolean isMoving() {
        return moving;
    }

    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    public Timed getGrab() {
        return grab;
    }

    public void setGrab(Timed grab) {
        this.grab = grab;
    }

    public Timed getRotation() {
        return rotation;
    }

    public void setRotation(Timed rotation) {
        this.rotation = rotation;
    }

    public Timed getFlip() {
        return flip;
    }

    public void setFlip(Timed flip) {
        this.flip = flip;
    }

    /**
     * Cells that left the view and are dropped once the player stands still.
     */
    public Array<Cell2> getPendingTileRemovals() {
        return pendingTileRemovals;
    }

    public float getIdleTime() {
        return idleTime;
    }

    public void setIdleTime(float idleTime) {
        this.idleTime = idleTime;
    }

    public float getAnimationTime() {
        return animationTime;
    }

    public void setAnimationTime(float animationTime) {
        this.animationTime = animationTime;
    }

    public float getBlinkTime() {
        return blinkTime;
    }

    public void setBlinkTime(float blinkTime) {
        this.blinkTime = blinkTime;
    }

    /**
     * The ids of the spells the player has learned.
     */
    public IntSet getLearnedSpells() {
        return learnedSpells;
    }

    /**
     * The ids of the maps that changed for this player.
     */
    public IntSet getMapChanges() {
        return mapChanges;
    }

    public long getReputationCoins() {
        return reputationCoins;
    }

    public CaptchaProto.PreyState getPrey() {
        return prey;
    }

    public void setPrey(CaptchaProto.PreyState prey) {
        this.prey = prey;
    }

    public PlayerStateHolder.DailyRewardState getDailyReward() {
        return dailyReward;
    }

    public void setDailyReward(PlayerStateHolder.DailyRewardState dailyReward) {
        this.dailyReward = dailyReward;
    }

    /**
     * The server's latest request to leave or reconnect the world; null while the world carries on.
     */
    public ServerProto.Notice.Code getReconnectMode() {
        return reconnectMode;
    }

    public void setReconnectMode(ServerProto.Notice.Code reconnectMode) {
        this.reconnectMode = reconnectMode;
    }

    /**
     * The display and gameplay options, copied from the settings when the world is entered.
     */
    public WorldConfig getConfig() {
        return config;
    }

    public Size getOverlayLayout() {
        return overlayLayout;
    }

    public void setOverlayLayout(Size overlayLayout) {
        this.overlayLayout = overlayLayout;
    }

    /**
     * The ids of the bosses on the map.
     */
    public LongArray getBossRoster() {
        return bossRoster;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * Only stores the value given; nothing here counts up or down.
     */
    public void applyCounter(int counter) {
        this.counter = counter;
    }

    public FriendList getFriendList() {
        return friendList;
    }

    public void setFriendList(FriendList friendList) {
        this.friendList = friendList;
    }

    public RemoveFriendRequest getPendingFriend() {
        return pendingFriend;
    }

    public void setPendingFriend(RemoveFriendRequest pendingFriend) {
        this.pendingFriend = pendingFriend;
    }

    public UnignoreRequest getPendingPlayer() {
        return pendingPlayer;
    }

    public void setPendingPlayer(UnignoreRequest pendingPlayer) {
        this.pendingPlayer = pendingPlayer;
    }

    public IgnoreRequest getPendingIgnoreRequest() {
        return pendingIgnoreRequest;
    }

    public void setPendingIgnoreRequest(IgnoreRequest pendingIgnoreRequest) {
        this.pendingIgnoreRequest = pendingIgnoreRequest;
    }

    public SocialState getSocial() {
        return social;
    }

    public Array<Quest> getRecentMatches() {
        return recentMatches;
    }

    /**
     * The task request waiting for its result, with the callbacks that run on it.
     */
    public PendingState getPendingTask() {
        return pendingTask;
    }

    /**
     * The pending task state, read as the spawner by the payment offer.
     */
    public PendingState getSpawner() {
        // Returns the very same object as getPendingTask, so changes through either name are seen
        // by both.
        return pendingTask;
    }

    public MailAction.Mail getPendingMail() {
        return pendingMail;
    }

    public void setPendingMail(MailAction.Mail pendingMail) {
        this.pendingMail = pendingMail;
    }

    public MailAction.Mail getMailDraft() {
        return mailDraft;
    }

    public void setMailDraft(MailAction.Mail mailDraft) {
        this.mailDraft = mailDraft;
    }

    public ReputationState getReputation() {
        return reputation;
    }

    public Array<String> getModerationLog() {
        return moderationLog;
    }

    /**
     * The id of the stream server being watched; null until one is chosen.
     */
    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * The id of the stream server that the stream has not yet been told of; null when none waits.
     */
    public String getPendingServerId() {
        return pendingServerId;
    }

    public void setPendingServerId(String pendingServerId) {
        this.pendingServerId = pendingServerId;
    }

    /**
     * Passive effect timers in seconds, keyed by effect id.
     */
    public IntFloatMap getPassiveTimers() {
        return passiveTimers;
    }

    /**
     * The item use sent to the server and not yet answered.
     */
    public ActionMessages.UseItem getPendingAction() {
        return pendingAction;
    }

    public void setPendingAction(ActionMessages.UseItem pendingAction) {
        this.pendingAction = pendingAction;
    }

    /**
     * The equip or unequip request sent to the server and not yet answered.
     */
    public com.google.protobuf.MessageLite getPendingEquip() {
        return pendingEquip;
    }

    public void setPendingEquip(com.google.protobuf.MessageLite pendingEquip) {
        this.pendingEquip = pendingEquip;
    }

    public ActionMessages.DestroyRequest getPendingDestroy() {
        return pendingDestroy;
    }

    public void sendDestroy(ActionMessages.DestroyRequest pendingDestroy) {
        this.pendingDestroy = pendingDestroy;
    }

    public ActionMessages.DropRequest getPendingDrop() {
        return pendingDrop;
    }

    public void sendDrop(ActionMessages.DropRequest pendingDrop) {
        this.pendingDrop = pendingDrop;
    }

    public ActionMessages.ItemAction getPendingItemAction() {
        return pendingItemAction;
    }

    public void setPendingItemAction(ActionMessages.ItemAction pendingItemAction) {
        this.pendingItemAction = pendingItemAction;
    }

    public ActionMessages.AuraPurchase getPendingAura() {
        return pendingAura;
    }

    public void setPendingAura(ActionMessages.AuraPurchase pendingAura) {
        this.pendingAura = pendingAura;
    }

    public ActionMessages.LightColorPurchase getPendingLightColor() {
        return pendingLightColor;
    }

    public void setPendingLightColor(ActionMessages.LightColorPurchase pendingLightColor) {
        this.pendingLightColor = pendingLightColor;
    }

    public ActionMessages.NameColorPurchase getPendingNameColor() {
        return pendingNameColor;
    }

    public void setPendingNameColor(ActionMessages.NameColorPurchase pendingNameColor) {
        this.pendingNameColor = pendingNameColor;
    }

    public ActionMessages.PetColorRequest getPendingPetColorRequest() {
        return pendingPetColorRequest;
    }

    public void setPendingPetColorRequest(ActionMessages.PetColorRequest pendingPetColorRequest) {
        this.pendingPetColorRequest = pendingPetColorRequest;
    }

    public OutfitRequest.PetEvolve getPendingEvolve() {
        return pendingEvolve;
    }

    public void setPendingEvolve(OutfitRequest.PetEvolve pendingEvolve) {
        this.pendingEvolve = pendingEvolve;
    }

    public OutfitRequest.HerbUpgrade getPendingHerbUpgrade() {
        return pendingHerbUpgrade;
    }

    public void setPendingHerbUpgrade(OutfitRequest.HerbUpgrade pendingHerbUpgrade) {
        this.pendingHerbUpgrade = pendingHerbUpgrade;
    }

    /**
     * The chat lines the player has received, by channel.
     */
    public ChatState getChat() {
        return chat;
    }

    /**
     * Whether other players' names and bars fade: the crowd flag that CrowdedStatusUpdater keeps
     * with setReady while "fade names in crowds" is on.
     */
    public boolean isFocusMode() {
        // Reads the ready field, the same one isReady and setReady use.
        return ready;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * How dark the map is, from 0 at day to 1 at night.
     */
    public float getNightFactor() {
        return nightFactor;
    }

    /**
     * What the player asked to do after leaving the world (ConnectScreen opens its screen); null
     * while the player stays.
     */
    public ShopProto.ActionRequest getTutorial() {
        return tutorial;
    }

    public void setTutorial(ShopProto.ActionRequest tutorial) {
        this.tutorial = tutorial;
    }

    /**
     * The last profile update the server sent.
     */
    public void setRules(ProfileUpdate profileUpdate) {
        // Writes profileUpdate; getRules reads hotkeyState instead.
        this.profileUpdate = profileUpdate;
    }

    /**
     * The other players the world holds, which are the ones near the hero. The array is refilled on
     * every call.
     */
    public Array<PlayerProfile> getNearbyPlayers() {
        // Clearing first drops the previous call's results; a caller holding the array from an
        // earlier call sees it emptied and refilled.
        nearbyPlayers.clear();
        for (Entity entity : entities.values()) {
            // Compared by reference, so only the exact hero object is skipped. The order follows
            // the LongMap's iteration, not ids or distance.
            if (entity instanceof PlayerProfile && entity != player) {
                nearbyPlayers.add((PlayerProfile) entity);
            }
        }
        return nearbyPlayers;
    }

    /**
     * The bank's contents asked of the server and not yet answered; null when none is asked.
     */
    public OutfitRequest.TransferItem getBankRequest() {
        return bankRequest;
    }

    public void setBankRequest(OutfitRequest.TransferItem bankRequest) {
        this.bankRequest = bankRequest;
    }

    /**
     * Whether the bank's contents have arrived.
     */
    public boolean isBankLoaded() {
        return bankLoaded;
    }

    public void setBankLoaded(boolean bankLoaded) {
        this.bankLoaded = bankLoaded;
    }

    /**
     * Keeps a move between bank and backpack that was sent, until its answer.
     */
    public void sendTransfer(OutfitRequest.TransferItem transfer) {
        // Writes openTrade, which getOpenTrade reads; bankRequest is a separate field and is left
        // as it is.
        openTrade = transfer;
    }

    /**
     * The bank move sent and not yet answered; null when none.
     */
    public OutfitRequest.TransferItem getOpenTrade() {
        return openTrade;
    }

    public OutfitRequest.SellTask getPendingSale() {
        return pendingSale;
    }

    public void setPendingSale(OutfitRequest.SellTask pendingSale) {
        this.pendingSale = pendingSale;
    }

    public OutfitRequest.PetPurchase getPendingPurchase() {
        return pendingPurchase;
    }

    public void setPendingPurchase(OutfitRequest.PetPurchase pendingPurchase) {
        this.pendingPurchase = pendingPurchase;
    }

    /**
     * The sorting of the backpack sent and not yet answered; null when none.
     */
    public ActionMessages.SelectRequest getSortRequest() {
        return sortRequest;
    }

    public void setSortRequest(ActionMessages.SelectRequest sortRequest) {
        this.sortRequest = sortRequest;
    }

    public void setEquipBlocked(boolean equipBlocked) {
        this.equipBlocked = equipBlocked;
    }

    /**
     * Whether the list of map events was asked of the server.
     */
    public boolean isEventListRequested() {
        return eventListRequested;
    }

    public void setEventListRequested(boolean eventListRequested) {
        this.eventListRequested = eventListRequested;
    }

    public EventRequest.MapEventPurchaseRequest getPendingEventPurchase() {
        return pendingEventPurchase;
    }

    public void setPendingEventPurchase(EventRequest.MapEventPurchaseRequest pendingEventPurchase) {
        this.pendingEventPurchase = pendingEventPurchase;
    }

    /**
     * Keeps a reward claim that was sent, until its answer.
     */
    public void claimReward(ActionMessages.RewardClaim claim) {
        // Holds one claim; a second call before an answer replaces the first.
        pendingClaim = claim;
    }

    /**
     * Keeps a card removal that was sent, in the order sent, until its answer.
     */
    public void queueRemoval(ActionMessages.RemoveCardRequest removal) {
        // Appends, so several removals can wait at once, in the order they were queued.
        pendingRemovals.add(removal);
    }

    /**
     * The use-under or build update that was sent and not yet answered; null when none is.
     */
    public EventRequest.TargetUpdate getTargetUpdate() {
        return targetUpdate;
    }

    public void setTargetUpdate(EventRequest.TargetUpdate targetUpdate) {
        this.targetUpdate = targetUpdate;
    }

    /**
     * The raid on the map; its progress is 0 while there is none.
     */
    public RaidState getRaid() {
        return raid;
    }

    /**
     * The hero's cell, the same as getPosition.
     */
    public Cell2 getPlayerPosition() {
        // Same field and result as getPosition.
        return currentLevel;
    }

    /**
     * The attack cooldown the running one started from, in seconds.
     */
    public float getAttackCooldownMax() {
        return cooldownMax;
    }

    /**
     * The pet cooldown the running one started from, in seconds.
     */
    public float getPetCooldownMax() {
        return delayMax;
    }

    /**
     * The mount cooldown the running one started from, in seconds.
     */
    public float getMountCooldownMax() {
        return recoveryMax;
    }

    /**
     * The items the watched character wears, by slot number.
     */
    public IntMap<Attacker> getItemSlots() {
        return itemSlots;
    }

    /**
     * The health each entity is given by default, by entity id.
     */
    public LongMap<Float> getHealthDefaults() {
        return healthDefaults;
    }

    /**
     * A kicked player leaves the world.
     */
    public void kickPlayer(long playerId) {
        // Removing an id that is not in the map does nothing. Removing the hero's own id leaves
        // the player field still pointing at it.
        entities.remove(playerId);
    }

    /**
     * Closes the panel whose mode has the window id as its ordinal.
     */
    public void closeWindow(int windowId) {
        // Compares the enum's position. For example, when windowId equals SELECTING_CLOTHING's
        // ordinal while that mode is open, the mode becomes NONE; any other id leaves the mode as
        // it is. A null panelMode from setPanelMode(null) makes this throw.
        if (panelMode.ordinal() == windowId) {
            panelMode = PanelMode.NONE;
        }
    }

    /**
     * Starts the session the server names.
     */
    public void resetSession(long sessionId) {
        // Only stores the id; no other state is cleared here.
        this.sessionId = sessionId;
    }

    /**
     * Whether the seen notice was sent in this world.
     */
    public NoticeState getCameraState() {
        return noticeState;
    }

    /**
     * The quest waiting to be delivered or to have its reward claimed; null when none.
     */
    public MapChangeCollection getMapChangeCollection() {
        return mapChangeCollection;
    }

    public void setMapChangeCollection(MapChangeCollection mapChangeCollection) {
        this.mapChangeCollection = mapChangeCollection;
    }

    /**
     * The constructor starts every world at NO_FOLLOW.
     */
    public enum FollowMode {
        NO_FOLLOW,
        FOLLOW_TARGET,
        FOLLOW_FRIENDLY_TARGET
    }
}
