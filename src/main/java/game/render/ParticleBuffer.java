package game.render;

public class ParticleBuffer {
}
