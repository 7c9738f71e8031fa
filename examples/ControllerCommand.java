// Sends the command named on the command line (suspend, resume, shutdown or start) to the
// command server of a running controller and prints the answer.
// Run: java -cp 'target/classes:target/lib/*' examples/ControllerCommand.java suspend
import oracle.apps.aia.siebel.client.Client;

public class ControllerCommand {
    public static void main(String[] args) throws Exception {
        Client client = new Client();
        String command = args[0];
        boolean answer;
        if (command.equalsIgnoreCase("suspend")) {
            answer = client.suspend();
        } else if (command.equalsIgnoreCase("resume")) {
            answer = client.resume();
        } else if (command.equalsIgnoreCase("shutdown")) {
            answer = client.shutdown();
        } else {
            answer = client.send(command.toUpperCase());
        }
        System.out.println(command + ": " + answer);
    }
}
