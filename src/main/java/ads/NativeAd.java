/*
 * Abstract shape of a loaded native ad: subclasses supply its text fields, icon and images, store
 * details, rating, extras and video controller, and NativeAdListener is handed a finished instance
 * through onNativeAdLoaded.
 */
package ads;

import java.util.List;

import media.VideoController;

@Deprecated
public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();

    public abstract AdImage getIcon();

    public abstract List<AdImage> getImages();

    public abstract String getStore();

    public abstract String getPrice();

    public abstract Double getStarRating();

    @Deprecated
    public abstract VideoController getVideoController();

    @Deprecated
    public static interface NativeAdListener {
        public abstract void onNativeAdLoaded(NativeAd ad);
    }

    public abstract Object getExtras();
}
