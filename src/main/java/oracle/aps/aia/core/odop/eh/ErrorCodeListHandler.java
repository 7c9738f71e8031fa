/*
 * Holds the error codes that mark a fault as retryable and answers whether a summary string
 * contains any of them. The static block runs once, when the class is first used. It reads
 * SystemFaultErrorCodes.xml through the context class loader, joins its lines and unmarshals the
 * result through JAXBUtil into a SystemErrorCode. CustomBPELJavaAction calls the check once for
 * each fault it handles.
 */
package oracle.aps.aia.core.odop.eh;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import oracle.aps.aia.core.odop.util.JAXBUtil;
import oracle.aps.aia.core.odop.util.LogUtil;

public class ErrorCodeListHandler {

	static final String errorCodeFileName = "SystemFaultErrorCodes.xml";
	/**
	 * Null when unmarshalling fails, because JAXBUtil.getObject logs the error and returns null.
	 * The check then reports false for every summary.
	 */
	static final SystemErrorCode systemErrorCodes ;
	// Loads the system error code list from the classpath configuration file
	static {
		  InputStream inputStream =  Thread.currentThread()
		    .getContextClassLoader().getResourceAsStream(errorCodeFileName);
		 
		  
		  BufferedReader in = new BufferedReader(new InputStreamReader(
				  inputStream));
			String str;
			StringBuffer strBuffer=new StringBuffer();
			try {
				// readLine strips line terminators, so the lines are concatenated with no
				// separator before parsing.
				while ((str = in.readLine()) != null) {
					
					strBuffer.append(str);
				}
			} catch (IOException e) {
					LogUtil.error(ErrorCodeListHandler.class,
							 e.getMessage());
				
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					LogUtil.error(ErrorCodeListHandler.class,
							e.getMessage());
				}
			}		 
		  LogUtil.debug(ErrorCodeListHandler.class,
				 "Error Codes Config File = "
				+ strBuffer.toString());
		  Object object = JAXBUtil.getObject(strBuffer.toString(), 
		  "oracle.aps.aia.core.odop.eh"); 
		  systemErrorCodes=(SystemErrorCode)object; 
		  if (systemErrorCodes != null && systemErrorCodes.getErrorCodes() != null) {
			  LogUtil.debug(ErrorCodeListHandler.class,
					 "System Error Codes List Size = "+ systemErrorCodes.getErrorCodes().size());
		  }
		  
	}	
	

	 
	static boolean checkForSystemErrorCodeInTheFaultMessage(String summary){
		LogUtil.debug(ErrorCodeListHandler.class,
				 summary);
		boolean isSystemFault=false;
		if(systemErrorCodes!=null) { 
			List systemErrorCodeList=systemErrorCodes.getErrorCodes(); 
		// Plain substring match in list order, and the first hit ends the loop. Example: for the
		// summary in main, a list holding SBL-EAI-04376 matches and the method returns true.
		for (Iterator iterator = systemErrorCodeList.iterator(); iterator.hasNext();) {
			String errorCode = (String) iterator.next();
			if(summary.contains(errorCode)){
				isSystemFault=true;
				break; 
			}
			
		}
		}
		LogUtil.debug(ErrorCodeListHandler.class,
				 "system error code present = " + isSystemFault);

		return isSystemFault;
		
	}
	public static void main(String[] args) {
		
		String summary="Method 'WriteRecord' of business component 'Opportunity' (integration component 'Opportunity') returned the following error:\n" + 
				"\"The same values for 'Name, Account, Account Location' already exist.\n" + 
				"\n" + 
				"If you would like to enter a new record, please ensure that the field values are unique.(SBL-DAT-00382)\"(SBL-EAI-04376)\n";	
		
		System.out.println(ErrorCodeListHandler.checkForSystemErrorCodeInTheFaultMessage(summary));
		
	}
	
	
}
