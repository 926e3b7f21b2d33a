/*
 * Runs DownloadActivity against a real HTTP server on a free local port. The server sends 60000
 * seeded random bytes, so the saved file can be compared byte for byte. Robolectric keeps the main
 * looper paused, so waitFor idles it repeatedly until the messages from the download thread reach
 * the views. A latch lets one test hold the transfer midway and press stop.
 */
package cn.welrovik.web.mini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	private final byte[] body = new byte[60000];
	/**
	 * Counted down by the stop test and again in tearDown, so no server thread is left parked on
	 * await.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private DownloadActivity activity;
	private TextView result;
	private ProgressBar progress;

	@Before
	public void setUp() throws Exception {
		new java.util.Random(1).nextBytes(body);
		// Port 0 lets the system pick a free port, and download() reads it back from the server
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// "?slow" holds back all but the first 5000 bytes until the test releases them.
		server.createContext("/file.bin", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, 5000);
			out.flush();
			try {
				// getQuery is null for the plain address, so only the ?slow request waits here.
				if (exchange.getRequestURI().getQuery() != null) {
					release.await();
				}
				out.write(body, 5000, body.length - 5000);
			} catch (Exception ignored) {
			}
			exchange.close();
		});
		server.start();
		activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		result = (TextView) activity.findViewById(R.id.textresult);
		progress = (ProgressBar) activity.findViewById(R.id.progressBar);
	}

	@After
	public void tearDown() {
		release.countDown();
		server.stop(0);
	}

	private void download(String query) {
		String path = query == null ? "" : "http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin" + query;
		((EditText) activity.findViewById(R.id.editpath)).setText(path);
		activity.findViewById(R.id.btndown).performClick();
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 400 times at 25 ms, about 10 s, and never fails on timeout; the assertions
		// after it do.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private File saved() {
		return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "file.bin");
	}

	@Test
	public void downloadsTheWholeFileAndSaysWhere() throws Exception {
		download("");
		waitFor(() -> result.length() > 0);
		assertEquals("已保存到" + saved().getPath(), result.getText().toString());
		assertArrayEquals(body, Files.readAllBytes(saved().toPath()));
		// The server sends a length, so the bar's maximum becomes 60000 and the bar ends full.
		assertEquals(body.length, progress.getProgress());
		assertEquals(body.length, progress.getMax());
	}

	@Test
	public void stopEndsTheTransferBeforeTheEnd() throws Exception {
		download("?slow");
		waitFor(() -> progress.getProgress() > 0);
		activity.findViewById(R.id.btnstop).performClick();
		release.countDown();
		waitFor(() -> result.length() > 0);
		assertEquals("下载已停止", result.getText().toString());
		// After release the worker reads at most one more chunk before it sees the flag, so
		// progress stays short of the body length.
		assertTrue(progress.getProgress() < body.length);
		assertFalse(saved().exists());
	}

	@Test
	public void anEmptyAddressIsAnErrorAndWritesNoFile() throws Exception {
		download(null);
		waitFor(() -> result.length() > 0);
		assertTrue(result.getText().toString().startsWith("下载失败"));
		// The empty address fails in new URL before any file is opened, so the folder stays empty.
		assertEquals(0, activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).list().length);
	}
}
