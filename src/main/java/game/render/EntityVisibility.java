package game.render;

public class EntityVisibility {
}
