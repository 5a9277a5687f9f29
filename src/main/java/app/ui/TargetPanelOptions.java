/*
 * Chainable settings for TargetPanel, which uses nameStyle as the health bar's style and sizeStyle
 * as the name label's style. showFlags stops the label from switching between tiny and small by
 * name length, and showHealth forces flagged icon sizes.
 */
package app.ui;

public class TargetPanelOptions {
    private String nameStyle = "defaultHorizontalGreen";
    private String sizeStyle = "small";
    private boolean showFlags;
    private boolean showHealth;

    public String getNameStyle() {
        return nameStyle;
    }

    public boolean isShowFlags() {
        return showFlags;
    }

    public boolean isShowHealth() {
        return showHealth;
    }

    public String getSizeStyle() {
        return sizeStyle;
    }

    public TargetPanelOptions setNameStyle(String nameStyle) {
        this.nameStyle = nameStyle;
        return this;
    }

    public TargetPanelOptions setShowFlags(boolean showFlags) {
        this.showFlags = showFlags;
        return this;
    }

    public TargetPanelOptions setShowHealth(boolean showHealth) {
        this.showHealth = showHealth;
        return this;
    }

    public TargetPanelOptions setSizeStyle(String sizeStyle) {
        this.sizeStyle = sizeStyle;
        return this;
    }
}
