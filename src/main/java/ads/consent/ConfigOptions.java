/*
 * Immutable options built from ConfigOptions.Builder. The constructor copies the builder's debug
 * flag, ad unit id and request options through the builder's static accessors, so changing the
 * builder afterwards does not alter an options object already built. Builder has a setter only for
 * the debug flag. Its adUnitId and requestOptions fields start null, and the matching getters are
 * marked nullable.
 */
package ads.consent;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

public class ConfigOptions {
    
    private final AdRequest requestOptions;
    private final boolean debugEnabled;
    private final String adUnitId;
    
    
    ConfigOptions(Builder builder, AchievementsPanel context) {
        this.debugEnabled = Builder.isDebugEnabled(builder);
        this.adUnitId = Builder.getAdUnitId(builder);
        this.requestOptions = Builder.getRequestOptions(builder);
    }
    
    @RecentlyNullable
    public AdRequest getRequestOptions() {
        return requestOptions;
    }
    
    public boolean isDebugEnabled() {
        return debugEnabled;
    }
    
    @RecentlyNullable
    public final String getAdUnitId() {
        return adUnitId;
    }
    
    public static final class Builder {
        
        private AdRequest requestOptions;
        private String adUnitId;
        private boolean debugEnabled;
        
        @RecentlyNonNull
        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            // Returns the same builder so calls can be chained before build().
            return this;
        }
        
        static AdRequest getRequestOptions(Builder builder) {
            return builder.requestOptions;
        }
        
        static String getAdUnitId(Builder builder) {
            return builder.adUnitId;
        }
        
        static boolean isDebugEnabled(Builder builder) {
            return builder.debugEnabled;
        }
        
        @RecentlyNonNull
        public ConfigOptions build() {
            return new ConfigOptions(this, null);
        }
    }
    
}
