// Stand-in for androidx.core's ActivityCompat, under the shrunk names that the project calls:
// n = requestPermissions.
package u;

import android.app.Activity;

public class b_2 {

    public static void n(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
