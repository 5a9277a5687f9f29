/*
 * Builds and shows a modal dialog that explains a locked button's requirement, with a single OK
 * button. It reads the button's numbers from LockRequirements. For the long text, the short
 * caption and the small icon alike, it checks the level value first, then the days value, and
 * otherwise shows a generic message.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.client.ActorTint;
import app.util.DateFormatter;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import game.hero.ButtonIds.ButtonIdGroup.ButtonId;
import app.util.Clock;
import app.util.Formatter;
import app.util.LocalizedStrings;
import app.widgets.ActorWrapper;
import app.assets.Assets;

import java.util.concurrent.TimeUnit;

public class ContainerLockDialog {
    public static void show(Assets assets, Stage stage, ButtonId button, Image icon,long startTime, Clock clock) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "ContainerLock");

        AppDialog dialog = new AppDialog(strings.get("title"), skin, "noStageBackground");
        dialog.setName("containerLockDialog");
        dialog.setTitleParts(icon, dialog.getTitleLabel(), null);

        int level = LockRequirements.getLevelRequirement(button);
        // The days value only decides which branch applies. The countdown text comes from
        // getRemainingDays.
        int daysLeft = LockRequirements.getDaysRequirement(button);
        int daysToGo = LockRequirements.getRemainingDays(button, startTime, clock);
        String daysText = DateFormatter.formatDuration(TimeUnit.HOURS.toSeconds(daysToGo), assets);

        String requirement;
        // A nonzero level wins even if a days value is also nonzero. A rule that gives zero for
        // both, such as an any-of rule whose values sit inside its clauses, falls to
        // miscRequirement.
        if (level != 0) {
            requirement = Formatter.format(strings.get("levelRequirementTemplate"), Integer.valueOf(level));
        } else if (daysLeft != 0) {
            requirement = Formatter.format(strings.get("daysRequirementTemplate"), daysText);
        } else {
            requirement = strings.get("miscRequirement");
        }

        String shortCaption;
        if (level != 0) {
            shortCaption = Integer.toString(level);
        } else if (daysLeft != 0) {
            shortCaption = daysText;
        } else {
            shortCaption = strings.get("soon");
        }

        String shortIcon;
        if (level != 0) {
            shortIcon = "icon_status";
        } else if (daysLeft != 0) {
            shortIcon = "icon_session";
        } else {
            shortIcon = "icon_experience";
        }

        Label label = ActorTint.tintIvory(new Label(requirement, skin, "small"));
        label.setName("label");

        Actor shortLabel = new Label(shortCaption, skin, "small");
        shortLabel.setName("shortLabel");

        Table table = new Table();
        table.add(new Image(skin, shortIcon));
        table.add(shortLabel).row();
        // The icon and short caption share one row, and the full requirement text sits on its own
        // row below, preferred 302 wide.
        dialog.getContentTable().add(table).row();
        dialog.getContentTable().add(ActorWrapper.wrap(label)).prefWidth(302f).padTop(4f).row();

        dialog.button(ButtonFactory.makeBigButton(strings.get("ok"), skin));
        dialog.show(stage);
    }
}
