/*
 * Tests the file adapter controller in child JVMs. Each test writes its own config with overrides,
 * starts the controller and an adapter process, waits for the running line, and then watches files
 * move from external to internal and taken, with originals archived under Archived. It covers
 * single messages, simple CSV batching, aggregation of XML messages, holding files while a host is
 * down, and rejection of invalid configurations. Host status rows are reset to Done after every
 * test.
 */
package oracle.apps.aia.siebel;

import static org.junit.Assert.*;
import static testsupport.ChildJvm.await;
import static testsupport.ChildJvm.read;
import static testsupport.ChildJvm.write;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import testsupport.ChildJvm;
import testsupport.TestDatabase;

public class FileAdapterControllerTest {
    /**
     * A fresh ChildJvm per test instance lets stop() end only this test's JVMs.
     */
    private final ChildJvm jvms = new ChildJvm();
    private File dir;

    @BeforeClass
    public static void database() throws Exception {
        TestDatabase.create();
    }

    @After
    public void stop() throws Exception {
        jvms.stopAll();
        // The heartbeat test sets hosts to ERROR or Error, so statuses are reset after each test
        // to keep the next one from stalling.
        TestDatabase.update("UPDATE SIEBELOPHOSTSTATUS SET STATUS='Done'");
        TestDatabase.update("UPDATE SIEBELODHOSTSTATUS SET STATUS='Done'");
    }

    /** Starts the controller and the file adapter stand-in on a config made for this test. */
    private void start(String name, String... overrides) throws Exception {
        // The overrides are key/value pairs in order, and each test name gets its own directory.
        dir = ChildJvm.dir(name);
        File config = ChildJvm.controllerConfig(dir, overrides);
        jvms.start(new File(dir, "controller.out"), "oracle.apps.aia.siebel.FileAdapterController", config.getPath(), "pw");
        jvms.start(new File(dir, "adapter.out"), "standin.adapter.FileAdapter", new File(dir, "internal").getPath(), new File(dir, "taken").getPath());
        await("controller running", 20000, () -> read(new File(dir, "controller.out")).contains("FileAdapterController is running"));
    }

    private File file(String path) {
        return new File(dir, path);
    }

    /**
     * Builds one Account message with MessageId i and the name "Acme i". The syncon test counts
     * the "Acme " prefix to know how many accounts have passed.
     */
    private static String account(int i) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?Siebel-Property-Set EscapeNames=\"false\"?>\n<SiebelMessage\n"
               + " MessageId=\"" + i + "\"\n MessageType=\"Integration Object\"\n IntObjectName=\"OPOD Account\"\n"
               + " IntObjectFormat=\"Siebel Hierarchical\"\n ObjectType=\"Account\"\n><ListOfOpOdAccount\n><Account\n><Name\n>Acme "
               + i + "</Name\n></Account\n></ListOfOpOdAccount\n></SiebelMessage\n>\n";
    }

    @Test
    public void singleMessagesPassToTheAdapterAndAreArchived() throws Exception {
        start("single");
        // The message ends with a blank line, and msg1 gets an extra "left over" line after it.
        String message = "<?xml version=\"1.0\"?>\n<SiebelMessage>\n<Account>A</Account>\n</SiebelMessage>\n\n";
        write(file("external/msg1.xml"), message + "left over\n");
        write(file("external/msg2.xml"), message);
        await("both messages taken and archived", 20000,
              () -> file("taken/msg2.xml").exists() && file("taken/msg1.xml").exists() && !file("external/msg1.xml").exists()
                    && !file("external/msg2.xml").exists());
        // The copy keeps the blank line after the closing tag but drops the "left over" line. The
        // archived original, checked next, keeps every line.
        assertEquals("copied up to the line after </SiebelMessage", message, read(file("taken/msg1.xml")));
        assertEquals(message + "left over\n", read(file("external/Archived/msg1.xml")));
    }

    @Test
    public void simpleBatchingSplitsEachSourceWithTheOrgIdAndGoesOnToTheNext() throws Exception {
        // Worked example with batch_size 2: the four rows acme, beta, gamma and delta become
        // Batch_1 (acme, beta) and Batch_2 (gamma, delta), with no Batch_3. An OPORGID column is
        // added, and ORG1 appears only on the first row of each batch.
        start("batch", "batch_process", "true", "file_extension", "csv", "batch_size", "2");
        write(file("external/accountbatch_1.csv"), "NAME,CITY\nacme,paris\nbeta,rome\ngamma,oslo\ndelta,kyiv\n");
        await("first source passed", 20000, () -> file("taken/Batch_2_accountbatch_1.csv").exists());
        // The second source is written only after the first has fully passed. Its numbering
        // restarts at 1: x and z make Batch_1, and v alone makes Batch_2 with ORG1.
        write(file("external/contactbatch_2.csv"), "NAME,CITY\nx,y\nz,w\nv,u\n");
        await("second source passed", 20000, () -> file("taken/Batch_2_contactbatch_2.csv").exists()
                                                   && file("external/Batch").list().length == 0);
        assertEquals("NAME,CITY,OPORGID\nacme,paris,ORG1\nbeta,rome,\n", read(file("taken/Batch_1_accountbatch_1.csv")));
        assertEquals("NAME,CITY,OPORGID\nv,u,ORG1\n", read(file("taken/Batch_2_contactbatch_2.csv")));
        assertFalse("no batch past the last row", file("taken/Batch_3_accountbatch_1.csv").exists());
        assertTrue(file("external/Archived/accountbatch_1.csv").exists());
    }

    @Test
    public void simpleBatchingOfOneRowWritesABatchPerRow() throws Exception {
        // With batch_size 1, every row is the first of its batch, so every row carries ORG1.
        start("batch-of-one", "batch_process", "true", "file_extension", "csv", "batch_size", "1");
        write(file("external/accountbatch_1.csv"), "NAME\nacme\nbeta\n");
        await("second row passed", 20000, () -> file("taken/Batch_2_accountbatch_1.csv").exists());
        assertEquals("NAME,OPORGID\nbeta,ORG1\n", read(file("taken/Batch_2_accountbatch_1.csv")));
    }

    @Test
    public void syncOnBatchingAggregatesMessagesIntoWellFormedMessages() throws Exception {
        // Aggregates made in quick succession (within one second) must all pass.
        start("syncon", "batch_process", "true", "syncon_batch_proc", "true", "syncon_num_messages_agg", "2", "poll_interval", "50");
        for (int i = 1; i <= 4; i++) {
            write(file("external/acct" + i + ".xml"), account(i));
        }
        await("all messages taken", 20000, () -> {
            String taken = "";
            for (File f : file("taken").exists() ? file("taken").listFiles() : new File[0]) {
                taken += read(f);
            }
            // Splitting with limit -1 gives one more piece than there are matches, so 5 means four
            // account names have reached "taken". BatchSyncOn must hold a single entry, its
            // Archived folder.
            return taken.split("Acme ", -1).length == 5 && file("external/BatchSyncOn").list().length == 1;
        });
        int accounts = 0;
        for (File aggregate : file("taken").listFiles()) {
            // Each aggregate must parse as XML with root SiebelMessage. Together they must hold
            // the four Account elements, and each aggregate must be archived under its own name.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(aggregate);
            assertEquals("SiebelMessage", doc.getDocumentElement().getTagName());
            accounts += doc.getElementsByTagName("Account").getLength();
            assertTrue(new File(file("external/BatchSyncOn/Archived"), aggregate.getName()).exists());
        }
        assertEquals(4, accounts);
        // The source message is archived unchanged once it has gone into an aggregate.
        assertEquals(account(2), read(file("external/Archived/acct2.xml")));
    }

    @Test
    public void nothingMovesWhileTheHeartbeatSaysAHostIsDown() throws Exception {
        start("heartbeat");
        // With the OP host in ERROR, a dropped file must stay in external for at least 1.5 s.
        TestDatabase.update("UPDATE SIEBELOPHOSTSTATUS SET STATUS='ERROR'");
        write(file("external/m1.xml"), "<SiebelMessage>\n</SiebelMessage>\n");
        Thread.sleep(1500);
        assertFalse("OP down", file("internal/m1.xml").exists() || file("taken/m1.xml").exists());

        // With OP back to Done but one OD host in Error, the file must still be held.
        TestDatabase.update("UPDATE SIEBELODHOSTSTATUS SET STATUS='Error' WHERE HOSTID='ODHOST2'");
        TestDatabase.update("UPDATE SIEBELOPHOSTSTATUS SET STATUS='Done'");
        Thread.sleep(1500);
        assertFalse("OD down", file("internal/m1.xml").exists() || file("taken/m1.xml").exists());

        // The controller treats "In Progress" as up, so the file passes once no status shows an
        // error.
        TestDatabase.update("UPDATE SIEBELODHOSTSTATUS SET STATUS='In Progress' WHERE HOSTID='ODHOST2'");
        await("message passes once the hosts are up", 20000, () -> file("taken/m1.xml").exists());
    }

    @Test
    public void invalidConfigurationsStopTheController() throws Exception {
        // Each case gives the expected error message first, followed by the config overrides that
        // must trigger it.
        String[][] cases = {
            {"file extension (file_ext) property & temp file extension (tmp_file_ext) can't be same", "tmp_file_extension", "XML"},
            {"Can't accept xml files processing in batch mode", "batch_process", "true"},
            {"Can't accept csv files processing in non-batch mode", "file_extension", "csv"},
            {"external_sys_dir & internal_app_dir can't be same", "internal_app_dir", "SAME"},
            {"Can't batch process greater than 9999 records", "batch_process", "true", "file_extension", "csv", "batch_size", "10000"},
            {"SyncOn object type should be Account/Contact", "batch_process", "true", "syncon_batch_proc", "true", "syncon_object_type", "Order"},
        };
        for (int i = 0; i < cases.length; i++) {
            File d = ChildJvm.dir("invalid" + i);
            String[] overrides = java.util.Arrays.copyOfRange(cases[i], 1, cases[i].length);
            // "SAME" is replaced with this case's own external path, so that internal_app_dir
            // equals external_sys_dir.
            if ("SAME".equals(overrides[1])) {
                overrides[1] = new File(d, "external").getPath();
            }
            File config = ChildJvm.controllerConfig(d, overrides);
            File out = new File(d, "controller.out");
            jvms.start(out, "oracle.apps.aia.siebel.FileAdapterController", config.getPath(), "pw");
            final String expected = cases[i][0];
            // Both the case's message and the exit line must appear, showing that initialisation
            // stopped on that check.
            await(expected, 20000, () -> read(out).contains(expected) && read(out).contains("do_init() failed. Exiting!"));
            // This case's JVM is stopped before the next configuration starts.
            jvms.stopAll();
        }
    }
}
