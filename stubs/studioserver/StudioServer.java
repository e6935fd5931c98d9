package studioserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the studio's server, which can't be had here: a small HTTP server on 127.0.0.1, on
 * a port chosen when it starts. The "ServerBaseUrl" meta-data points at getBaseUrl().
 * GET /cds/1x1.png?&lt;event&gt; answers 200 and keeps each query it got, so a run can read what
 * arrived; setStatus makes it answer another code, standing for a server that refuses.
 * GET /more/&lt;app&gt;/&lt;language&gt;/&lt;udid&gt;/?...&amp;v=2 answers the more-games feed of
 * moregames.json, its image addresses ({base}) pointing at this server, which serves those
 * images at /more/img/&lt;file&gt;; failImage makes one of them answer 404.
 */
public class StudioServer {
    private final HttpServer server;
    private final List<String> cdsQueries = Collections.synchronizedList(new ArrayList<String>());
    private volatile int status = 200;
    private volatile String failedImage;

    private StudioServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cds/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (status == 200) {
                    cdsQueries.add(exchange.getRequestURI().getRawQuery());
                }
                answer(exchange, status, new byte[0]);
            }
        });
        server.createContext("/more/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getRawQuery();
                byte[] body = null;
                if (path.startsWith("/more/img/")) {
                    String name = path.substring("/more/img/".length());
                    body = name.equals(failedImage) ? null : read(name);
                } else if (path.split("/").length == 5 && query != null && query.contains("&v=2")) {
                    body = new String(read("moregames.json"), "UTF-8")
                            .replace("{base}", getBaseUrl()).getBytes("UTF-8");
                }
                if (status != 200 || body == null) {
                    answer(exchange, status != 200 ? status : 404, new byte[0]);
                } else {
                    answer(exchange, 200, body);
                }
            }
        });
        server.start();
    }

    public static StudioServer start() throws IOException {
        return new StudioServer();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The queries of the events that arrived, oldest first. */
    public List<String> getCdsQueries() {
        synchronized (cdsQueries) {
            return new ArrayList<String>(cdsQueries);
        }
    }

    /** The HTTP status every later request gets; 200 by default. */
    public void setStatus(int status) {
        this.status = status;
    }

    /** Requests for this image file (e.g. "more_app2.png") answer 404 from now on. */
    public void failImage(String fileName) {
        failedImage = fileName;
    }

    public void stop() {
        server.stop(0);
    }

    /** A data file of this folder, found on the class path; null when there is none. */
    static byte[] read(String name) throws IOException {
        InputStream in = StudioServer.class.getResourceAsStream("/studioserver/" + name);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
