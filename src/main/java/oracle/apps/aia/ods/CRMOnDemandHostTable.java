/*
 * Loads every row of SIEBELODHOST through the JNDI data source into a class-wide map and answers
 * lookups from it. Each row becomes one CRMOnDemandHost, and its two passwords come from
 * CRMSiebelIntegPasswordCryptor for the row's first column. GetODHostTable is the only public
 * entry point. It runs the load under the class lock, then reads the map outside that lock. Each
 * load opens its own connection in InitDB and closes it in CloseDBConnection.
 */
package oracle.apps.aia.ods;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Caches the rows of SIEBELODHOST in a static map shared by every instance. The map is loaded on
 * the first lookup and then kept for the life of the class; while it is empty, each lookup loads
 * it again.
 */
public class CRMOnDemandHostTable 
{     
  /**
   * Raw map from trimmed key to CRMOnDemandHost; each host sits under both its column-1 and
   * column-6 values, so the size can be up to twice the row count.
   */
  private static HashMap m_hashmapCRMODHost;
  /**
   * Per instance, unlike the map; opened by InitDB and closed at the end of each load.
   */
  private Connection     m_connection;
  
  private CRMOnDemandHost m_objCRMOnDemandHost;
	  
  
  private void InitDB()
  {
    try 
    {
      logger.info("Intialize db");
      Context rootContext = new InitialContext();
      //Look up the data source
      DataSource ds = (DataSource)rootContext.lookup("loc/OracleCRMODDataSource");
      //Create the connection
      m_connection = ds.getConnection();  
      logger.info("Successfully Initialized Session DB");
    } 
    catch (Exception e) 
    {
      logger.severe("Failed to init DB(" + e.getMessage() + ")");
      e.printStackTrace();
      // A failed lookup or connection leaves the map untouched and propagates as an unchecked
      // exception through LoadCRMOnDemandHosts to the caller of GetODHostTable.
      throw new IllegalStateException("Failed to init DB(" + e.getMessage() + ")");
    }
  }

  /**
   * The map is created before the query runs. A failed query therefore leaves an empty map, which
   * GetODHostTable loads again.
   */
  private void LoadCRMOnDemandHosts() 
  {
    String   strODHostId        = null;
    String   strExtSysId        = null;
    String []strFieldValues     = new  String[10];
    int      iCount             = 0;

    InitDB();
    
    InitializeHashMap();

    try 
    {     
      Statement sqlStatement = m_connection.createStatement();

      String strQuery = "SELECT * from SIEBELODHOST";
      
      ResultSet dbRS = sqlStatement.executeQuery(strQuery);
      
      while (dbRS.next()) 
      {
        strODHostId = dbRS.getString (1);
        // Columns 1 and 6 must be non-null, because a null makes trim throw NullPointerException,
        // which the SQLException handler does not catch.
        strODHostId = strODHostId.trim();
        
        strExtSysId = dbRS.getString (6);
        strExtSysId = strExtSysId.trim();  
       
        // Copies columns 1 to 10 into slots 0 to 9; the constructor takes slots 0–2 and 4–7
        // untrimmed, with both passwords looked up by slot 0.
        for(iCount=0; iCount<10; iCount++)
        {
        	strFieldValues[iCount] = dbRS.getString (iCount+1);
        }
        
        m_objCRMOnDemandHost = new CRMOnDemandHost(strFieldValues[0],strFieldValues[1],strFieldValues[2],CRMSiebelIntegPasswordCryptor.getODPassword(strFieldValues[0]),strFieldValues[4],strFieldValues[5],strFieldValues[6],strFieldValues[7],CRMSiebelIntegPasswordCryptor.getOPPassword(strFieldValues[0]));
       
        // With host "H1" and external id "E1", both keys map to the same object; a later row with
        // an equal key replaces the earlier entry.
        m_hashmapCRMODHost.put(strODHostId,m_objCRMOnDemandHost);
        m_hashmapCRMODHost.put(strExtSysId,m_objCRMOnDemandHost);
        logger.info("HostId: " + dbRS.getString (1).trim() + " ExtSysId: " + dbRS.getString (6).trim());          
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
      // Runs on success and on a caught SQLException, so rows read before a failure stay in the
      // map.
      CloseDBConnection();
    }
  }

  private void InitializeHashMap() 
  {
    // Assigns a new map to the static field, so every instance sees the replacement.
    m_hashmapCRMODHost = new HashMap();
      }

  private void CloseDBConnection() 
  {
    try 
    {
      if (m_connection != null) 
        m_connection.close();
    } 
    catch (SQLException ex) 
    {
      logger.severe("Error closing the DB Connection: CRMODSessionParam");
      logger.severe(ex.getMessage());
      ex.printStackTrace();
    }	
  }
  
  public CRMOnDemandHost GetODHostTable(String strKey)
  {
    CRMOnDemandHost    objCRMOnDemandHost        = null;
		
	// Holding the class lock across the check and the load lets only one thread load at a time,
	// and a waiting thread finds the map filled.
	synchronized (CRMOnDemandHostTable.class)
	{
		if(m_hashmapCRMODHost == null || m_hashmapCRMODHost.isEmpty())
		{
			logger.info("Hashmap is empty");
			LoadCRMOnDemandHosts();
		}
	}
		
	// strKey must be non-null; an empty key, an unknown key or a map left empty by a failed query
	// all return null.
	if(m_hashmapCRMODHost.size()>0 && strKey.length()>0)
	{
      objCRMOnDemandHost = (CRMOnDemandHost)m_hashmapCRMODHost.get(strKey);  
	}	
	  
    return objCRMOnDemandHost;
  }
  
  //Java Logger to use
  private static Logger logger = Logger.getLogger("oracle.apps.aia.ods.CRMOnDemandHostHap");	
}
