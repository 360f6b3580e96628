/*
 * Stand-in for the web cache's config server (the maker's back end, which can't be had).
 * Serves a folder on 127.0.0.1: a POST to /config answers {"code":200,"data":<folder/config.json>},
 * as ConfigService.requestMasterConfig reads it; a GET serves the named file of the folder (module zips).
 * Run from the command line: java -cp target/classes stubs.ConfigServer <folder> [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigServer implements HttpHandler {

    public static final String CONFIG_PATH = "/config";
    public static final String CONFIG_FILE = "config.json";

    private final File folder;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ConfigServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port + path */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** "METHOD path" of every request so far. */
    public List<String> requests() {
        return new ArrayList<String>(requests);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        byte[] body;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod()) && CONFIG_PATH.equals(path)) {
            String config = new String(Files.readAllBytes(new File(folder, CONFIG_FILE).toPath()), "UTF-8");
            body = ("{\"code\":200,\"data\":" + config + "}").getBytes("UTF-8");
        } else {
            File file = new File(folder, path);
            if ("GET".equals(exchange.getRequestMethod()) && file.isFile()
                    && file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = new byte[0];
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        ConfigServer configServer = new ConfigServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        configServer.start();
        System.out.println("config: " + configServer.url(CONFIG_PATH));
    }
}
