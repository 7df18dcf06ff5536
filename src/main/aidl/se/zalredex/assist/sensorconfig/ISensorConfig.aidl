package se.zalredex.assist.sensorconfig;

/** The Assist app's sensor configuration service, service id 4. */
interface ISensorConfig {
    void useAngleLiveAccBias(boolean enabled);
    boolean isAngleLiveAccBiasEnabled();
    void setAngleUpdatePeriod(int period);
    int getAngleUpdatePeriod();
    void setLinearAccelerationUpdatePeriod(int period);
    int getLinearAccelerationUpdatePeriod();
}
