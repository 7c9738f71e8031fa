/*
 * Reads siebelodbulkldcfg into four static maps keyed by trimmed host id: instance type (twice),
 * records per batch and parallel flows. Each getter reloads all four maps when its own map is null
 * or empty. None of these checks is synchronized. UpdateIDLConfigParameter writes a status column
 * back for one host and leaves the maps as they are. Every database call opens a connection
 * through InitDB and closes it in CloseDBConnection.
 */
package oracle.apps.aia.ods;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Objects;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class CRMOnDemandIDLHostMap 
{     
  /**
   * Holds the same entries as m_hashmapCRMODTypeOfinstance; getODHostCount reports its size.
   */
  private static HashMap m_hashmapCRMODHost;
  private static HashMap m_hashmapCRMODTypeOfinstance;
  /**
   * Values are boxed Integers from column 3; the getter turns them back into ints through toString
   * and parseInt.
   */
  private static HashMap m_hashmapNumOfRecPerBatch;
  private static HashMap m_hashmapNumOfParallelFlows;
  /**
   * Set by InitDB and closed after each load or update; calls that overlap on one instance share
   * this field.
   */
  private Connection     m_connection;
  
  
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
      // The unchecked exception escapes both LoadCRMOnDemandHosts and UpdateIDLConfigParameter,
      // before any map is reset or any statement runs.
      throw new IllegalStateException("Failed to init DB(" + e.getMessage() + ")");
    }
  }

  private void LoadCRMOnDemandHosts() 
  {
    String   strODHostId                = null;
    String   strODTypeOfInstance        = null;
    int      intNumOfRecPerBatch        = 0;
    int      intNumOfParallelFlows      = 0;

    InitDB();
    
    // The maps are replaced before the query, so a failed query leaves them empty and the next
    // getter loads them again.
    InitializeHashMap();

    try 
    {     
      Statement sqlStatement = m_connection.createStatement();

      String strQuery = "SELECT * from siebelodbulkldcfg";
      
      ResultSet dbRS = sqlStatement.executeQuery(strQuery);
      
      while (dbRS.next()) 
      {
    	// A null host id or type reads as "".
    	strODHostId          = Objects.toString(dbRS.getString (1), "").trim();
    	strODTypeOfInstance  = Objects.toString(dbRS.getString (2), "").trim();
    	// getInt gives 0 for SQL NULL, so a missing batch size or flow count is stored as 0.
    	intNumOfRecPerBatch  = dbRS.getInt(3);
    	intNumOfParallelFlows= dbRS.getInt(4);
    	
    	// Rows with a blank id are logged but not stored; for a repeated id, the last row read
    	// wins in all four maps.
    	if(strODHostId.length()>0)
    	{
    		m_hashmapCRMODHost.put(strODHostId,strODTypeOfInstance);
    		m_hashmapCRMODTypeOfinstance.put(strODHostId,strODTypeOfInstance);
            m_hashmapNumOfRecPerBatch.put(strODHostId,intNumOfRecPerBatch);
            m_hashmapNumOfParallelFlows.put(strODHostId,intNumOfParallelFlows);
            
    	}
    	
       logger.info("HostId: " + strODHostId + " TypeOfODInstance: " + strODTypeOfInstance);            
      }
    } 
    catch (SQLException ex) 
    {
      logger.severe(ex.getMessage());
      ex.printStackTrace();
    } 
    finally 
    {
      // Runs whether or not the query failed.
      CloseDBConnection();
    }
  }
  
  public void UpdateIDLConfigParameter(String strODHostId,String strStatus)
  {
	  // Both arguments must be non-null, because each is trimmed; a status of " DONE " is stored
	  // as "DONE".
	  InitDB();
	   
	try 
	  {     
	      strStatus = strStatus.trim();
		  // Values are bound as parameters, so any characters in the id or status are sent as
		  // data.
		  PreparedStatement sqlStatement = m_connection.prepareStatement("UPDATE siebelodbulkldcfg SET od_batch_system_status =? WHERE ODHOSTID=?");
	      sqlStatement.setString(1, strStatus.trim());
	      sqlStatement.setString(2, strODHostId.trim());
	      // The row count is not checked, so an id that matches no row completes with no error.
	      sqlStatement.executeUpdate();
	      logger.info("HostId: " + strODHostId.trim() + " Status: " + strStatus);	       
	  } 
	  catch (SQLException ex) 
	  {
	      logger.severe(ex.getMessage());
	      ex.printStackTrace();
	  } 
	  finally 
	  {
	      CloseDBConnection();
	  }	  
  }
  
  /**
   * Counts the distinct non-blank host ids. The first call, and any call while nothing is loaded,
   * triggers the load.
   */
  public int getODHostCount()
  {
	if(m_hashmapCRMODHost == null || m_hashmapCRMODHost.isEmpty())
	{
		logger.info("Hashmap is empty");
		LoadCRMOnDemandHosts();
	}
		
	// A load that stored no rows returns 0 here, and the next call tries the load again.
	return m_hashmapCRMODHost.size();
  }

  private void InitializeHashMap()
  {
    m_hashmapCRMODHost         = new HashMap();
    m_hashmapCRMODTypeOfinstance = new HashMap();
    m_hashmapNumOfRecPerBatch    = new HashMap();
    m_hashmapNumOfParallelFlows  = new HashMap();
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
  
  public String GetODTypeOfInstance(String strODHostId)
  {
    String             strValue						= "";

	// Only this map is checked, but a load refills all four maps together.
	if(m_hashmapCRMODTypeOfinstance == null || m_hashmapCRMODTypeOfinstance.isEmpty())
	{
		logger.info("Hashmap is empty");
		LoadCRMOnDemandHosts();
	}
		
	if(m_hashmapCRMODTypeOfinstance.size()>0 && strODHostId.length()>0)
	{
	  // An unknown id returns null rather than ""; "" comes back only for an empty id or an empty
	  // map.
	  strValue = (String)m_hashmapCRMODTypeOfinstance.get(strODHostId);  	
	}	
	  
    return strValue;
  }  
  
  public int GetODNumOfRecPerBatch(String strODHostId)
  {
	int  intValue = 0;	  
	  
    if(m_hashmapNumOfRecPerBatch == null || m_hashmapNumOfRecPerBatch.isEmpty())
	{
		logger.info("Hashmap is empty");
		LoadCRMOnDemandHosts();
	}
		
	if(m_hashmapNumOfRecPerBatch.size()>0 && strODHostId.length()>0)
	{
	  // An id missing from the map makes get return null and toString throw NullPointerException,
	  // so callers must pass a loaded id.
	  intValue = Integer.parseInt(m_hashmapNumOfRecPerBatch.get(strODHostId).toString());  	
	}	
	  
    return intValue;
  }
 
  public int GetODNumOfParallelFlows(String strODHostId)
  {
    int  intValue = 0;	  
	  
	if(m_hashmapNumOfParallelFlows == null || m_hashmapNumOfParallelFlows.isEmpty())
	{
		logger.info("Hashmap is empty");
		LoadCRMOnDemandHosts();
	}
		
	if(m_hashmapNumOfParallelFlows.size()>0 && strODHostId.length()>0)
	{
	  // Same rule as records per batch: a non-blank id absent from the map throws instead of
	  // returning 0.
	  intValue = Integer.parseInt(m_hashmapNumOfParallelFlows.get(strODHostId).toString());  	
	}	
	  
    return intValue;
  }
  
  //Java Logger to use
  private static Logger logger = Logger.getLogger("oracle.apps.aia.ods.CRMOnDemandHostHap");	
}
