/*
 * JAXB root type for the error code file, holding the list that ErrorCodeListHandler searches.
 */
package oracle.aps.aia.core.odop.eh;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SystemErrorCode {

	/**
	 * type = String.class makes each element unmarshal as a String, which the handler's cast to
	 * String relies on.
	 */
	@XmlElement(type = String.class)
	public List errorCodes;
	
	public void setErrorCodes(List erroCodeList){
		errorCodes=erroCodeList;		
	}
	public List getErrorCodes(){
		
		return errorCodes;
	}
	
}
