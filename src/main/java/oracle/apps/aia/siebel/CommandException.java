/*
 * Checked exception thrown when a command is unknown or fails.
 */
package oracle.apps.aia.siebel;

public class CommandException extends Exception
{
  public CommandException()
  {
    super();
  }

  public CommandException(String err)
  {
    super(err);
  }
}
