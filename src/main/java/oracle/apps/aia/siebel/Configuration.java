/*
 * Loads one properties file per process into static state and answers lookups from it. The first
 * getConfiguration call creates the Properties and loads the named file. Later calls return the
 * same instance without reading their argument, until destroy clears the state and the next call
 * loads again. get rejects unknown keys with ConfigurationException.
 */
package oracle.apps.aia.siebel;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Configuration is a Singleton class that provides access to the
 * configuration file created for this application.
 */
public class Configuration
{
  ///////////////////
  //// Variables ////
  ///////////////////

  private static Properties    properties      = null;
  private static String        file_name       = null;
  private static Object        lock            = new Object();

  ///////////////////
  //// Singleton ////
  ///////////////////

  private Configuration() {}

  private static Configuration config_instance = new Configuration();

  public static synchronized Configuration getConfiguration(String config_file) throws ConfigurationException
  {
    boolean             reload = false;

    if (properties == null)
    {
      synchronized(lock)
      {
        if (properties == null)
        {
          synchronized (new Object())
          {
          properties = new Properties();
          reload = true;
          }
        }
      }
    }

    Object config_lock = new Object();

    synchronized( config_lock )
    {
      if (reload)
      {
        try
        {
          file_name = config_file;
          if (config_instance == null)
            config_instance = new Configuration();

          // try-with-resources closes the stream even when load fails; any failure is rethrown as
          // ConfigurationException carrying only the message.
          try (FileInputStream in = new FileInputStream(config_file))
          {
            properties.load(in);
          }
        }
        catch (Exception e)
        {
          throw new ConfigurationException(e.getMessage());
        }
      }
    }

    return config_instance;
  }

  public static String get(String name) throws ConfigurationException
  {
    Object     get_lock = new Object();

    synchronized(get_lock)
    {
      // A name passes only if it is present as a key in the loaded file.
      if (!properties.containsKey(name.trim()))
      {
        throw new ConfigurationException(name + " - is not a valid configuration property");
      }
    }

    return properties.getProperty(name);
  }

  /**
   * After destroy, get cannot be used until getConfiguration loads again, which may read a
   * different file.
   */
  public static void destroy()
  {
    Object destroy_lock = new Object();

    synchronized(destroy_lock)
    {
      properties      = null;
      config_instance = null;
    }
  }
}
