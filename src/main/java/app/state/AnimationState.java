package app.state;

import app.proto.ServerProto;

/**
 * The world's animation clips and their timing.
 */
public class AnimationState {

    public AnimationState(ServerProto.AnimationConfig config) {
    }
}
