/*
 * Orders file path strings by last-modified time, oldest first, for sorting file lists.
 */
package oracle.apps.aia.siebel;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator
{
  private String file;

  public FileComparator() {}

  public FileComparator(String _file)
  {
    this.file = _file;
  }

  /**
   * File.lastModified gives 0 for a missing file, so such paths sort before every existing file;
   * Long.compare avoids the overflow that subtracting times could cause.
   */
  public int compare(Object o1, Object o2)
  {
    // get the modify dates and calculate the diff
    long time1 = new File((String)o1).lastModified();
    long time2 = new File((String)o2).lastModified();

    return Long.compare(time1, time2);
  }

  /**
   * Two comparators are equal when their file paths match ignoring case and both paths report the
   * same modification time.
   */
  public boolean equals(Object obj)
  {
    FileComparator that = (FileComparator) obj;
  
    if (that.file.equalsIgnoreCase(this.file) &&
        this.compare(this.file, that.file) == 0)
      return true;

    return false;
  }
}
