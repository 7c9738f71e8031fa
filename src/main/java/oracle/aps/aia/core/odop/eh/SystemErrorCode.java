package oracle.aps.aia.core.odop.eh;

import java.util.List;

/**
 * Unmarshalling target for the error code file. Entries are read back as Strings, so the list must
 * hold only Strings.
 */
public class SystemErrorCode {

	public List errorCodes;
	
	public void setErrorCodes(List erroCodeList){
		errorCodes=erroCodeList;		
	}
	public List getErrorCodes(){
		
		return errorCodes;
	}
	
}
