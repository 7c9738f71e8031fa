/*
 * Logs in to a Siebel web service over SOAP and keeps the returned session token as a poolable
 * resource. The three-argument constructor calls Request, which builds a message whose header
 * carries username, password, session type and language code and whose body carries an opportunity
 * query. Request posts that message to the endpoint and stores the SessionToken value found in the
 * response header. A usable flag, changed only inside synchronized code, lets GetSession hand out
 * the stored id once. SetSession, makeUsable or ResetSessionID must run before GetSession returns
 * it again. toString, equals and hashCode all rest on a random UUID that the three-argument
 * constructor assigns.
 */
package oracle.apps.siebel.sessionpool;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.UUID;
import java.util.logging.Logger;

import javax.jws.WebMethod;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

public class CRMSiebelSession implements PoolableResource {
	
	private String m_strUserName = null;
	private String m_strPassword = null;
	private String m_strSessiontype = "Stateless";
	private String m_strSessionToken = null;
	private String m_strSiebelSessionId = null;
	static Logger log = Logger.getLogger("TestSiebelGetSession");
	
	public static final String SIEBEL_SESSION_TIMEOUT_ERROR_CODE="SBL-EAI-NOTYETGIVEN";
    public static final String SSO_ENABLED_CONFIG_PARAM_NAME      = "SSO_ENABLED";
    public static final String SOAP_ACTION_PROPERTY_NAME      = "http.soap.action";
    public static final String URI        = "http://siebel.com/webservices";
    public static final String CUS_URI        = "http://siebel.com/CustomUI";
    public static final String QUERY_URI = URLDecoder.decode("http://www.siebel.com/xml/OP-OD Opportunity/Query");
    public static final String PREFIX     = "sbh";
    public static final String CUS_PFX = "cus";
    public static final String QRY_PFX = "qry";
    public static final String SESSION_TOKEN_ELEMENT_NAME = "SessionToken";
    public static final String USER_NAME_ELEMENT_NAME = "UsernameToken";
    public static final String PASSWORD_ELEMENT_NAME = "PasswordText";
    public static final String SESSION_TYPE_ELEMENT_NAME = "SessionType";
    public static final String GUEST_SESSION_TYPE_ELEMENT_VALUE = "None";
    public static final String WS_CLIENT_SESSION_TYPE = "WEBSERVICE_CLIENT_SESSION_TYPE";

    /**
     * True once a session id may be handed out; Request sets it on a good login, and GetSession
     * clears it again.
     */
    private boolean usable;
    private String endpoint = null;
    /**
     * Random identity for this instance, so each pooled session stays distinct even when several
     * share the same credentials.
     */
    private UUID refId = null;
	
	public CRMSiebelSession() {
		System.out.println("test constructor");
	}
	
	/**
	 * Logs in at once, so an instance exists only if Request found a non-empty token. A failure is
	 * rethrown as a plain Exception that carries only the message, so the original type and stack
	 * trace are dropped.
	 */
	public CRMSiebelSession(String username, String password, String wsendpoint) throws Exception{
		
		this.m_strUserName=username;
		this.m_strPassword=password;
		this.endpoint = wsendpoint;
		this.refId = UUID.randomUUID();
		try {
			// Cleared before the call so that any path out of Request that does not set it leaves
			// the session unusable.
			usable = false;
			this.Request();
		} catch (Exception e) {
			usable = false;
			System.err.println("CRMSiebelSession()::Exception occured while logging in to siebel: " + e.getMessage());		
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Excluding it keeps the method out of the web service interface if the class is published as
	 * a JAX-WS endpoint.
	 */
	@WebMethod(exclude = true)
	public static CRMSiebelSession Create(String username, String password, String wsendpoint) throws Exception {
		return new CRMSiebelSession(username, password, wsendpoint);
	}
	
	public String toString() {
        return this.refId.toString();
    }
	
    /**
     * Compares only refId, so equality and hashCode agree and two logins to the same account never
     * count as one entry.
     */
    public boolean equals (Object obj) {
      if (!(obj instanceof CRMSiebelSession)) {
        return false;
      }
      CRMSiebelSession that = (CRMSiebelSession)obj;
      return that.refId.equals(this.refId);
    }

    public int hashCode () {
      return this.refId.hashCode();
    }

	@WebMethod(exclude = true)
	public synchronized String GetSession() {
		if (this.usable) {
			this.usable = false;
			return this.m_strSiebelSessionId;
		}
		return null;
	}
    
    @WebMethod(exclude = true)
    public synchronized void makeUsable () {
      this.usable = true;
    }
    
    @WebMethod(exclude = true)
    public synchronized void SetSession(String sessionId) {
    	this.m_strSiebelSessionId = sessionId;
    	this.usable = true;
    }
    
    @WebMethod(exclude = true)
    public synchronized void ResetSessionID() {
        try {
            this.Request();
            this.usable = true;
        }
        catch (Exception e) {
            this.usable = false;
            System.err.println("Error while resetting the session id");
        }
    }
	
	/**
	 * Performs one login round trip. It throws when the reply has no header, or when no non-empty
	 * SessionToken is found among the header's children.
	 */
	private synchronized void Request() throws Exception {
	    SOAPConnection connection = null;
	    MessageFactory msgFactory = null; 
	    SOAPFactory factory = null;
	    SOAPEnvelope envelope = null;
	    SOAPHeader header = null;
	    SOAPBody body = null;
	    SOAPMessage message = null;
	    boolean foundSessionId = false;

	    try {
	    	System.out.println("Session Request 1");
	      SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
	      connection = soapConnectionFactory.createConnection();
	      msgFactory = MessageFactory.newInstance();
	      factory = SOAPFactory.newInstance();
	      message = msgFactory.createMessage();
	      SOAPPart soapPart = message.getSOAPPart();

	      envelope = soapPart.getEnvelope();

	      header = message.getSOAPHeader();
	      
	      // Message factories may create the message with or without a header element, so one is
	      // added only when it is missing.
	      if (header == null)
	        header = envelope.addHeader();
	      
	      SOAPElement userNameTokenElement = this.getUsernameTokenElement(factory);
	      header.addChildElement(userNameTokenElement);
	      
	      SOAPElement passwordTextElement = this.getPasswordTextElement(factory);
	      header.addChildElement(passwordTextElement);
	      
	      SOAPElement sessionTypeElement = this.getSessionTypeElement(factory);
	      header.addChildElement(sessionTypeElement);
	      
	      SOAPElement languageCodeElement = this.getLanguageCodeElement(factory);
	      if(languageCodeElement != null)
	    	  header.addChildElement(languageCodeElement);
	      
          body = message.getSOAPBody();
          SOAPElement child_qryElement = this.getOptyQueryElement(factory);
          body.addChildElement(child_qryElement);
	      
	      // Commits the header and body changes to the message before it is sent.
	      message.saveChanges();
	      
	      SOAPMessage response = connection.call(message, endpoint);
	      SOAPEnvelope rspEnvelope = response.getSOAPPart().getEnvelope();
	      SOAPHeader rspheader = rspEnvelope.getHeader();
	      boolean respFound = false;
	      // A reply without a header carries no token to read, so it is reported as a missing or
	      // timed-out response.
	      if(rspheader == null) {
	    	  throw new Exception("No response/response timed out from WS Endpoint: " + endpoint);
	      }
	      // Only the first SessionToken child decides the outcome and ends the loop; any other
	      // header children are skipped.
	      Iterator iter = rspheader.getChildElements();
	      while(iter.hasNext()) {
	    	  respFound = true;
	    	  SOAPElement child = (SOAPElement)iter.next();
	    	  Name name = child.getElementName();
	    	  String localName = name.getLocalName();
	    	  String value = child.getValue();
	    	  if(SESSION_TOKEN_ELEMENT_NAME.equals(localName)) {
	    		  // A blank token also clears any id kept from an earlier login, so a stale id is
	    		  // not handed out after a failed refresh.
	    		  if(this.isEmpty(value)) {
	    			  foundSessionId = false;
	    			  m_strSiebelSessionId=null;
	    			  usable = false;
	    			  log.severe("Got Empty session id");
	    		  } else {
	        		  m_strSiebelSessionId=value;
	        		  usable = true;
	        		  foundSessionId = true;
	        		  System.out.println("Session value ----- obtained");
	        		  log.severe("Successfully obtained session id");
	    		  }
	    		  break;
	    	  }
	      }
	      
	      // The exception fires when the header has no children, has no SessionToken, or holds a
	      // blank one.
	      if(!foundSessionId || !respFound) {
	    	  throw new Exception("Empty/NULL session id returned from WS Endpoint: " + endpoint);
	      }
	    } catch (SOAPException ex) {
	    	throw new Exception("SOAPException occured: " + ex.toString());
	    }
	}
	
	/**
	 * Returns true for null, "" and "   ", and false for " abc ", because the text is trimmed
	 * before the length test.
	 */
	private boolean isEmpty(String str){
	    if (null == str)
	        return true;
	    else if ((!str.trim().equals("") && (str.trim().length() > 0)))
	            return false;
	        else
	            return true;
	}
	
	
	@WebMethod(exclude = true)
	public SOAPElement getOptyQueryElement( SOAPFactory msgFactory )
		    throws SOAPException {
		    
		    SOAPElement optyQryElement = msgFactory.createElement(
		            "OPOD_Opportunity_BS_OPOD_Opportunity_BSQueryPage_Input",
		            CUS_PFX, CUS_URI );
		    SOAPElement listOfOptyElement = msgFactory.createElement("ListOfOdOpOpportunity", 
		    		                                                 QRY_PFX, QUERY_URI);
		    optyQryElement.addChildElement(listOfOptyElement);
		    
		    SOAPElement lovLangElement = msgFactory.createElement("LOVLanguageMode", CUS_PFX, CUS_URI);
		    lovLangElement.addTextNode("LDC");
		    optyQryElement.addChildElement(lovLangElement);
		    
		    return optyQryElement;
		}
	
	@WebMethod(exclude = true)
	  public SOAPElement getSessionTypeElement( SOAPFactory msgFactory )
	    throws SOAPException {
	    
	    SOAPElement eleSessionType = msgFactory.createElement(
	      SESSION_TYPE_ELEMENT_NAME, PREFIX, URI );
	    
	    eleSessionType.addTextNode ("Stateless");

	    return eleSessionType;
	}
	
	@WebMethod(exclude = true)
	  public SOAPElement getLanguageCodeElement( SOAPFactory msgFactory )
	    throws SOAPException {
	    
	    SOAPElement eleLanguageCode = msgFactory.createElement(
	      "LangCode", PREFIX, URI );
	    
	    eleLanguageCode.addTextNode ("ENU");

	    return eleLanguageCode;

	}

	@WebMethod(exclude = true)
	  public SOAPElement getLocaleElement( SOAPFactory msgFactory )
	    throws SOAPException {
	    
	    SOAPElement eleLocale = msgFactory.createElement(
	      "Locale", PREFIX, URI );

	    return eleLocale;

	}

	@WebMethod(exclude = true)
	  public SOAPElement getTimeZoneElement( SOAPFactory msgFactory )
	    throws SOAPException {

	    return null;

	}

	@WebMethod(exclude = true)
	  public SOAPElement getCurrencyCodeElement( SOAPFactory factory )
	    throws SOAPException {
		
		return null;
	}

	@WebMethod(exclude = true)
	  public SOAPElement getSessionTokenElement( SOAPFactory msgFactory )
	    throws SOAPException {
	    
	    SOAPElement eleToken = msgFactory.createElement(
	      SESSION_TOKEN_ELEMENT_NAME, PREFIX, URI );
	    
	    eleToken.addTextNode (this.m_strSessionToken);

	    return eleToken;
	}

	@WebMethod(exclude = true)
	  public SOAPElement getUsernameTokenElement( SOAPFactory msgFactory )
	    throws SOAPException {
	    
	    SOAPElement eleToken = msgFactory.createElement(
	      USER_NAME_ELEMENT_NAME, PREFIX, URI );
	    
	    eleToken.addTextNode (this.m_strUserName);

	    return eleToken;
	}

	@WebMethod(exclude = true)
	  public SOAPElement getPasswordTextElement( SOAPFactory msgFactory )
	    throws SOAPException {
	    
	    SOAPElement eleToken = msgFactory.createElement(
	      PASSWORD_ELEMENT_NAME, PREFIX, URI );
	    
	    eleToken.addTextNode (this.m_strPassword);

	    return eleToken;
	}
	
	@WebMethod(exclude = true)
	public static void main(String[] args) {
		try{
		String username = "EXAMPLE_USER";
		String password = "<PASSWORD>";
		String wsendpoint = "http://siebel-qa.example/eai_opod_enu/start.swe?SWEExtSource=CustomUI&SWEExtCmd=Execute&WSSOAP=1";
		Create(username,password,wsendpoint);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Attempts one login against the endpoint held in wsendpoint1 and returns "success" once the
	 * attempt ends, after printing any failure.
	 */
	public String getTestSession(String username, String password, String wsendpoint)
	{
		try{
		String wsendpoint1 = "http://siebel-qa.example/eai_opod_enu/start.swe?SWEExtSource=CustomUI&SWEExtCmd=Execute&WSSOAP=1";
		Create(username,password,wsendpoint1);
		}catch(Exception e){
			e.printStackTrace();
		}
		return "success";
	}
}
