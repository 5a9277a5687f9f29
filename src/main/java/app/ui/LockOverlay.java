/*
 * Builds the lock badge drawn over a locked icon: a lock image with a small centered label, both
 * stacked. The label shows the level value, else the days value as whole days, else nothing.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.ui3.StyledLabel;
import game.hero.ButtonIds.ButtonIdGroup.ButtonId;
import app.assets.Assets;

import java.util.concurrent.TimeUnit;

public class LockOverlay extends Stack {
    public LockOverlay(Assets assets, ButtonId button) {
        Skin skin = assets.getSkin();
        int level = LockRequirements.getLevelRequirement(button);
        int daysLeft = LockRequirements.getDaysRequirement(button);

        String lockText;
        if (level != 0) {
            lockText = Integer.toString(level);
        } else if (daysLeft != 0) {
            // The days value is treated as hours and truncated to days: 48 gives "2d", while 24
            // and 30 both give "1d".
            lockText = TimeUnit.HOURS.toDays(daysLeft) + "d";
        } else {
            lockText = "";
        }

        Image iconLock = new Image(skin, "icon_lock");
        StyledLabel lock = new StyledLabel(lockText, skin, "tiny");
        lock.setName("lockLabel");

        lock.setAlignment(Align.center);
        Table lockTable = new Table();
        lockTable.add(iconLock).size(iconLock.getPrefWidth(), iconLock.getPrefHeight());

        Table labelTable = new Table();
        // Both tables fill the stack. The top padding of 8 places the label lower than the
        // centered lock image.
        labelTable.add(lock).padTop(8);

        add(lockTable);
        add(labelTable);
    }
}
