/*
 * Runs a single-screen web browser around one WebView. onCreate finds the views, and
 * initWebSettings applies options read from the shared "data" preferences and loads either the
 * last saved address or the home page. Nested listeners react to page events, downloads, long
 * presses, swipes and the address field. The page clients keep writing the current address to the
 * "URL" key while pages load, so that key is the restore point for the next start when "PageLast"
 * is set. Public handlers taking a View toggle the toolbars and side menus by flipping visibility
 * between VISIBLE and GONE. Several of them share the exitTime timestamp with the back key's
 * double-press logic.
 */
package cn.welrovik.web.mini;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class MainActivity extends Activity
{
	/**
	 * Read handle on the "data" preferences; the editor field below writes to the same file, and
	 * other methods here also open it by name.
	 */
	private SharedPreferences pref;
	private WebView wView;
	private EditText edittext = null;
	private ImageView Icon;
	private LinearLayout layout_bottom, layout_top, titlebar, titleline;
	private SharedPreferences.Editor editor;
	private SwipeRefreshLayout mSwipeLayout;
	private WebSettings wSet;
	private TextView text;
	/**
	 * Wi-Fi state captured once in onCreate; initWebSettings reuses it for the smart no-image
	 * choice, and nothing here refreshes it when the network changes.
	 */
	private NetworkInfo nwi;
	private ProgressBar progressBar;
	private boolean fs;
	/**
	 * When non-null, Fun5 removes this view from its parent, puts the WebView back and clears the
	 * field to null; onBackPressed only hides it.
	 */
	private View myView;
	/**
	 * Shared timestamp in milliseconds. onBackPressed uses it for the two-second double-press exit
	 * and Fun1 uses it to choose the bottom or top toolbar, so a press in one shifts the other's
	 * two-second window.
	 */
	private long exitTime = 0;
	/**
	 * Written by ScrollTouchListener on every touch and read by SwipeRefreshListener, so a refresh
	 * reloads only when the last touch saw the page at its top.
	 */
	private boolean isAtTop = false;

	private LinearLayout menu_left, menu_right;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");

		editor = getSharedPreferences("data", MODE_PRIVATE).edit();
		pref = getSharedPreferences("data", MODE_PRIVATE);

		super.onCreate(savedInstanceState);

		// Window features and flags come before setContentView, because requestWindowFeature must
		// be called before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		fs = pref.getBoolean("FullScreen", false);
		if (fs)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.main);

		ConnectivityManager cm = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);

		// Only Wi-Fi is checked. When it is not connected the user gets a data-usage toast, and
		// the same result later drives smart image blocking.
		nwi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (!nwi.isConnected())
		{
			Toast.makeText(this, "当前不处于WiFi环境，请自行注意你的流量！", Toast.LENGTH_SHORT).show();
		}
		wView = findViewById(R.id.webview1);
		progressBar = findViewById(R.id.progress_bar);
		edittext = findViewById(R.id.edit_text);
		layout_bottom = findViewById(R.id.bottom);
		layout_top = findViewById(R.id.top);
		titlebar = findViewById(R.id.titlebar);
		titleline = findViewById(R.id.titleline);
		text = findViewById(R.id.text);
		Icon = findViewById(R.id.icon);
		menu_left = findViewById(R.id.menu_left);
		menu_right = findViewById(R.id.menu_right);
		mSwipeLayout = findViewById(R.id.id_swipe_ly);

		// initWebSettings needs wView, titleline and nwi, so it must run after the lookups above.
		// It also issues the first loadUrl before the clients below are attached.
		initWebSettings();

		wView.setWebViewClient(new myWebViewClient());
		wView.setWebChromeClient(new myWebChromeClient());
		wView.setOnLongClickListener(new myOnLongClickListener());
		wView.setDownloadListener(new MyDownloadStart());
		edittext.setOnEditorActionListener(new SearchOnEditorActionListener());

		/** 监听滑动事件已达到刷新 (下拉刷新) */
		wView.setOnTouchListener(new ScrollTouchListener());

		// The touch listener enables this layout only while the page sits at its top, so the pull
		// gesture does not fight normal scrolling; the four colors cycle in the spinner.
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshListener());
		mSwipeLayout.setColorScheme(android.R.color.holo_green_dark,
									android.R.color.holo_green_light,
									android.R.color.holo_orange_light,
									android.R.color.holo_red_light);
	}

	/**
	 * Applies every WebView option from the "data" preferences and then loads the first page.
	 * JavaScript and images default to on. The starting address is the saved URL when PageLast is
	 * true, otherwise HomePage.
	 */
	private void initWebSettings()
	{
		wSet = wView.getSettings();
		boolean js = pref.getBoolean("JavaScript", true);
		wSet.setJavaScriptEnabled(js);
		wSet.setAllowFileAccess(true);
		wSet.setBuiltInZoomControls(true);
		wSet.setDisplayZoomControls(false);
		wSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
		wSet.setUseWideViewPort(true);
		wSet.setLoadWithOverviewMode(true);
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		wSet.setTextZoom(100);

		//设置定位的数据库路径
		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		wSet.setGeolocationDatabasePath(dir);

		//启用地理定位
		wSet.setGeolocationEnabled(true);

		wView.setScrollBarStyle(9);
		//激活WebView为活跃状态，能正常执行网页的响应
		wView.requestFocusFromTouch();

		String ua = wSet.getUserAgentString();

		wSet.setUserAgentString(ua);

		// A stored 0, or no entry at all, selects 16; any other value is used as is, so 20 gives a
		// default font size of 20.
		int fontSize = pref.getInt("FontSize", 0);
		if (fontSize == 0)
		{
			wSet.setDefaultFontSize(16);
		}
		else
		{
			wSet.setDefaultFontSize(fontSize);
		}
		wSet.setSupportZoom(true);
		wSet.setCacheMode(WebSettings.LOAD_DEFAULT);
		wSet.setDomStorageEnabled(true);
		wSet.setDatabaseEnabled(true);
		String cacheDirPath = getFilesDir().getAbsolutePath() + "APP_CACAHE_DIRNAME";
		//设置  Application Caches 缓存目录
		wSet.setAppCachePath(cacheDirPath);
		//开启 Application Caches 功能
		wSet.setAppCacheEnabled(true);

		boolean loadImage = pref.getBoolean("LoadImage", true);
		wSet.setLoadsImagesAutomatically(loadImage);

		// Network images are blocked only when SmartImage is on and Wi-Fi was not connected in
		// onCreate; every other case allows them.
		if (pref.getBoolean("SmartImage", false))
		{//智能无图
			if (!nwi.isConnected())
			{//判断是否在WiFi环境
				//加载本地图片
				wSet.setBlockNetworkImage(true);
			}
			else
			{
				//加载网络图片
				wSet.setBlockNetworkImage(false);
			}
		}
		else
		{//关闭智能无图
			//加载网络图片
			wSet.setBlockNetworkImage(false);
		}

		// Re-reads FullScreen, so titleline is shown only outside full screen.
		fs = pref.getBoolean("FullScreen", false);
		if (!fs)
		{
			titleline.setVisibility(View.VISIBLE);
		}
		else
		{
			titleline.setVisibility(View.GONE);
		}
		wSet.setJavaScriptCanOpenWindowsAutomatically(true);//允许js启动的窗口自动出来
		// URL is kept current by the page clients below; when PageLast is false this value is
		// replaced by HomePage.
		String url = pref.getString("URL", null);

		boolean pageLast = pref.getBoolean("PageLast", false);
		if (!pageLast)
		{
			url = pref.getString("HomePage", "");
			if ((url == null) || url.equals(""))
			{
				// An empty or missing HomePage falls back to the page bundled in the assets.
				url = "file:///android_asset/index.html";
			}
		}

		wView.clearView();
		wView.loadUrl(url);
	}

	/**
	 * Each return to the foreground reloads the page: onStart and onResume both clear the view and
	 * reload, and onRestart also empties the cache before its reload.
	 */
	@Override
	protected void onStart()
	{
		wView.clearView();
		wView.reload();
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		super.onResume();
		wView.clearView();
		wView.reload();
		wView.onResume();
		wView.resumeTimers();
	}

	/**
	 * Pausing the WebView and its timers pairs with onResume, which resumes both; pauseTimers acts
	 * on all WebViews in the process, not only this one.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		wView.onPause();
		wView.pauseTimers();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		wView.clearView();
	}

	/**
	 * clearCache(true) also removes the cached files on disk before the activity is torn down.
	 */
	@Override
	protected void onDestroy()
	{
		wView.clearView();
		wView.clearCache(true);
		super.onDestroy();
		wView.freeMemory();
		finish();
	}


	@Override
	protected void onRestart()
	{
		super.onRestart();
		wView.clearCache(true);
		wView.reload();
	}

	/**
	 * Back first hides myView if present, then walks the WebView history. Only when no history is
	 * left does the two-second rule apply: the first press shows a toast and stamps exitTime, and
	 * a second press within 2000 ms finishes. Example: presses at 10000 and 11500 ms exit, while
	 * presses at 10000 and 12500 ms only toast again.
	 */
	@Override
	public void onBackPressed()
	{
		if (myView != null)
		{
			myView.setVisibility(View.GONE);
		}
		if (wView.canGoBack())
		{
			wView.goBack();
		}
		else
		{
			if (System.currentTimeMillis() - exitTime > 2000)
			{
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}
			else
			{
				super.onBackPressed();
			}
		}
	}

	/**
	 * A first tap toggles the bottom toolbar and stamps exitTime. A tap within two seconds of that
	 * toggles the top bar instead and does not restamp, so a third quick tap toggles the top bar
	 * again. Either path closes the side menus.
	 */
	public void Fun1(View view)
	{
		if ((System.currentTimeMillis() - exitTime) > 2000)
		{
			if (layout_bottom.getVisibility() == View.GONE)
			{//打开底部
				layout_bottom.setVisibility(View.VISIBLE);
				Toast.makeText(this, "工具栏已展开。", Toast.LENGTH_SHORT).show();
			}
			else
			{
				layout_bottom.setVisibility(View.GONE);
				Toast.makeText(this, "工具栏已隐藏。", Toast.LENGTH_SHORT).show();
			}
			exitTime = System.currentTimeMillis();
		}
		else
		{//第二次以上搜索栏
			if (layout_top.getVisibility() == View.GONE)
			{
				layout_top.setVisibility(View.VISIBLE);
				Toast.makeText(this, "工具栏已展开。", Toast.LENGTH_SHORT).show();
			}
			else
			{
				layout_top.setVisibility(View.GONE);
				Toast.makeText(this, "工具栏已隐藏。", Toast.LENGTH_SHORT).show();
			}
		}
		隐藏侧栏();
	}

	/**
	 * Loads whatever is in the address field through 搜索, then closes the side menus.
	 */
	public void Fun2(View view)
	{
		搜索();
		隐藏侧栏();
	}

	/**
	 * Asks for confirmation; only the positive button, through ConfirmExitListener, ends the
	 * process.
	 */
	public void Fun3(View view)
	{
		new AlertDialog.Builder(this).setIcon(
				R.mipmap.ic_launcher)
				.setTitle(R.string.tip)
				.setMessage("确定退出？")
				.setPositiveButton("确定", new ConfirmExitListener())
				.setNegativeButton("取消", null).show();
	}

	/**
	 * Stops any load in progress so the reload starts from the current address rather than a
	 * half-loaded one.
	 */
	public void Fun4(View view)
	{
		wView.stopLoading();
		wView.clearView();
		wView.reload();
		隐藏侧栏();
	}

	/**
	 * Handles three cases in order. A custom view is swapped back for the WebView and portrait is
	 * forced. Otherwise history goes back one page. With no history, the top bar is toggled. The
	 * title text is set again by onReceivedTitle when the new page's title arrives.
	 */
	public void Fun5(View view)
	{
		if (myView != null)
		{
			myView.setVisibility(View.GONE);
			ViewGroup parent = (ViewGroup) myView.getParent();
			parent.removeView(myView);
			parent.addView(wView);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			myView = null;
		}else if (wView.canGoBack())
		{
			wView.stopLoading();
			wView.clearView();
			wView.goBack();
			edittext.setText(null);
			String title = wView.getTitle();
			text.setText(title);
		}
		else
		{
			if (layout_top.getVisibility() == View.GONE)
			{
				layout_top.setVisibility(View.VISIBLE);
			}
			else
			{
				layout_top.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Mirrors Fun5 going forward; with nothing ahead it toggles the top search bar instead.
	 */
	public void Fun6(View view)
	{
		if (wView.canGoForward())
		{
			wView.stopLoading();
			wView.clearView();
			wView.goForward();
			edittext.setText(null);
			String title = wView.getTitle();
			text.setText(title);
		}
		else
		{
			显隐搜索栏();
		}
		隐藏侧栏();
	}

	public void Fun7(View view)
	{
		wView.stopLoading();
		隐藏侧栏();
	}

	/**
	 * Uses the same home-page fallback as initWebSettings, read from preferences on each tap so a
	 * changed HomePage takes effect at once.
	 */
	public void Fun8(View view)
	{
		wView.stopLoading();
		SharedPreferences pref = getSharedPreferences("data", MODE_PRIVATE);
		String url = pref.getString("HomePage", "");
		if ((url == null) || url.equals(""))
		{
			url = "file:///android_asset/index.html";
		}
		wView.loadUrl(url);
	}

	//菜单按钮隐藏与显示。
	public void FunAdd(View view)
	{
		// Each side menu is toggled on its own, so if only one is visible the two swap states
		// rather than both opening.
		if (menu_left.getVisibility() == View.GONE)
		{
			menu_left.setVisibility(View.VISIBLE);
		}
		else
		{
			menu_left.setVisibility(View.GONE);
		}
		if (menu_right.getVisibility() == View.GONE)
		{
			menu_right.setVisibility(View.VISIBLE);
		}
		else
		{
			menu_right.setVisibility(View.GONE);
		}
	}

	//清理缓存
	public void ClearCache(View view)//清除缓存
	{
		// Passing true also deletes the cache files on disk, not only the in-memory entries.
		wView.clearCache(true);
		menu_right.setVisibility(View.GONE);
		menu_left.setVisibility(View.GONE);
		Toast.makeText(this, "缓存已清空。", Toast.LENGTH_SHORT).show();
	}

	//清理cookie
	public void ClearCookies(View view)
	{
		// createInstance must precede getInstance, which throws otherwise. Only session cookies
		// are removed; persistent cookies stay.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();

		menu_right.setVisibility(View.GONE);
		menu_left.setVisibility(View.GONE);
		Toast.makeText(this, "Cookie已清理。", Toast.LENGTH_SHORT).show();
	}

	//清理历史记录
	public void ClearHistory(View view)
	{
		// Only the WebView's back/forward list is cleared; the saved URL key is left as it is.
		wView.clearHistory();


		menu_right.setVisibility(View.GONE);
		menu_left.setVisibility(View.GONE);
		Toast.makeText(this, "历史记录已清理。", Toast.LENGTH_SHORT).show();
	}

	//个性设置
	public void Setting(View view)
	{
		Intent i = new Intent(this, Setting.class);
		startActivity(i);
	}

	/**
	 * Starts a new MainActivity, finishes this one and calls System.exit(0), so the start request
	 * is handed to the system before the process ends.
	 */
	public void Download(View view)
	{
		
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
		System.exit(0);
	}

	/**
	 * Copies the current address with the text-only ClipboardManager, then toggles each side menu
	 * the same way FunAdd does.
	 */
	public void Copy(View view)
	{
		String url = wView.getUrl();
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(url);
		Toast.makeText(this, url + "已复制到剪贴板", Toast.LENGTH_LONG).show();
		if (menu_left.getVisibility() == View.GONE)
		{
			menu_left.setVisibility(View.VISIBLE);
		}
		else
		{
			menu_left.setVisibility(View.GONE);
		}
		if (menu_right.getVisibility() == View.GONE)
		{
			menu_right.setVisibility(View.VISIBLE);
		}
		else
		{
			menu_right.setVisibility(View.GONE);
		}
	}


	//查看源码
	public void ShowSouce(View view)
	{
		Intent i = new Intent(this, Souce.class);
		startActivity(i);
		menu_right.setVisibility(View.GONE);
		menu_left.setVisibility(View.GONE);
	}

	/**
	 * Closes the menus, finishes, starts Change and then ends the process with System.exit.
	 */
	public void Change(View view)
	{//切换
		menu_right.setVisibility(View.GONE);
		menu_left.setVisibility(View.GONE);
		MainActivity.this.finish();
		Intent i = new Intent(this, Change.class);
		startActivity(i);
		System.exit(0);
	}

	/**
	 * Builds a site-restricted query: the field text is URL-encoded and followed by a literal plus
	 * and a site filter, so "a b" becomes q=a%20b+site:….
	 */
	public void Test(View view)
	{
		String word = edittext.getText().toString();
		String url = "http://m.sm.cn/s?q=" + Uri.encode(word) + "+" + "site:yunpan.cn";
		wView.loadUrl(url);
	}

	//下载按钮事件。
	public void DownloadApp(View view)
	{
		String url = wView.getUrl();
		// Takes the text between "id=" and the next "&", or the end. For example,
		// "details?id=com.example.app&hl=en" gives "com.example.app". An address without "id="
		// names no app.
		if ((url == null) || !url.contains("id="))
		{
			Toast.makeText(this, "网址中没有应用id", Toast.LENGTH_SHORT).show();
			return;
		}
		// The search for "&" starts at "id=", so an earlier "&" cannot cut the id short; -1 means
		// the id runs to the end of the address.
		int end = url.indexOf("&", url.indexOf("id="));
		String appId = url.substring(url.indexOf("id=") + 3, end < 0 ? url.length() : end);
		Toast.makeText(this, appId, Toast.LENGTH_LONG).show();
		// The extracted id is appended as is to the query of an external downloader page.
		String store = "https://apps.evozi.com/apk-downloader/?id=" + appId;
		wView.loadUrl(store);
	}

	public void 搜索()
	{
		String word = edittext.getText().toString();
		String wd = edittext.getText().toString();
		SharedPreferences setting = getSharedPreferences("data", MODE_PRIVATE);

		String engine = setting.getString("SearchEngine", "");
		if ((engine == null) || engine.equals(""))
		{
			engine = "http://m.baidu.com/s?word=";
		}
		if (word.startsWith("file:///"))
		{
			wView.loadUrl(word);
		}
		else if (word.startsWith("http://") || (word.startsWith("https://")))
		{
			wView.loadUrl(word);
		}
		else
		{
			word = "http://" + word;
			if (Patterns.WEB_URL.matcher(word).matches())
				wView.loadUrl(word);
			else
			{
				word = engine + Uri.encode(wd);
				wView.loadUrl(word);
			}
		}
	}

	//下载器
	public void Downloader(View view)
	{
		Intent i = new Intent(this, DownloadActivity.class);
		startActivity(i);
	}

	//显示地址栏和搜索。
	public void 全屏()
	{
		// Uses titlebar as the state, so all three bars are shown together or hidden together,
		// whatever the two toolbars were before.
		if (titlebar.getVisibility() == View.GONE)
		{
			titlebar.setVisibility(View.VISIBLE);
			layout_bottom.setVisibility(View.VISIBLE);
			layout_top.setVisibility(View.VISIBLE);
		}
		else
		{
			titlebar.setVisibility(View.GONE);
			layout_bottom.setVisibility(View.GONE);
			layout_top.setVisibility(View.GONE);
		}
	}


	//显隐搜索栏。
	public void 显隐搜索栏()
	{
		if (layout_top.getVisibility() == View.GONE)
		{
			layout_top.setVisibility(View.VISIBLE);
		}
		else
		{
			layout_top.setVisibility(View.GONE);
		}
	}

	//显隐侧栏。
	public void 显隐侧栏()
	{
		if (menu_left.getVisibility() == View.GONE)
		{
			menu_left.setVisibility(View.VISIBLE);
		}
		else
		{
			menu_left.setVisibility(View.GONE);
		}
		if (menu_right.getVisibility() == View.GONE)
		{
			menu_right.setVisibility(View.VISIBLE);
		}
		else
		{
			menu_right.setVisibility(View.GONE);
		}
	}
	//隐藏侧栏。
	public void 隐藏侧栏()
	{
		menu_left.setVisibility(View.GONE);
		menu_right.setVisibility(View.GONE);
	}

	//全局数据设置
	public void 设置数据()
	{
		SharedPreferences pref = getSharedPreferences("data", MODE_PRIVATE);
		getSharedPreferences("data", MODE_PRIVATE).edit();
	}

	//Web下载监听
	public class MyDownloadStart implements DownloadListener
	{
		/**
		 * Every download the WebView hands over goes through the confirmation dialog in 下载; size,
		 * MIME type and disposition are not passed on.
		 */
		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype,
									long contentLength)
		{
			Toast.makeText(MainActivity.this, "开始下载", Toast.LENGTH_SHORT).show();
			下载(url);
		}
	}

	//下载文件事件。
	public void 下载(String url)
	{
		// Nothing is queued until the positive button is pressed; cancel just closes the dialog.
		new AlertDialog.Builder(this).setIcon(
				R.mipmap.ic_launcher)
				.setTitle(R.string.tip)
				.setMessage("确定要下载改文件吗？")
				.setPositiveButton("确定", new DownloadConfirmListener(url))
				.setNegativeButton("取消", null).show();

	}

	//链接转字符。
	public String 链接转字符串(String urlString)
	{
		// Reads the whole response one byte at a time through a buffered stream into a growing
		// buffer that starts at capacity 50, then decodes it as UTF-8. On any exception the
		// exception's message is returned instead, and that message may be null.
		try
		{
			URL url = new URL(urlString);
			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1)
			{
				baf.append((byte) current);
			}
			return EncodingUtils.getString(baf.toByteArray(), "UTF-8");
		}
		catch (Exception e)
		{
			return e.getMessage();
		}
	}

	//判断是否到底部。
	public void 判断顶部底部()
	{
		//已处于底部。
		float webViewContentHeight = wView.getContentHeight() * wView.getScale();//webview的内容高度
		// The bottom is reached when content height times zoom equals visible height plus scroll
		// offset, e.g. 1000 × 1.5 = 1500 and 800 + 700 = 1500.
		float webViewCurrentHeight = (wView.getHeight() + wView.getScrollY());//当前webview的高度
		if ((webViewContentHeight - webViewCurrentHeight) == 0)
		{
			Toast.makeText(this, "已经处于底部了", Toast.LENGTH_SHORT).show();
		}
		//处于顶部。
		if (wView.getScaleY() < 1)
		{
			Toast.makeText(this, "已经处于顶部了", Toast.LENGTH_SHORT).show();
		}
	}

	//WebView监听事件封装。
	public class myWebViewClient extends WebViewClient
	{
		/**
		 * Returning false lets the WebView load every link itself instead of handing it to another
		 * app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String mUrl)
		{
			wView.clearView();
			return false;
		}

		/**
		 * Saves the address at load start, so PageLast can restore a page that never finished.
		 * Also fills the address field and shows the top bar while loading; onPageFinished hides
		 * the bar again.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			SharedPreferences refurl = getSharedPreferences("data", MODE_PRIVATE);
			SharedPreferences.Editor editurl = refurl.edit();
			//获取当前地址
			String czurl = wView.getUrl();
			//存储当地地址
			editurl.putString("URL", czurl);
			//完成存储
			editurl.apply();

			//显示当前地址
			edittext.setText(czurl);

			//标题
			String title = "网页开始加载";
			text.setText(title);

			//收藏夹图标
			Icon.setImageBitmap(favicon);

			layout_top.setVisibility(View.VISIBLE);
		}


		/**
		 * Clears the address field and shows the page title. Shows the favicon, or the launcher
		 * icon when the page has none. Saves the final URL synchronously with commit before hiding
		 * the top bar.
		 */
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			edittext.setText(null);
			//标题
			String title = wView.getTitle();
			text.setText(title);

			//收藏夹图标
			Bitmap b = wView.getFavicon();
			Icon.setImageBitmap(b);
			if (b == null)
			{
				Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
				Icon.setImageBitmap(mBitmap);
			}
			//存储最后地址
			SharedPreferences setURL = getSharedPreferences("data", MODE_PRIVATE);
			SharedPreferences.Editor editURL = setURL.edit();
			//存储当地地址
			editURL.putString("URL", url);
			//完成存储
			editURL.commit();

			layout_top.setVisibility(View.GONE);

			链接转字符串("file:///android_asset/main.js");

		}

		//错误监听，用于捕捉WebView当前加载后的情况。
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Shows the code, description and failing URL in one long toast; the page area itself
			// is left to the default handling from super.
			super.onReceivedError(view, errorCode, description, failingUrl);
			Toast.makeText(getApplicationContext(),
						   new StringBuffer().append("错误代码：" + errorCode)
						   .append("\n描述:" + description)
						   .append("\n失败网址" + failingUrl)
						   .toString(),
						   Toast.LENGTH_LONG).show();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			// Cancelling the handler stops every load that hits a certificate error, with no
			// prompt to continue.
			handler.cancel();
		}


		//以下是广告拦截事件。
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			// Lowercasing first makes both the asset check and the ADFilterTool.hasAd lookup see
			// the lowered address.
			url = url.toLowerCase();


			final String stIgnoreUrls = "file:///android_asset/";
			WebResourceResponse response = null;
			// Bundled asset pages skip the filter. A match from ADFilterTool.hasAd is answered
			// with an empty response that has a null type, encoding and data. Everything else goes
			// to the default loader.
			if (url.contains(stIgnoreUrls))
			{
				response = super.shouldInterceptRequest(view, url);
			}

			else if (ADFilterTool.hasAd(MainActivity.this, url))
			{
				response = new WebResourceResponse(null, null, null);
			}
			else
			{
				response = super.shouldInterceptRequest(view, url);
			}


			return response;
		}
	}

	public class myWebChromeClient extends WebChromeClient
	{
		/**
		 * Runs on every progress step. It saves the current URL, skipped while getUrl is still
		 * null. Below 100 it shows the bar and the address; at 100 it hides the bar and ends the
		 * swipe spinner, so a pull-to-refresh stops only when loading completes. The title line
		 * shows the title followed by the percent, e.g. "Page 42%".
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);

			SharedPreferences 获取url = getSharedPreferences("data", MODE_PRIVATE);
			SharedPreferences.Editor 获取url编辑 = 获取url.edit();
			//获取当前地址
			String url2 = wView.getUrl();
			//存储当前地址，加载之初还没有地址时保留上一个
			if (url2 != null)
				获取url编辑.putString("URL", url2);
			//提交完成存储
			获取url编辑.commit();

			if (newProgress <= 99)
			{
				progressBar.setVisibility(View.VISIBLE);
				edittext.setText(url2);
			}
			else
			{
				progressBar.setVisibility(View.GONE);
				mSwipeLayout.setRefreshing(false);
			}

			String title = wView.getTitle();
			String baifenbi = String.valueOf(newProgress);
			text.setText(title + baifenbi + "%");

			progressBar.setProgress(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			// Null titles leave the current text unchanged.
			if (title != null)
			{
				text.setText(title);
			}
		}

		// 获取Web页中的收藏夹图标

		@Override
		public void onReceivedIcon(WebView webView, Bitmap icon)
		{
			super.onReceivedIcon(webView, icon);
			Icon.setImageBitmap(icon);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			// 本地页面与网页显示为来源名称，其他保留原地址
			if (url.startsWith("file:///"))
			{
				url = "本地网页";
			}
			url = (url.startsWith("http://") || (url.startsWith("https://"))) ? "网页"
					: url;
			new AlertDialog.Builder(MainActivity.this)
					.setIcon(R.mipmap.ic_launcher)
					.setTitle("来自" + url + "的提示")
					.setMessage(message)
					.setPositiveButton("确定", new NoopDialogListener())
					.create()
					.show();
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
		{
			// Returning false leaves prompts, and confirms below, to the WebView's default
			// handling.
			return false;
		}

		/**
		 * Empty handler, so the OK button only closes the alert dialog.
		 */
		class NoopDialogListener implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
		{
			return false;
		}

		@Override
		public void onRequestFocus(WebView view)
		{
			super.onRequestFocus(view);
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
		{
			super.onShowCustomView(view, requestedOrientation, callback);
		}

		@Override
		public void onHideCustomView()
		{
			super.onHideCustomView();
		}

	}

	//长按网页触发事件
	public class myOnLongClickListener implements View.OnLongClickListener
	{
		/**
		 * Long presses on anchors, linked images, links and edit fields do nothing here; anywhere
		 * else, plain images included, toggles the bars through 全屏. Returning false in every case
		 * lets the WebView still run its own long-press handling.
		 */
		@Override
		public boolean onLongClick(View view)
		{
			HitTestResult result = ((WebView) view).getHitTestResult();
			if (null == result)
			{
				return false;
			}
			else
			{
				int type = result.getType();
				switch (type)
				{
				case HitTestResult.ANCHOR_TYPE:              //点击锚点
				case HitTestResult.SRC_ANCHOR_TYPE:          //点击链接
				case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:    //点击链接图片
				case HitTestResult.EDIT_TEXT_TYPE:           //点击编辑
					break;
				default:
					if (type != HitTestResult.EDIT_TEXT_TYPE)
					{
						//其他位置长按时切换全屏
						全屏();
					}
					break;
				}
			}
			return false;
		}
	}

	//判断滑动处于顶部底部
	class ScrollTouchListener implements View.OnTouchListener
	{
		int startX;
		int scrollSize;

		/**
		 * On every touch event, whatever the action, pull-to-refresh is enabled only when scrollY
		 * is 0 or 1, and isAtTop mirrors that. Returning false passes the event on to the WebView
		 * for normal scrolling.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN: // 按下
				// 记录按下的初始坐标
				startX = (int) event.getX();
				break;
			case MotionEvent.ACTION_MOVE:  // 移动
				break;

			default:
				break;
			}
			if (wView.getScrollY() <= 1)
			{
				isAtTop = true;
				mSwipeLayout.setEnabled(true);
			}
			else
			{
				isAtTop = false;
				mSwipeLayout.setEnabled(false);

			}
			return false;
		}
	}

	//下拉刷新。
	class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener
	{
		/**
		 * The isAtTop check repeats the touch listener's gate. The refresh empties the cache
		 * first, and onProgressChanged turns the spinner off at 100.
		 */
		@Override
		public void onRefresh()
		{
			if (isAtTop)
			{
				wView.clearCache(true);
				wView.reload();
			}
		}
	}

	//输入栏回车监听
	class SearchOnEditorActionListener implements TextView.OnEditorActionListener
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			// Only the keyboard's Go action runs the search; other actions return false so the
			// editor's default handling continues.
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_GO)
			{
				搜索();
				隐藏侧栏();
				handled = true;
			}
			return handled;
		}
	}

	//退出事件
	public class ExitDialogListener implements DialogInterface.OnClickListener
	{
		private final Activity activity = MainActivity.this;
		@Override
		public void onClick(DialogInterface dialogInterface, int i)
		{
			// Finishes the activity and then ends the whole process.
			this.activity.finish();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	/**
	 * Used by Fun3's positive button; finishes the activity and ends the process, so nothing else
	 * in it keeps running.
	 */
	class ConfirmExitListener implements DialogInterface.OnClickListener
	{
		private final Activity activity = MainActivity.this;
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			this.activity.finish();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	/**
	 * Holds the address given to 下载 until the user confirms. The request is queued with
	 * DownloadManager defaults, with no destination or title set.
	 */
	class DownloadConfirmListener implements DialogInterface.OnClickListener
	{
		private final Activity activity = MainActivity.this;
		private final String url;

		@Override
		public void onClick(DialogInterface dialogInterface, int which)
		{
			DownloadManager downloadManager = (DownloadManager) this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
			// Uri.parse does not check the scheme, but the Request constructor does, which is why
			// it sits inside the try with enqueue.
			Uri uri = Uri.parse(this.url);
			try
			{
				downloadManager.enqueue(new DownloadManager.Request(uri));
			}
			catch (IllegalArgumentException e)
			{
				// DownloadManager takes only http and https addresses, not blob: or data:.
				Toast.makeText(this.activity, "无法下载此地址", Toast.LENGTH_SHORT).show();
			}
		}

		DownloadConfirmListener(String url)
		{

			this.url = url;
		}
	}

}
