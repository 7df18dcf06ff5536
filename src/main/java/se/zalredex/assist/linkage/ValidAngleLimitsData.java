/*
 * Holds an angle range in degrees for one linkage, together with its own id and linkage id, and
 * passes it between components as a Parcelable. writeToParcel and readFromParcel use the same
 * order: lower, upper, linkageId, id. CREATOR rebuilds instances through the private parcel
 * constructor. The getters return the stored degrees or convert them to radians on each call.
 */
package se.zalredex.assist.linkage;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ValidAngleLimitsData implements Parcelable {
    private float lowerLimit;
    private float upperLimit;
    private int linkageId;
    private int id;


    public ValidAngleLimitsData(int id, int linkageId, float lowerLimit, float upperLimit){
        this.id = id;
        this.linkageId = linkageId;
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
    }

    private ValidAngleLimitsData(Parcel in){
        readFromParcel(in);
    }

    /**
     * Must read in exactly the order writeToParcel writes, or the values swap without any error.
     */
    private void readFromParcel(Parcel in) {
        lowerLimit = in.readFloat();
        upperLimit = in.readFloat();
        linkageId = in.readInt();
        id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(lowerLimit);
        dest.writeFloat(upperLimit);
        dest.writeInt(linkageId);
        dest.writeInt(id);
    }


    public static final Creator<ValidAngleLimitsData> CREATOR = new Creator<ValidAngleLimitsData>() {
        @Override
        public ValidAngleLimitsData createFromParcel(Parcel in) {
            return new ValidAngleLimitsData(in);
        }

        @Override
        public ValidAngleLimitsData[] newArray(int size) {
            return new ValidAngleLimitsData[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getLinkageId() {
        return linkageId;
    }


    /**
     * Converts on each call and narrows the result to float. For example, a stored 90 gives about
     * 1.5708.
     */
    public float getLowerLimitRadians() {
        return (float) Math.toRadians(lowerLimit);
    }

    public float getUpperLimitRadians() {
        return (float)  Math.toRadians(upperLimit);
    }

    public float getLowerLimitDegrees() {
        return lowerLimit;
    }

    public float getUpperLimitDegrees() {
        return upperLimit;
    }

    @NonNull
    @Override
    public String toString() {
        return "id: " + id + ", linkageId: " + linkageId + ", lowerLimit: " +
                lowerLimit + ", upperLimit: " + upperLimit;
    }
}
