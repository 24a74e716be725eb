/*
 * Drives the board's Send button and the history screen against files in an fScoreBoard folder on
 * external storage and, for uploads, a local HTTP server. The file and read helpers map names into
 * that folder, and send clicks Send and answers its confirm dialog, which most tests and
 * openHistory build on. Each test sets storage or preferences first, launches the board, then
 * checks results.txt, results.html, dialog titles or board fields.
 */
package com.norvotix.fscoreboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Jobs 10 to 12: saving, uploading and the history screen, from the Send button. */
public class ResultsTest extends BoardTestBase {
	/**
	 * An empty name gives the fScoreBoard folder itself, because java.io.File drops the trailing
	 * slash; tests create that path either as a plain file or as a directory.
	 */
	private static File file(String name) {
		return new File(Environment.getExternalStorageDirectory(), "fScoreBoard/" + name);
	}

	/**
	 * Throws IOException when the file is absent, so a read also asserts that the file exists.
	 */
	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/** Send, then the given button of its confirm dialog. */
	private AlertDialog send(int button) {
		click(R.id.Button71);
		// The confirm dialog is returned so that callers can still check its message after
		// answering it.
		AlertDialog confirm = dialog();
		answer(confirm, button);
		return confirm;
	}

	@Test
	public void yesAppendsOneRecordPerConfirmToResultsTxt() throws Exception {
		launch();
		// The two taps and the textView97 click are the only scoring actions, and the record below
		// shows them as HomeScore=2 and GuestFoul=1.
		tap(R.id.TextView11, x(0.25f));
		tap(R.id.TextView11, x(0.25f));
		click(R.id.textView97);
		AlertDialog confirm = send(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(confirm).getMessage().toString().contains("[SD Card] /fScoreBoard/results.txt"));
		send(DialogInterface.BUTTON_POSITIVE);

		String saved = read("results.txt");
		// A limit of -1 keeps trailing empty pieces, so the piece count minus one equals the
		// number of "Date=" markers: two records give three pieces, hence 2.
		assertEquals(2, saved.split("Date=", -1).length - 1);
		assertTrue(saved.contains("\nPeriod=1st\nTimer=07:00\nHomeName=HOME\nHomeScore=2\nHomeFoul=0\n"));
		// Each record ends with an empty line, and history parsing relies on that separator.
		assertTrue(saved.contains("\nGuestName=GUEST\nGuestScore=0\nGuestFoul=1\nGuestTimeout=0\nGuestPK=0\nChangeSides=0\n\n"));
	}

	@Test
	public void failedWriteOffersARetryOnTheNextTick() throws Exception {
		launch();
		File blocker = file("");
		// A plain file where the folder should be makes the save fail; createNewFile also returns
		// false if it already exists, so this checks that storage starts empty.
		assertTrue(blocker.createNewFile());
		send(DialogInterface.BUTTON_POSITIVE);
		// The retry dialog only appears on a tick, not straight from the confirm answer.
		tick();
		AlertDialog retry = dialog();
		assertEquals("Saving to the SD card failed", title(retry));

		assertTrue(blocker.delete());
		answer(retry, DialogInterface.BUTTON_POSITIVE);
		assertTrue(read("results.txt").contains("HomeName=HOME"));
		// After this tick the latest dialog is still the answered retry, so a successful write
		// raises no new one.
		tick();
		assertEquals(retry, dialog());
	}

	@Test
	public void uploadSendsTheResultOffTheUiThreadAndRetriesUntilTheAnswerConfirmsIt() throws Exception {
		// One-element arrays let the handler thread and the test share values; release holds the
		// reply back and answered counts finished replies.
		final String[] answer = { "NG" };
		final String[] query = new String[1];
		final CountDownLatch release = new CountDownLatch(1);
		final Semaphore answered = new Semaphore(0);
		// Port 0 lets the system choose a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/score", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				query[0] = exchange.getRequestURI().getRawQuery();
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				Matcher stamp = Pattern.compile("TimeStamp=(\\d+)").matcher(query[0]);
				stamp.find();
				// The reply echoes the request's TimeStamp followed by answer[0]; for
				// TimeStamp=123 the body is "result 123NG", which the board treats as a failure,
				// and "result 123OK" as a success.
				byte[] body = ("result " + stamp.group(1) + answer[0]).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
				answered.release();
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/score";
			// An empty sdcard value turns saving off, which is why results.txt must not exist
			// later.
			prefs().edit().putString("sdcard", "").putString("upload", "yes").putString("url", url).commit();
			launch();
			tap(R.id.TextView13, x(0.75f));
			AlertDialog confirm = send(DialogInterface.BUTTON_POSITIVE);
			// Send has returned while the handler is still held, so the request was not made on
			// the UI thread.
			assertEquals(0, answered.availablePermits());
			release.countDown();
			assertTrue(answered.tryAcquire(5, TimeUnit.SECONDS));
			assertTrue(shadowOf(confirm).getMessage().toString().contains("[WebServer] " + url));
			// The colon in 07:00 is percent-encoded as %3A in the query.
			assertTrue(query[0].contains("&Period=1st&Timer=07%3A00&HomeName=HOME&HomeScore=0&"));
			assertTrue(query[0].contains("&GuestName=GUEST&GuestScore=1&GuestFoul=0&GuestTimeout=0&GuestPK=0&ChangeSides=0"));
			// Ticks at most 40 times until a new dialog replaces the confirm dialog.
			for (int i = 0; i < 40 && dialog() == confirm; i++) {
				tick();
			}
			AlertDialog retry = dialog();
			assertEquals("Upload failed", title(retry));
			assertFalse(file("results.txt").exists());

			answer[0] = "OK";
			answer(retry, DialogInterface.BUTTON_POSITIVE);
			assertTrue(answered.tryAcquire(5, TimeUnit.SECONDS));
			// The reply is handled off the test thread, so this polls for up to about five seconds
			// while errflg_upload still reads 9.
			for (int i = 0; i < 500 && board.errflg_upload == 9; i++) {
				Thread.sleep(10);
			}
			assertEquals(0, board.errflg_upload);
			tick();
			assertEquals(retry, dialog());
		} finally {
			// Runs in finally so that a failed assertion does not leave the port bound.
			server.stop(0);
		}
	}

	@Test
	public void sendStaysDisabledWithNeitherSavingNorUpload() throws Exception {
		// Saving is off and upload was never set, so Send has nothing to do.
		prefs().edit().putString("sdcard", "").commit();
		launch();
		assertEquals(R.drawable.button2disable, drawableRes(board.findViewById(R.id.Button71).getBackground()));
		click(R.id.Button71);
		assertNull(dialog());
	}

	private fScoreBoardHistory openHistory(String results) throws Exception {
		// mkdirs returns false if the folder already exists, so this also asserts that storage
		// starts empty.
		assertTrue(file("").mkdirs());
		FileOutputStream out = new FileOutputStream(file("results.txt"));
		out.write(results.getBytes(StandardCharsets.UTF_8));
		out.close();
		launch();
		// Answering No to the Send dialog opens the history screen instead of sending.
		send(DialogInterface.BUTTON_NEGATIVE);
		return startedActivity(fScoreBoardHistory.class);
	}

	@Test
	public void historyShowsTheNewestRecordFirstAndSwapsColumnsAfterACourtChange() throws Exception {
		// The third record has an empty HomeName and a GuestName that contains "=", which checks
		// that each value is split at its first "=" only.
		fScoreBoardHistory history = openHistory(
				"Date=D1\nHomeName=Ants\nGuestName=Bees\nChangeSides=0\n\n"
						+ "Date=D2\nHomeName=Cats\nGuestName=Dogs\nChangeSides=1\n\n"
						+ "Date=D3\nHomeName=\nGuestName=E=F\nChangeSides=0\n\n");
		String html = read("results.html");
		// Records appear in reverse file order, so D3, the last written, comes first.
		assertTrue(html.indexOf("D3") < html.indexOf("D2") && html.indexOf("D2") < html.indexOf("D1"));
		assertTrue(html.contains(">Ants</td><td align=center></td><td align=center>Bees<"));
		// ChangeSides=1 puts the guest, Dogs, in the left column and the home team on the right.
		assertTrue(html.contains(">Dogs</td><td align=center></td><td align=center>Cats<"));
		assertTrue(html.contains("<tr><td align=center></td><td align=center></td><td align=center>E=F<"));
		assertEquals("file://" + file("results.html").getPath(),
				shadowOf((WebView) history.findViewById(R.id.webView01)).getLastLoadedUrl());
	}

	@Test
	public void clearHistoryDeletesBothFilesAfterYesAndCancelCloses() throws Exception {
		fScoreBoardHistory history = openHistory("Date=D1\nHomeName=Ants\nGuestName=Bees\nChangeSides=0\n\n");
		history.findViewById(R.id.linearLayout_btnclearhistory).performClick();
		// No keeps both files.
		answer(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(file("results.txt").exists());

		history.findViewById(R.id.linearLayout_btnclearhistory).performClick();
		answer(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(file("results.txt").exists());
		// After Yes, results.html is rewritten without its table.
		assertFalse(read("results.html").contains("<table>"));

		history.findViewById(R.id.linearLayout_btncancel).performClick();
		assertTrue(history.isFinishing());
	}
}
