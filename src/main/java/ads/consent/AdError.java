/*
 * Immutable error value holding a numeric code and a message; only the message has a getter.
 */
package ads.consent;

import androidx.annotation.RecentlyNonNull;

public class AdError {
    private final String message;
    private final int code;
    
    public AdError(int errorCode, @RecentlyNonNull String message) {
        this.code = errorCode;
        this.message = message;
    }
    
    @RecentlyNonNull
    public String getMessage() {
        return message;
    }
    
}
