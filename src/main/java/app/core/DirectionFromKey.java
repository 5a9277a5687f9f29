/*
 * Converts a libGDX key code into a body direction, treating each WASD key and its matching arrow
 * key as the same input.
 */
package app.core;

import app.proto.Body;

import com.badlogic.gdx.Input;

/**
 * Maps keyboard key codes to movement directions.
 */
public class DirectionFromKey {
	public static Body.BodyPart.Direction directionFromKeyCode(int keyCode) {
		switch (keyCode) {
			case Input.Keys.A:
			case Input.Keys.LEFT:
				return Body.BodyPart.Direction.WEST;
			case Input.Keys.D:
			case Input.Keys.RIGHT:
				return Body.BodyPart.Direction.EAST;
			case Input.Keys.S:
			case Input.Keys.DOWN:
				return Body.BodyPart.Direction.SOUTH;
			case Input.Keys.W:
			case Input.Keys.UP:
				return Body.BodyPart.Direction.NORTH;
			default:
				// Any other key yields UNKNOWN instead of null, so callers always receive a
				// direction.
				return Body.BodyPart.Direction.UNKNOWN;
		}
	}
}
