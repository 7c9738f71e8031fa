/*
 * Loads a properties file once into static state and answers lookups from it. The first
 * getConfiguration call reads the file; later calls skip the read, whatever file they name, until
 * destroy clears the state.
 */
package oracle.apps.aia.siebel.opod.integ.xfer.client;

import java.io.FileInputStream;
import java.util.Properties;

public class Configuration 
{
	private static Properties properties=null;
	private static String file_name;
	private static Object lock=new Object();
	private Configuration(){};
	
	private static Configuration config_instance = new Configuration();
	
	public static Configuration getConfiguration(String config_file) throws Exception 
	{
		boolean reload=false;
		
		if (properties == null)
		{
			synchronized (lock) 
			{
				if (properties == null)
				{
					synchronized (new Object()) 
					{
						properties = new Properties();
						reload=true;
					}
				}
			}
		}
		
		Object config_lock = new Object();
		
		synchronized (config_lock) 
		{
			if (reload)
			{
				try 
				{
					file_name = config_file;
					// try-with-resources closes the stream even when load fails; any failure is
					// rethrown as a new Exception carrying only its message.
					try (FileInputStream in = new FileInputStream(config_file))
					{
						properties.load(in);
					}
				} 
				catch (Exception e) 
				{
					throw new Exception(e.getMessage());
				}
			}
		}
		return config_instance;
	}
	
	/**
	 * The presence check uses the trimmed name, and an unknown key throws instead of returning
	 * null.
	 */
	public static String get(String name) throws Exception
	{
		Object get_lock = new Object();
		synchronized (get_lock) 
		{
			if(!properties.containsKey(name.trim()))
				throw new Exception(name+" - is not a valid configuration property");
		}
		return properties.getProperty(name);
	}
	
	/**
	 * After this, the next getConfiguration call reads a file again.
	 */
	public static void destroy()
	{
		Object destroy_lock = new Object();
		synchronized (destroy_lock) 
		{
			properties = null;
			config_instance = null;
		}
	}

}
