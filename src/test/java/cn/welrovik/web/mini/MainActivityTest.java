/*
 * Checks MainActivity's browser behaviour under Robolectric without a network. Loads are read back
 * from the shadow WebView's last URL and its history and reload counters. Page events are played
 * by calling the clients the activity installed directly. Buttons are pressed through tap, which
 * reaches only shown views. Values are written to the "data" preferences before a screen is built
 * to steer what it loads.
 */
package cn.welrovik.web.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.security.Permission;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;
	private WebView webView;
	private SharedPreferences data;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = (WebView) activity.findViewById(R.id.webview1);
		data = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/** Taps the shown button with the word, as a person would. */
	private void tap(String word) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		// The search also matches longer labels containing the word, as 主页 is contained in 主页与搜索,
		// so only exact text is kept; hidden children are never searched, so a menu item needs its
		// menu open.
		found.removeIf(view -> !word.equals(((TextView) view).getText().toString()));
		assertEquals(word, 1, found.size());
		found.get(0).performClick();
	}

	private int shown(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private String loaded() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	private String search(String typed) {
		((EditText) activity.findViewById(R.id.edit_text)).setText(typed);
		tap("前往");
		return loaded();
	}

	@Test
	public void startsOnTheBundledPage() {
		assertEquals("file:///android_asset/index.html", loaded());
	}

	@Test
	public void startsOnTheLastPageWhenAsked() {
		data.edit().putBoolean("PageLast", true).putString("URL", "http://example.com/last").commit();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("http://example.com/last", shadowOf((WebView) again.findViewById(R.id.webview1)).getLastLoadedUrl());
	}

	@Test
	public void pullingDownReloadsOnlyAtTheTop() {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.id_swipe_ly);
		// The refresh listener is private to SwipeRefreshLayout, so it is read from its field by
		// reflection and called as a pull would.
		SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
		int reloads = shadowOf(webView).getReloadInvocations();
		// At scroll position 0, a touch followed by a pull reloads once.
		webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		refresh.onRefresh();
		assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
		// Scrolled 50 pixels down, the same touch and pull add no reload and leave the swipe
		// layout disabled.
		webView.scrollTo(0, 50);
		webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		refresh.onRefresh();
		assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
		assertFalse(swipe.isEnabled());
	}

	@Test
	public void theAddressBarLoadsAddressesAndSearchesWords() {
		assertEquals("https://example.com/a", search("https://example.com/a"));
		assertEquals("http://example.com", search("example.com"));
		assertEquals("http://m.baidu.com/s?word=two%20words", search("two words"));
		data.edit().putString("SearchEngine", "http://cn.bing.com/search?q=").commit();
		// The engine saved in preferences is used on the next search without rebuilding the
		// activity, and & and # are percent-encoded so they stay inside the query.
		assertEquals("http://cn.bing.com/search?q=a%26b%23c", search("a&b#c"));

		EditText edit = (EditText) activity.findViewById(R.id.edit_text);
		edit.setText("example.org");
		// The keyboard's Go action loads the same way as the 前往 button.
		edit.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("http://example.org", loaded());
	}

	@Test
	public void barsAndMenusShowAndHide() {
		tap("收起");
		assertEquals(View.GONE, shown(R.id.bottom));
		activity.Fun1(null);
		assertEquals(View.GONE, shown(R.id.top));
		assertEquals(View.GONE, shown(R.id.bottom));

		// The shadow hands this hit result to the long-click listener. With an unknown type, the
		// first long press hides the title bar and the second shows it again along with the top
		// bar.
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
		shadowOf(webView).getOnLongClickListener().onLongClick(webView);
		assertEquals(View.GONE, shown(R.id.titlebar));
		shadowOf(webView).getOnLongClickListener().onLongClick(webView);
		assertEquals(View.VISIBLE, shown(R.id.titlebar));
		assertEquals(View.VISIBLE, shown(R.id.top));

		tap("菜单");
		assertEquals(View.VISIBLE, shown(R.id.menu_left));
		assertEquals(View.VISIBLE, shown(R.id.menu_right));
		search("word");
		assertEquals(View.GONE, shown(R.id.menu_left));
		assertEquals(View.GONE, shown(R.id.menu_right));
	}

	@Test
	public void theToolbarNavigates() {
		shadowOf(webView).pushEntryToHistory("http://example.com/1");
		shadowOf(webView).pushEntryToHistory("http://example.com/2");
		tap("后退");
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		tap("前进");
		assertEquals(1, shadowOf(webView).getGoForwardInvocations());
		int reloads = shadowOf(webView).getReloadInvocations();
		tap("刷新");
		assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
		tap("菜单");
		tap("停止");
		assertEquals(View.GONE, shown(R.id.menu_right));
		tap("主页");
		assertEquals("file:///android_asset/index.html", loaded());
		// Home reads the saved page on each press, so no rebuild is needed before the second tap.
		data.edit().putString("HomePage", "http://example.com/home").commit();
		tap("主页");
		assertEquals("http://example.com/home", loaded());
	}

	@Test
	public void aPageLoadShowsItsTitleProgressAndAddress() {
		webView.loadUrl("http://example.com/page");
		// No page really loads, so the client is called by hand; onPageStarted must store the
		// address under URL and show the top bar.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://example.com/page", null);
		assertEquals("http://example.com/page", data.getString("URL", null));
		assertEquals(View.VISIBLE, shown(R.id.top));
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 45);
		assertEquals(View.VISIBLE, shown(R.id.progress_bar));
		// The progress text ends with the percentage, here 45%, and the bar hides again at 100.
		assertTrue(((MyTextView) activity.findViewById(R.id.text)).getText().toString().endsWith("45%"));
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, shown(R.id.progress_bar));
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://example.com/page");
		assertEquals(View.GONE, shown(R.id.top));
	}

	@Test
	public void progressBeforeThePageHasAnAddressKeepsTheLastOne() {
		data.edit().putBoolean("PageLast", true).commit();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView blank = (WebView) again.findViewById(R.id.webview1);
		// The address is stored after the activity is built, so the check below shows that a
		// progress report from this WebView leaves the stored value alone.
		data.edit().putString("URL", "http://example.com/last").commit();
		shadowOf(blank).getWebChromeClient().onProgressChanged(blank, 10);
		assertEquals("http://example.com/last", data.getString("URL", null));
	}

	@Test
	public void theAdFilterEmptiesOnlyAdAddresses() {
		// A non-null response stands in for the network and blocks the ad address, while null lets
		// the WebView fetch normally, the bundled asset included.
		assertNotNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "http://pos.baidu.com/ad.js"));
		assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "http://example.com/app.js"));
		assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "file:///android_asset/index.html"));
	}

	@Test
	public void anAlertFromTheBundledPageIsTitledLocal() {
		JsResult result = new JsResult(r -> { });
		shadowOf(webView).getWebChromeClient().onJsAlert(webView, "file:///android_asset/index.html", "hi", result);
		assertEquals("来自本地网页的提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void theMenusClearCacheCookiesAndHistory() {
		CookieManager.getInstance().setCookie("http://example.com", "a=b");
		tap("菜单");
		tap("清除缓存");
		assertTrue(shadowOf(webView).wasClearCacheCalled());
		assertEquals("缓存已清空。", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, shown(R.id.menu_right));
		tap("菜单");
		tap("清除Cookie");
		assertNull(CookieManager.getInstance().getCookie("http://example.com"));
		assertEquals(View.GONE, shown(R.id.menu_left));
		tap("菜单");
		tap("清除历史");
		assertTrue(shadowOf(webView).wasClearHistoryCalled());
		assertEquals("历史记录已清理。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMenusCopySearchDisksAndFetchApps() {
		webView.loadUrl("https://example.com/details?id=com.example.app&hl=en");
		tap("菜单");
		tap("复制网址");
		tap("菜单");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("https://example.com/details?id=com.example.app&hl=en", clipboard.getText().toString());
		tap("下载应用");
		assertEquals("https://apps.evozi.com/apk-downloader/?id=com.example.app", loaded());
		// Here id follows another parameter and is still found; on the plain page after it, with
		// no id, the tap leaves the last load unchanged.
		webView.loadUrl("https://example.com/details?hl=en&id=com.example.other");
		tap("下载应用");
		assertEquals("https://apps.evozi.com/apk-downloader/?id=com.example.other", loaded());
		webView.loadUrl("https://example.com/page");
		tap("下载应用");
		assertEquals("https://example.com/page", loaded());
		((EditText) activity.findViewById(R.id.edit_text)).setText("a&b");
		tap("网盘搜索");
		// & becomes %26 while the space before site: becomes +, so the two parts of the query are
		// encoded differently.
		assertEquals("http://m.sm.cn/s?q=a%26b+site:yunpan.cn", loaded());
	}

	@Test
	public void aWebDownloadAsksThenEnqueues() {
		shadowOf(webView).getDownloadListener().onDownloadStart("http://example.com/a.zip", "", "", "application/zip", 10);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs any work the dialog's button posted before the request count is read.
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(manager).getRequestCount());
		shadowOf(webView).getDownloadListener().onDownloadStart("data:text/plain,hi", "", "", "text/plain", 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A data: address is accepted in the dialog but never reaches DownloadManager, so the
		// count stays at 1.
		assertEquals(1, shadowOf(manager).getRequestCount());
	}

	@Test
	public void backGoesBackThenClosesOnASecondPress() {
		shadowOf(webView).pushEntryToHistory("http://example.com/1");
		shadowOf(webView).pushEntryToHistory("http://example.com/2");
		activity.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		// Once no history is left, the first press only warns and the second one finishes the
		// activity.
		shadowOf(webView).setCanGoBack(false);
		activity.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/** Runs the tap and checks that it ended the process; System.exit stays in the code. */
	private void endsTheProcess(Runnable tap) {
		SecurityManager before = System.getSecurityManager();
		// Every permission is allowed except exit, so a System.exit in the tap throws instead of
		// ending the JVM. Either caught exception type counts as the exit being reached. fail
		// throws an AssertionError, which is not caught, so a tap that returns normally fails the
		// test. The earlier manager is restored in every case.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			tap.run();
			shadowOf(Looper.getMainLooper()).idle();
			fail("the process goes on");
		} catch (SecurityException | IllegalStateException expected) {
		} finally {
			System.setSecurityManager(before);
		}
	}

	private String started() {
		// getNextStartedActivity takes intents off the queue in order, so each call reads the next
		// screen started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theMenusOpenTheOtherScreens() {
		tap("菜单");
		tap("设置");
		assertEquals(Setting.class.getName(), started());
		tap("查看源码");
		tap("菜单");
		// 查看源码 was tapped while the menu was still showing, and Souce is the next intent in the
		// queue.
		assertEquals(Souce.class.getName(), started());
		tap("下载器");
		assertEquals(DownloadActivity.class.getName(), started());
		endsTheProcess(() -> tap("主页与搜索"));
		// The home and search screen is started before the process is told to exit.
		assertEquals(Change.class.getName(), started());
		tap("菜单");
		endsTheProcess(() -> tap("重启浏览器"));
		assertEquals(MainActivity.class.getName(), started());
		tap("退出");
		endsTheProcess(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		assertTrue(activity.isFinishing());
	}
}
