/*
 * Writes the application's log through a shared java.util.logging Logger to files in a given
 * directory. loggerInstance builds the single FACLogger on its first call and returns it
 * afterwards, whatever path is passed; instance returns it, or null before that call. Construction
 * adds an appending FileHandler named from fileAdapterController_%g.log, whose records the inner
 * formatter renders as level, bracketed time and message. The level methods map error to SEVERE,
 * warn to WARNING, info and dbug to INFO, and fine to FINEST.
 */
package oracle.apps.aia.siebel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This class implements all output required to the log-file. 
 */
public class FACLogger
{
  private static String log_file_name_patt  = "fileAdapterController_%g.log";
  static int log_file_size_rollover  = 0;
  /**
   * FileHandler rejects a count below 1, so this must be raised before the first loggerInstance
   * call or the handler is not created. A size limit of 0 means no rollover by size.
   */
  static int log_file_count          = 0;
  private static Logger facLogger    = Logger.getLogger("oracle.apps.aia.siebel.FileAdapterController");

  private String              logFilePath                       = null;
  private FileHandler         logFileHandler                    = null;
  private String              currLogFile                       = null;
  private long                currLogFileSize                   = 0;
  private boolean             backup                            = false;

  private static FACLogger logger                            = null;
  private static Thread       fileSizeCheckThread               = null;
  private static boolean      running                           = false;
  static String               OS                                = System.getProperty("os.name");
  static String               newLine                           = "\n";

  /**
   * This class overrides Java Logging Formatter, so that each record
   * is logged as its level, the date/time and the message.
   */
  class FACLogFormatter extends Formatter
  {
    // Define Format
    public String format(LogRecord rec)
    {
      StringBuffer buf = new StringBuffer(1000);
      buf.append(rec.getLevel());
      buf.append(" ");
      buf.append("[");
      buf.append(calcDate(rec.getMillis()));
      buf.append("]: ");
      buf.append(formatMessage(rec));
      buf.append(newLine);
      return buf.toString();
    }

    /**
     * Private function <code>calcDate</code> generates the presentation
     * format in string for the current date and time.
     * @param  millisecs  The value for the date/time.
     * @return String that represents the current date/time.
     */
    private String calcDate(long millisecs) 
    {
       // The three-letter seconds field pads to three digits, so 14:05:07 prints as 14:05:007.
       SimpleDateFormat date_format = new SimpleDateFormat("MMM dd,yyyy HH:mm:sss");
       Date resultdate = new Date(millisecs);
       return date_format.format(resultdate);
    }
  }

  public static FACLogger loggerInstance(String path)
  {
    Object monitor = new Object();

    synchronized(monitor)
    {
      if (logger == null)
      {
        Object monitor1 = new Object();

        synchronized(monitor1)
        {
          if (logger == null)
            logger = new FACLogger(path);
        }
      }
    }

    return logger;
  }

  public static FACLogger instance()
  {
    return logger;
  }

  private FACLogger()
  {
  }

  /**
   * An initialization failure is printed, not thrown, so the instance still exists and its records
   * reach only the logger's parent handlers.
   */
  private FACLogger(String clogFilePath)
  {
    logFilePath = clogFilePath;

    try
    {
      if (!initLogger())
      {
        throw new Exception("Unable to initialize logger");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Returns false for a null or missing path, adds the file handler for a directory, and throws
   * when the path names a regular file.
   */
  private synchronized boolean initLogger() throws Exception
  {
    boolean init = false;

    if (logFilePath == null)
      return init;

    File checkDir = new File(logFilePath);

    if (checkDir.isDirectory())
    {
      try
      {
        createLogFileHandler();

        init = true;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return false;
      }
    }

    if (checkDir.isFile())
    {
      init = false;
      throw new Exception("The log file path provided is a file: " + logFilePath + " is not a directory");
    }

    return init;
  }

  public synchronized void fine(String msg)
  {
    // FINEST is below the INFO threshold of the standard logging configuration, so these records
    // are dropped unless the level is lowered.
    facLogger.log(Level.FINEST, msg);
  }

  public synchronized void error(String msg)
  {
    facLogger.log(Level.SEVERE, msg);
  }

  /**
   * Logs the message at SEVERE, then Logger.throwing records the throwable at FINER.
   */
  public synchronized void excep(String className, String methodName, Throwable t)
  {
    this.error(t.getMessage());

    facLogger.throwing(className, methodName, t);
  }

  public synchronized void info(String msg)
  {
    facLogger.log(Level.INFO, msg);
  }

  public synchronized void dbug(String msg)
  {
    info(msg);
  }

  public synchronized void warn(String msg)
  {
    facLogger.log(Level.WARNING, msg);
  }

  private synchronized void createLogFileHandler() throws Exception
  {
    // When FileHandler rotates among log_file_count files, %g becomes the generation number, with
    // 0 for the current file.
    String log_file_pattern = logFilePath + File.separator + log_file_name_patt;

    logFileHandler = new FileHandler(log_file_pattern, log_file_size_rollover, log_file_count, true);
    logFileHandler.setFormatter(new FACLogFormatter());
    facLogger.addHandler(logFileHandler);
  }
}
