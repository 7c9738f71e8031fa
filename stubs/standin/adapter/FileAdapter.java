// Stand-in for the BPEL file adapter: it takes (moves away) every file that appears in the
// controller's internal_app_dir, as the adapter does when it reads a message.
// Run: java -cp 'target/classes:target/lib/*' standin.adapter.FileAdapter <internal_app_dir> <taken_dir>
package standin.adapter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileAdapter {
    public static void main(String[] args) throws Exception {
        File internal = new File(args[0]);
        File taken = new File(args[1]);
        taken.mkdirs();
        while (true) {
            File[] files = internal.listFiles(File::isFile);
            if (files != null) {
                for (File f : files) {
                    Files.move(f.toPath(), new File(taken, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("Took " + f.getName());
                }
            }
            Thread.sleep(500);
        }
    }
}
