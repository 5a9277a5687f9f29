/*
 * Gives panel dimensions by platform, read from Gdx.app on each call. Desktop gets 200 by 300, and
 * every other application type gets 160 by 200.
 */
package app.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class PlatformSizes {

    public static int getPanelWidth() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop ? 200 : 160;
    }

    public static int getPanelHeight() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop ? 300 : 200;
    }

}
