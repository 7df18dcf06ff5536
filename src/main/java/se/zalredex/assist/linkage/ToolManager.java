/*
 * Reads and writes tool, tilt-sensor and linkage records through the Android ContentResolver, and
 * converts between those records and provider rows. Static converters map each data object's
 * fields to named columns, and pack tool outline points into a blob of doubles. Instance methods
 * use the stored context to query, insert, update or delete on URIs from ToolContract. They keep
 * the active and fixed tool ids as integer strings in a property table keyed by propertyname.
 * While the fixed tool is non-zero, setActiveTool refuses, addOrUpdateTool never inserts, and
 * getToolList returns only that tool's row.
 */
package se.zalredex.assist.linkage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import se.zalredex.assist.common.Point3D;

public class ToolManager implements ToolContract {
    private static final String LOG_TAG = "ToolManager";
    /**
     * Set once by the constructor and used by every instance method to reach the ContentResolver.
     */
    private Context appContext;

    public ToolManager(Context appC) {
        appContext = appC;
    }

    /**
     * Keys match the columns cursorToToolData reads back, except the id. The id is left out so an
     * insert lets the provider assign it, and an update targets it through its selection.
     */
    public static ContentValues toolDataToContentValues(ToolData tool) {
        ContentValues values = new ContentValues();
        values.put("name", tool.name);
        values.put("type", tool.type);
        values.put("x", tool.x);
        values.put("y", tool.y);
        values.put("z", tool.z);
        values.put("mass", tool.mass);
        values.put("mass_x", tool.mass_x);
        values.put("mass_z", tool.mass_z);
        values.put("angle", tool.angle);

        values.put("tooltiltx", tool.tiltLink_x);
        values.put("tooltilty", tool.tiltLink_y);
        values.put("tooltiltz", tool.tiltLink_z);
        values.put("tooloffsety", tool.offset_y);
        // outlinePoints must be non-null here, because point3DListToBlob iterates over it.
        values.put("tooloutlinepoints", ToolManager.point3DListToBlob(tool.outlinePoints));
        values.put("tooltoothx", tool.toothLink_x);
        values.put("tooltoothz", tool.toothLink_z);

        values.put("smart_attachment_uuid", tool.smartAttachmentUuid);
        values.put("smart_attachment_status", tool.smartAttachmentStatus);
        return values;
    }

    /**
     * Writes each point as three 8-byte big-endian doubles in x, y, z order, so n points give 24n
     * bytes. For example, two points yield a 48-byte array and an empty list yields an empty
     * array. An IOException is only printed, and whatever was written is still returned.
     */
    public static byte[] point3DListToBlob(ArrayList<Point3D> points) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        try {
            for (Point3D point : points) {
                dout.writeDouble(point.x);
                dout.writeDouble(point.y);
                dout.writeDouble(point.z);
            }
            // Closing flushes the data stream, so bout holds every byte before toByteArray copies
            // it.
            dout.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return bout.toByteArray();
    }

    /**
     * Reverses point3DListToBlob by reading x, y, z doubles while bytes remain. If the length is
     * not a multiple of 24, the last partial read throws EOFException, which is printed, and the
     * complete points are kept. For example, a 50-byte array gives two points. A null array must
     * not reach here, since ByteArrayInputStream needs an array.
     */
    public static ArrayList<Point3D> blobToPoint3DList(byte[] asBytes) {
        ArrayList<Point3D> points = new ArrayList<>();
        ByteArrayInputStream bin = new ByteArrayInputStream(asBytes);
        DataInputStream din = new DataInputStream(bin);
        try {
            // On a byte-array stream, available() is the exact count of unread bytes, so the loop
            // stops at the end of the array.
            while (din.available() > 0) {
                Point3D point = new Point3D();
                point.x = din.readDouble();
                point.y = din.readDouble();
                point.z = din.readDouble();
                points.add(point);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return points;
    }

    /**
     * Converts only the row the cursor is currently on, so the caller must position it first.
     * Columns are found by name, so the query must include every column read here.
     */
    public static ToolData cursorToToolData(Cursor cursor) {
        ToolData tool = new ToolData();
        tool.id = cursor.getInt(cursor.getColumnIndex("_ID"));
        tool.type = cursor.getInt(cursor.getColumnIndex("type"));
        tool.name = cursor.getString(cursor.getColumnIndex("name"));
        tool.x = cursor.getFloat(cursor.getColumnIndex("x"));
        tool.y = cursor.getFloat(cursor.getColumnIndex("y"));
        tool.z = cursor.getFloat(cursor.getColumnIndex("z"));
        tool.mass = cursor.getFloat(cursor.getColumnIndex("mass"));
        tool.mass_x = cursor.getFloat(cursor.getColumnIndex("mass_x"));
        tool.mass_z = cursor.getFloat(cursor.getColumnIndex("mass_z"));
        tool.angle = cursor.getFloat(cursor.getColumnIndex("angle"));
        tool.smartAttachmentUuid = cursor.getString(cursor.getColumnIndex("smart_attachment_uuid"));
        tool.smartAttachmentStatus = cursor.getInt(cursor.getColumnIndex("smart_attachment_status"));
        tool.tiltLink_x = cursor.getFloat(cursor.getColumnIndex("tooltiltx"));
        tool.tiltLink_y = cursor.getFloat(cursor.getColumnIndex("tooltilty"));
        tool.tiltLink_z = cursor.getFloat(cursor.getColumnIndex("tooltiltz"));
        tool.offset_y = cursor.getFloat(cursor.getColumnIndex("tooloffsety"));
        tool.toothLink_x = cursor.getFloat(cursor.getColumnIndex("tooltoothx"));
        tool.toothLink_z = cursor.getFloat(cursor.getColumnIndex("tooltoothz"));
        // A NULL blob leaves outlinePoints at ToolData's own default instead of passing null to
        // blobToPoint3DList.
        if (cursor.getBlob(cursor.getColumnIndex("tooloutlinepoints")) != null) {
            tool.outlinePoints = ToolManager.blobToPoint3DList(cursor.getBlob(cursor.getColumnIndex("tooloutlinepoints")));
        }
        return tool;
    }

    /**
     * Fills trans, offset, cog and axis by index 0, 1 and 2 for x, y and z. A new
     * LinkageConfigData must therefore already hold arrays of at least three elements.
     */
    public static LinkageConfigData cursorToLinkData(Cursor cursor) {
        LinkageConfigData linkageConfigData = new LinkageConfigData();
        linkageConfigData.id = cursor.getInt(cursor.getColumnIndex("_ID"));
        linkageConfigData.type = cursor.getInt(cursor.getColumnIndex("linktype"));
        linkageConfigData.name = cursor.getString(cursor.getColumnIndex("linkagename"));
        linkageConfigData.trans[0] = cursor.getFloat(cursor.getColumnIndex("linkagex"));
        linkageConfigData.trans[1] = cursor.getFloat(cursor.getColumnIndex("linkagey"));
        linkageConfigData.trans[2] = cursor.getFloat(cursor.getColumnIndex("linkagez"));
        linkageConfigData.offset[0] = cursor.getFloat(cursor.getColumnIndex("linkageoffsetx"));
        linkageConfigData.offset[1] = cursor.getFloat(cursor.getColumnIndex("linkageoffsety"));
        linkageConfigData.offset[2] = cursor.getFloat(cursor.getColumnIndex("linkageoffsetz"));
        linkageConfigData.cog[0] = cursor.getFloat(cursor.getColumnIndex("linkagecogx"));
        linkageConfigData.cog[1] = cursor.getFloat(cursor.getColumnIndex("linkagecogy"));
        linkageConfigData.cog[2] = cursor.getFloat(cursor.getColumnIndex("linkagecogz"));
        linkageConfigData.mass = cursor.getFloat(cursor.getColumnIndex("linkagemass"));
        linkageConfigData.axis[0] = cursor.getFloat(cursor.getColumnIndex("linkageaxisx"));
        linkageConfigData.axis[1] = cursor.getFloat(cursor.getColumnIndex("linkageaxisy"));
        linkageConfigData.axis[2] = cursor.getFloat(cursor.getColumnIndex("linkageaxisz"));
        linkageConfigData.group = cursor.getInt(cursor.getColumnIndex("linkagegroup"));
        return linkageConfigData;
    }

    /**
     * An extId below 1 is stored as SQL NULL: 0 or -1 writes NULL, and 5 writes 5. The row id is
     * not written, and the orientation bytes are stored as given.
     */
    public static ContentValues TiltSensorDataToContentValues(TiltSensorData tiltSensorData) {
        ContentValues values = new ContentValues();
        values.put("tiltimutype", tiltSensorData.type);
        if (tiltSensorData.extId < 1) {
            values.putNull("tiltimuextid");
        } else {
            values.put("tiltimuextid", tiltSensorData.extId);
        }
        values.put("tiltimusn", tiltSensorData.serialNumber);
        values.put("tiltimuoffsetx", tiltSensorData.offsetX);
        values.put("tiltimuoffsety", tiltSensorData.offsetY);
        values.put("tiltimuoffsetz", tiltSensorData.offsetZ);
        values.put("tiltimuorientation", tiltSensorData.orientation);
        return values;
    }

    /**
     * The id comes from tiltimuid and the orientation is read back as a blob. isActive is not
     * touched here; getActiveSensorInfo sets it.
     */
    public static TiltSensorData cursorToTiltSensorData(Cursor cursor) {
        TiltSensorData tiltSensorData = new TiltSensorData();
        tiltSensorData.id = cursor.getInt(cursor.getColumnIndex("tiltimuid"));
        tiltSensorData.type = cursor.getInt(cursor.getColumnIndex("tiltimutype"));
        tiltSensorData.extId = cursor.getInt(cursor.getColumnIndex("tiltimuextid"));
        tiltSensorData.serialNumber = cursor.getInt(cursor.getColumnIndex("tiltimusn"));
        tiltSensorData.offsetX = cursor.getFloat(cursor.getColumnIndex("tiltimuoffsetx"));
        tiltSensorData.offsetY = cursor.getFloat(cursor.getColumnIndex("tiltimuoffsety"));
        tiltSensorData.offsetZ = cursor.getFloat(cursor.getColumnIndex("tiltimuoffsetz"));
        tiltSensorData.orientation = cursor.getBlob(cursor.getColumnIndex("tiltimuorientation"));
        return tiltSensorData;
    }

    /**
     * Passing true for descendants means a change notified on any URI beneath PROPERTY_URI also
     * reaches co. The two registrations below work the same way for their URIs.
     */
    public void registerActiveToolObserver(ContentObserver co) {
        appContext.getContentResolver().registerContentObserver(PROPERTY_URI, true, co);
    }

    public void registerToolDbChangeObserver(ContentObserver co) {
        appContext.getContentResolver().registerContentObserver(TOOLS_URI, true, co);
    }

    public void registerSensorChangeObserver(ContentObserver co) {
        appContext.getContentResolver().registerContentObserver(LINKAGE_ACTIVE_SENSOR_URI, true, co);
    }

    /**
     * Returns 0 when the cursor is null, no row matches, or the stored value is NULL. Otherwise it
     * parses the stored string as an int, and a non-numeric string makes Integer.valueOf throw
     * NumberFormatException, which is not caught.
     */
    private int getProperty(String property) {
        int ret = 0;

        String searchQuery = "propertyname = ?";
        String[] projection = {"propertyname", "propertyValue"};
        Cursor cursor = appContext.getContentResolver().query(PROPERTY_URI, projection, searchQuery, new String[]{property}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Index 1 is propertyValue because of the projection order above.
                if (cursor.getString(1) != null) {
                    ret = Integer.valueOf(cursor.getString(1));
                }
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Updates an existing property row and never inserts one. A value of 0 or below is stored as
     * NULL, which getProperty reads back as 0, so a negative id comes back as 0. Returns the
     * number of rows updated, which is 0 when no row has that propertyname or when the provider
     * throws IllegalArgumentException.
     */
    private int setProperty(String property, int value) {
        int ret = 0;
        ContentValues values = new ContentValues();
        if (0 < value) {
            values.put("propertyValue", Integer.toString(value));
        } else {
            values.putNull("propertyValue");
        }

        try {
            ret = appContext.getContentResolver().update(PROPERTY_URI,
                    values, "propertyname = ?", new String[]{property});
        } catch (IllegalArgumentException e) {
        }
        return ret;
    }

    /**
     * Deletes through the id appended to TOOLS_URI and reports true when at least one row went. It
     * is synchronized on this instance together with addOrUpdateTool.
     */
    public synchronized boolean removeTool(int tool) {
        long res = appContext.getContentResolver().delete(TOOLS_URI.buildUpon().appendPath(String.valueOf(tool)).build(), null, null);
        return res > 0;
    }

    /**
     * Returns false without touching activeTool while a fixed tool is set. Success means the
     * update matched a property row; when it matched none, a clear of activeTool is attempted and
     * false is returned.
     */
    public boolean setActiveTool(int tool) {
        boolean res = false;
        if (0 == getFixedTool()) {
            if (0 != setProperty("activeTool", tool)) {
                res = true;
            } else {
                setProperty("activeTool", 0);
            }
        }
        return res;
    }

    public int getActiveTool() {
        return getProperty("activeTool");
    }

    /**
     * getToolData returns null for ids of 0 or below, so this gives null when no tool is active.
     */
    public ToolData getActiveToolData() {
        return getToolData(getActiveTool());
    }

    public int getFixedTool() {
        return getProperty("fixedTool");
    }

    /**
     * Gives null when no fixed tool is stored, for the same reason.
     */
    public ToolData getFixedToolData() {
        return getToolData(getFixedTool());
    }

    /**
     * A non-zero tool is made active first, and setActiveTool runs after an earlier fixed tool is
     * cleared and before fixedTool is written, because it refuses while a fixed tool exists.
     * Passing 0 clears the fixed tool and leaves the active tool unchanged.
     */
    public boolean setFixedTool(int tool) {
        boolean res = false;
        if (0 != tool) {
            setProperty("fixedTool", 0);
            setActiveTool(tool);
        }
        if (0 != setProperty("fixedTool", tool)) {
            res = true;
        } else {
            // When the write matched no row, a clear is attempted and false is returned. The
            // active tool set above stays in place.
            setProperty("fixedTool", 0);
        }
        return res;
    }

    /**
     * Ids of 0 or below return null without a query. Otherwise it fetches the single row addressed
     * by the id appended to TOOLS_URI, and returns null when there is no such row.
     */
    public ToolData getToolData(int toolId) {
        ToolData data = null;
        if (toolId > 0) {
            Cursor cursor = appContext.getContentResolver().query(Uri.withAppendedPath(TOOLS_URI, String.valueOf(toolId)), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    data = ToolManager.cursorToToolData(cursor);
                }
                cursor.close();
            }
        }
        return data;
    }

    public ToolData getToolDataBySmartAttachmentStatus(int smartAttachmentStatus) {
        ToolData toolData = null;
        String searchQuery = "smart_attachment_status = ?";
        String[] arg = {String.valueOf(smartAttachmentStatus)};
        // The sort string orders by name and asks for one row. Only the first cursor row is
        // converted either way, so the match with the lowest name is returned.
        Cursor cursor = appContext.getContentResolver().query(TOOLS_URI, null, searchQuery, arg, "name LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                toolData = ToolManager.cursorToToolData(cursor);
            }
            cursor.close();
        }
        return toolData;
    }

    /**
     * Reads any named property as an int, with getProperty's rule of 0 when absent or NULL.
     */
    public int getToolId(String activeLinkageProperty) {
        return getProperty(activeLinkageProperty);
    }

    @Deprecated
    public int getTiltRotatorId(String activeLinkageProperty) {
        // Logs an error and always returns 0, whatever the argument.
        Log.e(LOG_TAG, "getTiltRotatorId is Deprecated");
        return 0;
    }

    /**
     * Matches propertyname through PROPERTY_TOOL_URI and converts the first row with
     * cursorToToolData, so rows there must carry the tool columns. Returns null for a null name or
     * no match.
     */
    public ToolData getToolData(String activeLinkageProperty) {
        ToolData toolData = null;
        if (activeLinkageProperty != null) {
            String searchQuery = "propertyname = ?";
            String[] arg = {activeLinkageProperty};
            Cursor cursor = appContext.getContentResolver().query(PROPERTY_TOOL_URI, null, searchQuery, arg, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    toolData = cursorToToolData(cursor);
                }
                cursor.close();
            }
        }
        return toolData;
    }

    public List<ToolData> getToolList() {
        List<ToolData> toolList = new ArrayList<>();
        Cursor cursor;
        // With a fixed tool, only the row at its id is queried. Otherwise all tools are returned
        // by ascending _ID, and the list is empty when the cursor is null or has no rows.
        if (getFixedTool() != 0) {
            cursor = appContext.getContentResolver().query(
                    Uri.withAppendedPath(TOOLS_URI, String.valueOf(getFixedTool())), null, null, null, "_ID ASC");
        } else {
            cursor = appContext.getContentResolver().query(TOOLS_URI, null, null, null, "_ID ASC");
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    toolList.add(cursorToToolData(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return toolList;
    }

    /**
     * Returns tools whose type column equals 4, in provider order because no sort is given. The
     * list is empty when none match.
     */
    public List<ToolData> getTiltTools() {
        List<ToolData> toolList = new ArrayList<>();
        String selection = "type = ?";
        String[] selectionArgs = {"4"};
        Cursor cursor = appContext.getContentResolver().query(TOOLS_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    toolList.add(cursorToToolData(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return toolList;
    }

    public synchronized void addOrUpdateTool(ToolData tool) {
        ContentValues toolDataValues = toolDataToContentValues(tool);
        // Inserts only for a new tool (id 0) while no tool is fixed. The parsed id is written back
        // into the tool, so a later call updates that row instead of inserting again. An id of 0
        // or below from the URI leaves tool.id at 0.
        if (0 == tool.id && 0 == getFixedTool()) {
            Uri uri = appContext.getContentResolver().insert(TOOLS_URI, toolDataValues);
            int toolId = (int) ContentUris.parseId(uri);
            if (toolId > 0) {
                tool.id = toolId;
            }
        } else {
            // Updates the row whose _ID equals tool.id. While a fixed tool is set, a tool with id
            // 0 takes this path and matches _ID = 0.
            appContext.getContentResolver().update(TOOLS_URI, toolDataValues, "_ID = ?", new String[]{tool.id + ""});
        }
    }

    /**
     * Writes sn into propertytserialnumber of the activeserialnumber property row. Returns the
     * rows updated, which is 0 if that row is missing.
     */
    public int setActiveTiltIMU(int sn) {
        ContentValues values = new ContentValues();
        values.put("propertytserialnumber", sn);
        String where = "propertyname = ?";
        String[] selectionArgs = {"activeserialnumber"};
        return appContext.getContentResolver().update(PROPERTY_URI, values, where, selectionArgs);
    }

    /**
     * Reads back the value stored by setActiveTiltIMU, or 0 when the cursor is null or no row
     * exists.
     */
    public int getActiveTiltIMU() {
        int serialNumber = 0;
        String[] projection = {"propertytserialnumber"};
        String searchQuery = "propertyname = ?";
        String[] selectionArgs = {"activeserialnumber"};
        Cursor cursor = appContext.getContentResolver().query(PROPERTY_URI, projection, searchQuery, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                serialNumber = cursor.getInt(cursor.getColumnIndex("propertytserialnumber"));
            }
            cursor.close();
        }
        return serialNumber;
    }

    public int getActiveTiltType() {
        String[] projection = {"tiltimutype"};
        String searchQuery = "propertyname = ?";
        String[] selectionArgs = {"activeserialnumber"};
        // Uses the same activeserialnumber selection, but against ACTIVE_TILT_IMU_URI.
        Cursor cursor = appContext.getContentResolver().query(ACTIVE_TILT_IMU_URI, projection, searchQuery, selectionArgs, null);
        int type = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Index 0 is the only projected column, tiltimutype; 0 is returned when there is
                // no row.
                type = cursor.getInt(0);
            }
            cursor.close();
        }
        return type;
    }

    /**
     * Never returns null. With no matching row it returns a freshly constructed TiltSensorData;
     * otherwise the converted row is flagged isActive.
     */
    public TiltSensorData getActiveSensorInfo() {
        String searchQuery = "propertyname = ?";
        String[] selectionArgs = {"activeserialnumber"};
        Cursor cursor = appContext.getContentResolver().query(ACTIVE_TILT_IMU_URI, null, searchQuery, selectionArgs, null);
        TiltSensorData tiltSensorData = new TiltSensorData();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                tiltSensorData = cursorToTiltSensorData(cursor);
                tiltSensorData.isActive = true;
            }
            cursor.close();
        }
        return tiltSensorData;
    }

    /**
     * Returns every row under TILTIMU_URI in provider order, and isActive is not set on any of
     * them.
     */
    public List<TiltSensorData> getTiltSensors() {
        List<TiltSensorData> tiltSensorDataList = new ArrayList<>();
        Cursor cursor = appContext.getContentResolver().query(TILTIMU_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    tiltSensorDataList.add(cursorToTiltSensorData(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return tiltSensorDataList;
    }
}
