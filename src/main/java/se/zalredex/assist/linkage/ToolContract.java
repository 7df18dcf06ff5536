package se.zalredex.assist.linkage;

import android.net.Uri;

/**
 * Content URIs of the Assist app's tool provider.
 */
public interface ToolContract {
    String AUTHORITY = "se.zalredex.assist.service.tools";
    /**
     * Every URI is built on AUTHORITY, so changing it moves all of them together.
     */
    Uri TOOLS_URI = Uri.parse("content://" + AUTHORITY + "/tools");
    Uri PROPERTY_URI = Uri.parse("content://" + AUTHORITY + "/properties");
    /** A property row joined to the tool that its value names. */
    Uri PROPERTY_TOOL_URI = Uri.parse("content://" + AUTHORITY + "/propertytool");
    Uri TILTIMU_URI = Uri.parse("content://" + AUTHORITY + "/tiltimus");
    /** The "activeserialnumber" property row joined to the tilt IMU of that serial number. */
    Uri ACTIVE_TILT_IMU_URI = Uri.parse("content://" + AUTHORITY + "/activetiltimu");
    /**
     * The paths must match those the tool provider serves.
     */
    Uri LINKAGE_ACTIVE_SENSOR_URI = Uri.parse("content://" + AUTHORITY + "/linkageactivesensor");
    Uri TILTROTATOR_URI = Uri.parse("content://" + AUTHORITY + "/tiltrotator");
    Uri TILT_COUPLER_URI = Uri.parse("content://" + AUTHORITY + "/tiltcoupler");
}
