/*
 * Serves content URIs from one SQLite database whose name is null, so Android keeps it in memory
 * and runs SCHEMA when it is first opened. onCreate registers each entry of URIS under its own
 * index, which is also the index into TABLES; the single-tool URI gets a numeric path segment and
 * code TOOL_ID. For that code, query and delete replace the caller's selection with the id taken
 * from the path. Insert, update and delete then notify the URI. A tilt IMU change, or a property
 * write that carries a serial number, also notifies the active sensor URI.
 */
package se.zalredex.assist.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import se.zalredex.assist.linkage.ToolContract;
import se.zalredex.assist.position.ProjectionContract;

/**
 * Stand-in for the Assist app's content providers (tools, properties, tilt sensors, tilt rotator
 * and coupler, projections), over one in-memory SQLite database. It is not part of the library.
 */
public class AssistProviderStub extends ContentProvider {
    private static final int TOOL_ID = 1;
    private static final int PROPERTIES = 2;
    private static final int TILTIMUS = 4;
    /** The table, or join, behind each URI, by its match code. */
    private static final String[] TABLES = {"tools", "tools", "properties",
            "properties JOIN tools ON tools._ID = properties.propertyValue", "tiltimus",
            "properties JOIN tiltimus ON tiltimus.tiltimusn = properties.propertytserialnumber",
            "tiltrotator", "tiltcoupler", "datums", "ellipsoids", "projections"};
    private static final Uri[] URIS = {ToolContract.TOOLS_URI, null, ToolContract.PROPERTY_URI,
            ToolContract.PROPERTY_TOOL_URI, ToolContract.TILTIMU_URI, ToolContract.ACTIVE_TILT_IMU_URI,
            ToolContract.TILTROTATOR_URI, ToolContract.TILT_COUPLER_URI, ProjectionContract.DATUMS_URI,
            ProjectionContract.ELLIPSOIDS_URI, ProjectionContract.PROJECTIONS_URI};
    private static final String[] SCHEMA = {
            "CREATE TABLE tools (_ID INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type INTEGER,"
                    + " x REAL, y REAL, z REAL, mass REAL, mass_x REAL, mass_z REAL, angle REAL,"
                    + " tooltiltx REAL, tooltilty REAL, tooltiltz REAL, tooloffsety REAL,"
                    + " tooloutlinepoints BLOB, tooltoothx REAL, tooltoothz REAL,"
                    + " smart_attachment_uuid TEXT, smart_attachment_status INTEGER)",
            "CREATE TABLE properties (propertyid INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " propertyname TEXT UNIQUE, propertyValue TEXT, propertytserialnumber INTEGER)",
            "INSERT INTO properties (propertyname) VALUES ('activeTool'), ('fixedTool'), ('activeserialnumber')",
            "CREATE TABLE tiltimus (tiltimuid INTEGER PRIMARY KEY AUTOINCREMENT, tiltimutype INTEGER,"
                    + " tiltimuextid INTEGER, tiltimusn INTEGER, tiltimuoffsetx REAL, tiltimuoffsety REAL,"
                    + " tiltimuoffsetz REAL, tiltimuorientation BLOB)",
            "CREATE TABLE tiltrotator (_ID INTEGER PRIMARY KEY, tilt REAL, rotation REAL, snapinterval INTEGER)",
            "INSERT INTO tiltrotator VALUES (1, 0, 0, 0)",
            "CREATE TABLE tiltcoupler (_ID INTEGER PRIMARY KEY, enabled INTEGER, tiltoffset REAL)",
            "INSERT INTO tiltcoupler VALUES (1, 0, 0)",
            "CREATE TABLE ellipsoids (_ID INTEGER PRIMARY KEY AUTOINCREMENT, e_name TEXT, e_a REAL,"
                    + " e_b REAL, e_rf REAL)",
            "INSERT INTO ellipsoids VALUES (1, 'WGS84', 6378137.0, 0, 298.257223563)",
            "INSERT INTO ellipsoids (e_name, e_a, e_b, e_rf) VALUES"
                    + " ('MERIT', 6378137.0, 0, 298.257), ('SGS85', 6378136.0, 0, 298.257),"
                    + " ('GRS80', 6378137.0, 0, 298.257222101), ('IAU76', 6378140.0, 0, 298.257),"
                    + " ('airy', 6377563.396, 0, 299.3249646), ('APL4.9', 6378137.0, 0, 298.25),"
                    + " ('NWL9D', 6378145.0, 0, 298.25), ('mod_airy', 6377340.189, 6356034.446, 0),"
                    + " ('andrae', 6377104.43, 0, 300.0), ('danish', 6377019.2563, 0, 300.0),"
                    + " ('aust_SA', 6378160.0, 0, 298.25), ('GRS67', 6378160.0, 0, 298.2471674270),"
                    + " ('GSK2011', 6378136.5, 0, 298.2564151),"
                    + " ('bessel', 6377397.155, 0, 299.1528128),"
                    + " ('bess_nam', 6377483.865, 0, 299.1528128),"
                    + " ('clrk66', 6378206.4, 6356583.8, 0), ('clrk80', 6378249.145, 0, 293.4663),"
                    + " ('clrk80ign', 6378249.2, 0, 293.4660212936269),"
                    + " ('CPM', 6375738.7, 0, 334.29), ('delmbr', 6376428., 0, 311.5),"
                    + " ('engelis', 6378136.05, 0, 298.2566), ('evrst30', 6377276.345, 0, 300.8017),"
                    + " ('evrst48', 6377304.063, 0, 300.8017), ('evrst56', 6377301.243, 0, 300.8017),"
                    + " ('evrst69', 6377295.664, 0, 300.8017), ('evrstSS', 6377298.556, 0, 300.8017),"
                    + " ('fschr60', 6378166., 0, 298.3), ('fschr60m', 6378155., 0, 298.3),"
                    + " ('fschr68', 6378150., 0, 298.3), ('helmert', 6378200., 0, 298.3),"
                    + " ('hough', 6378270.0, 0, 297.), ('intl', 6378388.0, 0, 297.),"
                    + " ('krass', 6378245.0, 0, 298.3), ('kaula', 6378163., 0, 298.24),"
                    + " ('lerch', 6378139., 0, 298.257), ('mprts', 6397300., 0, 191.),"
                    + " ('new_intl', 6378157.5, 6356772.2, 0), ('plessis', 6376523., 6355863., 0),"
                    + " ('PZ90', 6378136.0, 0, 298.25784), ('SEasia', 6378155.0, 6356773.3205, 0),"
                    + " ('walbeck', 6376896.0, 6355834.8467, 0), ('WGS60', 6378165.0, 0, 298.3),"
                    + " ('WGS66', 6378145.0, 0, 298.25), ('WGS72', 6378135.0, 0, 298.26),"
                    + " ('sphere', 6370997.0, 6370997.0, 0)",
            "CREATE TABLE datums (_ID INTEGER PRIMARY KEY AUTOINCREMENT, d_name TEXT UNIQUE, d_dx REAL,"
                    + " d_dy REAL, d_dz REAL, d_rx REAL, d_ry REAL, d_rz REAL, d_m REAL, d_ellipsoid_id INTEGER)",
            "INSERT INTO datums VALUES (1, 'WGS84', 0, 0, 0, 0, 0, 0, 0, 1)",
            "CREATE TABLE projections (_ID INTEGER PRIMARY KEY AUTOINCREMENT, p_name TEXT, p_type TEXT,"
                    + " p_zone TEXT, p_units TEXT, p_k_0 REAL, p_x_0 REAL, p_y_0 REAL, p_lat_0 REAL,"
                    + " p_lat_1 REAL, p_lat_2 REAL, p_lon_0 REAL, p_datum_id INTEGER)"};

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        for (int code = 0; code < URIS.length; code++) {
            Uri uri = code == TOOL_ID ? ToolContract.TOOLS_URI.buildUpon().appendPath("#").build() : URIS[code];
            matcher.addURI(uri.getAuthority(), uri.getPath().substring(1), code);
        }
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private int match(Uri uri) {
        int code = matcher.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        if (code == TOOL_ID) {
            selection = "_ID = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return helper.getReadableDatabase().query(TABLES[code], projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        long id = helper.getWritableDatabase().insertOrThrow(TABLES[code], null, values);
        notifyChange(code, uri, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int rows = helper.getWritableDatabase().update(TABLES[code], values, selection, selectionArgs);
        notifyChange(code, uri, values);
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        if (code == TOOL_ID) {
            selection = "_ID = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        int rows = helper.getWritableDatabase().delete(TABLES[code], selection, selectionArgs);
        notifyChange(code, uri, null);
        return rows;
    }

    /** Notifies the URI; a change of the tilt IMUs or of the active serial number also notifies the active sensor. */
    private void notifyChange(int code, Uri uri, ContentValues values) {
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
        if (code == TILTIMUS || (code == PROPERTIES && values != null && values.containsKey("propertytserialnumber"))) {
            context.getContentResolver().notifyChange(ToolContract.LINKAGE_ACTIVE_SENSOR_URI, null);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
