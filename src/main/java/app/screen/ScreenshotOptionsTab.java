/*
 * Builds a form of seven checkboxes, one per screenshot trigger, each mirroring one boolean in
 * GameSettings. Every box is checked from its setting when it is created and writes its own state
 * back through a change listener. The settings therefore always hold the current form state, with
 * no separate save step. A hint about frame-rate drops is given the combined preferred width of
 * the two option columns.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import app.ui3.CenteredCheckBox;
import app.ui3.IconHintFactory;

import app.util.LocalizedStrings;

import app.panel.BasePanel;
import app.context.GameContext;
import app.client.GameSettings;

public class ScreenshotOptionsTab extends BasePanel {
    /**
     * Alias of preferences. It is read for the initial checks and written by each listener.
     */
    private final GameSettings gameLocale = preferences;


    ScreenshotOptionsTab(GameContext sessionData) {
        super(sessionData);
    }

    @Override
    protected Actor createContent() {
        final LocalizedStrings s = new LocalizedStrings(assets, "ScreenshotOptions");
        final Skin skin = assets.getSkin();
        // Create widgets
        final CenteredCheckBox leveledUpBox = new CenteredCheckBox(s.get("levelUp"), skin);
        leveledUpBox.setName("levelUpCheckBox");
        // Checks are set before any listener is attached, so filling the form does not write the
        // settings back.
        leveledUpBox.setChecked(gameLocale.isTakeLevelUpScreenshots());
        final CenteredCheckBox petLeveledUpBox = new CenteredCheckBox(s.get("petLevelUp"), skin);
        petLeveledUpBox.setName("petLevelUpCheckBox");
        petLeveledUpBox.setChecked(gameLocale.isTakePetLevelUpScreenshots());
        final CenteredCheckBox rareLootedBox = new CenteredCheckBox(s.get("rareLootDrop"), skin);
        rareLootedBox.setName("rareLootDropCheckBox");
        rareLootedBox.setChecked(gameLocale.isTakeRareLootDropScreenshots());
        final CenteredCheckBox playerDiedBox = new CenteredCheckBox(s.get("playerDied"), skin);
        playerDiedBox.setName("playerDiedCheckBox");
        playerDiedBox.setChecked(gameLocale.isTakePlayerDiedScreenshots());
        final CenteredCheckBox bossDiedBox = new CenteredCheckBox(s.get("bossDied"), skin);
        bossDiedBox.setName("bossDiedCheckBox");
        bossDiedBox.setChecked(gameLocale.isTakeBossDiedScreenshots());
        final CenteredCheckBox questDoneBox = new CenteredCheckBox(s.get("questCompleted"), skin);
        questDoneBox.setName("questCompletedCheckBox");
        questDoneBox.setChecked(gameLocale.isTakeQuestCompletedScreenshots());
        final CenteredCheckBox arenaDiedBox = new CenteredCheckBox(s.get("playerDiedInArena"), skin);
        arenaDiedBox.setName("playerDiedInArenaCheckBox");
        arenaDiedBox.setChecked(gameLocale.isTakePlayerDiedInArenaScreenshots());
        // Put the leftmost options on a table
        final Table leftTable = new Table();
        // Defaults apply to every cell added after them, so each box in this column is left
        // aligned with 2 px padding.
        leftTable.defaults().left().pad(2f);
        leftTable.add(leveledUpBox).row();
        leftTable.add(petLeveledUpBox).row();
        // Three options go in the left column and four in the right.
        leftTable.add(rareLootedBox).row();
        // Rightmost options
        final Table rightTable = new Table();
        // Same cell defaults as the left column, so both columns align alike.
        rightTable.defaults().left().pad(2f);
        rightTable.add(playerDiedBox).row();
        rightTable.add(arenaDiedBox).row();
        rightTable.add(bossDiedBox).row();
        rightTable.add(questDoneBox).row();
        // Create warning label
        final float tableWidth = leftTable.getPrefWidth() + rightTable.getPrefWidth();
        final Actor fpsWarningLabel = IconHintFactory.createIconHint(
                skin, new Label(s.get("fpsDrop"), skin, "small"), tableWidth
        );
        // Merge the options to the return table
        final Table table = new Table();
        // The hint and the caption span both columns. The two option tables sit side by side below
        // them.
        table.add(fpsWarningLabel).colspan(2).row();
        table.add(new Label(s.get("takeScreenshots"), skin, "small")).colspan(2).padTop(4f).row();
        // Top alignment keeps the shorter left column at the top instead of centring it beside the
        // four right-hand boxes.
        table.add(leftTable).top();
        table.add(rightTable).top();
        // Set listeners
        leveledUpBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Each listener writes only its own setting, from its own box's isChecked.
                gameLocale.setTakeLevelUpScreenshots(leveledUpBox.isChecked());
            }
        });
        petLeveledUpBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                gameLocale.setTakePetLevelUpScreenshots(petLeveledUpBox.isChecked());
            }
        });
        rareLootedBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                gameLocale.setTakeRareLootDropScreenshots(rareLootedBox.isChecked());
            }
        });
        playerDiedBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                gameLocale.setTakePlayerDiedScreenshots(playerDiedBox.isChecked());
            }
        });
        arenaDiedBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                gameLocale.setTakePlayerDiedInArenaScreenshots(arenaDiedBox.isChecked());
            }
        });
        bossDiedBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                gameLocale.setTakeBossDiedScreenshots(bossDiedBox.isChecked());
            }
        });
        questDoneBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                gameLocale.setTakeQuestCompletedScreenshots(questDoneBox.isChecked());
            }
        });
        return table;
    }

    @Override
    protected String getTitle() {
        // The title comes from the same ScreenshotOptions string group as the form labels.
        final LocalizedStrings s = new LocalizedStrings(assets, "ScreenshotOptions");
        return s.get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_screenshot"));
    }
}
