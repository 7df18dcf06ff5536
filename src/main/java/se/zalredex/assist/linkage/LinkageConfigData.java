/*
 * Serializes one link's settings, a few scalars, a name and four three-element float vectors,
 * through a Parcel. writeToParcel and the private constructor used by CREATOR must keep the same
 * field order. The vectors are allocated with length three up front so the constructor can read
 * into them in place.
 */
package se.zalredex.assist.linkage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable configuration of one link; type is the link's tag. The vectors hold x, y and z.
 */
public class LinkageConfigData implements Parcelable {
    public int id;
    public int type;
    public int group;
    public String name;
    public float mass;
    public float[] trans = new float[3];
    public float[] offset = new float[3];
    public float[] cog = new float[3];
    public float[] axis = new float[3];

    public LinkageConfigData() {
    }

    private LinkageConfigData(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        group = in.readInt();
        name = in.readString();
        mass = in.readFloat();
        // readFloatArray fills the existing array and throws when the parcel's array length
        // differs, so each vector that is written must still hold three elements.
        in.readFloatArray(trans);
        in.readFloatArray(offset);
        in.readFloatArray(cog);
        in.readFloatArray(axis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(group);
        dest.writeString(name);
        dest.writeFloat(mass);
        dest.writeFloatArray(trans);
        dest.writeFloatArray(offset);
        dest.writeFloatArray(cog);
        dest.writeFloatArray(axis);
    }

    public static final Creator<LinkageConfigData> CREATOR = new Creator<LinkageConfigData>() {
        @Override
        public LinkageConfigData createFromParcel(Parcel in) {
            return new LinkageConfigData(in);
        }

        @Override
        public LinkageConfigData[] newArray(int size) {
            return new LinkageConfigData[size];
        }
    };
}
