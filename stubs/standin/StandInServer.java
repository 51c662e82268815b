/*
 * Stand-in for the two servers the app calls by name and that can't be had here: the feedback
 * server (http://feedback.example/facts/index.php) and the speech server
 * (http://translate.google.com/translate_tts). The app reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so its URLs stay as written.
 * Feedback is appended to DIR/feedback.txt and sent back; speech is made by Debian's espeak-ng,
 * each spoken text logged to DIR/speech.txt. Each reply goes out whole in one write.
 * Run: java stubs/standin/StandInServer.java PORT DIR
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

	private final ServerSocket socket;
	private final File dir;

	public StandInServer(int port, File dir) throws IOException {
		this.dir = dir;
		dir.mkdirs();
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int start() {
		new Thread(this::serve, "stand-in server").start();
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
	}

	private void serve() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				handle(client);
			} catch (IOException e) {
				// stopped, or the client went away
			}
		}
	}

	/** One request a connection; through a proxy its target is the whole URL. */
	private void handle(Socket client) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
		URI target = URI.create(readLine(in).split(" ")[1]);
		int length = 0;
		for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
			if (line.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		byte[] body = new byte[length];
		in.readFully(body);

		byte[] reply = null;
		if (target.getPath().equals("/facts/index.php")) {
			reply = feedback(new String(body, UTF_8));
		} else if (target.getPath().equals("/translate_tts")) {
			reply = speech(target.getRawQuery());
		}
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		// The reply carries no Content-Type header, whereas Google's speech endpoint labels its
		// audio as audio/mpeg.
		response.write((reply == null ? "HTTP/1.1 500 Error\r\nContent-Length: 0"
				: "HTTP/1.1 200 OK\r\nContent-Length: " + reply.length).getBytes(UTF_8));
		response.write("\r\nConnection: close\r\n\r\n".getBytes(UTF_8));
		if (reply != null) {
			response.write(reply);
		}
		client.getOutputStream().write(response.toByteArray());
	}

	/** The body is "feedback-text=<form-encoded text>\nfrom: <screen>". */
	private byte[] feedback(String body) throws IOException {
		String[] lines = body.split("\n", 2);
		String text = URLDecoder.decode(lines[0].substring(lines[0].indexOf('=') + 1), UTF_8);
		String stored = text + "\n" + (lines.length > 1 ? lines[1] : "") + "\n";
		append("feedback.txt", stored);
		return stored.getBytes(UTF_8);
	}

	/** The q parameter spoken as WAV audio, or null when espeak-ng fails. */
	private byte[] speech(String query) throws IOException {
		// Only q is read, so tl and the other parameters that Google's translate_tts endpoint
		// uses, for example to choose a language, are ignored; that endpoint answers with MP3
		// audio, while espeak-ng run with --stdout and no voice given returns WAV in its default
		// voice.
		String q = "";
		for (String pair : query.split("&")) {
			if (pair.startsWith("q=")) {
				q = URLDecoder.decode(pair.substring(2), UTF_8);
			}
		}
		append("speech.txt", q + "\n");
		Process espeak = new ProcessBuilder("espeak-ng", "--stdout").start();
		try (OutputStream text = espeak.getOutputStream()) {
			text.write(q.getBytes(UTF_8));
		}
		byte[] audio = espeak.getInputStream().readAllBytes();
		try {
			return espeak.waitFor() == 0 && audio.length > 0 ? audio : null;
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	private void append(String file, String text) throws IOException {
		Files.writeString(new File(dir, file).toPath(), text, UTF_8, StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c == -1) {
				throw new IOException("connection closed");
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Stand-in feedback and speech server on 127.0.0.1:" + server.start());
	}
}
