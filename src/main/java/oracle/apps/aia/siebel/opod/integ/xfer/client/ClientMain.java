/*
 * Starts the file transfer client on its own thread, using the configuration file named by the
 * first argument.
 */
package oracle.apps.aia.siebel.opod.integ.xfer.client;

import java.io.IOException;

public class ClientMain 
{
	private static final String cc_string = "FileTransferClient - Requires password to run";
	public static void main(String[] args) throws Exception 
	{
		char[] password = null;
		// Must run before Configuration.get is called; with no argument, args[0] throws
		// ArrayIndexOutOfBoundsException.
		Configuration.getConfiguration(args[0]);
		boolean ssl = Boolean.parseBoolean(Configuration.get("xfer_ssl_mode").trim());
		FileTransferClient ftc;
		Thread th = null;
		if(ssl)
		{
			try 
			{
				System.out.println(cc_string);
				password = PasswordField.getPassword(System.in, "password: ");
				// When no password is entered, no thread starts and main just returns.
				if(null != password && password.length >0)
				{
					ftc =  new FileTransferClient(args[0],new String(password, 0, password.length));
					FileTransferClient.createSecureRandom();
					th=new Thread(ftc, "FileTransferClient[SSL]");
					th.start();
				}
			} 
			catch (IOException ioe) 
			{
				ioe.printStackTrace();
			}
		}
		else
		{
			// Without SSL there is no prompt, and an empty password is passed.
			ftc =  new FileTransferClient(args[0],"");
			th=new Thread(ftc, "FileTransferClient[No SSL]");
			th.start();
		}

	}

}
