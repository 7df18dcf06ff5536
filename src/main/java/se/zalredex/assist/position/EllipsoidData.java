/*
 * Holds one ellipsoid as a mutable record with its row id, its name, the semi-major axis a, the
 * semi-minor axis b and the inverse flattening rf. It is filled from a Cursor row or a Parcel and
 * written back out to a Parcel, a debug string, or PROJ ellipsoid parameters. DatumData nests it
 * inside its own parcel.
 */
package se.zalredex.assist.position;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class EllipsoidData implements Parcelable {
	public long id = 0;
	public String name;
	public double a = 0.0;
	public double b = 0.0;
	public double rf = 0.0;
	
	public EllipsoidData() {
		// do nothing
	}
	
	public EllipsoidData(Parcel p) {
		readFromParcel(p);
	}
	
	public EllipsoidData(long id, String name, double a, double b, double rf) {
		this.id = id;
		this.name = name;
		this.a = a;
		this.b = b;
		this.rf = rf;
	}

	/**
	 * As in DatumData.fromCursor, an ellipsoids__ID column marks a joined row and any other read
	 * failure returns null; a NullPointerException while reading b or rf only sets that value to
	 * 0.
	 */
	public static EllipsoidData fromCursor(Cursor c) {
		EllipsoidData tmp = null;
		try {
			long tmpId;
			String tmpName;
			double tmpA;
			double tmpB;
			double tmpRf;
			
			// retrieve joined row
			if (c.getColumnIndex("ellipsoids__ID") > -1) {
				tmpId = c.getLong(c.getColumnIndex("ellipsoids__ID"));
			} else {
				tmpId = c.getLong(c.getColumnIndex("_ID"));
			}
			tmpName = c.getString(c.getColumnIndex("e_name"));
			tmpA = c.getDouble(c.getColumnIndex("e_a"));
			try {
				tmpB = c.getDouble(c.getColumnIndex("e_b"));
			} catch (NullPointerException e) {
				tmpB = 0.0;
			}
			try {
				tmpRf = c.getDouble(c.getColumnIndex("e_rf"));
			} catch (NullPointerException e) {
				tmpRf = 0.0;
			}

			tmp = new EllipsoidData(tmpId, tmpName, tmpA, tmpB, tmpRf);
		} catch (Exception e) {
		}
		return tmp;
	}
	
	/**
	 * The field order must match writeToParcel.
	 */
	private void readFromParcel(Parcel p) {
		id = p.readLong();
		name = p.readString();
		a = p.readDouble();
		b = p.readDouble();
		rf = p.readDouble();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeDouble(a);
		dest.writeDouble(b);
		dest.writeDouble(rf);
	}

	public static final Parcelable.Creator<EllipsoidData> CREATOR
			= new Parcelable.Creator<EllipsoidData>() {
		public EllipsoidData createFromParcel(Parcel in) {
			return new EllipsoidData(in);
		}

		public EllipsoidData[] newArray(int size) {
			return new EllipsoidData[size];
		}
	};

	@Override
	@NonNull
	public String toString() {		
		String rv = "";
		rv += "id: " + id + "\n";
		rv += "name: " + name + "\n";
		rv += "a: " + a + "\n";
		rv += "b: " + b + "\n";
		rv += "rf: " + rf + "\n";
		return rv;
	}

	public String toProj4String() {
		String rv = "";
		rv += " +a=";
		rv += a;
		// b is preferred, and rf is written only when b is 0; a=6378137, b=0 and rf=298.257223563
		// give " +a=6378137.0 +rf=298.257223563".
		if (b != 0.0) {
			rv += " +b="; 
			rv += b;
		} else {
			rv += " +rf="; 
			rv += rf;
		}
		return rv;
	}
}
