/*
 * Keeps a pool of remote web-service sessions per host, built from a database table of hosts and
 * credentials. The first constructor call runs init, which reads the pool size and growth factor
 * from configuration, calls create to build that many sessions for every host row, and starts a
 * low-priority thread that prints pool statistics every three minutes. GetSession hands out a
 * session id by taking the head of the host's free list, and creates extra sessions on demand up
 * to a per-host ceiling. ReleaseSession puts a resource back on that list. Pool state is static,
 * so all instances share the same free lists, in-use map and growth counters.
 */
package oracle.apps.siebel.sessionpool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.jws.WebMethod;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import oracle.apps.aia.ods.SiebelBPELHardConfig;

public class SessionPool{
	
    static Logger log = Logger.getLogger("TestSiebelGetSession");

    /**
     * Runs one get-and-release round trip against a single host key, showing the call order: each
     * id from GetSession goes back to ReleaseSession with the same host key.
     */
    public static void main (String args[]) {
		SessionPool sess = new SessionPool();
		String sessionId = sess.GetSession("ODHOST1");
		System.out.println("Session Id " + sessionId);
		sess.ReleaseSession("ODHOST1", sessionId);
	}
    
    /**
     * Each instance starts with no database connection; connectToDb opens one lazily and
     * disconnectFromDb clears it after each load.
     */
    private void initFields(){
    	connection = null;
    }
    
    public SessionPool(){
    	initFields();
        // inited is static, so only the first instance, or one created after a failed load, runs
        // init. A pool that can't be created is not handed out.
        if (!inited) {
        	try{
        		init();
        	}catch (Exception e) {
				e.printStackTrace();
				throw new IllegalStateException("Unable to create Siebel Session pool: " + e.getMessage());
			}
        }
    }
    
    /**
     * The size must be settled before create runs, because create builds exactly maxResources
     * sessions per host and seeds each growth counter with that number.
     */
    private void init() throws Exception{
    	
    	SiebelBPELHardConfig sbhc = new SiebelBPELHardConfig();
    	System.out.println("Alex Log - In init method");
    	String val = sbhc.getValueForParam("op_sessionpool_max");

        // A missing or blank size gives 5 sessions per host.
        if (val == null || (val != null && val.trim().length() <= 0)) {
        	maxResources = 5;
        }else{
        	val = val.trim();
        	// A non-numeric value throws NumberFormatException out of init, and the constructor
        	// fails.
        	maxResources = (new Integer(val)).intValue();

            // Values below minResources (2) or above 65536 fall back to 5; for example 1 becomes
            // 5, while 40 is kept.
            if (maxResources < minResources || maxResources > 65536) {
    			System.err.println("Warning: max session id in the pool should be in range 2 to 65536. Defaulting to 5 sessions.");            
                maxResources = 5;
            }
            System.out.println("op_sessionpool_max = "+maxResources);
        }

    
        val = sbhc.getValueForParam("op_sessionpool_growth_factor");
        // A missing or blank value gives a factor of 2.
        if (val == null || (val != null && val.trim().length() <= 0)) {
        	maxGrowFactor = 2;
        }else{
        	maxGrowFactor = (new Integer(val.trim())).intValue();
            // For a positive size this test amounts to a factor above 5: with size 5, a factor of
            // 6 gives 30 > 25 and is reset to 2, while a factor of 5 gives 25 and is kept.
            if ((maxResources*maxGrowFactor) > 5*maxResources){
                System.err.println("Warning: maxGrowFactor is reset to 2.");            
                maxGrowFactor = 2;
            }
        }
             
        // maxGrowable is the ceiling for each host's growth counter; with size 5 and factor 2 a
        // host can own up to 10 sessions.
        maxGrowable = maxResources * maxGrowFactor;
        
        try{
            if (create()) {
            	active = true;
            	
                //statistics
                Thread statsThread = new Thread(new SessionPoolStats(), "CRM Siebel OP Session Pool Stats Thread");
                // The thread loops while active is true, so the flag has to be set before the
                // thread starts.
                statsThread.setPriority(Thread.MIN_PRIORITY);
                statsThread.start();

            }else{
            	// The exception is caught just below, which clears the table and passes it on to the
            	// constructor; the stats thread is not started.
            	inited = false;
            	System.out.println("Alex log init - Unable to create Siebel Session pool ");
            	throw new Exception("Unable to create Siebel Session pool");
            }      
            
        }catch (Exception createException) {
        	// Nulling the table means the next constructor call loads from scratch, since create
        	// only loads when the table is null.
        	sessionPoolTable = null;
        	createException.printStackTrace();
        	throw createException;
        }
      
	}
	
	/**
	 * Looks up the data source through JNDI only when no open connection exists. A failure is
	 * printed, not thrown, so connection can stay null; the next statement call in create or
	 * create_one_for_host then throws into that method's own handler.
	 */
	private void connectToDb() {
		try{
			if(connection==null || (connection!=null && connection.isClosed())){
				Context rootContext = new InitialContext();
				DataSource ds = (DataSource) rootContext.lookup("loc/OracleCRMODDataSource");
				connection = ds.getConnection();
				System.out.println("Connected to DB");
			}
		}catch(Exception e){
			System.err.println("Unable to connect to database: " +e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes and forgets the connection so the next load looks it up again; create and
	 * create_one_for_host call this after every run, so no connection is held between loads.
	 */
	private void disconnectFromDb(){
		try{
			if(connection!=null && !(connection.isClosed())){
				connection.close();
				connection = null;
				System.out.println("Disconnected from DB");
			}
		} catch (Exception e){
			System.err.println("Warning: Unable to close db connection"+e.getMessage());
		}
	}
        
    
	
	
	@WebMethod(exclude=true)
    public synchronized boolean create() throws Exception{
		
		System.out.println("Alex log - Started create method");
		boolean createStatus = false;
		Statement stmt = null;
		ResultSet rs = null;
		
        try{
            if (sessionPoolTable == null) {
            	System.out.println("Alex log - loading the table for first time");
        		System.out.println("Loading the table for the first time");
                // All three maps are rebuilt together, so a reload also drops in-use entries and
                // growth counters.
                sessionPoolTable = new Hashtable();
                inUse = new Hashtable();
                growthFactorTable = new Hashtable();

                connectToDb();
                String QUERY = "select hostid,opuserid,oppassword,opwsendpointurl from siebelodhost";
                
                stmt = connection.createStatement();
                rs = stmt.executeQuery(QUERY);
                
                while (rs.next()) {
                	String host = rs.getString("hostid");
                	String userid = rs.getString("opuserid");
                	String password = rs.getString("oppassword");
                	String wsendpoint = rs.getString("opwsendpointurl");
                	
                	// The key text is the user id, a space, then the host id; for example, user u1
                	// on host H1 gives "u1 H1".
                	String passkey = userid+" "+host;
                	
                	// The stored password is decrypted inside the database using a digest of that
                	// key, and only the first column of the single result row is read.
                	PreparedStatement pstmt = connection.prepareStatement("SELECT SIEBEL_CRYPT_TOOLKIT.decrypt(?,UTL_RAW.cast_to_raw(digest(?))) from dual");
                	pstmt.setString(1, password);
                	pstmt.setString(2, passkey);
                	ResultSet prs = pstmt.executeQuery();
                	prs.next();
                	String decryptedPassword = prs.getString(1);

                	
                	System.out.println("Creating session id for host: " +host);
                	ArrayList perHostList = new ArrayList();
                	System.out.println("Alex test - retryCreateSession value "+retryCreateSession);
                	// After a failed attempt, each host waits 3 seconds before its sessions are
                	// built.
                	if(retryCreateSession){
                		Thread.currentThread().sleep(3000);      		
                	}
                	// Any Create failure leaves this host half-built and jumps to the retry
                	// handler, which discards the whole table.
                	for (int i=0; i<maxResources; i++) {
                        String s = "";
                        System.out.println("Alex test - started calling  CRMSiebelSession.Create method ");
                        PoolableResource r = CRMSiebelSession.Create(userid,decryptedPassword,wsendpoint);
                        System.out.println("Alex test - after calling  CRMSiebelSession.Create method "+r.toString());       

            			log.severe("jdoe: SessionPool.create() -- instantiated CRMSiebelSession");
            			log.severe("jdoe: SessionPool.create() -- userid = "+userid);
            			log.severe("jdoe: SessionPool.create() -- wsendpoint = "+wsendpoint);

                        
                        r.makeUsable();
                        perHostList.add(r);
                    }
                	System.out.println("Alex test - loading sessionPoolTable");
                	sessionPoolTable.put(host, perHostList);
                	// The counter starts at the base size and counts every session the host owns,
                	// whether pooled or handed out; GetSession raises it for each session created
                	// on demand.
                	growthFactorTable.put(host, new Integer(maxResources));
                	
                	prs.close();
                	pstmt.close();
                	
                	//clear the sensistive data
                	host = "";
                	password = "";
                	userid = "";
                	wsendpoint = "";
                	passkey = "";
                	decryptedPassword = "";
                }
                // A database with no host rows yields false, which makes init throw.
                if(sessionPoolTable.size()>0){
                	createStatus = true;
                }
            }
            else {
            	System.out.println("Session pool table is loaded already");
            	createStatus = true;
            }
            inited = true;
        }
        catch (Exception mExcep) {
        	createStatus = false;
            System.err.println("SessionPool::create(): Exception occured: " + mExcep.getMessage() + 
            		"\nSessionPool::create():Will retry in few seconds...");
            // Failures 1 through 5 lead to a recursive retry, and the sixth resets the counters
            // and throws. The recursive call already holds this monitor, which Java's reentrant
            // locking allows.
            retryCreate++;
            if(retryCreate>5){
            	createStatus = false;
            	retryCreateSession = false;
            	sessionPoolTable = null;
            	retryCreate = 0;
            	throw new Exception("SessionPool.create(): failed after " + retryCreate + " failed attempts. " +
            			"Check if Session ID's are available in the " +
            			"Siebel Enterprise application & try again after some time");
            } 
            createStatus = false;
            retryCreateSession = true;
            System.err.println("Retrying SessionPool.create() ...");
            // With the table null again, the recursive call takes the full load path.
            sessionPoolTable = null;
            createStatus = create();
        }
        try {		
    		if(rs!=null)
    			rs.close();
    		if (stmt!=null)
    			stmt.close();
    		
    		disconnectFromDb();
    		
    		// A loaded table ends the retry state, so a later reload starts with no pause and a
    		// fresh count.
    		if(sessionPoolTable!=null && sessionPoolTable.size()>0){
    			if(retryCreateSession)
    				retryCreateSession = false;
    			retryCreate = 0;
    		}
    	} catch (Exception e) {
    		System.err.println(e.getMessage());
    	}
        try {		
    		if(rs!=null)
    			rs.close();
    		if (stmt!=null)
    			stmt.close();
    		
    		disconnectFromDb();
    		
    		if(sessionPoolTable!=null && sessionPoolTable.size()>0){
    			if(retryCreateSession)
    				retryCreateSession = false;
    			retryCreate = 0;
    		}
    	} catch (Exception sqlExcep) {
    		System.err.println(sqlExcep.getMessage());
    	}
        return createStatus;
    }


    /*
    * This creates only 1 session id for the given hostid
    * Called only when all the allocated session id's are used up for a given host
    * 
    */
	@WebMethod(exclude=true)
    public synchronized boolean create_one_for_host(String odhost) throws Exception{
    	// The result stays false when no row matches the host, and GetSession counts that as a
    	// failed try. Any exception, including a host missing from the pool table, is rethrown as
    	// a general exception that leaves GetSession's retry loop at once.
    	boolean createStatus = false;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
        try{
        	connectToDb();
            String QUERY = "select hostid,opuserid,oppassword,opwsendpointurl from siebelodhost where hostid=?";
            
            stmt = connection.prepareStatement(QUERY);
            stmt.setString(1, odhost);
            rs = stmt.executeQuery();
            
            while (rs.next()) {
            	String host = rs.getString("hostid");
            	String userid = rs.getString("opuserid");
            	String password = rs.getString("oppassword");
            	String wsendpoint = rs.getString("opwsendpointurl");
            	String passkey = userid+" "+host;
            	
            	PreparedStatement pstmt = connection.prepareStatement("SELECT SIEBEL_CRYPT_TOOLKIT.decrypt(?,UTL_RAW.cast_to_raw(digest(?))) from dual");
            	pstmt.setString(1, password);
            	pstmt.setString(2, passkey);
            	ResultSet prs = pstmt.executeQuery();
            	prs.next();
            	String decryptedPassword = prs.getString(1);
            	
            	System.out.println("Creating session id for host: " +host);
            	// The new session is appended to the existing free list, so GetSession finds it at
            	// index 0 only if the list was empty before the call.
            	ArrayList perHostList = (ArrayList)sessionPoolTable.get(host);
            	
            	String s = "";
            	PoolableResource r = CRMSiebelSession.Create(userid,decryptedPassword,wsendpoint);
                
                log.severe("jdoe: SessionPool.create_one_for_host() -- instantiated CRMSiebelSession");
    			log.severe("jdoe: SessionPool.create_one_for_host() -- userid = "+userid);
    			log.severe("jdoe: SessionPool.create_one_for_host() -- wsendpoint = "+wsendpoint);
            	
            	r.makeUsable();
                perHostList.add(r);
            	createStatus = true;
            	sessionPoolTable.put(host, perHostList);
            	
            	prs.close();
            	pstmt.close();
            	
            	//clear the sensistive data
            	host = "";
            	password = "";
            	userid = "";
            	wsendpoint = "";
            	passkey = "";
            	decryptedPassword = "";
            }
            
        }catch (Exception mExcep) {
        	createStatus = false;
            System.err.println("SessionPool::create(): Exception occured: " + mExcep.getMessage());
            throw new Exception("Unable to get session id for host "+ odhost);
        }
        try {		
    		if(rs!=null)
    			rs.close();
    		if (stmt!=null)
    			stmt.close();
    		
    		disconnectFromDb();
    	} catch (Exception e) {
    		System.err.println(e.getMessage());
    	}
        try {		
    		if(rs!=null)
    			rs.close();
    		if (stmt!=null)
    			stmt.close();
    		
    		disconnectFromDb();
    	} catch (Exception sqlExcep) {
    		System.err.println(sqlExcep.getMessage());
    	}
        return createStatus;
    }

	/**
	 * Raises the host's counter by one unless it has already reached maxGrowable. With a ceiling
	 * of 10, a counter at 9 becomes 10 and the method returns true; at 10 it returns false.
	 * Unknown hosts also return false.
	 */
	private static synchronized boolean incr_growth_rate_for_host(String hostid) {
		int val = 0;
		if(growthFactorTable.containsKey(hostid)){
			Integer iVAL = (Integer)growthFactorTable.get(hostid);
			val = iVAL.intValue();
			if(val>=maxGrowable){
				return false;
			}
	        val++;
	        growthFactorTable.put(hostid, new Integer(val));
	        return true;
		}
		return false;
	}

	/**
	 * Has no lower-bound check; GetSession calls it only after its own raise succeeded, so each
	 * call undoes exactly one raise.
	 */
	private static synchronized boolean decr_growth_rate_for_host(String hostid) {
		int val = 0;
		if(growthFactorTable.containsKey(hostid)){
			Integer iVAL = (Integer)growthFactorTable.get(hostid);
			val = iVAL.intValue();
	        val--;
	        growthFactorTable.put(hostid, new Integer(val));
	        return true;
		}
		return false;
	}

    /**
     * Returns a session id for the host, or "" or null when none could be had. The head of the
     * free list is tried first; if that fails, the growth counter is raised and up to five tries
     * create a session on demand. If nothing new was obtained, the raise is undone and one last
     * resource is taken from the list. A host key absent from the table throws a
     * NullPointerException before any try block.
     */
    public synchronized String GetSession(String hostid) {
    	PoolableResource resource = null;
        String id = "";
        
			log.severe("jdoe: SessionPool.GetSession() -- hostid = "+hostid);
		
        if(((ArrayList)sessionPoolTable.get(hostid)).size()>0){
        	try{
        		// The resource leaves the list before its id is checked, so one with a null id is
        		// not put back.
        		resource = (PoolableResource) ((ArrayList)sessionPoolTable.get(hostid)).remove(0);
        		id = resource.GetSession();
        		System.out.println("Alex Test - GetSession SessionId"+id+" In use status "+inUse);
				if ( id == null){
        			log.severe("jdoe: SessionPool.GetSession() -- first if block: id = "+id);
        			log.severe("jdoe: SessionPool.GetSession() -- first if block: id is null");
					throw new Exception("SessionPool.GetSession() failed for odhost [Session id not available]: " + hostid);
				}  
				else if ( inUse == null){
        			log.severe("jdoe: SessionPool.GetSession() -- first if block: inUse is null");
					throw new Exception("SessionPool.GetSession() failed for odhost [Session id not available]: " + hostid);
				}
				else{
        			log.severe("jdoe: SessionPool.GetSession() -- first if block: id = "+id);
        			inUse.put(id,resource);
        			return id;
				}
        	}catch (Exception e) {
				e.printStackTrace();
			}      	
        }
        boolean decr = false;	
        boolean grown = false;
        int retry_create_one = 0;
        
        try{
        	// At the limit no new session may be created; decr is set so the block below takes
        	// whatever is still in the list. Only a counter that grew here is decremented there.
        	grown = incr_growth_rate_for_host(hostid);
        	if(!grown){
        		decr = true;
        		throw new Exception("SessionPool.GetSession() failed for odhost [Session id not available]: " + hostid);
        	}
        	
        	boolean getSessionId = false;
        	// Failed create_one_for_host calls and new sessions without an id count toward the five
        	// tries; a null inUse loops again without counting.
        	while(retry_create_one<5 && !getSessionId){
        		// The list is checked on each pass because the pooled path below can empty it.
        		if(((ArrayList)sessionPoolTable.get(hostid)).size()<=0){
                	boolean create_one = create_one_for_host(hostid);
                	
                	if(create_one){
                		// create_one_for_host appended to an empty list, so index 0 is the new
                		// session.
                		resource = (PoolableResource) ((ArrayList)sessionPoolTable.get(hostid)).remove(0);
                		id = resource.GetSession();
                		
                        if ( id == null){
                			log.severe("jdoe: SessionPool.GetSession() -- create_one case: id is null");
                			retry_create_one++;
                			continue;
                		}
                		else if(inUse!=null){
                			log.severe("jdoe: SessionPool.GetSession() -- create_one case: id = "+id);
                			inUse.put(id,resource);
                			getSessionId = true;
                		}else{
                			log.severe("jdoe: SessionPool.GetSession() -- create_one case: inUse is null");
                    		continue;
                		}
                	}
                	else{
                		retry_create_one++;
                		getSessionId = false;
                	}
                }else{
            		// The list can still hold resources when the first attempt above hit a null id
            		// while others were queued. Taking a pooled one creates nothing, so decr is
            		// set to undo the raise.
            		resource = (PoolableResource) ((ArrayList)sessionPoolTable.get(hostid)).remove(0);
            		id = resource.GetSession();
            		System.out.println("On a retry got a session id without on demand creating...");
            		if(id == null){
            			log.severe("jdoe: SessionPool.GetSession() -- else case: id is null");
            			// A null id here does not count as a try, so the loop keeps draining the
            			// list and then falls back to creating.
            			continue;
            		}
            		else if(inUse!=null){
            			log.severe("jdoe: SessionPool.GetSession() -- else case: id = "+id);
            			inUse.put(id,resource);
            			getSessionId = true;
            			decr = true;
            		}else{
            			log.severe("jdoe: SessionPool.GetSession() -- else case: inUse is null");
            			continue;
            		}
                }
        	}
        	if(!getSessionId){
        		throw new Exception("SessionPool.GetSession() failed for odhost: " + hostid);
        	}
        	
        } catch (Exception e) {
			e.printStackTrace();
			// No new session was obtained, so the growth is undone.
			decr = true;
		} 
        if (decr){
    		if (grown) decr_growth_rate_for_host(hostid);
    		decr = false;
    		//Last ditch effort - if most fail, get whatever good is available
    		if((id == null || id.length() == 0) && ((ArrayList)sessionPoolTable.get(hostid)).size()>0){
        		resource = (PoolableResource) ((ArrayList)sessionPoolTable.get(hostid)).remove(0);
        		id = resource.GetSession();
        		System.out.println("Got the id in the last stage");
				if ( id == null){
        			log.severe("jdoe: SessionPool.GetSession() -- finally block");
        			log.severe("jdoe: SessionPool.GetSession() -- id is null");
				}else if (inUse!=null) {
        			log.severe("jdoe: SessionPool.GetSession() -- finally block: id = "+id);
        			inUse.put(id,resource);
				}else{
        			log.severe("jdoe: SessionPool.GetSession() -- finally block: inUse is null");
				}
    		}
        }
        
        if (decr){
		    decr = decr_growth_rate_for_host(hostid);
		    decr = false;
		    //Last ditch effort - if most fail, get whatever good is available
		    if(((ArrayList)sessionPoolTable.get(hostid)).size()>0){
		    	resource = (PoolableResource) ((ArrayList)sessionPoolTable.get(hostid)).remove(0);
				id = resource.GetSession();
				System.out.println("Got the id in the last stage");
				if ( id == null){
					log.severe("jdoe: SessionPool.GetSession() -- finally block");
					log.severe("jdoe: SessionPool.GetSession() -- id is null");
				}else if (inUse!=null) {
					log.severe("jdoe: SessionPool.GetSession() -- finally block: id = "+id);
					inUse.put(id,resource);
				}else{
					log.severe("jdoe: SessionPool.GetSession() -- finally block: inUse is null");
				}
		    }
			
        }
        
    	log.severe("jdoe: SessionPool.GetSession() -- return: id = "+id);
        
        return id;
    } 
    
    /**
     * Moves the resource for the id from inUse to the end of the host's free list after
     * makeUsable. An id absent from inUse, or a host absent from the table, makes the call fail
     * inside the try, where the exception is only printed.
     */
    public synchronized void ReleaseSession(String hostid, String sessionId) {
        try{
    		System.out.println("in Release session for session id "+sessionId);
        	PoolableResource poolableRes = (PoolableResource) inUse.remove(sessionId);   

        	poolableRes.makeUsable();
        	((ArrayList) sessionPoolTable.get(hostid)).add(poolableRes);
      		System.out.println("Session released");
        }catch(Exception e){
        	e.printStackTrace();
        }
    }    
    
    /**
     * Asks the in-use resource for a fresh id and re-keys its inUse entry under it, so the caller
     * must release with the returned id. An id not in use returns "" and changes nothing.
     */
    @WebMethod(exclude=true)
    public synchronized String ResetSessionId(String sessionId) {
        String id = ""; 

        if ( inUse.containsKey(sessionId)){
        	PoolableResource res = (PoolableResource) inUse.remove(sessionId);
        	res.ResetSessionID();
        	id = res.GetSession();
        	inUse.put(id,res);
        }
        return id;
    }
  
        
    /**
     * Free resources per host key, each an ArrayList that is taken from at index 0 and appended to
     * on release or creation.
     */
    private static Hashtable sessionPoolTable = null;
    /**
     * Handed-out resources keyed by session id, not by host; shared across all hosts.
     */
    private static Hashtable inUse = null;
    /**
     * Per-host count of owned sessions, from maxResources up to maxGrowable.
     */
    private static Hashtable growthFactorTable = null;
    private final static int minResources = 2;
    /**
     * Per-instance; only init sets it, on the instance that loads the pool.
     */
    private int maxResources;
    private Connection connection;
    /**
     * Set by create once a load completes; while it is true, the constructor skips init.
     */
    private static boolean inited = false;
   
    /**
     * Consecutive failed loads since the last success.
     */
    private static int retryCreate = 0;
    /**
     * True after a failed load, which makes the next attempt pause 3 seconds per host.
     */
    private static boolean retryCreateSession = false;
    private static int maxGrowFactor = 2;
    private static int maxGrowable;
    /**
     * Controls the stats thread loop; set true once the first load succeeds.
     */
    private static boolean active = false;

	
	/**
	 * Reads the shared static tables directly; its synchronized method locks the stats object, not
	 * the pool.
	 */
	static class SessionPoolStats implements Runnable{

		public void run() {
			while (active) {
				try {
					LogStatistics();
					// An exception from the sleep or from printing is reported, and the loop goes
					// on while active stays true.
					Thread.currentThread().sleep(180000);//Every 3 mins
					System.out.println("Alex log - Thread waiting for 3 mins");
				} catch (Exception e) {
					System.err.println("SessionPoolStats Thread interrupted");
				}
			}
		}
		private synchronized void LogStatistics(){
			if (sessionPoolTable != null && sessionPoolTable.size() > 0)
			{
				System.out.println("---Start of Siebel OP Session pool statistics---\n");
				System.out.println("Siebel OP Session Pool Statistics");
				System.out.println("----------------------------------");
	
				Enumeration keys = sessionPoolTable.keys();
				while (keys.hasMoreElements()) {
					String strHostKey = (String) keys.nextElement();
	
					String displayStr = "\tSession Pool stats for Host: " + strHostKey;
					int maxDispLen = displayStr.length();
					System.out.println(displayStr);
					//Print the underline: a total of maxDispLen '-' symbols, starting from a tab
					for (int i=0; i<maxDispLen; i++) {
						if (i==0) 
							System.out.print('\t');
						System.out.print('-');
					}
					
					// The in-use figure is owned minus free; for example, a counter of 7 with 3
					// free reports 4 in use and 7 active.
					int totConf = ((Integer)growthFactorTable.get(strHostKey)).intValue();
					int availNow = ((ArrayList)sessionPoolTable.get(strHostKey)).size();
					int currInUse = Math.abs(totConf - availNow);
	
					System.out.println("\n\t\tSession ID's Max size: " + maxGrowable);
					System.out.println("\t\tSession ID's currently active: " + (availNow+currInUse));
					System.out.println("\t\tSession ID's available in pool: " + availNow);
					System.out.println("\t\tSession ID's in use by BPEL processes: " + currInUse);									                    
                    System.out.println(".................................................");                    
					
				}
				System.out.println("\n---End of Siebel OP Session pool statistics---");                    
			}
			else 
				System.out.println("Session Pool Stats Thread: Can't print statistics at this time. Session pool table is currently empty");
		}
	}
		
}
