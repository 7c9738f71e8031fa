/*
 * Merges a list of exported message files into one XML message held in memory, and moves each
 * input into an Archived folder under the controller's directory A. All the work runs in the
 * constructor. accumulateSyncOnMessage walks the files in list order and prefixes the first with
 * the XML declaration, the Property-Set instruction and an Account or Contact message opening. It
 * appends each file's body as trimmed by processFile, then archiveFile copies and deletes that
 * file. getAccumulatedMessage returns the built text, and the caller's file vector is left empty.
 */
package oracle.apps.aia.siebel;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

public class CRMSiebelSynconFileIntegrator
{
  private int              numInputFiles = 20;
  private StringBuffer     outputBuffer = null;
  private FileAdapterController    fac = null;

  private String getStartXMLTag()
  {
    String xmlTag = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    return xmlTag;
  }

  private String getSiebelPropertySetTag()
  {
    String tag   = "<?Siebel-Property-Set EscapeNames=\"false\"?>";
    return tag;
  }

  private String getAccountSiebelMessage()
  {
    String spc = "\" \"";
    String tag = "<SiebelMessage xmlns=\"http://www.siebel.com/xml/OP-OD%20Account\" MessageId="    + spc +
                 " MessageType="  + "\"Integration Object\""   +
                 "  IntObjectName=" + "\"OPOD Account\"" +
                 " IntObjectFormat=" + "\"Siebel Hierarchical\"" +
                 " Operation=" + "\"Batch\"" +
                 " ObjectType=" + "\"Account\"" +
                 ">" +
                 "<ListOfOpOdAccount";
    return tag;
  }

  private String getContactSiebelMessage()
  {
    String spc = "\" \"";
    String tag = "<SiebelMessage xmlns=\"http://www.siebel.com/xml/OP-OD%20Contact\" MessageId="    + spc +
                 " MessageType="  + "\"Integration Object\""   +
                 " IntObjectName=" + "\"OPOD Contact\"" +
                 " IntObjectFormat=" + "\"Siebel Hierarchical\"" +
                 " Operation=" + "\"Batch\"" +
                 " ObjectType=" + "\"Contact\"" +
                 ">" +
                 "<ListOfOpOdContact";
    return tag;
  }

  /**
   * A count of zero or less falls back to 20, though the list size replaces it later. A non-empty
   * list is merged, archived and deleted before the constructor returns, and any file error
   * propagates out of it.
   */
  public CRMSiebelSynconFileIntegrator(FileAdapterController confac, int numInputs, Vector<String> fileList) throws Exception
  {
    this.fac = confac;

    if (numInputs <= 0)
      numInputFiles = 20;
    else
      numInputFiles = numInputs;

    if (fileList != null && fileList.size() > 0)
      accumulateSyncOnMessage(fileList);
    else
      log("File list is empty");
  }

  private synchronized void accumulateSyncOnMessage(Vector<String> fileList) throws Exception
  {
    int             i                    = 0;
    int             N                    = fileList.size();   // Number of files
    this.outputBuffer = new StringBuffer("");

    // The actual list size wins over the requested number of inputs
    if (N != numInputFiles) numInputFiles = N;

    log("numInputFiles = " + numInputFiles);

    for (i = 0; i < N; i++) {
      String          fileName             = fileList.elementAt(i);
      log("Processing input file: " + fileName);
      // Because numInputFiles now equals N, the first file is index 0 and the last is index N-1.
      // For three files, i=0 is first and i=2 is last; a single file is both.
      boolean         firstFile            = (((i+1) == 1) ? true: false);
      boolean         lastFile             = (((i+1) == numInputFiles) ? true: false);

      if (firstFile) { // First file top-level header lines
        outputBuffer.append(getStartXMLTag() + getSiebelPropertySetTag());
        if (fac.getSyncOnObjectType().equalsIgnoreCase("Account"))
          outputBuffer.append(getAccountSiebelMessage());
        else
          outputBuffer.append(getContactSiebelMessage());
      }
      // A file is archived only after its content is appended, so an error on one file leaves the
      // later files untouched in their directory.
      String          content              = processFile(fileName, lastFile, firstFile);
      outputBuffer.append(content);
      archiveFile(fileName);
      log("Finished " + fileName);
    }
    // Clear File Listing
    fileList.removeAllElements();
  }

  /**
   * RandomAccessFile reads each byte as one char and writeBytes writes back its low byte, so bytes
   * survive the copy but every line ending becomes a single newline. The source is deleted after
   * both files are closed.
   */
  private synchronized void archiveFile(String fileName) throws Exception
  {
    String archiveFileName = null;
    File f = new File(fileName);
    archiveFileName = fac.getDirA() + FileAdapterController.FILE_SEP + "Archived" + FileAdapterController.FILE_SEP + f.getName();
    RandomAccessFile archiver = new RandomAccessFile(archiveFileName, "rw");
    // Truncating first keeps the tail of an older, longer archive of the same name from surviving.
    archiver.setLength(0);
    RandomAccessFile in = new RandomAccessFile(f, "r");
    String arContent = in.readLine();
    while (null != arContent)
    {
      archiver.writeBytes(arContent + "\n");
      arContent = in.readLine();
    }
    in.close();
    archiver.close();
    f.delete();
  }

  /**
   * Returns the file's lines after the nine header lines, joined with no separators. For every
   * file but the last, it drops a closing message or list line along with the two lines after it.
   * After an opening list line, it keeps the following line only for the first file. The last file
   * keeps everything up to its closing message line, which gets a closing bracket and newline, and
   * nothing after that; a one-file list takes this last-file path.
   */
  private synchronized String processFile(String fileName, boolean lastFile, boolean firstFile)
    throws Exception
  {
    RandomAccessFile in                     = new RandomAccessFile(fileName, "r");
    StringBuffer     localBuffer            = new StringBuffer("");

	// Skip the per-file header lines
	for (int i = 0; i < 9; i++)
		in.readLine();

    String aLine = in.readLine();
    boolean writtenEndOfMessage = false;
    while(aLine != null)
    {
      if (lastFile)
      {
        if (aLine.equals("></SiebelMessage"))
        {
          localBuffer.append(aLine + ">\n");
          writtenEndOfMessage = true;
        }
        if (!writtenEndOfMessage)
          localBuffer.append(aLine);
      }
      else
      {
        if (aLine.equals("></SiebelMessage") ||
            aLine.startsWith("></ListOfOpOd"))
        {
          String endmessage = in.readLine();
          endmessage  += in.readLine();
        }
        else
          localBuffer.append(aLine);

        if (aLine.equals("><ListOfOpOdAccount") ||
            aLine.equals("><ListOfOpOdContact"))
        {
          aLine = in.readLine();
          if (firstFile)
            localBuffer.append(aLine);
        }
      }
      aLine = in.readLine();
    }

    in.close();

    return localBuffer.toString();
  }

  public synchronized String getAccumulatedMessage()
  {
    return outputBuffer.toString();
  }

  private void log(String msg)
  {
    FileAdapterController.log(msg);
  }
}
