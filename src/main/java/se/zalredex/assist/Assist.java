package se.zalredex.assist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The connection to the Assist app, one per application context. The first listener binds the
 * Assist service; every listener is told when it is connected and when it is lost.
 */
public class Assist {
    private static final String LOG_TAG = "Assist";

    /** The action of the Assist app's service. */
    public static final String SERVICE_ACTION = "se.zalredex.assist.action.ASSIST_SERVICE";
    /** The package of the Assist app. */
    public static final String SERVICE_PACKAGE = "se.zalredex.assist.service";

    public interface AssistConnectionListener {
        void onConnect(@NonNull Assist assist);

        void onDisconnect(@NonNull Assist assist);
    }

    private static final Map<Context, Assist> providers = new HashMap<>();

    private final Context appContext;
    private final List<AssistConnectionListener> listeners = new ArrayList<>();
    private IAssistService service;
    private boolean bound;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IAssistService.Stub.asInterface(binder);
            // A copy is iterated, so a listener may call connect or release from its callback
            // without a ConcurrentModificationException.
            for (AssistConnectionListener listener : new ArrayList<>(listeners)) {
                listener.onConnect(Assist.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The field is cleared before the listeners run, so getService returns null inside
            // onDisconnect.
            service = null;
            for (AssistConnectionListener listener : new ArrayList<>(listeners)) {
                listener.onDisconnect(Assist.this);
            }
        }
    };

    private Assist(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Returns the connection of the application that the context belongs to.
     */
    public static synchronized Assist serviceProvider(Context context) {
        // The key must be the application context, so that all of an app's contexts share one
        // binding; the given context is used when it has none.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Assist assist = providers.get(appContext);
        if (assist == null) {
            assist = new Assist(appContext);
            providers.put(appContext, assist);
        }
        return assist;
    }

    /**
     * Adds the listener; it is called at once when the service is already bound, otherwise when
     * the binding, which the first listener starts, completes.
     */
    public void connect(AssistConnectionListener listener) {
        // A listener added twice is ignored, so it is called once and needs only one release.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (service != null) {
            listener.onConnect(this);
        } else if (!bound) {
            Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
            // When bindService fails, bound stays false, and the next connect tries again.
            bound = appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (!bound) {
                Log.e(LOG_TAG, "Binding the Assist service failed");
            }
        }
    }

    /**
     * Removes the listener and tells it that it is disconnected; the last one unbinds the service.
     */
    public void release(AssistConnectionListener listener) {
        if (!listeners.remove(listener)) {
            return;
        }
        // The listener itself is told, even while the service stays bound for the others.
        listener.onDisconnect(this);
        // unbindService does not call onServiceDisconnected, so service is cleared here.
        if (listeners.isEmpty() && bound) {
            appContext.unbindService(serviceConnection);
            bound = false;
            service = null;
        }
    }

    /**
     * Returns the binder of the Assist service with the given id, or null when it is not bound or
     * the call fails.
     */
    public IBinder getService(int id) {
        // The field is read once, so a disconnect between the check and the call cannot turn it
        // null.
        IAssistService current = service;
        if (current == null) {
            return null;
        }
        try {
            return current.getService(id);
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "getService " + id + ": " + e);
            return null;
        }
    }
}
