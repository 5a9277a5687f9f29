package game.render;

public class CameraHolder {
}
