/*
 * Screen that downloads the text of the URL stored under "URL" in the "data" preferences and shows
 * it in a text view. A button tap starts a worker thread that runs the HTTP GET. The thread passes
 * the body to a Handler, which sets the text on the thread that owns the views. Back ends the
 * whole process.
 */
package cn.welrovik.web.mini;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Souce extends Activity implements View.OnClickListener{
	
	/**
	 * Message code that marks a finished download for ResponseHandler.
	 */
	public static final int SHOW_RESPONSE = 0;
	private Button sendRequest;
	private TextView responseText;
	/**
	 * Initialized while the activity is constructed on the main thread, so the no-argument Handler
	 * binds to the main looper.
	 */
	private Handler handler = new ResponseHandler();

	class UrlFetchTask implements Runnable
    {	
		@Override
		public void run() {
			HttpURLConnection connection = null;
			try {	
				SharedPreferences data = getSharedPreferences("data", MODE_PRIVATE);
				// With no stored URL this is null, new URL(null) throws, and the catch below only
				// prints the stack trace, so the text view stays as it was.
				String url=data.getString("URL", null);
				URL head_url = new URL(url);
				connection = (HttpURLConnection)head_url.openConnection();
				connection.setRequestMethod("GET");
				// Connect and read each time out after 8 seconds, and a timeout also ends in the
				// catch block.
				connection.setConnectTimeout(8000);
				connection.setReadTimeout(8000);
				InputStream in = connection.getInputStream();

				// Uses the platform default charset. readLine drops line terminators, so the lines
				// are joined with no separators.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder response = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					response.append(line);
				}
				Message message = new Message();
				message.what = SHOW_RESPONSE;
				message.obj = response.toString();
				// Views may only be changed on the main thread, so the body goes through the
				// handler instead of being set here.
				handler.sendMessage(message);
			} 
			catch (Exception e) {
				e.printStackTrace(); 
			
			} finally {
				// Runs on both success and failure, releasing the connection whenever one was
				// opened.
				if (connection != null) {
					connection.disconnect(); 
				}
			}

		}
    }
	
	class ResponseHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case SHOW_RESPONSE:
				    String response = (String) message.obj;
					responseText.setText(response);
					break;
				default:
					break;
			}
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this,"com.aide.ui");
        super.onCreate(savedInstanceState);
		setContentView(R.layout.souce);
		sendRequest = findViewById(R.id.send_request);
		responseText = findViewById(R.id.souce);
		sendRequest.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send_request:
				sendRequestWithHttpURLConnection();
				break;
			default:
				break;
		}
	}
	
	private void sendRequestWithHttpURLConnection() {//开辟线程请求网络数据
		// Each tap starts a new thread, so several requests can run at once, and the last one to
		// finish sets the text.
		new Thread(new UrlFetchTask()).start();
	}

	//监听返回键
	@Override
	public void onBackPressed() {
		responseText.clearComposingText();
		finish();
		// Ends the whole process, not just this activity.
		System.exit(0);
	}

}
