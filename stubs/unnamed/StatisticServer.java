// Stand-in for the statistics server of the statistics SDK: a small HTTP server on the loopback
// interface that keeps every record StatisticProvider posts (a JSON array of records) and answers
// 200. Point the app at it with the setting "server_url" of the preferences "statistic_sdk".
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StatisticServer {
    private final List<JSONObject> records = new ArrayList<JSONObject>();
    private ServerSocket serverSocket;

    /**
     * Binds a free port on 127.0.0.1 and serves on a daemon thread; returns the upload URL.
     */
    public String start() throws IOException {
        serverSocket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        Socket socket = serverSocket.accept();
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
        }, "StatisticServer");
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/statistics";
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /**
     * Every record kept so far, oldest first.
     */
    public synchronized List<JSONObject> getRecords() {
        return new ArrayList<JSONObject>(records);
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        int length = 0;
        String line;
        while (!(line = readLine(in)).isEmpty()) {
            if (line.toLowerCase(Locale.US).startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) break;
            read += n;
        }
        String status = "200 OK";
        try {
            JSONArray array = new JSONArray(new String(body, "UTF-8"));
            synchronized (this) {
                for (int i = 0; i < array.length(); i++) {
                    records.add(array.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            status = "400 Bad Request";
        }
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') buffer.write(c);
        }
        return buffer.toString("UTF-8");
    }
}
