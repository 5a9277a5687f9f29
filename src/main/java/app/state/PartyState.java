package app.state;

import app.message.PartyMessages;
import app.proto.ServerProto;
import com.badlogic.gdx.utils.LongArray;

/**
 * The player's party and the party requests waiting for an answer.
 */
public class PartyState {
    private final LongArray memberIds = new LongArray();
    private PartyMessages.PartyJoinRequest joinRequest;
    private PartyMessages.PartyLeaveRequest leaveRequest;

    public PartyState(ServerProto.WorldSnapshot snapshot) {
        memberIds.addAll(snapshot.getPartyMemberIdsList().stream().mapToLong(Long::longValue).toArray());
    }

    /**
     * The entity ids of the other members; empty outside a party.
     */
    public LongArray getMemberIds() {
        return memberIds;
    }

    public PartyMessages.PartyJoinRequest getJoinRequest() {
        return joinRequest;
    }

    public void setJoinRequest(PartyMessages.PartyJoinRequest joinRequest) {
        this.joinRequest = joinRequest;
    }

    public PartyMessages.PartyLeaveRequest getLeaveRequest() {
        return leaveRequest;
    }

    public void setLeaveRequest(PartyMessages.PartyLeaveRequest leaveRequest) {
        this.leaveRequest = leaveRequest;
    }
}
