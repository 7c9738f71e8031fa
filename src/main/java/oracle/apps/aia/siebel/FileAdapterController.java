/*
 * Polls the external directory dirA for data files and hands each one to a FileProcessor thread,
 * after copying it into the internal directory dirB. main builds the controller, whose constructor
 * loads the configuration, sets up logging and a shutdown hook, and calls do_init; do_init
 * validates the settings, creates the Archived, Batch and BatchSyncOn directories and opens the
 * heartbeat connection, and start() then runs the poll loop. Each pass of run takes one of three
 * paths: single files straight from dirA, simple batching that splits one delimited file into
 * Batch_ pieces, or SyncOn batching that merges several messages into one timestamped file. Every
 * path enqueues names into the shared processing list through addToProcessing, which is bounded by
 * N, and do_process_file starts the workers. removeFromProcessing takes names off the list and
 * wakes blocked enqueuers through this object's monitor, while stopProcessing or a failed
 * heartbeat suspends new passes.
 */
package oracle.apps.aia.siebel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class FileAdapterController extends Thread {
    /**
     * Only checked for null in the constructor; every setting is read through the static
     * Configuration.get instead.
     */
    private Configuration config = null;
    /**
     * do_validate compares file_ext with this value, ignoring case, and rejects it when simple
     * batching is on.
     */
    public static final String DEFAULT_FILE_EXTENSION = "xml";
    public static final String DEFAULT_TMP_FILE_EXTENSION = "tmp";
    public static final int DEFAULT_BATCH_SIZE = 20;
    public static final boolean DEFAULT_BATCH_PROCESS = false;

    /**
     * Configuration key names; do_init reads the same names as string literals, so changing a
     * constant here does not change which key is read.
     */
    public static final String CONFIG_KEY_FILE_EXT = "file_extension";
    public static final String CONFIG_KEY_TMP_FILE_EXT = "tmp_file_extension";
    public static final String CONFIG_KEY_BATCH_PROC = "batch_process";
    public static final String CONFIG_KEY_BATCH_SIZE = "batch_size";
    public static final String CONFIG_KEY_NUM_FILES_PROCESS = "num_files_process";
    public static final String CONFIG_KEY_DIR_EXTERNAL = "external_app_dir";
    public static final String CONFIG_KEY_DIR_INTERNAL = "internal_app_dir";
    public static final String CONFIG_KEY_POLL_INTERVAL = "poll_interval";

    /**
     * Read only in simple batch mode, and appended to the first data row of every batch file.
     */
    public static final String CONFIG_KEY_OP_ORG_ID = "org_id";

    public static final String CONFIG_LOG_FILE_PATH = "fac_log_path";

    /**
     * All paths in this class are built by concatenating strings with this separator.
     */
    public static final String FILE_SEP = File.separator;
    /* task specific parameters */

    private String file_ext;
    /**
     * Must differ from file_ext (do_validate), and any file with this extension left in dirB
     * blocks startup.
     */
    private String tmp_file_ext;
    private boolean batch_process;
    /**
     * Set only in simple batch mode and stays 0 otherwise; do_validate caps it at 9999.
     */
    private int batch_size;
    /**
     * Most names enqueued in one pass; in simple batch mode do_init lowers it to batch_size.
     */
    private int num_files_process;
    /**
     * Passed straight to Thread.sleep, so it is in milliseconds; do_init turns zero or negative
     * values into 5.
     */
    private long poll_interval;

    private String op_org_id;

    /**
     * dirA is the source directory and also the parent of Archived, Batch and BatchSyncOn; dirB
     * receives the copies; dirBatch is set only in simple batch mode.
     */
    private File dirA = null;
    private File dirB = null;
    private File dirBatch = null;

    /**
     * run recomputes this at the start of every pass from suspended and the heartbeat, so a value
     * written elsewhere lasts only until the next pass.
     */
    private boolean should_process;
    /** Set by SUSPEND (stopProcessing) and cleared by RESUME; the heartbeat gates as well. */
    private volatile boolean suspended = false;
    /**
     * Per-pass directory listings, created fresh and set back to null after use.
     */
    private FileList files = null;
    private FileList tmpFiles = null;
    private FileList batchFiles = null;

    /**
     * Names currently queued or being processed. It is null until run starts, and every enqueue
     * path runs inside run. The list is synchronized for single calls, while the wait/notify
     * handshake in addToProcessing and removeFromProcessing uses this object's monitor.
     */
    private volatile List<String> processing = null;
    /**
     * Capacity of the processing list for the current pass: the smaller of num_files_process and
     * the number of files found. With num_files_process 5 and 3 files, N is 3. It also sizes the
     * FileProcessor array in do_process_file.
     */
    private int N;

    /**
     * Static so that ShutdownHook can close the connection.
     */
    private static HeartBeatChecker hbc = null;
    /**
     * Set by ShutdownHook and exposed through isShuttingDown.
     */
    private static boolean shuttingDown = false;
    /**
     * Assigned in the constructor; log and T fail until then.
     */
    static FACLogger logger = null;

    /**
     * When true it overrides simple batching: batch_size, op_org_id and dirBatch are not set, and
     * getDirA returns dirA.
     */
    private boolean syncOnBatch = false;
    /**
     * When true, copy_file_dirb copies whole files instead of stopping at the closing message tag.
     */
    private boolean syncOnBatchSource = false;
    /**
     * do_init raises values below 2 to 2, and do_validate rejects values above 20, so the range in
     * use is 2 to 20.
     */
    private int numFilesToAggregate = 20;
    /**
     * In SyncOn mode do_validate accepts only Account or Contact, ignoring case.
     */
    private String syncOnObjectType = "";
    
    /**
     * Handed to HeartBeatChecker in do_init, so it must be set before do_init runs.
     */
    String cmdLinePassword ="";

    /**
     * Returns only after a successful do_init. A null configuration, a do_init failure or any
     * exception sets should_exit, and the finally block then ends the JVM.
     */
    public FileAdapterController(String configuration_file, String soa_server_passwd) {
        boolean should_exit = false;
        
        setPassword(soa_server_passwd); 
        
        try {
            /*  Load configuration */
            config = Configuration.getConfiguration(configuration_file);
            // Printed to stdout because the logger does not exist yet.
            System.out.println("Log file path: " + Configuration.get("fac_log_path"));
            // Picks the line ending FACLogger uses from its OS string: "\r\n" on Windows and "\n"
            // elsewhere.
            if (FACLogger.OS.toLowerCase().contains("windows"))
                FACLogger.newLine = "\r\n";
            else
                FACLogger.newLine = "\n";
            
                try {
                    // Set before the logger instance is created below. A missing or non-numeric
                    // value is only printed; if the size fails to parse, the file count line is
                    // skipped as well.
                    FACLogger.log_file_size_rollover = Integer.valueOf(Configuration.get("fac_log_max_size").trim()).intValue();
                    if(FACLogger.log_file_size_rollover > Integer.MAX_VALUE){
                        System.err.println("Maximum log file size shouldn't exceed: 2147483647");
                        System.exit(1);
                    }
                    FACLogger.log_file_count = Integer.valueOf(Configuration.get("fac_log_num_files").trim()).intValue();
                } catch (Exception logSettingsException) {

                    logSettingsException.printStackTrace();
                }

            
            /*  Get an instance of the writer for logging this config */
            logger = FACLogger.loggerInstance(Configuration.get("fac_log_path"));
            /* Add a shutdown hook to know that we are about to shutdown */
            ShutdownHook shutdownHook = new ShutdownHook();
            // Registered before do_init, so the System.exit calls in do_init and in the finally
            // block still run the hook.
            Runtime.getRuntime().addShutdownHook(shutdownHook);
            // should_process stays false until do_init succeeds, so nothing is considered active
            // during setup.
            if (config != null) {
                /* Set some flags, create data structures */
                should_process = false;
            /* Get dirs ready & other setup */
                if (!do_init()) {
                    log("FileAdapterController: do_init() failed. Exiting!");
                    should_exit = true;
                }
            } else {
                /*  configuration loading failed */
                logger.error("Unable to load configuration from: " + configuration_file);
                should_exit = true;
            }
        } catch (Exception e) {
            // The early return still passes through finally, which performs the exit.
            should_exit = true;
            logger.excep("FileAdapterController", "FileAdapterController(" + configuration_file + ")", e);
            return;
        } finally {
            // Runs on both the normal path and the exception path; failures also exit with status
            // 0.
            if (should_exit)
                System.exit(0);
        }
    }

    public void setPassword(String p){
        cmdLinePassword = p;
    }
    /*  Initialize File Adapter */
    private boolean do_init() throws Exception {
        // Any exception in the body is caught at the end, logged, and turned into false with
        // should_process cleared.
        boolean result = false;
        try {
            // These directories are not checked for existence here; do_validate only checks that
            // their path strings differ.
            dirA = new File(Configuration.get("external_app_dir"));
            dirB = new File(Configuration.get("internal_app_dir"));
            file_ext = new String(Configuration.get("file_extension"));
            tmp_file_ext = new String(Configuration.get("tmp_file_extension"));
            /*  Check if data & temp files exist in internal_app_dir */
            tmpFiles = new FileList(dirB, new FACFilter(tmp_file_ext));
            boolean should_exit = false;
            tmpFiles.load();
            if (!tmpFiles.isEmpty())
                should_exit = true;

            tmpFiles = new FileList(dirB, new FACFilter(file_ext));
            tmpFiles.load();
            if (!tmpFiles.isEmpty())
                should_exit = true;

            tmpFiles = null;
            if (should_exit) {
                logger.error("Unable to start FileAdapterController!");
                logger.error("Clean up internal application directory & try again.");
                System.exit(0);
            }
            // Boolean.parseBoolean yields true only for "true" in any case; a non-numeric count or
            // interval throws NumberFormatException and lands in the catch below.
            batch_process = Boolean.parseBoolean(Configuration.get("batch_process").trim());
            num_files_process = Integer.parseInt(Configuration.get("num_files_process").trim());
            poll_interval = Long.parseLong(Configuration.get("poll_interval").trim());
            // For example, 0 or -3 becomes a 5 ms poll.
            if (poll_interval <= 0)
                poll_interval = 5;

            /**   SyncOn Batch   **/
            syncOnBatch = Boolean.parseBoolean(Configuration.get("syncon_batch_proc").trim());
            syncOnBatchSource = Boolean.parseBoolean(Configuration.get("syncon_batch_source").trim());
            if(syncOnBatch){
                // For example, a configured 1 becomes 2; do_validate enforces the upper bound of
                // 20.
                numFilesToAggregate = Integer.parseInt(Configuration.get("syncon_num_messages_agg").trim());
                if (numFilesToAggregate < 2)
                    numFilesToAggregate = 2;
                syncOnObjectType = Configuration.get("syncon_object_type").trim();
            }
            
            /**   Simple Batching    **/
            if (batch_process && (!syncOnBatch)) {
                // Read only for simple batching, before the cap below uses it.
                batch_size = Integer.parseInt(Configuration.get("batch_size").trim());
                /** Set OP Org ID info **/
                op_org_id = Configuration.get("org_id").trim();
                logger.info("op_org_id: " + op_org_id);
            }

            // For example, num_files_process 50 with batch_size 20 becomes 20. In SyncOn mode
            // batch_size is 0 and this cap is skipped.
            if (batch_process && (num_files_process > batch_size) && (!syncOnBatch)) {
                logger.error("Warning: number of files to process is set to batch size");
                num_files_process = batch_size;
            }

            /* Set our state to be active */
            should_process = true;
            result = true;
            // The heartbeat connection is opened before validation; if it fails, do_init returns
            // false and the constructor exits.
            hbc = new HeartBeatChecker(cmdLinePassword);
            try {
              hbc.loadConnection();
              }catch(Exception jndiException){
                                                logger.error("Exception occured while connecting to database:"+jndiException.getMessage());
                                                 logger.error("Can't connect to SOA server. Please check the credentials you entered is correct & check the SOA host & tcp port entered are correct & Try again."); 
                                                logger.excep("FileAdapterController", "do_init()", jndiException);
                                                    result = false;
                                                    return result;
                                                }
            log("FileAdapterController is running");
            /**   Validate the configuration   **/
            do_validate();
            // Archived is created in every mode, and a failed mkdir aborts initialisation through
            // the exception.
            File archive = new File(dirA + FILE_SEP + "Archived");
            /*  Create an archive dir */
            if (archive.exists() == false && (!archive.isDirectory())) {

                /*  Try to create one */
                if (archive.mkdir())
                    ;
                else
                    throw new Exception("Unable to create archive directory");
            }
            /* Create temp dir for storing batches */
            if (batch_process && (!syncOnBatch)) {
                // Batch pieces are written here by break_files_batches; the mkdir result is not
                // checked.
                dirBatch = new File(dirA + FILE_SEP + "Batch");
                if (dirBatch.exists() == false || (!dirBatch.isDirectory())) {
                    dirBatch.mkdir();
                }
            }
            /**  create folder for syncOn process **/
            if (syncOnBatch) {
                // BatchSyncOn holds the merged SyncOn files, and its Archived subdirectory is
                // created alongside it.
                File dirBatchSyncOn = new File(dirA + FILE_SEP + "BatchSyncOn");
                if (dirBatchSyncOn.exists() == false || (!dirBatchSyncOn.isDirectory())) {
                    dirBatchSyncOn.mkdir();
                }
                File dirBatchSyncOnAr = new File(dirA + FILE_SEP + "BatchSyncOn" + FILE_SEP + "Archived");
                if (dirBatchSyncOnAr.exists() == false || (!dirBatchSyncOnAr.isDirectory())) {
                    dirBatchSyncOnAr.mkdir();
                }
            }
        } catch (Exception e) {
            logger.excep("FileAdapterController", "do_init(): " + e.getMessage(), e);
            should_process = false;
            result = false;
            return result;
        }
        result = true;
        return result;
    }

    /*  Validate the configuration for some aspects */
    private void do_validate() throws ConfigurationException {
        // Checks run in order, and the first failure logs and throws. For example, file_ext "XML"
        // with simple batching is rejected, and "csv" is accepted only when batch_process is true.
        if ((file_ext != null) && (file_ext.trim().length() > 0)) {
            if ((tmp_file_ext != null) && (tmp_file_ext.trim().length() > 0)) {
                /*  Test other properties */
                if (file_ext.trim().equalsIgnoreCase(tmp_file_ext.trim())) {
                    logger.error("Invalid configuration: file extension (file_ext) property & temp file extension (tmp_file_ext) can't be same");
                    throw new ConfigurationException("Invalid configuration: file extension (file_ext) property & temp file extension (tmp_file_ext) can't be same");
                }
                if (batch_process && file_ext.equalsIgnoreCase(DEFAULT_FILE_EXTENSION) && (!syncOnBatch)) {
                    logger.error("Invalid configuration: Can't accept xml files processing in batch mode");
                    throw new ConfigurationException("Invalid configuration: Can't accept xml files processing in batch mode");
                }
                if (file_ext.equalsIgnoreCase("csv") && (!batch_process)) {
                    logger.error("Invalid configuration: Can't accept csv files processing in non-batch mode");
                    throw new ConfigurationException("Invalid configuration: Can't accept csv files processing in non-batch mode");
                }
                // Paths are compared as strings ignoring case, so two different spellings of the
                // same directory pass this check.
                if (dirA.toString().equalsIgnoreCase(dirB.toString())) {
                    logger.error("Invalid configuration: external_sys_dir & internal_app_dir can't be same");
                    throw new ConfigurationException("Invalid configuration: external_sys_dir & internal_app_dir can't be same");
                }

                if ((batch_process && (batch_size > 9999))) {
                    logger.error("Invalid configuration: Can't batch process greater than 9999 records at a time");
                    throw new ConfigurationException("Invalid configuration: Can't batch process greater than 9999 records at a time");
                }
                
                if (syncOnBatch) {
                // Together with the clamp in do_init, this keeps numFilesToAggregate between 2 and
                // 20.
                if((numFilesToAggregate > 20)){
                    logger.error("Invalid configuration: Can't batch syncon process greater than 20 messages at a time");
                    throw new ConfigurationException("Invalid configuration: Can't batch syncon process greater than 20 messages at a time");
                    }
                if ((syncOnBatch)) {
                    logger.error("SYNC ON OBJECT TYPE IS: " + syncOnObjectType);
                    if (!syncOnObjectType.equalsIgnoreCase("Account") && !syncOnObjectType.equalsIgnoreCase("Contact")) {
                        logger.error("Invalid configuration: SyncOn object type should be Account/Contact");
                        throw new ConfigurationException("Invalid configuration: SyncOn object type should be Account/Contact");
                    }
                  }
                }
            } else {
                logger.error("Invalid configuration: temp file extension (tmp_file_ext) property can't be empty");
                throw new ConfigurationException("Invalid configuration: temp file extension (tmp_file_ext) property can't be empty");
            }
        } else {
            logger.error("Invalid configuration: file extension (file_ext) property can't be empty");
            throw new ConfigurationException("Invalid configuration: file extension (file_ext) property can't be empty");
        }
    }

    /*  Asks thread to stop working on current processing */
    public synchronized void stopProcessing() {
        // Setting suspended keeps run's next recomputation false even while the heartbeat is good.
        // FileProcessors that have already started are not stopped.
        should_process = false;
        suspended = true;
    }

    /*  Asks thread to start running */
    public synchronized void startProcessing() {
        // Processing resumes on the next pass only if the heartbeat also succeeds.
        should_process = true;
        suspended = false;
    }

    public File getDirB() {
        return dirB;
    }

    public boolean isBatchProcess() {
        return batch_process;
    }

    /**
     * In simple batch mode callers get dirBatch as the source, while break_files_batches and
     * archive_batch_file use the field dirA directly. In SyncOn mode this is dirA, so BatchSyncOn
     * paths built from it sit under dirA.
     */
    public File getDirA() {
        if (batch_process && (!syncOnBatch))
            return dirBatch;
        else
            return dirA;
    }

    public String getTmpFileExt() {
        return tmp_file_ext;
    }

    public String getFileExt() {
        return file_ext;
    }

    public void run() { // run method for the thread
        // Created here, so the processing list exists only once the thread runs.
        processing = Collections.synchronizedList(new LinkedList<String>());

        // Makes sure the active and suspended messages are each logged once per state change, not
        // on every pass.
        boolean print_once = false;

        while (true) {
            /*  Check with HeartbeatChecker if we should be doing processing */
            should_process = !suspended && hbc.heartbeat();
            if (should_process) {
                if (print_once) {
                    logger.info("Current state is active");
                    print_once = false;
                }
                try {
                    if (!batch_process) {
                        files = new FileList(dirA, new FACFilter(file_ext));
                        files.load();

                        if ((files != null) && (!files.isEmpty())) {
                            // New files are enqueued only when the list is empty, so a pass that
                            // finds work still in flight just sleeps.
                            if (processing.size() <= 0) {

                                /*  Take files from dirA for processing */
                                /* Should enqueue 'num_files_process' entries in
                 *  the processing list
                 */

                                N = num_files_process;
                                // With num_files_process 4 and 2 files listed, N becomes 2 and two
                                // names are enqueued.
                                int availN = files.size();
                                if (availN < N) {

                                    N = availN;
                                }
                                for (int toEnqueue = N; toEnqueue > 0; toEnqueue--) {
                                    synchronized (this) {

                                        // Blocks when the list already holds N names, and copies
                                        // the file into dirB before returning.
                                        addToProcessing(files.getOne());
                                        log("processing queue size: " + processing.size());
                                    }
                                }
                                /*  Start the threads running */
                                do_process_file(this);
                            }   //Start processing of files in dirA
                            files = null;
                        }
                    }
                    else { //Batch processing
                        if (!syncOnBatch) {
                            files = new FileList(dirA, new FACFilter(file_ext));
                            files.load();

                            /*  Check for big files and process them 1st */
                            String strBatchFileBig = files.getOne(); //Could be a Big file or null or random file
                            // Only one source file is split per pass; the pieces are then
                            // dispatched from dirBatch below.
                            if (strBatchFileBig != null) {
                                try {
                                    int b_status = break_files_batches(strBatchFileBig);
                                    // On SUCCEEDED the source is moved to Archived; on FAILED it
                                    // is left in dirA.
                                    if (b_status == BATCHSTATUS.SUCCEEDED) //Successfully created batches
                                    {
                                        logger.info("Archving big batch file: " + strBatchFileBig);
                                        // Only a SUCCEEDED split is archived, which removes the
                                        // source from dirA; a FAILED one stays and is logged.
                                        archive_batch_file(strBatchFileBig);
                                    } else if (b_status == BATCHSTATUS.FAILED) {
                                        logger.error("Unable to batch file " + strBatchFileBig + " to multiple batches");
                                    }
                                } catch (BatchException be) {
                                    logger.excep("FileAdapterController", "Batch.run()", be);

                                }
                            }
                            files = null;
                            // Lists the pieces produced in this pass or earlier ones.
                            batchFiles = new FileList(dirBatch, new FACFilter(file_ext));
                            batchFiles.load();

                            if ((batchFiles != null) && (!batchFiles.isEmpty())) {
                                if (processing.size() <= 0) { //Nothing being processed
                                    N = num_files_process;
                                    int availN = batchFiles.size();
                                    if (availN < N) {

                                        N = availN;
                                    }
                                    for (int toEnqueue = N; toEnqueue > 0; toEnqueue--) {
                                        /* enqueue 'num_files_process' entries */
                                        addToProcessing(batchFiles.getOne());
                                        log("processing queue size: " + processing.size());
                                    }
                                    /*  Start the threads running */
                                    do_process_file(this);
                                }

                                batchFiles = null;
                            } //End of batchFiles access
                        } //end of simple batching 
                        else {
                            //SyncOn batching                   
                            files = new FileList(dirA, new FACFilter(file_ext));
                            files.load();

                            if ((files != null) && (!files.isEmpty())) {
                                Vector<String> syncOnBatchFiles = new Vector<String>();
                                String strSyncOnFilePath = getDirA() + FILE_SEP;
                                String strSyncOnFile = files.getOne();
                                int numMsgsCount = 0;
                                // Collects up to numFilesToAggregate names. With a limit of 3 and
                                // 5 files, counts 1 to 3 are added, and the name fetched when the
                                // count reaches 4 triggers the break without being added.
                                while (isEmpty(strSyncOnFile) == false) {
                                    numMsgsCount++;
                                    if (numMsgsCount > numFilesToAggregate) {
                                        break;
                                    }
                                    // Stored as full paths, unlike the bare names that
                                    // addToProcessing receives.
                                    syncOnBatchFiles.addElement(strSyncOnFilePath + strSyncOnFile);
                                    strSyncOnFile = files.getOne();
                                }

                                numMsgsCount = 0;
                                CRMSiebelSynconFileIntegrator agg = new CRMSiebelSynconFileIntegrator(this, syncOnBatchFiles.size(), syncOnBatchFiles);
                                String syncOnContents = agg.getAccumulatedMessage();
                                // Named from the millisecond timestamp and written into
                                // BatchSyncOn, where it is picked up below in this same pass.
                                String syncOnFileNew = getTimeStamp() + "_SyncOn.xml";
                                String strSyncOnFileNew = strSyncOnFilePath + "BatchSyncOn" + FILE_SEP + syncOnFileNew;
                                RandomAccessFile raf = new RandomAccessFile(strSyncOnFileNew, "rw");
                                raf.writeBytes(syncOnContents);
                                raf.close();

                            }
                            files = null;
                            // The merged files in BatchSyncOn, not dirA, are what get enqueued in
                            // SyncOn mode.
                            batchFiles = new FileList(new File(getDirA() + FILE_SEP + "BatchSyncOn"), new FACFilter(file_ext));
                            batchFiles.load();

                            if ((batchFiles != null) && (!batchFiles.isEmpty())) {
                                if (processing.size() <= 0) { //Nothing being processed
                                    N = num_files_process;
                                    int availN = batchFiles.size();
                                    if (availN < N) {

                                        N = availN;
                                    }
                                    for (int toEnqueue = N; toEnqueue > 0; toEnqueue--) {
                                        /* enqueue 'num_files_process' entries */
                                        log("calling addToProcessing() ...");
                                        addToProcessing(batchFiles.getOne());
                                        log("processing queue size: " + processing.size());
                                    }
                                    /*  Start the threads running */
                                    do_process_file(this);
                                }

                                batchFiles = null;

                            } //End of batchFiles access

                        } //end of else of syncOn Batch
                    } //end Batch  
                } catch (Exception e) {
                    logger.excep("FileAdapterController", "run()", e);

                    e.printStackTrace();

                }
            } //State is active
            else {
                if (!print_once) {
                    log("Current state is suspended");
                    print_once = true;
                }
            }
            try {
                // Sleeps at the end of every pass, whether active or suspended.
                Thread.sleep(poll_interval);
            } catch (Exception er) {
                logger.excep("FileAdapterController", "run()", er);
                er.printStackTrace();
            }
        } //end while
    }

    public boolean isSyncOnBatch() {
        return syncOnBatch;
    }

    public String getSyncOnDirPath() {
        log("getSyncOnDirPath():::" + getDirA() + FILE_SEP + "BatchSyncOn" + FILE_SEP);
        // Ends with a separator so callers can append a file name directly; each call also writes
        // a log line.
        return (getDirA() + FILE_SEP + "BatchSyncOn" + FILE_SEP);
    }

    /**
     * Yields 17 digits: year, month, day, hour, minute, second and milliseconds. A new
     * SimpleDateFormat is built on each call.
     */
    public synchronized String getTimeStamp() {
        SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        /* get the current time and store it in the date object */
        Date resultdate = new Date(System.currentTimeMillis());
        /* returns the current date and time formatted according to date_format */
        return (date_format.format(resultdate));
    }

    public String getSyncOnObjectType() {
        // Gives back the canonical spelling whatever case was configured, or null for any other
        // value.
        if (syncOnObjectType.equalsIgnoreCase("Account")) {
            return "Account";
        } else if (syncOnObjectType.equalsIgnoreCase("Contact")) {
            return "Contact";
        }
        return null;
    }

    private boolean isEmpty(String str) {
        // Treats null and whitespace-only strings as empty.
        if (null == str) {
            return true;
        } else if (null != str && str.trim().length() > 0) {
            return false;
        }
        return true;

    }

    /**  Copies a processed big batch file to the Archived dir in dirA and deletes the original  */
    private void archive_batch_file(String filename) {
        // Copies line by line, ending every line with "\n" whatever the original ending was. The
        // source is deleted only after both files are closed; on an exception it is logged and the
        // source stays in dirA.
        try {
            RandomAccessFile inFile = new RandomAccessFile(dirA + File.separator + filename, "r");
            RandomAccessFile outFile = new RandomAccessFile(dirA + File.separator + "Archived" + File.separator + filename, "rw");
            outFile.setLength(0);
            String line = "";

            line = inFile.readLine();
            while (line != null) {

                line = line + "\n";

                outFile.writeBytes(line);
                line = inFile.readLine();
            }
            outFile.close();
            inFile.close();
            File f = new File(dirA + File.separator + filename);
            f.delete();

        } /* end try */ catch (Exception e) {
            logger.excep("FileAdapterController", "archive_batch_file", e);

        }
    }

    /* Add a file to be processed by one of the FileProcessor instances 
   * */
    public synchronized void addToProcessing(String s) {
        /* Wait while the processing list is full */
        while (processing.size() >= N) {
            // Waits on this monitor until removeFromProcessing frees a slot and calls notify.
            try {
                wait();
            } catch (Exception e) {
                logger.excep("FileAdapterController", "addToProcessing(" + s + ")[0]", e);
                e.printStackTrace();
            }
        }
        // Added before the copy, because copy_file_dirb checks that the name is in the list.
        processing.add(s);
        try {
            /* Make a copy to dirB */
            copy_file_dirb(s);
        } catch (Exception e) {
            // A failed copy is only logged, and the name stays queued.
            logger.excep("FileAdapterController", "addToProcessing(" + s + ")[1]", e);

            e.printStackTrace();
        }
        // Wakes one thread waiting on this monitor.
        notify();
    }

    /**
     * Splits one delimited file from dirA into files of batch_size lines in dirBatch. Each batch
     * repeats the header with ",OPORGID" appended, the first row of each batch gets "," plus
     * op_org_id, and later rows get a trailing ",". Returns BATCHSTATUS.SUCCEEDED on success and
     * BATCHSTATUS.FAILED on any exception. Example: batch_size 3 with a header and 7 rows gives
     * three files holding rows 1-3, 4-6 and 7.
     */
    private synchronized int break_files_batches(String filename) throws BatchException {
        RandomAccessFile in = null;
        RandomAccessFile out = null;

        String line = "";
        // Holds the current batch; it is discarded after each write and recreated at the top of
        // the outer loop.
        StringBuffer batches = new StringBuffer("");
        int batchLocal = 0;
        int batchLines = 0;

        boolean write_now = false;
        boolean write_header = true;
        String header = "";

        int totalLines = 0;

        int status = BATCHSTATUS.IN_PROGRESS;

        try {
            /*  Open file in dir A */
            in = new RandomAccessFile(dirA + FILE_SEP + filename, "r");
            header = in.readLine();
            // For an empty file the header is null, so no batch file is written, yet SUCCEEDED is
            // still returned and the caller archives the source.
            if (header != null && header.trim().length() > 0) {
                header = header + ",OPORGID\n";
            }
            /*  For each batch, create a batch file of 'batch_size' */

            while (line != null) {
                if (batches == null)
                    batches = new StringBuffer("");

                while (batchLines < batch_size) {

                    // Starts each batch with the header and the first row carrying op_org_id. If
                    // the file ends exactly on a batch boundary, the readLine here returns null
                    // and the loop stops without writing an empty batch.
                    if (batchLines == 0 && write_header == true) {
                        batches.append(header);
                        write_header = false;
                        line = in.readLine();
                        if (line == null)
                            break;
                        line = line + "," + op_org_id + "\n";
                        batches.append(line);
                        logger.info(line);
                        batchLines++;
                        if (batchLines == batch_size) {
                            write_now = true;
                            break;
                        }
                    }

                    line = in.readLine();
                    if (line == null) {
                        write_now = true;
                        break;
                    }
                    // Blank lines are left out of the batch but still count toward batch_size.
                    if (line.trim().length() > 0) {

                        line = line + ",\n";
                        batches.append(line);

                    }
                    batchLines++;
                    totalLines++;
                    if (batchLines == batch_size) {
                        write_now = true;
                        break;
                    }
                } //end while lines of batch
                //Write the batch to the batch directory
                if (batchLines <= batch_size && write_now) {
                    batchLocal++;
                    // Names follow "Batch_" + batch number + "_" + source name, for example
                    // Batch_2_orders.csv for the second piece.
                    out = new RandomAccessFile(dirBatch + FILE_SEP + "Batch_" + batchLocal + "_" + filename, "rw");
                    out.writeBytes(batches.toString());
                    out.close();
                    batchLines = 0;
                    batches.delete(0, batches.length());
                    batches = null;
                    ;
                    write_now = false;
                    // Resets the counters so the next outer iteration starts a new batch with its
                    // header.
                    write_header = true;
                } //end if
            } //end while lines
            in.close();
            log("totalLines in file is: " + totalLines);
            status = BATCHSTATUS.SUCCEEDED;
        } catch (Exception e) {
            status = BATCHSTATUS.FAILED;
            e.printStackTrace();
        }

        return status;
    }

    private synchronized void copy_file_dirb(String filename) throws IOException, Exception {
        RandomAccessFile in = null;
        RandomAccessFile out = null;

        File file_obj = null;
        // The source directory depends on the mode: dirA for single files, dirBatch for simple
        // batching, and BatchSyncOn for SyncOn.
        if (!batch_process) {
            file_obj = new File(dirA + FILE_SEP + filename);
        } else {
            if (!syncOnBatch) {
                file_obj = new File(dirBatch + FILE_SEP + filename);
            } else {
                file_obj = new File(getSyncOnDirPath() + filename);
            }
        }
        // A name that is no longer queued is removed again and skipped without copying.
        if (!processing.contains(filename)) {
            log("copy_file_dirb(" + filename + "): Removing spurious entry from queue");
            removeFromProcessing(filename);
            return;
        }

        // A missing source returns quietly and leaves the name in the processing list.
        if (file_obj.exists() == false)
            return;
        log("copy_file_dirb(" + filename + "): exists");

        log("copy_file_dirb(" + filename + "): Starting to copy");
        String line = "";
        /*  Read the source file and write its contents to dirB */
        in = new RandomAccessFile(file_obj, "r");
        line = in.readLine();
        StringBuffer fileContents = new StringBuffer("");
        // Buffers the whole file. For single messages (neither SyncOn flag, and a name without
        // accountbatch or contactbatch) it stops at the first line starting with "</" or "></"
        // whose text after "</" begins with the tag name checked below. For "></Foo>" that text is
        // "Foo>". One more line is appended unless it contains "null", then the buffer is written
        // to dirB and the loop ends.
        while (line != null) {

            line = line + "\n";

            fileContents.append(line);
            /*   For single messages, the copy to the internal
       *   application directory dirB ends after the closing
       *   SiebelMessage tag (plus the following line, if any).
       */
            if (!filename.toLowerCase().contains("accountbatch") && (!filename.toLowerCase().contains("contactbatch"))) {
                //Condition for syncon process
                if (!syncOnBatchSource && !syncOnBatch) {

                    if ((line.startsWith("</")) || (line.startsWith("></"))) {
                        String check_1 = line.substring(line.indexOf("</") + 2);
                        if (check_1.startsWith("SiebelMessage") == true) {
                            line = in.readLine();
                            if (line != null && (line.contains("null") == false)) {

                                line = line + "\n";

                                fileContents.append(line);
                            }

                            out = new RandomAccessFile(getDirB() + FILE_SEP + filename, "rw");
                            out.writeBytes(fileContents.toString());
                            out.close();
                            in.close();
                            break;
                        } //if </SiebelMessage> has been found
                    } //if </ is found
                } //end if not syncOnBatch
            } //end filename check for Batch in name
            line = in.readLine();
        } //End continuous while loop to read all lines

        //Batch files and syncon files are copied whole
        if (filename.toLowerCase().contains("accountbatch") || filename.toLowerCase().contains("contactbatch") || syncOnBatch || syncOnBatchSource) {
            out = new RandomAccessFile(getDirB() + FILE_SEP + filename, "rw");
            out.writeBytes(fileContents.toString());
            out.close();
            in.close();
        }
        // On some paths this is a second close, which has no effect on an already closed
        // RandomAccessFile.
        in.close();

        log("copy_file_dirb(" + filename + "): Copy completed successfully");

    }

    /* Builds a check that polls until the given file is no longer empty;
   * the check is never run.
   */
    private void waitForFileCopyToComplete(final File fhandle) throws Exception {
        Runnable dirb_chk_thread = new Runnable() {
            public void run() {
                RandomAccessFile raf = null;
                boolean zero_bytes = true;
                try {
                    // Reopens the file until its length is positive, sleeping 2 ms between
                    // attempts.
                    while (zero_bytes) {
                        raf = new RandomAccessFile(fhandle, "rw");
                        if (raf.length() <= 0)
                            zero_bytes = true;
                        else {
                            while (raf.length() <= 0) {
                                zero_bytes = true;
                                Thread.sleep(3);
                            }
                            zero_bytes = false;
                        }
                        raf.close();
                        if (zero_bytes) {
                            Thread.sleep(2);
                        }
                    }
                } catch (Exception e) {
                    log("waitForFileCopyToComplete(): " + e.getMessage());
                }
            }
        };
    }

    /* Remove a file to be processed by one of the FileProcessor instances */
    public synchronized void removeFromProcessing(String s) {
        log("Calling removeFromProcessing for file: " + s);

        /* While the processing list is empty wait for the FileProcessor to finish execution */
        while (processing.size() == 0) {
            try {
                notify();
                wait();

            } catch (InterruptedException e) {

                log("Interrupted");
            }
        }

        // Removes only the first matching entry, and notifies only when something was removed.
        if (processing.remove(s)) {
            /* Notify FileProcessors that one of them finished the execution */
            log("Completed processing file: " + s);
            notify();
        }
    }

    /**
     * Both static helpers delegate to the shared logger, so they work only after the constructor
     * has assigned it.
     */
    public static void log(String msg) {
        logger.info(msg);
    }

    public static void T(String klass, String meth, Throwable t) {
        logger.excep(klass, meth, t);
    }

    /* Class & Threads */
    static class ShutdownHook extends Thread {
        /**
         * Sets the flag first, then closes the heartbeat connection, runs gc and sleeps 30
         * seconds, which delays JVM exit. Any exception is ignored, including the one thrown if
         * hbc was never created.
         */
        public void run() {
            shuttingDown = true;
            /*  Disconnect from the database */
            try {
                log("HeartBeatChecker: Closing down the database connection");
                hbc.closeConnection();
                Runtime r = Runtime.getRuntime();
                log("Running gc() - Garbage Collector");
                r.gc();
                log("FileAdapterController: Will shutdown in 30 secs");
                Thread.sleep(30000);
            } catch (Exception e) {
                //do nothing
            }
            log("Will now die");

        }
    }

    public static boolean isShuttingDown() {
        return shuttingDown;
    }

    /* Start running the fileprocessors.
   * This is once we have ensured that
   * the processing list has the requisite
   * number of files in the list.
   */
    private void do_process_file(final FileAdapterController me) throws Exception {
        // A separate thread starts one FileProcessor per queued name, using the size read at that
        // moment. That size cannot exceed N, the array length, because addToProcessing waits once
        // the list holds N names.
        if (processing.size() > 0) {
            /*  Else do nothing */
            Runnable r = new Runnable() {
                public void run() {
                    FileProcessor[] fproc = new FileProcessor[N];

                    int i = 0;

                    /* Start one FileProcessor per queued file */
                    int sz = processing.size();
                    for (i = 0; i < sz; i++) {
                        fproc[i] = new FileProcessor(me, processing.get(i));
                        log("Spawning thread to process file: " + processing.get(i));
                        fproc[i].start();

                    }
                }
            }; //Runnable end's
            Thread t = new Thread(r);

            // The poll thread waits for the spawner only when N is above 1; with N of 1 it returns
            // at once.
            t.start();
            /*  Wait for the spawning thread when more than one file is queued */
            if (N > 1)
                t.join();
        }
    }

    public static void main(String[] args) {
        // Exactly two arguments are required: the config path and the SOA server password.
        // Otherwise usage is printed and the JVM exits with status 0.
        if (args.length != 2) {
            System.out.println("Usage: java FileAdapterController <path to config file> <soa server password>");
            System.exit(0);
        } else {
            /*  Create configuration */
            FileAdapterController facThread = new FileAdapterController(args[0], args[1]);
            /*  Start the FileAdapterController */
            facThread.start();
            // Reached only if the constructor did not exit the JVM, and printed as soon as the
            // thread is started.
            System.out.println("FileAdapter Controller is started successfully");
        }
    }
}
