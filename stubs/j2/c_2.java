// Stand-in for the Play in-app review library's ReviewManager, under the shrunk names that
// app/client/PlayGamesAuth.java calls: b = requestReviewFlow, a = launchReviewFlow. No store exists
// here: the request always gives a ReviewInfo, and the flow completes at once without showing
// anything, as the real flow does when the store decides not to show the dialog.
package j2;

import android.app.Activity;

import i2.i_2;

public class c_2 {

    public i_2 b() {
        return new i_2(new b_2());
    }

    public i_2 a(Activity activity, b_2 info) {
        return new i_2(null);
    }
}
