/*
 * Waits until directory B of a FileAdapterController holds no files with either its tmp or its
 * main extension, then archives the named file and deletes it from its source directory. Two loops
 * share the run flag and the synchronized checkCondition. run polls every 500 ms, and an
 * ArchiverThread started by the constructor polls without pause and calls archive_file once run
 * turns false. archive_file copies and deletes at most once, guarded by archived, and notifies
 * run's wait. run logs the elapsed milliseconds.
 */
package oracle.apps.aia.siebel;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * Waits until no matching files remain in directory B and then
 * archives and deletes the processed file.
 */
public class FileProcessor extends Thread
{
  private   String     filename              = null;
  private   FileAdapterController    fac            = null;
  private   FileList   tmpFiles              = null;
  private   FileList   files                 = null;
  private   boolean    run                   = true;
  private   RandomAccessFile  in             ;
  private   RandomAccessFile  out            ;
  private   FileLock   lock                  = null;
  private   boolean    archived              = false;
  private   long       start                 ;
  private   long       end                   ;

  public FileProcessor(FileAdapterController fc, String file_name)
  {
    fac      = fc;
    filename = file_name;
    run      = true;
    new Thread(new ArchiverThread()).start();
  }

  class ArchiverThread implements Runnable
  {
    public void run()
    {
    	try
	{
	  // This loop has no pause between checks, and each check reloads both directory listings.
	  while(run)
	  {
		checkCondition();
	  }
	  archive_file();
          FileAdapterController.log("ArchiverThread Finished");
    	}
	catch (Exception arEx)
	{
	  arEx.printStackTrace();
         }
      }
  }

  public void run()
  {
    start = System.currentTimeMillis();
    // An exception here also sets run false, which ends the ArchiverThread loop, so that thread
    // archives the file without the empty-directory condition having held.
    while(run)
    {
      try
      {
        checkCondition();

        synchronized(this)
        {
          // wait releases the monitor so checkCondition and archive_file in the other thread can
          // run; the notify in archive_file ends this wait early.
          wait(500);
        }
      }
      catch (Exception e)
      {
        run      = false;
        FileAdapterController.logger.error("Exception occured: FileProcessor Thread[" + filename + "] Exiting!");
      }
    }

    end = System.currentTimeMillis();
    FileAdapterController.log("It took " + (end - start) + " milliseconds to process file: " + filename);
    FileAdapterController.log("It took " + (end - start) + " milliseconds to process file: " + filename);
  }

  private synchronized void checkCondition() throws Exception
  {
    // Both listings hold bare names from directory B, matched by lowercase suffix.
    tmpFiles = new FileList(fac.getDirB(), new FACFilter(fac.getTmpFileExt()));
    files    = new FileList(fac.getDirB(), new FACFilter(fac.getFileExt()));

    tmpFiles.load();
    files.load();

    if (tmpFiles.isEmpty() && files.isEmpty())
    {
      run = false;
      archive_file();
    }
  }

  private void unlock_file()
  {
    if (lock != null && lock.isValid())
    {
      try
      {
        lock.release();
        lock = null;
      }
      catch(Exception lockReleaseException)
      {
        FileAdapterController.logger.error(lockReleaseException.getMessage());
      }
    }
  }

  private synchronized void archive_file() throws Exception
  {
    String  line       = "";
    // checkCondition archives when it ends the loop; the ArchiverThread's call after it must not
    // archive (and recreate) the file a second time.
    if (archived) return;
    // Sync-on-batch files live under getSyncOnDirPath joined with no separator, so that path must
    // end with one.
    if(!fac.isSyncOnBatch())
    {
       in = new RandomAccessFile(fac.getDirA() + FileAdapterController.FILE_SEP + filename, "rw");
    }
    else
    {
        in = new RandomAccessFile(fac.getSyncOnDirPath() + filename, "rw");
    }
      // The copy goes to A/Archived when neither batch mode is set, and to the sync-on Archived
      // folder when both are. In the mixed cases out stays null and the file is only deleted.
      if ((!fac.isBatchProcess())&& !fac.isSyncOnBatch())
      {
        out  = new RandomAccessFile(fac.getDirA() + FileAdapterController.FILE_SEP + "Archived" + FileAdapterController.FILE_SEP + filename, "rw");
      }
      if (fac.isBatchProcess() && fac.isSyncOnBatch())
      {
        out  = new RandomAccessFile(fac.getSyncOnDirPath() + "Archived" + FileAdapterController.FILE_SEP + filename, "rw");
      }

        // The archive copy replaces an older file of the same name whole.
        if (out != null) out.setLength(0);

        // A simple-batch piece is not archived (its source was archived whole), only removed.
        line = in.readLine();
        while(out != null && line != null)
        {
          line = line + "\n";
          out.writeBytes(line);
          line = in.readLine();
        }

        if (out != null) out.close();

    in.close();

        File deleteFile=null;
    if(!fac.isSyncOnBatch())
    {
      deleteFile = new File(fac.getDirA() + FileAdapterController.FILE_SEP + filename);
    }
    else
    {
       deleteFile = new File(fac.getSyncOnDirPath() + filename);
    }

    // removeFromProcessing is called only when the file still exists at this point.
    if(deleteFile.exists())
    {
      deleteFile.delete();
                  fac.removeFromProcessing(filename);
    }

    if (run == true) run = false;
    archived = true;

    notify();
  }
}
