/*
 * Keeps registered listeners in a copy-on-write list, so sendConfig and sendData loop over a
 * snapshot while listeners register or unregister. Registering the same listener twice keeps one
 * entry. The public fields are returned just as the caller set them. Laser status reads as not
 * configured until setLaserMounted is called. Tilt rotator and coupler values go to and from the
 * provider's tables through the content resolver. resetTiltRotator writes a new TiltRotator with
 * only the current snap interval set.
 */
package se.zalredex.assist.stub;

import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import se.zalredex.assist.common.Point3D;
import se.zalredex.assist.linkage.AngleSensorConfigData;
import se.zalredex.assist.linkage.CylinderConfigData;
import se.zalredex.assist.linkage.DemolitionBoomsetConfirmation;
import se.zalredex.assist.linkage.GenericSensorData;
import se.zalredex.assist.linkage.ILinkageListener;
import se.zalredex.assist.linkage.ILinkageService;
import se.zalredex.assist.linkage.LinkageConfigData;
import se.zalredex.assist.linkage.LinkageManager;
import se.zalredex.assist.linkage.PressureConfigData;
import se.zalredex.assist.linkage.TiltCoupler;
import se.zalredex.assist.linkage.TiltRotator;
import se.zalredex.assist.linkage.TmiCalibrationFactor;
import se.zalredex.assist.linkage.ToolContract;
import se.zalredex.assist.linkage.ValidAngleLimitsData;
import se.zalredex.assist.sensor.AngleData;
import se.zalredex.assist.sensor.PressureData;

/**
 * Stand-in for the Assist app's linkage service (id 1). Its caller sends configurations and data
 * to the registered listeners and sets the values the service answers; it is not part of the
 * library.
 */
public class LinkageServiceStub extends ILinkageService.Stub {
    private final Context context;
    private final List<ILinkageListener> listeners = new CopyOnWriteArrayList<>();
    private Boolean laserMounted;
    public List<PressureConfigData> pressureConfigData;
    public List<ValidAngleLimitsData> validAngleLimitsData;
    public TmiCalibrationFactor tmiCalibrationFactor;
    public DemolitionBoomsetConfirmation demolitionBoomsetConfirmation;
    public int tiltRotatorStatus;
    public GenericSensorData softSensorData;
    public boolean infoDiagnostics;

    LinkageServiceStub(Context context) {
        this.context = context;
    }

    /** Sends a configuration to every registered listener. */
    public void sendConfig(List<LinkageConfigData> links, List<AngleSensorConfigData> sensors,
                           List<CylinderConfigData> cylinders, int sqi, int perm) throws RemoteException {
        for (ILinkageListener listener : listeners) {
            listener.onConfigChange(links, sensors, cylinders, sqi, perm);
        }
    }

    /** Sends a data snapshot to every registered listener. */
    public void sendData(List<AngleData> anglesAbs, List<AngleData> anglesRel, List<Point3D> positions,
                         List<PressureData> pressures, double headingDrift) throws RemoteException {
        for (ILinkageListener listener : listeners) {
            listener.onDataChange(anglesAbs, anglesRel, positions, pressures, headingDrift);
        }
    }

    @Override
    public void registerLinkageListener(ILinkageListener listener, int rate) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterLinkageListener(ILinkageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public List<PressureConfigData> getPressureConfigData() {
        return pressureConfigData;
    }

    @Override
    public List<ValidAngleLimitsData> getValidAngleLimitsData() {
        return validAngleLimitsData;
    }

    @Override
    public TmiCalibrationFactor getTmiCalibrationFactor() {
        return tmiCalibrationFactor;
    }

    @Override
    public DemolitionBoomsetConfirmation getDemolitionBoomsetConfirmation() {
        return demolitionBoomsetConfirmation;
    }

    @Override
    public TiltRotator getTiltRotator() {
        TiltRotator tiltRotator = new TiltRotator();
        try (Cursor cursor = context.getContentResolver().query(ToolContract.TILTROTATOR_URI,
                new String[]{"tilt", "rotation", "snapinterval"}, null, null, null)) {
            cursor.moveToFirst();
            tiltRotator.tilt = cursor.getFloat(0);
            tiltRotator.rotation = cursor.getFloat(1);
            tiltRotator.snapInterval = cursor.getInt(2);
        }
        return tiltRotator;
    }

    @Override
    public TiltRotator resetTiltRotator() {
        return tiltRotatorReset(getTiltRotator().snapInterval);
    }

    @Override
    public TiltRotator tiltRotatorReset(int interval) {
        TiltRotator tiltRotator = new TiltRotator();
        tiltRotator.snapInterval = interval;
        context.getContentResolver().update(ToolContract.TILTROTATOR_URI, tiltRotator.toContentValues(), null, null);
        return tiltRotator;
    }

    @Override
    public int getTiltRotatorStatus() {
        return tiltRotatorStatus;
    }

    @Override
    public TiltCoupler getTiltCoupler() {
        TiltCoupler tiltCoupler = new TiltCoupler();
        try (Cursor cursor = context.getContentResolver().query(ToolContract.TILT_COUPLER_URI,
                new String[]{"enabled", "tiltoffset"}, null, null, null)) {
            cursor.moveToFirst();
            tiltCoupler.enabled = cursor.getInt(0) != 0;
            tiltCoupler.tiltOffset = cursor.getFloat(1);
        }
        return tiltCoupler;
    }

    @Override
    public int getLaserMountedStatus() {
        if (laserMounted == null) {
            return LinkageManager.LASER_NOT_CONFIG;
        }
        return laserMounted ? LinkageManager.LASER_CONFIG_AND_MOUNTED : LinkageManager.LASER_CONFIG_AND_NOT_MOUNTED;
    }

    @Override
    public void setLaserMounted(boolean mounted) {
        laserMounted = mounted;
    }

    @Override
    public void updateSoftSensorData(GenericSensorData data) {
        softSensorData = data;
    }

    @Override
    public void enableInfoDiagnostics() {
        infoDiagnostics = true;
    }
}
