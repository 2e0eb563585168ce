// Stand-in for the recovery-mail server (an SMTP host the app cannot reach here): a small SMTP
// receiver on loopback that accepts the messages EmailSender sends and keeps them for reading.
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class LocalMailServer extends LoopbackServer {

    public static class Message {
        public final String recipient;
        public final String content;

        Message(String recipient, String content) {
            this.recipient = recipient;
            this.content = content;
        }
    }

    private final List<Message> messages = new ArrayList<Message>();

    public LocalMailServer() throws IOException {
        listen("local-mail-server");
    }

    /**
     * "host:port" of this server, for the app's mail server setting.
     */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    public synchronized List<Message> getMessages() {
        return new ArrayList<Message>(messages);
    }

    public void close() throws IOException {
        stop();
    }

    @Override
    protected void handle(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        OutputStream out = socket.getOutputStream();
        reply(out, "220 localhost ready");
        String recipient = null;
        String line;
        while ((line = in.readLine()) != null) {
            String upper = line.toUpperCase();
            if (upper.startsWith("HELO") || upper.startsWith("EHLO") || upper.startsWith("MAIL FROM:")) {
                reply(out, "250 OK");
            } else if (upper.startsWith("RCPT TO:")) {
                recipient = line.substring(8).trim().replace("<", "").replace(">", "");
                reply(out, "250 OK");
            } else if (upper.equals("DATA")) {
                if (recipient == null) {
                    reply(out, "503 need RCPT");
                    continue;
                }
                reply(out, "354 end with .");
                StringBuilder content = new StringBuilder();
                while ((line = in.readLine()) != null && !line.equals(".")) {
                    content.append(line.startsWith("..") ? line.substring(1) : line).append("\n");
                }
                synchronized (this) {
                    messages.add(new Message(recipient, content.toString()));
                }
                reply(out, "250 queued");
            } else if (upper.equals("QUIT")) {
                reply(out, "221 bye");
                return;
            } else {
                reply(out, "500 unknown command");
            }
        }
    }

    private static void reply(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes("UTF-8"));
        out.flush();
    }
}
