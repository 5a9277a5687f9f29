package app.state;

import app.proto.WorldState;

/**
 * The world's animation clips and their timing.
 */
public class AnimationState {

    public AnimationState(WorldState.AnimationConfig config) {
    }
}
