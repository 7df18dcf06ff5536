/*
 * Wraps one boolean flag for transfer through a Parcel; CREATOR hands the parcel to the private
 * constructor, which reverses writeToParcel.
 */
package se.zalredex.assist.linkage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable confirmation that a demolition boomset is mounted.
 */
public class DemolitionBoomsetConfirmation implements Parcelable {
    /**
     * False for an object built with the public constructor.
     */
    public boolean confirmed;

    public DemolitionBoomsetConfirmation() {
    }

    private DemolitionBoomsetConfirmation(Parcel in) {
        // Any nonzero int counts as confirmed, so a parcel holding 2 also yields true;
        // writeToParcel itself only writes 1 or 0.
        confirmed = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(confirmed ? 1 : 0);
    }

    public static final Creator<DemolitionBoomsetConfirmation> CREATOR = new Creator<DemolitionBoomsetConfirmation>() {
        @Override
        public DemolitionBoomsetConfirmation createFromParcel(Parcel in) {
            return new DemolitionBoomsetConfirmation(in);
        }

        @Override
        public DemolitionBoomsetConfirmation[] newArray(int size) {
            return new DemolitionBoomsetConfirmation[size];
        }
    };
}
