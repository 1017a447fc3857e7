// Stand-in for the analytics server, which can't be had here: an HTTP server on this machine's
// loopback address, at a free port, that keeps each POSTed body for its caller, prints it, and
// answers 200. Its url() is the serverUrl to give TGAnalytics.init.
package com.dalrenex.game.analyticsserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AnalyticsReceiver {

    private final HttpServer mServer;
    private final BlockingQueue<String> mBodies = new LinkedBlockingQueue<>();

    public AnalyticsReceiver() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("Receiver got: " + body);
            mBodies.add(body);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        mServer.start();
    }

    public String url() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort() + "/";
    }

    /** The next body received, waiting up to five seconds for it; null if none came. */
    public String next() throws InterruptedException {
        return mBodies.poll(5, TimeUnit.SECONDS);
    }

    public void stop() {
        mServer.stop(0);
    }
}
