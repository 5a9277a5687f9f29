package game.render;

public class DrawCall {
}
