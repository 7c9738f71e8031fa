// Stand-in for the BPEL engine's fault-policy Java action interface.
package com.oracle.bpel.client.config.faultpolicy;

public interface IFaultRecoveryJavaClass {
    void handleRetrySuccess(IFaultRecoveryContext ctx);

    String handleBPELFault(IFaultRecoveryContext ctx);
}
