/*
 * Parses text in an EPSG-style format. In it, a "# name" comment line is followed by a "<code>
 * +key=value … <>" definition that may span several lines. The test checks the fields each
 * definition fills. A second test runs bulkInsert against the stub's provider and checks which
 * datum row each projection ends up pointing to. Some datums are reused, and some are created
 * along with a new ellipsoid.
 */
package se.zalredex.assist.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import se.zalredex.assist.stub.AssistServiceStub;

@RunWith(RobolectricTestRunner.class)
public class EPSGStringParserTest {

	/**
	 * Feeds the text to parseFile as a UTF-8 byte stream.
	 */
	private static List<ProjectionData> parse(String definitions) throws Exception {
		return EPSGStringParser.parseFile(new ByteArrayInputStream(definitions.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void definitionsBecomeProjections() throws Exception {
		List<ProjectionData> projections = parse(
				"# Local TM\n"
				+ "<1001> +proj=tmerc +lat_0=-10d30 +lon_0=15d30'36 +k=0.9996 +x_0=500000 +y_0=-20"
				+ " +ellps=GRS80 +towgs84=1,2,3,0.1,0.2,0.3,4 +units=m +no_defs <>\n"
				+ "# Not followed by a definition\n"
				+ "# Oblique\n"
				+ "<1002> +proj=omerc +lat_0=4 +lonc=115\n"
				+ " +alpha=53d18'36 +gamma=53d7'48\n"
				+ " +k_0=0.99984 +x_0=590476.87 +y_0=442857.65 +a=6377298.556 +rf=300.8017 +units=m <>\n"
				+ "# UTM south\n"
				+ "<1003> +proj=utm +zone=33 +south +lat_0=0d30 +lon_0=-0d45 +datum=WGS84 <>\n");
		// The comment line that has no definition after it yields no projection, so three
		// definitions give three projections.
		assertEquals(3, projections.size());

		ProjectionData tm = projections.get(0);
		assertEquals("# Local TM", tm.name);
		assertEquals("tmerc", tm.type);
		// "-10d30" reads as degrees then minutes, with the sign applying to the whole value: -(10
		// + 30/60) = -10.5.
		assertEquals(-10.5, tm.lat0, 1e-9);
		// "15d30'36" is 15 + 30/60 + 36/3600 = 15.51.
		assertEquals(15.51, tm.lon0, 1e-9);
		assertEquals(0.9996, tm.k0, 0);
		assertEquals(-20, tm.y0, 0);
		assertEquals("m", tm.units);
		// The seven +towgs84 values fill dx, dy, dz, rx, ry, rz and m in that order.
		assertEquals(3, tm.datum.dz, 0);
		assertEquals(0.3, tm.datum.rz, 0);
		assertEquals(4, tm.datum.m, 0);
		assertEquals("GRS80", tm.datum.ellipsoid.name);

		// The keys on the last line of a multi-line definition are read too.
		ProjectionData omerc = projections.get(1);
		assertEquals("omerc", omerc.type);
		assertEquals(4, omerc.lat0, 0);
		assertEquals(115, omerc.lon0, 0);
		// The oblique definition's +alpha value is stored in lat1 and its +gamma value in lat2.
		assertEquals(53 + 18 / 60.0 + 36 / 3600.0, omerc.lat1, 1e-9);
		assertEquals(53 + 7 / 60.0 + 48 / 3600.0, omerc.lat2, 1e-9);
		assertEquals(0.99984, omerc.k0, 0);
		assertEquals(590476.87, omerc.x0, 0);
		assertEquals(6377298.556, omerc.datum.ellipsoid.a, 0);
		assertEquals(300.8017, omerc.datum.ellipsoid.rf, 0);
		// Without +datum the datum gets no name, only the values and the ellipsoid built from +a
		// and +rf.
		assertNull(omerc.datum.name);

		ProjectionData utm = projections.get(2);
		// Zone 33 with +south becomes "33s".
		assertEquals("33s", utm.zone);
		assertEquals(0.5, utm.lat0, 1e-9);
		// "-0d45" keeps its sign even though the degree part is zero: -(0 + 45/60) = -0.75.
		assertEquals(-0.75, utm.lon0, 1e-9);
		assertEquals("WGS84", utm.datum.name);
		// A datum given by name alone carries no ellipsoid.
		assertNull(utm.datum.ellipsoid);
	}

	@Test
	public void bulkInsertResolvesEachProjectionsDatum() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AssistServiceStub.start(app);
		ContentResolver resolver = app.getContentResolver();
		// A stored datum with the same seven shift values as definition 4, so the parser can reuse
		// it.
		ContentValues rotated = new ContentValues();
		rotated.put("d_name", "Rotated");
		rotated.put("d_dx", 1.0);
		rotated.put("d_dy", 2.0);
		rotated.put("d_dz", 3.0);
		rotated.put("d_rx", 0.1);
		rotated.put("d_ry", 0.2);
		rotated.put("d_rz", 0.3);
		rotated.put("d_m", 4.0);
		rotated.put("d_ellipsoid_id", 1);
		// The new row's id is the last path segment of the URI that insert returns.
		long rotatedId = Long.parseLong(resolver.insert(ProjectionContract.DATUMS_URI, rotated).getLastPathSegment());

		EPSGStringParser.bulkInsert(app, parse(
				"# none\n<1> +proj=utm +zone=32 <>\n"
				+ "# by name\n<2> +proj=utm +zone=33 +datum=WGS84 <>\n"
				+ "# shift only\n<3> +proj=utm +zone=34 +towgs84=0,0,0 <>\n"
				+ "# rotation\n<4> +proj=tmerc +towgs84=1,2,3,0.1,0.2,0.3,4 <>\n"
				+ "# new ellipsoid\n<5> +proj=tmerc +towgs84=9,8,7 +a=6377397.155 +rf=299.1528128 <>\n"
				+ "# named ellipsoid\n<6> +proj=tmerc +towgs84=5,6,7 +ellps=evrstSS <>\n"));

		// The cursor is sorted by _ID, so each position matches the order in which the definitions
		// were inserted.
		long[] datumIds = new long[6];
		try (Cursor cursor = resolver.query(ProjectionContract.PROJECTIONS_URI, new String[]{"p_name", "p_datum_id"}, null, null, "_ID")) {
			assertEquals(6, cursor.getCount());
			while (cursor.moveToNext()) {
				datumIds[cursor.getPosition()] = cursor.getLong(1);
			}
		}
		// No datum, the WGS84 name and a zero shift all resolve to datum 1, while the seven
		// matching values resolve to the stored Rotated datum.
		assertEquals(1, datumIds[0]);
		assertEquals(1, datumIds[1]);
		assertEquals(1, datumIds[2]);
		assertEquals(rotatedId, datumIds[3]);

		// A definition with its own ellipsoid parameters gets a new datum named after the
		// projection with "_DATUM" appended and a new ellipsoid with "_ELLIP" appended.
		DatumData created = datum(resolver, "# new ellipsoid_DATUM");
		assertEquals(created.id, datumIds[4]);
		assertEquals(9, created.dx, 0);
		EllipsoidData ellipsoid = ellipsoid(resolver, "# new ellipsoid_ELLIP");
		assertEquals(created.ellipsoidId, ellipsoid.id);
		assertEquals(6377397.155, ellipsoid.a, 0);
		assertEquals(299.1528128, ellipsoid.rf, 0);
		DatumData named = datum(resolver, "# named ellipsoid_DATUM");
		assertEquals(named.id, datumIds[5]);
		// A named ellipsoid gives a new datum that refers to the ellipsoid row with that name.
		assertEquals(ellipsoid(resolver, "evrstSS").id, named.ellipsoidId);
	}

	private static DatumData datum(ContentResolver resolver, String name) {
		try (Cursor cursor = resolver.query(ProjectionContract.DATUMS_URI, null, "d_name = ?", new String[]{name}, null)) {
			cursor.moveToFirst();
			return DatumData.fromCursor(cursor);
		}
	}

	private static EllipsoidData ellipsoid(ContentResolver resolver, String name) {
		try (Cursor cursor = resolver.query(ProjectionContract.ELLIPSOIDS_URI, null, "e_name = ?", new String[]{name}, null)) {
			cursor.moveToFirst();
			return EllipsoidData.fromCursor(cursor);
		}
	}
}
