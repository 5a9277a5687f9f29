package app.scene;

/**
 * The backdrop a screen asks for when it opens, by name and variant: the menus ask for
 * "main_menu" with variant 0 or 1.
 */
public class SceneBackground {

    private final String name;
    private final int variant;

    public SceneBackground(String name, int variant) {
        this.name = name;
        this.variant = variant;
    }

    public String getName() {
        return name;
    }

    public int getVariant() {
        return variant;
    }
}
