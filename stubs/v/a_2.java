// Stand-in for androidx.core's ContextCompat, under the shrunk names that the project calls:
// a = checkSelfPermission.
package v;

import android.content.Context;

public class a_2 {

    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
