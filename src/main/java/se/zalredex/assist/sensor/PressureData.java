/*
 * Packs one pressure reading as an int id, a float pressure and an int sqi into a Parcel; the
 * private constructor behind CREATOR reads them back in that order.
 */
package se.zalredex.assist.sensor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable reading of one pressure sensor.
 */
public class PressureData implements Parcelable {
    public int id;
    public float pressure;
    public int sqi;

    public PressureData() {
    }

    /**
     * Keep the read order aligned with writeToParcel; a field added on one side only shifts all
     * later reads.
     */
    private PressureData(Parcel in) {
        id = in.readInt();
        pressure = in.readFloat();
        sqi = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeFloat(pressure);
        dest.writeInt(sqi);
    }

    public static final Creator<PressureData> CREATOR = new Creator<PressureData>() {
        @Override
        public PressureData createFromParcel(Parcel in) {
            return new PressureData(in);
        }

        @Override
        public PressureData[] newArray(int size) {
            return new PressureData[size];
        }
    };
}
