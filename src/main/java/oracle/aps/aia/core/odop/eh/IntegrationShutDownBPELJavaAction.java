/*
 * Fault-policy action whose handleBPELFault always returns "ABORT". Before returning, it writes
 * one error-level block naming the process ID, instance ID and partner link from the recovery
 * context. handleRetrySuccess only logs a debug line.
 */
package oracle.aps.aia.core.odop.eh;

import com.oracle.bpel.client.config.faultpolicy.IFaultRecoveryContext;
import com.oracle.bpel.client.config.faultpolicy.IFaultRecoveryJavaClass;

import oracle.aps.aia.core.odop.util.LogUtil;

public class IntegrationShutDownBPELJavaAction implements IFaultRecoveryJavaClass {

	/**
	 * Logic to be executed after the Retry is successful
	 */
	public void handleRetrySuccess(IFaultRecoveryContext ctx) {
		LogUtil.debug(this.getClass(),
				"This is for retry success");
	}
	
	public String handleBPELFault(IFaultRecoveryContext ctx) {
	
	    String faultCode="ABORT" ; 
	    
	    StringBuffer logBuffer = new StringBuffer();
		logBuffer.append("\n\n ****** All The Retries To A Partner Link Failed, So Aborting The Integration Process ****** \n\n");
		logBuffer.append(" Process ID Due To Which Shutdown Occurred = "
				+ ctx.getProcessId() + "\n\n");
		logBuffer.append(" BPEL Instance ID Due To Which Shutdown Occurred ="
				+ ctx.getInstanceId() + "\n\n");
		logBuffer.append(" Partner Link Due To Which Shutdown Occurred = "
				+ ctx.getPartnerLinkName() + "\n\n");
		
		
	    // Logged at error level, so the abort is recorded whenever error logging is enabled.
	    LogUtil.error(this.getClass(), logBuffer.toString());
	     
        return faultCode; 	
        }
}
