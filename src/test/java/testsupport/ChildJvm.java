/*
 * Starts programs as separate java processes with this JVM's class path and the test database URL.
 * Each process writes stdout and stderr into one file whose folder is its working directory, and
 * tests poll those files with read and await. An instance holds the processes it started until
 * stopAll kills them. The static helpers make fresh folders under target/child-runs, write configs
 * from shipped ones, and place files by rename.
 */
package testsupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/** Programs run as users run them: each in its own JVM, on the test database. */
public final class ChildJvm {
    private final List<Process> started = new ArrayList<Process>();

    /**
     * Relative paths in a child's arguments and config resolve inside the test folder. The -D
     * setting comes before the main class, which makes it a system property of the child rather
     * than a program argument.
     */
    public Process start(File output, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("-Dcrmod.db.url=" + TestDatabase.URL);
        cmd.add(mainClass);
        for (String a : args) {
            cmd.add(a);
        }
        Process p = new ProcessBuilder(cmd).directory(output.getParentFile()).redirectErrorStream(true)
                .redirectOutput(output).start();
        started.add(p);
        return p;
    }

    /** Starts the CRM services stand-in on port 18080 (the sample endpoints) for the given users. */
    public File crmServices(String name, String... users) throws Exception {
        File out = new File(dir(name), "services.out");
        String[] args = new String[users.length + 1];
        // The port comes first, then the user=password pairs, which is the order the services'
        // main reads them in.
        args[0] = "18080";
        System.arraycopy(users, 0, args, 1, users.length);
        start(out, "standin.crm.CrmServices", args);
        // This waits for the line the services print after binding the port, so callers can
        // connect as soon as it returns.
        await("CRM services up", 10000, () -> read(out).contains("stand-in on port"));
        return out;
    }

    public void stopAll() throws InterruptedException {
        for (Process p : started) {
            // Waiting after each kill releases the child's ports and open files before the next
            // test. Clearing the list makes a second call do nothing.
            p.destroyForcibly().waitFor();
        }
        started.clear();
    }

    /** A fresh, empty directory under target/. */
    public static File dir(String name) throws Exception {
        File d = new File("target/child-runs/" + name).getAbsoluteFile();
        if (d.exists()) {
            // Reverse order puts children before their parents (d/x/f, d/x, d), so each directory
            // is empty when it is deleted. d itself is then made again.
            Files.walk(d.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(f -> f.toFile().delete());
        }
        d.mkdirs();
        return d;
    }

    /** The shipped controller config with the test's directories and the given overrides. */
    public static File controllerConfig(File dir, String... keyValues) throws Exception {
        for (String sub : new String[] {"external", "internal", "logs"}) {
            new File(dir, sub).mkdirs();
        }
        String[] testKeys = {"external_app_dir", new File(dir, "external").getPath(),
                             "internal_app_dir", new File(dir, "internal").getPath(),
                             "fac_log_path", new File(dir, "logs").getPath(), "poll_interval", "200"};
        return config("config/fac.properties", new File(dir, "fac.properties"), testKeys, keyValues);
    }

    /** Writes a shipped settings file to target with the test's keys, then the overrides, set. */
    public static File config(String shipped, File target, String[] testKeys, String... overrides) throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(shipped)) {
            p.load(in);
        }
        // The test keys are set first and the overrides second, so an override wins for the same
        // key. Each array is read as key, value pairs.
        for (String[] keyValues : new String[][] {testKeys, overrides}) {
            for (int i = 0; i < keyValues.length; i += 2) {
                p.setProperty(keyValues[i], keyValues[i + 1]);
            }
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            p.store(out, null);
        }
        return target;
    }

    /** Writes text beside f's folder, then renames it into place, so a poller never sees it half written. */
    public static void write(File f, String text) throws Exception {
        // For f = dir/internal/a.xml the temporary file is dir/a.xml.part, outside the folder
        // being polled.
        File tmp = new File(f.getParentFile().getParentFile(), f.getName() + ".part");
        Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
        tmp.renameTo(f);
    }

    public static String read(File f) throws Exception {
        // A missing file reads as an empty string, so awaits may poll before the child has created
        // its output.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    public static void await(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the clock, so one that is already true returns at once.
        // A false one is retried every 100 ms until the deadline passes, and then fail throws
        // AssertionError.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for: " + what);
            }
            Thread.sleep(100);
        }
    }
}
