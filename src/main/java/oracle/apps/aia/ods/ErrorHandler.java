package oracle.apps.aia.ods;

public class ErrorHandler {

/**
 * Each instance keeps its own message; a new instance starts with an empty one.
 */
private String strErrMsg;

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
