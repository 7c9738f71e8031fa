/*
 * Accepts one-line control commands over a TCP socket bound to the loopback address and applies
 * them to a FileAdapterController. The constructor binds the socket at once, so a busy port
 * surfaces as IllegalStateException. run then loops, reading one line per connection, passing it
 * to execute and replying SUCCESS. main starts a controller from its two arguments and serves
 * commands on the main thread. START replaces the controller, SUSPEND and RESUME forward to it,
 * and SHUTDOWN exits the JVM.
 */
package oracle.apps.aia.siebel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * CommandServer is a server that listens on a port and receives command. This is
 * used to send commands such as START and SHUTDOWN to the FileAdapterController.
 */
public class CommandServer implements Command, Runnable
{
  private ServerSocket server                  = null;
  private FileAdapterController fac                     = null;
  private boolean      running                 = false;
  private String       config_file             = null;

  public static final int DEFAULT_TCP_PORT = 15111;

  public CommandServer(String _config_file)
  {
    this(_config_file, DEFAULT_TCP_PORT);
  }

  /**
   * Binds with a backlog of 50 pending connections; any bind failure is rethrown with the port in
   * its message.
   */
  public CommandServer(String _config_file, int port)
  {
    config_file = _config_file;

    try
    {
      runServer(port);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new IllegalStateException("CommandServer can't listen on port " + port + ": " + e.getMessage());
    }
  }

  private void runServer(int port) throws Exception
  {
    try
    {
      // Only this machine may send commands: the server listens on the loopback address.
      server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
      running = true;
    }
    catch (Exception e)
    {
      running = false;
      throw new Exception (e.getMessage());
    }
  }

  public void execute(String command) throws CommandException
  {
    Object command_lock = new Object();
    synchronized(command_lock)
    {
    if (command.equalsIgnoreCase(COMMAND_SHUTDOWN))
    {
      try
      {
        FileAdapterController.log("Received shutdown command. Exiting now!!!");
        // The three-second pause comes before System.exit, which ends the JVM inside execute, so
        // the SHUTDOWN client never receives SUCCESS.
        Thread.currentThread().sleep(3000);

        running = false;
        System.exit(0);
      }
      catch (Exception e) {}
    }
    else if (command.equalsIgnoreCase(COMMAND_SUSPEND))
    {
      fac.stopProcessing();
    }
    else if (command.equalsIgnoreCase(COMMAND_RESUME))
    {
      fac.startProcessing();
    }
    else if (command.equalsIgnoreCase(COMMAND_START))
    {
        // A live controller is stopped and dropped first. The new one is built from the stored
        // config file with an empty second argument and runs as its own thread.
        try
        {
          if (fac != null && fac.isAlive())
          {
            fac.stopProcessing();
            fac = null;
          }
          FileAdapterController.log("Running FileAdapterController Thread ...");
          fac = new FileAdapterController(config_file, "");
          fac.start();
        }
        catch (Exception e)
        {
          throw new CommandException(command + " failed to execute - Exception is::" + e.getMessage());
        }
    }
    else
    {
      throw new CommandException(command + " is unknown/unexpected");
    }
    }
  }

  public void run()
  {
    while(running)
    {
      Socket client = null;
      try
      {
        FileAdapterController.log("CommandServer: Waiting for command ...");
        client = server.accept();

        PrintWriter    out    = new PrintWriter(client.getOutputStream(), true);
        BufferedReader in     = new BufferedReader(new InputStreamReader(client.getInputStream()));

        // A client that closes without sending a line gives null, which fails in execute and is
        // handled like a refused command.
        String command = in.readLine();

        execute(command);

        out.println("SUCCESS");

        out.close();
        in.close();
        client.close();
      }
      catch (Exception e)
      {
        FileAdapterController.T("CommandServer", "run()", e);
        // A refused command gets no SUCCESS: its connection is closed so the client stops waiting.
        try { client.close(); } catch (Exception ce) {}
      }
    }
  }

  /* Starts a FileAdapterController (config file, password) and serves commands for it */
  public static void main(String[] args)
  {
    // args[0] is the configuration file and args[1] the second controller argument; run then
    // blocks this thread serving commands.
    CommandServer cs = new CommandServer(args[0]);
    cs.fac = new FileAdapterController(args[0], args[1]);
    cs.fac.start();
    cs.run();
  }

}
