package se.zalredex.assist.linkage;

import se.zalredex.assist.linkage.DemolitionBoomsetConfirmation;
import se.zalredex.assist.linkage.GenericSensorData;
import se.zalredex.assist.linkage.ILinkageListener;
import se.zalredex.assist.linkage.PressureConfigData;
import se.zalredex.assist.linkage.TiltCoupler;
import se.zalredex.assist.linkage.TiltRotator;
import se.zalredex.assist.linkage.TmiCalibrationFactor;
import se.zalredex.assist.linkage.ValidAngleLimitsData;

/** The Assist app's linkage service, service id 1. */
interface ILinkageService {
    void registerLinkageListener(ILinkageListener listener, int rate);
    void unregisterLinkageListener(ILinkageListener listener);
    List<PressureConfigData> getPressureConfigData();
    List<ValidAngleLimitsData> getValidAngleLimitsData();
    TmiCalibrationFactor getTmiCalibrationFactor();
    DemolitionBoomsetConfirmation getDemolitionBoomsetConfirmation();
    TiltRotator getTiltRotator();
    TiltRotator resetTiltRotator();
    TiltRotator tiltRotatorReset(int interval);
    int getTiltRotatorStatus();
    TiltCoupler getTiltCoupler();
    int getLaserMountedStatus();
    void setLaserMounted(boolean mounted);
    void updateSoftSensorData(in GenericSensorData data);
    void enableInfoDiagnostics();
}
