package game.render;

public class PathCache {
}
