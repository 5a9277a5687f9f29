/*
 * Parcelable holding a flag and two binders, written under field ids 1, 2 and 3 and rebuilt by
 * ParcelableRequestCreator. The constructor turns the first raw binder into a RemoteCallback at
 * once. The second binder is kept raw and passed to Nf.a6 only when getSecondCallback is called.
 * writeToParcel turns the callback back into its binder, so both values travel as IBinders.
 */
package ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.Nf;
import com.google.android.gms.internal.ads.Of;

import parcel.BaseParcelable;
import parcel.ParcelWriter;

import remote.RemoteCallback;
import remote.RemoteCallbackStub;

/** Parcelable holding a flag and two optional binders. */
@Deprecated
public final class ParcelableRequest extends BaseParcelable {
    public static final Parcelable.Creator<ParcelableRequest> CREATOR = new ParcelableRequestCreator();
    private final boolean enabled;
    private final RemoteCallback firstBinder;
    private final IBinder secondBinder;

    ParcelableRequest(boolean enabled, IBinder firstBinder, IBinder secondBinder) {
        this.enabled = enabled;
        // A null binder stays null here, which is why writeToParcel checks firstBinder before
        // calling asBinder.
        this.firstBinder = firstBinder != null ? RemoteCallbackStub.asInterface(firstBinder) : null;
        this.secondBinder = secondBinder;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final RemoteCallback getFirstBinder() {
        return firstBinder;
    }

    public final Of getSecondCallback() {
        return this.secondBinder == null ? null : Nf.a6(this.secondBinder);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int token = ParcelWriter.beginObjectHeader(out);
        ParcelWriter.writeBoolean(out, 1, this.enabled);
        // Field ids 1 to 3 must match the cases in ParcelableRequestCreator.
        ParcelWriter.writeIBinder(out, 2, this.firstBinder == null ? null : this.firstBinder.asBinder(), false);
        ParcelWriter.writeIBinder(out, 3, this.secondBinder, false);
        ParcelWriter.finishObjectHeader(out, token);
    }
}
