/*
 * Contract for a consent controller with a three-value consent status. AppOpenAds.load calls
 * isLoaded and skips loading when it returns true. show reports its outcome through one of two
 * callbacks: dismissal, or failure with an AdError.
 */
package ads.consent;

import android.app.Activity;

import androidx.annotation.RecentlyNonNull;

public interface AdController {
    enum ConsentStatus {
        @RecentlyNonNull
        UNKNOWN,
        
        @RecentlyNonNull
        NOT_REQUIRED,
        
        @RecentlyNonNull
        REQUIRED
    }
    
    void reset();
    
    boolean isLoaded();
    
    void show(@RecentlyNonNull Activity activity,
              @RecentlyNonNull ConfigOptions options,
              @RecentlyNonNull DismissCallback dismissCallback,
              @RecentlyNonNull FailureCallback failureCallback);
    
    interface FailureCallback {
        void onFailure(@RecentlyNonNull AdError error);
    }
    
    
    interface DismissCallback {
        void onDismiss();
    }
}
