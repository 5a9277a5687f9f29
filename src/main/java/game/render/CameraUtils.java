package game.render;

public class CameraUtils {
}
