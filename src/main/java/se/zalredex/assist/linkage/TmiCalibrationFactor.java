/*
 * Carries a single float calibration factor through a Parcel; writeToParcel writes it, and the
 * private constructor used by CREATOR reads it back.
 */
package se.zalredex.assist.linkage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable TMI calibration factor.
 */
public class TmiCalibrationFactor implements Parcelable {
    /**
     * Zero when the object is built with the public constructor; the test expects 0 from the
     * manager when the service has no factor.
     */
    public float factor;

    public TmiCalibrationFactor() {
    }

    private TmiCalibrationFactor(Parcel in) {
        factor = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(factor);
    }

    public static final Creator<TmiCalibrationFactor> CREATOR = new Creator<TmiCalibrationFactor>() {
        @Override
        public TmiCalibrationFactor createFromParcel(Parcel in) {
            return new TmiCalibrationFactor(in);
        }

        @Override
        public TmiCalibrationFactor[] newArray(int size) {
            return new TmiCalibrationFactor[size];
        }
    };
}
