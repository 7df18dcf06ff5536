/*
 * Holds the tilt rotator settings in two forms: a Parcel layout of two floats and an int, and a
 * ContentValues row with one column for each field. CREATOR rebuilds the object from the parcel
 * through the private constructor, reading in write order.
 */
package se.zalredex.assist.linkage;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable tilt rotator configuration: its tilt and rotation, and the snap interval in degrees.
 */
public class TiltRotator implements Parcelable {
    /**
     * A value for snapInterval; LinkageManagerTest passes it to tiltRotatorReset and expects to
     * read it back as the stored interval.
     */
    public static final int SNAP_TWO_DEGREES = 2;

    public float tilt;
    public float rotation;
    public int snapInterval;

    public TiltRotator() {
    }

    private TiltRotator(Parcel in) {
        tilt = in.readFloat();
        rotation = in.readFloat();
        snapInterval = in.readInt();
    }

    /**
     * Columns of the row stored through ToolContract.TILTROTATOR_URI.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("tilt", tilt);
        values.put("rotation", rotation);
        // All keys are lower case, so snapInterval is stored under "snapinterval".
        values.put("snapinterval", snapInterval);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(tilt);
        dest.writeFloat(rotation);
        dest.writeInt(snapInterval);
    }

    public static final Creator<TiltRotator> CREATOR = new Creator<TiltRotator>() {
        @Override
        public TiltRotator createFromParcel(Parcel in) {
            return new TiltRotator(in);
        }

        @Override
        public TiltRotator[] newArray(int size) {
            return new TiltRotator[size];
        }
    };
}
