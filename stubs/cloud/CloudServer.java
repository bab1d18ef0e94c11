/*
 * Stand-in for the cloud server, on 127.0.0.1 port 80 (the hosts file beside it maps notify.example
 * and ecu.example there). It answers the notification API as NotificationService speaks it and the
 * ECU data upload; messages are queued per serial number with queueMessage. Every answer is computed
 * from what it holds.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudServer {
    private static CloudServer sRunning = null;

    private final HttpServer server;
    private final File uploadDir;
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, JSONObject> messages = new LinkedHashMap<String, JSONObject>();
    private final List<String> unread = new ArrayList<String>();
    private long nextId = 1000;

    private CloudServer() throws IOException {
        uploadDir = Files.createTempDirectory("cloud-upload").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server, or gives the one already running in this process. */
    public static synchronized CloudServer start() throws IOException {
        if (sRunning == null)
            sRunning = new CloudServer();
        return sRunning;
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.server.stop(0);
            sRunning = null;
        }
    }

    /** Where the ECU uploads are stored, as {sn}/{path}. */
    public File getUploadDir() {
        return uploadDir;
    }

    /** Queues an unread message for sn; time as yyyy-MM-dd'T'HH:mm:ss'Z'. Gives its message id. */
    public synchronized String queueMessage(String sn, String msgType, String time, String body) throws Exception {
        String msgId = String.valueOf(nextId++);
        JSONObject m = new JSONObject();
        m.put("Id", String.valueOf(nextId++));
        m.put("MsgId", msgId);
        m.put("From", "cloud");
        m.put("To", sn);
        m.put("MsgType", msgType);
        m.put("Time", time);
        m.put("Body", body);
        messages.put(msgId, m);
        unread.add(msgId);
        return msgId;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/", -1);
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = readAll(ex.getRequestBody());
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            String route = parts.length > 2 ? parts[1] + "/" + parts[2] : "";
            if (route.equals("auth/login") && parts.length == 4) {
                String form = new String(body, "UTF-8");
                String clientId = form.startsWith("encrypted=false&data=")
                        ? form.substring("encrypted=false&data=".length()) : "";
                if (clientId.isEmpty() || parts[3].isEmpty()) {
                    answer.put("code", 1).put("msg", "invalid client.").put("sid", "");
                } else {
                    String sid = Long.toHexString(Double.doubleToLongBits(Math.random())) + (nextId++);
                    sessions.put(sid, parts[3]);
                    answer.put("code", 0).put("msg", "ok.").put("sid", sid);
                }
            } else if (route.equals("msg/pull") && parts.length == 4 && sessions.containsKey(parts[3])) {
                JSONArray ids = new JSONArray();
                for (String id : unread)
                    if (messages.get(id).getString("To").equals(sessions.get(parts[3])))
                        ids.put(id);
                answer.put("code", 0).put("msg", "ok.").put("msgids", ids);
            } else if (route.equals("msg/read") && parts.length == 5 && sessions.containsKey(parts[3])) {
                JSONArray data = new JSONArray();
                JSONObject m = messages.get(parts[4]);
                if (m != null && m.getString("To").equals(sessions.get(parts[3])))
                    data.put(m);
                answer.put("code", 0).put("msg", "ok.").put("data", data);
            } else if (route.equals("msg/readout") && parts.length == 4 && sessions.containsKey(parts[3])) {
                String form = URLDecoder.decode(new String(body, "UTF-8"), "UTF-8");
                JSONArray ids = new JSONArray(form.substring(form.indexOf('=') + 1));
                for (int i = 0; i < ids.length(); i++)
                    unread.remove(ids.getString(i));
                answer.put("code", 0).put("msg", "ok.");
            } else if (route.equals("ecu/upload") && parts.length == 5) {
                String path = query != null && query.startsWith("path=")
                        ? URLDecoder.decode(query.substring(5), "UTF-8") : "";
                if (parts[3].isEmpty() || parts[4].isEmpty() || path.isEmpty() || path.contains("..")) {
                    answer.put("code", 1).put("msg", "invalid session.");
                } else {
                    File target = new File(new File(uploadDir, parts[4]), path);
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        out.write(body);
                    }
                    answer.put("code", 0).put("msg", "ok.").put("hashid", md5(Files.readAllBytes(target.toPath())));
                }
            } else {
                status = 404;
                answer.put("code", 1).put("msg", "not found.");
            }
        } catch (Exception e) {
            status = 500;
            answer = new JSONObject();
        }
        byte[] out = answer.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0)
            buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data))
            sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
