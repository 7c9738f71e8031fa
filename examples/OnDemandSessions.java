// On-demand session pool: a BPEL process's part, with a new manager for each call as each one
// disposes its connection. Needs the database and the CRM services stand-in.
// Run: java -cp 'target/classes:target/lib/*' examples/OnDemandSessions.java
import oracle.apps.aia.ods.CRMOnDemandSession;
import oracle.apps.aia.ods.CRMOnDemandSessionManager;

public class OnDemandSessions {
    public static void main(String[] args) {
        CRMOnDemandSession first = new CRMOnDemandSessionManager("ODHOST1", "process-1").getSession();
        System.out.println("first: status " + first.getStatus() + ", slot " + first.getNumber() + ", id " + first.getID());
        CRMOnDemandSession second = new CRMOnDemandSessionManager("ODHOST1", "process-2").getSession();
        System.out.println("second: status " + second.getStatus() + ", slot " + second.getNumber() + ", id " + second.getID());

        new CRMOnDemandSessionManager("ODHOST1", "process-1").releaseSession(first.getID());
        CRMOnDemandSession reused = new CRMOnDemandSessionManager("ODHOST1", "process-3").getSession();
        System.out.println("after release: slot " + reused.getNumber() + ", id " + reused.getID());

        new CRMOnDemandSessionManager("ODHOST1", "process-2").refreshSession(second.getID());
        new CRMOnDemandSessionManager("ODHOST1", "process-3").refreshSession(reused.getID());
        System.out.println("both slots refreshed (their session ids cleared)");
    }
}
