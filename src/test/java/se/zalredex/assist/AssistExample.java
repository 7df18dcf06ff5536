/*
 * Walks through a typical app session under Robolectric. It starts the AssistServiceStub service
 * and connects a LinkageManager whose listener prints angles, positions and the sqi. It then
 * pushes one configuration and one data snapshot, disconnects, and uses ToolManager to add two
 * tools and make one active. Each step is followed by idleMainLooper, so work queued on the main
 * looper runs before the next step.
 */
package se.zalredex.assist;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import se.zalredex.assist.common.Point3D;
import se.zalredex.assist.linkage.LinkageException;
import se.zalredex.assist.linkage.LinkageManager;
import se.zalredex.assist.linkage.Linkages;
import se.zalredex.assist.linkage.ToolData;
import se.zalredex.assist.linkage.ToolManager;
import se.zalredex.assist.sensor.AngleData;
import se.zalredex.assist.stub.AssistServiceStub;
import se.zalredex.assist.stub.LinkageServiceStub;

/**
 * What an app does with the library, against the stand-in of the Assist app. Not a test: run it
 * with mvn -q test -Dtest=AssistExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AssistExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LinkageServiceStub assistApp = AssistServiceStub.start(app);

        final LinkageManager linkageManager = new LinkageManager(app);
        linkageManager.registerOnChangeListener(new LinkageManager.OnChangeListener() {
            @Override
            public void onDataChanged() {
                try {
                    // The getters throw LinkageException when a permission, the configuration or
                    // the data is missing, so the catch prints the reason instead of ending the
                    // run.
                    for (AngleData angle : linkageManager.getMainLinkageAngles(LinkageManager.DEGREES_ABSOLUTE)) {
                        System.out.printf("link %d axis %d: %.1f deg%n", angle.id, angle.axis, angle.angle);
                    }
                    for (Point3D point : linkageManager.getLinkagePositionList()) {
                        System.out.printf("link %d at (%.1f, %.1f, %.1f)%n", point.id, point.x, point.y, point.z);
                    }
                } catch (LinkageException e) {
                    System.out.println(e.getMessage());
                }
            }

            @Override
            public void onConfigChanged() {
                System.out.println("Linkage sqi " + linkageManager.getLinkageSqi());
            }
        });
        // connect only starts binding; idling the looper lets the connection complete before the
        // service sends anything.
        linkageManager.connect(LinkageManager.UPDATE_RATE_FASTER);
        ShadowLooper.idleMainLooper();
        // Four links tagged 0, 5, 10 and 20, with sqi 1 and every permission; the snapshot below
        // has four links to match, because a snapshot of another size is dropped.
        assistApp.sendConfig(Linkages.links(0, 5, 10, 20), new ArrayList<>(), new ArrayList<>(), 1,
                Linkages.ALL_PERMISSIONS);
        ShadowLooper.idleMainLooper();
        assistApp.sendData(Linkages.angles(4, 0.1f), Linkages.angles(4, 0.05f), Linkages.points(4),
                Linkages.pressures(180f), 0);
        ShadowLooper.idleMainLooper();
        // The linkage part ends here; ToolManager is used below without any connect call.
        linkageManager.disconnect();

        ToolManager toolManager = new ToolManager(app);
        ToolData bucket = new ToolData();
        bucket.name = "Bucket";
        toolManager.addOrUpdateTool(bucket);
        ToolData hammer = new ToolData();
        hammer.name = "Hammer";
        toolManager.addOrUpdateTool(hammer);
        toolManager.setActiveTool(hammer.id);
        System.out.println("Active tool: " + toolManager.getActiveToolData().name);
    }
}
