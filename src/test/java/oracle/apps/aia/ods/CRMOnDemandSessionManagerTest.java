/*
 * Tests the on-demand session pool against the seeded database and a child services JVM that
 * accepts one OD login and refuses the other. The first test follows one host's slots through
 * getSession, releaseSession and refreshSession and checks the pool rows at the end. The second
 * test checks that a refused login leaves no slot locked. Each call builds a new
 * CRMOnDemandSessionManager, as the pool expects one manager per call.
 */
package oracle.apps.aia.ods;

import static org.junit.Assert.*;
import static testsupport.ChildJvm.read;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.ChildJvm;
import testsupport.TestDatabase;

public class CRMOnDemandSessionManagerTest {
    /**
     * A single static ChildJvm holds every JVM started for the class, so stop() can end them all
     * once both tests finish.
     */
    private static final ChildJvm jvms = new ChildJvm();
    private static File services;

    /** The CRM services stand-in knows oduser1, but not the password the database holds for oduser2. */
    @BeforeClass
    public static void start() throws Exception {
        TestDatabase.create();
        // The returned file is the services log. Both tests search it, for the JSESSIONID a login
        // produced and for the refused-login line.
        services = jvms.crmServices("od-sessions", "oduser1=odpass1", "oduser2=not-odpass2");
    }

    @AfterClass
    public static void stop() throws Exception {
        jvms.stopAll();
    }

    /**
     * Builds a fresh manager with caller label "test" for each request, matching how the pool is
     * used elsewhere.
     */
    private static CRMOnDemandSession get(String host) {
        return new CRMOnDemandSessionManager(host, "test").getSession();
    }

    @Test
    public void sessionsAreLoggedInPerSlotReusedAfterReleaseAndClearedByRefresh() throws Exception {
        CRMOnDemandSession first = get("ODHOST1");
        assertEquals(CRMOnDemandSession.SN_AVAILABLE, first.getStatus());
        // A successful login is seen in the services log as "JSESSIONID " followed by the session
        // id the pool handed out.
        assertTrue(read(services).contains("JSESSIONID " + first.getID()));
        CRMOnDemandSession second = get("ODHOST1");
        assertEquals(0, second.getStatus());
        // With the first slot still held, the second request must land in another slot with a
        // different session id.
        assertNotEquals("the other slot", first.getNumber(), second.getNumber());
        assertNotEquals(first.getID(), second.getID());

        new CRMOnDemandSessionManager("ODHOST1", "test").releaseSession(first.getID());
        CRMOnDemandSession reused = get("ODHOST1");
        assertEquals(first.getNumber(), reused.getNumber());
        // After a release, the next request gets the same slot and the same id back, without
        // logging in again.
        assertEquals("released session is reused", first.getID(), reused.getID());

        new CRMOnDemandSessionManager("ODHOST1", "test").refreshSession(reused.getID());
        new CRMOnDemandSessionManager("ODHOST1", "test").refreshSession(second.getID());
        // Refreshing both held sessions must clear every ODHOST1 row: no session id and no lock
        // left.
        assertEquals("0", TestDatabase.query("SELECT COUNT(*) FROM SIEBELODSESSIONPOOL WHERE HOSTID='ODHOST1' AND (SESSION_ID IS NOT NULL OR IS_LOCKED='Y')"));
    }

    @Test
    public void aRefusedLoginGivesNoUsableSessionAndLeavesTheSlotFree() throws Exception {
        CRMOnDemandSession session = get("ODHOST2");
        // The password held for oduser2 does not match the one the services JVM knows, so the
        // login fails. The result may be null or a session that is not available.
        assertTrue(session == null || session.getStatus() != CRMOnDemandSession.SN_AVAILABLE);
        assertTrue(read(services).contains("OD login refused for oduser2"));
        assertEquals("0", TestDatabase.query("SELECT COUNT(*) FROM SIEBELODSESSIONPOOL WHERE HOSTID='ODHOST2' AND IS_LOCKED='Y'"));
    }
}
