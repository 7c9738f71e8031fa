/*
 * Keeps one H2 file database for the tests and their child JVMs. AUTO_SERVER=TRUE lets several
 * processes open the same file, and the children get the same URL through ChildJvm. update and
 * query connect through the JNDI data source, so they use whatever URL crmod.db.url holds at that
 * moment.
 */
package testsupport;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import static org.junit.Assert.fail;

import com.evermind.server.rmi.RMIInitialContextFactory;
import standin.db.CreateDatabase;

/** One database for the whole test run, created from schema and sample data on first use. */
public final class TestDatabase {
    public static final String URL = "jdbc:h2:" + new File("target/test-db/crmod").getAbsolutePath()
            + ";MODE=Oracle;BUILTIN_ALIAS_OVERRIDE=TRUE;AUTO_SERVER=TRUE";
    private static boolean created;

    public static synchronized void create() throws Exception {
        // The URL is set on every call, not only the first, so a call after another setting puts
        // the shared URL back.
        System.setProperty(RMIInitialContextFactory.DB_URL_SETTING, URL);
        if (!created) {
            CreateDatabase.main(new String[0]);
            created = true;
        }
    }

    public static void update(String sql) throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            s.executeUpdate(sql);
        }
    }

    public static String query(String sql) throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            // Returns the first column of the first row, or null when there is no row.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Runs the call while the data source points at a database that does not exist; it must fail. */
    public static void whileDown(Runnable call) {
        // IFEXISTS=TRUE makes H2 refuse to create the missing database, so every connection fails.
        // The AssertionError from fail is not a RuntimeException, so it passes the catch.
        System.setProperty(RMIInitialContextFactory.DB_URL_SETTING,
                           "jdbc:h2:" + new File("target/test-db/missing").getAbsolutePath() + ";IFEXISTS=TRUE");
        try {
            call.run();
            fail("the call must fail while the database is down");
        } catch (RuntimeException expected) {
        } finally {
            System.setProperty(RMIInitialContextFactory.DB_URL_SETTING, URL);
        }
    }

    private static Connection connect() throws Exception {
        return ((DataSource) new InitialContext().lookup(RMIInitialContextFactory.DATA_SOURCE_NAME)).getConnection();
    }
}
