/*
 * Computes custom positions for hotkey bindings from the platform panel sizes and the stage size,
 * and writes them into the builder with custom positioning on. layoutTopLeft steps through a
 * nine-slot grid using a static counter, while layoutAtSide places a large binding by side.
 */
package app.ui;

import proto.HotkeyData;
import proto.HotkeyData.HotkeyBinding;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class PopupLayout {
    /**
     * Never reset and shared by every caller, so slot % 9 makes each ninth call reuse the same
     * place.
     */
    static int nextSlot;

    public static HotkeyBinding.Builder layoutTopLeft(HotkeyBinding.Builder builder, Stage stage) {
        int slot = nextSlot++;
        // Example: slot 4 gives rowOffset 4%9/3+1 = 2 and colOffset 1, so x = panelHeight+92+128
        // and y = panelWidth+64.
        int rowOffset = slot % 9 / 3 + 1;
        int colOffset = slot % 3;
        int x = PlatformSizes.getPanelHeight() + 92 + 64 * rowOffset;
        int y = PlatformSizes.getPanelWidth() + 64 * (2 - colOffset);
        // The builder receives the stage size minus twice each offset, with Y negated.
        int width = (int) stage.getWidth() - x * 2;
        int height = (int) stage.getHeight() - y * 2;
        HotkeyData.HotkeySize size = Gdx.app.getType() == Application.ApplicationType.Android ? HotkeyData.HotkeySize.BIGGER : HotkeyData.HotkeySize.DEFAULT_SIZE;
        return builder
                .setSize(size)
                .setX(width)
                .setY(-height)
                .setCustomPosition(true);
    }

    public enum Side {RIGHT, TOP, BOTTOM}

    public static HotkeyBinding.Builder layoutAtSide(HotkeyBinding.Builder builder, Side side, Stage stage) {
        float offsetCenter = 1.5f;
        float offsetSide = 0.5f;
        // RIGHT gives x = panelHeight-138 and y = panelWidth+46; TOP gives x = panelHeight-46 and
        // y = panelWidth+138; BOTTOM gives x = panelHeight-46 and y = panelWidth-46.
        float x = PlatformSizes.getPanelHeight() - (side == Side.RIGHT ? offsetCenter : offsetSide) * 92;
        float y = PlatformSizes.getPanelWidth() + (side == Side.RIGHT ? offsetSide : side == Side.TOP ? offsetCenter : -0.5f) * 92;
        int width = (int) (stage.getWidth() - x * 2);
        int height = (int) (stage.getHeight() - y * 2);
        return builder
                .setSize(HotkeyData.HotkeySize.LARGE)
                .setX(width)
                .setY(-height)
                .setCustomPosition(true);
    }
}
