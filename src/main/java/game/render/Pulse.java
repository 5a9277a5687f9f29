package game.render;

public class Pulse {
}
