/*
 * Packs one sensor reading as an int id, a float value and an int sqi, in that order, into a
 * Parcel; CREATOR rebuilds it through the private constructor.
 */
package se.zalredex.assist.linkage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable reading of a soft sensor, handed to the linkage.
 */
public class GenericSensorData implements Parcelable {
    public int id;
    public float value;
    public int sqi;

    public GenericSensorData() {
    }

    /**
     * The reads must follow writeToParcel's order of id, value, sqi; with the float in the middle,
     * a shifted read reinterprets bits rather than failing.
     */
    private GenericSensorData(Parcel in) {
        id = in.readInt();
        value = in.readFloat();
        sqi = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeFloat(value);
        dest.writeInt(sqi);
    }

    public static final Creator<GenericSensorData> CREATOR = new Creator<GenericSensorData>() {
        @Override
        public GenericSensorData createFromParcel(Parcel in) {
            return new GenericSensorData(in);
        }

        @Override
        public GenericSensorData[] newArray(int size) {
            return new GenericSensorData[size];
        }
    };
}
