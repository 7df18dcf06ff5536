package se.zalredex.assist.linkage;

/**
 * One tilt sensor (IMU) of the tool provider.
 */
public class TiltSensorData {
    /**
     * A plain holder with no Parcel code, unlike the classes that go to the service.
     */
    public int id;
    public int type;
    public int extId;
    public int serialNumber;
    public float offsetX;
    public float offsetY;
    public float offsetZ;
    public byte[] orientation;
    public boolean isActive;
}
