package game.render;

public class Bars {
}
