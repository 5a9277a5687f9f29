/*
 * Reads a ParcelableRequest back from a Parcel by walking its tagged fields up to the end position
 * the header gives. Id 1 maps to the flag, and ids 2 and 3 map to the two raw binders; the
 * request's constructor then wraps the first binder.
 */
package ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class ParcelableRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        boolean ad = false;
        IBinder firstBinder = null;
        IBinder secondBinder = null;
        // Fields may arrive in any order. A missing field leaves its default of false or null, and
        // a repeated id keeps the last value read.
        while (parcel.dataPosition() < end) {
            int pos = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(pos)) {
                case 1:
                    ad = ParcelReader.readBoolean(parcel, pos);
                    break;
                case 2:
                    firstBinder = ParcelReader.readIBinder(parcel, pos);
                    break;
                case 3:
                    secondBinder = ParcelReader.readIBinder(parcel, pos);
                    break;
                default:
                    // Unknown ids are skipped, so extra fields do not stop the known ones from
                    // being read.
                    ParcelReader.skipUnknownField(parcel, pos);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableRequest(ad, firstBinder, secondBinder);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelableRequest[size];
    }
}
