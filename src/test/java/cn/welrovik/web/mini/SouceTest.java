/*
 * Checks that Souce fetches the address stored under URL in the "data" preferences and shows the
 * page text. A local HTTP server on a free port serves a fixed three-line page. fetch idles the
 * main looper while it waits, so any update posted to the looper can run.
 */
package cn.welrovik.web.mini;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SouceTest {
	private HttpServer server;
	private Souce souce;
	private TextView text;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] page = "<html>\n<body>源码</body>\n</html>\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		souce = Robolectric.buildActivity(Souce.class).setup().get();
		text = (TextView) souce.findViewById(R.id.souce);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Presses the button and gives the fetch up to two seconds. */
	private void fetch() throws InterruptedException {
		souce.findViewById(R.id.send_request).performClick();
		// 80 polls at 25 ms give the two seconds, and a text that stays empty uses them all.
		for (int i = 0; i < 80 && text.length() == 0; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void showsTheSourceOfTheStoredPage() throws Exception {
		souce.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
		fetch();
		// The served page's line breaks are gone from the shown text, so three lines become one
		// string.
		assertEquals("<html><body>源码</body></html>", text.getText().toString());
	}

	@Test
	public void withNoStoredPageTheTextStays() throws Exception {
		fetch();
		// With no stored URL, the full two-second wait runs out and the text is still empty.
		assertEquals("", text.getText().toString());
	}
}
