// Stand-in for the ad network host (the mobile ads SDK behind adhost.AdHost): no ad is ever
// fetched. A rewarded ad reports itself watched at once; a banner is a placeholder view at the
// bottom of the activity; the interstitial is never shown.
package adhostimpl;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.function.Consumer;

import adhost.AdHost;
import adhost.InterstitialAd;
import adhost.RewardedAd;
import ads.AdController;

public class AdHostFactory {

    public static AdHost create(Activity activity, String bannerUnitId, String rewardedUnitId) {
        AdController banner = new PlaceholderBanner(activity);
        RewardedAd rewarded = new RewardedAd() {
            @Override
            public boolean isUnavailable() {
                return false;
            }

            @Override
            public void show(boolean testing, String worldKey, Callback callback) {
                callback.onSuccess();
            }

            @Override
            public void setVolume(float volume) {
                // no ad plays here
            }
        };
        InterstitialAd interstitial = new InterstitialAd() {
            @Override
            public void setVolume(float volume) {
                // no ad plays here
            }
        };
        return new AdHost() {
            @Override
            public AdController getController() {
                return banner;
            }

            @Override
            public RewardedAd getRewarded() {
                return rewarded;
            }

            @Override
            public InterstitialAd getInterstitial() {
                return interstitial;
            }
        };
    }

    private static class PlaceholderBanner implements AdController {

        private final Activity activity;
        private View view;

        PlaceholderBanner(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void load(boolean testing, AdPlacement placement, Consumer<String> onError) {
            activity.runOnUiThread(() -> {
                if (view != null) {
                    return;
                }
                TextView text = new TextView(activity);
                text.setText(testing ? "Test ad" : "Ad");
                view = text;
                activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            });
        }

        @Override
        public void hide() {
            activity.runOnUiThread(() -> {
                if (view != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                    view = null;
                }
            });
        }
    }
}
