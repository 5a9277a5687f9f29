/*
 * Parcelable carrying a boolean and a possibly null IBinder through a Parcel. writeToParcel writes
 * them as field ids 1 and 2 inside an object header, and BinderParcelCreator reads them back by
 * those same ids. getCallback passes the stored binder to Nf.a6 on each call, or returns null when
 * there is no binder.
 */
package ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.Nf;
import com.google.android.gms.internal.ads.Of;

import parcel.BaseParcelable;
import parcel.ParcelWriter;

/** Parcelable holding a flag and an optional callback {@link IBinder}. */
public final class BinderParcel extends BaseParcelable {
    public static final Parcelable.Creator<BinderParcel> CREATOR = new BinderParcelCreator();

    private final boolean enabled;
    private final IBinder binder;

    BinderParcel(boolean enabled, IBinder binder) {
        this.enabled = enabled;
        this.binder = binder;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public final Of getCallback() {
        return this.binder == null ? null : Nf.a6(this.binder);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int token = ParcelWriter.beginObjectHeader(out);
        // Ids 1 and 2 must match the cases in BinderParcelCreator, or a round trip drops the
        // values.
        ParcelWriter.writeBoolean(out, 1, isEnabled());
        ParcelWriter.writeIBinder(out, 2, this.binder, false);
        ParcelWriter.finishObjectHeader(out, token);
    }
}
