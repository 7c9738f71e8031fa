// Host data lookups over the database, as the BPEL processes call them.
// Run: java -cp 'target/classes:target/lib/*' examples/HostData.java
import oracle.apps.aia.ods.CRMOnDemandHost;
import oracle.apps.aia.ods.CRMOnDemandHostMap;
import oracle.apps.aia.ods.CRMOnDemandHostStatus;
import oracle.apps.aia.ods.CRMOnDemandHostTable;
import oracle.apps.aia.ods.CRMOnDemandIDLHostMap;
import oracle.apps.aia.ods.SiebelBPELHardConfig;

public class HostData {
    public static void main(String[] args) {
        CRMOnDemandHostMap map = new CRMOnDemandHostMap();
        System.out.println("ODHOST1 org id: " + map.GetODHostMapping("ODHOST1"));
        System.out.println("ORG2 host id: " + map.getOPOrgIDMapping("ORG2"));
        System.out.println("ODHOST1 OD endpoint: " + map.GetODWSEndPoint("ODHOST1"));
        System.out.println("ORG1 OP endpoint: " + map.GetExtSysEndPoint("ORG1"));
        System.out.println("ODHOST1 xref column: " + map.GetODXREFColumnName("ODHOST1"));
        System.out.println("ODHOST1 batch mode: " + map.IsBatchMode("ODHOST1") + ", ODHOST2 batch mode: " + map.IsBatchMode("ODHOST2"));
        System.out.println("ODHOST1 max threads: " + map.GetMaxProcessorThreadCount("ODHOST1"));
        // IncrementThreadCount is static and takes the host and a caller label, and it prints the
        // count it returns. HostDataTest expects repeated increments to stop at the host's
        // GetMaxProcessorThreadCount, which is 3 for ODHOST1.
        System.out.println("ODHOST1 threads after one increment: " + CRMOnDemandHostMap.IncrementThreadCount("ODHOST1", "example"));

        // GetODHostTable accepts an org id as well as a host id, and HostDataTest gets the same
        // object for ODHOST1 and ORG1. It returns null for an unknown key, so the getter calls on
        // the next line need ORG1 to exist.
        CRMOnDemandHost host = new CRMOnDemandHostTable().GetODHostTable("ORG1");
        System.out.println("Host of ORG1: OD user " + host.getODUserName() + ", OD endpoint " + host.getODWSEndPoint());

        CRMOnDemandHostStatus status = new CRMOnDemandHostStatus();
        // Writing "In Progress" and then "Done" shows that each SetODHostStatus overwrites the
        // host's status, and the read that follows sees the last write.
        status.SetODHostStatus("ODHOST2", "In Progress");
        System.out.println("ODHOST2 status: " + status.GetODHostStatus("ODHOST2"));
        status.SetODHostStatus("ODHOST2", "Done");
        System.out.println("ODHOST2 status: " + status.GetODHostStatus("ODHOST2"));

        CRMOnDemandIDLHostMap idl = new CRMOnDemandIDLHostMap();
        System.out.println("ODHOST1 instance " + idl.GetODTypeOfInstance("ODHOST1") + ", records per batch "
                           + idl.GetODNumOfRecPerBatch("ODHOST1") + ", parallel flows " + idl.GetODNumOfParallelFlows("ODHOST1"));
        // HostDataTest shows that this stores the value trimmed in od_batch_system_status for the
        // host.
        idl.UpdateIDLConfigParameter("ODHOST1", "Loading");

        SiebelBPELHardConfig config = new SiebelBPELHardConfig();
        // getValueForParam returns null when no row exists, so printing an unknown name would show
        // "null".
        System.out.println("op_sessionpool_max: " + config.getValueForParam("op_sessionpool_max"));
        System.out.println("Opty revenue user " + config.getParamOptyRevenueUsername() + ", password " + config.getParamOptyRevenuePassword());
    }
}
