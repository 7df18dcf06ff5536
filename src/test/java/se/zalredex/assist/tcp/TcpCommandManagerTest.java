/*
 * Checks that TcpCommandManager delivers a reply to the callback only while connected to the stub
 * service, and only for commands sent with a reply expected. The test counts replies in a shared
 * list across commands sent before connecting, while connected, and after disconnecting.
 */
package se.zalredex.assist.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import se.zalredex.assist.stub.AssistServiceStub;

@RunWith(RobolectricTestRunner.class)
public class TcpCommandManagerTest {

    @Test
    public void onlyExpectedRepliesReachTheCallbackWhileConnected() {
        Application app = RuntimeEnvironment.getApplication();
        AssistServiceStub.start(app);
        TcpCommandManager manager = new TcpCommandManager(app);
        List<String> replies = new ArrayList<>();
        // Before connect, the command gets no reply.
        manager.writeCommand("STATUS", true, replies::add);
        assertTrue(replies.isEmpty());

        manager.connect();
        // Running the main looper's queued tasks completes the connection so isReady turns true.
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isReady());
        manager.writeCommand("STATUS", true, replies::add);
        assertEquals(1, replies.size());
        assertTrue(replies.get(0).contains("STATUS"));
        // With the reply flag false, the callback is not called and the count stays at 1.
        manager.writeCommand("RESET", false, replies::add);
        assertEquals(1, replies.size());

        manager.disconnect();
        assertFalse(manager.isReady());
        // After disconnect, a command that expects a reply still reaches no callback.
        manager.writeCommand("STATUS", true, replies::add);
        assertEquals(1, replies.size());
    }
}
