package com.badlogic.gdx.scenes.scene2d.utils;

/**
 * The gesture listener that PatchedScrollPane uses for flick scrolling, and that AutoScrollPane
 * captures input with.
 */
public class PatchedActorGestureListener extends ActorGestureListener {
}
