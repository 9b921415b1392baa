/*
 * The HTTP server the loopback stand-ins share (cloud, lock server, camera LAN page): a JDK HttpServer on
 * 127.0.0.1 that hands every request to the stand-in's serve(), on a thread pool, until stop().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class LoopbackHttpServer {
    HttpServer server;
    ExecutorService pool;

    /** Starts listening on 127.0.0.1:port (0: any free port). */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    abstract void serve(HttpExchange ex) throws IOException;
}
