// Stand-in for the statistics server of the statistics SDK: a small HTTP server on the loopback
// interface that keeps every record StatisticProvider posts (a JSON array of records) and answers
// 200. Point the app at it with the setting "server_url" of the preferences "statistic_sdk".
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class StatisticServer extends LoopbackServer {
    private final List<JSONObject> records = new ArrayList<JSONObject>();

    /**
     * Binds a free port on 127.0.0.1 and serves on a daemon thread; returns the upload URL.
     */
    public String start() throws IOException {
        listen("StatisticServer");
        return url("/statistics");
    }

    /**
     * Every record kept so far, oldest first.
     */
    public synchronized List<JSONObject> getRecords() {
        return new ArrayList<JSONObject>(records);
    }

    @Override
    protected void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        byte[] body = readBody(in);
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
    }}
