/*
 * Uses the same field loop as r_2 but builds a d_2: id 1 is the string, id 2 the int and id 3 the
 * long, and any other id is passed to x.
 */
package J1;

import android.os.Parcel;
import android.os.Parcelable;

public final class s_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = N1.b_2.y(parcel);
        String text = null;
        // The long defaults to -1, not 0, so a parcel without field 3 yields -1.
        long longValue = -1;
        int intValue = 0;
        while (parcel.dataPosition() < end) {
            int header = N1.b_2.r(parcel);
            int fieldId = N1.b_2.l(header);
            if (fieldId == 1) {
                text = N1.b_2.f(parcel, header);
            } else if (fieldId == 2) {
                intValue = N1.b_2.t(parcel, header);
            } else if (fieldId != 3) {
                N1.b_2.x(parcel, header);
            } else {
                longValue = N1.b_2.u(parcel, header);
            }
        }
        N1.b_2.k(parcel, end);
        return new d_2(text, intValue, longValue);
    }

    @Override
    public final Object[] newArray(int size) {
        return new d_2[size];
    }
}
