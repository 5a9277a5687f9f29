package game.text;

public class TextLayouter {
}
