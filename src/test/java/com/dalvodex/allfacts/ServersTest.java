/*
 * Each test gets a fresh StandInServer on a free port, rooted in a temporary folder where it
 * writes what it received. The app reaches it through the http.proxyHost and http.proxyPort system
 * properties. Those properties are cleared afterwards so they do not leak into later tests.
 */
package com.dalvodex.allfacts;

import static com.dalvodex.allfacts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Feedback and read-aloud, through the stand-in server set as the app's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// 0 is passed as the port, and start returns the port actually bound, which becomes the
		// proxy port.
		server = new StandInServer(0, folder.getRoot());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start()));
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void feedbackIsSentUnlessBlankAndSaysWhenTheServerIsAway() throws Exception {
		Dashboard dashboard = dashboard();
		// Whitespace alone counts as empty.
		assertEquals("Empty message not sent", sendFeedback(dashboard, "  "));
		assertEquals("Thank you for your feedback", sendFeedback(dashboard, "Love the quotes"));
		// The server stores the body it received: the text followed by a from line naming the app.
		assertEquals("Love the quotes\nfrom: All Facts\n", read("feedback.txt"));
		// With the server stopped, the proxy port refuses connections and the send fails.
		server.stop();
		assertEquals("Sorry, could not send the feedback", sendFeedback(dashboard, "Hello?"));
	}

	private String sendFeedback(Dashboard dashboard, String text) {
		shadowOf(dashboard).clickMenuItem(R.id.menu_report_item);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.feedback_EditText)).setText(text);
		// Counting toasts first lets the wait below see the new toast even when its text repeats
		// an earlier one.
		int toasts = ShadowToast.shownToastCount();
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void feedbackIsSentWhileTheScreenStaysLiveAndAnEmptyReplyCountsAsSent() throws Exception {
		Dashboard dashboard = dashboard();
		// A bare loopback socket with backlog 1 answers in place of the server and holds its reply
		// until the test has seen the progress dialog.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
			CountDownLatch checked = new CountDownLatch(1);
			new Thread(() -> {
				try (Socket client = slow.accept()) {
					// Waits up to 5 s for the main thread's check before answering.
					checked.await(5, TimeUnit.SECONDS);
					StringBuilder request = new StringBuilder();
					for (int c = client.getInputStream().read(); c != -1; c = client.getInputStream().read()) {
						// Reads only up to the end of the feedback body, because the client keeps
						// the connection open while it waits for the reply.
						if (request.append((char) c).toString().endsWith("from: All Facts")) {
							break;
						}
					}
					// An empty 200 reply must still count as sent.
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}).start();
			shadowOf(dashboard).clickMenuItem(R.id.menu_report_item);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.feedback_EditText)).setText("Still there?");
			press(dialog, AlertDialog.BUTTON_POSITIVE);
			Dialog sending = ShadowDialog.getLatestDialog();
			// The dialog is still up while the reply is held back, which shows the send runs off
			// the main thread.
			assertTrue(sending instanceof ProgressDialog && sending.isShowing());
			checked.countDown();
			waitFor(() -> !sending.isShowing());
			assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void speakFetchesTheShownTextInPartsIntoOneFileAndPlaysIt() throws Exception {
		boolean[] played = { false };
		// Records when the app hands audio to MediaPlayer, which is the point the test waits for.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played[0] = true;
			return new ShadowMediaPlayer.MediaInfo();
		});
		dashboard();
		FactFlipper flipper = flipper("Human Body");
		String text = fact(flipper);
		click(flipper, R.drawable.ic_title_speak);
		waitFor(() -> played[0]);

		List<String> parts = Files.readAllLines(new File(folder.getRoot(), "speech.txt").toPath());
		assertEquals(2, parts.size());
		assertEquals(text, String.join("", parts));
		// The text is split into parts of at most 100 characters, each fetched separately, and the
		// server logs one part per line.
		assertTrue(parts.get(0).length() <= 100 && parts.get(1).length() <= 100);
		String audio = new String(Files.readAllBytes(new File(flipper.getFilesDir(), "mediaplayertemp").toPath()),
				StandardCharsets.ISO_8859_1);
		// The parts' audio is joined in one temp file, so counting RIFF headers counts the parts
		// fetched.
		assertEquals(2, audio.split("RIFF", -1).length - 1);
	}

	@Test
	public void withoutNetworkTheLocalVoiceSpeaksUnlessThePreferenceIsOff() {
		dashboard();
		// With no active network the app falls back to the device's TextToSpeech.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FactFlipper flipper = flipper("Nature");
		click(flipper, R.drawable.ic_title_speak);
		assertEquals("Octopuses have three hearts and blue blood.",
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		// With the preference off, that fallback is refused with a toast.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("localTTSCheckboxPref", false).commit();
		click(flipper, R.drawable.ic_title_speak);
		assertEquals("Enable local TTS from Preferences", ShadowToast.getTextOfLatestToast());
	}

	private String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), file).toPath()), StandardCharsets.UTF_8);
	}
}
