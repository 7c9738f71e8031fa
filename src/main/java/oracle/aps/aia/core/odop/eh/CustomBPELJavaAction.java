/*
 * Decides how the fault policy recovers a failed BPEL invocation. The engine calls handleBPELFault
 * with the recovery context. That method takes the code, summary and detail parts from the fault,
 * writes them to the error log through logFault, and returns an action string. The string is
 * "RETRY" only when the summary element's text contains a code that ErrorCodeListHandler loaded
 * from its configuration file. No state is kept between calls.
 */
package oracle.aps.aia.core.odop.eh;

import com.oracle.bpel.client.config.faultpolicy.IFaultRecoveryContext;
import com.oracle.bpel.client.config.faultpolicy.IFaultRecoveryJavaClass;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.aps.aia.core.odop.util.LogUtil;
import oracle.xml.parser.v2.XMLElement;

public class CustomBPELJavaAction implements IFaultRecoveryJavaClass {

	/**
	 * Logic to be executed after the Retry is successful
	 */
	public void handleRetrySuccess(IFaultRecoveryContext ctx) {
		LogUtil.debug(this.getClass(),
				"This is for retry success");
	}
	
	/**
	 * Each fault part is read as a raw Object. Only parts that are XMLElement instances are
	 * printed or searched, so a part of any other type is passed along but ignored by both
	 * logFault and the retry test.
	 */
	public String handleBPELFault(IFaultRecoveryContext ctx) {
		// Value returned to the fault policy unless the retry test below succeeds.
		String faultCode="RETRHOW" ; 
		Object code=null;
		Object summary=null;
		Object detail=null;
	  	   LogUtil.debug(this.getClass(),
				"-----Inside handleFault-----\n" + ctx.toString());
		
		LogUtil.debug(this.getClass(), "FaultName = "
				+ ctx.getFault().getFaultName());

		Map properties = ctx.getFault().getParts();
		LogUtil.debug(this.getClass(), "parts = " + properties);

		if (properties.containsKey("code")) {
			code = properties.get("code");
		}
		if (properties.containsKey("summary")) {
			
		}
		// The summary is fetched whether or not the key exists. A standard Map returns null for an
		// absent key, and the null check before the retry test relies on that.
		summary = properties.get("summary");
		if (properties.containsKey("detail")) {
			detail =properties.get("detail");
		}
		LogUtil.debug(this.getClass(), "code = " + code
				+ ", summary = " + summary + ",detail = " + detail);
		// Log the error to the appropriate log file

		logFault(code, summary, detail, ctx);
		// Retry only when the fault summary carries a configured system error code
		if (summary != null
   		    && isSystemErrorCodePresent(summary, detail)) { 
        	   faultCode="RETRY" ; 
		}
		
		LogUtil.debug(this.getClass(),
				"-----End Inside handleFault-----");
		
         return faultCode; 	
        }

	
	
	private void dumpProperties(Map properties) {
		if(properties.size()==0)return ;
		LogUtil.debug(this.getClass(),
				"----Begin propeties -----");
		Set entries=properties.entrySet();
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			LogUtil.debug(this.getClass(),
					"\nKey=" + entry.getKey());
			List propValueList=(List)entry.getValue();
			for (Iterator valueIterator = propValueList.iterator(); valueIterator.hasNext();) {
				LogUtil.debug(this.getClass(),
						"Value=" + valueIterator.next() + "\t");

			}
			
			
		}
		LogUtil.debug(this.getClass(),
				"\n----End propeties -----");
	}

	/**
	 * Builds one block holding the process ID, instance ID and partner link. Each of code, summary
	 * and detail is appended only when it is an XMLElement, serialized through print into a
	 * StringWriter. If a print fails, that part is logged separately and left out, but the block
	 * is still written at error level.
	 */
	private void logFault(Object code, Object summary, Object detail,
			IFaultRecoveryContext ctx) {

		
		XMLElement codeElement = null;
		XMLElement summaryElement = null;
		XMLElement detailElement = null;

		StringBuffer logBuffer = new StringBuffer();
		logBuffer.append("\n\n*********** Start Of Fault Logging ***********\n\n");
		logBuffer.append(" Process ID At Which The Error Occurred = "
				+ ctx.getProcessId() + "\n\n");
		logBuffer.append(" BPEL Instance ID At Which The Error Occurred ="
				+ ctx.getInstanceId() + "\n\n");
		logBuffer.append(" Partner Link At Which The Error Occurred = "
				+ ctx.getPartnerLinkName() + "\n\n");
		if (code != null && code instanceof XMLElement) {
			codeElement = (XMLElement) code;
			try {
				StringWriter codeString = new StringWriter();
				codeElement.print(codeString);
				logBuffer.append("Code = " + codeString.toString() + "\n\n");
			} catch (IOException e) {
				LogUtil.error(this.getClass(),
						" Error Reading Code Element");
			}
		}
		if (summary != null && summary instanceof XMLElement) {
			summaryElement = (XMLElement) summary;

			try {
				StringWriter summaryString = new StringWriter();
				summaryElement.print(summaryString);
				logBuffer.append("Summary = " + summaryString.toString()
						+ "\n\n");
			} catch (IOException e) {
				LogUtil.error(this.getClass(),
						" Error Reading Summary Element");
			}
		}
		if (detail != null && detail instanceof XMLElement) {
			detailElement = (XMLElement) detail;
			try {
				StringWriter detailString = new StringWriter();
				detailElement.print(detailString);
				logBuffer
						.append("Detail = " + detailString.toString() + "\n\n");
			} catch (IOException e) {
				LogUtil.error(this.getClass(),
						" Error Reading Detail Element");
			}
		}
     
		logBuffer.append("*********** End Of Fault Logging ***********\n\n");
		LogUtil.error(this.getClass(), logBuffer.toString());
	}
	
	/**
	 * Only the summary text is checked; the detail argument is not consulted.
	 */
	private boolean isSystemErrorCodePresent(Object summary, Object detail) { 
		
		return ErrorCodeListHandler.checkForSystemErrorCodeInTheFaultMessage(getSummaryString(summary));
	
	}
	
	
	private String getCodeString(Object code) {
		XMLElement codeElement ; 
		codeElement = null; 
		String codeString= ""; 
		if (code instanceof oracle.xml.parser.v2.XMLElement) {
			codeElement = (XMLElement) code;
			codeString = codeElement.getTextContent();

		}
		return codeString;	
	}	

	/**
	 * Returns the element's text content without markup. A value that is not an XMLElement gives
	 * an empty string.
	 */
	private String getSummaryString(Object summary) {
		XMLElement summaryElement ; 
		summaryElement = null; 
		String summaryString= ""; 
		
		if (summary instanceof oracle.xml.parser.v2.XMLElement) {
			summaryElement = (XMLElement) summary;
			summaryString = summaryElement.getTextContent();
			
		    }

		LogUtil.debug(this.getClass()," summaryString = " + summaryString);
		
		return summaryString;	
	}	

}
