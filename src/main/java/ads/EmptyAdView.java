/*
 * Frame layout with no content of its own, built with a null Context.
 */
package ads;

import android.widget.FrameLayout;

@Deprecated
public final class EmptyAdView extends FrameLayout {
    protected EmptyAdView() {
        super(null);
    }
}
