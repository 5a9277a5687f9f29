/*
 * Reports whether a panel mode is one of three tutorial steps: selecting clothing, reading the
 * first story dialogue or learning movements.
 */
package app.ui;

import app.world.PanelMode;

public class TutorialStates {

    public static boolean isInTutorialStep(PanelMode state) {
        return state == PanelMode.SELECTING_CLOTHING
                || state == PanelMode.READING_FIRST_STORY_DIALOGUE
                || state == PanelMode.LEARNING_MOVEMENTS;
    }

}
