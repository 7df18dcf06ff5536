/*
 * Checks that SensorConfigManager passes settings to the service that AssistServiceStub provides
 * only between connect and disconnect. Before connect and after disconnect, setters return false,
 * getters return -1 and the bias flag reads false.
 */
package se.zalredex.assist.sensorconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import se.zalredex.assist.stub.AssistServiceStub;

@RunWith(RobolectricTestRunner.class)
public class SensorConfigManagerTest {

    @Test
    public void settingsReachTheServiceOnlyWhileConnected() {
        Application app = RuntimeEnvironment.getApplication();
        AssistServiceStub.start(app);
        SensorConfigManager manager = new SensorConfigManager(app);
        // Before connect, every setter returns false and the period getter returns -1.
        assertFalse(manager.useAngleLiveAccBias(true));
        assertFalse(manager.setAngleUpdatePeriod(20));
        assertEquals(-1, manager.getAngleUpdatePeriod());

        manager.connect();
        // Running the main looper's queued tasks finishes the connection, so isServiceReady is
        // true on the next line.
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isServiceReady());
        assertFalse(manager.isAngleLiveAccBiasEnabled());
        assertTrue(manager.useAngleLiveAccBias(true));
        assertTrue(manager.isAngleLiveAccBiasEnabled());
        assertTrue(manager.setAngleUpdatePeriod(20));
        assertTrue(manager.setLinearAccelerationUpdatePeriod(50));
        assertEquals(20, manager.getAngleUpdatePeriod());
        assertEquals(50, manager.getLinearAccelerationUpdatePeriod());

        manager.disconnect();
        assertFalse(manager.isServiceReady());
        // After disconnect, the values set while connected are no longer reported.
        assertFalse(manager.isAngleLiveAccBiasEnabled());
        assertEquals(-1, manager.getLinearAccelerationUpdatePeriod());
        assertFalse(manager.setLinearAccelerationUpdatePeriod(10));
    }
}
