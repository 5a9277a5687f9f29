/*
 * Returns fixed panel sizes: 400 by 300 on desktop, 360 by 200 on every other application type.
 */
package app.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class ScreenSizes {

    public static int getPanelWidth() {

        return Gdx.app.getType() == Application.ApplicationType.Desktop ? 400 : 360;
    }

    public static int getPanelHeight() {

        return Gdx.app.getType() == Application.ApplicationType.Desktop ? 300 : 200;
    }
}
