// Stand-in for the two CRM login services the session pools use, on one HTTP port:
// - on-demand login: GET <any path>?command=login with headers UserName and Password answers 200
//   with Set-Cookie: JSESSIONID=<new id> when they match a known user, else 401;
// - on-premise SOAP endpoint: a POSTed SOAP request whose header holds UsernameToken and
//   PasswordText of a known user is answered by a SOAP header SessionToken with a new id, else by a
//   SOAP fault.
// It also answers requests sent to it as an HTTP proxy (absolute request URIs).
// Run: java -cp 'target/classes:target/lib/*' standin.crm.CrmServices <port> <user>=<password> ...
package standin.crm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

public class CrmServices {
    private static final Map<String, String> users = new HashMap<String, String>();

    public static void main(String[] args) throws Exception {
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            users.put(pair[0], pair[1]);
        }
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
        System.out.println("CRM services stand-in on port " + args[0] + " for " + users.keySet());
        while (true) {
            try (Socket socket = server.accept()) {
                handle(socket);
            } catch (Exception e) {
                System.out.println("Request failed: " + e);
            }
        }
    }

    private static boolean known(String user, String password) {
        return user != null && password != null && password.equals(users.get(user));
    }

    /** One HTTP/1.1 request per connection; header names are kept as sent (Set-Cookie). */
    private static void handle(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        String[] requestLine = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<String, String>();
        for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        OutputStream out = socket.getOutputStream();
        if ("GET".equals(requestLine[0]) && "command=login".equals(new URI(requestLine[1]).getQuery())) {
            String user = headers.get("username");
            if (known(user, headers.get("password"))) {
                String id = UUID.randomUUID().toString();
                System.out.println("OD login of " + user + ": JSESSIONID " + id);
                out.write(("HTTP/1.1 200 OK\r\nSet-Cookie: JSESSIONID=" + id + "; Path=/\r\nContent-Length: 0\r\n"
                           + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            } else {
                System.out.println("OD login refused for " + user);
                out.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            out.flush();
            return;
        }
        // The body length comes only from Content-Length, so a request sent chunked reads here as
        // an empty body, unlike an HTTP/1.1 server, which must accept chunked request bodies.
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        in.readFully(body);
        MimeHeaders mime = new MimeHeaders();
        mime.addHeader("Content-Type", headers.get("content-type"));
        SOAPMessage request = MessageFactory.newInstance().createMessage(mime, new ByteArrayInputStream(body));
        String user = null;
        String password = null;
        for (Iterator it = request.getSOAPHeader().getChildElements(); it.hasNext();) {
            Object child = it.next();
            if (child instanceof SOAPElement) {
                SOAPElement e = (SOAPElement) child;
                if ("UsernameToken".equals(e.getLocalName())) {
                    user = e.getValue();
                } else if ("PasswordText".equals(e.getLocalName())) {
                    password = e.getValue();
                }
            }
        }
        SOAPMessage response = MessageFactory.newInstance().createMessage();
        String status = "200 OK";
        if (known(user, password)) {
            String token = UUID.randomUUID().toString();
            response.getSOAPHeader().addChildElement("SessionToken", "sbh", "http://siebel.com/webservices").addTextNode(token);
            System.out.println("OP login of " + user + ": SessionToken " + token);
        } else {
            response.getSOAPBody().addFault(response.getSOAPPart().getEnvelope().createName("Client", "SOAP-ENV",
                "http://schemas.xmlsoap.org/soap/envelope/"), "Login failed for " + user);
            System.out.println("OP login refused for " + user);
            status = "500 Internal Server Error";
        }
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        response.writeTo(xml);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: " + xml.size()
                   + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        xml.writeTo(out);
        out.flush();
    }

    private static String readLine(DataInputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.US_ASCII);
    }
}
