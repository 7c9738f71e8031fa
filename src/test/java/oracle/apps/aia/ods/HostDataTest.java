/*
 * Tests the database-backed host lookups against the seeded tables: password decryption, host and
 * org mapping, the host table, thread counting, host status, bulk-load config, named settings and
 * the heartbeat. Several tests change a row and restore it in a finally block, because all of them
 * share one database created once for the class. The tests expect null for an unknown key and ""
 * for an empty one.
 */
package oracle.apps.aia.ods;

import static org.junit.Assert.*;

import oracle.apps.aia.siebel.heartbeat.HeartBeatProcHelper;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.TestDatabase;

public class HostDataTest {
    @BeforeClass
    public static void database() throws Exception {
        // Creates the database once for the class, so every test must leave the seeded values as
        // it found them.
        TestDatabase.create();
    }

    @Test
    public void cryptorDecryptsEachHostsPasswords() {
        assertEquals("odpass1", CRMSiebelIntegPasswordCryptor.getODPassword("ODHOST1"));
        assertEquals("oppass2", CRMSiebelIntegPasswordCryptor.getOPPassword("ODHOST2"));
    }

    @Test
    public void hostMapMapsHostsToOrgsAndBack() throws Exception {
        CRMOnDemandHostMap map = new CRMOnDemandHostMap();
        // Clearing the xref column shows that ODHOST1 still maps to ORG1 without it. The finally
        // block restores 'ODXREF1' so other tests and the examples see the seeded value.
        TestDatabase.update("UPDATE SIEBELODHOST SET ODXREFCOLUMNNAME=NULL WHERE HOSTID='ODHOST1'");
        try {
            assertEquals("ORG1", map.GetODHostMapping("ODHOST1"));
        } finally {
            TestDatabase.update("UPDATE SIEBELODHOST SET ODXREFCOLUMNNAME='ODXREF1' WHERE HOSTID='ODHOST1'");
        }
        assertEquals("ODHOST2", map.getOPOrgIDMapping("ORG2"));
        assertEquals("http://localhost:18080/eai_enu/start.swe", map.GetExtSysEndPoint("ORG1"));
        assertTrue(map.IsBatchMode("ODHOST1"));
        assertFalse(map.IsBatchMode("ODHOST2"));
        assertFalse("no status row", map.IsBatchMode("NOHOST"));
        // An unknown host gives null, while the empty key on the next line gives "". Callers have
        // to handle both.
        assertNull("unknown host", map.GetODHostMapping("NOHOST"));
        assertEquals("empty key", "", map.GetODHostMapping(""));
    }

    @Test
    public void hostTableFindsAHostByIdOrOrgWithDecryptedPassword() {
        CRMOnDemandHostTable table = new CRMOnDemandHostTable();
        // The lookup under whileDown comes first, so the assertions after it check that the table
        // still answers normally afterwards.
        TestDatabase.whileDown(() -> table.GetODHostTable("ODHOST1"));
        CRMOnDemandHost host = table.GetODHostTable("ODHOST1");
        // Looking up by host id and by org id must return the very same object.
        assertSame(host, table.GetODHostTable("ORG1"));
        assertEquals("oduser1", host.getODUserName());
        assertEquals("odpass1", host.getODPassword());
        assertNull(table.GetODHostTable("NOHOST"));
        assertNull(table.GetODHostTable(""));
    }

    @Test
    public void threadCountStaysWithinTheHostsLimit() throws Exception {
        CRMOnDemandHostMap map = new CRMOnDemandHostMap();
        TestDatabase.update("UPDATE SIEBELODHOSTSTATUS SET MAXPROCESSORTHREADCOUNT=NULL WHERE HOSTID='ODHOST2'");
        try {
            // A NULL limit must read as 0, not as a value left over from a host read before it.
            assertEquals("a host without a limit after one with a limit", 0, map.GetMaxProcessorThreadCount("ODHOST2"));
        } finally {
            TestDatabase.update("UPDATE SIEBELODHOSTSTATUS SET MAXPROCESSORTHREADCOUNT=5 WHERE HOSTID='ODHOST2'");
        }
        long max = map.GetMaxProcessorThreadCount("ODHOST1");
        assertEquals(3, max);
        // Worked example: max is 3, so the loop makes 5 increments, but the count must stop at 3.
        // The 5 decrements that follow must bring it to 0 and no lower.
        for (int i = 0; i < max + 2; i++) {
            CRMOnDemandHostMap.IncrementThreadCount("ODHOST1", "test");
        }
        assertEquals(max, CRMOnDemandHostMap.GetCurrentProcThreadCount("ODHOST1"));
        for (int i = 0; i < max + 2; i++) {
            CRMOnDemandHostMap.DecrementThreadCount("ODHOST1", "test");
        }
        assertEquals(0, CRMOnDemandHostMap.GetCurrentProcThreadCount("ODHOST1"));
    }

    @Test
    public void hostStatusIsWrittenAndRead() throws Exception {
        CRMOnDemandHostStatus status = new CRMOnDemandHostStatus();
        // Runs the status read under whileDown before the write, so the writes and reads that
        // follow run after it.
        TestDatabase.whileDown(() -> status.GetODHostStatus("ODHOST2"));
        status.SetODHostStatus("ODHOST2", "In Progress");
        assertEquals("In Progress", status.GetODHostStatus("ODHOST2"));
        status.SetODHostStatus("ODHOST2", "Done");
        assertEquals("Done", status.GetODHostStatus("ODHOST2"));
        // An empty host id reads as "", not null.
        assertEquals("", status.GetODHostStatus(""));
    }

    @Test
    public void bulkLoadConfigIsReadAndItsStatusUpdated() throws Exception {
        CRMOnDemandIDLHostMap idl = new CRMOnDemandIDLHostMap();
        TestDatabase.whileDown(() -> idl.GetODTypeOfInstance("ODHOST2"));
        TestDatabase.update("UPDATE siebelodbulkldcfg SET ODTYPEOFINSTANCE=NULL WHERE ODHOSTID='ODHOST1'");
        try {
            // A bulk-load row whose ODTYPEOFINSTANCE is NULL must still give its other values, 100
            // records per batch here.
            assertEquals("a row without a type still loads", 100, idl.GetODNumOfRecPerBatch("ODHOST1"));
        } finally {
            TestDatabase.update("UPDATE siebelodbulkldcfg SET ODTYPEOFINSTANCE='Production' WHERE ODHOSTID='ODHOST1'");
        }
        assertEquals("Staging", idl.GetODTypeOfInstance("ODHOST2"));
        assertEquals(50, idl.GetODNumOfRecPerBatch("ODHOST2"));
        assertEquals(2, idl.GetODNumOfParallelFlows("ODHOST2"));
        // The value is written with spaces around it and read back without them.
        idl.UpdateIDLConfigParameter("ODHOST2", " Loading ");
        assertEquals("Loading", TestDatabase.query("SELECT od_batch_system_status FROM siebelodbulkldcfg WHERE ODHOSTID='ODHOST2'"));
    }

    @Test
    public void hardConfigGivesValuesAndTheDecryptedOptyRevenuePassword() {
        SiebelBPELHardConfig config = new SiebelBPELHardConfig();
        assertEquals("2", config.getValueForParam("OP_SESSIONPOOL_MAX"));
        // A missing parameter gives null here. CRMOnDemandConfig turns the same case into "", as
        // the ProxyHost check shows.
        assertNull(config.getValueForParam("no_such_param"));
        assertEquals("revuser", config.getParamOptyRevenueUsername());
        assertEquals("revpass", config.getParamOptyRevenuePassword());
        assertEquals("", new CRMOnDemandConfig().GetCRMOnDemandConfigValue("ProxyHost"));
    }

    @Test
    public void heartbeatNeedsEveryStatusDone() throws Exception {
        HeartBeatProcHelper helper = new HeartBeatProcHelper();
        // Two OD hosts are seeded, and heartbeat needs each of their statuses to be Done.
        assertEquals(2, helper.getNumODHosts());
        assertTrue(helper.heartbeat());
        helper.downOD("ODHOST1");
        assertFalse(helper.heartbeat());
        helper.upOD("ODHOST1");
        assertTrue(helper.heartbeat());
        // "In Progress" on ODHOST2 is enough to fail the heartbeat. The status is reset to Done
        // before downOP, so the last two assertions depend only on the OP status.
        TestDatabase.update("UPDATE SIEBELODHOSTSTATUS SET STATUS='In Progress' WHERE HOSTID='ODHOST2'");
        assertFalse(helper.heartbeat());
        TestDatabase.update("UPDATE SIEBELODHOSTSTATUS SET STATUS='Done' WHERE HOSTID='ODHOST2'");
        helper.downOP();
        assertFalse(helper.heartbeat());
        helper.upOP();
        assertTrue(helper.heartbeat());
    }
}
