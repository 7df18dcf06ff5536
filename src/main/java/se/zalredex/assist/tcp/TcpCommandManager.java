/*
 * Sends text commands to the Assist service with id 7 and passes any reply back to the caller.
 * connect() registers the shared listener; onConnect turns the service binder into an IOTcpCommand
 * proxy, and onDisconnect clears it, so isReady() is true only between those two events.
 * writeCommand sends each command with its own binder callback, and the reply reaches the caller's
 * CommandCallback only when a response was requested.
 */
package se.zalredex.assist.tcp;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;

import se.zalredex.assist.Assist;

public class TcpCommandManager {
    private static final String LOG_TAG = "TcpCommandManager";

    public interface CommandCallback {
        void onResult(String result);
    }

    private final Context appContext;

    private IOTcpCommand tcpCommandService;

    /**
     * The same listener instance goes to both connect() and release(), so the provider can match
     * the two calls.
     */
    private final Assist.AssistConnectionListener connectionCallback = new Assist.AssistConnectionListener() {
        @Override
        public void onConnect(@NonNull Assist assist) {
            // 7 is the TCP command service id
            IBinder binder = assist.getService(7);
            tcpCommandService = IOTcpCommand.Stub.asInterface(binder);
            // If no binder came back, the field stays null, so isReady() remains false and
            // writeCommand drops commands.
            if (tcpCommandService == null) {
                Log.e(LOG_TAG, "Getting AssistService interface failed");
            }
        }

        @Override
        public void onDisconnect(@NonNull Assist assist) {
            tcpCommandService = null;
        }
    };


    public TcpCommandManager(Context appC) {
        appContext = appC;
    }

    public void connect() {
        Assist.serviceProvider(appContext).connect(connectionCallback);
    }

    public void disconnect() {
        Assist.serviceProvider(appContext).release(connectionCallback);
    }

    /**
     * Returns whether all needed services of the TcpCommandManager are ready for use.
     */
    public boolean isReady() {
        return tcpCommandService != null;
    }

    /**
     * Before connection, this returns silently: nothing is sent, logged or reported through the
     * callback. callback is only used when isResponseExpected is true, so it may be null
     * otherwise.
     */
    public void writeCommand(String command, boolean isResponseExpected, final CommandCallback callback) {
        if (tcpCommandService == null) {
            return;
        }
        try {
            IOTcpCommandCb cb = new IOTcpCommandCb.Stub() {
                @Override
                public void onResult(String result) {
                    // The reply arrives from the remote service through the binder, not
                    // necessarily on the calling thread.
                    if (isResponseExpected) {
                        callback.onResult(result);
                    }
                }
            };
            tcpCommandService.writeCommand(command, isResponseExpected, cb);
        } catch (Exception e) {
            Log.e(LOG_TAG, "writeCommand failed", e);
        }
    }
}
