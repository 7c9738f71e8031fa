/*
 * Tracks the health of an OP host and a set of OD hosts through status tables reached by a JNDI
 * data source. heartbeat reads the OP status row and then every OD status row, and reports healthy
 * only when all of them read Done; upOP, downOP, upOD and downOD write Done or an error value into
 * those tables. The OD host ids are cached in a static list shared by all instances, and the OD
 * update methods act only on ids found there. Most database methods open their own connection with
 * loadConnection and then call closeConnection.
 */
package oracle.apps.aia.siebel.heartbeat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class HeartBeatProcHelper 
{
	/**
	 * Static, so host ids loaded by one instance are seen by every instance; it keeps the order in
	 * which the query returned the rows.
	 */
	private static Vector<String> m_odhosts=null;
	/**
	 * Holds only the connection of the current operation; each loadConnection call replaces it.
	 */
	private Connection m_connection=null;
	
	private static Logger logger = Logger.getLogger("oracle.apps.aia.siebel.heartbeat.HeartBeatProcHelper");

	static
	{
		m_odhosts=new Vector<String>();
	}
	public HeartBeatProcHelper()
	{
	}
	/**
	 * Returns the cached id at a zero-based position, so index 0 gives the first row loaded; an
	 * index outside 0 to getNumODHosts()-1 makes elementAt throw ArrayIndexOutOfBoundsException.
	 */
	public String getOdHostID(int index)
	{
		if (m_odhosts==null) 
		{
			try 
			{
				loadODHosts();
			} 
			catch (Exception e) 
			{
				logger.severe("Unable to load od host info");
				e.printStackTrace();
			}
		}
		
		return m_odhosts.elementAt(index);
	}
	/**
	 * Appends the hostid of each status row that has a matching siebelodhost row, so a host
	 * missing from either table is skipped; calling it on a list that is already filled would add
	 * the ids a second time.
	 */
	private void loadODHosts() throws Exception 
	{
		loadConnection();
		String QUERY="select a.hostid from siebelodhoststatus a,siebelodhost b where a.hostid=b.hostid";
		PreparedStatement pstmt=m_connection.prepareStatement(QUERY);
		ResultSet rs=pstmt.executeQuery();
		while (rs.next())
		{
			String odhostid=rs.getString(1);
			System.out.println("ODHOSTID: "+odhostid);
			m_odhosts.addElement(odhostid);
		}
		rs.close();
		pstmt.close();
		closeConnection();
	}
	/**
	 * Loads the list only when it is empty, which makes this the call that fills the cache for
	 * downOD and upOD; if loading fails or the join returns no rows it returns 0, and the next
	 * call queries again.
	 */
	public int getNumODHosts()
	{
		int ret = 0;;
		if((null == m_odhosts) || (m_odhosts.size() <=0))
		{
			
			try 
			{
				loadODHosts();
			} 
			catch (Exception e) 
			{
				logger.severe("Unable to load od host info");
				e.printStackTrace();
			}
			
		}
			
		ret = m_odhosts.size();
		return ret;
		
	}
	public void downOD(String odhostid)
	{
		PreparedStatement pstmt=null;
		// Ids not in the cached list are ignored with no database call, so the list must be loaded
		// first, for example through getNumODHosts.
		if (m_odhosts.contains(odhostid))
		{
			try
			{
				loadConnection();
				String UPDATE="update siebelodhoststatus a set a.status='Error' where a.hostid="+
				"(select b.hostid from siebelodhost b where b.hostid=?)";
				pstmt=m_connection.prepareStatement(UPDATE);
				pstmt.setString(1, odhostid);
				pstmt.executeUpdate();
				logger.severe("Executing commit");
				m_connection.commit();
				
			}
			catch(Exception e)
			{
				logger.severe("Unable to update OD status");
				e.printStackTrace();
			}
			finally
			{
				try 
				{
					if (pstmt!=null) pstmt.close();
					closeConnection();
				} 
				catch (Exception er) 
				{
					logger.severe("Unable to close statement");
				} 
			}
		}
	}

	public boolean GetHostStatus()
	{
		return heartbeat();
	}
	
	/**
	 * Checks OP before OD and stops at the first failure, so checkOD runs only when the OP host
	 * reads Done.
	 */
	public boolean heartbeat() 
	{
		if (!checkOP())
			return false;
		if (!checkOD())
			return false;
		return true;
	}
	/**
	 * Reads a single row; the result is true when its status, trimmed and compared without case,
	 * is Done, so " done " passes. No row, a null status (trim then throws) or any database error
	 * gives false.
	 */
	private boolean checkOP() 
	{
		boolean status=false;
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		try 
		{
			loadConnection();
			String QUERY="SELECT STATUS FROM SIEBELOPHOSTSTATUS where ROWNUM=1";
			pstmt=m_connection.prepareStatement(QUERY);
			rs=pstmt.executeQuery();
			if (rs.next())
			{
				if (rs.getString(1).trim().equalsIgnoreCase("Done"))
				{
					status=true;
					logger.severe("CHECKOP: Returning Status: true");
				}
				else
				{
					logger.severe("CHECKOP: Returning Status: false[1]");
				}
			}
			else
			{
				status = false;
				logger.severe("CHECKOP: Returning Status: false[2]");
			}
			
		}
		catch (Exception e) 
		{
			status=false;
			logger.severe("Unable to check OP Status");
			logger.severe("CHECKOP: Returning Status: false[exception]");
		}
		finally
		{
			try
			{
				if(rs !=null) rs.close();
				if(pstmt!=null) pstmt.close();
				closeConnection();
			}
			catch(Exception e)
			{
				logger.severe("unable to close statement and resultset");
			}
			return status;
		}
	}

	/**
	 * Starts false and turns true only after a row reads Done, so an empty table gives false; a
	 * row that is not Done stops the scan, e.g. Done, Done, Error returns false at the third row.
	 */
	private boolean checkOD() 
	{
		boolean status=false;
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		try 
		{
			loadConnection();
			String QUERY="SELECT STATUS FROM SIEBELODHOSTSTATUS";
			pstmt=m_connection.prepareStatement(QUERY);
			rs=pstmt.executeQuery();
			while (rs.next())
			{
				if (!rs.getString(1).trim().equalsIgnoreCase("Done"))
				{
					status=false;
					break;
				}
				status=true;
			}
			
		}
		catch (Exception e) 
		{
			status=false;
			logger.severe("Unable to check OD Status");
		}
		finally
		{
			try
			{
				if(rs!=null) rs.close();
				if(pstmt!=null) pstmt.close();
				closeConnection();
			}
			catch(Exception e)
			{
				logger.severe("unable to close statement and resultset");
			}
				
		}
		logger.severe("CHECKOD: Returning Status:"+status);
		return status;
	}
	/**
	 * Does nothing when no connection was opened or it is already closed, so finally blocks can
	 * call it after a failed loadConnection.
	 */
	public void closeConnection() throws Exception
	{
		
		if (null != m_connection && !m_connection.isClosed())
		{
			m_connection.close();
		}
	}

	/**
	 * Same steps as downOD but writes Done, so checkOD counts the host as up again.
	 */
	public void upOD(String odhostid) 
	{
		PreparedStatement pstmt=null;
		if (m_odhosts.contains(odhostid))
		{
			try
			{
				loadConnection();
				String UPDATE="update siebelodhoststatus a set a.status='Done' where a.hostid="+
				"(select b.hostid from siebelodhost b where b.hostid=?)";
				pstmt=m_connection.prepareStatement(UPDATE);
				pstmt.setString(1, odhostid);
				pstmt.executeUpdate();
				logger.severe("Executing commit");
				m_connection.commit();
				
			}
			catch(Exception e)
			{
				logger.severe("Unable to update OD status");
				e.printStackTrace();
			}
			finally
			{
				try 
				{
					if (pstmt!=null) pstmt.close();
					closeConnection();
				} 
				catch (Exception er) 
				{
					logger.severe("Unable to close statement");
				} 
			}
		}
	}
	
	/**
	 * Marks every OP row whose lastprocessedtime is not later than now; checkOP then reads ERROR,
	 * which is not Done, and heartbeat returns false.
	 */
	public void downOP()
	{
		PreparedStatement pstmt=null;
		try
		{
			loadConnection();
			String UPDATE="update siebelophoststatus set status='ERROR' " +
			 " where lastprocessedtime <= current_timestamp";

			pstmt=m_connection.prepareStatement(UPDATE);
			pstmt.executeUpdate();
			logger.severe("Executing commit");
			m_connection.commit();		
		}
		catch(Exception e)
		{
			logger.severe("unable to update table");
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (pstmt!=null) pstmt.close();
				closeConnection();
			}
			catch(Exception er)
			{
				logger.severe("unable to close statement & resultset");
			}
		}
	}
	
	public void upOP()
	{
		PreparedStatement pstmt=null;
		try
		{
			loadConnection();
			String UPDATE="update siebelophoststatus set status='Done' " +
			 " where lastprocessedtime <= current_timestamp";

			pstmt=m_connection.prepareStatement(UPDATE);
			pstmt.executeUpdate();
			logger.severe("Executing commit");
			m_connection.commit();		
		}
		catch(Exception e)
		{
			logger.severe("unable to update table");
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (pstmt!=null) pstmt.close();
				closeConnection();
			}
			catch(Exception er)
			{
				logger.severe("unable to close statement & resultset");
			}
		}
	}
	
	/**
	 * Looks up the data source by its JNDI name on every call, so it needs a naming context from
	 * the runtime; any lookup or connect failure is rethrown to the caller.
	 */
	public void loadConnection() throws Exception
	{
		Context rootContext = null;
		try 
		{
			rootContext = new InitialContext();
			DataSource ds = (DataSource)rootContext.lookup("loc/OracleCRMODDataSource");
            m_connection = ds.getConnection();
            
            logger.info("Successfully Initialized Session DB");
		}
		catch (Exception e)
		{
			throw e;
		}
	}
}
