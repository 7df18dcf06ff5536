/*
 * Carries one link's angle about one axis, together with its speed and acceleration, through a
 * Parcel as three floats followed by the ints axis, id and sqi. The AXIS constants are the values
 * axis takes. CREATOR rebuilds the object through the private constructor in write order.
 */
package se.zalredex.assist.sensor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable angle of one link around one axis, with its speed and acceleration.
 */
public class AngleData implements Parcelable {
    /**
     * These are axis codes 0, 1 and 2; LinkageManagerTest expects the manager to refuse 3 as an
     * unknown axis.
     */
    public static final int AXIS_RX = 0;
    public static final int AXIS_RY = 1;
    public static final int AXIS_RZ = 2;

    public float angle;
    public float angleSpeed;
    public float angleAcc;
    public int axis;
    public int id;
    public int sqi;

    public AngleData() {
    }

    private AngleData(Parcel in) {
        angle = in.readFloat();
        angleSpeed = in.readFloat();
        angleAcc = in.readFloat();
        axis = in.readInt();
        id = in.readInt();
        sqi = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(angle);
        dest.writeFloat(angleSpeed);
        dest.writeFloat(angleAcc);
        dest.writeInt(axis);
        dest.writeInt(id);
        dest.writeInt(sqi);
    }

    public static final Creator<AngleData> CREATOR = new Creator<AngleData>() {
        @Override
        public AngleData createFromParcel(Parcel in) {
            return new AngleData(in);
        }

        @Override
        public AngleData[] newArray(int size) {
            return new AngleData[size];
        }
    };
}
