package app.effect;

public class Effect {

    public static class Instance {
    }
}
