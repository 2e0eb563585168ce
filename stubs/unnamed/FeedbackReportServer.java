// Stand-in for the feedback/crash report server: a small HTTP server on the loopback interface
// that takes the form posts of ReportSender (crash reports, feedback forms, statistics), decodes
// their fields and keeps them in arrival order; each report is also written to a file in the
// given folder. Point ConfigHolder.serverUrl at the address start() returns.
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FeedbackReportServer extends LoopbackServer {

    private final File folder;
    private final LinkedBlockingQueue<Map<String, String>> reports = new LinkedBlockingQueue<Map<String, String>>();
    private int count;

    public FeedbackReportServer(File folder) {
        this.folder = folder;
    }

    /**
     * Binds a free port on 127.0.0.1 and serves on a daemon thread; returns the report URL.
     */
    public String start() throws IOException {
        folder.mkdirs();
        listen("FeedbackReportServer");
        return url("/report");
    }

    /**
     * The next report received, or null when none arrives in time.
     */
    public Map<String, String> takeReport(long timeoutMs) throws InterruptedException {
        return reports.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String requestLine = readLine(in);
        byte[] body = readBody(in);
        int status;
        String answer;
        if (requestLine != null && requestLine.startsWith("POST ")) {
            Map<String, String> fields = new LinkedHashMap<String, String>();
            for (String pair : new String(body, "UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            save(fields);
            reports.add(fields);
            status = 200;
            answer = "OK";
        } else {
            status = 405;
            answer = "POST only";
        }
        byte[] data = answer.getBytes("UTF-8");
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Method Not Allowed")
                + "\r\nContent-Type: text/plain\r\nContent-Length: " + data.length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(data);
        out.flush();
    }

    private synchronized void save(Map<String, String> fields) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            sb.append(field.getKey()).append(": ").append(field.getValue()).append('\n');
        }
        FileOutputStream out = new FileOutputStream(new File(folder, "report-" + (++count) + ".txt"));
        try {
            out.write(sb.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
