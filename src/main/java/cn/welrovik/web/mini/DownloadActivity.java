/*
 * Lets the user fetch a typed address into the app's own download folder. The download button
 * starts a DownloadTask on a new thread. The task streams the response to a file and posts
 * progress and one final text to ResultHandler, which alone touches the views. Stop only raises
 * the task's flag, and the read loop checks that flag before each read.
 */
package cn.welrovik.web.mini;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadActivity extends Activity implements View.OnClickListener {

	public static final int SHOW_PROGRESS = 0;
	public static final int SHOW_RESULT = 1;
	private EditText editPath;
	private ProgressBar progressBar;
	private TextView textResult;
	/**
	 * Only the latest task is kept, so stop reaches that one alone; a task started earlier keeps
	 * running.
	 */
	private DownloadTask task;
	/**
	 * Created with the activity on the main thread, so messages it handles may touch views.
	 */
	private Handler handler = new ResultHandler();

	/**
	 * Downloads one address into the app's download folder off the main thread, posting the bytes
	 * received and the outcome to the handler.
	 */
	class DownloadTask implements Runnable {
		private final String path;
		/**
		 * Written on the main thread and read by the worker; volatile makes the write visible to
		 * the loop without locking.
		 */
		private volatile boolean stopped = false;

		DownloadTask(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			HttpURLConnection connection = null;
			String result;
			try {
				// An empty or malformed address throws here, and the message says why.
				URL url = new URL(path);
				// The name is the last segment of the URL path, with the query left out: a path
				// /d/file.bin with query ?slow gives file.bin, and an existing file of that name
				// is overwritten.
				File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
						new File(url.getPath()).getName());
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(8000);
				connection.setReadTimeout(8000);
				InputStream in = connection.getInputStream();
				// This is -1 when the server sends no length, and it rides in arg2 of every
				// progress message.
				int length = connection.getContentLength();
				try (FileOutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[4096];
					int received = 0;
					int count;
					// A read that is already blocked still waits for data or its timeout before
					// the flag is seen.
					while (!stopped && (count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						received += count;
						handler.obtainMessage(SHOW_PROGRESS, received, length).sendToTarget();
					}
				}
				if (stopped) {
					file.delete();
					result = "下载已停止";
				} else {
					result = "已保存到" + file.getPath();
				}
			} catch (Exception e) {
				result = "下载失败：" + e;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			// Reached after success, stop or any Exception, so each of these ends with exactly one
			// result text.
			handler.obtainMessage(SHOW_RESULT, result).sendToTarget();
		}
	}

	class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case SHOW_PROGRESS:
					// The server may give no length; the bar then stays as it is.
					if (message.arg2 > 0) {
						progressBar.setMax(message.arg2);
						progressBar.setProgress(message.arg1);
					}
					break;
				case SHOW_RESULT:
					textResult.setText((String) message.obj);
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		editPath = findViewById(R.id.editpath);
		progressBar = findViewById(R.id.progressBar);
		textResult = findViewById(R.id.textresult);
		findViewById(R.id.btndown).setOnClickListener(this);
		findViewById(R.id.btnstop).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btndown:
				progressBar.setProgress(0);
				task = new DownloadTask(editPath.getText().toString().trim());
				new Thread(task).start();
				break;
			case R.id.btnstop:
				if (task != null) {
					task.stopped = true;
				}
				break;
			default:
				break;
		}
	}

}
