/*
 * Reads configuration values from the SIEBELBPELCONFIG table through a JNDI data source and caches
 * them in static fields. Plain values are loaded all at once into a map keyed by parameter name
 * and host key, both compared without regard to case; the map is reloaded whenever it is empty.
 * The revenue user name and password are fetched separately. The password is decrypted in the
 * database with a key built from the user name, so the user name is fetched first when it is not
 * cached. The connection field belongs to each instance, while every cache is shared by all
 * instances.
 */
package oracle.apps.aia.ods;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class SiebelBPELHardConfig {
  /**
   * Belongs to each instance, while the caches are static; connectToDb reuses it only while it is
   * still open.
   */
  private Connection m_connection = null;
  /**
   * Created once in the static block and filled by loadHardConfigs; rows are added and never
   * removed.
   */
  private static HashMap m_hardConfig = null;
    private static Logger logger = null;
  private static HashMap OptyRevenuePasswords = null;
  public static String OPTY_REV_USER_CFG_NAME = "odop_optyrevenue_user";
  public static String OPTY_REV_PASS_CFG_NAME = "odop_optyrevenue_passwd";
  /**
   * Shared across instances once looked up; a blank value is treated as missing and fetched again.
   */
  private static String strUserName = null;
  /**
   * Once set, the password is never fetched again, even if the user name changes.
   */
  private static String strPassword = null;

  static {
    m_hardConfig = new HashMap();
    logger = Logger.getLogger("oracle.apps.aia.ods.SiebelBPELHardConfig");
  }

  /**
   * Map key made of a parameter name and a host key. Both hashCode and equals ignore case, so a
   * lookup finds a stored row regardless of how either part is capitalised.
   */
  private static class SiebelHardConfigKey {
    public String config_param_name;
    public String config_param_key;

    SiebelHardConfigKey() {
    super();}

    SiebelHardConfigKey(String p_name, String p_key) {
      config_param_name = p_name;
      //siebel hard config defined for 'all_hosts' when key is not present
      if (p_key == null){
        config_param_key = "all_hosts";
      }else{
        config_param_key = p_key; }
    }

    public int hashCode() {
      // A key with a null part, for example one built by the no-argument constructor or with a
      // null name, hashes to 0.
      if (config_param_key == null || config_param_name == null)
        return 0;
      else
        return config_param_key.toLowerCase().hashCode() + config_param_name.toLowerCase().hashCode();
    }

    public boolean equals(Object obj) {
      SiebelHardConfigKey that = (SiebelHardConfigKey)obj;
      return (this.config_param_key.equalsIgnoreCase(that.config_param_key) &&
              this.config_param_name.equalsIgnoreCase(that.config_param_name));
    }

    public String toString() {
      return config_param_name + "{[" + config_param_key + "]}";
    }

  }

  /**
   * A null key becomes "all_hosts", so KEY(name, null) equals DEFKEY(name).
   */
  public static SiebelHardConfigKey KEY(String name, String key) {
    return new SiebelHardConfigKey(name, key);
  }

  public static SiebelHardConfigKey DEFKEY(String name) {
    return new SiebelHardConfigKey(name, "all_hosts");
  }

  public String getValueForParam(String param_name) {

    // Loads lazily; if the table has no rows, the map stays empty and every call tries the load
    // again.
    if (m_hardConfig == null || m_hardConfig.size() <= 0)
        loadHardConfigs();

    // Reads only the all_hosts entry and returns null when the parameter has none.
    return (String)m_hardConfig.get(DEFKEY(param_name));
  }

  public String getValueForParam(String param_name, String param_key) {

    if (m_hardConfig == null || m_hardConfig.size() <= 0)
        loadHardConfigs();

    // Matches the given host only, with no fallback to the all_hosts value.
    return (String)m_hardConfig.get(KEY(param_name, param_key));
  }

  /**
   * Returns the cached user name, or reads it from the all_hosts row of the user parameter. It
   * returns null when no row exists and "" when the lookup throws; neither result is cached, so
   * the next call tries again.
   */
  public String getParamOptyRevenueUsername() {
      String L_strUserName="";
      // strUserName is cached statically after the first successful lookup
      if(strUserName == null || (strUserName != null  &&
                                   strUserName.trim().length()<=0)) {
          try {
              connectToDb();
              String QRY = "select CONFIG_PARAM_VALUE from SIEBELBPELCONFIG " +
                           "where  CONFIG_PARAM_NAME='" + OPTY_REV_USER_CFG_NAME +
                           "' and CONFIG_PARAM_KEY='all_hosts'";
              Statement stmt = m_connection.createStatement();
              ResultSet rs = stmt.executeQuery(QRY);
              // Only the first row is used if several rows match.
              boolean hasRecords = rs.next();
              if (hasRecords) {
                  L_strUserName = rs.getString(1);
                  strUserName= L_strUserName;
                  rs.close();
                  stmt.close();
                  // The connection is closed and nulled here, so the next lookup opens a fresh
                  // one.
                  disConnectFromDb();
                  return L_strUserName;
              } else {
                  rs.close();
                  stmt.close();
                  disConnectFromDb();
                  return null;
              }
          } catch (Exception e)

          {
              System.err.println("Unable to connect to DB: " + e.getMessage());
              e.printStackTrace();
              return L_strUserName;
          }
      }
      else {
        L_strUserName= strUserName;
      }
      return L_strUserName;
  }

  //DB password will be encrypted so this needs decryption key
  public String getParamOptyRevenuePassword() {
    // Returns the cached password or decrypts it in the database. The result is "" when the lookup
    // throws; if the stored value is null, nothing usable is cached and the next call tries again.
    String decryptedPassword = "";
    if (strPassword == null)
    {
        // The decryption key depends on the user name, so it is fetched first; if that lookup
        // fails, strUserName can still be null or blank below.
        if (strUserName == null || (strUserName != null  && strUserName.trim().length()<=0)) {
                strUserName = getParamOptyRevenueUsername();
        }
        try {
        connectToDb();
            // The key input is the user name, one space, and all_hosts; for example, user "rev"
            // gives "rev all_hosts". It is bound as a parameter and turned into the key by the
            // database's digest call.
            String passkey = strUserName + " all_hosts";
        String QRY = "select SIEBEL_CRYPT_TOOLKIT.decrypt(CONFIG_PARAM_VALUE," +
                     "UTL_RAW.cast_to_raw(digest(?)))" +
                     " from SIEBELBPELCONFIG " +
                     "where CONFIG_PARAM_NAME='" + OPTY_REV_PASS_CFG_NAME +
                     "'";
        PreparedStatement stmt = m_connection.prepareStatement(QRY);
        stmt.setString(1, passkey);
        ResultSet rs = stmt.executeQuery();
            // The query filters on the parameter name only, and just the first row is read. With
            // no matching row, getString throws, the error is printed and strPassword stays null.
            rs.next();
        decryptedPassword= rs.getString(1);
            strPassword= decryptedPassword;
            rs.close();
            stmt.close();
            disConnectFromDb();
      } catch (Exception e) {
        System.err.println("Unable to connect to DB: " + e.getMessage());
        e.printStackTrace();
      }
    }
    else {
        decryptedPassword= strPassword;
    }
    return decryptedPassword;
  }

  /**
   * Reuses this instance's connection while it is open; otherwise it opens a new one from the data
   * source.
   */
  private void connectToDb() throws Exception {
    if (m_connection == null || (m_connection != null && m_connection.isClosed())) {
        Context rootContext = new InitialContext();
        DataSource ds =
          (DataSource)rootContext.lookup("loc/OracleCRMODDataSource");
        m_connection = ds.getConnection();
    }
  }

  private void disConnectFromDb() throws Exception {
    if (m_connection != null && !m_connection.isClosed())
    {
      // The field is also nulled, so connectToDb opens a new connection next time.
      m_connection.close();
      m_connection = null;
    }
  }

  /**
   * Adds every row of the config table to the static map; a row whose name and host key match an
   * earlier row, ignoring case, replaces it. Errors are only printed and keep any rows added
   * before the failure.
   */
  private void loadHardConfigs() {
    String Query = "";
    Statement stmt = null;
    ResultSet rs = null;
    try {
      Context rootContext = new InitialContext();
      DataSource ds =
        (DataSource)rootContext.lookup("loc/OracleCRMODDataSource");
      // Opens its own connection whatever m_connection holds. The finally block closes it but
      // leaves the closed object in the field, and connectToDb detects that through isClosed.
      m_connection = ds.getConnection();
      Query =
"SELECT CONFIG_PARAM_NAME,CONFIG_PARAM_KEY,CONFIG_PARAM_VALUE from SIEBELBPELCONFIG";
      stmt = m_connection.createStatement();
      rs = stmt.executeQuery(Query);
      while (rs.next()) {
        // A null CONFIG_PARAM_KEY is stored under all_hosts by the key constructor.
        m_hardConfig.put(KEY(rs.getString("CONFIG_PARAM_NAME"),
                             rs.getString("CONFIG_PARAM_KEY")),
                         rs.getString("CONFIG_PARAM_VALUE"));
      }

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
        if (m_connection != null && !m_connection.isClosed())
          m_connection.close();
      } catch (Exception ignoreMe) {
        System.err.println("Ignoring exception when trying to close connection/statement/resultset");
      }
    }
  }
}
