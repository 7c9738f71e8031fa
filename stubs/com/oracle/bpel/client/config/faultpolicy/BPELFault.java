// Stand-in for the fault the BPEL engine reports to a fault-policy action: its name and its
// parts by part name.
package com.oracle.bpel.client.config.faultpolicy;

import java.util.Map;

public class BPELFault {
    private final String faultName;
    private final Map parts;

    public BPELFault(String faultName, Map parts) {
        this.faultName = faultName;
        this.parts = parts;
    }

    public String getFaultName() {
        return faultName;
    }

    public Map getParts() {
        return parts;
    }
}
