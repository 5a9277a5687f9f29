package game.render;

public class Oscillator {
}
