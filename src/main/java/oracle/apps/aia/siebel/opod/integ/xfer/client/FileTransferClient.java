/*
 * Runs a long-lived client that connects to a transfer server over plain TCP or TLS, logs in, and
 * writes the files the server streams to it into a configured directory. The constructor reads the
 * configuration and sets up logging through loadConfig. The run method then loops forever: it
 * calls connectToServer while disconnected, calls login once per connection, and afterwards reads
 * UTF messages. Messages between a start marker and an end marker become one file written by
 * createFile, after which the client answers OK, and ping messages get an Alive reply. Any
 * communication or write error drops the connection through disconnectFromServer, and the loop
 * reconnects after a three-second pause, with the socket, streams and connected flag as shared
 * state reset on each disconnect.
 */
package oracle.apps.aia.siebel.opod.integ.xfer.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Implements Runnable so that run can be handed to a thread, and each instance holds at most one
 * server connection at a time.
 */
public class FileTransferClient implements Runnable {

    /*
     * connection properties
     */

    private String serverHost;
    /**
     * Read from configuration and accepted only from 1025 upward, otherwise loadConfig ends the
     * process.
     */
    private int serverPort;
    /**
     * Set by connectToServer only when the streams were opened without an SSL error, and cleared
     * by disconnectFromServer or by the error path in run.
     */
    private boolean connected;
    /**
     * Makes an SSL setup failure on the very first connection end the process, while later
     * failures leave the client disconnected and retrying.
     */
    private boolean bConnectingFirstTime = true;

    /*
     * variables to store configuration properties
     */
    
    private String fileCopyPath;
    /**
     * Kept only for the lifetime of the instance, since loadConfig reads its values through the
     * static Configuration.get.
     */
    private Configuration clientConfig = null;

    /*
     * network connection objects
     */

    private Socket socket = null;
    /**
     * Both streams are reused by connectToServer when non-null and nulled by disconnectFromServer,
     * so a fresh connection opens new ones.
     */
    DataInputStream in = null;
    DataOutputStream out = null;
    
    /**
     * constants
     */
    
    public static String FILE_XFR_START_CMD = "FILE_XFR_START";
    /**
     * The protocol markers are compared with equalsIgnoreCase, so a server sending file_xfr_end
     * ends a file just the same.
     */
    public static String FILE_XFR_END_CMD   = "FILE_XFR_END";
    
    /**
     * The first line the server sends after connecting; login echoes it back and builds crypt from
     * it.
     */
    private String serverKey = null;
    /**
     * Normalized by loadConfig to one of five fixed spellings and sent encrypted during login to
     * tell the server which objects to stream.
     */
    private String objectType;

    /**
     * logging objects
     */

    private String strXferLogPath;
    private XFerLogger logger = null;
    /**
     * Created anew on every successful login, so encrypt and decrypt must not be called before
     * login has run on the current connection.
     */
    private DESCryptor crypt = null;

    /**
     * SSL related variables
     */

    private boolean enableSSL = false;
    
    /**
     * Shared by all instances and set only by createSecureRandom, and if that has not run it stays
     * null and SSLContext.init falls back to its default random source.
     */
    private static SecureRandom secureRandom = null;
    private int secureRandInt = 0;

    /**
     * Reloaded from disk on every SSL connection attempt, so a replaced key store file takes
     * effect at the next reconnect.
     */
    private KeyStore serverKeyStore = null;

    /**
     * Unlocks both the client key store and the private keys inside it, so both must use the same
     * password.
     */
    private String passPhrase = null;
    private KeyStore clientKeyStore = null;

    private SSLSocketFactory sslSocketFactory;
    private SSLSocket sslSocket;
    /**
     * Rebuilt on each SSL connection attempt by setupSSLContext from the two key stores.
     */
    private SSLContext sslContext;

    /**
     * trust manager for ssl
     */
    
    private TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        public void checkClientTrusted(X509Certificate[] certs, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] certs, String authType) {
        }
    }
    };

    /**
     * Errors during configuration are only printed, so a returned instance can be partly
     * configured; configuration failures that loadConfig detects itself end the process instead.
     */
    public FileTransferClient(String pathToConfig, String password) {
        
        try {
        
            // Stored before loadConfig runs, because the SSL key setup later needs it to open the
            // client key store.
            this.passPhrase = password; 
            
            clientConfig = Configuration.getConfiguration(pathToConfig);
            
            loadConfig();
        
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Create secure random
     */
    
    public static void createSecureRandom() {
        
        secureRandom = new SecureRandom();
        // Drawing one value makes the generator seed itself now, rather than during the first TLS
        // handshake.
        secureRandom.nextInt();
        
    }
    
    private void setupServerKeyStore() throws GeneralSecurityException, IOException {
        // Load the key store holding the server's public certificate
                    
        serverKeyStore = KeyStore.getInstance("JKS");
        // The store is opened by a relative path, so it is resolved against the process working
        // directory.
        serverKeyStore.load(new FileInputStream("server.public"), "public".toCharArray());

    }
    
    private void setupClientKeyStore() throws GeneralSecurityException, IOException {
        // Load the key store holding the client's private key
                    
        clientKeyStore = KeyStore.getInstance("JKS");
        // Also resolved against the working directory, and the same passphrase is reused in
        // setupSSLContext to unlock the key.
        clientKeyStore.load(new FileInputStream("client.private"), passPhrase.toCharArray());
            
    }
    
    /**
     * Setup the SSL context parameters
     */
    
    private void setupSSLContext() throws GeneralSecurityException, IOException {
        // Get the trust managers for the server key store
                
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
        // The handshake succeeds only if the server presents a certificate that chains to an entry
        // in this store.
        tmf.init(serverKeyStore);
        

        // Get the key managers for the client key store
                    
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(clientKeyStore, passPhrase.toCharArray());
        
        sslContext = SSLContext.getInstance("TLS");
        // Key managers supply the client certificate for mutual authentication, while the trust
        // managers check the server.
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), secureRandom);
        
    }
    
    private String encrypt (String s) {
        
        // Delegates to the cipher built in login from the server key, so the same plaintext can
        // encrypt differently for different servers.
        return crypt.encrypt(s);
    }
    
    private String decrypt (String s) {
        
        return crypt.decrypt(s);
        
    }

    /**
     * Load client configuration properties
     * @throws Exception
     */
    public synchronized void loadConfig() throws Exception {
        
        /*
         * ---------------------
         * File Transfer Logging
         * ---------------------
         */
        
        // file transfer logging path
        
        strXferLogPath = Configuration.get("xfer_log_path").trim();
        
        // The log directory is created before the logger is built, because XFerLogger attaches a
        // file handler only if the path is a directory.
        if (!Utils.isDirectory(strXferLogPath)) {
            Utils.mkdir(strXferLogPath);
        }
        
        // file transfer log file parameters
        
        XFerLogger.log_file_size_rollover = Integer.parseInt(Configuration.get("xfer_log_max_size").trim());
        // These static limits must be set before loggerInstance, since the FileHandler is created
        // from them in the XFerLogger constructor.
        XFerLogger.log_file_count         = Integer.parseInt(Configuration.get("xfer_num_log_files").trim());
        
        // Caps the rollover size just below Integer.MAX_VALUE, and since parseInt already rejects
        // larger text, this only takes effect at the maximum itself.
        if (XFerLogger.log_file_size_rollover > 2147483646) {
            XFerLogger.log_file_size_rollover = 2147483646;
        }
        
        // Any count outside 1 to 10 becomes 10, so 0 or -3 gives 10 rotated files, and so does 15.
        if (XFerLogger.log_file_count <= 0 || XFerLogger.log_file_count > 10) {
            XFerLogger.log_file_count = 10;
        }
        
        // Each formatted log record ends with this separator, so Windows hosts get CRLF line
        // endings.
        if (XFerLogger.OS.toLowerCase().contains("windows")) {
            XFerLogger.newLine = "\r\n";
        } else {
            XFerLogger.newLine = "\n";
        }
        
        // The logger is a singleton, so a path passed on a later call is ignored once the first
        // instance exists.
        logger = XFerLogger.loggerInstance(strXferLogPath);
        
        /**
         * -----------------
         * Server Properties
         * -----------------
         */
        
        // server host name
        
        serverHost = Configuration.get("siebel_txnlog_xfer_host").trim();
        
        // Each fatal configuration check exits with its own status code (1 through 6), so the
        // cause can be told from the exit status alone.
        if (Utils.isEmpty(serverHost)) {
            logger.error("Server Host name should be configured");
            System.exit(1);
        }
        
        // server port
        
        serverPort = Integer.parseInt(Configuration.get("siebel_txnlog_xfer_port").trim());
        
        if (serverPort < 1025 || serverPort > 65536) {
            logger.error("Server port should be in the range 1025 - 65536");
            System.exit(2);
        }
        
        // path to external application where the message files will be copied by the server
        
        fileCopyPath = Configuration.get("fac_external_app_dir").trim();
        
        if (Utils.isEmpty(fileCopyPath)) {
            logger.error("Path to store transaction log messages should be configured");
            System.exit(3);
        }
        
        // The output directory must already exist; unlike the log directory, it is never created
        // here.
        if (! Utils.isDirectory(fileCopyPath)) {
            logger.error(fileCopyPath + " is not a directory");
            System.exit(4);
        }
        
        // object type
        
        objectType = Configuration.get("siebel_obj_type").trim();
        
        if (Utils.isEmpty(objectType)) {
            logger.error("Siebel object type should be configured");
            System.exit(5);
        }
        
        // Matching ignores case but stores the canonical spelling, so a configured value of
        // contact is sent to the server as Contact.
        if (objectType.equalsIgnoreCase("Account")) {
            
            objectType = "Account";
            
        } else if (objectType.equalsIgnoreCase("Contact")) {
            
            objectType = "Contact";
            
        } else if (objectType.equalsIgnoreCase("OpptyProd")) {
            
            objectType = "OpptyProd";
            
        } else if (objectType.equalsIgnoreCase("ContactBatch")) {
            
            objectType = "ContactBatch";
            
        } else if (objectType.equalsIgnoreCase("AccountBatch")) {
            
            objectType = "AccountBatch";
            
        } else {
            logger.error(objectType + " - is not supported");
            System.exit(6);
        }
        
        /*
         * -----------------
         * SSL Configuration
         * -----------------
         */
        
        enableSSL = Boolean.parseBoolean(Configuration.get("xfer_ssl_mode").trim());
        
        // The flag is read once here, and connectToServer and disconnectFromServer both branch on
        // it, so it must not change while connected.
        if (enableSSL) {
            logger.info("SSL mode is on");
        } else {
            logger.info("SSL mode is off");
        }
    }

    /**
     * Connects to the server
     * @throws Exception
     */
    private synchronized void connectToServer() throws Exception {
        
        // Tracks an SSL setup failure, which is caught here rather than thrown, so that connected
        // is not set afterwards.
        boolean bSSLError = false;
        
        if (enableSSL) {
            
            try {
            
                // Both key stores and the context are rebuilt on every attempt, so a reconnect
                // picks up replaced key files.
                setupServerKeyStore();
                setupClientKeyStore();
                setupSSLContext();
                
                sslSocketFactory = sslContext.getSocketFactory();
            
                // Existing socket and streams are reused, which relies on disconnectFromServer
                // having nulled them after the previous connection.
                if (sslSocket == null) {
                    sslSocket = (SSLSocket)sslSocketFactory.createSocket(serverHost, serverPort);
                }
                
                if (out == null) {
                    OutputStream o = sslSocket.getOutputStream();
                    out = new DataOutputStream(o);
                }
                if (in == null) {
                    InputStream is = sslSocket.getInputStream();
                    in = new DataInputStream(is);
                }
            
            } catch (Exception secExcep) {
                logger.error ("Couldn't initialize SSL factories");
                logger.excep(getClass().getName(), "run()", secExcep);
                bSSLError = true;

                // After at least one successful connection, an SSL failure returns quietly and
                // leaves connected false, so run tries again.
                if (bConnectingFirstTime) {
                    System.exit(10);
                }
            }
            
        } else {
            // Unlike the SSL branch, failures here propagate to run, which marks errorConnecting
            // and pauses before the next attempt.
            if (socket == null) {
                socket = new Socket(serverHost, serverPort);
            }
            if (out == null) {
                out = new DataOutputStream(socket.getOutputStream());
            }
            if (in == null) {
                in = new DataInputStream(socket.getInputStream());
            }
        }
        
        if (!bSSLError) {
            connected = true;
            bConnectingFirstTime = false;
        }
    }

    /**
     * Disconnects from the server
     * @throws Exception
     */
    private synchronized void disconnectFromServer() throws Exception {
        // The output stream is flushed before closing so that any pending reply reaches the
        // server.
        if (out != null)
        {
            out.flush();
            out.close();
        }
        if (in != null)
        {
            in.close();
        }
        
        if (enableSSL) {
        
            if (sslSocket != null) {
                sslSocket.close();
            }
        } else {
            if (socket != null)
            {
                socket.close();
            }
        }
        // Fields are reset only after every close has succeeded, so the next connectToServer
        // builds a new socket and new streams.
        connected = false;
        out = null;
        in  = null;
        
        if (enableSSL) {
            sslSocket = null;
        } else {
            socket = null;
        }
    }

    /**
     * Logs in to the server
     * @return true if logged in
     */
    public synchronized boolean login() {
        
        // Expects the server to speak first: it sends a key, the client echoes it, sends the
        // encrypted object type, then reads one status line.
        boolean loggedIn = false;
        
        try {
            
            try {
                
                String aLine = in.readUTF();
                
                if(aLine != null) {
                    serverKey = aLine.trim();
                }
                
                out.writeUTF(serverKey);
                
                // Must run before encrypt below, because encrypt uses this cipher.
                crypt = new DESCryptor(serverKey);
                
                out.writeUTF(encrypt(objectType));
                out.flush();
                
                // Set before the server's reply is read, but a failure reading that reply falls
                // into the catch below and resets it to false.
                loggedIn = true;
                
                logger.info("Server key received");
                
                aLine = in.readUTF();
                logger.info("Server response after login:\n" + aLine);
                
            } catch (Exception e) {
                
                loggedIn = false;
                e.printStackTrace();
            }
            
        } catch (Throwable e) {
        }
        return loggedIn;
    }
    
    /**
     * This thread is for file transfer. It connects to the server, logs in and waits for incoming materials.
     */
    public void run() {
        
        // Marks that the last connection attempt or session ended with an exception, which adds a
        // three-second pause before the next connect.
        boolean errorConnecting = false;
        boolean loggedIn = false;
        
        for (;;) {
            if (!connected) {
                
                try {
                    
                    // No pause happens on the very first attempt, so startup connects immediately.
                    if (errorConnecting) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException ie) {
                            logger.error ("Sleep Interrupted: " + ie.getLocalizedMessage());
                        }
                    }
                    
                    logger.info ("Connecting to server ...");
                    
                    connectToServer();
                    
                    if (connected) {
                        errorConnecting = false;
                        logger.info ("Connection obtained successfully!");
                    }
                    
                } catch (Exception e) {
                    errorConnecting = true;
                    logger.info("[Retry] connecting to server ...");
                }
            } else {
                
                if (connected) {
                    String aLine = null;
                    
                    try {
                        if (!loggedIn) {
                            logger.info ("Logging in to server ...");
                            loggedIn = login();
                            // A failed login drops the connection below, and the client connects again.
                            if (!loggedIn) {
                                throw new IOException("Login to server failed");
                            }
                            logger.info ("Login done!");
                        }
                        
                        // Each pass of this loop handles one file: the inner loop runs until an
                        // end marker, then a fresh read starts the next file.
                        while(loggedIn && connected) {
                            
                            aLine = in.readUTF();
                            String fileName = null;
                            StringBuffer fileContents = new StringBuffer("");
                            
                            // Example: START, a.txt, hello, world, END writes a.txt containing
                            // helloworld and replies OK, since content lines are appended with no
                            // separator.
                            while(aLine != null) {
                                
                                if (aLine.equalsIgnoreCase(FILE_XFR_START_CMD)) {
                                    
                                    logger.info("alIne is: " + aLine);
                                    
                                    // next line will be the name of the file to be transferred.
                                    
                                    aLine = in.readUTF();
                                    // The line after the start marker is always taken as the file
                                    // name, even if it matches a command word.
                                    fileName = aLine.trim();
                                    
                                    logger.info("Processing file: " + fileName);
                                    
                                } else if (aLine.equalsIgnoreCase(FILE_XFR_END_CMD)) {
                                    
                                    logger.info("alIne is: " + aLine);
                                    
                                    // create file with the contents
                                    
                                    createFile(fileName, fileContents.toString());
                                    
                                    // reset the file contents
                                    
                                    int aLen = fileContents.length();
                                    
                                    fileContents.delete(0, aLen);
                                    
                                    fileContents = new StringBuffer ("");
                                    
                                    // write back to the server saying file has been successfully processed
                                    
                                    out.writeUTF("OK");
                                    out.flush();
                                    
                                    logger.info("SENT ACK: " + fileName);
                                    
                                    fileName = null;
                                    
                                    break;
                                    
                                } else if (aLine.equalsIgnoreCase("PING_CMD")) {
                                    
                                    logger.info("alIne is: " + aLine);
                                    
                                    // server is pinging us, ping back stating we are alive
                                    
                                    out.writeUTF("Alive");
                                    out.flush();
                                    
                                } else {
                                    // Any line that is not a command, including lines arriving
                                    // before a start marker, becomes part of the current file
                                    // contents.
                                    fileContents.append(aLine);
                                }
                                
                                aLine = in.readUTF();
                                
                            } // after inner while
                        }
                        
                    } catch (Exception commExcep) {
                        
                        // disconnect from previous connection
                        
                        logger.error("Communication error occured: " + commExcep.getLocalizedMessage());
                        
                        try {
                            
                            // Closes whatever is still open, so the next pass of the outer loop
                            // sees connected false and reconnects.
                            disconnectFromServer();
                            
                        } catch (Exception disconnectExcep) {
                            logger.error("Error while disconnecting from server" + disconnectExcep.getLocalizedMessage());
                        }
                        
                        errorConnecting = true;
                        
                        connected = false;
                        // Forces a new login on the next connection, since the server key and
                        // cipher belong to the old session.
                        loggedIn = false;
                        
                        logger.error("Disconnected From Server!");
                    }
                }
            }

        }
    }
    
    /**
     * Method to determine if connected.
     * @return true if connected
     */
    public boolean isConnected() {
        return connected;
    }
    
    /**
     * Creates a file with the contents from the server into the specified external system directory
     * @param file
     * @param contents
     * @throws Exception
     */
    private synchronized void createFile (String file, String contents) throws Exception {
        
        // Both paths are canonicalized, so dot-dot segments and symbolic links are resolved before
        // the containment check.
        File baseDir = new File(fileCopyPath).getCanonicalFile();
        File target = new File(fileCopyPath + File.separator + file).getCanonicalFile();
        
        // Example: with base /data/out and name ../etc/x, the target becomes /data/etc/x, whose
        // ancestors /data/etc, /data and / never equal the base, so the write is refused.
        if (!isInsideDirectory(baseDir, target)) {
            throw new IOException("File name resolves outside of " + fileCopyPath + ": " + file);
        }
        
        // Opening in rw mode creates the file if absent and overwrites it in place if present.
        RandomAccessFile raf = new RandomAccessFile(target, "rw");
        
        // The new contents replace an older file of the same name whole.
        raf.setLength(0);
        // Contents are encoded as UTF-8 regardless of the platform default charset.
        raf.write(contents.getBytes(StandardCharsets.UTF_8));
        
        raf.close();
        
    }
    
    /**
     * Walks up from the target's parent to the file system root and returns true at the first
     * ancestor equal to baseDir, so a target equal to baseDir itself is rejected.
     */
    private static boolean isInsideDirectory(File baseDir, File target) {
        for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile()) {
            if (parent.equals(baseDir)) {
                return true;
            }
        }
        return false;
    }

}
