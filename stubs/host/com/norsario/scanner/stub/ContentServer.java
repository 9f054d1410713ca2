/*
 * Stand-in for every server the app calls (d.edu-scan.example, api.app.example:8080, media.example, ...):
 * one local HTTP server on 127.0.0.1 and a free port, reached through proxy settings. It answers a GET
 * with the bytes of stubs/data/<host>[_<port>]/<path>[_<query>], where <query> is the request's
 * parameters sorted and joined with '&' and every character other than A-Z a-z 0-9 . _ = & - made '_';
 * e.g. http://d.app.example/s/m?tp=2&id=3&cp=1 -> stubs/data/d.app.example/s/m_cp=1&id=3&tp=2.
 * Anything else gets a 404.
 */
package com.norsario.scanner.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

public class ContentServer {
	private final HttpServer server;
	private final File root;

	public ContentServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** A server over stubs/data (the working directory is the project root). */
	public static ContentServer start() throws IOException {
		return new ContentServer(new File("stubs/data"));
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The data file name of a request: host (":port" as "_port"), path, and "_" + sorted query. */
	public static String fileName(String host, URI uri) {
		String name = host.replaceFirst(":80$", "").replace(':', '_') + uri.getRawPath();
		String query = uri.getRawQuery();
		if (query != null && !query.isEmpty()) {
			String[] args = query.split("&");
			Arrays.sort(args);
			name += "_" + String.join("&", args).replaceAll("[^A-Za-z0-9._=&-]", "_");
		}
		return name;
	}

	private void answer(HttpExchange ex) throws IOException {
		String name = fileName(ex.getRequestHeaders().getFirst("Host"), ex.getRequestURI());
		File file = new File(root, name);
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		if (body == null)
			System.out.println("content server: 404 " + name);
		String type = body != null && body.length > 0 && (body[0] == '{' || body[0] == '[')
				? "application/json; charset=UTF-8" : "application/octet-stream";
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (body != null)
				out.write(body);
		}
	}
}
