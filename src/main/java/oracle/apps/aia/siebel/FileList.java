/*
 * Holds a snapshot of the names a filter accepts in one directory, sorted in string order, and
 * hands them out from the front. load replaces any earlier snapshot. size and isEmpty need a prior
 * load, and load needs an existing readable directory, since File.list returns null otherwise.
 */
package oracle.apps.aia.siebel;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FileList implements Serializable {


  private List<String>  files                  = null;
  File dir ;
  FilenameFilter filter;

  public FileList(File _dir, FilenameFilter _filter) {
      this.dir = _dir;
      this.filter = _filter;
  }

  public void load() {

      synchronized (this) {
          destroy();
          String[] fls = dir.list(filter);
          Arrays.sort(fls);
          files = Collections.synchronizedList(new ArrayList<String>(Arrays.asList(fls)));
      }

  }


  public synchronized void dump() {
      for (Iterator iter = files.iterator(); iter.hasNext(); ) {
          FileAdapterController.log((String) iter.next());
      }
  }

  /**
   * Returns and removes the first name, so [a.xml, b.xml] yields a.xml and leaves [b.xml]; returns
   * null when the list is empty or not loaded.
   */
  public synchronized String getOne() {
      String name = null;

      if (files != null && files.size() > 0) {
          name = new String(files.get(0));
          files.remove(name);
      }

      return name;
  }

  public synchronized void destroy() {
      while (files != null && files.size() > 0) {
          files.remove(files.get(0));
      }
      files = null;
  }

  public synchronized int size() {
      return files.size();
  }

  public boolean isEmpty() {
     return files.isEmpty();
  }
}
