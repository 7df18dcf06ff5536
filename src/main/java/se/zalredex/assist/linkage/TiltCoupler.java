/*
 * Holds the tilt coupler settings in two forms: a Parcel layout of an int flag followed by the
 * float offset, and a ContentValues row for the tool provider. The private constructor behind
 * CREATOR reverses writeToParcel.
 */
package se.zalredex.assist.linkage;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable tilt coupler configuration: whether the coupler is in use, and its tilt offset.
 */
public class TiltCoupler implements Parcelable {
    public boolean enabled;
    public float tiltOffset;

    public TiltCoupler() {
    }

    private TiltCoupler(Parcel in) {
        // Any nonzero int reads as enabled; writeToParcel writes 1 or 0.
        enabled = in.readInt() != 0;
        tiltOffset = in.readFloat();
    }

    /**
     * Columns of the row stored through ToolContract.TILT_COUPLER_URI.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The column keys are lower case, and the flag is stored as a Boolean value rather than as
        // the int used in the parcel.
        values.put("enabled", enabled);
        values.put("tiltoffset", tiltOffset);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(enabled ? 1 : 0);
        dest.writeFloat(tiltOffset);
    }

    public static final Creator<TiltCoupler> CREATOR = new Creator<TiltCoupler>() {
        @Override
        public TiltCoupler createFromParcel(Parcel in) {
            return new TiltCoupler(in);
        }

        @Override
        public TiltCoupler[] newArray(int size) {
            return new TiltCoupler[size];
        }
    };
}
