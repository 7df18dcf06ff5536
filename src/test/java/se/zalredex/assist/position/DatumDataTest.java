/*
 * Tests how DatumData and EllipsoidData are built from cursors and how DatumData goes through a
 * Parcel. Rows come from three sources: the stub's provider, which holds a WGS84 datum and its
 * ellipsoid; hand-built MatrixCursors with joined datum and ellipsoid columns; and rows that lack
 * a needed column. The PROJ.4 strings show which fields each row supplies.
 */
package se.zalredex.assist.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.zalredex.assist.stub.AssistServiceStub;

@RunWith(RobolectricTestRunner.class)
public class DatumDataTest {
	/**
	 * Datum columns carry a d_ prefix and ellipsoid columns an e_ prefix. The ids are named
	 * datums__ID and ellipsoids__ID, and a row with both sets fills datum.ellipsoid.
	 */
	private static final String[] JOINED = {"datums__ID", "d_name", "d_dx", "d_dy", "d_dz", "d_rx", "d_ry",
			"d_rz", "d_m", "ellipsoids__ID", "e_name", "e_a", "e_b", "e_rf"};

	/**
	 * Moves the cursor to its single row so that fromCursor can read it directly.
	 */
	private static MatrixCursor row(String[] columns, Object... values) {
		MatrixCursor cursor = new MatrixCursor(columns);
		cursor.addRow(values);
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * The 42 written after the datum must be the next value read, which proves createFromParcel
	 * reads exactly what writeToParcel wrote, no more and no fewer.
	 */
	private static DatumData roundTrip(DatumData datum) {
		Parcel parcel = Parcel.obtain();
		// The datum sits inside a larger parcel, before another value.
		datum.writeToParcel(parcel, 0);
		parcel.writeInt(42);
		parcel.setDataPosition(0);
		DatumData read = DatumData.CREATOR.createFromParcel(parcel);
		assertEquals(42, parcel.readInt());
		parcel.recycle();
		return read;
	}

	@Test
	public void plainRowsFromTheProvider() {
		Application app = RuntimeEnvironment.getApplication();
		AssistServiceStub.start(app);
		// The provider's WGS84 row gives only the ellipsoid id 1 and no ellipsoid object, so
		// toProj4String holds only the +towgs84 part.
		try (Cursor cursor = app.getContentResolver().query(ProjectionContract.DATUMS_URI, null, "d_name = ?", new String[]{"WGS84"}, null)) {
			cursor.moveToFirst();
			DatumData datum = DatumData.fromCursor(cursor);
			assertEquals("WGS84", datum.name);
			assertEquals(1, datum.ellipsoidId);
			assertNull(datum.ellipsoid);
			assertEquals(" +towgs84=0.0,0.0,0.0,0.0,0.0,0.0,0.0", datum.toProj4String());
		}
		try (Cursor cursor = app.getContentResolver().query(ProjectionContract.ELLIPSOIDS_URI, null, null, null, null)) {
			cursor.moveToFirst();
			EllipsoidData ellipsoid = EllipsoidData.fromCursor(cursor);
			assertEquals(1, ellipsoid.id);
			assertEquals(" +a=6378137.0 +rf=298.257223563", ellipsoid.toProj4String());
		}
	}

	@Test
	public void joinedRowsCarryTheEllipsoid() {
		// Here rf is 0.0, and the ellipsoid is written with +a and +b instead of +a and +rf as in
		// the provider's ellipsoid.
		DatumData datum = DatumData.fromCursor(row(JOINED, 7, "Local", 1.0, 2.0, 3.0, 0.5, 0.0, 0.0, 1.5, 9, "Bessel", 6377397.0, 6356079.0, 0.0));
		assertEquals(7, datum.id);
		assertEquals(9, datum.ellipsoidId);
		assertEquals(9, datum.ellipsoid.id);
		assertEquals("Bessel", datum.ellipsoid.name);
		assertEquals(" +towgs84=1.0,2.0,3.0,0.5,0.0,0.0,1.5 +a=6377397.0 +b=6356079.0", datum.toProj4String());
	}

	@Test
	public void aRowWithAMissingColumnGivesNull() {
		// A row missing a column the builder needs yields null instead of an exception.
		assertNull(DatumData.fromCursor(row(new String[]{"_ID", "d_dx"}, 1, 2.0)));
		assertNull(EllipsoidData.fromCursor(row(new String[]{"_ID", "e_name"}, 1, "Bessel")));
	}

	@Test
	public void datumsSurviveTheParcelRoundTripWithAndWithoutEllipsoid() {
		// The arguments are id 3, name, the seven shift values 1 to 7 ending with m, ellipsoid id
		// 2 and no ellipsoid.
		DatumData plain = new DatumData(3, "Plain", 1, 2, 3, 4, 5, 6, 7, 2, null);
		DatumData read = roundTrip(plain);
		assertEquals("Plain", read.name);
		assertEquals(2, read.ellipsoidId);
		assertEquals(7, read.m, 0);
		assertNull(read.ellipsoid);

		// A second round trip, this time with an ellipsoid attached, checks that the nested
		// ellipsoid is also written and read back.
		plain.ellipsoid = new EllipsoidData(2, "Clarke", 6378249.145, 0, 293.465);
		read = roundTrip(plain);
		assertEquals(3, read.id);
		assertEquals("Clarke", read.ellipsoid.name);
		assertEquals(293.465, read.ellipsoid.rf, 0);
	}
}
