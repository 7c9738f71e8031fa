/*
 * Sends one-line text commands to the local CommandServer port and opens a new socket for each
 * command. Wrapper methods turn exceptions into a boolean result. Every method is synchronized, so
 * one Client sends one command at a time.
 */
package oracle.apps.aia.siebel.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import oracle.apps.aia.siebel.CommandServer;

public class Client
{

  public synchronized boolean send(String command)
  throws Exception
  {
    boolean status = false;
    Socket commandServer = new Socket("localhost",CommandServer.DEFAULT_TCP_PORT);
    PrintWriter out = new PrintWriter(commandServer.getOutputStream(),true);

    out.println(command);
    BufferedReader in = null;
    // Any other command waits for a one-line reply, and only SUCCESS, in any case, counts as true.
    // A closed stream returns null, and the call then throws to the caller.
    if(!command.equalsIgnoreCase("SHUTDOWN"))
    {
      in = new BufferedReader(new InputStreamReader(commandServer.getInputStream()));

      String resp = in.readLine();
      if(resp.equalsIgnoreCase("SUCCESS"))
        status = true;
      else
        status = false;
      in.close()   ;
    }

        out.close();
        commandServer.close();
        // SHUTDOWN reads no reply, so sending it counts as success.
        if (in == null) status = true;
   return status;
  }
  /**
   * A second SHUTDOWN is sent after three seconds. If it throws, the server is taken as gone and
   * true is returned; if it succeeds, false is returned.
   */
  public synchronized boolean shutdown()
  {
    boolean status = false;

    try
    {
      try
      {
        send("SHUTDOWN");
      }catch(Exception ex){ status = false; }

      Thread.sleep(3000);
      send("SHUTDOWN");
    }
    catch(Exception e)
    {
      status = true;
    }
    finally
    {
      return status;
    }
  }
  /**
   * The return in finally discards any exception, so a failure comes back only as false.
   */
  public synchronized boolean suspend()
  {
    boolean status = false;
    try
    {
      status = send("SUSPEND");
    }
    catch(Exception e)
    {
      status = false;
    }
    finally
    {
      return status;
    }
  }
  public synchronized boolean resume()
  {
    boolean status = false;

    try
    {
      status = send("RESUME");
    }
    catch(Exception e)
    {
      status = false;
    }
    finally
    {
      return status;
    }
  }
}
