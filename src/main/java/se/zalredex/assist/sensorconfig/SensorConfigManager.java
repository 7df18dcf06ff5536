package se.zalredex.assist.sensorconfig;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;

import se.zalredex.assist.Assist;

/**
 * A helper class to use Assist's sensor configuration service.
 */
public class SensorConfigManager {
    private static final String TAG = "SensorConfigManager";

    private final Context appContext;
    private ISensorConfig sensConfService;

    /**
     * Holds the service only while connected; onDisconnect sets it back to null, which every call
     * below checks first.
     */
    private final Assist.AssistConnectionListener connectionCallback = new Assist.AssistConnectionListener() {
        @Override
        public void onConnect(@NonNull Assist assist) {
            // 4 is the sensor configuration service id
            IBinder binder = assist.getService(4);
            sensConfService = ISensorConfig.Stub.asInterface(binder);
        }

        @Override
        public void onDisconnect(@NonNull Assist assist) {
            sensConfService = null;
        }
    };


    public SensorConfigManager(Context appC) {
        appContext = appC;
    }

    /**
     * Becomes true only after onConnect has run, so calls made right after connect() can still
     * fail.
     */
    public boolean isServiceReady() {
        return sensConfService != null;
    }

    /**
     * Connect to the required Assist service
     */
    public void connect() {
        Assist.serviceProvider(appContext).connect(connectionCallback);
    }

    /**
     * Disconnect from Assist service
     */
    public void disconnect() {
        Assist.serviceProvider(appContext).release(connectionCallback);
    }

    /**
     * Enables or disables the live linear acceleration bias in the angle estimation.
     *
     * @param enabled state to set
     * @return true if the request was passed to the service
     */
    public boolean useAngleLiveAccBias(boolean enabled) {
        // Returns false both when not connected and when the remote call throws; a true result
        // only means the call returned without an exception.
        boolean isSuccess = false;
        try {
            if (sensConfService != null) {
                sensConfService.useAngleLiveAccBias(enabled);
                isSuccess = true;
            } else {
                Log.i(TAG, "service not ready");
            }
        } catch (Exception e) {
            Log.e(TAG, "setImuAccBias: failed" + e);
        }
        return isSuccess;
    }


    /**
     * Query if live acc bias functionality is enabled
     *
     * @return enabled state
     */
    public boolean isAngleLiveAccBiasEnabled() {
        // False can mean disabled, not connected or a failed call; callers cannot tell these apart
        // from the result.
        boolean res = false;
        try {
            if (sensConfService != null) {
                res = sensConfService.isAngleLiveAccBiasEnabled();
            } else {
                Log.i(TAG, "service not ready");
            }
        } catch (Exception e) {
            Log.e(TAG, "Remote service disappeared");
        }
        return res;
    }

    /**
     * Sets the angle update period.
     *
     * @param period update period
     * @return true if the request was passed to the service
     */
    public boolean setAngleUpdatePeriod(int period) {
        boolean isSuccess = false;
        try {
            if (sensConfService != null) {
                sensConfService.setAngleUpdatePeriod(period);
                isSuccess = true;
            } else {
                Log.i(TAG, "service not ready");
            }
        } catch (Exception e) {
            Log.e(TAG, "Remote service disappeared");
        }
        return isSuccess;
    }

    /**
     * Returns the angle update period set by the service.
     *
     * @return update period, or -1 if it could not be read
     */
    public int getAngleUpdatePeriod() {
        // -1 stands for "not read", both when there is no service and when the remote call throws.
        int period = -1;
        try {
            if (sensConfService != null) {
                period = sensConfService.getAngleUpdatePeriod();
            } else {
                Log.i(TAG, "service not ready");
            }
        } catch (Exception e) {
            Log.e(TAG, "Remote service disappeared");
        }
        return period;
    }

    /**
     * Sets the linear acceleration update period.
     *
     * @param period update period
     * @return true if the request was passed to the service
     */
    public boolean setLinearAccelerationUpdatePeriod(int period) {
        boolean isSuccess = false;
        try {
            if (sensConfService != null) {
                sensConfService.setLinearAccelerationUpdatePeriod(period);
                isSuccess = true;
            } else {
                Log.i(TAG, "service not ready");
            }
        } catch (Exception e) {
            Log.e(TAG, "Remote service disappeared");
        }
        return isSuccess;
    }

    /**
     * Returns the linear acceleration update period set by the service.
     *
     * @return update period, or -1 if it could not be read
     */
    public int getLinearAccelerationUpdatePeriod() {
        // Same -1 rule as getAngleUpdatePeriod: not connected and failed call both give -1.
        int period = -1;
        try {
            if (sensConfService != null) {
                period = sensConfService.getLinearAccelerationUpdatePeriod();
            } else {
                Log.i(TAG, "service not ready");
            }
        } catch (Exception e) {
            Log.e(TAG, "Remote service disappeared");
        }
        return period;
    }
}
