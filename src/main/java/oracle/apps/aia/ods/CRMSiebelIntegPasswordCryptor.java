/*
 * Loads two login ids and their passwords for each host id from a database table and keeps them in
 * a static table for lookup. On first use, or while the table is still empty, the loader opens a
 * connection from a JNDI data source and reads every row of OD_HOST_QUERY. For each row it runs
 * two digest queries and two DECRYPT calls to turn the stored passwords into plain values, then
 * stores the result under the row's host id. The connection and statements sit in static fields
 * shared by the loader and close(), which releases them after each load attempt. Every public
 * getter calls load() before reading the table.
 */
package oracle.apps.aia.ods;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class CRMSiebelIntegPasswordCryptor {
  /**
   * Holds the two login id and password pairs for one host; loadLoginTable fills the password
   * fields with the values returned by the DECRYPT calls.
   */
  static class LoginInfo {
    public String odLoginId;
    public String odPassword;
    public String opLoginId;
    public String opPassword;

    public LoginInfo() {

    }

    /**
     * Checks the four fields in declared order and returns true at the first one that is null or
     * blank after trimming. The check variable is never set to true, so the result is false only
     * when all four fields are non-blank.
     */
    public boolean isNull() {
      boolean check = false;
      if (null != odLoginId) {
        if (odLoginId.trim().length() <= 0) return true;
        check = false;
      } else
        return true; //od login is null
      if (null != odPassword) {
        if (odPassword.trim().length() <= 0) return true;
        check = false;
      } else
        return true; //od password is null
      if (null != opLoginId) {
        if (opLoginId.trim().length() <= 0) return true;
        check = false;
      } else
        return true; //op login is null
      if (null != opPassword) {
        if (opPassword.trim().length() <= 0) return true;
        check = false;
      } else
        return true; //op password is null
      return check;
    }

    public boolean equals(Object other) {
      // An incomplete instance equals nothing, not even itself; otherwise all four fields must
      // match exactly, case included.
      if (isNull()) return false;
      LoginInfo that = (LoginInfo)other;
      return (this.odLoginId.equals(that.odLoginId) && this.odPassword.equals(that.odPassword) &&
              this.opLoginId.equals(that.opLoginId) && this.opPassword.equals(that.opPassword));
    }

    public int hashCode() {
      // All incomplete instances hash to -1; complete ones add the four string hashes, and the int
      // sum wraps on overflow.
      if (isNull()) return -1;
      return this.odLoginId.hashCode() + this.odPassword.hashCode() + this.opLoginId.hashCode() +
             this.opPassword.hashCode();
    }

    public String toString() {
      // Only the first login id is shown, never a password; an incomplete instance yields null
      // rather than a string.
      if (isNull()) return null;
      return "LoginInfo[" + this.odLoginId + "]";
    }
  }


  /**
   * Maps host id to its logins; stays null until init() succeeds.
   */
  private static Hashtable<String, LoginInfo> loginTable = null;
  private static Connection dbConn = null;
  private static final String OD_HOST_QUERY =
    "SELECT HOSTID,ODUSERID,ODPASSWORD,OPUSERID,OPPASSWORD FROM SIEBELODHOST";

  /**
   * Opens the connection and then starts a new, empty table. A failure is only printed, so
   * loginTable and dbConn keep their previous values and the caller carries on.
   */
  private static void init() {
    try {
      openDbConnection();
      // close() drops the connection after every load, so each load passes through here and starts
      // from a fresh table; hosts removed from the database then disappear from the map.
      loginTable = new Hashtable<String, LoginInfo>();
    } catch (Exception initException) {
      System.err.println("CRMSiebelIntegPasswordCryptor::Error while initializing. Exception occured: " +
                         initException);
      initException.printStackTrace();
    }
  }

  /**
   * These are static so that close() can release whichever one is still open after an exception
   * part way through a load.
   */
  private static CallableStatement cstmt = null;
  private static ResultSet rs = null;
  private static Statement stmt = null;

  /**
   * Reads every host row, decrypts both passwords and puts one LoginInfo per host id; a later row
   * with the same host id replaces the earlier one.
   */
  private static void loadLoginTable() throws Exception, SQLException {
    try {
      if (!isDbConnectionOpen()) init();

      stmt = dbConn.createStatement();
      rs = stmt.executeQuery(OD_HOST_QUERY);
      while (rs.next()) {
        String hostid = rs.getString("HOSTID");
        String oduserid = rs.getString("ODUSERID");
        String odpasswd = rs.getString("ODPASSWORD");
        String opuserid = rs.getString("OPUSERID");
        String oppasswd = rs.getString("OPPASSWORD");


        // The OD key is computed in the database from the OD user id and the host id joined by one
        // space; for example, user "u1" on host "h1" gives the digest input "u1 h1". The result is
        // cast to raw and read back as a string.
        String od_digest_query = "select UTL_RAW.cast_to_raw(digest(?)) from dual";
        PreparedStatement priv = dbConn.prepareStatement(od_digest_query);
        priv.setString(1, oduserid + " " + hostid);
        ResultSet privrs = priv.executeQuery();
        // The query on dual is expected to return exactly one row, and that row is read without
        // checking the result.
        privrs.next();
        String od_digest = privrs.getString(1);
        privrs.close();
        priv.close();

        // The OP key is built the same way, from the OP user id and the same host id.
        String op_digest_query = "select UTL_RAW.cast_to_raw(digest(?)) from dual";
        priv = dbConn.prepareStatement(op_digest_query);
        priv.setString(1, opuserid + " " + hostid);
        privrs = priv.executeQuery();
        privrs.next();
        String op_digest = privrs.getString(1);
        privrs.close();
        priv.close();


        // The stored password and the computed key go in as parameters 2 and 3; the plain value
        // comes back in the VARCHAR out parameter 1.
        String decrypt_cmd = "{?= call SIEBEL_CRYPT_TOOLKIT.DECRYPT(?,?)}";

        cstmt = dbConn.prepareCall(decrypt_cmd);
        cstmt.registerOutParameter(1, Types.VARCHAR);
        cstmt.setString(2, odpasswd);
        cstmt.setString(3, od_digest);
        cstmt.execute();
        String od_decrypted_passwd = cstmt.getString(1);
        cstmt.close();

        cstmt = dbConn.prepareCall(decrypt_cmd);
        cstmt.registerOutParameter(1, Types.VARCHAR);
        cstmt.setString(2, oppasswd);
        cstmt.setString(3, op_digest);
        cstmt.execute();
        String op_decrypted_passwd = cstmt.getString(1);
        cstmt.close();


        LoginInfo loginInfo = new LoginInfo();
        loginInfo.odLoginId = oduserid;
        loginInfo.odPassword = od_decrypted_passwd;
        loginInfo.opLoginId = opuserid;
        loginInfo.opPassword = op_decrypted_passwd;

        // Hashtable rejects null keys, so a null HOSTID makes put throw, and that ends the whole
        // load as an SQLException.
        loginTable.put(hostid, loginInfo);
      }

    } catch (Exception e) {
      // Any failure, including runtime exceptions, is rethrown as SQLException with only the
      // message; the cause is not attached.
      throw new SQLException(e.getMessage());
    } //in addition to other clean up, also disconnect DB
    finally {
      // Runs after success and after failure, so the connection is released after each load
      // attempt unless closing itself fails.
      close();
    }
  }

  /*
    Releases the statements, result set and connection kept in static fields
    once 'loadLoginTable' is complete.
  */
  private static void close() {
    // Closes the call, then the statement, then the result set, then the connection. An exception
    // in any step skips the remaining steps and is reported without its details.
    try {
      if (null != cstmt) {
        cstmt.close();
        cstmt = null;
      }
      if (null != stmt) {
        stmt.close();
        stmt = null;
      }
      if (null != rs) {
        rs.close();
        rs = null;
      }
      if (isDbConnectionOpen()) {
        dbConn.close();
        dbConn = null;
      }
    } catch (Exception e) {
      System.err.println("Exception occured while cleaning up DB resources");
    }
  }

  /**
   * On the very first call, an empty result is loaded twice, because both checks run one after the
   * other. Once the table has rows it is kept, so later database changes are not read. Errors are
   * only printed, so loginTable can still be null or empty afterward.
   */
  private static void load() {
    try {
      if (null == loginTable) loadLoginTable();
      //reload when nothing was loaded
      if (null != loginTable && ((loginTable.isEmpty())))
        loadLoginTable();

    } catch (Exception e) {
      System.err.println("Unable to load() hashtable(loginTable): " + e.getMessage());
      e.printStackTrace();
    }
  }

    public static Enumeration getODHostIDKeys() {
      load();
      // The keys are the host ids from the last load; this throws NullPointerException if no load
      // ever created the table.
      return loginTable.keys();
    }

  /**
   * Get the OD password for the passed hostid from database
   * @param odhostName (same as hostid)
   * @return OD password string
   */
  public static String getODPassword(String odhostName) {
      load();
      // An unknown host id makes get return null, so this line throws NullPointerException instead
      // of returning null; the other three getters behave the same way.
      return loginTable.get(odhostName).odPassword;
  }

  /**
   * Get the OP password for the passed hostid from database
   * @param odhostName (same as hostid)
   * @return OP password string
   */
  public static String getOPPassword(String odhostName) {
      load();
      return loginTable.get(odhostName).opPassword;
  }

  public static String getODUserID(String odhostName) {
    load();
    return loginTable.get(odhostName).odLoginId;
  }

  public static String getOPUserID(String odhostName){
    load();
    return loginTable.get(odhostName).opLoginId;
  }
  /**
   * Is the connection open?
   * @return true if open, false otherwise
   */
  private static boolean isDbConnectionOpen() {
    // Any exception or error raised while asking the driver counts as closed.
    boolean open = false;
    try {
      if (null != dbConn) open = !dbConn.isClosed(); else
        open = false;
    } catch (Exception e) {
      open = false;
    } catch (Throwable e) {
      //treat as not open
    }
    return open;
  }

 /**
  * Open a database connection from the data source.
  * @throws Exception
  */
  private static void openDbConnection() throws Exception {
    // The data source is looked up by JNDI name from a new initial context on every call; lookup
    // and connection failures propagate to init.
    Context context = new InitialContext();
    DataSource ds = (DataSource)context.lookup("loc/OracleCRMODDataSource");
    dbConn = ds.getConnection();
  }


  /**
   * Prints each host id with both decrypted passwords to standard output.
   */
  public static void main(String[] args) {
      try {
          Enumeration e = getODHostIDKeys();
          while (e.hasMoreElements()) {
              String  odhost = (String)e.nextElement();
              System.out.println("For od host: " + odhost + " od password is " + getODPassword(odhost) +
                                 " op password is " + getOPPassword(odhost));
          }
      } catch (Exception e) {
          e.printStackTrace();
      }
  }
}
