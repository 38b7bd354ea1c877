package com.soltelin.stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the race-data web service, which can't be had here. An HTTPS server on
 * 127.0.0.1:443, reached as race-api.example through the hosts file beside this folder, that
 * serves the race-data folder named by the system property race.data.folder: a POST of
 * action=itcapi answers the folder's race.json, a GET answers the named file of the folder.
 */
public final class RaceDataServer {
    public static final String FOLDER = "race.data.folder";
    private static final String STARTED = "race.data.started";

    private RaceDataServer() {}

    /** Serves the given folder from now on; starts the server once per JVM. */
    public static synchronized void start(File folder) throws Exception {
        System.setProperty(FOLDER, folder.getAbsolutePath());
        if (System.getProperty(STARTED) != null) {
            return;
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        server.createContext("/", exchange -> {
            File dir = new File(System.getProperty(FOLDER));
            File file = null;
            if ("POST".equals(exchange.getRequestMethod())) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (Arrays.asList(form.split("&")).contains("action=itcapi")) {
                    file = new File(dir, "race.json");
                }
            } else {
                file = new File(dir, exchange.getRequestURI().getPath());
            }
            if (file == null || !file.isFile()) {
                exchange.sendResponseHeaders(file == null ? 400 : 404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty(STARTED, "true");
    }

    /**
     * The JDK's own TLS with the build's key store (the same file the client trusts). Robolectric
     * puts Conscrypt first among the providers; the JDK's TLS breaks for good if it first starts
     * up so, so it starts up here with Conscrypt taken out, then Conscrypt is put back.
     */
    private static SSLContext serverContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        Provider[] providers = Security.getProviders();
        Provider first = providers[0];
        boolean moved = first.getName().contains("Conscrypt");
        if (moved) {
            Security.removeProvider(first.getName());
        }
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            context.createSSLEngine();
            return context;
        } finally {
            if (moved) {
                Security.insertProviderAt(first, 1);
            }
        }
    }
}
