// Stands in for the game servers' moderation: the staff roles of accounts, the moderation records
// and mutes of players, and the moderation commands that a moderator sends from the world (what
// they do in the world: WorldModeration).
package server;

import app.proto.ModerationPackets.ModerationCommand;
import app.proto.ModerationPackets.ModerationEntry;
import app.proto.ModerationPackets.ModerationResult;
import app.proto.ModerationPackets.Roles.PlayerRole;
import app.proto.ServerProto;
import proto.SyncProto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the roles and records and answers each moderation command with a ModerationResult.
 */
public class ModerationService {

    /** Where the temple command and the teleports lead: the places the stand-in world knows. */
    static final List<String> DESTINATIONS = List.of("Heart Island");

    private final Store store;
    private final Map<Long, PlayerRole> roles = new ConcurrentHashMap<>();
    private final Map<String, List<ModerationEntry>> records = new ConcurrentHashMap<>();
    /** Until when each muted player's chat lines are refused, in seconds since the epoch, by name. */
    private final Map<String, Long> mutes = new ConcurrentHashMap<>();
    /** The players asked to answer a captcha who have not answered yet, by name. */
    private final Set<String> captchas = ConcurrentHashMap.newKeySet();

    ModerationService(Store store) {
        this.store = store;
    }

    public void setRole(Store.Account account, PlayerRole role) {
        roles.put(account.getId(), role);
    }

    public PlayerRole roleOf(Store.Account account) {
        return roles.getOrDefault(account.getId(), PlayerRole.UNKNOWN);
    }

    /**
     * The entries of the player's moderation record, oldest first.
     */
    public List<ModerationEntry> getEntries(String name) {
        return records.computeIfAbsent(name, key -> new CopyOnWriteArrayList<>());
    }

    public Set<String> getCaptchas() {
        return captchas;
    }

    /**
     * The latest entry on the records of the account's characters that is still in force (with
     * no end, or one to come), or null.
     */
    public ModerationEntry warningOf(Store.Account account) {
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        ModerationEntry latest = null;
        for (Store.Character character : account.getCharacters()) {
            for (ModerationEntry entry : getEntries(character.getName())) {
                if ((entry.getUntil() == 0 || entry.getUntil() > now)
                        && (latest == null || entry.getCreatedAt() >= latest.getCreatedAt())) {
                    latest = entry;
                }
            }
        }
        return latest;
    }

    /**
     * @return whether the player is muted now
     */
    public boolean isMuted(String name) {
        return mutes.getOrDefault(name, 0L) > TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    /**
     * Carries out the command for the connection's account, on the world it plays in, and sends the
     * result: refused below a staff role; an error for a player or place the store doesn't know.
     */
    void handle(Connection connection, ModerationCommand command, WorldModeration world) throws IOException {
        ModerationResult.Builder result = ModerationResult.newBuilder();
        // the staff roles moderate, as the client shows its moderation controls to them alone
        if (roleOf(connection.getAccount()).getNumber() < PlayerRole.STAFF_COMMUNITY_MANAGER_VALUE) {
            result.setCode(ModerationResult.ErrorCode.INSUFFICIENT_PRIVILEDGES);
        } else if (command.hasTeleport()) {
            result.setCode(world.teleport(connection, command.getTeleport().getName())
                    ? ModerationResult.ErrorCode.SUCCESSFUL : ModerationResult.ErrorCode.OTHER_ERROR);
        } else if (command.hasCustomCommand() || target(command) == null) {
            // the stand-in knows no custom commands
            result.setCode(ModerationResult.ErrorCode.OTHER_ERROR);
        } else if (command.hasMute()) {
            long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            getEntries(command.getMute().getName()).add(ModerationEntry.newBuilder()
                    .setComments(command.getMute().getReason())
                    .setCreatedAt(now)
                    .setUntil(now + TimeUnit.HOURS.toSeconds(command.getMute().getHours()))
                    .setAuthor(connection.getAccount().getEmail())
                    .build());
            mutes.put(target(command).getName(), now + TimeUnit.HOURS.toSeconds(command.getMute().getHours()));
            result.setCode(ModerationResult.ErrorCode.SUCCESSFUL);
        } else if (command.hasCheckNetwork()) {
            // the players of the target's network: the characters of its account
            result.setCode(ModerationResult.ErrorCode.SUCCESSFUL).setPayload(String.join(", ", namesOnAccountOf(target(command))));
        } else {
            result = world.carryOut(connection, command, target(command));
        }
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder()
                        .setSync(SyncProto.SyncMessage.newBuilder().setModerationResult(result)))
                .build());
    }

    /**
     * @return the character that the command names, or null
     */
    private Store.Character target(ModerationCommand command) {
        String name;
        switch (command.getCommandCase()) {
            case CHECK_MESSAGE: name = command.getCheckMessage().getName(); break;
            case CHECK_NETWORK: name = command.getCheckNetwork().getName(); break;
            case GO_TO: name = command.getGoTo().getName(); break;
            case KICK: name = command.getKick().getName(); break;
            case MUTE: name = command.getMute().getName(); break;
            case RESET_PET_NAME: name = command.getResetPetName().getName(); break;
            case SEND_TO_TEMPLE: name = command.getSendToTemple().getName(); break;
            case SHOW_CAPTCHA: name = command.getShowCaptcha().getName(); break;
            default: return null;
        }
        return store.findCharacter(name);
    }

    private List<String> namesOnAccountOf(Store.Character character) {
        List<String> names = new ArrayList<>();
        for (Store.Account account : store.getAccounts()) {
            if (account.getCharacters().contains(character)) {
                for (Store.Character each : account.getCharacters()) {
                    names.add(each.getName());
                }
            }
        }
        return names;
    }
}
