/*
 * Carries one 3D point through a Parcel. writeToParcel packs the three double coordinates and then
 * the two ints. CREATOR rebuilds the object through the private Parcel constructor, which must
 * read the fields in that same order.
 */
package se.zalredex.assist.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable point in SAE coordinates, with the id and sqi of the link it belongs to.
 */
public class Point3D implements Parcelable {
    public double x;
    public double y;
    public double z;
    public int id;
    public int sqi;

    public Point3D() {
    }

    /**
     * The reads follow the order writeToParcel writes; changing one side alone makes every later
     * field read the wrong bytes.
     */
    private Point3D(Parcel in) {
        x = in.readDouble();
        y = in.readDouble();
        z = in.readDouble();
        id = in.readInt();
        sqi = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(x);
        dest.writeDouble(y);
        dest.writeDouble(z);
        dest.writeInt(id);
        dest.writeInt(sqi);
    }

    public static final Creator<Point3D> CREATOR = new Creator<Point3D>() {
        @Override
        public Point3D createFromParcel(Parcel in) {
            return new Point3D(in);
        }

        @Override
        public Point3D[] newArray(int size) {
            return new Point3D[size];
        }
    };
}
