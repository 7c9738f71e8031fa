/*
 * Reports and updates host health rows in a database reached through a JNDI data source, for a
 * controller that polls it while not shutting down. All methods share one connection that is
 * opened lazily and reopened whenever it is null or closed, with auto-commit off so each update
 * commits or rolls back itself. Host IDs are cached once in a static list shared by every
 * instance, and downOD and upOD act only on IDs in that list, so getNumODHosts or getOdHostID must
 * run first. heartbeat runs checkOP and then checkOD, and stops at the first failure.
 */
package oracle.apps.aia.siebel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class HeartBeatChecker
{

  /**
   * Static, so every instance sees the same host IDs; it is filled only while empty.
   */
  private static Vector<String> m_odhosts = new Vector<String>();
  private Connection            m_connection = null;

  /**
   * Static, but each constructor call reassigns it from FileAdapterController.
   */
  private static FACLogger      logger = null;

  String dbpasswd;

  public HeartBeatChecker(String passwd)
  {
    logger = FileAdapterController.logger;
    dbpasswd = passwd;

  }

  public void setConnection(Connection conn)
  {
    m_connection = conn;
  }

  /**
   * The index must be in 0 to getNumODHosts()-1. If loading fails, the list stays empty and
   * elementAt throws ArrayIndexOutOfBoundsException to the caller.
   */
  public String getOdHostID(int index)
  {
    if(m_odhosts.isEmpty())
    {
      try
      {
        loadODHosts();
      }
      catch(Exception e)
      {
        logger.error("Unable to load od host info");
        e.printStackTrace();
      }
    }

      return m_odhosts.elementAt(index);
  }

  /**
   * The join keeps only IDs present in both tables, and rows are appended in result order. An
   * exception partway through leaves a partial list, which is never reloaded because it is no
   * longer empty.
   */
  private void loadODHosts()
    throws Exception
  {


  // During shutdown loadConnection leaves the connection null, so prepareStatement then throws and
  // the caller logs it.
  if(m_connection == null || m_connection.isClosed())
    {
       loadConnection();
    }

    String QUERY = "select a.hostid from siebelodhoststatus a,siebelodhost b where a.hostid=b.hostid";

    PreparedStatement pstmt = m_connection.prepareStatement(QUERY);
    ResultSet rs = pstmt.executeQuery();
    while(rs.next())
     {
       m_odhosts.addElement(rs.getString(1));
     }

    rs.close();
    pstmt.close();

  }


  public int getNumODHosts()
  {

    if(m_odhosts.isEmpty())
    {
      try
      {
        loadODHosts();
      }
      catch(Exception e)
      {
        logger.error("Unable to load od host info");
        e.printStackTrace();
      }
    }
    return m_odhosts.size();
  }

  /**
   * IDs not in the cached list are ignored silently. The status row is committed only when exactly
   * one row changed; zero matches, for example an ID with no status row, rolls back.
   */
  public void downOD(String odHostID)
  {
  if(m_odhosts.contains(odHostID))
  {
    PreparedStatement pstmt = null;

    try
    {
      if(m_connection == null || m_connection.isClosed())
      {
         loadConnection();
      }
      String UPDATE = "update siebelodhoststatus a set a.status='Error' where a.hostid=(select b.hostid from siebelodhost b where b.hostid=?)";


      pstmt = m_connection.prepareStatement(UPDATE);
      pstmt.setString(1,odHostID);

      if(pstmt.executeUpdate()!= 1)
      {
        m_connection.rollback();

      }
      else
      {
        logger.error("Executing commit");
        m_connection.commit();
      }
    }
    catch(Exception e)
    {
      logger.error("Unable to update OD status");
      e.printStackTrace();
    }
    finally
    {
      if (pstmt != null) try
         {
            pstmt.close();
         }
         catch(Exception er)
         {
        logger.error("Unable to close statement");
      }
    }
  }

  }

  /**
   * While shutting down this reports healthy without touching the database.
   */
  public boolean heartbeat()
  {
    if(!FileAdapterController.isShuttingDown())
    {
       // A failed operational check returns before checkOD runs.
       if(checkOP() == false)
       {
          return false;
       }

       if(checkOD() == false)
       {
          return false;
       }
    }

    return true;
  }

  /**
   * Each row overwrites status, so only the last row decides the result: rows Done, Error, Done
   * give true. An empty table, or a null status (trim throws), gives false.
   */
  private boolean checkOP()
  {
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    boolean status = false;
    try
    {
      if(m_connection == null || m_connection.isClosed())
      {
         loadConnection();
      }

      String QUERY = "SELECT STATUS FROM SIEBELOPHOSTSTATUS";

      pstmt = m_connection.prepareStatement(QUERY);

      rs = pstmt.executeQuery();

      while(rs.next())
      {
        if(rs.getString(1).trim().equalsIgnoreCase("Done"))
        {
          status = true;
        }
        else
        {
          status = false;
        }
      }
    }
    catch(Exception e)
    {
      status = false;
      logger.error("Unable to check OP Status");
      e.printStackTrace();
    }
    finally
    {
      try
      {
      if(rs!=null)
      {
        rs.close();
      }
      if(pstmt!=null)
      {
        pstmt.close();
      }

      }
      catch(Exception e)
      {
        logger.error("unable to close statement and resultset");
      }
    }
    return status;
  }

  /**
   * Every row must read Done or In Progress, with a space or an underscore. The first other value
   * breaks out with false, and an empty table also gives false.
   */
  private boolean checkOD()
  {
    PreparedStatement pstmt=null;
    ResultSet rs = null;
    boolean status = false;
    try
    {
      if(m_connection == null || m_connection.isClosed())
      {
         loadConnection();
      }

      String QUERY = "SELECT STATUS FROM SIEBELODHOSTSTATUS";

      pstmt = m_connection.prepareStatement(QUERY);

      rs = pstmt.executeQuery();

      while(rs.next())
      {
        String strStatus = rs.getString(1).trim();
        if(strStatus.equalsIgnoreCase("Done") || strStatus.equalsIgnoreCase("In Progress") || strStatus.equalsIgnoreCase("In_Progress"))
        {
          status = true;
        }
        else
        {
          status = false;
          break;
        }
      }
    }
    catch(Exception e)
    {
      status = false;
      logger.error("Unable to check OP Status");
      e.printStackTrace();
    }
    finally
    {
      try
      {
      if(rs!=null)
      {
        rs.close();
      }
      if(pstmt!=null)
      {
        pstmt.close();
      }

      }
      catch(Exception e)
      {
        logger.error("unable to close statement and resultset");
      }
    }
    return status;
  }
  /**
   * Leaves the field set; the next status method sees it closed and reconnects.
   */
  public void closeConnection()
    throws Exception
  {
    if(m_connection != null && !m_connection.isClosed())
    {
      m_connection.close();
    }
  }
  public void upOD(String odHostID)
  {
    if(m_odhosts.contains(odHostID))
    {
      PreparedStatement pstmt = null;

      try
      {
        if(m_connection == null || m_connection.isClosed())
        {
           loadConnection();
        }
        String UPDATE = "update siebelodhoststatus a set a.status='Done' where a.hostid=(select b.hostid from siebelodhost b where b.hostid=?)";


        pstmt = m_connection.prepareStatement(UPDATE);
        pstmt.setString(1,odHostID);

        if(pstmt.executeUpdate()!= 1)
        {
          m_connection.rollback();

        }
        else
        {
          logger.error("Executing commit");
            m_connection.commit();
        }
      }
      catch(Exception e)
      {
        logger.error("Unable to update OD status");
        e.printStackTrace();
      }
      finally
      {
        if (pstmt != null) try
           {
              pstmt.close();
           }
           catch(Exception er)
           {
          logger.error("Unable to close statement");
        }
      }
    }
  }
  /**
   * Marks every row whose lastprocessedtime is not in the future. The change is kept only if that
   * is exactly one row; with two matching rows it rolls back.
   */
  public void downOP()
  {
    PreparedStatement pstmt = null;
    try
    {
      if(m_connection == null || m_connection.isClosed())
      {
         loadConnection();
      }
      // Checked again because loadConnection returns without connecting during shutdown.
      if(m_connection != null && !m_connection.isClosed())
      {
        String UPDATE = "update siebelophoststatus set status='ERROR' where lastprocessedtime <= current_timestamp";

        pstmt = m_connection.prepareStatement(UPDATE);

        if(pstmt.executeUpdate()!= 1)
        {
          logger.error("Unable to update OP host status");
          m_connection.rollback();
        }
        else
        {
          logger.error("Executing commit");
          m_connection.commit();
        }
      }
    }
    catch(Exception e)
    {
      logger.error("unable to update table");
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if(pstmt!=null)
        {
          pstmt.close();
        }
      }
      catch(Exception er)
      {
        logger.error("unable to close statement & resultset");
      }
    }

  }
  /**
   * Mirrors downOP with status Done, including the exactly-one-row commit rule.
   */
  public void upOP()
  {
    PreparedStatement pstmt=null;
    try
    {
      if(m_connection == null || m_connection.isClosed())
      {
         loadConnection();
      }
      if(m_connection != null && !m_connection.isClosed())
      {
        String UPDATE = "update siebelophoststatus set status='Done' where  lastprocessedtime <= current_timestamp";

        pstmt = m_connection.prepareStatement(UPDATE);

        if(pstmt.executeUpdate()!= 1)
        {
          logger.error("Unable to update OP host status");
          m_connection.rollback();
        }
        else
        {
          logger.error("Executing commit");
          m_connection.commit();
        }
      }
    }
    catch(Exception e)
    {
      logger.error("unable to update table");
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if(pstmt!=null)
        {
          pstmt.close();
        }
      }
      catch(Exception er)
      {
        logger.error("unable to close statement & resultset");
      }
    }
  }

  /**
   * Builds the JNDI environment from Configuration values plus the password given to the
   * constructor. It replaces m_connection without touching the old one, and does nothing while the
   * controller is shutting down.
   */
  public void loadConnection()
    throws Exception
  {
    if(!FileAdapterController.isShuttingDown())
    {
     Hashtable env = new Hashtable();
     env.put(Context.INITIAL_CONTEXT_FACTORY,"com.evermind.server.rmi.RMIInitialContextFactory");
     env.put(Context.PROVIDER_URL,Configuration.get("java.naming.provider.url"));
     env.put(Context.SECURITY_PRINCIPAL,Configuration.get("java.naming.security.principal"));
     env.put(Context.SECURITY_CREDENTIALS,dbpasswd);
     Context context = new InitialContext(env);
     DataSource ds = (DataSource)context.lookup("loc/OracleCRMODDataSource");
     m_connection = ds.getConnection();
     // The updates below commit or roll back themselves.
     m_connection.setAutoCommit(false);

     logger.info("Successfully obtained a DB connection!");
    }
    else
    {
      logger.info("HeartBeatChecker.loadConnection(): Can't get DB connection because FileAdapterController is shutting down");
    }
  }
}
