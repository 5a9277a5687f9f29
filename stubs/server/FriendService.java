// Stands in for the game world server's friend and ignore lists: each character's friends (with
// the icon it gave them) and the players it ignores, kept beside the Store; it answers the list,
// add, remove, ignore and unignore requests from what it keeps and from who is in the world, and
// tells a player its friend list when it enters and when one of its friends enters or leaves.
package server;

import app.proto.CaptchaProto;
import app.proto.ClientMessage;
import app.proto.ServerProto;
import app.proto.WorldParts;

import proto.SyncProto;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Friends and ignored players by character name. A friend is added only when such a character
 * exists; the list tells which friends are in the world now.
 */
public class FriendService {

    private final Store store;
    private final Map<String, Map<String, CaptchaProto.FriendEntry.Icon>> friends = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> ignored = new ConcurrentHashMap<>();
    private final Map<Connection, Boolean> online = new ConcurrentHashMap<>();

    public FriendService(Store store) {
        this.store = store;
    }

    /** The character's friends by name, with their icons, in the order they were added. */
    public synchronized Map<String, CaptchaProto.FriendEntry.Icon> friendsOf(String character) {
        return friends.computeIfAbsent(character, name -> new LinkedHashMap<>());
    }

    /** The names of the players the character ignores. */
    public synchronized Set<String> ignoredBy(String character) {
        return ignored.computeIfAbsent(character, name -> new LinkedHashSet<>());
    }

    /**
     * @return the part of the world's starting state that the character's ignored players make
     */
    public synchronized ServerProto.WorldSnapshot snapshot(Store.Character character) {
        return ServerProto.WorldSnapshot.newBuilder()
                .setIgnored(WorldParts.Ignored.newBuilder().addAllNames(ignoredBy(character.getName()))).build();
    }

    /**
     * The character enters the world: it is told its friend list, and the players who have it as a
     * friend are told theirs, where it is now online.
     */
    public void enter(Connection connection) throws IOException {
        Store.Character character = connection.getCharacter();
        online.keySet().removeIf(other -> other.getCharacter() == character);
        online.put(connection, true);
        send(connection, list(character.getName()));
        tellFriendsOf(character.getName());
    }

    /**
     * The connection has closed: the players who have its character as a friend are told their
     * friend list, where it is offline.
     */
    public void leave(Connection connection) {
        if (online.remove(connection) != null) {
            tellFriendsOf(connection.getCharacter().getName());
        }
    }

    private void tellFriendsOf(String name) {
        for (Connection other : online.keySet()) {
            if (friendsOf(other.getCharacter().getName()).containsKey(name)) {
                try {
                    send(other, list(other.getCharacter().getName()));
                } catch (IOException e) {
                    // that player has left; its own leave tells its friends
                }
            }
        }
    }

    /**
     * The character's friend list: its friends with their icons, levels and whether they are in
     * the world.
     */
    private synchronized SyncProto.SyncMessage.Builder list(String character) {
        CaptchaProto.FriendList.Builder list = CaptchaProto.FriendList.newBuilder();
        for (Map.Entry<String, CaptchaProto.FriendEntry.Icon> friend : friendsOf(character).entrySet()) {
            Store.Character other = store.findCharacter(friend.getKey());
            list.addFriends(CaptchaProto.FriendEntry.newBuilder().setName(friend.getKey())
                    .setIcon(friend.getValue()).setOnline(isOnline(friend.getKey()))
                    .setLevel(other == null ? 0 : other.getLevel()));
        }
        return SyncProto.SyncMessage.newBuilder().setFriendListUpdate(list);
    }

    private static void send(Connection connection, SyncProto.SyncMessage.Builder answer) throws IOException {
        connection.send(ServerProto.Message.newBuilder()
                .setPayload(ServerProto.Payload.newBuilder().setSync(answer)).build());
    }

    private boolean isOnline(String name) {
        for (Connection connection : online.keySet()) {
            if (connection.getCharacter() != null && connection.getCharacter().getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return false when the message is none of the friend or ignore requests
     */
    public boolean handle(Connection connection, ClientMessage.ActionMessage message) throws IOException {
        Store.Character character = connection.getCharacter();
        if (character == null || !message.hasSettingsUpdate()) {
            return false;
        }
        CaptchaProto.SettingsUpdate update = message.getSettingsUpdate();
        SyncProto.SyncMessage.Builder answer = SyncProto.SyncMessage.newBuilder();
        synchronized (this) {
            if (update.hasFriendList()) {
                answer = list(character.getName());
            } else if (update.hasFriendRequest()) {
                Store.Character other = store.findCharacter(update.getFriendRequest().getName());
                if (other == null) {
                    answer.setFriendAddResult(SyncProto.FriendAddResult.newBuilder()
                            .setCode(SyncProto.FriendAddResult.ErrorCode.OFFLINE_OR_DOES_NOT_EXIST));
                } else {
                    friendsOf(character.getName()).remove(other.getName());
                    friendsOf(character.getName()).put(other.getName(), update.getFriendRequest().getIcon());
                    answer.setFriendAddResult(SyncProto.FriendAddResult.newBuilder()
                            .setCode(SyncProto.FriendAddResult.ErrorCode.SUCCESSFUL)
                            .setName(other.getName()).setLevel(other.getLevel()));
                }
            } else if (update.hasRemoveFriend()) {
                boolean removed = friendsOf(character.getName()).remove(update.getRemoveFriend().getName()) != null;
                answer.setRemoveFriendResult(SyncProto.RemoveFriendResult.newBuilder().setCode(removed
                        ? SyncProto.RemoveFriendResult.ErrorCode.SUCCESSFUL : SyncProto.RemoveFriendResult.ErrorCode.OTHER_ERROR));
            } else if (update.hasIgnoreRequest()) {
                Store.Character other = store.findCharacter(update.getIgnoreRequest().getName());
                if (other != null) {
                    ignoredBy(character.getName()).add(other.getName());
                }
                answer.setPlayerAddResult(SyncProto.PlayerAddResult.newBuilder().setCode(other != null
                        ? SyncProto.PlayerAddResult.ErrorCode.SUCCESSFUL
                        : SyncProto.PlayerAddResult.ErrorCode.OFFLINE_OR_DOES_NOT_EXIST));
            } else if (update.hasUnignore()) {
                // names are matched as the Store finds characters, whatever their case
                Store.Character other = store.findCharacter(update.getUnignore().getName());
                boolean removed = other != null && ignoredBy(character.getName()).remove(other.getName());
                answer.setUnblockPlayerResult(SyncProto.UnblockPlayerResult.newBuilder().setCode(removed
                        ? SyncProto.UnblockPlayerResult.ErrorCode.SUCCESSFUL : SyncProto.UnblockPlayerResult.ErrorCode.OTHER_ERROR));
            } else {
                return false;
            }
        }
        send(connection, answer);
        return true;
    }
}
