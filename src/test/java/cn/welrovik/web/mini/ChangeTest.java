/*
 * Drives the Change screen as a user would, typing into its dialogs, and checks what lands in the
 * "data" preferences and how a MainActivity built afterwards uses it. Both activities read the
 * same preferences file, so a value saved here reaches the browser without any intent.
 */
package cn.welrovik.web.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangeTest {
	private Change change;
	private SharedPreferences data;

	@Before
	public void setUp() {
		change = Robolectric.buildActivity(Change.class).setup().get();
		data = change.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/** Taps the screen's button with the word, types the text in its dialog and presses the dialog's button. */
	private AlertDialog enter(String word, String text, int button) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches any shown text that contains the word, ignoring case, and the
		// first match is taken.
		change.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// Robolectric records the most recent dialog shown, which is the one this click just
		// opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText(text);
		dialog.findViewById(button).performClick();
		return dialog;
	}

	private WebView browse() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (WebView) main.findViewById(R.id.webview1);
	}

	@Test
	public void aSavedHomePageIsWhereHomeGoes() {
		enter("设置主页", "http://example.com/home", R.id.btn_add);
		assertEquals("http://example.com/home", data.getString("HomePage", null));
		WebView webView = browse();
		((MainActivity) webView.getContext()).Fun8(null);
		// The test expects Fun8 to load the stored home page rather than the built-in one.
		assertEquals("http://example.com/home", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void aSavedSearchAddressGetsTheWords() {
		enter("设置搜索引擎地址", "http://example.com/s?q=", R.id.btn_add);
		WebView webView = browse();
		MainActivity main = (MainActivity) webView.getContext();
		((EditText) main.findViewById(R.id.edit_text)).setText("two words");
		main.Fun2(null);
		// The typed words are percent-encoded, with the space becoming %20, and appended straight
		// after the saved prefix.
		assertEquals("http://example.com/s?q=two%20words", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void blankOrCancelledEntriesStoreNothing() {
		AlertDialog dialog = enter("设置主页", "  ", R.id.btn_add);
		// A blank entry of only spaces keeps the dialog open with an error on the field instead of
		// saving.
		assertTrue(dialog.isShowing());
		assertEquals("输入内容不能为空", ((EditText) dialog.findViewById(R.id.editText)).getError().toString());
		// This is a fresh dialog, since getLatestAlertDialog now returns the one the second tap
		// opened.
		dialog = enter("设置主页", "http://example.com/", R.id.btn_cancel);
		assertFalse(dialog.isShowing());
		assertFalse(data.contains("HomePage"));
	}

	@Test
	public void backReturnsToTheBrowser() {
		change.onBackPressed();
		assertEquals(MainActivity.class.getName(),
				shadowOf(change).getNextStartedActivity().getComponent().getClassName());
	}
}
