/*
 * Serves one host and process on top of CRMOnDemandSessionDBUtil. getSession, releaseSession and
 * refreshSession each run one database operation through it and then call dispose to close its
 * connection. Failures go to an ErrorHandler as messages instead of exceptions, and getSession
 * returns the session even when it is unusable, so callers check its status.
 */
package oracle.apps.aia.ods;

import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class CRMOnDemandSessionManager {
	
	private CRMOnDemandSessionDBUtil sessionDB;
	private CRMOnDemandSession session;
	private ErrorHandler objErrHandler;
	private static Properties initData;
	private static FileHandler fh;
	private String procId;
	private String m_strODHostId;
	
	public CRMOnDemandSessionManager() {
	}

	public CRMOnDemandSessionManager(String strODHostId, String strProcessId) {

		// Built before the host id and error handler are set; its constructor only reads the
		// static init data, and the host id is read later when get runs.
		sessionDB = new CRMOnDemandSessionDBUtil(this);
		objErrHandler = new ErrorHandler();

		m_strODHostId = strODHostId;
		
		procId = strProcessId;
	}

	public synchronized String GetODHostId() {
		return m_strODHostId;
	}

	public synchronized CRMOnDemandSession getSession() {
		try {
			// sessionDB is null only with the no-argument constructor, which returns the stored
			// session, null unless set.
			if (sessionDB == null) {
				return session;
			}
			
			loadSession();

			// A pool-full session also lands here, since loadSession stores it with status
			// SN_MAX_SESSION_COUNT.
			if (session == null || session.getStatus() != CRMOnDemandSession.SN_AVAILABLE) {
				objErrHandler.SetErrorMessage("Failed to get the Session, Session Pool is full and no free slot is available");
				logger.severe("Process( "+procId+" ) failed to get session");
			} else {
				logger.info ("Process( "+procId+" ) successfully get session, id = "+session.getID());
			}
		} catch (Exception e) {
			objErrHandler.SetErrorMessage("The CRM OnDemand Server is down, please try again when the server is up");
			logger.severe("Exception occurs in getSession");
		}
		
		return session;
	}

	public synchronized void releaseSession(String sessionId) {
			sessionDB.release(sessionId);
			sessionDB.dispose();
	}

	public synchronized void refreshSession(String sessionId) {
			sessionDB.refresh(sessionId);
			sessionDB.dispose();
	}

	private synchronized void loadSession() {
		try {
			
			CRMOnDemandSession sn = sessionDB.get();
			
			if (sn != null) {
				
				// Any other status leaves the earlier session in place.
				if (sn.getStatus() == CRMOnDemandSession.SN_AVAILABLE) {
					session = sn;
				}
				
				// status 4: session pool is full
				if (sn.getStatus() == CRMOnDemandSession.SN_MAX_SESSION_COUNT) {
					session = sn;
					logger.severe("MAX allowed CRM OnDemand Session Pool size is reached");
				}
			}
			
			sessionDB.dispose();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized Properties getInitData() {
		return initData;
	}
	
	public synchronized ErrorHandler getErrHandler() {
		return objErrHandler;
	}
	
	private static Logger logger = Logger.getLogger("CRMOnDemandSessionManager" );
}
