/*
 * Caches per-host settings read from the SIEBELODHOST and SIEBELODHOSTSTATUS tables in static maps
 * shared by every instance, and keeps per-host counts of running processor threads. Each public
 * getter checks whether its map is null or empty and, if so, runs the matching loader. The loader
 * opens a connection from the JNDI data source, fills or replaces the maps and closes the
 * connection in a finally block. The thread-count maps are filled only through
 * GetMaxProcessorThreadCount, so the static counter methods find no host until it has run once.
 * Passwords are taken from CRMSiebelIntegPasswordCryptor, not from these maps.
 */
package oracle.apps.aia.ods;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class CRMOnDemandHostMap
{
  /**
   * Set by InitDB at the start of each loader and closed in that loader's finally block, so it is
   * open only while a load runs.
   */
  private Connection m_connection;
    
  /**
   * Host id to the trimmed BATCHMODE text; IsBatchMode reads it as true only for "Y" in any case.
   */
  private static HashMap m_hashmapBatchMode;
  /**
   * Host id to the running-thread count as a Long; every fetch resets each listed host to 0, and
   * Increment/DecrementThreadCount keep it between 0 and the host's limit.
   */
  private static HashMap m_hashmapCurrThreadCount;
  /**
   * Host id to MAXPROCESSORTHREADCOUNT as a Long, 0 when the column is null; IncrementThreadCount
   * uses it as the ceiling.
   */
  private static HashMap m_MaxProcessorThreadHashMap;
  /**
   * Host id to the on-premise URL, user id and password columns, filled by loadOPDetails.
   */
  private static HashMap m_hashmapSiebelOPHostDetails;
  /**
   * Keyed by OPORGID, not host id; when two hosts share an OPORGID the later row's URL wins.
   */
  private static HashMap m_hashmapExtSysWSEndPoint;
  private static HashMap m_hashmapCRMODWSEndPoint;
  /**
   * Host id to ODXREFCOLUMNNAME, "" when the column is null; colnames is built from its values.
   */
  private static HashMap m_hashmapCRMODXRefColName;
  /**
   * Reverse of m_hashmapCRMODHost (OPORGID to host id); a repeated OPORGID keeps the later row, so
   * this map can hold fewer entries than the forward map.
   */
  private static HashMap m_hashmapCRMODHostRev;
  /**
   * Host id to OPORGID, holding only rows where both are non-empty.
   */
  private static HashMap m_hashmapCRMODHost;
  /**
   * Host ids taken from the reverse map's values in HashMap iteration order, not table order;
   * GetODHost reads it by position.
   */
  private static String[] m_strODHosts  = null;
  /**
   * XRef column names in the iteration order of m_hashmapCRMODXRefColName; GetODXRefColNames reads
   * it by position.
   */
  private static String[] colnames = null;  
    
  public CRMOnDemandHostMap()
  {
      super();
  }
    
  /**
   * Opens a fresh connection from the pooled data source. On failure the error is logged and
   * thrown to the caller.
   */
  private void InitDB()
  {
      try
      {
          logger.info("Intialize db");
          Context rootContext = new InitialContext();
          DataSource ds = (DataSource)rootContext.lookup("loc/OracleCRMODDataSource");
          m_connection = ds.getConnection();
          logger.info("Successfully Initialized Session DB");
      }
      catch (Exception e)
      {
          logger.severe("Failed to init DB(" + e.getMessage() + ")");
          e.printStackTrace();
          // Being unchecked it needs no throws clause; it is raised before each loader's try
          // block, so the maps stay as they were and the exception reaches the getter's caller.
          throw new IllegalStateException("Failed to init DB(" + e.getMessage() + ")");
      }
  }
    
  /**
   * Rebuilds the five host maps from SIEBELODHOST, then in its finally block rebuilds the two
   * arrays and closes the connection, so the arrays are refreshed even after a SQL error.
   */
  private void LoadCRMOnDemandHosts()
  {
      String strODHostId = "";
      String strODWSEndPoint = "";
      String strExtSysId = "";
      String strExtSysWSEndPoint = "";
      String strODXRefColName = "";
        
      InitDB();
        
      // The maps are replaced before the query runs, so a failed query leaves them empty, not
      // null; the getters load them again while they are empty.
      InitializeHashMap();
        
      try
      {
          Statement sqlStatement = m_connection.createStatement();
          String strQuery =
              "SELECT HOSTID,ODWSENDPOINTURL,OPORGID,OPWSENDPOINTURL,ODXREFCOLUMNNAME from SIEBELODHOST";
          ResultSet dbRS = sqlStatement.executeQuery(strQuery);
          while (dbRS.next())
          {
              // A null column reads as "".
              strODHostId = Objects.toString(dbRS.getString(1), "").trim();
              strODWSEndPoint = Objects.toString(dbRS.getString(2), "").trim();
              strExtSysId = Objects.toString(dbRS.getString(3), "").trim();
              strExtSysWSEndPoint = Objects.toString(dbRS.getString(4), "").trim();
              strODXRefColName = Objects.toString(dbRS.getString(5), "").trim();
                
              // Rows lacking a host id or an OPORGID are logged but enter no map. For example,
              // host "H1" with a null OPORGID trims to "" and is skipped, so the lookups for "H1"
              // return null.
              if ((strODHostId.length() > 0) && (strExtSysId.length() > 0))
              {
                  m_hashmapCRMODHost.put(strODHostId, strExtSysId);
                  m_hashmapCRMODHostRev.put(strExtSysId, strODHostId);
                  m_hashmapCRMODXRefColName.put(strODHostId, strODXRefColName);
                  m_hashmapCRMODWSEndPoint.put(strODHostId, strODWSEndPoint);
                  m_hashmapExtSysWSEndPoint.put(strExtSysId, strExtSysWSEndPoint);
              }
              logger.info("HostId: " + strODHostId + " ExtSysId: " +
                          strExtSysId + " ODXRefColName: " + strODXRefColName);
          }
      }
      catch (SQLException ex)
      {
          logger.severe("Error Reading Session Parameters");
          logger.severe(ex.getMessage());
          ex.printStackTrace();
      }
      finally
      {
          // Rebuilt only when the map has entries; after an empty or failed load, colnames keeps
          // the previous array or stays null.
          if (m_hashmapCRMODXRefColName.size() > 0)
          {
              int size = m_hashmapCRMODXRefColName.size();
              int i = 0;
              colnames = new String[size];
              for (Iterator iter = m_hashmapCRMODXRefColName.entrySet().iterator(); iter.hasNext();)
              {
                  Map.Entry mEntry = (Map.Entry)iter.next();
                  colnames[i] = (String)mEntry.getValue();
                  i++;
              }
          }
          PopulateODHostArray();
          CloseDBConnection();
      }
  }
    
  /**
   * Returns one OPORGID per host id, in map iteration order, so a shared OPORGID appears once for
   * each host that has it; after a failed load the array is empty.
   */
  public final String[] getOPOrgIDSet()
  {
      if (null == m_hashmapCRMODHost  || (m_hashmapCRMODHost.size() <= 0 && m_hashmapCRMODHost.isEmpty()))
      {
          LoadCRMOnDemandHosts();
      }
        
      int size = m_hashmapCRMODHost.size();
      String[] hosts = new String[size];
      int i = 0;

      for (Iterator iter = m_hashmapCRMODHost.entrySet().iterator(); iter.hasNext();)
      {
          Map.Entry mEntry = (Map.Entry)iter.next();
          hosts[i] = (String)mEntry.getValue();
          i++;
      }

      return hosts;
  }


    
  /**
   * Counts distinct OPORGIDs, which is fewer than getODHostCount when hosts share one; it is also
   * the length of m_strODHosts.
   */
  public int getODOrgCount()
  {
      if ((null == m_hashmapCRMODHostRev) || m_hashmapCRMODHostRev.isEmpty())
      {
          logger.info("Hashmap is empty");
          LoadCRMOnDemandHosts();
      }
      return m_hashmapCRMODHostRev.size();
  }
    
  public synchronized int getODHostCount()
  {
      if ((null == m_hashmapCRMODHost) || m_hashmapCRMODHost.isEmpty())
      {
          logger.info("Hashmap is empty");
          LoadCRMOnDemandHosts();
      }
      return m_hashmapCRMODHost.size();
  }

  /**
   * Called from the loader's finally block after the maps are filled; when the reverse map is
   * empty, m_strODHosts keeps its previous contents.
   */
  private void PopulateODHostArray()
  {
      if (m_hashmapCRMODHostRev.size() > 0)
      {
          int size = m_hashmapCRMODHostRev.size();
          int i = 0;

          m_strODHosts = new String[size];
          for (Iterator iter = m_hashmapCRMODHostRev.entrySet().iterator(); iter.hasNext();)
          {
              Map.Entry mEntry = (Map.Entry)iter.next();
              m_strODHosts[i] = (String)mEntry.getValue();
              i++;
          }
      }
  }
    
  /**
   * Maps an OPORGID to its host id: "" when the key is empty or no hosts loaded, null for an
   * unknown key; a null key throws NullPointerException once the map has entries.
   */
  public String getOPOrgIDMapping(String strKey)
  {
      String strValue = "";
        
      if ((null == m_hashmapCRMODHostRev) || m_hashmapCRMODHostRev.isEmpty())
      {
          logger.info("Hashmap is empty");
          LoadCRMOnDemandHosts();
      }
        
      if ((m_hashmapCRMODHostRev.size() > 0 ) && (strKey.length() > 0))
      {
          strValue = (String)m_hashmapCRMODHostRev.get(strKey);
      }
      return strValue;
  }
    

  /**
   * True only when the host's BATCHMODE equals "Y" ignoring case, so "y" gives true and "YES", an
   * unknown host or an empty id give false.
   */
  public boolean IsBatchMode(String strKey)
  {
      boolean bRetVal = false;
      String strValue = "";
        
      if ((null == m_hashmapBatchMode) || m_hashmapBatchMode.isEmpty())
      {
          logger.info("BatchMode Hashmap is empty");
          // The map is created before the load; while it is empty, the next call loads again.
          m_hashmapBatchMode = new HashMap();
          LoadCRMOnDemandBatchModeFlag();
      }
        
      if ((m_hashmapBatchMode.size() > 0 ) && (strKey.length() > 0))
      {
          strValue = (String)m_hashmapBatchMode.get(strKey);
      }
      if ((null != strValue) && (0 < strValue.length()) && (0 == strValue.compareToIgnoreCase("Y")))
      {
          bRetVal = true;
      }
        
      return bRetVal;
  }
    
  /**
   * Fills the map that IsBatchMode has just created; a repeated HOSTID overwrites the earlier row,
   * and values are trimmed, so " Y " counts as batch mode.
   */
  private void LoadCRMOnDemandBatchModeFlag()
  {
      String strODHostId = "";
      String strBatchMode = "";
        
      InitDB();
        
      try
      {
          Statement sqlStatement = m_connection.createStatement();
          String strQuery =
              "SELECT HOSTID,BATCHMODE from SIEBELODHOSTSTATUS";
          ResultSet dbRS = sqlStatement.executeQuery(strQuery);
          while (dbRS.next())
          {
              strODHostId = dbRS.getString(1).trim();
              strBatchMode = dbRS.getString(2).trim();
                
              m_hashmapBatchMode.put(strODHostId, strBatchMode);
              logger.info("HostId: " + strODHostId + " BatchMode: " + strBatchMode);
          }
      }
      catch (SQLException ex)
      {
          logger.severe("Error Reading Host Status Table");
          logger.severe(ex.getMessage());
          ex.printStackTrace();
      }
      finally
      {
          CloseDBConnection();
      }
  }

    
  /**
   * Only the five host maps are replaced; the batch-mode, thread-count and on-premise maps keep
   * their contents.
   */
  private void InitializeHashMap()
  {
      m_hashmapCRMODHost = new HashMap();
      m_hashmapCRMODHostRev = new HashMap();
      m_hashmapCRMODXRefColName = new HashMap();
      m_hashmapCRMODWSEndPoint = new HashMap();
      m_hashmapExtSysWSEndPoint = new HashMap();
  }
    
  /**
   * Close errors are logged and swallowed so they never propagate out of the loaders' finally
   * blocks.
   */
  private void CloseDBConnection()
  {
      try
      {
          if (m_connection != null)
          {
              m_connection.close();
          }
      }
      catch (SQLException ex)
      {
          logger.severe("Error closing the DB Connection: CRMODSessionParam");
          logger.severe(ex.getMessage());
          ex.printStackTrace();
      }
  }
    
  /**
   * Reads each host's limit and puts 0 as its running count, since lgCurrThreadCount is never
   * changed; the maps are created only when null, so hosts missing from a later fetch keep their
   * old entries.
   */
  private synchronized void FetchMaxProcessorThreadCount()
  {
      String strODHostId = "";
      String strMxThrdVal = "";
      long lgThreadCount = 0;
      long lgCurrThreadCount = 0;
        
      InitDB();
        
      if( null == m_MaxProcessorThreadHashMap )
      {
          m_MaxProcessorThreadHashMap = new HashMap();
      }
        
      if( null == m_hashmapCurrThreadCount )
      {
          m_hashmapCurrThreadCount = new HashMap();
      }
        
      try
      {
          Statement sqlStatement = m_connection.createStatement();
          String strQuery =
              "SELECT MAXPROCESSORTHREADCOUNT, HOSTID FROM SIEBELODHOSTSTATUS ";
          ResultSet dbRS = sqlStatement.executeQuery(strQuery);
          while (dbRS.next())
          {
              // A null limit reads as 0, not as the previous row's limit.
              lgThreadCount = 0;
              if( null != dbRS.getString( 1 ))
              {
                  strMxThrdVal = (dbRS.getString( 1 )).trim();
                  // Non-numeric text makes parseLong throw NumberFormatException, which the
                  // SQLException handler does not catch; the finally block still closes the
                  // connection.
                  lgThreadCount = Long.parseLong(strMxThrdVal);
              }
                
              strODHostId = dbRS.getString( 2 ).trim();
              m_MaxProcessorThreadHashMap.put( strODHostId, lgThreadCount );
              m_hashmapCurrThreadCount.put( strODHostId, lgCurrThreadCount );
              logger.info("HostId: " + strODHostId + " MaxProcessorThreadCount: " + strMxThrdVal);
          }
      }
      catch (SQLException ex)
      {
          logger.severe("Error Reading Host Status Table");
          logger.severe(ex.getMessage());
          ex.printStackTrace();
      }
      finally
      {
          CloseDBConnection();
      }
  }
    
    /**
     * Returns the host's limit; a null or empty id returns 0 without fetching. When the limit map
     * is empty the fetch runs, which also resets every running count to 0.
     */
    public synchronized long GetMaxProcessorThreadCount( String strODHostId )
    {
        long lgMaxProcessorThreadCount = 0;
        
        if( null == strODHostId )
        {
            return lgMaxProcessorThreadCount;
        }
        
        if (strODHostId.length() == 0)
        {
            return lgMaxProcessorThreadCount;
        }

        if( null == m_MaxProcessorThreadHashMap || ( m_MaxProcessorThreadHashMap.size() <= 0 && m_MaxProcessorThreadHashMap.isEmpty() ))
        {
            FetchMaxProcessorThreadCount();
        }
        
        Long lgThreadCount = (Long)m_MaxProcessorThreadHashMap.get( strODHostId );
        lgMaxProcessorThreadCount = lgThreadCount.longValue();
        
        return lgMaxProcessorThreadCount;
    }
    
    /**
     * Static and class-synchronized like the increment and decrement methods, so reads and updates
     * of the counts run one at a time; returns 0 for a null or empty id and -1 before any fetch.
     */
    public static synchronized long GetCurrentProcThreadCount( String strODHostId )
    {
        long lgThreadCount = 0;
        
        if( null == strODHostId )
        {
            return lgThreadCount;
        }
        
        if (strODHostId.length() == 0)
        {
            return lgThreadCount;
        }
        
        if( null != m_hashmapCurrThreadCount && ( m_hashmapCurrThreadCount.size() > 0 || ! m_hashmapCurrThreadCount.isEmpty() ) )
        {
            Long LgMapValue = (Long)m_hashmapCurrThreadCount.get( strODHostId );
            lgThreadCount = LgMapValue.longValue();
            return lgThreadCount;
        }
        
        return -1;
    }

    /**
     * Raises the host's count only while it is below the limit and returns the count either way:
     * with limit 3, count 2 becomes 3 and count 3 stays 3; a limit of 0 keeps the count at 0.
     * Returns 0 for a null or empty id and -1 before any fetch.
     */
    public static synchronized long IncrementThreadCount( String strODHostId, String strInstanceId )
    {
        long lgThreadCount = 0;
        long lgMaxProcThreadCount = 0;
        
        if( null == strODHostId )
        {
            logger.severe("***CRMOnDemandIntegrationEventProcessor IntanceID: " + strInstanceId + " : IncThreadCount: " + "Error: ODHostId is null ");
            return lgThreadCount;
        }
        
        if (strODHostId.length() == 0)
        {
            logger.severe("***CRMOnDemandIntegrationEventProcessor IntanceID: " + strInstanceId + " : IncThreadCount: " + "Error: ODHostId is empty ");
            return lgThreadCount;
        }
        
        if( null != m_hashmapCurrThreadCount && ( m_hashmapCurrThreadCount.size() > 0 || ! m_hashmapCurrThreadCount.isEmpty() ) )
        {
            Long LgMapValue = (Long)m_hashmapCurrThreadCount.get( strODHostId );
            lgThreadCount = LgMapValue.longValue();
            LgMapValue = (Long)m_MaxProcessorThreadHashMap.get( strODHostId );
            lgMaxProcThreadCount = LgMapValue.longValue();
            
            if( lgThreadCount < lgMaxProcThreadCount )
            {
                lgThreadCount++;
                m_hashmapCurrThreadCount.put( strODHostId, lgThreadCount );
            }
            logger.info("***CRMOnDemandIntegrationEventProcessor IntanceID: " + strInstanceId + " : IncThreadCount: " + lgThreadCount);
            return lgThreadCount;
        }
        
        logger.severe("***CRMOnDemandIntegrationEventProcessor IntanceID: " + strInstanceId + " : IncThreadCount: " + "Error: Hashmap empty/null ");
        return -1;
    }
    
    /**
     * Lowers the count by one unless it is already 0, so 2 becomes 1 and extra decrements leave 0;
     * the return rules for a null or empty id and an unfetched map match IncrementThreadCount.
     */
    public static synchronized long DecrementThreadCount( String strODHostId, String strInstanceId )
    {
        long lgThreadCount = 0;
        
        if( null == strODHostId )
        {
            logger.severe("***CRMOnDemandIntegrationEventProcessor IntanceID: " + strInstanceId + " : DecThreadCount: " + "Error: ODHostId is null ");
            return lgThreadCount;
        }
        
        if (strODHostId.length() == 0)
        {
            logger.severe("***CRMOnDemandIntegrationEventProcessor IntanceID: " + strInstanceId + " : DecThreadCount: " + "Error: ODHostId is empty ");
            return lgThreadCount;
        }
        
        if( null != m_hashmapCurrThreadCount && ( m_hashmapCurrThreadCount.size() > 0 || ! m_hashmapCurrThreadCount.isEmpty() ) )
        {
            Long LgMapValue = (Long)m_hashmapCurrThreadCount.get( strODHostId );
            lgThreadCount = LgMapValue.longValue();

            
            if( lgThreadCount != 0 )
            {
                lgThreadCount--;
                m_hashmapCurrThreadCount.put( strODHostId, lgThreadCount );
            }
            logger.info("***CRMOnDemandIntegrationEventProcessor IntanceID: " + strInstanceId + " : DecThreadCount: " + lgThreadCount);
            return lgThreadCount;
        }
        
        logger.severe("***CRMOnDemandIntegrationEventProcessor IntanceID: " + strInstanceId + " : DecThreadCount: " + "Error: Hashmap is empty/null ");
        return -1;
    }


    /**
     * Maps a host id to its OPORGID, with the same rules as getOPOrgIDMapping: "" for an empty key
     * or no hosts loaded, null for an unknown host.
     */
    public String GetODHostMapping(String strKey)
  {
      String strValue = "";
        
      if ((null == m_hashmapCRMODHost) || m_hashmapCRMODHost.isEmpty())
      {
          logger.info("Hashmap is empty");
          LoadCRMOnDemandHosts();
      }
        
      if ((m_hashmapCRMODHost.size() > 0 ) && (strKey.length() > 0))
      {
          strValue = (String)m_hashmapCRMODHost.get(strKey);
      }
      return strValue;
  }
    

    
  /**
   * Returns "" when the row's column was null and null when the host is unknown, so callers may
   * need to check for both.
   */
  public String GetODXREFColumnName(String strODHostId)
  {
      String strValue = "";
        
      if ((null == m_hashmapCRMODXRefColName) || m_hashmapCRMODXRefColName.isEmpty())
      {
          logger.info("Hashmap is empty");
          LoadCRMOnDemandHosts();
      }
        
      if ((m_hashmapCRMODXRefColName.size() > 0 ) && (strODHostId.length() > 0))
      {
          strValue = (String)m_hashmapCRMODXRefColName.get(strODHostId);
      }        
      return strValue;
  }

  /**
   * Looks up the host's ODWSENDPOINTURL, returning "" when no hosts are loaded or the id is empty.
   */
  public String GetODWSEndPoint(String strODHostId)
  {
      String strValue = "";
        
      if ((null == m_hashmapCRMODWSEndPoint) || m_hashmapCRMODWSEndPoint.isEmpty())
      {
          logger.info("Hashmap is empty");
          LoadCRMOnDemandHosts();
      }
        
      if ((m_hashmapCRMODWSEndPoint.size() > 0 ) && (strODHostId.length() > 0))
      {
          strValue = (String)m_hashmapCRMODWSEndPoint.get(strODHostId);
      }        
      return strValue;
  }


  /**
   * Takes an OPORGID such as one returned by GetODHostMapping, not a host id.
   */
  public String GetExtSysEndPoint(String strExtSysId)
  {
      String strValue = "";
        
      if ((null == m_hashmapExtSysWSEndPoint) || m_hashmapExtSysWSEndPoint.isEmpty())
      {
          logger.info("Hashmap is empty");
          LoadCRMOnDemandHosts();
      }
        
      if ((m_hashmapExtSysWSEndPoint.size() > 0 ) && (strExtSysId.length() > 0))
      {
          strValue = (String)m_hashmapExtSysWSEndPoint.get(strExtSysId);
      }        
      return strValue;
  }
    
  /**
   * The index must be from 0 to the number of hosts with an OPORGID minus one, or the array access
   * throws; the position follows HashMap order, not table order.
   */
  public String GetODXRefColNames(int index)
  {
      if ((null == m_hashmapCRMODXRefColName  || (m_hashmapCRMODXRefColName.size() <= 0 && m_hashmapCRMODXRefColName.isEmpty())))
      {
          LoadCRMOnDemandHosts();
      }
      return (colnames[index]);
  }

  /**
   * Valid indexes run from 0 to getODOrgCount() minus one.
   */
  public String GetODHost(int index)
  {
      if ((null == m_hashmapCRMODHostRev  || (m_hashmapCRMODHostRev.size() <= 0 && m_hashmapCRMODHostRev.isEmpty())))
      {
          LoadCRMOnDemandHosts();
      }
      return (m_strODHosts[index]);
  }
  
  /*Siebel On Premise Host details object database*/
  private static final class SiebelOPHostDetails
  {
    public String m_OPWebserviceURL;
    public String m_OPUserID;
    public String m_OPPassword;
    
    SiebelOPHostDetails()
    {
    }
    
    SiebelOPHostDetails(String ws_url, String uname, String paswd)
    {
      m_OPWebserviceURL = ws_url;
      m_OPUserID = uname;
      m_OPPassword = paswd;
    }
  }

	/**
	 * Replaces the on-premise map before the query, so a failed load leaves it empty and the next
	 * getter loads again. A null in any of the three value columns makes new String throw; the
	 * catch logs it and the load ends with the rows read so far.
	 */
	private void loadOPDetails()
	{
		Statement sqlStatement = null;
		InitDB();
		m_hashmapSiebelOPHostDetails = new HashMap<String, SiebelOPHostDetails>();

		try
		{
			sqlStatement = m_connection.createStatement();
			String strQuery = "SELECT OPWSENDPOINTURL,OPUSERID,OPPASSWORD,HOSTID from SIEBELODHOST";

			ResultSet dbRS = sqlStatement.executeQuery(strQuery);

			while (dbRS.next())
			{
				String m_siebelOPURL = new String(dbRS.getString("OPWSENDPOINTURL"));
				String m_siebelOPUsername = new String(dbRS.getString("OPUSERID"));
				String m_siebelOPPassword = new String(dbRS.getString("OPPASSWORD"));
				m_hashmapSiebelOPHostDetails.put(dbRS.getString("HOSTID"), new SiebelOPHostDetails(m_siebelOPURL,
				                                                                       m_siebelOPUsername,
				                                                                       m_siebelOPPassword));
			}
        // SiebelOPHostDetails has no toString, so each value prints as a class name and hash code,
        // not as its fields.
        System.out.println("loadOPDetails(): Printing op host details hash map:\n" + m_hashmapSiebelOPHostDetails);
			dbRS.close();
		}
		catch (Exception e)
		{
			logger.severe(e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (sqlStatement != null)
				{
					sqlStatement.close();
				}
				if (m_connection != null && (!m_connection.isClosed()))
				{
					m_connection.close();
				}
			}
			catch (Exception si)
			{
				logger.severe("Exception closing connection/statement");
			}
		}
	}
  
  /**
   * The host id must be present in SIEBELODHOST; for an unknown id get returns null and reading
   * its field throws NullPointerException.
   */
  public String getOPEndpointURL(String hostid)
  {
    if (m_hashmapSiebelOPHostDetails == null || m_hashmapSiebelOPHostDetails.size() <= 0)
    {
      loadOPDetails();
    }

    String value = ((SiebelOPHostDetails)m_hashmapSiebelOPHostDetails.get(hostid)).m_OPWebserviceURL;
    return value;
  }

  public String getOPUsername(String hostid)
  {
    if (m_hashmapSiebelOPHostDetails == null || m_hashmapSiebelOPHostDetails.size() <= 0)
    {
      loadOPDetails();
    }

    String value = ((SiebelOPHostDetails)m_hashmapSiebelOPHostDetails.get(hostid)).m_OPUserID;
    return value;
  }
  
  /**
   * Taken from CRMSiebelIntegPasswordCryptor, not from the password column that loadOPDetails
   * caches, as is getODPassword below.
   */
  public String getOPPassword(String hostid)
  {

    return CRMSiebelIntegPasswordCryptor.getOPPassword(hostid);
  }

    public String getODPassword(String hostid)
    {
        
        return CRMSiebelIntegPasswordCryptor.getODPassword(hostid);
    }

  private static Logger logger = Logger.getLogger ("oracle.apps.aia.ods.CRMOnDemandHostHap");

}
