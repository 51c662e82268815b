/*
 * Stand-in for the two servers the app calls by name and that can't be had here: the feedback
 * server (http://feedback.example/facts/index.php) and the speech server
 * (http://translate.google.com/translate_tts). The app reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so its URLs stay as written.
 * Feedback is appended to DIR/feedback.txt and sent back; speech is made by Debian's espeak-ng,
 * each spoken text logged to DIR/speech.txt. Run: java stubs/standin/StandInServer.java PORT DIR
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

	private final HttpServer server;
	private final File dir;

	public StandInServer(int port, File dir) throws IOException {
		this.dir = dir;
		dir.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/facts/index.php", this::feedback);
		server.createContext("/translate_tts", this::speech);
	}

	public int start() {
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The body is "feedback-text=<form-encoded text>\nfrom: <screen>". */
	private void feedback(HttpExchange exchange) throws IOException {
		String[] body = new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("\n", 2);
		String text = URLDecoder.decode(body[0].substring(body[0].indexOf('=') + 1), UTF_8);
		String stored = text + "\n" + (body.length > 1 ? body[1] : "") + "\n";
		append("feedback.txt", stored);
		reply(exchange, 200, stored.getBytes(UTF_8));
	}

	/** Answers the q parameter spoken as WAV audio. */
	private void speech(HttpExchange exchange) throws IOException {
		String q = "";
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			if (pair.startsWith("q=")) {
				q = URLDecoder.decode(pair.substring(2), UTF_8);
			}
		}
		append("speech.txt", q + "\n");
		Process espeak = new ProcessBuilder("espeak-ng", "--stdout").start();
		try (OutputStream in = espeak.getOutputStream()) {
			in.write(q.getBytes(UTF_8));
		}
		byte[] audio = espeak.getInputStream().readAllBytes();
		try {
			reply(exchange, espeak.waitFor() == 0 && audio.length > 0 ? 200 : 500, audio);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private synchronized void append(String file, String text) throws IOException {
		Files.writeString(new File(dir, file).toPath(), text, UTF_8, StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Stand-in feedback and speech server on 127.0.0.1:" + server.start());
	}
}
