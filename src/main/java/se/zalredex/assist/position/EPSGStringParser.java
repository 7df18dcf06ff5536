/*
 * Reads text in which '#' comment lines name the '<'-prefixed PROJ parameter lines after them,
 * turning each pair into a ProjectionData, and stores the results through the content provider.
 * parseFile finds the pairs, and stringToProjection tokenises each definition via convert into a
 * key-to-value map, then copies known parameters into the projection and its nested datum and
 * ellipsoid. bulkInsert then resolves each projection's datum to a stored row, inserting new datum
 * and ellipsoid rows when an unnamed datum has no match, and inserts the projection with that
 * datum id.
 */
package se.zalredex.assist.position;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EPSGStringParser {
	static public List<ProjectionData> parseFile(InputStream projfile) throws IOException {
		List<ProjectionData> projectionDatas = new ArrayList<>();
		BufferedReader br = new BufferedReader(new InputStreamReader(projfile));
		String parseString = "";
		String possibleNameString = "";
		String projstring = "";
		// Lines that are not part of a '#'/'<' pair are skipped; when several '#' lines come in a
		// row, the last one before a '<' line becomes the name, kept with its leading '#'.
		while (parseString!=null) {
			parseString = br.readLine();
			while (parseString!=null && parseString.startsWith("#")) {
				possibleNameString = parseString;
				parseString = br.readLine();
				if (parseString!=null && parseString.startsWith("<")) {
					projstring = parseString;
					// A definition that does not end in '>' on its first line continues until a
					// line that does, with the lines joined by spaces.
					if (!parseString.endsWith(">")) {
						do {
							projstring += parseString + " ";
							parseString = br.readLine();
						} while (parseString!=null && !parseString.endsWith(">"));
						if (parseString!=null) { projstring += parseString; }
					}
					// A non-numeric value makes Double.valueOf throw NumberFormatException out of
					// parseFile, so one bad definition ends the whole read with no result.
					projectionDatas.add(stringToProjection(possibleNameString, projstring));
				}
			}
		}
		return projectionDatas;
	}

	/**
	 * Only the keys below are read and all others are ignored; absent numeric keys leave the
	 * fields as new ProjectionData() set them, while absent angles become 0 through getLongLat.
	 */
	private static ProjectionData stringToProjection(String name, String proj) {
		ProjectionData projectionData = new ProjectionData();
		projectionData.name = name;		
		Map<String, String> map = convert(proj);
		projectionData.lat0 = getLongLat("lat_0", map);
		projectionData.lon0 = getLongLat("lon_0", map);
		if (map.containsKey("x_0")) {
			projectionData.x0 = Double.valueOf(map.get("x_0"));
		}
		if (map.containsKey("y_0")) {
			projectionData.y0 = Double.valueOf(map.get("y_0"));
		}
		if (map.containsKey("k")) {
			projectionData.k0 = Double.valueOf(map.get("k"));
		} else if (map.containsKey("k_0")) {
			projectionData.k0 = Double.valueOf(map.get("k_0"));
		}
		if (map.containsKey("units")) {
			projectionData.units = map.get("units");
		}
		// For example, +zone=33 +south gives "33s"; convert stores the bare +south flag with an
		// empty value, which is enough for containsKey, and k is preferred over k_0 above.
		if (map.containsKey("zone")) {
			projectionData.zone = map.get("zone");
			if (map.containsKey("south")) {
				projectionData.zone += "s";
			}
		}
		// A named datum is stored by name only, and any +towgs84 beside it is ignored; bulkInsert
		// later resolves the name against stored datums.
		if (map.containsKey("datum")) {
			projectionData.datum = new DatumData();
			projectionData.datum.name = map.get("datum");
		} else if (map.containsKey("towgs84")) {
			projectionData.datum = new DatumData();
			// Expects three values (shift only) or at least seven; "+towgs84=1,2,3" leaves rx, ry,
			// rz and m at 0, while four to six values throw ArrayIndexOutOfBoundsException.
			String[] towgs84 = map.get("towgs84").split(",");
			projectionData.datum.dx = Double.valueOf(towgs84[0]);
			projectionData.datum.dy = Double.valueOf(towgs84[1]);
			projectionData.datum.dz = Double.valueOf(towgs84[2]);
			if (towgs84.length > 3) {
				projectionData.datum.rx = Double.valueOf(towgs84[3]);
				projectionData.datum.ry = Double.valueOf(towgs84[4]);
				projectionData.datum.rz = Double.valueOf(towgs84[5]);
				projectionData.datum.m  = Double.valueOf(towgs84[6]);
			}
		}
		// The ellipsoid hangs off the datum, so a datum is created here if none was given; a named
		// ellipsoid is kept by name, a numeric one by a plus rf and/or b.
		if (map.containsKey("ellps")) {
			if (projectionData.datum == null) { projectionData.datum = new DatumData(); }
			projectionData.datum.ellipsoid = new EllipsoidData();
			projectionData.datum.ellipsoid.name = map.get("ellps");
		} else if (map.containsKey("a")) {
			if (projectionData.datum == null) { projectionData.datum = new DatumData(); }
			projectionData.datum.ellipsoid = new EllipsoidData();
			projectionData.datum.ellipsoid.a = Double.valueOf(map.get("a"));
			if (map.containsKey("rf")) {
				projectionData.datum.ellipsoid.rf = Double.valueOf(map.get("rf"));
			}
			if (map.containsKey("b")) {
				projectionData.datum.ellipsoid.b = Double.valueOf(map.get("b"));
			}
		}
		// Read before the omerc block so that alpha and gamma there can overwrite these.
		projectionData.lat1 = getLongLat("lat_1", map);
		projectionData.lat2 = getLongLat("lat_2", map);
		projectionData.type = map.get("proj");
		if (projectionData.type.equals("omerc")) {
			//Lonc defines the central projection line that remains central along idealistic cylinder that define the projection.
			if (map.containsKey("lonc")) {
				projectionData.lon0 = getLongLat("lonc", map);
			}
			//alpha is the projection kernel angle, stored in lat1
			if (map.containsKey("alpha")) {
				projectionData.lat1 = getLongLat("alpha", map);
			}
			//gamma is stored in lat2
			if (map.containsKey("gamma")) {
				projectionData.lat2 = getLongLat("gamma", map);
			}
		}
		Log.d("ProjF", "Name " + name + "   Proj: " + proj);
		return projectionData;
	}

	/**
	 * Accepts plain degrees or degree-minute-second text split on d, m or '. Example: "-10d30"
	 * gives -10 - 30/60 = -10.5. The sign is taken from the degree text, so "-0d45" gives -0.75.
	 */
	private static double getLongLat(String key, Map<String, String> map) {
		// An absent key gives 0, the same as an explicit zero; a three-part value adds seconds, so
		// "12d30m36" gives 12 + 0.5 + 0.01 = 12.51.
		double retVal = 0;
		if (map.get(key) != null) {
			String[] dms = map.get(key).split("d|m|'");
			retVal = Double.valueOf(dms[0]);
			double sign = dms[0].startsWith("-") ? -1 : 1;
			if (dms.length > 1) {
				retVal += sign * Double.valueOf(dms[1])/60;
			}
			if (dms.length > 2) {
				retVal += sign * Double.valueOf(dms[2])/3600;
			}
		}
		return retVal;
	}

	/**
	 * Splits on spaces, '=' and '>', skips empty tokens and those starting with '<', and strips a
	 * leading '+' from keys. A key followed directly by another +key is a flag and maps to "". For
	 * example "<2400> +proj=tmerc +south +k=1" yields proj=tmerc, south="" and k=1.
	 */
	private static Map<String, String> convert(String str) {
		String[] tokens = str.split(" |=|>");      
		Map<String, String> map = new HashMap<>();
		for (int i=0; i<tokens.length-1; ) {
			while(i<tokens.length && (tokens[i].startsWith("<") || tokens[i].equals(""))) i++;
			if (i<tokens.length) {
				String key = tokens[i];
				if (tokens[i].startsWith("+")) {
					key = tokens[i].substring(tokens[i].indexOf("+")+1);
				}
				String value = "";
				i++;
				while (i<tokens.length && (tokens[i].startsWith("<") || tokens[i].equals(""))) i++;
				if (i<tokens.length) {
					if (!tokens[i].startsWith("+")) {
						value = tokens[i];
					} else {
						// Steps back so the increment below lands on this +key, letting the next
						// pass read it as a key rather than as a value.
						i--;
					}
				}
				if (i<tokens.length) {
					i++;
					map.put(key, value);
				}        
			}
		}
		return map;
	}

	/**
	 * Rows are inserted one at a time through the ContentResolver, and the array only holds each
	 * row's values. Entries in projectionDataList are changed along the way: a missing datum is
	 * replaced by the stored WGS84 row, and an unmatched datum gets a generated name.
	 */
	public static void bulkInsert(Context context, List<ProjectionData> projectionDataList) {
		ContentValues[] cvlist = new ContentValues[projectionDataList.size()];

		String selection = null;
		String[] selectionArgs = null;
		for (int i=0; i<cvlist.length; i++) {
			Cursor tmpCursor;
			// Turn projection data into content values.
			cvlist[i] = new ContentValues();
			cvlist[i].put("p_k_0", projectionDataList.get(i).k0);
			cvlist[i].put("p_x_0", projectionDataList.get(i).x0);
			cvlist[i].put("p_y_0", projectionDataList.get(i).y0);
			cvlist[i].put("p_lat_0", projectionDataList.get(i).lat0);
			cvlist[i].put("p_lat_1", projectionDataList.get(i).lat1);
			cvlist[i].put("p_lat_2", projectionDataList.get(i).lat2);
			cvlist[i].put("p_lon_0", projectionDataList.get(i).lon0);
			cvlist[i].put("p_name", projectionDataList.get(i).name);
			cvlist[i].put("p_type", projectionDataList.get(i).type);
			cvlist[i].put("p_zone", projectionDataList.get(i).zone);
			cvlist[i].put("p_units", projectionDataList.get(i).units);
			if (projectionDataList.get(i).datum == null) {
				// assume WGS84
				selection = "d_name = ?";
				selectionArgs = new String[] {"WGS84"};
				tmpCursor = context.getContentResolver().query(ProjectionContract.DATUMS_URI, null, selection, selectionArgs, null);
				tmpCursor.moveToFirst();
				projectionDataList.get(i).datum = DatumData.fromCursor(tmpCursor);
				cvlist[i].put("p_datum_id", projectionDataList.get(i).datum.id);
				tmpCursor.close();
			} else if (projectionDataList.get(i).datum.name != null) {
				selection = "d_name = ?";
				selectionArgs = new String[] {projectionDataList.get(i).datum.name};
				tmpCursor = context.getContentResolver().query(ProjectionContract.DATUMS_URI, null, selection, selectionArgs, null);
				tmpCursor.moveToFirst();
				DatumData tmpDatum = DatumData.fromCursor(tmpCursor);
				// If no stored datum has this name, p_datum_id is left out of the projection row.
				if (tmpDatum != null) {
					cvlist[i].put("p_datum_id", tmpDatum.id);
				}
				tmpCursor.close();
			} else {
				DatumData tmpData = projectionDataList.get(i).datum;
				selection = "d_dx = ? AND d_dy = ? AND d_dz = ?";
				// Rotation and scale terms are matched only when one of them is non-zero; a datum
				// without them matches on shift alone.
				if (tmpData.rx != 0.0 || tmpData.ry != 0.0 || tmpData.rz != 0.0 || tmpData.m != 0.0) {
					selection += " AND d_rx = ? AND d_ry = ? AND d_rz = ? AND d_m = ?";
					// Numbers are passed as Double text, so a shift of 1 is sent as "1.0".
					selectionArgs = new String[] {"" + tmpData.dx, "" + tmpData.dy, "" + tmpData.dz, "" + tmpData.rx, "" + tmpData.ry, "" + tmpData.rz, "" + tmpData.m};
				} else {
					selectionArgs = new String[] {"" + tmpData.dx, "" + tmpData.dy, "" + tmpData.dz};
				}
				tmpCursor = context.getContentResolver().query(ProjectionContract.DATUMS_URI, null, selection, selectionArgs, null);
				tmpCursor.moveToFirst();
				DatumData tmpDatum = DatumData.fromCursor(tmpCursor);
				tmpCursor.close();
				if (tmpDatum != null) {
					cvlist[i].put("p_datum_id", tmpDatum.id);
				} else {
					// Create a new datum, and a new ellipsoid if it has no name.
					long id;
					// The generated name is set on the caller's datum object too; a projection
					// named "# Foo" gets a datum "# Foo_DATUM".
					tmpData.name = projectionDataList.get(i).name + "_DATUM";
					if (projectionDataList.get(i).datum.ellipsoid != null) {
						if (projectionDataList.get(i).datum.ellipsoid.name != null) {
							// A named ellipsoid must already be stored, because its id is only
							// looked up here and never inserted.
							selection = "e_name = ?";
							selectionArgs = new String[] {projectionDataList.get(i).datum.ellipsoid.name};
							tmpCursor = context.getContentResolver().query(ProjectionContract.ELLIPSOIDS_URI, null, selection, selectionArgs, null);
							tmpCursor.moveToFirst();
							EllipsoidData ellipsoidData = EllipsoidData.fromCursor(tmpCursor);
							tmpData.ellipsoidId = ellipsoidData.id;
							tmpCursor.close();
						} else {
							ContentValues values = new ContentValues();
							// A numeric ellipsoid is inserted under a generated name, and its new
							// row id becomes the datum's foreign key; with no ellipsoid at all,
							// ellipsoidId stays 0.
							tmpData.ellipsoid.name = projectionDataList.get(i).name + "_ELLIP";
							values.put("e_a", tmpData.ellipsoid.a);
							values.put("e_b", tmpData.ellipsoid.b);
							values.put("e_rf", tmpData.ellipsoid.rf);
							values.put("e_name", tmpData.ellipsoid.name);
							tmpData.ellipsoidId = ContentUris.parseId(context.getContentResolver().insert(ProjectionContract.ELLIPSOIDS_URI, values));
						}
					}
					ContentValues values = new ContentValues();
					values.put("d_name", tmpData.name);
					values.put("d_dx", tmpData.dx);
					values.put("d_dy", tmpData.dy);
					values.put("d_dz", tmpData.dz);
					values.put("d_rx", tmpData.rx);
					values.put("d_ry", tmpData.ry);
					values.put("d_rz", tmpData.rz);
					values.put("d_m", tmpData.m);
					values.put("d_ellipsoid_id", tmpData.ellipsoidId);
					try {
						// If the datum insert fails the projection is not stored.
						id = ContentUris.parseId(context.getContentResolver().insert(ProjectionContract.DATUMS_URI, values));
					} catch (SQLException e) {
						Log.d("ProjF", values.toString());
						continue;
					}
					cvlist[i].put("p_datum_id", id);
					tmpCursor.close();
				}
			}
			// A failing projection insert is logged, and the loop moves on to the next projection.
			try {
				context.getContentResolver().insert(ProjectionContract.PROJECTIONS_URI, cvlist[i]);
			} catch (SQLException e) {
				Log.e("ProjF", cvlist[i].toString());
			}
		}
	}
}
