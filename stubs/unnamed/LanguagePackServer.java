// Stand-in for the language-pack server: a small HTTP server on the loopback interface that
// serves the packs in a folder. Each pack is a strings XML file named <locale>.xml (e.g.
// de_DE.xml). GET .../packages answers the pack list as LanguageManager reads it: a JSON array of
// {lang, name, url, token} with the pack's download URL on this server and its MD5 as token;
// GET /packs/<file> answers the file. Point PackageListUrl.serverAddress at start()'s address.
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

public class LanguagePackServer extends LoopbackServer {

    private final File folder;
    private String address;

    public LanguagePackServer(File folder) {
        this.folder = folder;
    }

    /**
     * Binds a free port on 127.0.0.1 and serves on a daemon thread; returns the server address.
     */
    public String start() throws IOException {
        listen("LanguagePackServer");
        address = url("");
        return address;
    }

    @Override
    protected void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String requestLine = readLine(in);
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            // headers are not needed
        }
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        String path = parts.length > 1 ? parts[1] : "";
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        byte[] data = null;
        String type = "application/octet-stream";
        if (parts.length > 1 && "GET".equals(parts[0])) {
            if (path.endsWith("/packages")) {
                data = packageList().getBytes("UTF-8");
                type = "application/json";
            } else if (path.startsWith("/packs/")) {
                File file = new File(folder, path.substring("/packs/".length()));
                if (file.isFile() && file.getParentFile().equals(folder)) {
                    data = read(file);
                    type = "text/xml";
                }
            }
        }
        OutputStream out = socket.getOutputStream();
        if (data == null) {
            data = "Not Found".getBytes("UTF-8");
            out.write(("HTTP/1.1 404 Not Found\r\nContent-Type: text/plain\r\nContent-Length: " + data.length
                    + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        } else {
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + data.length
                    + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        }
        out.write(data);
        out.flush();
    }

    private String packageList() throws IOException {
        JSONArray list = new JSONArray();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (!file.isFile() || !name.endsWith(".xml")) {
                    continue;
                }
                String lang = name.substring(0, name.length() - 4);
                String[] codes = lang.split("_");
                Locale locale = new Locale(codes[0], codes.length > 1 ? codes[1] : "");
                try {
                    JSONObject pack = new JSONObject();
                    pack.put("lang", lang);
                    pack.put("name", locale.getDisplayName(locale));
                    pack.put("url", address + "/packs/" + name);
                    pack.put("token", md5(read(file)));
                    list.put(pack);
                } catch (JSONException e) {
                    throw new IOException(e.toString());
                }
            }
        }
        return list.toString();
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return NetworkBitmapLoader.readAll(in);
        } finally {
            in.close();
        }
    }

    private static String md5(byte[] data) throws IOException {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }
}
