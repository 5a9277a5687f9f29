package game.render;

public class MotionCheck {
}
