package oracle.apps.aia.ods;

public class ErrorHandler {

/**
 * Static: every instance shares one message, and each new instance clears it.
 */
private static String strErrMsg;

    public  ErrorHandler() {
        strErrMsg= new String();
    }
    public void SetErrorMessage(String strError)
    {
        strErrMsg=strError;
    }
    public String GetErrorMessage()
  {
      return strErrMsg;
  }
}
