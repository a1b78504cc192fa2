/*
 * Stand-in for the preview picture server (the https address in PreviewImageRules.url), which
 * can't be reached here: serves the files of one folder over http on 127.0.0.1, each at its path
 * under the folder ("/assets/images/skins/7.png" is folder/assets/images/skins/7.png); anything
 * else answers 404.
 */
package com.zalvator.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class PictureServer {

    private final HttpServer server;
    private final File folder;

    public PictureServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File f = new File(folder, exchange.getRequestURI().getPath());
            boolean served = f.isFile() && !exchange.getRequestURI().getPath().contains("..");
            byte[] body = served ? Files.readAllBytes(f.toPath()) : new byte[0];
            exchange.sendResponseHeaders(served ? 200 : 404, served ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Where a file must lie to be served at this request path. */
    public File file(String path) {
        return new File(folder, path);
    }
}
