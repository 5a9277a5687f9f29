/*
 * Immutable request whose two values are fixed when Builder.build runs. canRequestAds is decided
 * once, at build time. tagForUnderAge is copied from the builder's maxAdRating, which starts at 0.
 */
package ads.consent;

import core.DeviceInfo;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    
    private final boolean canRequestAds;
    private final int tagForUnderAge;
    
    AdRequest(boolean canRequestAds, Builder builder, AdRequestMarker adBuilder) {
        this.canRequestAds = canRequestAds;
        this.tagForUnderAge = Builder.getMaxAdRating(builder);
    }
    
    public int getTagForUnderAge() {
        return tagForUnderAge;
    }
    
    public boolean canRequestAds() {
        return canRequestAds;
    }
    
    public static class Builder {
        
        private final List testDeviceIds = new ArrayList();
        private final Context context;
        private boolean debugEnabled;
        private int maxAdRating = 0;
        
        /**
         * Creates a new {@link AdRequest.Builder} instance.
         */
        public Builder(@RecentlyNonNull Context context) {
            // Keeps the application context rather than the one passed in, so the builder does not
            // keep a shorter-lived context such as an Activity reachable.
            this.context = context.getApplicationContext();
        }
        
        static int getMaxAdRating(Builder builder) {
            return builder.maxAdRating;
        }
        
        @RecentlyNonNull
        public AdRequest build() {
            // True when any one of these holds: DeviceInfo reports a test device, the device's
            // hashed id is in testDeviceIds, or debugEnabled is set. The || chain stops at the
            // first true test.
            boolean canRequestAds = DeviceInfo.isTestDevice() ||
                    testDeviceIds.contains(DeviceInfo.hashedId(context)) ||
                    debugEnabled;
            return new AdRequest(canRequestAds, this, null);
        }
    }
}
