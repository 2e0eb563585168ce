// Stand-in for the charge locker's config server (an ad service that can't be had here): a small
// HTTP server on the loopback interface that answers GET ...?product=<type value> from the file
// lockercfg.json in the folder it is given. The file is a JSON array of locker configs, each naming
// its product in "product"; it is read again for every request. The answer is
// {"result":{"status":1,"time":<s>},"lockercfg":[that product's configs]}, or status 0 with an
// error code and message when the file has none for it. Point the app at it with the setting
// "server_url" of the preferences "charge_locker".
package unnamed;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class LockerConfigServer extends LoopbackServer {

    private final File configFile;

    public LockerConfigServer(File folder) {
        this.configFile = new File(folder, "lockercfg.json");
    }

    /**
     * Binds a free port on 127.0.0.1 and serves on a daemon thread; returns the config URL.
     */
    public String start() throws IOException {
        listen("LockerConfigServer");
        return url("/lockercfg");
    }

    @Override
    protected void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String requestLine = readLine(in);
        readBody(in);
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        String status = "200 OK";
        String reply;
        try {
            reply = answer(Uri.parse(parts[1]).getQueryParameter("product")).toString();
        } catch (Exception e) {
            status = "500 Internal Server Error";
            reply = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        respondJson(socket, status, reply);
    }

    private JSONObject answer(String product) throws Exception {
        JSONArray configs = new JSONArray(FileUtils.readFileToString(configFile));
        JSONArray found = new JSONArray();
        for (int i = 0; i < configs.length(); i++) {
            JSONObject config = configs.getJSONObject(i);
            if (config.optString("product").equals(product)) {
                found.put(config);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("result", new JSONObject().put("status", found.length() > 0 ? 1 : 0)
                .put("time", System.currentTimeMillis() / 1000));
        if (found.length() > 0) {
            reply.put("lockercfg", found);
        } else {
            reply.put("errorcode", 404).put("msg", "no locker config for product " + product);
        }
        return reply;
    }
}
