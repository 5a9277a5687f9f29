/*
 * Rebuilds a BinderParcel from a Parcel. After validating the object header, it reads tagged
 * fields until the end position the header gives, taking id 1 as the flag and id 2 as the binder.
 */
package ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class BinderParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        boolean bool = false;
        IBinder ibinder = null;
        // Fields may come in any order; a field that is absent keeps false or null, and a repeated
        // id overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int pos = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(pos)) {
                case 1:
                    bool = ParcelReader.readBoolean(parcel, pos);
                    break;
                case 2:
                    ibinder = ParcelReader.readIBinder(parcel, pos);
                    break;
                default:
                    // Unknown ids are skipped instead of failing, so the known fields are still
                    // read.
                    ParcelReader.skipUnknownField(parcel, pos);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new BinderParcel(bool, ibinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BinderParcel[size];
    }
}
