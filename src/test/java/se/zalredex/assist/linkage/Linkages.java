package se.zalredex.assist.linkage;

import java.util.ArrayList;
import java.util.List;

import se.zalredex.assist.common.Point3D;
import se.zalredex.assist.sensor.AngleData;
import se.zalredex.assist.sensor.PressureData;

/** Builds the lists that the Assist app's linkage service sends. */
public final class Linkages {
    /**
     * All nine low bits set.
     */
    public static final int ALL_PERMISSIONS = 0x1ff;

    /** One link per tag, in that order, named after its tag. */
    public static List<LinkageConfigData> links(int... tags) {
        List<LinkageConfigData> links = new ArrayList<>();
        for (int tag : tags) {
            LinkageConfigData link = new LinkageConfigData();
            // Ids start at 1 and follow the tag order. For example, links(3, 5) gives ids 1 and 2,
            // named "link3" and "link5".
            link.id = links.size() + 1;
            link.type = tag;
            link.name = "link" + tag;
            links.add(link);
        }
        return links;
    }

    /** Three angles per link, the n-th being n * step radians around axis n % 3. */
    public static List<AngleData> angles(int links, float step) {
        List<AngleData> angles = new ArrayList<>();
        for (int i = 0; i < links * 3; i++) {
            AngleData angle = new AngleData();
            angle.angle = i * step;
            angle.angleSpeed = step;
            angle.axis = i % 3;
            // Three consecutive angles share one link id. For example, i = 4 gives link 1, axis 1
            // and angle 4 * step.
            angle.id = i / 3;
            angles.add(angle);
        }
        return angles;
    }

    /** One position per link, the n-th at x = n, z = -n. */
    public static List<Point3D> points(int links) {
        List<Point3D> points = new ArrayList<>();
        for (int i = 0; i < links; i++) {
            Point3D point = new Point3D();
            point.x = i;
            point.z = -i;
            point.id = i;
            points.add(point);
        }
        return points;
    }

    /**
     * One pressure per value, in order.
     */
    public static List<PressureData> pressures(float... values) {
        List<PressureData> pressures = new ArrayList<>();
        for (float value : values) {
            PressureData pressure = new PressureData();
            // Pressure ids start at 0, unlike link ids, which start at 1.
            pressure.id = pressures.size();
            pressure.pressure = value;
            pressures.add(pressure);
        }
        return pressures;
    }
}
