/*
 * Shows short animated gesture icons over a UI actor. Each public show method names its icons and
 * calls postHint, which checks the setting and defers the work with Gdx.app.postRunnable. showHint
 * then skips actors inside a scrolled panel and picks an anchor by widget type. placeHintImage
 * builds the animated image and adds it to the stage root. It attaches actions that remove the
 * image after its animation, when the target leaves the stage or when the target moves, and that
 * copy the target's visibility onto it.
 */
package app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import app.client.GameSettings;
import app.ui3.RegionImage;
import app.widgets.ScrollPanel;
import app.assets.Assets;

public class GestureHints {

    /**
     * Actions.forever repeats the run action on every act of the hint, so visibility is refreshed
     * each frame for as long as the hint exists.
     */
    private static Action createVisibilitySync(final Actor hint, final Actor target) {

        return Actions.forever(Actions.run(() -> syncVisibility(hint, target)));
    }

    private static Action createRemovalSync(final Actor hint, final Actor target) {

        return Actions.forever(Actions.run(() -> removeIfDetached(target, hint)));
    }

    /**
     * The start position is the target's local origin converted to stage coordinates once, when
     * the hint is created. The second vector is reused on every frame so the check allocates
     * nothing.
     */
    private static Action createPositionSync(final Actor hint, final Actor target) {

        final Vector2 initialPosition = new Vector2();

        target.localToStageCoordinates(initialPosition);

        final Vector2 currentPosition = new Vector2();

        return Actions.forever(Actions.run(() -> removeIfMoved(target, currentPosition, initialPosition, hint)));
    }

    /**
     * Walks up the parent chain, and the nearest ScrollPanel decides. The result is true only when
     * that panel's vertical scroll percent is not zero; with no ScrollPanel above the actor it is
     * false.
     */
    private static boolean isInScrollable(Actor target) {

        if (target == null) return false;

        if (target instanceof ScrollPanel) {

            return ((ScrollPanel) target).getScrollPercentY() != 0.0F;
        }

        return isInScrollable(target.getParent());
    }

    /**
     * True only when the actor and every ancestor are visible; stepping past the root to null
     * counts as visible.
     */
    private static boolean isHiddenChain(Actor target) {

        return target == null || target.isVisible() && isHiddenChain(target.getParent());
    }

    private static void syncVisibility(Actor hint, Actor target) {

        hint.setVisible(isHiddenChain(target));

        if (target.getStage() == null) {

            hint.remove();
        }
    }

    private static void removeIfDetached(Actor target, Actor hint) {

        if (target.getStage() == null) {

            hint.remove();
        }
    }

    private static void removeIfMoved(Actor target, Vector2 currentPosition, Vector2 initialPosition, Actor hint) {

        // Vector2.equals compares exact floats, so any shift of the target, even a fraction of a
        // unit from layout or scrolling, removes the hint.
        target.localToStageCoordinates(currentPosition.set(Vector2.Zero));

        if (!currentPosition.equals(initialPosition)) {

            hint.remove();
        }
    }

    private static void showHintNow(Actor target, Assets assets, Array<String> icons) {

        showHint(target, assets, icons);
    }

    public static void showClickDragHint(Actor target, Assets assets, GameSettings settings) {

        postHint(target, assets, settings, Array.with("icon_click", "icon_drag"));
    }

    public static void showClickDragPinchHint(Actor target, Assets assets, GameSettings settings) {

        postHint(target, assets, settings, Array.with("icon_click", "icon_drag", "icon_pinch"));
    }

    public static void showClickHint(Actor target, Assets assets, GameSettings settings) {

        postHint(target, assets, settings, Array.with("icon_click"));
    }

    public static void showClickHoldHint(Actor target, Assets assets, GameSettings settings) {

        postHint(target, assets, settings, Array.with("icon_click", "icon_hold"));
    }

    public static void showDragHint(Actor target, Assets assets, GameSettings settings) {

        postHint(target, assets, settings, Array.with("icon_drag"));
    }

    private static void showHint(Actor target, Assets assets, Array<String> icons) {

        // Actors under a ScrollPanel that has been scrolled vertically get no hint at all.
        if (!isInScrollable(target)) {

            if (target instanceof List) {

                showListHint((List<?>) target, assets, icons);

            } else if (target instanceof Label) {

                showLabelHint((Label) target, assets, icons);

            } else {

                showDefaultHint(target, assets, icons);
            }
        }
    }

    private static void placeHintImage(Actor target, Assets assets, Array<String> icon, HintAnchor anchor, float offsetX, float offsetY) {

        Stage stage = target.getStage();

        if (stage != null) {

            Array<TextureRegion> frames = new Array<>();

            for (String iconName : icon) {

                frames.addAll(assets.getSkin().getRegions(iconName));
            }

            RegionImage image = new RegionImage(frames);

            image.setName("gestureHintImage");
            // The image is drawn at twice its natural size, and the anchor math below uses the
            // doubled size.
            image.setSize(image.getWidth() * 2, image.getHeight() * 2);

            Vector2 position = new Vector2();

            // Take a target 100 wide and a doubled image 32 square. BOTTOM gives x = 34 and
            // BOTTOM_RIGHT gives x = 68, both with y = -16, so half the icon hangs below the
            // target. TOP_LEFT aligns the image top with the target top. Any other anchor leaves
            // the position at the target origin (0, 0).
            if (anchor == HintAnchor.TOP_LEFT) {

                position.set(0, target.getHeight() - image.getHeight());

            } else if (anchor == HintAnchor.BOTTOM_RIGHT) {

                position.set(target.getWidth() - image.getWidth(), -image.getHeight() / 2.0F);
            } else if (anchor == HintAnchor.BOTTOM) {

                position.set((target.getWidth() - image.getWidth()) / 2, -image.getHeight() / 2.0F);
            }

            target.localToStageCoordinates(position);

            // A single-icon hint runs its animation twice before it is removed
            float delay = image.getFrameDuration() * frames.size * (icon.size == 1 ? 2.0F : 1.0F);
            // Clamp to the stage bottom while the target's top edge is still on screen
            float offset = position.y + offsetY < 0.0F ? target.localToStageCoordinates(new Vector2(0.0F, target.getHeight())).y > 0.0F ? 0.0F : position.y + offsetY : position.y + offsetY;

            image.setTouchable(Touchable.disabled);
            // offsetY is already folded into the clamped y, while offsetX is added only here.
            image.setPosition(position.x + offsetX, offset);
            // frames counts regions across all icons. For example, a frame duration of 0.1 with 8
            // frames gives 0.8 s, and a one-icon hint doubles that to 1.6 s.
            image.addAction(Actions.delay(delay, Actions.removeActor(image)));
            image.addAction(createRemovalSync(image, target));
            image.addAction(createPositionSync(image, target));
            image.addAction(createVisibilitySync(image, target));

            // The hint is a child of the stage root, not of the target. That is why the actions
            // above track the target's stage, position and visibility themselves.
            stage.addActor(image);
        }
    }

    private static void postHint(Actor target, Assets assets, GameSettings settings, Array<String> icons) {

        // When gesture hints are turned off in the settings, nothing is posted.
        if (settings.isShowGestureHints()) {

            // The runnable runs on the render thread at the start of a later frame, when the
            // target's size and stage are read. If the target has no stage by then, placeHintImage
            // does nothing.
            Gdx.app.postRunnable(() -> showHintNow(target, assets, icons));
        }
    }

    private static void showDefaultHint(Actor target, Assets assets, Array<String> icon) {

        placeHintImage(target, assets, icon, HintAnchor.BOTTOM, 0.0F, 0.0F);
    }

    private static void showLabelHint(Label label, Assets assets, Array<String> icon) {

        // Only an alignment exactly equal to Align.left takes the centered BOTTOM anchor; any
        // other value, including combined flags, uses BOTTOM_RIGHT. The hint is also lowered by a
        // quarter of the label height.
        HintAnchor anchor = label.getLabelAlign() == Align.left ? HintAnchor.BOTTOM : HintAnchor.BOTTOM_RIGHT;

        placeHintImage(label, assets, icon, anchor, 0.0F, -label.getHeight() / 4.0F);
    }

    private static void showListHint(List<?> list, Assets assets, Array<String> icon) {

        // An empty list gets no hint. Otherwise the icon sits at the top-left, shifted 34 to the
        // right and down by a quarter of the item height.
        if (!list.getItems().isEmpty()) {

            float offsetY = -list.getItemHeight() / 4.0F;

            placeHintImage(list, assets, icon, HintAnchor.TOP_LEFT, 34.0F, offsetY);
        }
    }

    public static void showHoldHint(Actor target, Assets assets, GameSettings settings) {

        postHint(target, assets, settings, Array.with("icon_hold"));
    }

    enum HintAnchor {

        BOTTOM, TOP_LEFT, BOTTOM_RIGHT, CENTER
    }
}
