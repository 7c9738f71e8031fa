/*
 * Names the four control commands, START, SHUTDOWN, SUSPEND and RESUME, and declares execute,
 * which carries one out by name.
 */
package oracle.apps.aia.siebel;

public interface Command
{
  public static final String COMMAND_START    = new String("START");
  public static final String COMMAND_SHUTDOWN = new String("SHUTDOWN");
  public static final String COMMAND_SUSPEND  = new String("SUSPEND");
  public static final String COMMAND_RESUME   = new String("RESUME");

  public void execute(String command) throws CommandException;
}
