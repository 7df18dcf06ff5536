/*
 * Builds three content URIs, for datums, ellipsoids and projections, each a path under the single
 * projections authority.
 */
package se.zalredex.assist.position;

import android.net.Uri;

/**
 * Content URIs of the Assist app's projection provider.
 */
public interface ProjectionContract {
	String AUTHORITY = "se.zalredex.assist.service.projections";
	Uri DATUMS_URI = Uri.parse("content://" + AUTHORITY + "/datums");
	Uri ELLIPSOIDS_URI = Uri.parse("content://" + AUTHORITY + "/ellipsoids");
	Uri PROJECTIONS_URI = Uri.parse("content://" + AUTHORITY + "/projections");
}
