// Stand-in for the cloud-scan service: a small HTTP server on the loopback interface that judges
// each posted app from a threat list file. Each line of the list is
//   key <TAB> level <TAB> virus name <TAB> summary lines joined by '|'
// where key is an APK MD5 or a package name ('#' starts a comment). An app matching no line is
// clean (level 0). The file is read again for every request.
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CloudScanServer extends LoopbackServer {

    private final File threatList;

    public CloudScanServer(File threatList) {
        this.threatList = threatList;
    }

    /**
     * Binds a free port on 127.0.0.1 and serves on a daemon thread; returns the scan URL.
     */
    public String start() throws IOException {
        listen("CloudScanServer");
        return url("/scan");
    }

    @Override
    protected void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        byte[] body = readBody(in);
        String status = "200 OK";
        String reply;
        try {
            reply = judge(new JSONObject(new String(body, "UTF-8"))).toString();
        } catch (Exception e) {
            status = "400 Bad Request";
            reply = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        respondJson(socket, status, reply);
    }

    private JSONObject judge(JSONObject request) throws Exception {
        Map<String, String[]> threats = loadThreats();
        JSONArray apps = request.getJSONArray("apps");
        JSONArray results = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            String pkg = app.optString("package");
            String md5 = app.optString("md5").toLowerCase(Locale.US);
            String key = threats.containsKey(md5) ? md5 : pkg;
            String[] entry = threats.get(key);
            JSONObject result = new JSONObject();
            result.put("package", pkg);
            result.put("md5", md5);
            JSONArray summary = new JSONArray();
            if (entry != null) {
                result.put("level", Integer.parseInt(entry[1].trim()));
                result.put("virus_name", entry.length > 2 ? entry[2] : "");
                if (entry.length > 3) {
                    for (String part : entry[3].split("\\|")) {
                        summary.put(part);
                    }
                }
                result.put("threat_id", key);
            } else {
                result.put("level", 0);
                result.put("virus_name", "");
                result.put("threat_id", md5);
            }
            result.put("summary", summary);
            results.put(result);
        }
        return new JSONObject().put("results", results);
    }

    private Map<String, String[]> loadThreats() throws IOException {
        Map<String, String[]> threats = new HashMap<String, String[]>();
        if (!threatList.exists()) {
            return threats;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(threatList), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] entry = line.split("\t");
                if (entry.length >= 2) {
                    String key = entry[0].trim();
                    threats.put(key.matches("[0-9a-fA-F]{32}") ? key.toLowerCase(Locale.US) : key, entry);
                }
            }
        } finally {
            reader.close();
        }
        return threats;
    }
}
