/*
 * Sends a pressure sensor's id and its linkage id through a Parcel as two ints; CREATOR passes the
 * parcel to the private constructor, which reads them in write order.
 */
package se.zalredex.assist.linkage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable configuration of one pressure sensor, bound to a linkage by its id.
 */
public class PressureConfigData implements Parcelable {
    public int id;
    public int linkageId;

    public PressureConfigData() {
    }

    private PressureConfigData(Parcel in) {
        id = in.readInt();
        linkageId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, id then linkageId, is the layout the constructor expects; keep both in
        // step when adding a field.
        dest.writeInt(id);
        dest.writeInt(linkageId);
    }

    public static final Creator<PressureConfigData> CREATOR = new Creator<PressureConfigData>() {
        @Override
        public PressureConfigData createFromParcel(Parcel in) {
            return new PressureConfigData(in);
        }

        @Override
        public PressureConfigData[] newArray(int size) {
            return new PressureConfigData[size];
        }
    };
}
