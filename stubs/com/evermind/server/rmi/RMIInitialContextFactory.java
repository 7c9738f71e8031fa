// Stand-in for the application server's JNDI context factory. Its context answers one name,
// loc/OracleCRMODDataSource, with an H2 data source whose URL is the setting crmod.db.url (a
// system property, else the key of that name in jndi.properties). Credentials are not checked.
package com.evermind.server.rmi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;

public class RMIInitialContextFactory implements InitialContextFactory {
    public static final String DATA_SOURCE_NAME = "loc/OracleCRMODDataSource";
    public static final String DB_URL_SETTING = "crmod.db.url";

    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        final String url = System.getProperty(DB_URL_SETTING, (String) environment.get(DB_URL_SETTING));
        return new InitialContext(true) {
            public Object lookup(String name) throws NamingException {
                if (!DATA_SOURCE_NAME.equals(name)) {
                    throw new NameNotFoundException(name);
                }
                JdbcDataSource ds = new JdbcDataSource();
                ds.setURL(url);
                return ds;
            }

            public Object lookup(Name name) throws NamingException {
                return lookup(name.toString());
            }

            public void close() {
            }
        };
    }
}
