/*
 * Applies server replies and local edits to an AccountSession's character list and login state.
 * loadCharacterFromPacket starts a fresh session from an account-creation reply and stores it,
 * restoreState fills an existing session from a players reply, and the other methods edit the
 * character list in place. updateFromEntry relies on the session's selected index to know which
 * entry to change, and addCharacterEntry sets that index. CharacterInfo entries are protobuf
 * messages, so every change builds a copy and writes it back at the same index.
 */
package app.core;

import app.session.AccountSession;
import app.session.SessionStore;
import app.crypto.CryptoCodec;
import proto.HotkeyData.HotkeyProfile;
import app.proto.PaymentTypeInfo.CharacterInfo.Role;
import game.hero.HeroProto.Hero.HeroClass;
import app.proto.PaymentTypeInfo.CharacterInfo;
import app.proto.ServerMessage;
import app.proto.ServerMessage.PlayersResponse;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CharacterActions {
    /**
     * Replaces whatever session the store held with a new one whose login key is the decrypted
     * session data and whose email is the given name, then copies that key into settings and turns
     * simplified game off.
     */
    public static void loadCharacterFromPacket(ServerMessage.CreateAccountResponse packet, String name, CryptoCodec crypto,
            SessionStore store, app.client.GameSettings settings) {
        byte[] decrypted = crypto.decrypt(packet.getSessionData().toByteArray());
        com.google.protobuf.ByteString sessionData = com.google.protobuf.ByteString.copyFrom(decrypted);
        AccountSession gs = new AccountSession();
        gs.setLoginKey(sessionData);
        gs.setEmail(name);
        store.set(gs);
        settings.setSimplifiedGame(false);
        // The key is read back through the store, so settings get the key of the session just set.
        settings.setLoginKey(store.get().getLoginKey());
    }

    /**
     * Appends a PLAYER entry with the class's protobuf number as vocation and selects it; with two
     * characters already listed, the new one lands at index 2 and index 2 becomes selected.
     */
    public static void addCharacterEntry(AccountSession s, String kindName, HeroClass heroClass) {
        CharacterInfo character = CharacterInfo.newBuilder()
                .setName(kindName)
                .setRole(Role.PLAYER)
                .setVocation(heroClass.getNumber())
                .build();
        s.getCharacters().add(character);

        int index = s.getCharacters().size() - 1;
        s.setSelectedIndex(index);
    }

    /**
     * Moves saved hotkey slots 0 to 4 from the old name to the new one, spends coins under the
     * "change_name" key at time ts, and swaps in a renamed copy with renamePending cleared.
     */
    public static void renameCharacter(CharacterInfo character, String newName, app.client.GameSettings settings,
            AccountSession session, long ts) {
        String oldName = character.getName();
        for (int i = 0; i < 5; i++) {
            HotkeyProfile uk = settings.getHotkeySlot(oldName, i);
            // A slot equal to the default instance holds nothing, so it is not copied.
            if (!uk.equals(HotkeyProfile.getDefaultInstance())) {
                settings.setHotkeySlot(uk, newName, i);
            }
        }
        session.getWallet().spendCoins(ts, "change_name");
        CharacterInfo chk = character.toBuilder()
                .setName(newName)
                .setRenamePending(false)
                .build();
        // indexOf compares by value, so the passed character must still equal an entry in the list
        // for the replacement to land on it.
        int index = session.getCharacters().indexOf(character);
        session.getCharacters().set(index, chk);
    }

    /**
     * Marks the selected character with status 1 and the chosen world's server id, name, host,
     * port and PvP flag, then makes it the current name; the selected index must point at an
     * existing entry.
     */
    public static void updateFromEntry(AccountSession s, ServerMessage.WorldsResponse.WorldInfo entry) {
        int index = s.getSelectedIndex();
        List<CharacterInfo> characters = s.getCharacters();
        CharacterInfo existing = characters.get(index);
        CharacterInfo.Builder builder = existing.toBuilder();
        builder.setStatus(1)
                .setServerId(entry.getServerId())
                .setServer(entry.getName())
                .setHost(entry.getHost()).setPort(entry.getPort())
                .setOpenPvp(entry.getPvp());
        CharacterInfo result = builder.build();
        characters.set(index, result);
        s.setCurrentName(result.getName());
    }

    /**
     * Characters and flags are appended to what the session already holds, absent optional names
     * become null, and second-based timestamps are converted to milliseconds.
     */
    public static void restoreState(PlayersResponse packet, AccountSession session, CryptoCodec codec) {
        session.getCharacters().addAll(packet.getCharacterList());
        session.setCurrentName(packet.hasCurrentName() ? packet.getCurrentName() : null);
        session.update(packet);
        session.setSelectedName(packet.hasSelectedName() ? packet.getSelectedName() : null);
        session.setDailyCount(packet.getDailyCount());
        session.getFlags().addAll(packet.getFlagsList());
        session.setLastLoginMillis(TimeUnit.SECONDS.toMillis(packet.getLastLogin()));
        session.setWorldIndex(packet.getWorldIndex());
        // The data block is decrypted with the codec and turned into a String with the platform
        // default charset; the result is stored as the email.
        byte[] dataBlock = packet.getDataBlock().toByteArray();
        String info = new String(codec.decrypt(dataBlock));
        session.setEmail(info);
        session.setStatus(packet.getStatus());
        session.setVersion(packet.getVersion());
        session.setRevision(packet.getRevision());
        session.setLevel(packet.getLevel());
        session.setDeletionTimeMillis(TimeUnit.SECONDS.toMillis(packet.getDeletionTime()));
        session.setRank(packet.getRank());
        session.setRole(packet.getRole());
    }
}
