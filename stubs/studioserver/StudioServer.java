package studioserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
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
 */
public class StudioServer {
    private final HttpServer server;
    private final List<String> cdsQueries = Collections.synchronizedList(new ArrayList<String>());
    private volatile int status = 200;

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

    public void stop() {
        server.stop(0);
    }

    static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
