// Stand-in for the Play in-app review library's ReviewManagerFactory, under the shrunk names that
// app/client/PlayGamesAuth.java calls: a = create.
package j2;

import android.content.Context;

public class d_2 {

    public static c_2 a(Context context) {
        return new c_2();
    }
}
