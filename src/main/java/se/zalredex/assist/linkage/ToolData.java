/*
 * A plain holder of one tool's fields, with no behaviour: a name, scalars for its geometry and
 * mass, smart attachment fields and a list of outline points.
 */
package se.zalredex.assist.linkage;

import java.util.ArrayList;

import se.zalredex.assist.common.Point3D;

/**
 * One tool of the tool provider, as ToolManager reads and writes it.
 */
public class ToolData {
    public int id;
    public int type;
    public String name;
    public float x;
    public float y;
    public float z;
    public float mass;
    public float mass_x;
    public float mass_z;
    public float angle;
    public float tiltLink_x;
    public float tiltLink_y;
    public float tiltLink_z;
    public float offset_y;
    public float toothLink_x;
    public float toothLink_z;
    /**
     * Starts empty rather than null, so callers can add points without allocating the list first.
     */
    public ArrayList<Point3D> outlinePoints = new ArrayList<>();
    public String smartAttachmentUuid;
    public int smartAttachmentStatus;
}
