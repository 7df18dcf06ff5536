/*
 * Uses the same two-int parcel layout as the angle sensor configuration: id then linkageId,
 * written by writeToParcel and read back by the private constructor behind CREATOR.
 */
package se.zalredex.assist.linkage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable configuration of one cylinder, bound to a linkage by its id.
 */
public class CylinderConfigData implements Parcelable {
    public int id;
    public int linkageId;

    public CylinderConfigData() {
    }

    private CylinderConfigData(Parcel in) {
        id = in.readInt();
        linkageId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both fields are ints, so an order that differs from the constructor would not fail but
        // would swap the two ids.
        dest.writeInt(id);
        dest.writeInt(linkageId);
    }

    public static final Creator<CylinderConfigData> CREATOR = new Creator<CylinderConfigData>() {
        @Override
        public CylinderConfigData createFromParcel(Parcel in) {
            return new CylinderConfigData(in);
        }

        @Override
        public CylinderConfigData[] newArray(int size) {
            return new CylinderConfigData[size];
        }
    };
}
