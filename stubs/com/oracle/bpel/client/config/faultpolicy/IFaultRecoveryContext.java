// Stand-in for the context the BPEL engine hands to a fault-policy Java action.
package com.oracle.bpel.client.config.faultpolicy;

public interface IFaultRecoveryContext {
    BPELFault getFault();

    String getProcessId();

    long getInstanceId();

    String getPartnerLinkName();
}
