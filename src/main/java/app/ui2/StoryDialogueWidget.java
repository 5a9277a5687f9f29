/*
 * Plays story dialogues. It shows a portrait, typewriter text and an optional voice clip for the
 * current line of the player's DialogueProgress, and moves through lines on taps. update drives
 * the flow: dialogue id 0 hides the panel, a new id shows its current line, and refreshVisibility
 * toggles the next icon and the skip label. refreshVisibility also advances automatically when the
 * player's position changes after a line has finished. Voice clips arrive through a MusicLoader
 * callback. While that loader reports isLoaded, taps are ignored and neither the icon nor the
 * label shows. dismiss sets a flag that blocks later playback.
 */
package app.ui2;

import app.analytics.EventLogger;
import app.assets.AssetCatalog;
import app.client.ActorTint;
import app.client.TypewriterPresets;
import app.context.GameContext;
import app.proto.Body.Cell2;
import app.data.GameDataProto.Dialogue;
import app.data.GameDataProto.Dialogue.DialogueLine;
import app.util.LocalizedStrings;
import app.ui.MusicLoader;
import app.ui.RewardLabelUpdater;
import app.ui3.ActionClickListener;
import app.ui3.TypewriterLabel;
import app.widgets.ActorWrapper;
import app.state.DialogueProgress;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

public class StoryDialogueWidget extends BasePanel {

    private Table dialogRoot;
    private Image portrait;
    private Music voice;
    private TypewriterLabel dialogueLabel;
    private Image nextImage;
    private Label skipLabel;
    private boolean touchEnabled;
    /**
     * Dialogue id currently on screen, with 0 for none; when it differs from the progress id,
     * update shows that dialogue's current line.
     */
    private int lastDialogueId;
    /**
     * Player position recorded when a finished line is first seen; cleared for every new line so
     * it is recorded again.
     */
    private Cell2 lastSpeaker;
    private boolean dismissed;
    private final MusicLoader skipTracker;
    private final RewardLabelUpdater dialogueSound;

    /**
     * Uses a MusicLoader built from the game data, world and language setting; the package-private
     * constructor below takes any loader instead.
     */
    public StoryDialogueWidget(GameContext context, Stage stage, Stage menuStage) {
        this(context, stage, menuStage,
                new MusicLoader(context.getData(), context.getWorld(), context.getSettings().getLanguage()));
    }

    /**
     * Runs after the last line; with lastDialogueId back at 0, the next update treats any nonzero
     * id as new and shows its current line.
     */
    private void resetPosition() {
        playerData.getDialogueProgress().reset();
        lastDialogueId = 0;
    }

    private DialogueLine currentSpeaker() {
        DialogueProgress position = playerData.getDialogueProgress();
        return uiSkinData.definitions().getStoryDialogues()
                .get(position.getDialogueId())
                .getLine(position.getLineIndex());
    }

    /**
     * Starts the fade-out each time but stops the voice and resets the label only once, while a
     * dialogue is still marked as shown.
     */
    private void hideDialogue() {
        setDialogueShown(false);
        if (lastDialogueId != 0) {
            lastDialogueId = 0;
            stopVoice();
            dialogueLabel.reset();
        }
    }

    private void onVoiceLoaded(DialogueLine dialogueLine, Music voice) {
        playVoiceLine(dialogueLine, voice);
    }

    /**
     * Logs only skips made before more than half the text has been typed. Example: a skip at
     * progress 0.3 is logged, at 0.8 it is not.
     */
    private void logSkip() {
        if (dialogueLabel.getProgress() > 0.5f) {
            return;
        }
        DialogueProgress position = playerData.getDialogueProgress();
        String dialogueId = Integer.toString(position.getDialogueId());
        String dialogueIndex = Integer.toString(position.getLineIndex());
        EventLogger.log(context.getAnalytics(),"story_dialogue_skipped",
                "dialogue_id", dialogueId, "dialogue_index",dialogueIndex);
    }

    /**
     * After dismiss the clip is neither stored nor played, and the label is not updated. A null
     * clip still updates the label, which then shows without sound.
     */
    private void playVoiceLine(DialogueLine dialogueLine, Music voice) {
        if (dismissed) {
            return;
        }
        dialogueSound.updateTooltip(dialogueLabel, dialogueLine);
        this.voice = voice;
        if (voice != null) {
            voice.play();
        }
    }

    /**
     * Example: with three lines, index 2 is the last and resets progress; index 0 or 1 advances
     * and shows the next line.
     */
    private void advanceLine() {
        DialogueProgress position = playerData.getDialogueProgress();
        Dialogue line = uiSkinData.definitions().getStoryDialogues().get(position.getDialogueId());
        if (position.getLineIndex() == line.getLineCount() - 1) {
            resetPosition();
        } else {
            position.advance();
            showCurrentLine();
        }
    }

    /**
     * touchEnabled doubles as the shown state, so repeated calls with the same value do not
     * restart the fade on every update.
     */
    private void setDialogueShown(boolean shown) {
        if (touchEnabled == shown) {
            return;
        }
        touchEnabled = shown;
        dialogRoot.clearActions();
        dialogRoot.setTouchable(shown ? Touchable.enabled : Touchable.disabled);
        if (shown) {
            dialogRoot.setVisible(true);
            dialogRoot.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.25f)));
        } else {
            dialogRoot.addAction(Actions.sequence(Actions.alpha(1), Actions.fadeOut(0.25f), Actions.visible(false)));
        }
    }

    /**
     * Stops the voice either way. While text is still typing, the tap logs a skip and resets the
     * label; once typing has finished, it moves to the next line.
     */
    private void onTap() {
        if (skipTracker.isLoaded() || playerData.getDialogueProgress().getDialogueId() == 0) {
            return;
        }
        stopVoice();
        if (!dialogueLabel.isFinished()) {
            logSkip();
            dialogueLabel.reset();
        } else {
            advanceLine();
        }
    }

    private void showCurrentLine() {
        AssetCatalog catalog = uiSkinData.sprites().getStoryDialogues();
        DialogueProgress position = playerData.getDialogueProgress();
        // The catalog entry for the dialogue id must hold one region per line, since the line
        // index selects the portrait.
        Array<TextureRegion> regions = new Array<>(catalog.lookup(String.valueOf(position.getDialogueId())));
        portrait.setDrawable(new TextureRegionDrawable(regions.get(position.getLineIndex())));
        lastSpeaker = null;
        DialogueLine line = currentSpeaker();
        dialogueLabel.setText("");
        // The line is captured before loading starts, so the callback uses this line even if
        // progress has moved on since.
        skipTracker.loadMusic(voice -> onVoiceLoaded(line, voice));
        setDialogueShown(true);
    }

    private void stopVoice() {
        if (voice != null) {
            voice.stop();
        }
    }

    /**
     * Applies the world sound volume to the current clip only when it differs, on every update.
     */
    private void applyVolume() {
        if (voice == null) {
            return;
        }
        float volume = worldData.getSoundVolume();
        if (volume != voice.getVolume()) {
            voice.setVolume(volume);
        }
    }

    private void refreshVisibility() {
        boolean voiceLoaded = skipTracker.isLoaded();

        boolean showNextIcon = !voiceLoaded && dialogueLabel.isFinished();
        nextImage.setVisible(showNextIcon);
        // Example: while typing, a 150-character line shows the skip label and a 250-character
        // line does not.
        skipLabel.setVisible(!voiceLoaded && !showNextIcon && dialogueLabel.getText().length < 200);

        if (!showNextIcon) {
            return;
        }
        if (lastSpeaker == null) {
            lastSpeaker = playerData.getPosition();
        }
        // Once a line has finished, any change of the player's position from the recorded one
        // advances the dialogue without a tap.
        if (!playerData.getPosition().equals(lastSpeaker)) {
            stopVoice();
            advanceLine();
        }
    }

    @Override
    protected Actor createActor() {
        LocalizedStrings messages = new LocalizedStrings(assets, "StoryDialogue");

        Skin skin = assets.getSkin();
        portrait = new Image();
        portrait.setName("dialogueImage");
        dialogueLabel = new TypewriterLabel(skin, TypewriterPresets.defaultTypewriter());
        dialogueLabel.setName("dialogueLabel");
        TextureRegion region = skin.getRegion("icon_next_dialogue");
        nextImage = new Image(region);
        nextImage.setName("nextImage");
        // Bobs the next icon 10 px down and back up, 0.2 s each way, forever.
        nextImage.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0, -10, 0.2f), Actions.moveBy(0, 10, 0.2f))));
        String locale = messages.get("skip");
        skipLabel = new Label(locale, skin);
        skipLabel = ActorTint.tintIvory(skipLabel);
        skipLabel.setName("skipDialogueLabel");
        Table imageLabelBox = new Table();
        imageLabelBox.add(nextImage);
        // The next icon and the skip label share one spot; refreshVisibility shows at most one of
        // them.
        Stack nextStack = new Stack(imageLabelBox, skipLabel);
        dialogRoot = new Table(skin);
        dialogRoot.setName("mainTable");
        dialogRoot.setBackground("panel");
        dialogRoot.setVisible(false);

        Table labelAndImages = new Table();
        labelAndImages.add(ActorWrapper.wrap(dialogueLabel, 8)).growX().row();
        labelAndImages.add(nextStack).expandY().bottom();

        Table portraitTable = new Table(skin);
        portraitTable.setBackground("story_dialogue_image_box");
        portraitTable.add(portrait);

        dialogRoot.add(portraitTable).pad(8f);
        dialogRoot.add(labelAndImages).grow();
        // A click anywhere on the panel counts as a tap.
        dialogRoot.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                onTap();
            }
        });

        Table tempTable = new Table();
        // The panel is capped at 1600 px wide with 68 px margins on both sides.
        tempTable.add(dialogRoot).maxWidth(1600).grow().padLeft(68).padRight(68);
        return tempTable;
    }

    /**
     * Nothing shown here clears the flag, so playback stays blocked for this instance.
     */
    public void dismiss() {
        dismissed = true;
        stopVoice();
    }

    public void update() {
        // Volume runs before the id check, so it is applied even on updates that hide the panel.
        applyVolume();

        DialogueProgress position = playerData.getDialogueProgress();
        if (position.getDialogueId() == 0) {
            hideDialogue();
            return;
        }

        if (position.getDialogueId() != lastDialogueId) {
            lastDialogueId = position.getDialogueId();
            showCurrentLine();
        }
        refreshVisibility();
    }

    StoryDialogueWidget(
            GameContext context, Stage stage, Stage menuStage, MusicLoader skipTracker) {
        super(context, stage, menuStage);
        this.skipTracker = skipTracker;
        // Created after super returns because it needs playerData and worldData, which the base
        // panel provides.
        dialogueSound = new RewardLabelUpdater(playerData, worldData);
    }
}
