/*
 * Runs a local HTTP server that exposes each registered service object through Spring's
 * SimpleHttpInvokerServiceExporter, with one context per interface under /planout/remoting/
 * followed by the interface's simple name. Services must be registered with export before start,
 * because start builds the contexts from the map. Calling start again after stop binds the same
 * port again.
 */
package de.eltevio.planout.poClient;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;

/**
 * Der Server der Client-Tests: exportiert Dienste per HTTP-Invoker unter
 * /planout/remoting/&lt;Schnittstelle&gt;, wie die Web-Anwendung es tut. {@link #stop()} und
 * {@link #start()} spielen Serverausfall und Neustart auf demselben Port.
 */
public class POTestHttpServer {

    /**
     * Keeps the interfaces in insertion order; exporting the same interface a second time replaces
     * the earlier implementation.
     */
    private final Map<Class<?>, Object> moServices = new LinkedHashMap<>();
    /**
     * Zero lets the first start bind any free port. Start then stores the actual port, so a later
     * start reuses it: 0 on the first start, then for example 54321 on a restart.
     */
    private int miPort = 0;
    private HttpServer moHttp;

    public <T> POTestHttpServer export(Class<T> poInterface, T poService) {
        moServices.put(poInterface, poService);
        return this;
    }

    public POTestHttpServer start() throws IOException {
        moHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", miPort), 0);
        for (Map.Entry<Class<?>, Object> loService : moServices.entrySet()) {
            SimpleHttpInvokerServiceExporter loExporter = new SimpleHttpInvokerServiceExporter();
            loExporter.setServiceInterface(loService.getKey());
            loExporter.setService(loService.getValue());
            loExporter.afterPropertiesSet();
            moHttp.createContext("/planout/remoting/" + loService.getKey().getSimpleName(), loExporter);
        }
        moHttp.start();
        miPort = moHttp.getAddress().getPort();
        return this;
    }

    public int getPort() {
        return miPort;
    }

    public void stop() {
        moHttp.stop(0);
    }
}
