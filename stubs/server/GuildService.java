// Stands in for the game world server's guilds: the guilds with their members, roles and role
// names, invitations, description, badge and log, kept beside the Store; it answers the guild
// requests from what it keeps.
package server;

import app.proto.Body;
import app.proto.ClientMessage;
import app.proto.GuildMessages.BadgeData;
import app.proto.GuildMessages.BadgeMessages;
import app.proto.GuildMessages.GuildData;
import app.proto.GuildMessages.GuildLogEntry;
import app.proto.GuildMessages.GuildRequests;
import app.proto.GuildMessages.GuildUpdate;
import app.proto.GuildMessages.Roles.GuildRole;
import app.proto.PlayerProto.PlayerPetBuilder;
import app.proto.ServerProto;
import app.messages.GameMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The guilds of the stand-in world. Creating one costs {@link #CREATE_PRICE} coins from the
 * Store's balance and needs premium; a badge saved again within an hour of the last save is free,
 * else it costs {@link #BADGE_PRICE}. A member's membership change (create, join, leave) asks the
 * client to reconnect, so that it enters again under its new guild.
 */
public class GuildService {

    static final long CREATE_PRICE = 1500;
    static final long BADGE_PRICE = 1000;
    static final long FREE_BADGE_MILLIS = 60 * 60 * 1000L;

    /** A guild as the service keeps it. */
    public static class Guild {
        private final String name;
        private final String completeName;
        private final Map<String, GuildRole> members = new LinkedHashMap<>();
        private final Map<GuildRole, String> roleNames = new EnumMap<>(GuildRole.class);
        private final List<String> invited = new ArrayList<>();
        private final List<GuildLogEntry> log = new ArrayList<>();
        private String description = "";
        private BadgeData badge;
        private long badgeSaved;

        Guild(String name, String completeName) {
            this.name = name;
            this.completeName = completeName;
        }

        public String getName() {
            return name;
        }

        /** The members by character name, with their roles. */
        public Map<String, GuildRole> getMembers() {
            return members;
        }

        public Map<GuildRole, String> getRoleNames() {
            return roleNames;
        }

        public List<String> getInvited() {
            return invited;
        }

        public List<GuildLogEntry> getLog() {
            return log;
        }

        public String getDescription() {
            return description;
        }

        public BadgeData getBadge() {
            return badge;
        }
    }

    private final Store store;
    private final Map<String, Guild> guilds = new LinkedHashMap<>();
    private final Set<Connection> online = ConcurrentHashMap.newKeySet();
    private final Map<Connection, String> selected = new ConcurrentHashMap<>();

    public GuildService(Store store) {
        this.store = store;
    }

    /**
     * Founds a guild with that leader; its names as the client sends them, lower-cased.
     */
    public synchronized Guild addGuild(String name, String completeName, Store.Character leader) {
        Guild guild = new Guild(name, completeName);
        guild.members.put(leader.getName(), GuildRole.LEADER);
        guilds.put(name, guild);
        log(guild, GuildLogEntry.GuildLogType.CREATED, leader.getName());
        return guild;
    }

    public synchronized Guild getGuild(String name) {
        return guilds.get(name);
    }

    /** The guild the character is a member of, or null. */
    public synchronized Guild guildOf(String character) {
        for (Guild guild : guilds.values()) {
            if (guild.members.containsKey(character)) {
                return guild;
            }
        }
        return null;
    }

    private static void log(Guild guild, GuildLogEntry.GuildLogType action, String player) {
        guild.log.add(GuildLogEntry.newBuilder().setTime(System.currentTimeMillis() / 1000)
                .setAction(action).setPlayer(player).build());
    }

    /**
     * What the entering character's profile says of its guild and premium, merged into the
     * world's starting state.
     */
    public ServerProto.WorldSnapshot enter(Connection connection, Store.Character character) {
        // the character's earlier connection is gone
        online.removeIf(other -> other.getCharacter() == character);
        online.add(connection);
        PlayerPetBuilder.Profile.Builder profile = PlayerPetBuilder.Profile.newBuilder()
                .setPremium(isPremium(connection.getAccount()));
        synchronized (this) {
            Guild guild = guildOf(character.getName());
            if (guild != null) {
                profile.setGuildName(guild.name).setGuildRole(guild.members.get(character.getName()).name());
            }
        }
        return ServerProto.WorldSnapshot.newBuilder()
                .setPlayerEntity(PlayerPetBuilder.newBuilder().setProfile(profile)).build();
    }

    private boolean isPremium(Store.Account account) {
        return store.getRecords().getPremium(account).getExpirySeconds() * 1000L > System.currentTimeMillis();
    }

    /**
     * Answers a guild request of the character on this connection.
     *
     * @return false when the message is none, for another service to answer
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        Store.Character character = connection.getCharacter();
        if (character == null || !(message.hasGuildRequest() || message.hasGuildCreation()
                || message.hasDescriptionRequest() || message.hasGuildMessage())) {
            return false;
        }
        GuildUpdate.Builder answer = GuildUpdate.newBuilder();
        String refusal = null;
        boolean reconnect = false;
        synchronized (this) {
            Guild own = guildOf(character.getName());
            if (message.hasGuildCreation()) {
                refusal = create(connection, character, own, message.getGuildCreation().getCreateGuildData());
                reconnect = refusal == null;
            } else if (message.hasDescriptionRequest()) {
                refusal = describe(character, own, message.getDescriptionRequest().getDescriptionData().getDescription());
                answer.setGuild(guild(own));
            } else if (message.hasGuildMessage()) {
                refusal = saveBadge(connection, character, own, message.getGuildMessage().getSaveBadge());
                answer.addAllBadges(badges());
            } else {
                GuildRequests request = message.getGuildRequest();
                switch (request.getRequestCase()) {
                    case LIST_GUILDS:
                        answer.setGuilds(list()).addAllBadges(badges());
                        break;
                    case SELECT_GUILD:
                        selected.put(connection, request.getSelectGuild().getName());
                        answer.setGuild(guild(guilds.get(request.getSelectGuild().getName())));
                        break;
                    case LOG_REQUEST:
                        Guild logged = guilds.get(request.getLogRequest().getGuildName());
                        answer.setLogs(GuildData.GuildLogs.newBuilder()
                                .addAllEntries(logged == null ? List.of() : logged.log));
                        break;
                    case JOIN_REQUEST:
                        refusal = join(character, own, guilds.get(request.getJoinRequest().getName()));
                        reconnect = refusal == null;
                        break;
                    case LEAVE_REQUEST:
                        refusal = leave(character, own);
                        reconnect = refusal == null;
                        break;
                    default:
                        refusal = manage(character, own, request);
                        answer.setGuild(guild(guilds.get(selected.getOrDefault(connection, ""))));
                        break;
                }
            }
        }
        if (refusal != null) {
            connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                    .setEvent(GameMessages.ServerEvent.newBuilder()
                            .setEntityLabel(GameMessages.EntityLabel.newBuilder().setLabel(refusal)))).build());
        }
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder().setGuild(answer)).build());
        if (reconnect) {
            connection.send(ServerProto.Message.newBuilder().setPayload(ServerProto.Payload.newBuilder()
                    .setNotice(ServerProto.Notice.newBuilder().setCode(ServerProto.Notice.Code.FORCE_RECONNECT)))
                    .build());
        }
        return true;
    }

    private GuildData.NameSource list() {
        GuildData.NameSource.Builder list = GuildData.NameSource.newBuilder();
        for (Guild guild : guilds.values()) {
            list.addEntries(GuildData.NameSource.CharacterInfo.newBuilder()
                    .setName(guild.name).setDisplayName(guild.completeName).setGuildName(guild.completeName));
        }
        return list.build();
    }

    private List<GuildUpdate.Badge> badges() {
        List<GuildUpdate.Badge> badges = new ArrayList<>();
        for (Guild guild : guilds.values()) {
            if (guild.badge != null) {
                badges.add(GuildUpdate.Badge.newBuilder().setGuildName(guild.name).setBadge(guild.badge).build());
            }
        }
        return badges;
    }

    /** The guild as the client shows it; a guild that is no more is an empty one. */
    GuildData.Guild guild(Guild guild) {
        GuildData.Guild.Builder data = GuildData.Guild.newBuilder();
        if (guild == null) {
            return data.build();
        }
        data.setName(guild.name).setDescription(guild.description).setMemberLimit(200).addAllInvited(guild.invited);
        for (Map.Entry<GuildRole, String> roleName : guild.roleNames.entrySet()) {
            data.addRoleEntry(GuildData.Guild.RoleEntry.newBuilder().setRole(roleName.getKey()).setName(roleName.getValue()));
        }
        for (Map.Entry<String, GuildRole> member : guild.members.entrySet()) {
            Store.Character character = store.findCharacter(member.getKey());
            Store.Account account = accountOf(character);
            GuildData.Guild.GuildMember.Builder entry = GuildData.Guild.GuildMember.newBuilder()
                    .setName(member.getKey()).setRole(member.getValue()).setOnline(isOnline(member.getKey()));
            if (character != null) {
                entry.setLevel(character.getLevel()).setVocation(character.getVocation());
            }
            if (account != null) {
                entry.setId(account.getId()).setLastLogin(account.getLastLoginSeconds());
            }
            data.addMembers(entry);
        }
        for (String invited : guild.invited) {
            Store.Account account = accountOf(store.findCharacter(invited));
            if (account != null) {
                data.addMemberIds(account.getId());
            }
        }
        return data.build();
    }

    private boolean isOnline(String character) {
        for (Connection connection : online) {
            if (connection.getCharacter() != null
                    && connection.getCharacter().getName().equals(character)) {
                return true;
            }
        }
        return false;
    }

    Store.Account accountOf(Store.Character character) {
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

    private String create(Connection connection, Store.Character character, Guild own,
            app.proto.GuildMessages.GuildCreation.CreateGuildData data) {
        String name = data.getName().toLowerCase(Locale.ROOT);
        if (own != null) {
            return "You are already in a guild.";
        } else if (!isPremium(connection.getAccount())) {
            return "Creating a guild needs premium.";
        } else if (name.length() < 3 || name.length() > 6 || name.contains(" ")
                || data.getCompleteName().length() < 3 || data.getCompleteName().length() > 25) {
            return "That guild name is not valid.";
        } else if (guilds.containsKey(name)) {
            return "That guild name is already in use.";
        } else if (!store.spendCoins(connection.getAccount(), CREATE_PRICE)) {
            return "You have too few coins.";
        }
        addGuild(name, data.getCompleteName(), character);
        return null;
    }

    private String describe(Store.Character character, Guild own, String description) {
        if (own == null || own.members.get(character.getName()) != GuildRole.LEADER) {
            return "Only the guild's leader can do that.";
        } else if (description.length() > 2500) {
            return "The description is too long.";
        }
        own.description = description;
        log(own, GuildLogEntry.GuildLogType.DESCRIPTION_CHANGED, character.getName());
        return null;
    }

    private String saveBadge(Connection connection, Store.Character character, Guild own, BadgeMessages.BadgeSave save) {
        long now = System.currentTimeMillis();
        if (own == null || own.members.get(character.getName()) != GuildRole.LEADER) {
            return "Only the guild's leader can do that.";
        } else if (save.getBadge().getPixelsCount() != 256) {
            return "A badge has 16x16 pixels.";
        } else if (now - own.badgeSaved > FREE_BADGE_MILLIS && !store.spendCoins(connection.getAccount(), BADGE_PRICE)) {
            return "You have too few coins.";
        }
        own.badge = save.getBadge();
        own.badgeSaved = now;
        log(own, GuildLogEntry.GuildLogType.BADGE_CHANGED, character.getName());
        return null;
    }

    private String join(Store.Character character, Guild own, Guild guild) {
        if (own != null) {
            return "You are already in a guild.";
        } else if (guild == null || !guild.invited.remove(character.getName())) {
            return "You are not invited to that guild.";
        }
        guild.members.put(character.getName(), GuildRole.MEMBER);
        log(guild, GuildLogEntry.GuildLogType.JOINED, character.getName());
        return null;
    }

    /** A member leaves; the leader's leaving disbands the guild. */
    private String leave(Store.Character character, Guild own) {
        if (own == null) {
            return "You are in no guild.";
        }
        if (own.members.get(character.getName()) == GuildRole.LEADER) {
            guilds.remove(own.name);
        } else {
            own.members.remove(character.getName());
            log(own, GuildLogEntry.GuildLogType.LEFT, character.getName());
        }
        return null;
    }

    /**
     * A leader's or vice leader's request about the guild's members and roles: invite (a player
     * online), kick (a member or an invitation), change a role, rename a role (leader only), or
     * overthrow a leader who has been away 30 days (vice leader) or 35 (others).
     */
    private String manage(Store.Character character, Guild own, GuildRequests request) {
        GuildRole role = own == null ? GuildRole.UNKNOWN : own.members.get(character.getName());
        boolean manager = role == GuildRole.LEADER || role == GuildRole.VICE_LEADER;
        String name = character.getName();
        switch (request.getRequestCase()) {
            case INVITE_REQUEST: {
                Store.Character invited = store.findCharacter(request.getInviteRequest().getName());
                if (!manager) {
                    return "Only the guild's leaders can do that.";
                } else if (invited == null || guildOf(invited.getName()) != null) {
                    return "That player can't be invited.";
                } else if (!isOnline(invited.getName())) {
                    return "That player is offline.";
                } else if (own.invited.size() >= 20 || own.members.size() >= 200) {
                    return "The guild is full.";
                }
                if (!own.invited.contains(invited.getName())) {
                    own.invited.add(invited.getName());
                }
                log(own, GuildLogEntry.GuildLogType.INVITED, invited.getName());
                return null;
            }
            case KICK_REQUEST: {
                String target = request.getKickRequest().getPlayer();
                if (!manager) {
                    return "Only the guild's leaders can do that.";
                } else if (own.invited.remove(target)) {
                    return null;
                } else if (!own.members.containsKey(target)
                        || Integer.compare(own.members.get(target).getNumber(), role.getNumber()) >= 0) {
                    return "You can't kick that player.";
                }
                own.members.remove(target);
                log(own, GuildLogEntry.GuildLogType.KICKED, target);
                return null;
            }
            case CHANGE_ROLE: {
                String target = request.getChangeRole().getPlayer();
                GuildRole newRole = request.getChangeRole().getRole();
                if (!manager || !own.members.containsKey(target)
                        || Integer.compare(own.members.get(target).getNumber(), role.getNumber()) >= 0
                        || Integer.compare(newRole.getNumber(), role.getNumber()) > 0) {
                    return "You can't change that player's role.";
                }
                own.members.put(target, newRole);
                if (newRole == GuildRole.LEADER) {
                    own.members.put(name, GuildRole.VICE_LEADER);
                }
                log(own, GuildLogEntry.GuildLogType.ROLE_CHANGED, target);
                return null;
            }
            case RENAME_REQUEST: {
                String roleName = request.getRenameRequest().getName();
                if (role != GuildRole.LEADER || roleName.length() > 25) {
                    return "You can't rename that role.";
                }
                if (roleName.isEmpty()) {
                    own.roleNames.remove(request.getRenameRequest().getRole());
                } else {
                    own.roleNames.put(request.getRenameRequest().getRole(), roleName);
                }
                log(own, GuildLogEntry.GuildLogType.ROLE_RENAMED, name);
                return null;
            }
            case OVERTHROW_REQUEST: {
                String leader = null;
                for (Map.Entry<String, GuildRole> member : own == null ? Map.<String, GuildRole>of().entrySet()
                        : own.members.entrySet()) {
                    if (member.getValue() == GuildRole.LEADER) {
                        leader = member.getKey();
                    }
                }
                Store.Account leaderAccount = accountOf(store.findCharacter(leader));
                long days = leaderAccount == null ? 0
                        : (System.currentTimeMillis() / 1000 - leaderAccount.getLastLoginSeconds()) / 86400;
                if (leader == null || leader.equals(name) || isOnline(leader)
                        || days < (role == GuildRole.VICE_LEADER ? 30 : 35)) {
                    return "You can't overthrow the leader.";
                }
                own.members.put(leader, GuildRole.MEMBER);
                own.members.put(name, GuildRole.LEADER);
                log(own, GuildLogEntry.GuildLogType.OVERTHROWN, leader);
                return null;
            }
            default:
                return null;
        }
    }
}
