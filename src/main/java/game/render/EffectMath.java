package game.render;

public class EffectMath {
}
