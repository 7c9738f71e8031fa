// Stand-in for the transaction-log transfer server, written from FileTransferClient's side of the
// protocol. Per connection: sends a fresh key, reads it back with the object type encrypted under
// it (DES), answers one line, then serves each file of the outbox folder (FILE_XFR_START, name,
// content line by line, FILE_XFR_END), moving it to outbox/Sent once the client says OK; while
// idle it sends PING_CMD and expects Alive.
// Run: java -cp 'target/classes:target/lib/*' standin.xfer.TransferServer <port> <outbox> [<keystore> <storepass>]
// With a JKS key store (server.private) it serves over SSL.
package standin.xfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import oracle.apps.aia.siebel.opod.integ.xfer.client.DESCryptor;

public class TransferServer {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        File outbox = new File(args[1]);
        ServerSocket server;
        if (args.length > 3) {
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(new FileInputStream(args[2]), args[3].toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, args[3].toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = ssl.getServerSocketFactory().createServerSocket(port);
        } else {
            server = new ServerSocket(port);
        }
        System.out.println("Serving " + outbox + " on port " + port + (args.length > 3 ? " (SSL)" : ""));
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket, outbox)).start();
        }
    }

    private static void serve(Socket socket, File outbox) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            byte[] keyBytes = new byte[8];
            new SecureRandom().nextBytes(keyBytes);
            String key = HexFormat.of().formatHex(keyBytes);
            out.writeUTF(key);
            out.flush();
            if (!key.equals(in.readUTF())) {
                throw new IllegalStateException("client did not echo the key");
            }
            String objectType = new DESCryptor(key).decrypt(in.readUTF());
            System.out.println("Login for object type: " + objectType);
            out.writeUTF("Logged in for object type " + objectType);
            out.flush();
            File sent = new File(outbox, "Sent");
            sent.mkdirs();
            while (true) {
                File[] files = outbox.listFiles(File::isFile);
                if (files == null || files.length == 0) {
                    out.writeUTF("PING_CMD");
                    out.flush();
                    System.out.println("Ping answered: " + in.readUTF());
                    Thread.sleep(1000);
                    continue;
                }
                Arrays.sort(files);
                for (File f : files) {
                    out.writeUTF("FILE_XFR_START");
                    out.writeUTF(f.getName());
                    List<String> lines = Files.readAllLines(f.toPath());
                    for (String line : lines) {
                        out.writeUTF(line + "\n");
                    }
                    out.writeUTF("FILE_XFR_END");
                    out.flush();
                    String answer = in.readUTF();
                    System.out.println("Client answered " + answer + " for " + f.getName());
                    if ("OK".equals(answer)) {
                        Files.move(f.toPath(), new File(sent, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Connection ended: " + e);
        }
    }
}
