package game.geom;

public class Size {
}
