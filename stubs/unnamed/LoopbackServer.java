// Shared plumbing of the loopback stand-in servers: binds a free port on 127.0.0.1 and answers each
// connection in turn on a daemon thread until stopped; the subclass handles one connection.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public abstract class LoopbackServer {

    private ServerSocket serverSocket;

    /**
     * Binds a free port on 127.0.0.1 and serves on a daemon thread of the given name.
     */
    protected void listen(String name) throws IOException {
        final ServerSocket server = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        serverSocket = server;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        try {
                            handle(socket);
                        } finally {
                            socket.close();
                        }
                    } catch (IOException e) {
                        // closed or a broken connection: the loop condition decides
                    }
                }
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    protected abstract void handle(Socket socket) throws IOException;

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * "http://127.0.0.1:port" followed by the path.
     */
    protected String url(String path) {
        return "http://127.0.0.1:" + getPort() + path;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /**
     * One line without its CR/LF, or null at the end of the stream.
     */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }

    /**
     * Reads the header lines up to the blank one, then the body their Content-Length gives.
     */
    static byte[] readBody(InputStream in) throws IOException {
        int length = 0;
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(line.substring(colon + 1).trim());
            }
        }
        byte[] body = new byte[length];
        int off = 0;
        int n;
        while (off < length && (n = in.read(body, off, length - off)) > 0) {
            off += n;
        }
        return off == length ? body : Arrays.copyOf(body, off);
    }

    /**
     * Writes an HTTP/1.1 answer with the given status ("200 OK") and JSON body; the connection then closes.
     */
    static void respondJson(Socket socket, String status, String json) throws IOException {
        byte[] bytes = json.getBytes("UTF-8");
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(bytes);
        out.flush();
    }
}
