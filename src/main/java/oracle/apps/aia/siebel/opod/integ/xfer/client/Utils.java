package oracle.apps.aia.siebel.opod.integ.xfer.client;

import java.io.File;

public class Utils {
    

    /**
     * Checks to see if a string is empty.
     * 
     * @param aStr
     *            input string to check
     * @return true if empty false otherwise
     */
    public static boolean isEmpty (String aStr) {

        if (aStr == null) {
            return true;
        } else if ((aStr != null && aStr.trim().length() <= 0)) {
            return true;
        }

        return false;
    }
    
    /**
     * Check for a directory.
     * 
     * @param path
     * @return true/false.
     */
    public static boolean isDirectory (String path) {
        File file = new File(path);

        if (file.exists() && file.isDirectory()) {
            return true;
        }

        return false;
    }
    
    /**
     * Makes a directory.
     * 
     * @param dir
     * @return true if the directory exists or was created
     */
    public static boolean mkdir (String dir) {

        File file = new File(dir);
        boolean exists = false;

        exists = file.exists() && file.isDirectory();

        if (!exists) {
            return file.mkdir();
        }

        return exists;
    }
    

}
