/*
 * Holds one datum as a mutable record: the shift terms dx, dy, dz, the rotations rx, ry, rz, the
 * scale term m, and the ellipsoid as both a row id and an optional EllipsoidData. Instances come
 * from a database Cursor row, a Parcel, or the full constructor. They go back out through
 * writeToParcel, a multi-line debug string, or a PROJ +towgs84 parameter fragment. Parcel reading
 * and writing share one field order, with the nested ellipsoid last.
 */
package se.zalredex.assist.position;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class DatumData implements Parcelable {
	public long id = 0;
	public String name;
	public long ellipsoidId = 0;
	/**
	 * Null unless built from a row joined with ellipsoids or set directly, so ellipsoidId can be
	 * set while this stays null.
	 */
	public EllipsoidData ellipsoid = null;
	public double dx = 0.0;
	public double dy = 0.0;
	public double dz = 0.0;
	public double rx = 0.0;
	public double ry = 0.0;
	public double rz = 0.0;
	public double m = 0.0;
	
	public DatumData() {
		// do nothing
	}

	public DatumData(Parcel p) {
		readFromParcel(p);
	}
	
	public DatumData(long id, String name, double dx, double dy, double dz, double rx, double ry, double rz, double m, long ellipsoidId, EllipsoidData ellipsoid) {
		this.id = id;
		this.name = name;
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
		this.rx = rx;
		this.ry = ry;
		this.rz = rz;
		this.m = m;
		this.ellipsoidId = ellipsoidId;
		this.ellipsoid = ellipsoid;
	}
	
	/**
	 * Reads the cursor's current row, so the caller must first move it onto one; any exception
	 * while reading, such as on an empty cursor, is swallowed and null is returned.
	 */
	public static DatumData fromCursor(Cursor c) {
		DatumData tmp = null;
		try {
			long tmpId;
			String tmpName;
			double tmpDx;
			double tmpDy;
			double tmpDz;
			double tmpRx;
			double tmpRy;
			double tmpRz;
			double tmpM;
			long tmpEllipsoidId;
			EllipsoidData tmpEllipsoid = null;
			
			// retrieve joined row
			if (c.getColumnIndex("datums__ID") > -1) {
				tmpId = c.getLong(c.getColumnIndex("datums__ID"));
			} else {
				tmpId = c.getLong(c.getColumnIndex("_ID"));
			}
			tmpName = c.getString(c.getColumnIndex("d_name"));
			tmpDx = c.getDouble(c.getColumnIndex("d_dx"));
			tmpDy = c.getDouble(c.getColumnIndex("d_dy"));
			tmpDz = c.getDouble(c.getColumnIndex("d_dz"));
			tmpRx = c.getDouble(c.getColumnIndex("d_rx"));
			tmpRy = c.getDouble(c.getColumnIndex("d_ry"));
			tmpRz = c.getDouble(c.getColumnIndex("d_rz"));
			tmpM = c.getDouble(c.getColumnIndex("d_m"));
			// The presence of ellipsoids__ID marks a join, so the ellipsoid is parsed from this
			// same row; otherwise only the foreign key d_ellipsoid_id is read.
			if (c.getColumnIndex("ellipsoids__ID") > -1) {
				tmpEllipsoidId = c.getLong(c.getColumnIndex("ellipsoids__ID"));
				tmpEllipsoid = EllipsoidData.fromCursor(c);
			} else {
				tmpEllipsoidId = c.getLong(c.getColumnIndex("d_ellipsoid_id"));
			}
			tmp = new DatumData(tmpId, tmpName, tmpDx, tmpDy, tmpDz, tmpRx, tmpRy, tmpRz, tmpM, tmpEllipsoidId, tmpEllipsoid);
		} catch (Exception e) {
		}
		return tmp;
	}
	
	private void readFromParcel(Parcel p) {
		id = p.readLong();
		name = p.readString();
		ellipsoidId = p.readLong();
		dx = p.readDouble();
		dy = p.readDouble();
		dz = p.readDouble();
		rx = p.readDouble();
		ry = p.readDouble();
		rz = p.readDouble();
		m = p.readDouble();
		// The ellipsoid is optional on the wire: a marker before it tells whether writeToParcel
		// wrote one, so the datum reads the same inside a larger parcel.
		ellipsoid = p.readTypedObject(EllipsoidData.CREATOR);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format that readFromParcel reads back, so change both together.
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeLong(ellipsoidId);
		dest.writeDouble(dx);
		dest.writeDouble(dy);
		dest.writeDouble(dz);
		dest.writeDouble(rx);
		dest.writeDouble(ry);
		dest.writeDouble(rz);
		dest.writeDouble(m);
		dest.writeTypedObject(ellipsoid, flags);
	}

	public static final Parcelable.Creator<DatumData> CREATOR
			= new Parcelable.Creator<DatumData>() {
		public DatumData createFromParcel(Parcel in) {
			return new DatumData(in);
		}

		public DatumData[] newArray(int size) {
			return new DatumData[size];
		}
	};

	@Override
	@NonNull
	public String toString() {		
		String rv = "";
		rv += "id: " + id + "\n";
		rv += "name: " + name + "\n";
		rv += "dx: " + dx + "\n";
		rv += "dy: " + dy + "\n";
		rv += "dz: " + dz + "\n";
		rv += "rx: " + rx + "\n";
		rv += "ry: " + ry + "\n";
		rv += "rz: " + rz + "\n";
		rv += "m: " + m + "\n";
		rv += "ellipsoid id: " + ellipsoidId + "\n";
		if (ellipsoid != null) {
			rv += ellipsoid.toString();
		}
		return rv;
	}
	
	public String toProj4String() {
		String rv = "";
		// All seven values are always written; for example dx=1, dy=2, dz=3 with the rest zero
		// gives " +towgs84=1.0,2.0,3.0,0.0,0.0,0.0,0.0", followed by the ellipsoid's own
		// parameters.
		rv += " +towgs84=";
		rv += dx;
		rv += "," + dy;
		rv += "," + dz;
		rv += "," + rx;
		rv += "," + ry;
		rv += "," + rz;
		rv += "," + m;
		if (ellipsoid != null) {
			rv += ellipsoid.toProj4String();
		}
		return rv;
	}
}
