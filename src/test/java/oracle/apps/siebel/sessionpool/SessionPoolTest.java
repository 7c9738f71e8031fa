/*
 * Tests the session pool in this JVM against the test database and a CRM services child on port
 * 18080. Logins are counted in that child's services.out, which gets one line per accepted login.
 * Nothing is reset between tests, so the counts accumulate over the class.
 */
package oracle.apps.siebel.sessionpool;

import static org.junit.Assert.*;
import static testsupport.ChildJvm.read;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import testsupport.ChildJvm;
import testsupport.TestDatabase;

/** In name order: the pool that can't start comes before the one that is made once for the JVM. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionPoolTest {
    private static final ChildJvm jvms = new ChildJvm();
    private static File services;

    @BeforeClass
    public static void start() throws Exception {
        TestDatabase.create();
        // The growth factor is stored padded with spaces, and the later count of 4 = 2 x 2 logins
        // expects it to be read as 2.
        TestDatabase.update("UPDATE SIEBELBPELCONFIG SET CONFIG_PARAM_VALUE=' 2 ' WHERE CONFIG_PARAM_NAME='op_sessionpool_growth_factor'");
        services = jvms.crmServices("op-sessions", "opuser1=oppass1", "opuser2=oppass2", "EXAMPLE_USER=<PASSWORD>");
    }

    @AfterClass
    public static void stop() throws Exception {
        jvms.stopAll();
    }

    private static int logins() throws Exception {
        // This counts every opuser1 login since the services started, so the pool test's figures
        // assume the earlier tests log in only as other users.
        return read(services).split("OP login of opuser1", -1).length - 1;
    }

    @Test
    public void poolHandsOutItsSessionsThenGrowsUpToMaxTimesGrowthFactor() throws Exception {
        SessionPool pool = new SessionPool();
        // The constructor has already logged in op_sessionpool_max sessions, here 2.
        assertEquals("op_sessionpool_max sessions per host", 2, logins());
        String a = pool.GetSession("ODHOST1");
        String b = pool.GetSession("ODHOST1");
        assertTrue(read(services).contains("SessionToken " + a));
        assertTrue(read(services).contains("SessionToken " + b));
        assertNotEquals(a, b);
        assertEquals("both came from the pool", 2, logins());

        String c = pool.GetSession("ODHOST1");
        String d = pool.GetSession("ODHOST1");
        assertEquals("grown to 2 x 2", 4, logins());
        assertNotEquals(c, d);
        // Beyond max x growth factor the pool answers with an empty string instead of logging in
        // again.
        assertEquals("no more than max x growth factor", "", pool.GetSession("ODHOST1"));
        assertEquals("still at the limit", "", pool.GetSession("ODHOST1"));
        assertEquals(4, logins());

        pool.ReleaseSession("ODHOST1", a);
        assertEquals(a, pool.GetSession("ODHOST1"));
        // A reset logs in again for a new token rather than reusing the old one.
        String reset = pool.ResetSessionId(a);
        assertNotEquals(a, reset);
        assertTrue(read(services).contains("SessionToken " + reset));
        pool.ReleaseSession("ODHOST1", reset);
        assertEquals(reset, pool.GetSession("ODHOST1"));
    }

    @Test
    public void aPoolThatCannotLogInIsNotHandedOut() throws Exception {
        TestDatabase.update("UPDATE SIEBELODHOST SET OPUSERID='nobody' WHERE HOSTID='ODHOST1'");
        try {
            new SessionPool();
            fail("a pool without sessions");
        } catch (IllegalStateException expected) {
        } finally {
            // The user is restored in finally, so later tests find a user the services know.
            TestDatabase.update("UPDATE SIEBELODHOST SET OPUSERID='opuser1' WHERE HOSTID='ODHOST1'");
        }
    }

    @Test
    public void mainLogsInThroughTheProxySetting() throws Exception {
        // The proxy points at the services' own port, which also answers proxied requests.
        // Clearing the settings afterwards makes later code in this JVM connect directly.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "18080");
        try {
            CRMSiebelSession.main(new String[0]);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertTrue(read(services).contains("OP login of EXAMPLE_USER"));
    }
}
