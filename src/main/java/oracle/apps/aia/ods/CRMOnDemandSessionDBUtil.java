/*
 * Keeps a pool of CRM On Demand session slots for one host in the SIEBELODSESSIONPOOL table, over
 * one JDBC connection opened at construction. get() runs load(), which first frees slots idle or
 * locked for over ten minutes. It then uses querySession to claim the lowest free slot for the
 * host with a conditional update and read the session id stored there. An empty id makes create()
 * establish a new session whose id is written back, or the slot is reset if that fails. Database
 * errors are caught and recorded in sessionDbStatus, which callers read through getStatus, and
 * numSessions is static, so every instance shares it.
 */
package oracle.apps.aia.ods;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class CRMOnDemandSessionDBUtil
{
	static int retryCount = 0;
	/**
	 * Compared with the static numSessions in load; once it is reached, get returns a fresh
	 * session marked SN_MAX_SESSION_COUNT without querying the table.
	 */
	int MAX_SESSION_SIZE = 20;
	/**
	 * Values kept in sessionDbStatus: 0 means no failure recorded, -1 means a database error was
	 * caught.
	 */
	int SESSION_POOL_OK = 0;
	int SESSION_POOL_EXCEPTION = -1;
	int SESSION_POOL_FULL = 1;

	private CRMOnDemandSessionManager sessionMgr;
	private CRMOnDemandSession session;
	private Connection connection;
	/**
	 * Most caught SQL errors set this to -1; only release, refresh and resetSessionDB set it back
	 * to 0 on success.
	 */
	private int sessionDbStatus;
	private int maxSessionSize;
	private int sessionTimeout;
	private int badSessionDue;
	/**
	 * Shared by all instances in the JVM; the static synchronized helpers below change it under
	 * the class lock.
	 */
	private static int numSessions=0;
	private static Logger logger = Logger.getLogger("CRMOnDemandSessionDBUtil" );

	public CRMOnDemandSessionDBUtil() {
	}

	/**
	 * initDB runs here, so the connection is open before get is called, or the status is already
	 * -1.
	 */
	public CRMOnDemandSessionDBUtil(CRMOnDemandSessionManager snMgr) {
		sessionMgr = snMgr;
		sessionDbStatus = SESSION_POOL_OK;
		initDB();
	}

	/**
	 * The returned object is whatever load left in the field; if load assigns nothing, as when
	 * querySession gives up, it is the earlier value or null.
	 */
	public synchronized CRMOnDemandSession get() {
		load();
		return session;
	}

	/**
	 * On a failed JNDI lookup or getConnection, connection stays null and the status becomes -1.
	 */
	private void initDB() {
		try {

			logger.info("Intialize db");
			sessionMgr.getInitData();

			Context rootContext = new InitialContext();
			DataSource ds = (DataSource)rootContext.lookup("loc/OracleCRMODDataSource" );
			// The code commits explicitly after each update, so every slot change is visible to
			// other processes at once.
			connection = ds.getConnection();
			logger.info("Successfully Initialized Session DB" );
		} catch (Exception e) {
			logger.severe("Failed to init DB("+e.getMessage()+")");
			sessionDbStatus = SESSION_POOL_EXCEPTION;
			e.printStackTrace();
		}

	}

	/**
	 * Order matters: stale slots are freed before the claim so they can be picked in the same
	 * call, and the size check comes before any row is locked.
	 */
	private synchronized void load() {
		boolean bSessionAvailable = false;
		boolean bCreateNewSession = false;
		String id = new String();

		try
		{
			//check timeout session
			cleanTimeoutSession(sessionMgr.GetODHostId());

			// Made before the limit check so the full-pool case has an object to hand back;
			// otherwise querySession's result replaces it.
			CRMOnDemandSession sn = new CRMOnDemandSession();

			//pool size limit reached, hand back an empty session marked as pool full
			if(numSessions >= (MAX_SESSION_SIZE)){
				session = sn;
				session.setStatus(CRMOnDemandSession.SN_MAX_SESSION_COUNT);
				return;
			}

			//find out the next available session in db
			sn = querySession(sessionMgr.GetODHostId());

			// When querySession returns null, id stays empty and sn is null, so neither branch
			// assigns session.
			id = "";
			if ( sn != null){
				id = sn.getID();
			}

			if (id == null || id.length() == 0) {
				//a pool slot was locked but holds no session id yet
				if(sn != null) {
				  //establish a new session for this slot
				  bCreateNewSession = true;
				}
			}
			else { 
			  //available session found, put it into session
			  session = sn;
			  session.setStatus(CRMOnDemandSession.SN_AVAILABLE);
			  logger.info("get a session from pool, id = " +sn.getID());
			}

			if(bCreateNewSession)
			{
				logger.info("no session available in pool, establish a new session");

				//create a new session and store its id in the locked slot
				session = create();
				logger.info("Done with establishing a session");

				//if good connection
				if (session.getStatus() == CRMOnDemandSession.SN_AVAILABLE) {
					logger.info("good session");
					// The new session takes the slot number claimed in querySession, so
					// setSessionId writes its id into that same row.
					session.setNumber(sn.getNumber());
					session.setLockFlag("Y");

					// These JVM-clock times are set on the object only; the row's LAST_LOCKED was
					// already set from sysdate when the slot was claimed.
					long now = (new Date()).getTime();
					Timestamp t = new Timestamp(now);

					session.setReleaseTime(t);
					session.setLastLockedTime(t);

					setSessionId(session.getNumber(), session.getID(), sessionMgr.GetODHostId());
				}
				else
				{
					logger.info("bad session, clean up");
					//reset DB status of an exist record in DB and make it grabbable for other processes
					resetSessionDB(sn.getNumber());
				}
			}

		} catch (Exception e) {
			logger.severe("Failed to load up session("+e.getMessage()+")");
			sessionDbStatus = SESSION_POOL_EXCEPTION;
			System.out.println(e);
		}
	}



	/**
	 * Loops until a slot is claimed, a SQL error sets the status to -1, another exception stops
	 * it, or more than MAX_RETRIES passes have run. Each pass that finds no free slot sleeps 500
	 * ms, so an empty pool makes 11 passes and waits about 11 × 0.5 s = 5.5 s before returning
	 * null.
	 */
	private CRMOnDemandSession querySession(String strODHostId) {
		final int MAX_RETRIES = 10;
		boolean bOK = true;
		PreparedStatement stmtSelect = null;
		String sqlQuery = null;
		int iSessionNum = 0;
		String id;
		int iRecordUpdated = 0;
		CRMOnDemandSession sn = null;
		int iSessLoop = 0;
		boolean bNoAvailableSession = false;

		while (true) {
			// Also stops when updateLockStatus recorded a database error during an earlier pass.
			if ((sn != null)
					|| (sessionDbStatus == SESSION_POOL_EXCEPTION)) {
				break;
			}

			bNoAvailableSession = false;
			try {
				// MIN always yields one row; when no slot is free its value is SQL NULL, which
				// getInt reads as 0.
				sqlQuery = "SELECT MIN(SESSION_NUM) FROM SIEBELODSESSIONPOOL WHERE ( IS_LOCKED = 'N'" + "AND HOSTID = ?)";
				stmtSelect = connection.prepareStatement(sqlQuery);
				stmtSelect.setString(1, strODHostId);
				ResultSet rs = stmtSelect.executeQuery();
				if (rs.next()) {
					iSessionNum = rs.getInt(1);
				} else {
					bNoAvailableSession = true;
				}

				// A zero therefore means no free slot, so a slot numbered 0 would never be picked.
				if (iSessionNum == 0) {
					bNoAvailableSession = true;
				}

				//attempt to update the locked flag in DB
				if(iSessionNum != 0) {
					// Two processes can read the same minimum, but only the one whose conditional
					// update changes the row gets 1. The other takes the else branch and tries
					// again on the next pass without sleeping.
					iRecordUpdated = updateLockStatus(iSessionNum, "Y");
				}

				if (iRecordUpdated == 1) {
					// Re-reads the slot just claimed to get its stored session id and times.
					sqlQuery = "SELECT SESSION_ID, LAST_RELEASED, LAST_LOCKED FROM SIEBELODSESSIONPOOL WHERE IS_LOCKED = 'Y' AND SESSION_NUM = " + iSessionNum + " AND HOSTID = ?";
					stmtSelect.close();
					stmtSelect = connection.prepareStatement(sqlQuery);
					stmtSelect.setString(1, strODHostId);
					rs = stmtSelect.executeQuery();
					if (rs.next()) {
						sn = new CRMOnDemandSession(sessionMgr);
						id = rs.getString(1);
						// Trimmed so padding alone does not count as an id; a null id stays null,
						// which load treats the same as an empty one and establishes a new
						// session.
						if (id != null) {
							sn.setID(id.trim());
						} else {
							sn.setID(id);
						}

						sn.setReleaseTime(rs
								.getTimestamp("LAST_RELEASED"));
						sn.setLastLockedTime(rs
								.getTimestamp("LAST_LOCKED"));
						sn.setLockFlag("Y");
						sn.setNumber(iSessionNum);
						sn.setStatus(CRMOnDemandSession.SN_AVAILABLE);
					}
				} else {
					// The message is set only when a free slot was seen but another process
					// claimed it first.
					if(!bNoAvailableSession)
					{
						sessionMgr.getErrHandler().SetErrorMessage("DB Error, Failed to update the Locked Flag for the Session for SessionNum: " +iSessionNum);
						logger.info("failed to update record");
					}
				}

				if(bNoAvailableSession)
				{
					logger.info("No Session available in pool, sleep for 500ms");
					Thread.sleep(500);
				}

				rs.close();
				stmtSelect.close();
			} catch (SQLException se) {
				sessionDbStatus = SESSION_POOL_EXCEPTION;
				sessionMgr.getErrHandler().SetErrorMessage("SQL exeption: Failed to get session from DB(" +se.getMessage() + ")");
				logger.severe("SQL exeption: Failed to get session from DB("+se.getMessage()+")");
				System.out.println("SQL Exception:");
				bOK = false;
				break;
			} catch (Exception e) {
				sessionMgr.getErrHandler().SetErrorMessage("Unknown Error in QuerySession()");
				e.printStackTrace();
				bOK = false;
			}

			iSessLoop++;

			if (iSessLoop > MAX_RETRIES) {
				sessionMgr.getErrHandler().SetErrorMessage("Maximum retries of QuerySession is completed, No available session in the pool");
				break;
			}
			else if(!bOK) {
				break;
			}
		}

		return sn;
	}

	/**
	 * Clears id and times for this host's slots that have been unlocked since before the cutoff,
	 * or locked since before it, so a later claim creates a new session. With the JVM clock at
	 * 12:30:00, a slot locked at 12:19:59 is freed and one locked at 12:20:01 is kept. LAST_LOCKED
	 * comes from the database clock in updateLockStatus, so the ten minutes assume both clocks
	 * agree.
	 */
	private void cleanTimeoutSession(String strODHostId) {
		try {
			String strCkTime = new String();
			String strSql = new String();
			//get current time
			long now = (new Date()).getTime();

			//substract 10 mins = 600,000 miliseconds
			long checkTime = now - (10 * 60 * 1000);
			Timestamp ckTime = new Timestamp(checkTime);
			// The string has no fraction of a second, so it matches the YYYY-MM-DD HH24:MI:SS mask
			// used in to_date.
			strCkTime = getFormattedTime(ckTime);

			//free pool slots that were idle or locked before the check time
			strSql = "UPDATE SIEBELODSESSIONPOOL SET SESSION_ID = NULL, "
					+ "IS_LOCKED = 'N', LAST_RELEASED = NULL, LAST_LOCKED = NULL WHERE (( IS_LOCKED = 'N' AND "
					+ "LAST_RELEASED < to_date('"
					+ strCkTime
					+ "','YYYY-MM-DD HH24:MI:SS')) OR ( IS_LOCKED = 'Y' AND LAST_LOCKED <  to_date('"
					+ strCkTime + "', 'YYYY-MM-DD HH24:MI:SS'))) AND " + "(HOSTID = ?" + ")";

			logger.info("clean Timeout Session ="+strSql);
			PreparedStatement stmt = connection.prepareStatement(strSql);
			stmt.setString(1, strODHostId);
			stmt.executeUpdate();
			connection.commit();
			stmt.close();

			logger.info("successfully clean up time out session, count");
		} catch (SQLException se) {
			sessionDbStatus = SESSION_POOL_EXCEPTION;
			logger.severe("SQL exception: Failed to clean up timeout session("+se.getMessage()+")");
			System.out.println("SQL Exception:");
		} catch (Exception e) {
			logger.severe("Failed to clean up timeout session during process("+e.getMessage()+")");
			e.printStackTrace();
		}
	}

	/**
	 * Timestamp.toString always prints a fractional part after a dot, so cutting at the first dot
	 * leaves whole seconds; for example, 10:15:30.25 becomes 10:15:30.
	 */
	private String getFormattedTime(Timestamp ts) {
		String strTs = new String();

		try {
			String strTemp = new String();
			int i = 0;
			strTemp = ts.toString();
			i = strTemp.indexOf(".");
			strTs = strTemp.substring(0, i);
		} catch (Exception e) {
			logger.severe("Failed to get FormattedTime");
		}

		return strTs;
	}

	private void setSessionId(int sessionNum, String sessionId) {
		try {
			Statement stmt = connection.createStatement();
			String strSql = "UPDATE SIEBELODSESSIONPOOL SET SESSION_ID = '"+ sessionId + "' WHERE SESSION_NUM = "+ sessionNum;

			stmt.executeUpdate(strSql);
			connection.commit();
			stmt.close();
		} catch (SQLException e) {
			sessionDbStatus = SESSION_POOL_EXCEPTION;
			logger.severe("SQL exception: Failed to set session id");
			System.out.println("SQL Exception:");
		}
	}

	/**
	 * The id is matched by slot number and host and committed at once; a failure only sets the
	 * status, so load still returns the new session.
	 */
	private void setSessionId(int iSessionNum, String strSessionId, String strHostId) {
		try {
			PreparedStatement stmtUpdateSessionId = connection.prepareStatement("UPDATE SIEBELODSESSIONPOOL " + "SET SESSION_ID = ?" + "WHERE SESSION_NUM = ? AND HOSTID = ?");

			stmtUpdateSessionId.setString(1, strSessionId);
			stmtUpdateSessionId.setInt(2, iSessionNum);
			stmtUpdateSessionId.setString(3, strHostId);

			stmtUpdateSessionId.executeUpdate();
			connection.commit();
			stmtUpdateSessionId.close();
		} catch (SQLException e) {
			sessionDbStatus = SESSION_POOL_EXCEPTION;
			logger.severe("SQL Exception : ");
			e.printStackTrace();
		}

	}

	/**
	 * The query has no HOSTID condition, so it counts locked rows of every host; a SQL error
	 * returns 0.
	 */
	private int getLockedSessionCount() {
		int count = 0;

		try {
			Statement stmt = connection.createStatement();
			String strSql = "SELECT COUNT(*) FROM SIEBELODSESSIONPOOL AS rowcount WHERE IS_LOCKED = 'Y'";
			ResultSet rs = stmt.executeQuery(strSql);
			rs.next();
			count = rs.getInt(1);
			rs.close();
			stmt.close();

			logger.info("Locked session count: " + Integer	.toString(count));
		} catch (SQLException se) {
			sessionDbStatus = SESSION_POOL_EXCEPTION;
			System.out.println("SQL Exception:");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	private void insert(CRMOnDemandSession sn) {
		try {
			Statement stmt = connection.createStatement();

			Timestamp t = sn.getLastReleaseTime();
			String strLastRelease = t.toString();

			t = sn.getLastLockedTime();
			String strLastLockedTime = t.toString();

			String strSql = "INSERT INTO SIEBELODSESSIONPOOL (SESSION_ID, IS_LOCKED, LAST_RELEASED, LAST_LOCKED) "
					+ " VALUES('" + "+" + sn.getID() + "', '"	+ sn.getLockFlag() + "', '" + strLastRelease + "', '" + strLastLockedTime + "')";

			stmt.executeUpdate(strSql);
			connection.commit();
			stmt.close();

			logger.info("successful to add session into pool, id = "+ sn.getID());

		} catch (SQLException se) {
			sessionDbStatus = SESSION_POOL_EXCEPTION;
			logger.severe("SQL Exception: failed to add session into DB");
			System.out.println("SQL Exception:");
		} catch (Exception e) {
			logger.severe("Failed to add session info into DB");
			e.printStackTrace();
		}
	}

	/**
	 * load checks the status of the returned session for SN_AVAILABLE before it stores the id in
	 * the claimed slot.
	 */
	public synchronized CRMOnDemandSession create() {
		CRMOnDemandSession sn;
		sn = new CRMOnDemandSession(sessionMgr);

		//initiate the session against the OnDemand host
		sn.establish(sessionMgr.GetODHostId());
		return sn;
	}

	/**
	 * The slot is matched by session id alone, and LAST_RELEASED gets the JVM time cut to whole
	 * seconds. cleanTimeoutSession therefore frees the slot ten minutes later unless it is claimed
	 * again. A successful release also sets the status back to OK.
	 */
	public synchronized void release(String sessionId) {
		String strSql = new String();
		try {
			logger.info("start release");
			long now = (new Date()).getTime();
			Timestamp releaseTime = new Timestamp(now);
			String strReleaseTimeStamp = new String();

			strReleaseTimeStamp = getFormattedTime(releaseTime);

			strSql = "UPDATE SIEBELODSESSIONPOOL SET LAST_RELEASED = to_date('" + strReleaseTimeStamp + "','YYYY-MM-DD HH24:MI:SS')";
			strSql += " , IS_LOCKED = 'N'";
			strSql += ", LAST_LOCKED = NULL WHERE  SESSION_ID = ?";

			logger.info("Update SQL :" + strSql);

			PreparedStatement stmt = connection.prepareStatement(strSql);
			stmt.setString(1, sessionId);
			stmt.executeUpdate();
			connection.commit();
			stmt.close();

			sessionDbStatus = SESSION_POOL_OK;
			logger.info("Successfully Released Session, SessionID: ="+sessionId);
		} catch (SQLException se) {
			sessionDbStatus = SESSION_POOL_EXCEPTION;
			logger.severe("SQL Exception, failed to release session, id"+sessionId);
			se.printStackTrace();
			System.out.println("SQL Exception:");
		} catch (Exception e) {
			sessionDbStatus = SESSION_POOL_EXCEPTION;
			e.printStackTrace();
			logger.severe("Failed to release session");
		}

	}

	/**
	 * Changes the slot of this manager's host only. The current-state condition in the WHERE
	 * clause makes the returned count 1 only for the caller that changed the flag. A count of 0
	 * means the slot was already in the target state, or an error occurred. Times come from the database clock (sysdate), not the JVM's.
	 */
	public int updateLockStatus(int sessionNum, String lockFlag) {
		int count = 0;
		try {
			getCurrentTime();

			String strSql = "";

			// Any flag other than Y takes the release branch, which needs the slot to be currently
			// locked.
			if (lockFlag.compareTo("Y") == 0) {
				strSql = "UPDATE SIEBELODSESSIONPOOL SET IS_LOCKED = '"
						+ lockFlag + "', LAST_LOCKED = sysdate"
						+ " WHERE  SESSION_NUM = '" + sessionNum
						+ "' AND IS_LOCKED = 'N' AND HOSTID = ?";
			} else {
				strSql = "UPDATE SIEBELODSESSIONPOOL SET IS_LOCKED = '"
						+ lockFlag + "', LAST_RELEASED = sysdate"
						+ ", LAST_LOCKED = NULL WHERE  SESSION_NUM = '"
						+ sessionNum + "' AND IS_LOCKED = 'Y' AND HOSTID = ?";
			}

			PreparedStatement stmt = connection.prepareStatement(strSql);
			stmt.setString(1, sessionMgr.GetODHostId());
			// Read by querySession as the claim result: 1 means this call locked the slot.
			count = stmt.executeUpdate();
			connection.commit();
			stmt.close();
		} catch (SQLException se) {
			sessionDbStatus = SESSION_POOL_EXCEPTION;
			logger.severe("SQL Exception, failed to update lock status in DB for session number = "+ sessionNum+"("+se.getMessage()+")");
			System.out.println("SQL Exception:");
		} catch (Exception e) {
			sessionDbStatus = SESSION_POOL_EXCEPTION;
			e.printStackTrace();

			logger.severe("Failed to update lock status("+e.getMessage()+")");
		}

		return count;
	}

	private String getCurrentTime() {
		long now = (new Date()).getTime();
		Timestamp tNow = new Timestamp(now);

		return tNow.toString();
	}

	/**
	 * Unlike release, this clears the stored id, so the next claim of the slot establishes a new
	 * session instead of reusing this one.
	 */
	public void refresh(String sessionId) {

		try {
			String strSql =
				"UPDATE SIEBELODSESSIONPOOL SET SESSION_ID = NULL, IS_LOCKED = 'N', LAST_RELEASED = NULL, LAST_LOCKED = NULL WHERE SESSION_ID = ?";
			PreparedStatement stmt = connection.prepareStatement(strSql);
			stmt.setString(1, sessionId);
			stmt.executeUpdate();
			connection.commit();
			stmt.close();

			sessionDbStatus = SESSION_POOL_OK;
		} catch (SQLException se) {
			sessionDbStatus = SESSION_POOL_EXCEPTION;
			se.printStackTrace();

			logger.severe("SQL exception: Failed to refresh session, id = "+sessionId+"("+se.getMessage()+")");
			System.out.println("SQL Exception:");
		}
	}
	
	/**
	 * Matches by slot number within this manager's host and clears the id, so any process can
	 * claim the slot and create a fresh session.
	 */
	private void resetSessionDB(int sessionNum)
	{
		try{
			String strSql = "UPDATE SIEBELODSESSIONPOOL SET SESSION_ID = NULL, IS_LOCKED = 'N', LAST_RELEASED = NULL," +
					" LAST_LOCKED = NULL WHERE SESSION_NUM = " + sessionNum + " AND HOSTID = ?";
			PreparedStatement stmt = connection.prepareStatement(strSql);
			stmt.setString(1, sessionMgr.GetODHostId());
			stmt.executeUpdate();
			connection.commit();
			stmt.close();
			sessionDbStatus = SESSION_POOL_OK;
		}catch (SQLException se) {
			sessionDbStatus = SESSION_POOL_EXCEPTION;
			logger.severe("SQL exception: Failed to refresh session, Num = "+sessionNum);
			System.out.println("SQL Exception:");
		}
	}
	
	/**
	 * Closes the connection opened in initDB; any failure is printed and ignored.
	 */
	public void dispose() {
		try {
			connection.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getStatus() {
		return sessionDbStatus;
	}

	private synchronized static void IncSessionCount() {
		numSessions ++;
	}

	/**
	 * Stops at zero, so extra decrements cannot make the shared count negative.
	 */
	private synchronized static void DecSessionCount() {
		if(0 != numSessions) {
			numSessions --;
		}
	}

}
