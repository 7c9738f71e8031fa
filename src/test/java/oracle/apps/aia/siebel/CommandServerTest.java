/*
 * Tests the command server end to end. Each test starts a fresh CommandServer and a file adapter
 * process in child JVMs, waits for the server to report it is waiting, and then sends commands
 * through Client. Dropped files show whether the controller the server runs is processing: a file
 * counts as processed once it appears in "taken". The tests cover suspend and resume, START, an
 * unknown command and shutdown.
 */
package oracle.apps.aia.siebel;

import static org.junit.Assert.*;
import static testsupport.ChildJvm.await;
import static testsupport.ChildJvm.read;

import java.io.File;
import java.util.concurrent.TimeUnit;

import oracle.apps.aia.siebel.client.Client;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import testsupport.ChildJvm;
import testsupport.TestDatabase;

public class CommandServerTest {
    private final ChildJvm jvms = new ChildJvm();
    private final Client client = new Client();
    private File dir;
    private Process server;

    @Before
    public void startServer() throws Exception {
        TestDatabase.create();
        dir = ChildJvm.dir("commands");
        File config = ChildJvm.controllerConfig(dir);
        server = jvms.start(new File(dir, "server.out"), "oracle.apps.aia.siebel.CommandServer", config.getPath(), "pw");
        jvms.start(new File(dir, "adapter.out"), "standin.adapter.FileAdapter", new File(dir, "internal").getPath(), new File(dir, "taken").getPath());
        // No command may be sent before the server logs that it is waiting, so each test waits for
        // that line first.
        await("command server waiting", 20000, () -> read(new File(dir, "server.out")).contains("CommandServer: Waiting for command"));
    }

    @After
    public void stop() throws Exception {
        jvms.stopAll();
    }

    private void drop(String name) throws Exception {
        // Writes a minimal message into the controller's external directory.
        ChildJvm.write(new File(dir, "external/" + name), "<SiebelMessage>\n</SiebelMessage>\n");
    }

    private boolean taken(String name) {
        // A file counts as processed once the adapter has moved it into "taken".
        return new File(dir, "taken/" + name).exists();
    }

    @Test
    public void suspendStopsFilesUntilResume() throws Exception {
        drop("before.xml");
        await("controller started by the server processes files", 20000, () -> taken("before.xml"));
        assertTrue(client.suspend());
        drop("during.xml");
        // Since nothing shows up while suspended, the test waits a fixed 1.5 s before asserting
        // the file was not taken.
        Thread.sleep(1500);
        assertFalse("suspended", taken("during.xml"));
        assertTrue(client.resume());
        await("resumed", 20000, () -> taken("during.xml"));
    }

    @Test
    public void startRestartsTheController() throws Exception {
        assertTrue(client.suspend());
        // START after a suspend must bring up a new controller, which then processes a new file.
        assertTrue(client.send("START"));
        drop("after-start.xml");
        await("the new controller processes files", 20000, () -> taken("after-start.xml"));
    }

    /**
     * The timeout fails the test if the server stops answering after the bad command.
     */
    @Test(timeout = 30000)
    public void unknownCommandFailsAndTheServerGoesOnServing() throws Exception {
        try {
            client.send("BOGUS");
            // Any exception counts as failure here. The resume that follows must still return
            // true, showing the server kept serving.
            fail("an unknown command must not succeed");
        } catch (Exception expected) {
        }
        assertTrue(client.resume());
    }

    @Test
    public void shutdownEndsTheProcess() throws Exception {
        client.shutdown();
        // Shutdown ends the server JVM itself, which must exit within 60 s and log the command.
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        assertTrue(read(new File(dir, "server.out")).contains("Received shutdown command"));
    }
}
