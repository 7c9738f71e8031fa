// Heartbeat helper: host status as the BPEL processes set and check it.
// Run: java -cp 'target/classes:target/lib/*' examples/HeartBeat.java
import oracle.apps.aia.siebel.heartbeat.HeartBeatProcHelper;

public class HeartBeat {
    public static void main(String[] args) {
        HeartBeatProcHelper helper = new HeartBeatProcHelper();
        System.out.println("OD hosts: " + helper.getNumODHosts() + ", first: " + helper.getOdHostID(0));
        System.out.println("heartbeat: " + helper.heartbeat());
        helper.downOD("ODHOST1");
        System.out.println("after downOD(ODHOST1): " + helper.heartbeat());
        helper.upOD("ODHOST1");
        System.out.println("after upOD(ODHOST1): " + helper.heartbeat());
        helper.downOP();
        System.out.println("after downOP(): " + helper.heartbeat());
        helper.upOP();
        System.out.println("after upOP(): " + helper.heartbeat());
    }
}
