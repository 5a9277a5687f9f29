/*
 * Runs a timed fishing minigame. A fish sprite moves along a path from ReelMotion while the player
 * clicks the rod area to glide the hook stack toward the click. Each call to loadContent, scaled
 * by the frame delta time, raises the progress bar while fish and hook overlap. Full progress
 * sends a fishing action to the server; running past the fish's duration shows an escape notice
 * instead. createContent must run before loadContent, since it creates fishImage, rodStack and
 * reelProgress, which loadContent reads.
 */
package app.screen;

import battle.CollisionChecker;
import battle.FishActions;
import battle.ReelMotion;

import itemdefs.ItemDefinition.HeldItem;
import itemdefs.ItemDefinition.HeldItem.Sprites.SpriteInfo;
import app.data.GameDataProto.Item.ItemProperties;

import app.data.ItemDefs.ItemRecord;
import app.entity.Attacker;
import app.equipment.Equipment.Placement;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.proto.ClientMessage;
import app.proto.EventRequest;

import app.client.Requirements;
import app.client.HudOverlay;

import app.ui.GestureHints;

import app.ui3.AnimatedSlider;
import app.ui3.RegionImage;

import app.state.HoldState;

import app.util.LocalizedStrings;

import app.model.Notification;

import app.assets.AssetCatalog;

import app.context.GameContext;
import app.client.GameSettings;
import app.net.ActionQueue;

public class FishingScreen extends LoadableScreen {
    /**
     * Captured when the screen is constructed; loadContent measures elapsed world time from here
     * against the fish duration.
     */
    private final float startTime = context.getWorld().getTime();
    private final GameSettings gameLocale = preferences;
    private final ActionQueue network = connection;

    private final ReelMotion reelMotion;
    private final CollisionChecker collisionChecker;

    /**
     * Rod definition chosen once in the constructor; its size sets the square hook cell in
     * createContent.
     */
    private final ItemRecord rodProto;

    private Stack rodStack;
    private Image fishImage;
    private AnimatedSlider reelProgress;

    public FishingScreen(GameContext gameContext) {
        this(gameContext, new CollisionChecker());
    }

    private void submitCatch() {
        ItemProperties item = context.getWorld().getHoldState().getItem();
        context.getWorld().getHoldState().setItem(item);
        markReady(true);

        // The fishing kind is sent as an empty default message, so the request itself carries no
        // catch details.
        network.send(ClientMessage.ActionMessage.newBuilder()
                .setTargetUpdateList(EventRequest.TargetUpdateList.newBuilder().setKind(EventRequest.Fishing.getDefaultInstance()))
                .build());
    }

    /**
     * Falls back to a rod of size 34 when no fishing rod is worn. The rod table is
     * then 12 + 34 = 46 wide.
     */
    private ItemRecord buildRod() {
        Attacker rod = context.getWorld().getAttackers().get(Placement.Slot.FISHING_ROD);
        return rod == null ? ItemRecord.newBuilder().setSize(34).build() : rod.getDefinition();
    }

    private SpriteInfo getFishingState() {
        HoldState state = context.getWorld().getHoldState();
        HeldItem item = state.getItem().getFish();

        // The sprite entry is looked up by the held item's id, so texture and speed follow
        // whichever fish variant is held.
        return item.getSprites().getSpriteInfo(state.getItemId());
    }

    private void reelTowards(float x, float y) {
        if (isReady()) return; // completed

        Sound sound = context.getData().sounds().getExtras().get("fishing_reel");
        sound.play();

        // move the center of the rod stack to the clicked point
        float originX = rodStack.getWidth() / 2;
        float originY = rodStack.getHeight() / 2;

        // Click coordinates are local to rodTable, the stack's parent, so they match getX and
        // getY. Example: a 46-wide stack at x 100 has its centre at 123, so a click at x 150 moves
        // it by 150 - 23 - 100 = 27.
        float dx = x - originX - rodStack.getX();
        float dy = y - originY - rodStack.getY();

        // The move takes 0.1 seconds with smooth easing, and the reel sound is stopped when it
        // ends.
        rodStack.addAction(Actions.sequence(
                Actions.moveBy(dx, dy, 0.1f, Interpolation.smooth),
                Actions.run(() -> {
                    sound.stop();
                })));
    }

    /** Ends fishing when the fish got away. */
    private void fishEscaped() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Status");
        Notification notification =
                new Notification(strings.get("fishEscaped"), Notification.NotificationType.ERROR);
        context.getWorld().showNotification(notification);

        markReady(false);
    }

    @Override
    protected void loadContent() {
        // The fish duration is compared with the world time elapsed since startTime.
        int duration = context.getWorld().getHoldState().getItem().getFish().getDuration();

        float time = context.getWorld().getTime();
        if (time - startTime > duration) {
            fishEscaped();
            return;
        }

        // Each overlapping frame adds a quarter of its delta time, so filling the bar from 0 to 1
        // takes four seconds of total overlap.
        if (collisionChecker.overlaps(fishImage, rodStack)) {
            // collision means catching the fish
            reelProgress.setValue(reelProgress.getValue() + Gdx.graphics.getDeltaTime() / 4);
        }

        // The fish is moved after the overlap test, so that test uses the position set on the
        // previous call.
        Vector2 motion = reelMotion.update(Gdx.graphics.getDeltaTime());
        fishImage.setPosition(motion.x, motion.y);

        if (reelProgress.getValue() == 1) {
            submitCatch();
        }
    }

    @Override
    protected Actor createContent() {
        Skin skin = assets.getSkin();
        AssetCatalog regions = context.getData().sprites().getOthers();
        AssetCatalog textures = context.getData().sprites().getExtras();

        // background
        RegionImage background = new RegionImage(regions.getRegions(HudOverlay.FISHING_BACKGROUND.getLowerName()));
        Actor backImage = new RegionImage(regions.getRegions(HudOverlay.FISHING_BACKGROUND_FRONT.getLowerName()));
        backImage.setTouchable(Touchable.disabled);

        // fish image
        SpriteInfo fishingState = getFishingState();
        fishImage = new Image(textures.findRegion(fishingState.getTexture()));
        fishImage.setTouchable(Touchable.disabled);
        fishImage.addAction(FishActions.fishWiggle());
        Table fishTable = new Table();
        fishTable.setName("fishTable");
        // The fish sits in a 34-unit cell at top-left; the constructor passes the same 34 to
        // ReelMotion.
        fishTable.add(fishImage).top().left().expand().size(34);

        // hook
        Actor lineActor = new RegionImage(regions.getRegions(HudOverlay.FISHING_HOOK.getLowerName()));
        lineActor.addAction(FishActions.hookBob());
        Table lineTable = new Table();
        lineTable.add(lineActor);

        Image hookTargetImage = new Image(regions.findRegion(HudOverlay.FISHING_TARGET.getLowerName()));

        // Layers the hook line under the target image; this stack is what reelTowards moves and
        // what the overlap test checks.
        rodStack = new Stack(lineTable, hookTargetImage);

        // hook
        Table rodTable = new Table();
        rodTable.setName("fishRodTable");
        rodTable.setTouchable(Touchable.enabled);
        rodTable.add(rodStack).top().left().expand().size(12 + rodProto.getSize());

        // progress bar
        reelProgress =
                new AnimatedSlider(skin, "defaultHorizontalGreen") {
                    // Overridden to return the value unchanged, so the fractional per-frame
                    // increments added in loadContent are kept as they are.
                    @Override
                    protected float round(float value) {
                        return value;
                    }
                };
        reelProgress.setName("progressBar");
        reelProgress.setAnimateDuration(.25f);
        reelProgress.setAnimateInterpolation(Interpolation.linear);

        // Children draw in this order: background, rod, fish, then the front overlay. The fish and
        // the overlay are untouchable, so clicks fall through to rodTable.
        Stack fishingStack = new Stack(background, rodTable, fishTable, backImage);

        Table fishingMenu = new Table(skin);
        fishingMenu.setClip(true);
        fishingMenu.setBackground("panel");
        // 448 by 256 matches the play area given to ReelMotion; clipping keeps anything drawn
        // outside the panel hidden.
        fishingMenu.add(fishingStack).size(448, 256);

        Table mainTable = new Table();
        mainTable.setName("mainTable");
        mainTable.add(fishingMenu).row();
        mainTable.add(reelProgress).padTop(4).growX().row();

        rodTable.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        reelTowards(x, y);
                    }
                });

        GestureHints.showClickHint(background, assets, gameLocale);
        return mainTable;
    }

    @Override
    protected String getTitle() {
        LocalizedStrings strings = new LocalizedStrings(assets, "Fishing");
        return strings.get("title");
    }

    @Override
    public Image getIcon() {
        Skin skin = assets.getSkin();
        return new Image(skin.getRegion("icon_fishing"));
    }

    /**
     * Package-private so a different CollisionChecker can be supplied; the public constructor
     * passes a new default one.
     */
    FishingScreen(GameContext gameContext, CollisionChecker collisionChecker) {
        super(gameContext);

        int duration = context.getWorld().getHoldState().getItem().getFish().getDuration();

        SpriteInfo fishingState = getFishingState();
        float speed = fishingState.getSpeed();

        // ReelMotion receives the fish duration, the 448 by 256 area used for the panel, the 34
        // used for the fish cell and the sprite's speed.
        reelMotion = new ReelMotion(duration, 448, 256, 34, speed);

        this.collisionChecker = collisionChecker;
        this.rodProto = buildRod();
    }
}
