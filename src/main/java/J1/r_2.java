/*
 * Rebuilds a b_2 from a parcel by reading tagged fields until the data position reaches the end
 * value from y, then passing that end to k. Fields can come in any order, and a missing field
 * keeps its default of 0 or null.
 */
package J1;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class r_2 implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new b_2[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = N1.b_2.y(parcel);
        String text = null;
        PendingIntent pendingIntent = null;
        int firstInt = 0;
        int secondInt = 0;
        while (parcel.dataPosition() < end) {
            int header = N1.b_2.r(parcel);
            int fieldId = N1.b_2.l(header);
            if (fieldId == 1) {
                firstInt = N1.b_2.t(parcel, header);
            } else if (fieldId == 2) {
                secondInt = N1.b_2.t(parcel, header);
            } else if (fieldId == 3) {
                pendingIntent = N1.b_2.e(parcel, header, PendingIntent.CREATOR);
            } else if (fieldId != 4) {
                N1.b_2.x(parcel, header);
            } else {
                text = N1.b_2.f(parcel, header);
            }
        }
        N1.b_2.k(parcel, end);
        // The argument order is first int, second int, PendingIntent, then text, whatever order
        // the fields were read in.
        return new b_2(firstInt, secondInt, pendingIntent, text);
    }
}
