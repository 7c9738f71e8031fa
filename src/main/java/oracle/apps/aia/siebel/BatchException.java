/*
 * IOException subtype for batch errors, built with or without a message.
 */
package oracle.apps.aia.siebel;

import java.io.IOException;

public class BatchException extends IOException
{
  public BatchException()
  {
    super();
  }

  public BatchException(String error)
  {
    super(error);
  }

}
