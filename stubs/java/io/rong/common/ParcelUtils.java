// Stand-in for the IM kit (io.rong.*), which can't be had here: null-safe Parcel helpers.
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtils {
    private static final int NULL = 0;
    private static final int PRESENT = 1;

    public static void writeToParcel(Parcel out, String value) {
        out.writeInt(value == null ? NULL : PRESENT);
        if (value != null) {
            out.writeString(value);
        }
    }

    public static <T extends Parcelable> void writeToParcel(Parcel out, T value) {
        out.writeInt(value == null ? NULL : PRESENT);
        if (value != null) {
            out.writeParcelable(value, 0);
        }
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == NULL ? null : in.readString();
    }

    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> type) {
        return in.readInt() == NULL ? null : in.<T>readParcelable(type.getClassLoader());
    }
}
