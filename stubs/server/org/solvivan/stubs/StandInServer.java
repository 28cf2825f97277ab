package org.solvivan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.simple.JSONValue;
import org.solvivan.antivirus.CryptoUtil;

/**
 * Stand-in for the vendor's registration (licence) server and update server: one HTTP server on
 * 127.0.0.1 (a free port, daemon threads, so it ends with the run) under one root, because the app
 * reaches both through ErrorLog.baseUrl.
 *
 * POST /register.php: body gzip(XOR(JSON)), XOR being the app's CryptoUtil.xorCipher; the JSON is
 * [deviceId, 1, googleAccount, key, mode, n]. The reply is XOR("[3,0]"): code 3, "not valid". It
 * always refuses; a request that does not decode gets HTTP 400.
 *
 * POST /update.php: body gzip(XOR(JSON)) with [deviceId, mode, installed version], mode 1 engine,
 * 2 signature database. The reply is one plain line of JSON made from the files of the folder given
 * to start(): for mode 2 the newest file vdf-VERSION.zip, for mode 1 engine-VERSION.zip. It answers
 * [1, VERSION, file name] when that version differs from the installed one, [2, VERSION] when it is
 * the same, and [3, installed version] when the folder holds no such file.
 *
 * GET or POST /NAME: the file NAME of that folder (a zip in the format of the app's raw vdb), else 404.
 */
public final class StandInServer {

	private final HttpServer server;
	private final File updateFiles;

	private StandInServer(File updateFiles) throws IOException {
		this.updateFiles = updateFiles;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}

	public static StandInServer start(File updateFiles) throws IOException {
		StandInServer stub = new StandInServer(updateFiles);
		// The dispatcher thread takes its daemon flag from the thread that starts it.
		Thread starter = new Thread(stub.server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return stub;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		byte[] body = exchange.getRequestBody().readAllBytes();
		int code = 200;
		byte[] reply;
		try {
			if (name.equals("register.php")) {
				decode(body, 6);
				reply = CryptoUtil.xorCipher("[3,0]".getBytes("UTF-8"));
			} else if (name.equals("update.php")) {
				List request = decode(body, 3);
				reply = (offer(((Number) request.get(1)).intValue(), String.valueOf(request.get(2))) + "\n").getBytes("UTF-8");
			} else {
				File file = new File(updateFiles, name);
				if (name.isEmpty() || name.contains("/") || !file.isFile()) {
					code = 404;
					reply = "not found".getBytes("UTF-8");
				} else {
					reply = Files.readAllBytes(file.toPath());
				}
			}
		} catch (RuntimeException | IOException e) {
			code = 400;
			reply = "bad request".getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(code, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** gunzip, XOR and parse a request; it must be a JSON array of the given size. */
	private static List decode(byte[] body, int size) throws IOException {
		byte[] json = CryptoUtil.xorCipher(new GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes());
		Object value = JSONValue.parse(new String(json, "UTF-8"));
		if (!(value instanceof List) || ((List) value).size() != size) {
			throw new IOException("not a request");
		}
		return (List) value;
	}

	/** The update.php answer for an installed version, from the files of the update folder. */
	private String offer(int mode, String installed) {
		String prefix = mode == 1 ? "engine-" : "vdf-";
		String[] names = updateFiles.list();
		String newest = null;
		if (names != null) {
			Arrays.sort(names);
			for (String n : names) {
				if (n.startsWith(prefix) && n.endsWith(".zip")) {
					newest = n;
				}
			}
		}
		if (newest == null) {
			return "[3," + JSONValue.toJSONString(installed) + "]";
		}
		String version = JSONValue.toJSONString(newest.substring(prefix.length(), newest.length() - 4));
		if (version.equals(JSONValue.toJSONString(installed))) {
			return "[2," + version + "]";
		}
		return "[1," + version + "," + JSONValue.toJSONString(newest) + "]";
	}
}
