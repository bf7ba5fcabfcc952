/*
 * Serves fixed byte bodies over HTTP on a loopback port picked by the system, and counts requests
 * per path so tests can check which pages a crawler asked for. put registers a body, content type
 * and optional modification time per path. deflate and holdUntil change how later responses are
 * sent. url and foreignUrl give the same port under two host names. The maps are concurrent
 * because the server's dispatch thread reads them while the test thread writes.
 */
package net.velteza.infoextract;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.zip.DeflaterOutputStream;

import com.sun.net.httpserver.HttpServer;

/**
 * 测试用：在127.0.0.1上提供网页，并记录每个路径被请求的次数
 */
public class PageServer {

	private final HttpServer server;
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
	private final Map<String, String> types = new ConcurrentHashMap<>();
	private final Map<String, Long> lastModified = new ConcurrentHashMap<>();
	private final Map<String, Integer> hits = new ConcurrentHashMap<>();
	private final Set<String> deflated = ConcurrentHashMap.newKeySet();
	/** 打开前网页不回应，用来模拟慢网页 */
	private volatile CountDownLatch gate = new CountDownLatch(0);

	public PageServer() throws IOException {
		// Port 0 lets the system choose a free port. Backlog 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// getPath drops the query and returns the decoded path, so a percent-encoded request
			// for "/新闻.html" matches a key registered with the Chinese characters.
			String path = exchange.getRequestURI().getPath();
			// The hit is counted before the body lookup, so requests for unknown paths are counted
			// too.
			hits.merge(path, 1, Integer::sum);
			byte[] body = bodies.get(path);
			if (body == null) {
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				try {
					// The default latch has count 0, so await returns at once until holdUntil
					// installs a closed one.
					gate.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag and still answers the request.
					Thread.currentThread().interrupt();
				}
				// JDK的HttpServer发出的头部名为 "Content-type"
				exchange.getResponseHeaders().set("Content-Type", types.get(path));
				Long lm = lastModified.get(path);
				if (lm != null) {
					exchange.getResponseHeaders().set("Last-Modified",
							DateTimeFormatter.RFC_1123_DATE_TIME.format(
									Instant.ofEpochMilli(lm).atOffset(ZoneOffset.UTC)));
				}
				if (deflated.contains(path)) {
					exchange.getResponseHeaders().set("Content-Encoding", "deflate");
					ByteArrayOutputStream zipped = new ByteArrayOutputStream();
					// Closing the deflater finishes the zlib stream. Without the close,
					// toByteArray would miss the final block.
					try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
						out.write(body);
					}
					body = zipped.toByteArray();
				}
				// When deflated, the length is that of the compressed bytes.
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	public void put(String path, byte[] body, String contentType, Long modified) {
		bodies.put(path, body);
		types.put(path, contentType);
		// A null time keeps any earlier time for the path, while body and type are replaced.
		if (modified != null) {
			lastModified.put(path, modified);
		}
	}

	/** 该路径的网页以deflate压缩发送 */
	public void deflate(String path) {
		deflated.add(path);
	}

	public void holdUntil(CountDownLatch gate) {
		// Only requests that reach await after this call use the new latch.
		this.gate = gate;
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public String foreignUrl(String path) {
		// The same server under a different host string, used by the tests as a link to another
		// site.
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	public int hits(String path) {
		// Gives 0 for a path never requested.
		return hits.getOrDefault(path, 0);
	}

	public void stop() {
		// Delay 0 stops without waiting for open exchanges.
		server.stop(0);
	}
}
