package oracle.apps.aia.siebel.opod.integ.xfer.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a pass phrase typed after a prompt.
 */
public class PasswordField {

    /**
     * Shows the prompt and reads one line. Returns null at the end of input.
     */
    public static char[] getPassword(InputStream in, String prompt) throws IOException {
        System.out.print(prompt);
        System.out.flush();

        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c = in.read();
        if (c == -1) {
            return null;
        }
        while (c != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
            c = in.read();
        }
        return line.toString().toCharArray();
    }
}
