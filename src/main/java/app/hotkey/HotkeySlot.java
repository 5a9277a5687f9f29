package app.hotkey;

import app.assets.Assets;
import app.context.GameContext;
import app.ui3.ZoomContainer;
import game.hero.ButtonIds.EffectKind.ButtonAction;
import proto.HotkeyData.HotkeyBinding;
import proto.HotkeyData.HotkeySize;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * One hotkey on the screen. Its button fills the hotkey stack and centres the slot, shifted by its
 * left and bottom padding (half of each), which start at the binding's x and y: the bindings are laid
 * out so (app.ui.PopupLayout), and a drag moves the padding twice as far as the finger. Over the icon
 * it shows the key, the held count and the cooldown.
 */
public class HotkeySlot {
    private static final Color DISABLED_TINT = new Color(1, 1, 1, 0.4f);

    private HotkeyBinding binding;
    private Table button;
    private ZoomContainer<Actor> icon;
    private Label keyLabel;
    private Label countLabel;
    private Image cooldownImage;
    private Image editFrame;
    private int elapsed;
    private int duration;
    private boolean showDetails;

    public HotkeySlot(HotkeyBinding binding) {
        this.binding = binding;
    }

    public void init(Assets assets, GameContext services) {
        Skin skin = assets.getSkin();
        icon = new ZoomContainer<>(assets);
        icon.setActor(new HotkeySlotView(binding, services));
        keyLabel = new Label("", skin, "tiny");
        keyLabel.setName("keyLabel");
        countLabel = new Label("", skin, "tiny");
        countLabel.setName("countLabel");
        cooldownImage = new Image(skin.getRegion("shape"));
        cooldownImage.setName("cooldownImage");
        cooldownImage.setColor(0, 0, 0, 0.6f);
        cooldownImage.setVisible(false);
        editFrame = new Image(skin.getRegion("shape"));
        editFrame.setColor(1, 1, 1, 0.2f);
        editFrame.setVisible(false);
        Table labels = new Table();
        labels.add(keyLabel).expand().top().left().row();
        labels.add(countLabel).expand().bottom().right();
        labels.setTouchable(Touchable.disabled);
        Stack content = new Stack(editFrame, icon, cooldownImage, labels);
        button = new Table();
        button.setName("hotkeySlot");
        button.setFillParent(true);
        button.add(content);
        button.padLeft(binding.getX()).padBottom(binding.getY());
    }

    public HotkeyBinding getBinding() {
        return binding;
    }

    public void setBinding(HotkeyBinding binding) {
        this.binding = binding;
    }

    /**
     * The table that places the slot; its padding is the slot's position.
     */
    public Table getButton() {
        return button;
    }

    public Actor getRoot() {
        return button.getChildren().first();
    }

    public ZoomContainer<Actor> getIcon() {
        return icon;
    }

    public void setLabel(String key) {
        keyLabel.setText(key);
    }

    public void setCountText(String text) {
        countLabel.setText(text);
        countLabel.setVisible(showDetails || !"1".equals(text));
    }

    /**
     * With details on, a count of one is shown too.
     */
    public void setShowDetails(boolean showDetails, Assets assets) {
        this.showDetails = showDetails;
        setCountText(countLabel.getText().toString());
    }

    /**
     * An empty slot's icon is greyed out.
     */
    public void setEmpty(boolean empty) {
        icon.setColor(empty ? Color.GRAY : Color.WHITE);
    }

    /**
     * Times in milliseconds; from there the cooldown runs on by itself, and the dark cover shrinks
     * from the top as it runs out and goes when it has.
     */
    public void setCooldown(int elapsed, int duration) {
        this.elapsed = elapsed;
        this.duration = duration;
        cooldownImage.clearActions();
        showCooldown();
        cooldownImage.addAction(new Action() {
            private float seconds = elapsed / 1000f;

            @Override
            public boolean act(float delta) {
                seconds += delta;
                HotkeySlot.this.elapsed = Math.min(duration, (int) (seconds * 1000));
                showCooldown();
                return !isCoolingDown();
            }
        });
    }

    private void showCooldown() {
        boolean running = isCoolingDown();
        cooldownImage.setVisible(running);
        if (running) {
            cooldownImage.setScaleY(1f - (float) elapsed / duration);
        }
    }

    public boolean isCoolingDown() {
        return duration > 0 && elapsed < duration;
    }

    public void setEnabled(boolean enabled) {
        button.setTouchable(enabled ? Touchable.childrenOnly : Touchable.disabled);
        getRoot().setColor(enabled ? Color.WHITE : DISABLED_TINT);
    }

    public void setEditMode(boolean editMode) {
        editFrame.setVisible(editMode);
    }

    /**
     * A newly placed slot glows until it is used.
     */
    public void markNew() {
        icon.setEffect(ButtonAction.GLOW);
    }

    /**
     * Lays the slot out again after its binding changed: the frame and size of its size, and its
     * position.
     */
    public void rebuild(Assets assets) {
        HotkeySize size = binding.getSize();
        icon.setBackground(assets.getSkin().getDrawable(HotkeySlotStyles.getSlotStyle(size)));
        icon.size(HotkeySlotStyles.getSlotSize(size));
        button.padLeft(binding.getX()).padBottom(binding.getY());
        button.invalidateHierarchy();
    }
}
