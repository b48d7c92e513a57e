package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the app's backend (POST /V1/getAppVersion, GET of the APK) and OSS storage
 * (PUT /<bucket>/<key>), which can't be had here.
 */
public class StandInServer {
    private final HttpServer server;

    /** release: the newest release's JSON, read at each version check; its APK is manor.apk beside it. */
    public StandInServer(int port, File release, File storage) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File apk = new File(release.getParentFile(), "manor.apk");
            byte[] body = new byte[0];
            int status = 200;
            if ("PUT".equals(exchange.getRequestMethod())) {
                byte[] data = exchange.getRequestBody().readAllBytes();
                File object = new File(storage, path);
                object.getParentFile().mkdirs();
                Files.write(object.toPath(), data);
                exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(Arrays.hashCode(data)) + "\"");
            } else if ("/V1/getAppVersion".equals(path)) {
                String newest = new String(Files.readAllBytes(release.toPath()), StandardCharsets.UTF_8).trim();
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                boolean newer = Integer.parseInt(form.replaceAll(".*\\bcode=(\\d+).*", "$1"))
                        < Integer.parseInt(newest.replaceAll(".*\"code\":(\\d+).*", "$1"));
                String data = !newer ? "null" : newest.substring(0, newest.length() - 1)
                        + ",\"package_url\":\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/manor.apk\"}";
                body = ("{\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            } else if ("/manor.apk".equals(path) && apk.isFile()) {
                body = Files.readAllBytes(apk.toPath());
            } else {
                status = 404;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
