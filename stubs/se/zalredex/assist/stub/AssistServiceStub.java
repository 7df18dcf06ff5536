package se.zalredex.assist.stub;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import se.zalredex.assist.Assist;
import se.zalredex.assist.IAssistService;
import se.zalredex.assist.linkage.ToolContract;
import se.zalredex.assist.position.ProjectionContract;
import se.zalredex.assist.sensorconfig.ISensorConfig;
import se.zalredex.assist.tcp.IOTcpCommand;
import se.zalredex.assist.tcp.IOTcpCommandCb;

/**
 * Stand-in for the Assist app's bound service, which hands out its services by id: 1 linkage,
 * 4 sensor configuration, 7 TCP command. It is not part of the library; start() does the Android
 * system's part under Robolectric.
 */
public class AssistServiceStub extends Service {
    private LinkageServiceStub linkage;
    private final SensorConfigStub sensorConfig = new SensorConfigStub();
    private final TcpCommandStub tcpCommand = new TcpCommandStub();

    private final IAssistService.Stub binder = new IAssistService.Stub() {
        @Override
        public IBinder getService(int id) {
            switch (id) {
                case 1:
                    return linkage;
                case 4:
                    return sensorConfig;
                case 7:
                    return tcpCommand;
                default:
                    return null;
            }
        }
    };

    @Override
    public void onCreate() {
        linkage = new LinkageServiceStub(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Registers the provider for both authorities, makes the intent that Assist binds deliver
     * this service's binder, and returns the linkage service for the caller to drive. Bound
     * service callbacks arrive on the main looper.
     */
    public static LinkageServiceStub start(Application application) {
        Robolectric.setupContentProvider(AssistProviderStub.class,
                ToolContract.AUTHORITY + ";" + ProjectionContract.AUTHORITY);
        AssistServiceStub service = Robolectric.buildService(AssistServiceStub.class).create().get();
        Intent intent = new Intent(Assist.SERVICE_ACTION).setPackage(Assist.SERVICE_PACKAGE);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(Assist.SERVICE_PACKAGE, AssistServiceStub.class.getName()),
                service.onBind(intent));
        return service.linkage;
    }

    /** Stores the live acc bias flag and the two update periods. */
    static class SensorConfigStub extends ISensorConfig.Stub {
        private boolean liveAccBias;
        private int angleUpdatePeriod;
        private int linearAccelerationUpdatePeriod;

        @Override
        public void useAngleLiveAccBias(boolean enabled) {
            liveAccBias = enabled;
        }

        @Override
        public boolean isAngleLiveAccBiasEnabled() {
            return liveAccBias;
        }

        @Override
        public void setAngleUpdatePeriod(int period) {
            angleUpdatePeriod = period;
        }

        @Override
        public int getAngleUpdatePeriod() {
            return angleUpdatePeriod;
        }

        @Override
        public void setLinearAccelerationUpdatePeriod(int period) {
            linearAccelerationUpdatePeriod = period;
        }

        @Override
        public int getLinearAccelerationUpdatePeriod() {
            return linearAccelerationUpdatePeriod;
        }
    }

    /** Plays the machine at the other end of the TCP link: each command is answered with its echo. */
    static class TcpCommandStub extends IOTcpCommand.Stub {
        @Override
        public void writeCommand(String command, boolean isResponseExpected, IOTcpCommandCb cb)
                throws android.os.RemoteException {
            cb.onResult("ACK " + command);
        }
    }
}
