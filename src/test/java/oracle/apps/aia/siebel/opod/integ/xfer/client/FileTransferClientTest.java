/*
 * Runs the transfer client's main class in a child JVM, against the standin.xfer.TransferServer
 * program or a bare ServerSocket, and judges it by what it leaves behind: files in external,
 * outbox files moved to outbox/Sent, lines in server.out and client.out, and exit codes. Each test
 * works in a fresh folder, which is also the working directory of its children, and writes its
 * config from the shipped xfer.properties. Any server is started before the client, and the test
 * waits for its Serving line first.
 */
package oracle.apps.aia.siebel.opod.integ.xfer.client;

import static org.junit.Assert.*;
import static testsupport.ChildJvm.await;
import static testsupport.ChildJvm.read;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import testsupport.ChildJvm;

public class FileTransferClientTest {
    private static final String MAIN = "oracle.apps.aia.siebel.opod.integ.xfer.client.ClientMain";
    /**
     * JUnit 4 builds a new instance for each test method, so this holds only the processes of the
     * current test.
     */
    private final ChildJvm jvms = new ChildJvm();

    @After
    public void stop() throws Exception {
        // This runs even when a test fails, so a client still retrying or a server still holding
        // its port never outlives its test.
        jvms.stopAll();
    }

    /** The shipped client config pointed at this test's folders, with the given overrides. */
    private static File config(File dir, String... keyValues) throws Exception {
        // The test keys are applied before the overrides, so a case may replace
        // fac_external_app_dir. The value "no-such-dir" then resolves against the child's working
        // directory, the test folder, where nothing of that name exists.
        new File(dir, "external").mkdirs();
        String[] testKeys = {"fac_external_app_dir", new File(dir, "external").getPath(),
                             "xfer_log_path", new File(dir, "logs").getPath()};
        return ChildJvm.config("config/xfer.properties", new File(dir, "xfer.properties"), testKeys, keyValues);
    }

    private static File outbox(File dir) throws Exception {
        File outbox = new File(dir, "outbox");
        outbox.mkdirs();
        Files.write(new File(outbox, "txn1.xml").toPath(), "<SiebelMessage>\n<A>1</A>\n</SiebelMessage>\n".getBytes("UTF-8"));
        // txn2 holds non-ASCII letters, so the exact comparison later shows that its UTF-8 bytes
        // arrived unchanged.
        Files.write(new File(outbox, "txn2.xml").toPath(), "second\nmessage für Zoë\n".getBytes("UTF-8"));
        return outbox;
    }

    private static void assertTransferred(File dir) throws Exception {
        File external = new File(dir, "external");
        // Only txn2 is awaited, and txn1 is compared at once, so the test expects txn1 to be
        // complete by the time txn2 has arrived in both places.
        await("both files written", 20000, () -> new File(external, "txn2.xml").exists() && new File(dir, "outbox/Sent/txn2.xml").exists());
        // Exact equality also proves that the older, longer external/txn1.xml of the plain test
        // was replaced whole, because writing the shorter message over it without truncating would
        // leave its tail behind.
        assertEquals("<SiebelMessage>\n<A>1</A>\n</SiebelMessage>\n", read(new File(external, "txn1.xml")));
        assertEquals("second\nmessage für Zoë\n", read(new File(external, "txn2.xml")));
        await("ping answered", 10000, () -> read(new File(dir, "server.out")).contains("Ping answered: Alive"));
        String server = read(new File(dir, "server.out"));
        assertTrue(server.contains("Client answered OK for txn1.xml"));
        assertTrue(server.contains("Client answered OK for txn2.xml"));
    }

    @Test
    public void plainTransferLogsInWithTheObjectTypeAndWritesEachFile() throws Exception {
        File dir = ChildJvm.dir("xfer-plain");
        jvms.start(new File(dir, "server.out"), "standin.xfer.TransferServer", "16301", outbox(dir).getPath());
        await("server up", 10000, () -> read(new File(dir, "server.out")).contains("Serving"));
        // The object type is configured in lower case, yet the final check looks for "Contact", so
        // the value is expected to reach the server capitalised.
        File config = config(dir, "siebel_txnlog_xfer_port", "16301", "siebel_obj_type", "contact");
        Files.write(new File(dir, "external/txn1.xml").toPath(), "an older message of the same name, longer than the new one\n".getBytes("UTF-8"));
        jvms.start(new File(dir, "client.out"), MAIN, config.getPath());
        assertTransferred(dir);
        assertTrue("object type decrypted by the server", read(new File(dir, "server.out")).contains("Login for object type: Contact"));
    }

    @Test(timeout = 30000)
    public void aFailedLoginDropsTheConnectionAndConnectsAgain() throws Exception {
        File dir = ChildJvm.dir("xfer-login-fails");
        // Nothing here speaks the protocol: each accepted connection is closed at once, which the
        // client must treat as a failed login and then reconnect. The 30 s timeout ends the test
        // if the client never connects and accept blocks.
        try (ServerSocket server = new ServerSocket(16303)) {
            jvms.start(new File(dir, "client.out"), MAIN, config(dir, "siebel_txnlog_xfer_port", "16303").getPath());
            server.accept().close();
            server.accept().close();
        }
        // Splitting with limit -1 keeps trailing empty pieces. Output that ends with the second
        // occurrence splits into 3 pieces and gives 2, where the default limit would drop the
        // empty last piece and give 1.
        await("a login on each connection", 10000, () -> read(new File(dir, "client.out")).split("Logging in to server", -1).length - 1 == 2);
    }

    private static void keytool(File dir, String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        // keytool from the running JDK runs in the test folder, so the relative keystore names
        // land where the server child later opens them by the same names.
        cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        assertEquals(0, new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "keytool.out")).start().waitFor());
    }

    @Test
    public void sslTransferAsksForThePassPhraseAndAWrongOneEndsWithCode10() throws Exception {
        File dir = ChildJvm.dir("xfer-ssl");
        // This builds a server key pair, puts its certificate in the truststore server.public, and
        // gives the client a key pair whose store password is the pass phrase typed later.
        keytool(dir, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "JKS",
                "-keystore", "server.private", "-storepass", "serverpass", "-keypass", "serverpass");
        keytool(dir, "-exportcert", "-alias", "server", "-keystore", "server.private", "-storepass", "serverpass", "-file", "server.cer");
        keytool(dir, "-importcert", "-noprompt", "-alias", "server", "-file", "server.cer", "-storetype", "JKS",
                "-keystore", "server.public", "-storepass", "public");
        keytool(dir, "-genkeypair", "-alias", "client", "-keyalg", "RSA", "-dname", "CN=client", "-storetype", "JKS",
                "-keystore", "client.private", "-storepass", "phrase123", "-keypass", "phrase123");
        jvms.start(new File(dir, "server.out"), "standin.xfer.TransferServer", "16302", outbox(dir).getPath(), "server.private", "serverpass");
        await("server up", 10000, () -> read(new File(dir, "server.out")).contains("Serving"));
        File config = config(dir, "siebel_txnlog_xfer_port", "16302", "xfer_ssl_mode", "true");

        Process wrong = jvms.start(new File(dir, "wrong.out"), MAIN, config.getPath());
        try (OutputStream stdin = wrong.getOutputStream()) {
            // Closing stdin after the line ends the input, so a client reading past the first line
            // gets end of stream instead of blocking.
            stdin.write("not-the-phrase\n".getBytes());
        }
        // waitFor with a timeout returns false for a live process, and checking it first keeps
        // exitValue from throwing IllegalThreadStateException.
        assertTrue(wrong.waitFor(20, TimeUnit.SECONDS));
        assertEquals(10, wrong.exitValue());

        Process client = jvms.start(new File(dir, "client.out"), MAIN, config.getPath());
        try (OutputStream stdin = client.getOutputStream()) {
            stdin.write("phrase123\n".getBytes());
        }
        assertTransferred(dir);
        assertTrue(read(new File(dir, "client.out")).contains("password: "));
    }

    @Test
    public void invalidConfigurationsEndTheClientWithTheirExitCodes() throws Exception {
        // Each row holds the exit code, the text expected in client.out, and one key and value for
        // the override. For example, port 80 lies below the range the message names and expects
        // exit code 2.
        String[][] cases = {
            {"1", "Server Host name should be configured", "siebel_txnlog_xfer_host", " "},
            {"2", "Server port should be in the range 1025 - 65536", "siebel_txnlog_xfer_port", "80"},
            {"4", "is not a directory", "fac_external_app_dir", "no-such-dir"},
            {"6", "Order - is not supported", "siebel_obj_type", "Order"},
        };
        for (int i = 0; i < cases.length; i++) {
            File dir = ChildJvm.dir("xfer-invalid" + i);
            File config = config(dir, java.util.Arrays.copyOfRange(cases[i], 2, 4));
            Process p = jvms.start(new File(dir, "client.out"), MAIN, config.getPath());
            assertTrue(p.waitFor(20, TimeUnit.SECONDS));
            assertEquals(cases[i][1], Integer.parseInt(cases[i][0]), p.exitValue());
            assertTrue(cases[i][1], read(new File(dir, "client.out")).contains(cases[i][1]));
        }
    }
}
