package oracle.apps.aia.siebel.opod.integ.xfer.client;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This class is primarily responsible for logging file transfer operations
 *
 */
public class XFerLogger {
    
    /*
     * Constants that define the file transfer log file pattern.
     */
    private static String log_file_name_patt         = "fileXFer_%g.log";
    static int log_file_size_rollover                = 0;
    static int log_file_count                        = 0;
    
    /*
     * Java logger used to implement the logging
     */
    private static Logger javaLogger = Logger.getLogger(FileTransferClient.class.getName());
    
    private String logFilePath = null;
    private FileHandler logFileHandler = null;
    private String currLogFile = null;
    private long currLogFileSize = 0;
    
    private boolean backup = false;
    private static XFerLogger logger = null;
    private static Thread fileSizeCheckThread = null;
    
    private static boolean running = false;
    
    static String OS = System.getProperty("os.name");
    static String newLine = "\n";
    
    /**
     * Log formatter class
     *
     */
    class XFERLogFormatter extends Formatter {
        @Override
        public String format(LogRecord rec) {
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

        private String calcDate(long millisecs) {
            SimpleDateFormat date_format = new SimpleDateFormat("MMM dd,yyyy HH:mm:ss");
            Date resultdate = new Date(millisecs);
            return date_format.format(resultdate);
        }
    }
    
    /**
     * Main method to retrieve a singleton instance of this class
     * @param path
     * @return the logger instance
     */
    public static XFerLogger loggerInstance(String path) {
        
        Object monitor = new Object();
        
        synchronized (monitor) {
            if (logger == null) {
                
                Object monitor1 = new Object();
                
                synchronized (monitor1) {
                    if (logger == null) {
                        logger = new XFerLogger(path);
                    }
                }
            }
        }
        
        return logger;
    }

    public static XFerLogger instance() {
        return logger;
    }

    private XFerLogger() {

    }

    private XFerLogger(String clogFilePath) {
        logFilePath = clogFilePath;
        
        try {
            if (!initLogger()) {
                throw new Exception ("Unable to initialize logger");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    private synchronized boolean initLogger() throws Exception {
        
        boolean init = false;
        
        if (logFilePath == null)
            return init;
        
        File checkDir = new File(logFilePath);
        
        if (checkDir.isDirectory()) {
            try {
                createLogFileHandler();
                init = true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        
        if (checkDir.isFile()) {
            init = false;
            throw new Exception ("The log file path provided is a file: " + logFilePath + " is not a directory");
        }

        return init;
    }
    
    
    /**
     * Log debug information to a log file,
     * 
     * @param msg
     *            the message to log
     */
    public synchronized void fine(String msg) {
        javaLogger.log(Level.FINEST, msg);
    }

    
    /**
     * Log error messages to a log file.
     * 
     * @param msg
     *            the message to log
     */
    public synchronized void error(String msg) {
        javaLogger.log(Level.SEVERE, msg);
    }
    
    
    /**
     * Log exceptions to a log file.
     * 
     * @param t
     *            an exception to log along with class and method name.
     */
    public synchronized void excep(String className, String methodName, Throwable t) {
        error(t.getMessage());
        javaLogger.throwing(className, methodName, t);
    }

    /**
     * Info statement.
     * 
     * @param msg
     *            the message to log
     */
    public synchronized void info(String msg) {
        javaLogger.log(Level.INFO, msg);
    }

    /**
     * This method is an alias for the info method, the point being to differentiate to the
     * client that the statement is a debug statement and not necessarily a user visible message.
     * @param msg
     */
    public synchronized void dbug(String msg) {
        info(msg);
    }

    /**
     * Warn statement.
     * 
     * @param msg
     *            the message to log
     */
    public synchronized void warn(String msg) {
        javaLogger.log(Level.WARNING, msg);
    }
    
    /**
     * Creates a file handler for logging purposes.
     */
    private synchronized void createLogFileHandler() throws Exception {
        String log_file_pattern = logFilePath + File.separator + log_file_name_patt;
        logFileHandler = new FileHandler(log_file_pattern, log_file_size_rollover,
                log_file_count, true);
        
        logFileHandler.setFormatter(new XFERLogFormatter());
        javaLogger.addHandler(logFileHandler);
    }
}
