package game.render;

public class CameraBinder {
}
