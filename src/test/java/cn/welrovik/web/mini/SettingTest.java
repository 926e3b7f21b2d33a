/*
 * Sets the Setting screen's controls directly and saves. It then checks both the "data"
 * preferences and a MainActivity built afterwards, which reads those preferences when it is
 * created.
 */
package cn.welrovik.web.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private Setting setting;
	private SharedPreferences data;

	@Before
	public void setUp() {
		setting = Robolectric.buildActivity(Setting.class).setup().get();
		data = setting.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	private void choose(int id) {
		((RadioButton) setting.findViewById(id)).setChecked(true);
	}

	private String started() {
		return shadowOf(setting).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void savedSettingsReachTheBrowser() {
		choose(R.id.JSno);
		choose(R.id.PLno);
		choose(R.id.FSyes);
		choose(R.id.SIyes);
		((SeekBar) setting.findViewById(R.id.sbfs)).setProgress(22);
		((Spinner) setting.findViewById(R.id.SE)).setSelection(3);
		setting.findViewById(R.id.save).performClick();
		assertFalse(data.getBoolean("JavaScript", true));
		assertEquals(3, data.getInt("SE", 0));
		assertEquals("http://cn.bing.com/search?q=", data.getString("SearchEngine", null));
		assertEquals(MainActivity.class.getName(), started());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = (WebView) main.findViewById(R.id.webview1);
		assertFalse(webView.getSettings().getJavaScriptEnabled());
		// The seek bar value becomes the WebView's default font size unchanged, so 22 stays 22.
		assertEquals(22, webView.getSettings().getDefaultFontSize());
		assertTrue(webView.getSettings().getBlockNetworkImage());
		// One of the options chosen above hides titleline in the new browser.
		assertEquals(View.GONE, main.findViewById(R.id.titleline).getVisibility());
		((EditText) main.findViewById(R.id.edit_text)).setText("word");
		main.Fun2(null);
		// The browser's search prepends the saved engine prefix.
		assertEquals("http://cn.bing.com/search?q=word", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void theFontButtonsStepFromSixteen() {
		// With nothing saved the size starts at 16, so one step up gives 17 in the preferences and
		// on the seek bar.
		setting.findViewById(R.id.fSadd).performClick();
		assertEquals(17, data.getInt("FontSize", 0));
		assertEquals(17, ((SeekBar) setting.findViewById(R.id.sbfs)).getProgress());
		setting.findViewById(R.id.fsReduce).performClick();
		// Two steps down from 17 give 15, which the fsnm label shows as well.
		setting.findViewById(R.id.fsReduce).performClick();
		assertEquals(15, data.getInt("FontSize", 0));
		assertEquals("15", ((TextView) setting.findViewById(R.id.fsnm)).getText().toString());
	}

	@Test
	public void backSavesAndReturnsToTheBrowser() {
		choose(R.id.LIno);
		// Back saves the choices just as the save button does before it returns to the browser.
		setting.onBackPressed();
		assertFalse(data.getBoolean("LoadImage", true));
		assertEquals(MainActivity.class.getName(), started());
	}
}
