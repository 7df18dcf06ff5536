/*
 * Runs ToolManager against the content provider that AssistServiceStub registers, on Robolectric,
 * covering tool storage and removal, the byte encoding of outline points, the rules between active
 * and fixed tools, lookup by property name, tilt sensors and change observers. Each test gets a
 * freshly started stub and a new ToolManager from setUp. Tools go in through the manager. Tilt
 * sensors are written straight into the provider through the shared resolver, so tests can check
 * what the manager reads back from rows it did not write itself.
 */
package se.zalredex.assist.linkage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import se.zalredex.assist.common.Point3D;
import se.zalredex.assist.stub.AssistServiceStub;

@RunWith(RobolectricTestRunner.class)
public class ToolManagerTest {
    private ContentResolver resolver;
    private ToolManager tools;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The stub is started before the resolver is taken and the manager is built, so every
        // query and insert below goes to its provider.
        AssistServiceStub.start(app);
        resolver = app.getContentResolver();
        tools = new ToolManager(app);
    }

    /**
     * Stores a tool with only a name and a type. addOrUpdateTool writes the new id back into the
     * same object, so the returned tool carries the id that later calls use.
     */
    private ToolData addTool(String name, int type) {
        ToolData tool = new ToolData();
        tool.name = name;
        tool.type = type;
        tools.addOrUpdateTool(tool);
        return tool;
    }

    /**
     * Inserts the row through the resolver using ToolManager's static converter, not through a
     * manager method. The fixed offsetY of 0.5 and orientation {1, 0, 2} are what the sensor test
     * reads back.
     */
    private void addTiltSensor(int type, int extId, int serialNumber) {
        TiltSensorData sensor = new TiltSensorData();
        sensor.type = type;
        sensor.extId = extId;
        sensor.serialNumber = serialNumber;
        sensor.offsetY = 0.5f;
        sensor.orientation = new byte[]{1, 0, 2};
        resolver.insert(ToolContract.TILTIMU_URI, ToolManager.TiltSensorDataToContentValues(sensor));
    }

    @Test
    public void toolsAreStoredReadListedAndRemoved() {
        ToolData bucket = new ToolData();
        bucket.name = "Bucket";
        bucket.mass = 850f;
        bucket.smartAttachmentStatus = 2;
        Point3D tip = new Point3D();
        tip.x = 1.25;
        tip.z = -0.5;
        bucket.outlinePoints.add(tip);
        tools.addOrUpdateTool(bucket);
        // The first save gives the bucket an id above zero. Saving the same object again updates
        // that row, which is why the list holds two tools and not three once the rotator is added.
        assertTrue(bucket.id > 0);
        bucket.name = "Wide bucket";
        tools.addOrUpdateTool(bucket);
        ToolData rotator = addTool("Rotator", 4);

        ToolData read = tools.getToolData(bucket.id);
        assertEquals("Wide bucket", read.name);
        assertEquals(850f, read.mass, 0);
        assertEquals(1, read.outlinePoints.size());
        assertEquals(1.25, read.outlinePoints.get(0).x, 0);
        assertEquals(-0.5, read.outlinePoints.get(0).z, 0);
        assertEquals(2, tools.getToolList().size());
        // Only the rotator, the one tool stored with type 4, comes back as a tilt tool; the bucket
        // keeps its default type.
        List<ToolData> tiltTools = tools.getTiltTools();
        assertEquals(1, tiltTools.size());
        assertEquals(rotator.id, tiltTools.get(0).id);
        assertEquals(bucket.id, tools.getToolDataBySmartAttachmentStatus(2).id);
        // A status that no tool has gives null rather than an empty tool.
        assertNull(tools.getToolDataBySmartAttachmentStatus(5));

        // Removal reports true only the first time; a second removal of the same id, a read of the
        // removed id and a read of id 0 all find nothing.
        assertTrue(tools.removeTool(bucket.id));
        assertFalse(tools.removeTool(bucket.id));
        assertNull(tools.getToolData(bucket.id));
        assertNull(tools.getToolData(0));
    }

    @Test
    public void outlineBlobsKeepWholePointsOnly() {
        ArrayList<Point3D> points = new ArrayList<>();
        points.add(new Point3D());
        points.add(new Point3D());
        points.get(1).y = 3.0;
        byte[] blob = ToolManager.point3DListToBlob(points);
        // Two points encode to 48 bytes, so each point takes 24 bytes.
        assertEquals(48, blob.length);

        // Forty bytes hold one whole point plus 16 leftover bytes, and the decoder drops that
        // partial point instead of failing.
        byte[] cut = new byte[40];
        System.arraycopy(blob, 0, cut, 0, cut.length);
        assertEquals(1, ToolManager.blobToPoint3DList(cut).size());
        assertEquals(3.0, ToolManager.blobToPoint3DList(blob).get(1).y, 0);
    }

    @Test
    public void aFixedToolRefusesANewActiveToolAndNarrowsTheList() {
        ToolData bucket = addTool("Bucket", 1);
        ToolData hammer = addTool("Hammer", 2);
        assertTrue(tools.setActiveTool(bucket.id));
        assertEquals(bucket.id, tools.getActiveTool());
        assertEquals("Bucket", tools.getActiveToolData().name);
        assertNull(tools.getFixedToolData());

        // Setting a fixed tool also makes it the active tool.
        assertTrue(tools.setFixedTool(hammer.id));
        assertEquals(hammer.id, tools.getFixedTool());
        assertEquals(hammer.id, tools.getActiveTool());
        assertEquals("Hammer", tools.getFixedToolData().name);
        // While a fixed tool is set, a request to activate another tool is refused and the active
        // tool stays as it was.
        assertFalse(tools.setActiveTool(bucket.id));
        assertEquals(hammer.id, tools.getActiveTool());
        List<ToolData> list = tools.getToolList();
        assertEquals(1, list.size());
        assertEquals(hammer.id, list.get(0).id);
        // No new tool is inserted while a fixed tool is set.
        addTool("Grapple", 1);
        assertEquals(1, tools.getToolList().size());

        // Id 0 clears the fixed tool. The active tool stays the hammer, and the list widens back
        // to two because the grapple was never stored.
        assertTrue(tools.setFixedTool(0));
        assertEquals(0, tools.getFixedTool());
        assertEquals(hammer.id, tools.getActiveTool());
        assertEquals(2, tools.getToolList().size());
        assertTrue(tools.setActiveTool(bucket.id));

        // A new fixed tool replaces the earlier one as the active tool too.
        assertTrue(tools.setFixedTool(hammer.id));
        assertTrue(tools.setFixedTool(bucket.id));
        assertEquals(bucket.id, tools.getActiveTool());
    }

    @Test
    public void aToolIsFoundByItsLinkageProperty() {
        addTool("Bucket", 1);
        ToolData hammer = addTool("Hammer", 2);
        tools.setActiveTool(hammer.id);
        // The string overload resolves a linkage property name, here "activeTool", to the tool it
        // points at.
        assertEquals("Hammer", tools.getToolData("activeTool").name);
        assertEquals(hammer.id, tools.getToolId("activeTool"));
        assertNull(tools.getToolData("fixedTool"));
        // The cast picks the String overload; an unset property and a null name both give null.
        assertNull(tools.getToolData((String) null));
    }

    @Test
    public void tiltSensorsAndTheActiveOne() {
        // With no sensors stored, the manager still returns a sensor object, marked inactive,
        // rather than null.
        assertFalse(tools.getActiveSensorInfo().isActive);
        addTiltSensor(3, 0, 1001);
        addTiltSensor(5, 2, 1002);
        List<TiltSensorData> sensors = tools.getTiltSensors();
        assertEquals(2, sensors.size());
        assertEquals(1001, sensors.get(0).serialNumber);
        assertEquals(0.5f, sensors.get(0).offsetY, 0);
        assertEquals(2, sensors.get(0).orientation[2]);
        assertEquals(2, sensors.get(1).extId);
        // The sensor inserted with extId 0 is stored with a NULL external id column, while the one
        // with extId 2 keeps its value.
        try (Cursor cursor = resolver.query(ToolContract.TILTIMU_URI, null, "tiltimusn = ?", new String[]{"1001"}, null)) {
            cursor.moveToFirst();
            assertTrue(cursor.isNull(cursor.getColumnIndex("tiltimuextid")));
        }

        // Choosing serial 1002 returns 1, and the active type of 5 is taken from the stored sensor
        // that has that serial.
        assertEquals(1, tools.setActiveTiltIMU(1002));
        assertEquals(1002, tools.getActiveTiltIMU());
        assertEquals(5, tools.getActiveTiltType());
        TiltSensorData active = tools.getActiveSensorInfo();
        assertTrue(active.isActive);
        assertEquals(1002, active.serialNumber);
        assertEquals(5, active.type);
    }

    @Test
    public void observersAreToldOfTheirChanges() {
        // Slot 0 counts active-tool changes, slot 1 tool table changes and slot 2 sensor changes.
        int[] changes = new int[3];
        tools.registerActiveToolObserver(counter(changes, 0));
        tools.registerToolDbChangeObserver(counter(changes, 1));
        tools.registerSensorChangeObserver(counter(changes, 2));

        ToolData bucket = addTool("Bucket", 1);
        // Adding a tool changes the tool table only, not the active tool.
        assertEquals(0, changes[0]);
        assertEquals(1, changes[1]);
        tools.setActiveTool(bucket.id);
        assertEquals(1, changes[0]);
        assertEquals(0, changes[2]);
        // Choosing an active tilt sensor notifies the sensor observer even before any sensor with
        // that serial is stored.
        tools.setActiveTiltIMU(1001);
        assertEquals(1, changes[2]);
        // A direct sensor insert reaches the sensor observer but leaves the tool table count at 1.
        addTiltSensor(3, 1, 1001);
        assertEquals(2, changes[2]);
        assertEquals(1, changes[1]);
    }

    /**
     * With a null handler, onChange runs on the thread that sends the notification, so each count
     * is already updated when the call that caused it returns.
     */
    private static ContentObserver counter(final int[] changes, final int index) {
        return new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[index]++;
            }
        };
    }
}
