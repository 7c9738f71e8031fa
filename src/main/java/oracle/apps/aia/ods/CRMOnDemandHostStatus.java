/*
 * Reads and updates one host's STATUS in SIEBELODHOSTSTATUS, opening a connection from the JNDI
 * data source for each call and closing it in a finally block. GetODHostStatus returns the trimmed
 * status, or "" for a null or empty id, no matching row or a SQL error. SetODHostStatus writes the
 * status, sets LASTPROCESSEDTIME to the database sysdate and commits. Both methods hold the
 * connection in the instance field from InitDB to CloseDBConnection.
 */
package oracle.apps.aia.ods;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class CRMOnDemandHostStatus
{
    private Connection m_connection;
    public CRMOnDemandHostStatus()
    {
        super();
    }
    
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
            // Raised before the caller's try block, so that block's finally never runs and the
            // unchecked exception reaches whoever called GetODHostStatus or SetODHostStatus.
            throw new IllegalStateException("Failed to init DB(" + e.getMessage() + ")");
        }
    }
    
    /**
     * The id is bound as a query parameter; if several rows match, the loop keeps the last row's
     * status.
     */
    public String GetODHostStatus(String strODHostId)
    {
        String strReturnVal = "";
        
        if (strODHostId == null)
        {
            logger.severe("SiebelODHostStatus - ODHostID is NULL");
            return strReturnVal;
        }
        
        if (strODHostId.length() == 0)
        {
            logger.severe("SiebelODHostStatus - ODHostID is empty");
            return strReturnVal;
        }
        
        
        InitDB();
        
        try
        {
            String strQuery =
                "SELECT STATUS from SIEBELODHOSTSTATUS " + "WHERE ( HOSTID = ?)";
            PreparedStatement sqlStatement = m_connection.prepareStatement(strQuery);
            sqlStatement.setString(1, strODHostId);
            
            ResultSet dbRS = sqlStatement.executeQuery();
            
            while (dbRS.next())
            {
                strReturnVal = dbRS.getString(1).trim();
                logger.info("HostId: " + strODHostId + " Status: " + dbRS.getString(1).trim());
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
        return strReturnVal;
    }
    
    
    
    /**
     * An unknown host updates zero rows without error, and SQL errors are only logged, so the
     * method returns normally whether or not the row changed. The explicit commit makes the update
     * durable when the pooled connection has auto-commit off.
     */
    public void SetODHostStatus(String strODHostId, String strStatus)
    {
        if (strODHostId == null)
        {
            logger.severe("SiebelODHostStatus - ODHostID is NULL");
            return;
        }
        
        if (strODHostId.length() == 0)
        {
            logger.severe("SiebelODHostStatus - ODHostID is empty");
            return;
        }
        
        
        InitDB();
        
        try
        {
            String strQuery =
                "UPDATE SIEBELODHOSTSTATUS SET LASTPROCESSEDTIME = sysdate," + 
                "STATUS=? " +
                "WHERE  HOSTID = ?";
            PreparedStatement sqlStatement = m_connection.prepareStatement(strQuery);
            sqlStatement.setString(1, strStatus);
            sqlStatement.setString(2, strODHostId);
            sqlStatement.executeUpdate();
            
            m_connection.commit();
            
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
     * Close errors are logged and swallowed so they never replace the calling method's result.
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
            logger.severe("Error closing the DB Connection: SiebelODHostStatus");
            logger.severe(ex.getMessage());
            ex.printStackTrace();
        }
    }
    
    
    private static Logger logger = Logger.getLogger ("oracle.apps.aia.ods.SiebelODHostStatus"); 
}
