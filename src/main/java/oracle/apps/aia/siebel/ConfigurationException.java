/*
 * Checked exception for a missing property or a configuration file that fails to load.
 */
package oracle.apps.aia.siebel;

public class ConfigurationException extends Exception
{
  public ConfigurationException()
  {
    super();
  }

  public ConfigurationException(String err)
  {
    super(err);
  }
}
