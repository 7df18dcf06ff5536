package se.zalredex.assist.linkage;

import se.zalredex.assist.common.Point3D;
import se.zalredex.assist.linkage.AngleSensorConfigData;
import se.zalredex.assist.linkage.CylinderConfigData;
import se.zalredex.assist.linkage.LinkageConfigData;
import se.zalredex.assist.sensor.AngleData;
import se.zalredex.assist.sensor.PressureData;

/** Callback from the linkage service to LinkageManager. */
oneway interface ILinkageListener {
    void onConfigChange(in List<LinkageConfigData> linkageConfigData,
            in List<AngleSensorConfigData> sensorConfigData,
            in List<CylinderConfigData> cylinderConfigData, int sqi, int perm);
    void onDataChange(in List<AngleData> anglesAbs, in List<AngleData> anglesRel,
            in List<Point3D> positions, in List<PressureData> pressures, double headingDrift);
}
