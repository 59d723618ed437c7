// Stand-in for the app's backend and for the ad server of ir.obranor, which can't be had here:
// one small HTTP server on this machine (http://localhost:18080 by default; the port comes from
// the first argument or the system property stub.port). Its data files live beside this file
// (directory from the system property stub.data, default stubs/server).
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

public final class StubServer {
    public static final int DEFAULT_PORT = 18080;

    private final HttpServer http;

    private StubServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the server on localhost:port, serving the data files of dataDir. */
    public static StubServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/obranor/", new ObranorHandler(dataDir));
        http.createContext("/", new AppHandler(dataDir));
        http.start();
        return new StubServer(http);
    }

    public static StubServer start() throws IOException {
        return start(Integer.getInteger("stub.port", DEFAULT_PORT), new File(System.getProperty("stub.data", "stubs/server")));
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 0) System.setProperty("stub.port", args[0]);
        start();
        System.out.println("stub server on http://localhost:" + Integer.getInteger("stub.port", DEFAULT_PORT));
    }
}
