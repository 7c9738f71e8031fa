// Database stand-in: creates the database that loc/OracleCRMODDataSource opens (see
// jndi.properties) from functions.sql, the shipped schema.sql and sample-data.sql.
package standin.db;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.h2.tools.RunScript;

public class CreateDatabase {
    public static void main(String[] args) throws Exception {
        DataSource ds = (DataSource) new InitialContext().lookup("loc/OracleCRMODDataSource");
        try (Connection conn = ds.getConnection()) {
            conn.createStatement().execute("DROP ALL OBJECTS");
            for (String script : new String[] {"/standin/db/functions.sql", "/schema.sql", "/standin/db/sample-data.sql"}) {
                RunScript.execute(conn, new InputStreamReader(CreateDatabase.class.getResourceAsStream(script), StandardCharsets.UTF_8));
            }
        }
        System.out.println("Database created");
    }
}
