/*
 * Checks LinkageManager against the service started by AssistServiceStub under Robolectric,
 * counting listener callbacks in two fields. setUp gives each test a connected manager with the
 * counting listener registered. The helpers push a configuration or a snapshot and idle the main
 * looper, so callbacks have run before the assertions. Refusals are checked by their exact
 * LinkageException message, and expected values are computed from the link index, the axis and
 * STEP.
 */
package se.zalredex.assist.linkage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static se.zalredex.assist.linkage.LinkageManager.DEGREES_ABSOLUTE;
import static se.zalredex.assist.linkage.LinkageManager.DEGREES_RELATIVE;
import static se.zalredex.assist.linkage.LinkageManager.RADIANS_ABSOLUTE;
import static se.zalredex.assist.linkage.LinkageManager.RADIANS_RELATIVE;
import static se.zalredex.assist.linkage.Linkages.ALL_PERMISSIONS;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.zalredex.assist.sensor.AngleData;
import se.zalredex.assist.stub.AssistServiceStub;
import se.zalredex.assist.stub.LinkageServiceStub;

@RunWith(RobolectricTestRunner.class)
public class LinkageManagerTest {
    /** Tags in the order the service sends them: the main linkage 0 to 10 sits at indices 1 to 3. */
    private static final int[] TAGS = {30, 0, 5, 10, 20};
    /**
     * The tests expect entry i of the absolute angle list to hold i * STEP, and of the relative
     * list i * STEP / 2, where i is the link index * 3 + the axis.
     */
    private static final float STEP = 0.1f;

    private LinkageServiceStub service;
    private LinkageManager manager;
    private int configChanges;
    private int dataChanges;
    private final LinkageManager.OnChangeListener listener = new LinkageManager.OnChangeListener() {
        @Override
        public void onDataChanged() {
            dataChanges++;
        }

        @Override
        public void onConfigChanged() {
            configChanges++;
        }
    };

    /**
     * Lets each lambda throw the checked LinkageException, which Runnable cannot; any other
     * exception escapes assertRefused and fails the test.
     */
    private interface Read {
        Object run() throws LinkageException;
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        service = AssistServiceStub.start(app);
        manager = new LinkageManager(app);
        manager.registerOnChangeListener(listener);
        manager.connect(LinkageManager.UPDATE_RATE_FASTER);
        ShadowLooper.idleMainLooper();
    }

    private void configure(int perm, int sqi, int... tags) throws Exception {
        // The sensor and cylinder lists stay empty; only the tags, the sqi and the permission bits
        // vary between tests.
        service.sendConfig(Linkages.links(tags), new ArrayList<AngleSensorConfigData>(),
                new ArrayList<CylinderConfigData>(), sqi, perm);
        // Runs the work queued on the main looper, so configChanges and the manager state reflect
        // this configuration before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private void sendData(int links) throws Exception {
        // The half-step list is what the relative formats return; the pressures give 150 at index
        // 0 and 200 at index 1, and the heading drift is 0.25.
        service.sendData(Linkages.angles(links, STEP), Linkages.angles(links, STEP / 2),
                Linkages.points(links), Linkages.pressures(150f, 200f), 0.25);
        ShadowLooper.idleMainLooper();
    }

    private static void assertRefused(String message, Read read) {
        try {
            read.run();
            // fail throws an AssertionError, which the LinkageException catch does not swallow, so
            // a read that succeeds fails the test.
            fail("expected: " + message);
        } catch (LinkageException e) {
            // The message must match exactly, so refusals of the same read are told apart, such as
            // a missing permission versus data not yet available.
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void configurationReachesTheListener() throws Exception {
        List<AngleSensorConfigData> sensors = Collections.singletonList(new AngleSensorConfigData());
        List<CylinderConfigData> cylinders = Collections.singletonList(new CylinderConfigData());
        service.sendConfig(Linkages.links(TAGS), sensors, cylinders, 1, ALL_PERMISSIONS);
        ShadowLooper.idleMainLooper();

        assertEquals(1, configChanges);
        assertEquals(5, manager.getLinkageConfigData().size());
        assertEquals("link10", manager.getLinkageConfigData(10).name);
        // assertSame: the getters hand back the very list objects given to sendConfig.
        assertSame(sensors, manager.getAngleSensorConfigData());
        assertSame(cylinders, manager.getCylinderConfigData());
        // Expected to keep tags 0 to 10 in index order, three entries from type 0 to type 10,
        // leaving out tags 30 and 20.
        List<LinkageConfigData> main = manager.getMainLinkage();
        assertEquals(3, main.size());
        assertEquals(0, main.get(0).type);
        assertEquals(10, main.get(2).type);
        assertEquals(4, manager.getLinkageIndex(20));
        assertEquals(1, manager.getLinkageSqi());
    }

    @Test
    public void liveDataReachesTheListenerInEveryFormat() throws Exception {
        configure(ALL_PERMISSIONS, 1, TAGS);
        // Data for all five links matches the configured size, so it is accepted and fires one
        // onDataChanged.
        sendData(TAGS.length);

        assertEquals(1, dataChanges);
        // Index 6 is link index 2 (tag 5), axis 0, so the absolute angle is 6 * STEP = 0.6 rad and
        // the relative one 0.3 rad.
        assertEquals(6 * STEP, manager.getAngleDataList(RADIANS_ABSOLUTE).get(6).angle, 1e-6);
        assertEquals(6 * STEP / 2, manager.getAngleDataList(RADIANS_RELATIVE).get(6).angle, 1e-6);
        // The degree formats convert both angle and speed: 0.6 rad is about 34.4 degrees, and a
        // speed of STEP rad is about 5.73 degrees.
        assertEquals(Math.toDegrees(6 * STEP), manager.getAngleDataList(DEGREES_ABSOLUTE).get(6).angle, 1e-3);
        assertEquals(Math.toDegrees(STEP), manager.getAngleDataList(DEGREES_ABSOLUTE).get(6).angleSpeed, 1e-3);
        // Tags 5 to 10 are link indices 2 and 3, two links of three axes each, so six entries
        // starting at list index 6.
        List<AngleData> slice = manager.getAngleDataList(5, 10, DEGREES_RELATIVE);
        assertEquals(6, slice.size());
        assertEquals(Math.toDegrees(6 * STEP / 2), slice.get(0).angle, 1e-3);
        // Tag 10 is link index 3 and AXIS_RZ is 2, so the list index is 3 * 3 + 2 = 11 and the
        // angle is 11 * STEP.
        AngleData rz = manager.getAngleData(10, RADIANS_ABSOLUTE, AngleData.AXIS_RZ);
        assertEquals(11 * STEP, rz.angle, 1e-6);
        assertEquals(AngleData.AXIS_RZ, rz.axis);
        // Nine entries, three axes for each of the three main links, start at list index 3, so the
        // first is toDegrees(0.3), about 17.2 degrees.
        List<AngleData> main = manager.getMainLinkageAngles(DEGREES_ABSOLUTE);
        assertEquals(9, main.size());
        assertEquals(Math.toDegrees(3 * STEP), main.get(0).angle, 1e-3);
        // Tag 20 is index 4, and the expected x equals that index; for the range from tag 5 to tag
        // 10, the first point, at index 2, is expected to have z -2.0.
        assertEquals(4.0, manager.getLinkagePosition(20).x, 0);
        assertEquals(5, manager.getLinkagePositionList().size());
        List<se.zalredex.assist.common.Point3D> positions = manager.getLinkagePositions(5, 10);
        assertEquals(2, positions.size());
        assertEquals(-2.0, positions.get(0).z, 0);
        assertEquals(200f, manager.getPressureDataList().get(1).pressure, 0);
        assertEquals(0.25, manager.getHeadingDrift(), 0);
    }

    @Test
    public void eachGetterRefusesWithoutItsPermissionBits() throws Exception {
        // With permission 0 but a valid configuration and data, each read below can only fail on
        // permission.
        configure(0, 1, TAGS);
        sendData(TAGS.length);
        String missing = "Missing permission";
        assertRefused(missing, () -> manager.getLinkageConfigData());
        assertRefused(missing, () -> manager.getAngleSensorConfigData());
        assertRefused(missing, () -> manager.getMainLinkage());
        assertRefused(missing, () -> manager.getCylinderConfigData());
        assertRefused(missing, () -> manager.getAngleDataList(RADIANS_ABSOLUTE));
        assertRefused(missing, () -> manager.getAngleDataList(0, 10, RADIANS_ABSOLUTE));
        assertRefused(missing, () -> manager.getAngleData(0, RADIANS_ABSOLUTE, 0));
        assertRefused(missing, () -> manager.getLinkagePosition(0));
        assertRefused(missing, () -> manager.getLinkagePositionList());
        assertRefused(missing, () -> manager.getLinkagePositions(0, 10));
        assertRefused(missing, () -> manager.getPressureDataList());
        assertRefused(missing, () -> manager.getHeadingDrift());

        // Either of the two config bits opens the configuration; the main linkage angles need
        // the main linkage bit and an angle bit.
        configure(0x80, 1, TAGS);
        assertEquals(5, manager.getLinkageConfigData().size());
        // 0x100 | 4, which is 260, still opens the configuration but not the main linkage angles.
        configure(0x100 | 4, 1, TAGS);
        assertEquals(5, manager.getLinkageConfigData().size());
        // A new configuration makes earlier data invalid, so data is sent again; that leaves the
        // permission as the only thing missing.
        sendData(TAGS.length);
        assertRefused(missing, () -> manager.getMainLinkageAngles(RADIANS_ABSOLUTE));
        configure(1, 1, TAGS);
        sendData(TAGS.length);
        assertRefused(missing, () -> manager.getMainLinkageAngles(RADIANS_ABSOLUTE));
    }

    @Test
    public void anInvalidOrMissingConfigurationIsRefused() throws Exception {
        // With sqi 0 the configuration counts as not yet available, even though the tags were
        // sent.
        configure(ALL_PERMISSIONS, 0, TAGS);
        assertRefused("Config not available yet", () -> manager.getLinkageConfigData());
        assertRefused("Config not available yet", () -> manager.getAngleDataList(RADIANS_ABSOLUTE));
        // Tag 0 is in TAGS, yet the lookup fails as an unknown link, so no index is available from
        // a configuration with sqi 0.
        assertRefused(new LinkageException(0).getMessage(), () -> manager.getLinkageIndex(0));

        // A negative sqi, here -1, is reported as an invalid configuration instead.
        configure(ALL_PERMISSIONS, -1, TAGS);
        assertRefused("Config invalid", () -> manager.getCylinderConfigData());
        assertRefused("Config invalid", () -> manager.getLinkagePositionList());

        // A configuration without the main linkage tags has no main linkage.
        configure(ALL_PERMISSIONS, 1, 0, 5, 20);
        assertRefused("Main linkage not available", () -> manager.getMainLinkage());
        // Three links of data match the three-link configuration, so the refusal comes from the
        // missing main linkage, not from missing data.
        sendData(3);
        assertRefused("Main linkage not available", () -> manager.getMainLinkageAngles(DEGREES_ABSOLUTE));
    }

    @Test
    public void unknownLinksFormatsAxesAndReversedSelectionsAreRefused() throws Exception {
        configure(ALL_PERMISSIONS, 1, TAGS);
        sendData(TAGS.length);
        // Tag 7 is not in TAGS; building the message from the int constructor gives "Unknown link
        // 7".
        String unknown = new LinkageException(7).getMessage();
        assertRefused(unknown, () -> manager.getLinkageIndex(7));
        assertRefused(unknown, () -> manager.getAngleData(7, RADIANS_ABSOLUTE, 0));
        assertRefused(unknown, () -> manager.getAngleDataList(0, 7, RADIANS_ABSOLUTE));
        assertRefused(unknown, () -> manager.getLinkagePosition(7));
        assertRefused(unknown, () -> manager.getLinkagePositions(7, 10));
        assertRefused("Unknown angle format 4", () -> manager.getAngleDataList(4));
        assertRefused("Unknown angle format -1", () -> manager.getAngleData(0, -1, 0));
        assertRefused("Unknown angle format 4", () -> manager.getAngleDataList(0, 10, 4));
        // Axis 3 is one past the last AngleData axis code, AXIS_RZ, which is 2.
        assertRefused("Unknown axis 3", () -> manager.getAngleData(0, RADIANS_ABSOLUTE, 3));
        // Tag 10 sits at index 3 and tag 5 at index 2, so a range from 10 to 5 runs backwards and
        // is refused.
        assertRefused("Reverted selection", () -> manager.getAngleDataList(10, 5, RADIANS_ABSOLUTE));
    }

    @Test
    public void dataIsRefusedUntilASnapshotOfTheConfiguredSizeArrives() throws Exception {
        sendData(TAGS.length);
        assertEquals(0, dataChanges);
        configure(ALL_PERMISSIONS, 1, TAGS);
        // Configured but with no data since, so each data getter reports the data as not yet
        // available.
        assertRefused("Data not available yet", () -> manager.getAngleDataList(RADIANS_ABSOLUTE));
        assertRefused("Data not available yet", () -> manager.getLinkagePosition(0));
        assertRefused("Data not available yet", () -> manager.getPressureDataList());

        // A snapshot of another size is dropped without a callback.
        sendData(TAGS.length - 1);
        assertEquals(0, dataChanges);
        // The dropped snapshot leaves the data state as it was, so the main linkage angles are
        // still refused as not yet available.
        assertRefused("Data not available yet", () -> manager.getMainLinkageAngles(RADIANS_ABSOLUTE));

        sendData(TAGS.length);
        assertEquals(1, dataChanges);
        // A new configuration makes the data invalid again.
        configure(ALL_PERMISSIONS, 1, TAGS);
        assertRefused("Data not available yet", () -> manager.getAngleData(0, RADIANS_ABSOLUTE, 0));
    }

    @Test
    public void pressureConfigurationAndAngleLimitsAreFetchedOnce() {
        // A service with no answer yet is asked again on the next call.
        assertNull(manager.getPressureConfigData());
        assertNull(manager.getValidAngleLimitsData());
        PressureConfigData pressure = new PressureConfigData();
        pressure.linkageId = 3;
        service.pressureConfigData = Collections.singletonList(pressure);
        ValidAngleLimitsData limits = new ValidAngleLimitsData(1, 2, -30f, 60f);
        service.validAngleLimitsData = Collections.singletonList(limits);

        // The first non-null answer is handed back as the same objects.
        assertSame(pressure, manager.getPressureConfigData().get(0));
        assertSame(limits, manager.getValidAngleLimitsData().get(0));
        service.pressureConfigData = new ArrayList<>();
        service.validAngleLimitsData = new ArrayList<>();
        // Emptying the service's lists changes nothing: after a non-null answer, the manager keeps
        // that answer and does not ask again.
        assertEquals(1, manager.getPressureConfigData().size());
        assertEquals(1, manager.getValidAngleLimitsData().size());
    }

    @Test
    public void tmiFactorAndBoomsetConfirmationDefaultWhenTheServiceHasNone() {
        // With nothing from the service, the getters still return objects, with factor 0 and
        // confirmed false, so callers need no null check.
        assertEquals(0f, manager.getTmiCalibrationFactor().factor, 0);
        assertFalse(manager.getDemolitionBoomsetConfirmation().confirmed);

        service.tmiCalibrationFactor = new TmiCalibrationFactor();
        service.tmiCalibrationFactor.factor = 1.5f;
        service.demolitionBoomsetConfirmation = new DemolitionBoomsetConfirmation();
        service.demolitionBoomsetConfirmation.confirmed = true;
        // Values set on the service afterwards are seen at once, unlike the pressure configuration
        // and angle limits, which are kept after the first answer.
        assertEquals(1.5f, manager.getTmiCalibrationFactor().factor, 0);
        assertTrue(manager.getDemolitionBoomsetConfirmation().confirmed);
    }

    @Test
    public void tiltRotatorIsStoredReadAndReset() {
        TiltRotator tiltRotator = new TiltRotator();
        tiltRotator.tilt = 12.5f;
        tiltRotator.rotation = 90f;
        tiltRotator.snapInterval = 5;
        assertTrue(manager.setTiltRotator(tiltRotator));
        TiltRotator stored = manager.getTiltRotator();
        assertEquals(12.5f, stored.tilt, 0);
        assertEquals(90f, stored.rotation, 0);

        // The reset returns the new state: tilt 0, with the given snap interval stored, here 2
        // from SNAP_TWO_DEGREES.
        TiltRotator reset = manager.tiltRotatorReset(TiltRotator.SNAP_TWO_DEGREES);
        assertEquals(0f, reset.tilt, 0);
        assertEquals(TiltRotator.SNAP_TWO_DEGREES, manager.getTiltRotator().snapInterval);
        manager.setTiltRotator(tiltRotator);
        assertEquals(0f, manager.resetTiltRotator().rotation, 0);
        assertEquals(0f, manager.getTiltRotator().tilt, 0);

        // The status comes straight from the service field, 3 here, without any set call through
        // the manager.
        service.tiltRotatorStatus = 3;
        assertEquals(3, manager.getTiltRotatorStatus());
    }

    @Test
    public void tiltCouplerIsStoredAndRead() {
        TiltCoupler coupler = new TiltCoupler();
        coupler.enabled = true;
        coupler.tiltOffset = 4.5f;
        assertTrue(manager.setTiltCoupler(coupler));
        TiltCoupler stored = manager.getTiltCoupler();
        assertTrue(stored.enabled);
        assertEquals(4.5f, stored.tiltOffset, 0);
    }

    @Test
    public void laserMountingIsReported() {
        // Before any setLaserMounted call the laser is not configured; after either value it
        // counts as configured, mounted or not.
        assertEquals(LinkageManager.LASER_NOT_CONFIG, manager.getLaserMountedStatus());
        assertTrue(manager.setLaserMounted(true));
        assertEquals(LinkageManager.LASER_CONFIG_AND_MOUNTED, manager.getLaserMountedStatus());
        manager.setLaserMounted(false);
        assertEquals(LinkageManager.LASER_CONFIG_AND_NOT_MOUNTED, manager.getLaserMountedStatus());
    }

    @Test
    public void softSensorDataAndInfoDiagnosticsReachTheService() {
        GenericSensorData data = new GenericSensorData();
        data.value = 7f;
        assertTrue(manager.updateSoftSensorData(data));
        assertSame(data, service.softSensorData);
        assertTrue(manager.enableInfoDiagnostics());
        assertTrue(service.infoDiagnostics);

        manager.disconnect();
        // After disconnect there is no service, so the call reports false rather than throwing.
        assertFalse(manager.enableInfoDiagnostics());
    }

    @Test
    public void noCallbacksAfterUnregisterOrDisconnect() throws Exception {
        manager.unregisterOnChangeListener();
        configure(ALL_PERMISSIONS, 1, TAGS);
        assertEquals(0, configChanges);

        manager.registerOnChangeListener(listener);
        configure(ALL_PERMISSIONS, 1, TAGS);
        assertEquals(1, configChanges);
        manager.disconnect();
        ShadowLooper.idleMainLooper();
        configure(ALL_PERMISSIONS, 1, TAGS);
        sendData(TAGS.length);
        assertEquals(1, configChanges);
        // dataChanges stays 0 even though the data matches the five-link configuration, because
        // the disconnected manager receives nothing.
        assertEquals(0, dataChanges);
        assertNull(manager.getTiltRotator());

        // A listener registered once, as in onStart, is served again after the next connect.
        manager.connect();
        ShadowLooper.idleMainLooper();
        configure(ALL_PERMISSIONS, 1, TAGS);
        // Two configuration callbacks in total, one before disconnect and one after reconnect; the
        // sends made while disconnected added none.
        assertEquals(2, configChanges);
    }
}
