/*
 * Stand-in for the FD application, not the product. FlexAppCallAPI forwards password-reset requests
 * to the FD application found in the server registry (FF.FLX_SERVER_REGISTRY, APPLICATION_OWNER
 * 'FD'); point that row's BASE_URL at this server, http://127.0.0.1:<port>. It only receives and
 * records each call (method, path, whether it carried credentials) and answers 200.
 */
package stubs.fdapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FdAppStandIn implements AutoCloseable {

    /** System property holding the port to listen on; 0 picks any free port. */
    public static final String PORT_SETTING = "jaltenix.fdapp.standin.port";

    private final HttpServer mServer;
    private final List<String> mCalls = new CopyOnWriteArrayList<>();

    public FdAppStandIn(int pPort) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", pPort), 0);
        mServer.createContext("/", this::record);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        FdAppStandIn standIn = new FdAppStandIn(Integer.getInteger(PORT_SETTING, 8098));
        System.out.println("FD application stand-in listening on " + standIn.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The calls received so far, each as "METHOD path [authorized]". */
    public List<String> getCalls() {
        return mCalls;
    }

    private void record(HttpExchange pExchange) throws IOException {
        String call = pExchange.getRequestMethod() + " " + pExchange.getRequestURI()
                + (pExchange.getRequestHeaders().containsKey("Authorization") ? " [authorized]" : "");
        mCalls.add(call);
        System.out.println("FD application stand-in received " + call);
        pExchange.sendResponseHeaders(200, -1);
        pExchange.close();
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
