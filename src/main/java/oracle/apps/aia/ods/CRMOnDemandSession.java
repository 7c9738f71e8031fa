/*
 * Represents one login session to a CRM On Demand host. establish looks up the host through
 * CRMOnDemandHostTable and may set JVM-wide HTTP proxy properties from CRMOnDemandConfig. It then
 * sends a GET login with the credentials as headers and keeps the JSESSIONID cookie value as the
 * session id. The outcome is recorded only in status, as SN_AVAILABLE or SN_ERROR. The number,
 * lock flag and timestamps are plain values for callers to get and set.
 */
package oracle.apps.aia.ods;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.logging.Logger;

public class CRMOnDemandSession
{
    /**
     * Leaves status at 0, which equals SN_AVAILABLE, and sessionMgr null, unlike the other
     * constructor.
     */
    public CRMOnDemandSession()
    {
    }

    public CRMOnDemandSession(CRMOnDemandSessionManager snMgr)
    {
        sessionNum = 0;
        status = SN_NOT_READY;
        sessionMgr = snMgr;
    }

    /**
     * The cookie string from logon is discarded; callers read the result through getStatus and
     * getID.
     */
    public void establish(String strODHostId)
    {
        logon(strODHostId);
    }

    public void release()
    {
    }

    public int getStatus()
    {
        return status;
    }

    /**
     * Returns the value just stored.
     */
    public int setStatus(int s)
    {
        status = s;
        return status;
    }

    public String getID()
    {
        return sessionID;
    }

    public Timestamp getLastReleaseTime()
    {
        return lastReleaseTime;
    }

    public String getLockFlag()
    {
        return lockFlag;
    }

    public void setLockFlag(String flag)
    {
        lockFlag = flag;
    }

    private String logon(String strODHostId)
    {
    	// Stays "FAIL" unless the login answers 200.
    	String sessionString = SN_FAIL;
        boolean bOK = true;
        
        
        CRMOnDemandConfig objCRMOnDemandConfig = new CRMOnDemandConfig();

        try
        {
        	m_CRMOnDemandHostTable = new CRMOnDemandHostTable();
        	// An unknown host id yields null, and the next call throws NullPointerException, which
        	// the catch below turns into SN_ERROR.
        	m_CRMOnDemandHost = m_CRMOnDemandHostTable.GetODHostTable(strODHostId);
        	
        	String wsService  = m_CRMOnDemandHost.getODWSEndPoint();
            String username   = m_CRMOnDemandHost.getODUserName();
            String password   = m_CRMOnDemandHost.getODPassword();
            
            
            String strProxyHost = objCRMOnDemandConfig.GetCRMOnDemandConfigValue("ProxyHost");
            String strProxyPort = objCRMOnDemandConfig.GetCRMOnDemandConfigValue("ProxyPort");
             
             
            // Both values must be non-empty; once set, the proxy applies to every later HTTP
            // connection in the JVM, not only this session.
            if(strProxyHost.length()>0 && strProxyPort.length()>0)
            {
           	 Properties systemProperties = System.getProperties();
     	     systemProperties.setProperty("http.proxyHost",strProxyHost);
     	     systemProperties.setProperty("http.proxyPort", strProxyPort);


     	     System.setProperties(systemProperties);
            }
            
            
            // The command is appended as a query string, so the endpoint stored for the host must
            // not already carry one.
            URL wsURL = new URL(wsService + "?command=login");
            logger.severe("username =" + username + ";" + "WS URL =" + wsURL);

            HttpURLConnection wsConnection = (HttpURLConnection)wsURL.openConnection();
            wsConnection.setUseCaches(false);
            wsConnection.setDoOutput(false);
            wsConnection.setRequestProperty("UserName", username);
            wsConnection.setRequestProperty("Password", password);
            wsConnection.setRequestMethod("GET");

            // Any status other than 200 is logged with its message and marks the session SN_ERROR.
            if(wsConnection.getResponseCode() == 200)
            {
                // A 200 response without a JSESSIONID cookie still leaves status SN_AVAILABLE, but
                // the session id stays unchanged.
                sessionString = getCookieFromHeaders(wsConnection);
                setSessionIdFromCookie(sessionString);
            } else
            {
                logger.severe(wsConnection.getResponseMessage());
                System.err.println(wsConnection.getResponseMessage());
                bOK = false;
            }
        }
        catch(Exception e)
        {
            bOK = false;
            logger.severe("Exception when log on to OnDemand");
            e.printStackTrace();
        }

        if(bOK)
            status = SN_AVAILABLE;
        else
        	status = SN_ERROR;
        
        return sessionString;
    }

    private void logoff(String wsLocation, String sessionCookie)
    {
        try
        {
            // Sends the given cookie with the logoff command; a non-200 answer or an exception is
            // only printed.
            URL wsURL = new URL(wsLocation + "?command=logoff");
            HttpURLConnection wsConnection = (HttpURLConnection)wsURL.openConnection();
            wsConnection.setUseCaches(false);
            wsConnection.setRequestProperty("Cookie", sessionCookie);
            wsConnection.setRequestMethod("GET");
            if(wsConnection.getResponseCode() == 200)
                System.err.println("Succesfully Logged Off");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private String getCookieFromHeaders(HttpURLConnection wsConnection)
    {
        // Starts at 1 because HttpURLConnection returns a null key for index 0, the status line;
        // the loop stops at the first null key.
        int i = 1;
        String headerName = "";
        String headerValue = SN_FAIL;
        
        while((headerName = wsConnection.getHeaderFieldKey(i)) != null) 
        {
            // The header name must match "Set-Cookie" exactly, including case.
            if(headerName != null && headerName.equals("Set-Cookie")) 
            {
                headerValue = wsConnection.getHeaderField(i);
                // Returns the first Set-Cookie value that contains JSESSIONID; if there is none,
                // the last Set-Cookie value read is returned, or "FAIL" when no Set-Cookie header
                // exists.
                if(headerValue.indexOf("JSESSIONID") != -1) 
                {
                    return headerValue;
                }
            }
            i++;
        }
        return headerValue;
    }

    private void setSessionIdFromCookie(String sessionString)
    {
        // For "JSESSIONID=abc123; Path=/", ";" is at 17 and substring(11, 17) gives "abc123"; a
        // string with any other start, including "FAIL", leaves the id unchanged.
        if(sessionString.startsWith("JSESSIONID="))
        {
            // A cookie without attributes has no ';'
            int iEnd = sessionString.indexOf(";");
            if(iEnd == -1)
                iEnd = sessionString.length();
            setID(sessionString.substring(11, iEnd));
            logger.info("JSESSIONID received");
        }
    }

    public void setID(String id)
    {
        sessionID = id;
    }

    public void setReleaseTime(Timestamp time)
    {
        lastReleaseTime = time;
    }

    public Timestamp getLastLockedTime()
    {
        return lastLockTime;
    }

    public void setLastLockedTime(Timestamp time)
    {
        lastLockTime = time;
    }

    public int getNumber()
    {
        return sessionNum;
    }

    public void setNumber(int num)
    {
        sessionNum = num;
    }

    
    private static Logger logger = Logger.getLogger("CRMOnDemandSession");
    /**
     * logon sets only SN_AVAILABLE or SN_ERROR, and the manager constructor sets SN_NOT_READY;
     * other values arrive only through setStatus.
     */
    public static final int SN_AVAILABLE = 0;
    public static final int SN_BUSY = 1;
    public static final int SN_NOT_READY = 2;
    public static final int SN_ERROR = 3;
    public static final int SN_MAX_SESSION_COUNT = 4;
    private static final String SN_FAIL = "FAIL";
    /**
     * These fields have package access, so other classes in this package can read and write them
     * directly.
     */
    int sessionNum;
    String sessionID;
    Timestamp lastReleaseTime;
    Timestamp lastLockTime;
    String lockFlag;
    private int status;
    private CRMOnDemandSessionManager sessionMgr;
    private CRMOnDemandHost m_CRMOnDemandHost;
    /**
     * A new table is created on each logon, but its map is static, so every session reads the same
     * cache.
     */
    private CRMOnDemandHostTable m_CRMOnDemandHostTable;
}
