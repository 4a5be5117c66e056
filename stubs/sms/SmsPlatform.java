// Stand-in for the third-party SMS platform server (the real one can't be reached here).
// JDK only. Run: java stubs/sms/SmsPlatform.java PORT
// Listens on 127.0.0.1:PORT, accepts POST on any path with a JSON body like
// {"accesskey":"k","phoneNumbers":["13800138000"],"templateParams":["123456"],"signatureCode":"s","strategyCode":"","templateCode":"t"}
// and prints one line per phone: SMS to <phone>: <templateParams joined by ","> (template <templateCode>).
// Without phoneNumbers or accesskey it sends nothing and replies HTTP 200 with "success":false.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsPlatform {

    private static final String STR = "\"((?:[^\"\\\\]|\\\\.)*)\"";

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SmsPlatform::handle);
        server.start();
        System.out.println("SmsPlatform listening on " + port);
        System.out.flush();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String> phones = stringArray(body, "phoneNumbers");
            String reply;
            if (phones == null || phones.isEmpty()) {
                reply = "{\"success\":false,\"code\":400,\"msg\":\"phoneNumbers required\"}";
            } else if (stringField(body, "accesskey").isEmpty()) {
                reply = "{\"success\":false,\"code\":401,\"msg\":\"accesskey required\"}";
            } else {
                List<String> params = stringArray(body, "templateParams");
                String joined = params == null ? "" : String.join(",", params);
                String template = stringField(body, "templateCode");
                for (String phone : phones) {
                    System.out.println("SMS to " + phone + ": " + joined + " (template " + template + ")");
                }
                System.out.flush();
                String requestId = UUID.randomUUID().toString().replace("-", "");
                reply = "{\"success\":true,\"code\":200,\"msg\":\"success\",\"data\":{\"requestId\":\"" + requestId + "\"}}";
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    /** Strings of the array field "name", or null when the field is absent. */
    private static List<String> stringArray(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\\[(.*?)\\]", Pattern.DOTALL).matcher(body);
        if (!m.find()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        Matcher s = Pattern.compile(STR).matcher(m.group(1));
        while (s.find()) {
            list.add(unescape(s.group(1)));
        }
        return list;
    }

    /** Value of the string field "name", or "" when absent. */
    private static String stringField(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*" + STR).matcher(body);
        return m.find() ? unescape(m.group(1)) : "";
    }

    private static String unescape(String s) {
        return s.replace("\\\"", "\"").replace("\\/", "/").replace("\\\\", "\\");
    }
}
