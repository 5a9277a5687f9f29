/*
 * Packages the arguments of an app-open ad load into a Runnable so the load runs later on whatever
 * thread executes it. run() builds an xa from the stored fields and the request's data, then calls
 * a() on it. An IllegalStateException from either step is caught and handed, with the label
 * "AppOpenAd.load", to Ll.c(context).a, so it never leaves run().
 */
package ads.appopen;

import android.content.Context;

import com.google.android.gms.internal.ads.Ll;
import com.google.android.gms.internal.ads.xa;

import adrequest.AdLoadRequest;

public final class AppOpenLoader implements Runnable {

    public final Context context;
    public final String adUnitId;
    public final AdLoadRequest request;
    public final int orientation;
    public final AppOpen.LoadCallback callback;

    public AppOpenLoader(Context context,
                         String adUnitId,
                         AdLoadRequest manager,
                         int orientation,
                         AppOpen.LoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        // The parameter named manager is stored as request, and its getData() is read only when
        // run() executes.
        this.request = manager;
        this.orientation = orientation;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            new xa(this.context,
                   this.adUnitId,
                   this.request.getData(),
                   this.orientation,
                   this.callback)
                    .a();
        } catch (IllegalStateException exception) {
            Ll.c(this.context).a(exception, "AppOpenAd.load");
        }
    }
}
