package se.zalredex.assist.linkage;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.zalredex.assist.Assist;
import se.zalredex.assist.common.Point3D;
import se.zalredex.assist.sensor.AngleData;
import se.zalredex.assist.sensor.PressureData;

/**
 * The Class LinkageManager. Using this class you can read data from connected linkage.
 * Angle data lists are arranged in linkage order with boom first and X,Y,Z direction
 * consecutively.
 * For example: angleList.get(0*3+0) is boom angle x direction.
 * <pre>
 * <b>Usage:</b>
 * LinkageManager linkageManager;
 * int updateRate = LinkageManager.UPDATE_RATE_FASTER;
 * static LinkageManager.OnChangeListener onChangeListener = new LinkageManager.OnChangeListener() {
 * {@literal @} Override
 *  public void onDataChanged() {
 *      try {
 *          List&lt;AngleData&gt; angleList =
 *              linkageManager.getAngleDataList(LinkageManager.DEGREES_ABSOLUTE);
 *          ...
 *      } catch (LinkageException e) {
 *      }
 *  }
 *  {@literal @} Override
 *  public void onConfigChanged() {
 *      try {
 *          List&lt;LinkageConfigData&gt; linkageConfigList =
 *              linkageManager.getLinkageConfigData();
 *          ...
 *          List&lt;CylinderConfigData&gt; cylinderConfigList =
 *              linkageManager.getCylinderConfigData();
 *          ...
 *      } catch (LinkageException e) {
 *          ...
 *      }
 *  }
 * };
 * {@literal @} Override
 * protected void onResume() {
 *    super.onResume();
 *    linkageManager.registerOnChangeListener(onChangeListener);
 *    linkageManager.connect(updateRate);
 * }
 * {@literal @} Override
 * protected void onStop() {
 *    super.onStop();
 *    linkageManager.unregisterOnChangeListener();
 *    linkageManager.disconnect();
 * }
 * <b> or </b>
 * {@literal @} Override
 * protected void onResume() {
 *    super.onResume();
 *    linkageManager.connect(updateRate);
 * }
 * {@literal @} Override
 * protected void onPause() {
 *    super.onPause();
 *    linkageManager.disconnect();
 * }
 * {@literal @} Override
 * protected void onStart(){
 *     super.onStart();
 *     linkageManager.registerOnChangeListener(onChangeListener);
 * }
 * {@literal @} Override
 * protected void onStop() {
 *    super.onStop();
 *    linkageManager.unregisterOnChangeListener();
 * }
 * </pre>
 */
public class LinkageManager extends LinkageSupport implements LaserSqi {


    /**
     * The Interface OnChangeListener.
     *
     * Used for connecting a change listener to the Linkage data change. Primarily used by the
     * LinkageManager class.
     */
    public interface OnChangeListener {

        /**
         * Called when data has been changed in the linkage.
         */
        void onDataChanged();

        /**
         * Called when the configuration has been changed in the linkage.
         */
        void onConfigChanged();
    }

    public static final int RADIANS_ABSOLUTE = 0;
    public static final int RADIANS_RELATIVE = 1;
    public static final int DEGREES_ABSOLUTE = 2;
    public static final int DEGREES_RELATIVE = 3;

    public static final int UPDATE_RATE_NORMAL = 0;
    public static final int UPDATE_RATE_FASTER = 1;

    /**
     * The Constant LASER_NOT_CONFIG.
     */
    public static final int LASER_NOT_CONFIG = 0;
    /**
     * The Constant LASER_CONFIG_AND_MOUNTED.
     */
    public static final int LASER_CONFIG_AND_MOUNTED = 1;

    /**
     * The Constant LASER_CONFIG_AND_NOT_MOUNTED.
     */
    public static final int LASER_CONFIG_AND_NOT_MOUNTED = 2;

    private static final String LOG_TAG = "LinkageManager";
    private static final int NO_OF_ANGLE_LISTS = 4;
    private final Object mutex = new Object();
    private final Object mutexSync = new Object();
    private final Object serviceLock = new Object();

    protected List<LinkageConfigData> linkageConfigData;
    protected List<AngleSensorConfigData> sensorConfigData;
    protected List<CylinderConfigData> cylinderConfigData;
    protected List<PressureData> pressures;
    protected List<Point3D> positions;
    protected List<List<AngleData>> angleListList;
    protected int linkageSqi;
    protected int permissions;
    protected boolean dataValid;
    protected double headingDrift;
    protected Map<Integer, Integer> configIndex;
    private List<PressureConfigData> pressureConfigData;
    private List<ValidAngleLimitsData> validAngleLimitsData;
    /* Variables used to prevent locking the mutex object when copying data from IPC */
    private List<LinkageConfigData> tmpNewLinkageConfigData;
    private List<AngleSensorConfigData> tmpNewSensorConfigData;
    private List<CylinderConfigData> tmpNewCylinderConfigData;
    private List<AngleData> tmpNewAnglesAbs;
    private List<AngleData> tmpNewAnglesRel;
    private List<Point3D> tmpNewPositions;
    private List<PressureData> tmpNewPressures;
    private int tmpNewSqi;
    private int tmpPerm;
    private double tmpNewHeadingDrift;
    private int requestedUpdateRate = UPDATE_RATE_NORMAL;
    private ListenerTransport listenerTransport;
    private Context appContext;
    private ILinkageService linkageService;

    /**
     * This callback is for IPC from service to activity
     */
    private final ILinkageListener linkageListener = new ILinkageListener.Stub() {
        @Override
        public void onConfigChange(List<LinkageConfigData> newLinkageConfigData,
                                   List<AngleSensorConfigData> newSensorConfigData,
                                   List<CylinderConfigData> newCylinderConfigData,
                                   int newSqi, int perm) throws RemoteException {
            // Only the incoming references are stored under mutexSync. The handler thread copies
            // them into the live fields later, so this binder thread never blocks on mutex.
            synchronized (mutexSync) {
                tmpNewLinkageConfigData = newLinkageConfigData;
                tmpNewSensorConfigData = newSensorConfigData;
                tmpNewCylinderConfigData = newCylinderConfigData;
                tmpNewSqi = newSqi;
                tmpPerm = perm;
            }
            // A snapshot that arrives while no listener is registered is still stored in the tmp
            // fields but never applied. The transport is read once, as another thread may clear it.
            ListenerTransport transport = listenerTransport;
            if (null != transport) {
                transport.onConfigChanged();
            }
        }

        @Override
        public void onDataChange(List<AngleData> newAnglesAbs,
                                 List<AngleData> newAnglesRel,
                                 List<Point3D> newPositions,
                                 List<PressureData> newPressures,
                                 double newHeadingDrift) throws RemoteException {
            // A newer snapshot overwrites an unapplied one, so only the latest data reaches the
            // handler.
            synchronized (mutexSync) {
                tmpNewAnglesAbs = newAnglesAbs;
                tmpNewAnglesRel = newAnglesRel;
                tmpNewPositions = newPositions;
                tmpNewPressures = newPressures;
                tmpNewHeadingDrift = newHeadingDrift;
            }
            ListenerTransport transport = listenerTransport;
            if (null != transport) {
                transport.onDataChanged();
            }
        }
    };

    /**
     * Instantiates a new LinkageManager instance.
     *
     * @param context Context of the application. Recommended to be:
     *                  <code>getApplicationContext()</code>
     */
    public LinkageManager(Context context) {
        // All holders start empty and dataValid starts false. Every data getter throws until a
        // config change and then a data change have been applied.
        linkageConfigData = new ArrayList<>();
        sensorConfigData = new ArrayList<>();
        cylinderConfigData = new ArrayList<>();
        pressureConfigData = new ArrayList<>();
        pressures = new ArrayList<>();
        positions = new ArrayList<>();
        angleListList = new ArrayList<>();
        linkageSqi = 0;
        permissions = 0;
        dataValid = false;
        headingDrift = 0;
        validAngleLimitsData = new ArrayList<>();
        configIndex = new HashMap<Integer, Integer>();
        appContext = context;
        // There is one list per angle format. The list index equals the format constant, from
        // RADIANS_ABSOLUTE (0) to DEGREES_RELATIVE (3).
        for (int i = 0; i < NO_OF_ANGLE_LISTS; i++) {
            angleListList.add(new ArrayList<AngleData>());
        }
    }

    /**
     * Registers an event listener to handle linkage changes.
     *
     * @param listener User set listener.
     */
    public void registerOnChangeListener(OnChangeListener listener) {
        registerOnChangeListener(listener, null);
    }

    /**
     * Register on change listener.
     * Register an event listener to handle linkage changes.
     * Handler optional; without it the listener is called on the looper of the calling
     * thread, or on the main looper if the calling thread has none.
     *
     * @param listener A user set listener.
     * @param handler The user set {@link android.os.Handler}.
     */
    public void registerOnChangeListener(OnChangeListener listener, Handler handler) {
        if (listener != null) {
            // The transport is replaced before registering, so callbacks already in flight go to
            // the new listener.
            listenerTransport = new ListenerTransport(listener, handler);
            synchronized (serviceLock) {
                try {
                    // If the service is not bound yet, registration is deferred to onConnect,
                    // which registers whenever a transport exists.
                    if (null != linkageService) {
                        linkageService.registerLinkageListener(linkageListener,
                                requestedUpdateRate);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "registerOnChangeListener: " + e);
                }
            }
        } else {
            // Passing null is the same as unregistering.
            unregisterOnChangeListener();
        }
    }

    /**
     * Unregisters the set change listener.
     */
    public void unregisterOnChangeListener() {
        // The transport is cleared first, so binder callbacks arriving during unregistration are
        // stored but not posted.
        listenerTransport = null;
        synchronized (serviceLock) {
            try {
                if (null != linkageService) {
                    linkageService.unregisterLinkageListener(linkageListener);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Setup and create linkage data service.
     *
     * @param updatedRate The update rate for started <code>LinkageDataService</code>. The passed
     *                 parameter must be either {@link #UPDATE_RATE_NORMAL} or
     *                 {@link #UPDATE_RATE_FASTER}.
     */
    public void connect(int updatedRate) {
        // The rate is stored before binding because onConnect reads it when it registers the
        // listener.
        requestedUpdateRate = updatedRate;
        Assist assist = Assist.serviceProvider(appContext);
        assist.connect(connectionCallback);
    }

    /**
     * Setup and create linkage data service with the normal update rate.
     *
     */
    public void connect() {
        connect(UPDATE_RATE_NORMAL);
    }

    /**
     * Remove service binding. Please do not forget to call.
     *
     */
    public void disconnect() {
        // The listener is detached from the service before the binding is released, but its
        // transport is kept, so the next connect registers it again in onConnect. After this
        // call the service reference is still set until onDisconnect.
        ListenerTransport transport = listenerTransport;
        unregisterOnChangeListener();
        listenerTransport = transport;
        Assist assist = Assist.serviceProvider(appContext);
        assist.release(connectionCallback);
    }

    private void updateAngleData(AngleData dest, AngleData src, boolean toDeg, float offset, int id) {
        updateAngleData(dest, src, toDeg, offset);
        dest.id = id;
    }

    private void updateAngleData(AngleData dest, AngleData src, boolean toDeg, float offset) {
        // The offset is added in radians before conversion. Speed and acceleration are converted
        // without any offset.
        dest.angle = toDeg ? (float) Math.toDegrees(src.angle + offset) : src.angle + offset;
        dest.angleSpeed = toDeg ? (float) Math.toDegrees(src.angleSpeed) : src.angleSpeed;
        dest.angleAcc = toDeg ? (float) Math.toDegrees(src.angleAcc) : src.angleAcc;
        dest.axis = src.axis;
        dest.id = src.id;
        dest.sqi = src.sqi;
    }

    private void updatePositionData(Point3D dest, Point3D src) {
        dest.id = src.id;
        dest.sqi = src.sqi;
        dest.x = src.x;
        dest.y = src.y;
        dest.z = src.z;
    }

    /**
     * This command returns the current linkage configuration data for the loaded tool.
     *
     * @return List&lt;LinkageConfigData&gt; {@link LinkageConfigData}
     * @throws LinkageException linkage exception
     */
    public List<LinkageConfigData> getLinkageConfigData() throws LinkageException {
        List<LinkageConfigData> result;
        synchronized (mutex) {
            // This permission test passes if either of two bits is set in the mask.
            if ((permissions & 0x180) == 0) {
                throw new LinkageException("Missing permission");
            } else if (linkageSqi < 0) {
                throw new LinkageException("Config invalid");
            } else if (linkageSqi < 1) {
                throw new LinkageException("Config not available yet");
            }
            // The live list is returned, not a copy. A later config change replaces the field but
            // leaves the returned list as it was.
            result = linkageConfigData;
        }
        return result;
    }

    /**
     * This command returns the linkage configuration for one link of the loaded tool.
     *
     * @param link The {@link DataTag} value.
     *            If non valid link, a LinkageException is thrown.
     * @return LinkageConfigData. {@link LinkageConfigData}
     * @throws LinkageException linkage exception
     */
    public LinkageConfigData getLinkageConfigData(int link) throws LinkageException {
        // This call is not synchronized on mutex and does not check permission or sqi. An unknown
        // link throws from getLinkageIndex.
        return linkageConfigData.get(getLinkageIndex(link));
    }

    /**
     * This command returns the current angle sensor configuration data for the loaded tool.
     *
     * @return List&lt;AngleSensorConfigData&gt; {@link AngleSensorConfigData}
     * @throws LinkageException linkage exception
     */
    public List<AngleSensorConfigData> getAngleSensorConfigData() throws LinkageException {
        List<AngleSensorConfigData> result;
        synchronized (mutex) {
            if ((permissions & 2) == 0) {
                throw new LinkageException("Missing permission");
            } else if (linkageSqi < 0) {
                throw new LinkageException("Config invalid");
            } else if (linkageSqi < 1) {
                throw new LinkageException("Config not available yet");
            }
            result = sensorConfigData;
        }
        return result;
    }

    /**
     * Returns a selection of <code>LinkageConfigData</code> belonging to the boom linkage
     * including the corners.
     *
     * @return List&lt;LinkageConfigData&gt; {@link LinkageConfigData}
     * @throws LinkageException linkage exception
     */
    public List<LinkageConfigData> getMainLinkage() throws LinkageException {
        List<LinkageConfigData> result;
        synchronized (mutex) {
            if ((permissions & 4) == 0) {
                throw new LinkageException("Missing permission");
            } else if (linkageSqi < 0) {
                throw new LinkageException("Config invalid");
            } else if (linkageSqi < 1) {
                throw new LinkageException("Config not available yet");
            } else if (!configIndex.containsKey(0)
                    || !configIndex.containsKey(10)) {
                throw new LinkageException("Main linkage not available");
            }
            // The main linkage spans the links tagged 0 to 10
            result = new ArrayList<>(linkageConfigData.subList(
                    configIndex.get(0),
                    configIndex.get(10) + 1));
        }
        return result;
    }

    /** This command returns a list of configurations for the cylinders.
     *
     * @return List&lt;CylinderConfigData&gt; {@link CylinderConfigData}
     * @throws LinkageException linkage exception
     */
    public List<CylinderConfigData> getCylinderConfigData() throws LinkageException {
        List<CylinderConfigData> result;
        synchronized (mutex) {
            if ((permissions & 0x40) == 0) {
                throw new LinkageException("Missing permission");
            } else if (linkageSqi < 0) {
                throw new LinkageException("Config invalid");
            } else if (linkageSqi < 1) {
                throw new LinkageException("Config not available yet");
            }
            result = cylinderConfigData;
        }
        return result;
    }

    /** This command returns a list of configurations for the pressure sensors. <br>
     *
     * @return List&lt;PressureConfigData&gt; {@link PressureConfigData}
     */
    public List<PressureConfigData> getPressureConfigData() {
        // The list is fetched from the service once and cached. An empty or null answer triggers
        // a new fetch on the next call; a null answer is returned as null.
        if (null == pressureConfigData || pressureConfigData.isEmpty()) {
            try {
                if (null != linkageService) {
                    pressureConfigData = linkageService.getPressureConfigData();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "getPressureConfigData: ", e);
            }
        }
        return pressureConfigData;
    }

    /**
     * This command returns the valid limit angles for the angle sensors. <br>
     * The returned data is represented as a list of {@link ValidAngleLimitsData}.
     *
     * @return List&lt;ValidAngleLimitsData&gt; {@link ValidAngleLimitsData}
     */
    public List<ValidAngleLimitsData> getValidAngleLimitsData() {
        if (null == validAngleLimitsData || validAngleLimitsData.isEmpty()) {
            try {
                if (null != linkageService) {
                    validAngleLimitsData = linkageService.getValidAngleLimitsData();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "getValidAngleLimitsData: ", e);
            }
        }
        return validAngleLimitsData;
    }

    /**
     * This command returns the Tmi calibration factors.
     *
     * @return {@link TmiCalibrationFactor}
     */
    public TmiCalibrationFactor getTmiCalibrationFactor() {
        try {
            if (null != linkageService) {
                TmiCalibrationFactor tmiCalibrationFactor = linkageService.getTmiCalibrationFactor();
                if (null != tmiCalibrationFactor) {
                    return tmiCalibrationFactor;
                }
                Log.e(LOG_TAG, "getTmiCalibrationFactor is null");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getTmiCalibrationFactor: ", e);
        }
        // A null result or a failed call returns a freshly constructed default object, never null.
        return new TmiCalibrationFactor();
    }

    /**
     * This command returns the Demolition Boomset confirmation.
     *
     * @return {@link DemolitionBoomsetConfirmation}
     */
    public DemolitionBoomsetConfirmation getDemolitionBoomsetConfirmation() {
        try {
            if (null != linkageService) {
                DemolitionBoomsetConfirmation demolitionBoomsetConfirmation = linkageService.getDemolitionBoomsetConfirmation();
                if (null != demolitionBoomsetConfirmation) {
                    return demolitionBoomsetConfirmation;
                }
                Log.e(LOG_TAG, "getDemolitionBoomsetConfirmation is null");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getDemolitionBoomsetConfirmation: ", e);
        }
        return new DemolitionBoomsetConfirmation();
    }

    /** This command returns the angles in a list for the main linkage in either relative or absolute
     * angles and in the selected units.<br>
     *
     * @param angleType The {@link #RADIANS_ABSOLUTE} parameter indicates angle unit.
     * @return List&lt;AngleData&gt; {@link AngleData}.
     * @throws LinkageException linkage exception
     */
    public List<AngleData> getMainLinkageAngles(int angleType) throws LinkageException {
        List<AngleData> result;
        synchronized (mutex) {
            // Both the main-linkage bit and at least one angle bit are required.
            if ((permissions & 4) == 0
                    || (permissions & 3) == 0) {
                throw new LinkageException("Missing permission");
            } else if (linkageSqi < 0) {
                throw new LinkageException("Config invalid");
            } else if (linkageSqi < 1) {
                throw new LinkageException("Config not available yet");
            } else if (!configIndex.containsKey(0)
                    || !configIndex.containsKey(10)) {
                throw new LinkageException("Main linkage not available");
            } else if (!dataValid) {
                throw new LinkageException("Data not available yet");
            }
            // angleType is not range-checked here, so a value outside 0 to 3 throws
            // IndexOutOfBoundsException. Each link spans three entries; for example, indices 0 to
            // 2 give entries 0 to 8.
            result = new ArrayList<>(angleListList.get(angleType).subList(
                    configIndex.get(0) * 3,
                    (configIndex.get(10) + 1) * 3));
        }
        return result;
    }

    /**
     * This command returns angle information for one linkage and in selected angle units. <br>
     * {@link AngleData} for one linkage.<br>
     * <br>
     * See {@link DataTag} for linkage ID. <br>
     * This array will contain {@link AngleData} for the RX, RY and RZ axis, respectively.
     *
     * @param link The linkage id (See {@link DataTag})
     * @param angleType The angle unit (See {@link #RADIANS_ABSOLUTE}, {@link #DEGREES_ABSOLUTE})
     * @param axis {@link AngleData#AXIS_RX}, {@link AngleData#AXIS_RY} or {@link AngleData#AXIS_RZ}
     * @return the {@link AngleData}
     * @throws LinkageException linkage exception
     */
    public AngleData getAngleData(int link, int angleType, int axis) throws LinkageException {
        AngleData result;
        synchronized (mutex) {
            if ((permissions & 3) == 0) {
                throw new LinkageException("Missing permission");
            } else if (linkageSqi < 0) {
                throw new LinkageException("Config invalid");
            } else if (linkageSqi < 1) {
                throw new LinkageException("Config not available yet");
            } else if (!configIndex.containsKey(link)) {
                throw new LinkageException(link);
            } else if (angleType < RADIANS_ABSOLUTE || angleType > DEGREES_RELATIVE) {
                throw new LinkageException("Unknown angle format " + angleType);
            } else if (axis < AngleData.AXIS_RX || axis > AngleData.AXIS_RZ) {
                throw new LinkageException("Unknown axis " + axis);
            } else if (configIndex.get(link) > angleListList.get(angleType).size()) {
                throw new LinkageException("Angle not available " + axis);
            } else if (!dataValid) {
                throw new LinkageException("Data not available yet");
            }
            // The entry is the live object and is updated in place on the next data change.
            result = angleListList.get(angleType).get(configIndex.get(link) * 3 + axis);
        }
        return result;
    }

    /**
     * Return a list of {@link AngleData} containing all sensor values.
     * The list is sorted in linkage order from boom first to cab last with angles
     * in x, y and z axis.<br>
     * <br>
     * The angles are represented in one of following formats:
     * <blockquote>{@link #RADIANS_ABSOLUTE}, {@link #RADIANS_RELATIVE},
     * {@link #DEGREES_ABSOLUTE}, {@link #DEGREES_RELATIVE}.</blockquote>
     * <br>
     * This array will contain {@link AngleData} for the RX, RY and RZ axis, respectively.
     *
     * @param angleType The format of the output angles.
     * @return The list of angles in radians or degrees, absolute or relative.
     *          {@link AngleData}.
     * @throws LinkageException linkage exception
     */
    public List<AngleData> getAngleDataList(int angleType) throws LinkageException {
        List<AngleData> result;
        synchronized (mutex) {
            if ((permissions & 3) == 0) {
                throw new LinkageException("Missing permission");
            } else if (linkageSqi < 0) {
                throw new LinkageException("Config invalid");
            } else if (linkageSqi < 1) {
                throw new LinkageException("Config not available yet");
            } else if (angleType < RADIANS_ABSOLUTE || angleType > DEGREES_RELATIVE) {
                throw new LinkageException("Unknown angle format " + angleType);
            } else if (!dataValid) {
                throw new LinkageException("Data not available yet");
            }
            result = angleListList.get(angleType);
        }
        return result;
    }

    /**
     * Returns a slice between ID start to ID end of list of {@link AngleData} containing
     * Sensor values.
     * The list is sorted in linkage order from boom 1st to cab last with angles
     * in x, y and z axis.<br>
     * <br>
     * The angles are represented in one of following formats:
     * <blockquote>{@link #RADIANS_ABSOLUTE}, {@link #RADIANS_RELATIVE},
     * {@link #DEGREES_ABSOLUTE}, {@link #DEGREES_RELATIVE}.</blockquote>
     * <br>
     * This array will contain {@link AngleData} for the RX, RY and RZ axis, respectively.
     *
     * @param idStart The start ID
     * @param idStop The stop ID
     * @param angleType The parameter indicates the return angle angle units.
     * @return The list of angles in radians or degrees, absolute or relative.
     *          {@link AngleData}.
     * @throws LinkageException linkage exception
     */
    public List<AngleData> getAngleDataList(int idStart, int idStop, int angleType)
            throws LinkageException {
        List<AngleData> result;
        synchronized (mutex) {
            if ((permissions & 3) == 0) {
                throw new LinkageException("Missing permission");
            } else if (linkageSqi < 0) {
                throw new LinkageException("Config invalid");
            } else if (linkageSqi < 1) {
                throw new LinkageException("Config not available yet");
            } else if (!configIndex.containsKey(idStart)) {
                throw new LinkageException(idStart);
            } else if (!configIndex.containsKey(idStop)) {
                throw new LinkageException(idStop);
            } else if (angleType < RADIANS_ABSOLUTE || angleType > DEGREES_RELATIVE) {
                throw new LinkageException("Unknown angle format " + angleType);
            } else if (idStart > idStop) {
                // The order is checked on the tags, not on their indices.
                throw new LinkageException("Reverted selection");
            } else if (configIndex.get(idStop) > angleListList.get(angleType).size()) {
                throw new LinkageException("Angles not available");
            } else if (!dataValid) {
                throw new LinkageException("Data not available yet");
            }
            // A subList view of the live list is returned, not a copy. After a config change
            // replaces the list, using this view can throw ConcurrentModificationException.
            result = angleListList.get(angleType).subList(
                    configIndex.get(idStart) * 3,
                    (configIndex.get(idStop) + 1) * 3);
        }
        return result;
    }

    /**
     * Returns the position of a linkage in SAE coordinates.<br>
     *
     * @param link The linkage id (See {@link DataTag})
     * @return The position, {@link Point3D}.
     * @throws LinkageException linkage exception
     */
    public Point3D getLinkagePosition(int link) throws LinkageException {
        Point3D result;
        synchronized (mutex) {
            if ((permissions & 0x3c) == 0) {
                throw new LinkageException("Missing permission");
            } else if (linkageSqi < 0) {
                throw new LinkageException("Config invalid");
            } else if (linkageSqi < 1) {
                throw new LinkageException("Config not available yet");
            } else if (!configIndex.containsKey(link)) {
                throw new LinkageException(link);
            } else if (!dataValid) {
                throw new LinkageException("Data not available yet");
            }
            result = positions.get(configIndex.get(link));
        }
        return result;
    }

    /**
     * Returns a list of Point3D representing all linkage corner positions. <br>
     * The list is sorted in linkage order from boom first to cab last with X,
     * Y and Z value consecutively.<br>
     *
     * @return List of linkage positions.
     * @throws LinkageException linkage exception
     */
    public List<Point3D> getLinkagePositionList() throws LinkageException {
        List<Point3D> result;
        synchronized (mutex) {
            if ((permissions & 0x3c) == 0) {
                throw new LinkageException("Missing permission");
            } else if (linkageSqi < 0) {
                throw new LinkageException("Config invalid");
            } else if (linkageSqi < 1) {
                throw new LinkageException("Config not available yet");
            } else if (!dataValid) {
                throw new LinkageException("Data not available yet");
            }
            result = positions;
        }
        return result;
    }

    /**
     * Returns a slice between ID start to ID end of list of <code>Point3D</code> containing
     * Sensor values.
     * The list is sorted in linkage order from boom first to cab last with x, y and z value
     * consecutively.<br>
     *
     * @param idStart The start ID
     * @param idStop The stop ID
     * @return The list of positions, {@link Point3D}.
     * @throws LinkageException linkage exception
     */
    public List<Point3D> getLinkagePositions(int idStart, int idStop) throws LinkageException {
        List<Point3D> result;
        synchronized (mutex) {
            if ((permissions & 0x3c) == 0) {
                throw new LinkageException("Missing permission");
            } else if (linkageSqi < 0) {
                throw new LinkageException("Config invalid");
            } else if (linkageSqi < 1) {
                throw new LinkageException("Config not available yet");
            } else if (!configIndex.containsKey(idStart)) {
                throw new LinkageException(idStart);
            } else if (!configIndex.containsKey(idStop)) {
                throw new LinkageException(idStop);
            } else if (!dataValid) {
                throw new LinkageException("Data not available yet");
            }
            // This is a view of the live positions list with an inclusive stop, and the same
            // caveat applies after a config change.
            result = positions.subList(configIndex.get(idStart), configIndex.get(idStop) + 1);
        }
        return result;
    }

    /**
     * Returns a list containing all pressure sensor values. <br>
     *
     * See : {@link PressureData}.
     *
     * @return List of pressure sensor values.
     * @throws LinkageException linkage exception
     */
    public List<PressureData> getPressureDataList() throws LinkageException {
        List<PressureData> result;
        synchronized (mutex) {
            if ((permissions & 0x40) == 0) {
                throw new LinkageException("Missing permission");
            } else if (linkageSqi < 0) {
                throw new LinkageException("Config invalid");
            } else if (linkageSqi < 1) {
                throw new LinkageException("Config not available yet");
            } else if (!dataValid) {
                throw new LinkageException("Data not available yet");
            }
            result = pressures;
        }
        return result;
    }

    /**
     * This command returns the heading drift for the linkage.
     * Returns the linkage internal heading drift.
     *
     * @return The linkage heading drift.
     * @throws LinkageException linkage exception
     */
    public double getHeadingDrift() throws LinkageException {
        double result;
        synchronized (mutex) {
            // Only the permission is checked, so 0 or a stale drift is returned before data
            // arrives.
            if ((permissions & 2) == 0) {
                throw new LinkageException("Missing permission");
            }
            result = headingDrift;
        }
        return result;
    }

    /**
     * Returns the SQI code for the loaded linkage.
     *
     * @return One of the values {@link SQI#NO_LINKAGE},
     *              {@link SQI#UPDATING_LINKAGE},
     *              {@link SQI#LINKAGE_OK}, {@link SQI#LINKAGE_ERROR}.
     */
    public int getLinkageSqi() {
        int result;
        synchronized (mutex) {
            result = linkageSqi;
        }
        return result;
    }

    /**
     * Returns the index of linkageConfigData including inactive links.
     *
     * @param link The static linkage tag defined in {@link TagNumber} or {@link DataTag}
     * @return The index in {@link LinkageConfigData}
     * @throws LinkageException linkage exception
     */
    public int getLinkageIndex(int link) throws LinkageException {
        int result;
        synchronized (mutex) {
            // This lookup does not check sqi or permission. After an unusable config the index is
            // empty and every link throws.
            if (!configIndex.containsKey(link)) {
                throw new LinkageException(link);
            }
            result = configIndex.get(link);
        }
        return result;
    }

    /**
     * This command overwrites the current tilt rotator configuration data.
     *
     * @param tiltRotator the tilt rotator
     * @return result boolean
     */
    public boolean setTiltRotator(TiltRotator tiltRotator) {
        boolean res = false;
        int rows = appContext.getContentResolver().update(ToolContract.TILTROTATOR_URI,
                tiltRotator.toContentValues(), null, null);
        if (rows > 0) {
            res = true;
        }
        return res;
    }

    /** This function returns all the configuration data used for the Tilt Rotator.<br>
     *
     * @return Object, TiltRotator return null if tilt rotator is not connected.
     */
    public TiltRotator getTiltRotator() {
        TiltRotator tiltRotator = null;
        try {
            if (null != linkageService) {
                tiltRotator = linkageService.getTiltRotator();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getTiltRotator: ", e);
        }
        return tiltRotator;
    }

    /**
     * This command resets the tilt rotator to its default positions.
     *
     * @return Object, TiltRotator return null if tilt rotator is not connected.
     */
    public TiltRotator resetTiltRotator() {
        TiltRotator tiltRotator = null;
        try {
            if (null != linkageService) {
                tiltRotator = linkageService.resetTiltRotator();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "resetTiltRotator: ", e);
        }
        return tiltRotator;
    }

    /**
     * This command returns the current status information for the Tilt Rotator Unit. <br>
     *
     * @return The status code
     */
    public int getTiltRotatorStatus() {
        int status = 0;
        try {
            if (null != linkageService) {
                status = linkageService.getTiltRotatorStatus();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getTiltRotatorStatus: ", e);
        }
        return status;
    }

    /**
     * Sets a tilt coupler configuration.
     *
     * Function returns true on success, otherwise false. <br>
     *
     * @param coupler Coupler configuration.
     * @return true if the configuration was updated
     */
    public boolean setTiltCoupler(TiltCoupler coupler) {
        boolean res = false;
        int rows = appContext.getContentResolver().update(ToolContract.TILT_COUPLER_URI,
                coupler.toContentValues(), null, null);
        if (rows > 0) {
            res = true;
        }
        return res;
    }

    /**
     * This function returns the current tilt coupler configuration. <br>
     *
     * @return Object, TiltCoupler, or null if it could not be read.
     */
    public TiltCoupler getTiltCoupler() {
        TiltCoupler tiltCoupler = null;
        try {
            if (null != linkageService) {
                tiltCoupler = linkageService.getTiltCoupler();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getTiltCoupler: ", e);
        }
        return tiltCoupler;
    }

    /**
     * This command indicates if mounting/demounting is possible/needed. <br>
     *
     * @return The value of laser
     */
    public int getLaserMountedStatus() {
        int ret = 0;
        try {
            if (null != linkageService) {
                ret = linkageService.getLaserMountedStatus();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getLaserMountedStatus: ", e);
        }
        return ret;
    }

    /**
     * This command is used to indicate that the laser has been mounted or
     * dismounted.<br>
     *
     * @param set value
     * @return whether it was successful
     */
    public boolean setLaserMounted(boolean set) {
        boolean res = false;
        try {
            // The result is false when no service is bound or the call throws.
            if (null != linkageService) {
                linkageService.setLaserMounted(set);
                res = true;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "setLaserMounted: ", e);
        }
        return res;
    }

    /**
     * Update the linkage with the soft sensor data.
     *
     * @param data with sensor readings
     * @return whether it was successful
     */
    public boolean updateSoftSensorData(GenericSensorData data) {
        boolean res = false;
        try {
            if (null != linkageService) {
                linkageService.updateSoftSensorData(data);
                res = true;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Update soft sensor data failed: ", e);
        }
        return res;
    }

    /**
     * Enables info diagnostics in the linkage service.
     *
     * @return whether it was successful
     */
    public boolean enableInfoDiagnostics() {
        boolean res = false;
        try {
            if (null != linkageService) {
                linkageService.enableInfoDiagnostics();
                res = true;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "enableInfoDiagnostics: ", e);
        }
        return res;
    }

    /** This command resets the tilt rotator to its default positions.
     *
     * See {@link se.zalredex.assist.linkage.TiltRotator#SNAP_TWO_DEGREES}
     *
     * @param interval Tilt rotator snap interval
     * @return Object, TiltRotator return null if the tilt rotator is not connected.
     */
    public TiltRotator tiltRotatorReset(int interval) {
        TiltRotator tiltRotator = null;
        try {
            if (null != linkageService) {
                tiltRotator = linkageService.tiltRotatorReset(interval);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "tiltRotatorReset: ", e);
        }
        return tiltRotator;
    }


    /** Forwards change notifications from the service callback to the user set
     * OnChangeListener on the thread of its handler. */
    private class ListenerTransport implements OnChangeListener {
        private OnChangeListener listener;
        private Handler handler;

        /**
         * Applies the latest data snapshot on the handler thread. The angle lists must already be
         * sized by a config change; until then their size is zero and any non-empty snapshot is
         * dropped.
         */
        private Runnable onDataChanged = new Runnable() {
            public void run() {
                List<AngleData> newAnglesAbs;
                List<AngleData> newAnglesRel;
                List<Point3D> newPositions;
                List<PressureData> newPressures;
                double newHeadingDrift;
                /* Copy into local references. So that no locking occurs on mutex unless for a very short period of time. */
                synchronized (mutexSync) {
                    newAnglesAbs = tmpNewAnglesAbs;
                    newAnglesRel = tmpNewAnglesRel;
                    newPositions = tmpNewPositions;
                    newPressures = tmpNewPressures;
                    newHeadingDrift = tmpNewHeadingDrift;
                }
                synchronized (mutex) {
                    // The size check uses the relative-radians list, which is always the same
                    // length as the other three, as the expected count: three entries per
                    // configured link.
                    if (newAnglesAbs.size() != angleListList.get(RADIANS_RELATIVE).size()) {
                        Log.w(LOG_TAG,
                                "onDataChanged: Angle list size mismatch, got: " + newAnglesAbs
                                        .size() + ", but expected: " + angleListList
                                        .get(RADIANS_RELATIVE).size());
                        // Returning here leaves dataValid unchanged and skips the listener. Data
                        // that arrives before the matching config keeps its stale values.
                        return;
                    }
                    // Each incoming absolute and relative entry is written into both the radian
                    // and the degree list, so all four lists stay in step at the same index.
                    for (int i = 0; i < newAnglesAbs.size(); i++) {
                        // The entries are updated in place instead of replaced. References handed
                        // out earlier by getAngleData or getAngleDataList see the new values.
                        updateAngleData(angleListList.get(RADIANS_ABSOLUTE).get(i),
                                newAnglesAbs.get(i), false, 0);
                        updateAngleData(angleListList.get(RADIANS_RELATIVE).get(i),
                                newAnglesRel.get(i), false, 0);
                        updateAngleData(angleListList.get(DEGREES_ABSOLUTE).get(i),
                                newAnglesAbs.get(i), true, 0);
                        updateAngleData(angleListList.get(DEGREES_RELATIVE).get(i),
                                newAnglesRel.get(i), true, 0);
                    }
                    // Positions are sized from the config, one per link. The incoming list must
                    // have at least that many entries, or get throws IndexOutOfBoundsException on
                    // this thread.
                    for (int i = 0; i < positions.size(); i++) {
                        updatePositionData(positions.get(i), newPositions.get(i));
                    }
                    // Pressures are replaced by reference, unlike angles and positions. A list
                    // returned earlier by getPressureDataList keeps the old values.
                    pressures = newPressures;
                    headingDrift = newHeadingDrift;
                    // This is the only place dataValid becomes true, and only after a config
                    // change has sized the lists to match the incoming data.
                    dataValid = true;
                    // The listener is called while mutex is still held. A getter called from it
                    // re-enters mutex on the same thread, which Java monitors allow.
                    listener.onDataChanged();
                }
            }
        };

        public void onDataChanged() {
            // Removing the pending runnable before posting again coalesces bursts of updates. Only
            // the newest snapshot is applied, so slow consumers do not build up a queue.
            handler.removeCallbacks(onDataChanged);
            handler.post(onDataChanged);
        }

        private Runnable onConfigChanged = new Runnable() {
            public void run() {
                // The new config fields are assigned under mutex too, so a getter on another
                // thread never sees the new config with the old index and lists.
                synchronized (mutex) {
                    synchronized (mutexSync) {
                        linkageConfigData = tmpNewLinkageConfigData;
                        sensorConfigData = tmpNewSensorConfigData;
                        cylinderConfigData = tmpNewCylinderConfigData;
                        linkageSqi = tmpNewSqi;
                        permissions = tmpPerm;
                    }
                    // Data is marked invalid and every holder is emptied first. An unusable
                    // config, where linkageSqi is not 1, then leaves empty lists and an empty
                    // index, and the getters throw.
                    dataValid = false;
                    configIndex.clear();
                    for (int i = 0; i < NO_OF_ANGLE_LISTS; i++) {
                        // New lists are set instead of clearing the old ones. Callers that still
                        // hold an earlier list keep their old contents.
                        angleListList.set(i, new ArrayList<AngleData>());
                    }
                    positions = new ArrayList<>();
                    pressures = new ArrayList<>();

                    // Rebuild the index and data holders only for a valid configuration
                    if (linkageSqi == 1) {
                        updateLinkageIndex(linkageConfigData, configIndex);
                        for (int j = 0; j < NO_OF_ANGLE_LISTS; j++) {
                            // Three AngleData entries are made per link, one for each of the x, y
                            // and z axes. For example, 5 links give 15 entries in each of the four
                            // lists.
                            for (int i = 0; i < linkageConfigData.size() * 3; i++) {
                                angleListList.get(j).add(new AngleData());
                            }
                        }
                        for (int i = 0; i < linkageConfigData.size(); i++) {
                            positions.add(new Point3D());
                        }
                    }
                    listener.onConfigChanged();
                }
            }
        };

        public void onConfigChanged() {
            // Coalesced the same way as data updates. Because the handler runs in order, a config
            // rebuild always completes before any data runnable posted after it.
            handler.removeCallbacks(onConfigChanged);
            handler.post(onConfigChanged);
        }

        private ListenerTransport(OnChangeListener listener, Handler handler) {

            this.listener = listener;

            // Without a handler, the handler is bound to the registering thread's looper, falling
            // back to the main looper. All listener callbacks and state updates then run on that
            // thread.
            if (handler != null) {
                this.handler = handler;
            } else {
                Looper looper = Looper.myLooper();
                this.handler = looper != null ? new Handler(looper) : new Handler(Looper.getMainLooper());
            }
        }

    }

    /* This service connection represents the service that runs in another process
     * but we connect it here in our activity so that we can bind and send messages
     * to this service in order retreive its data (the sensor data) */
    private final Assist.AssistConnectionListener connectionCallback = new Assist.AssistConnectionListener() {
        @Override
        public void onConnect(@NonNull Assist assist) {
            synchronized (serviceLock) {
                // Service slot 1 is requested from the Assist provider.
                IBinder service = assist.getService(1);

                // Get the service proxy.
                linkageService = ILinkageService.Stub.asInterface(service);
                // If the binder cannot be converted, linkageService stays null. All service calls
                // then fall back to their defaults until the next connect.
                if (linkageService == null) {
                    Log.e(LOG_TAG, "Getting AssistService interface failed");
                    return;
                }

                // Register listeners
                if (listenerTransport != null) {
                    try {
                        linkageService.registerLinkageListener(linkageListener,
                                requestedUpdateRate);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "registerOnChangeListener: " + e);
                    }
                }
            }
        }

        @Override
        public void onDisconnect(@NonNull Assist assist) {
            synchronized (serviceLock) {
                // Clearing the field under serviceLock stops register and unregister calls from
                // reaching a dead binder. The cached config and data are kept.
                linkageService = null;
            }
        }
    };
}
