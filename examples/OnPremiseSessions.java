// On-premise session pool: a BPEL process's part. Needs the database and the CRM services
// stand-in. The pool's statistics thread keeps a JVM alive, so the example ends it.
// Run: java -cp 'target/classes:target/lib/*' examples/OnPremiseSessions.java
import oracle.apps.siebel.sessionpool.SessionPool;

public class OnPremiseSessions {
    public static void main(String[] args) {
        SessionPool pool = new SessionPool();
        String id = pool.GetSession("ODHOST1");
        System.out.println("GetSession: " + id);
        String newId = pool.ResetSessionId(id);
        System.out.println("ResetSessionId: " + newId);
        pool.ReleaseSession("ODHOST1", newId);
        System.out.println("GetSession after ReleaseSession: " + pool.GetSession("ODHOST1"));
        System.exit(0);
    }
}
