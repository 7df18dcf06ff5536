/*
 * Moves an angle sensor's id and the id of its linkage through a Parcel as two ints, id first; the
 * private constructor used by CREATOR reads them back in that order.
 */
package se.zalredex.assist.linkage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable configuration of one angle sensor, bound to a linkage by its id.
 */
public class AngleSensorConfigData implements Parcelable {
    public int id;
    public int linkageId;

    public AngleSensorConfigData() {
    }

    /**
     * The order must match writeToParcel; since both fields are ints, swapped reads would not fail
     * but would silently exchange id and linkageId.
     */
    private AngleSensorConfigData(Parcel in) {
        id = in.readInt();
        linkageId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(linkageId);
    }

    public static final Creator<AngleSensorConfigData> CREATOR = new Creator<AngleSensorConfigData>() {
        @Override
        public AngleSensorConfigData createFromParcel(Parcel in) {
            return new AngleSensorConfigData(in);
        }

        @Override
        public AngleSensorConfigData[] newArray(int size) {
            return new AngleSensorConfigData[size];
        }
    };
}
