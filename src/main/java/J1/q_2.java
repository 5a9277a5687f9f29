/*
 * A Handler that acts only on message code 1: it calls g on c with the stored context and, if j
 * accepts the returned status, passes the context and status to o. Any other code is logged as a
 * warning and dropped.
 */
package J1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

@SuppressLint("HandlerLeak")
final class q_2 extends X1.j_2 {

    final g_2 c;
    private final Context b;

    public q_2(g_2 googleApiAvailability, Context context) {
        // A Handler needs a looper, so when the constructing thread has none, the main looper is
        // used instead.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        this.c = googleApiAvailability;
        // The application context is kept rather than the one passed in, so this long-lived
        // handler does not hold a shorter-lived context.
        this.b = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        if (what != 1) {
            Log.w("GoogleApiAvailability", "Don't know how to handle this message: " + what);
            return;
        }
        g_2 googleApiAvailability = this.c;
        Context context = this.b;
        int status = googleApiAvailability.g(context);
        if (googleApiAvailability.j(status)) {
            googleApiAvailability.o(context, status);
        }
    }
}
