/*
 * Accepts file names that end with the pattern after the name is lowercased; the directory is
 * ignored, and a pattern containing uppercase letters matches nothing.
 */
package oracle.apps.aia.siebel;

import java.io.File;
import java.io.FilenameFilter;

public class FACFilter implements FilenameFilter {
  private String _pattern = null;

  public FACFilter(String pattern) {
    _pattern     = pattern;
  }

  public boolean accept(File dir, String name) {
      return name.toLowerCase().endsWith(_pattern);
  }
}
