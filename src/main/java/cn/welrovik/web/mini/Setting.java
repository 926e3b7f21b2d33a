/*
 * Settings screen that loads the "data" preferences into radio-button pairs, a seek bar and a
 * spinner, then writes them back and reopens MainActivity. Font size is written as soon as it
 * changes, through the seek bar listener or the FSreduce and FSadd handlers. The toggles and
 * search choice are written only when the user presses the save button or Back. Both of those save
 * paths write the same keys, so the next onCreate restores whatever was last saved.
 */
package cn.welrovik.web.mini;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class Setting extends Activity {
    /**
     * Each setting uses a yes/no pair, and onCreate checks exactly one button of each pair; on
     * save, a checked yes writes true and a checked no writes false.
     */
    private RadioButton  JSyes,JSno,PLyes,PLno,LIyes,LIno,SIyes,SIno,FSyes,FSno;
    private Button save;
	private Spinner search;
    private TextView text1;
    private SeekBar seekBar;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this,"com.aide.ui");
		
		// Only preferences are read here, so this can run before super.onCreate and before any
		// view exists.
		SharedPreferences data=getSharedPreferences("data", MODE_PRIVATE);
		
		boolean js = data.getBoolean("JavaScript", true);
		boolean pl = data.getBoolean("PageLast", true);
		boolean li = data.getBoolean("LoadImage", true);
		boolean si = data.getBoolean("SmartImage", false);
		boolean fs = data.getBoolean("FullScreen", false);
		// Defaults to 0, which falls inside the seek bar range of 0 to 50 set below.
		int fz = data.getInt("FontSize", 0);
		// Used directly as a spinner position, so each stored SE value must match its label's
		// position in the spinner's entries.
		int se = data.getInt("SE", 0);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        //初始化变量
        JSyes = findViewById(R.id.JSyes);
		JSno = findViewById(R.id.JSno);
		PLyes = findViewById(R.id.PLyes);
		PLno = findViewById(R.id.PLno);
		LIyes = findViewById(R.id.LIyes);
		LIno = findViewById(R.id.LIno);
		SIyes = findViewById(R.id.SIyes);
		SIno = findViewById(R.id.SIno);
		FSyes = findViewById(R.id.FSyes);
		FSno = findViewById(R.id.FSno);
		save = findViewById(R.id.save);
        seekBar = findViewById(R.id.sbfs);
        text1 = findViewById(R.id.fsnm);
        search = findViewById(R.id.SE);

		//SeekBar
		seekBar.setMax(50);//最大进度
        // The listener is attached only at the end of onCreate, so this initial setProgress does
        // not write FontSize back.
        seekBar.setProgress(fz);//初始进度
        text1.setText(String.valueOf(fz));

		//判断各种设置
		if(js){JSyes.setChecked(true);}
	    else{JSno.setChecked(true);}
		if(pl){PLyes.setChecked(true);}
	    else{PLno.setChecked(true);}
		if(li){LIyes.setChecked(true);}
	    else{LIno.setChecked(true);}
		if(si){SIyes.setChecked(true);}
	    else{SIno.setChecked(true);}
		if(fs){FSyes.setChecked(true);}
	    else{FSno.setChecked(true);}
		search.setSelection(se);

		// From here on, every progress change rewrites FontSize, including changes made by
		// FSreduce and FSadd.
		seekBar.setOnSeekBarChangeListener(new seekBarListener());
		save.setOnClickListener(new SaveOnClickListener());
    }
	
	/**
	 * The public method taking a View lets a layout onClick attribute bind to it. Decreases the
	 * stored size by one, not below the bar's 0.
	 */
	public void FSreduce(View V){
		SharedPreferences data1 = getSharedPreferences("data", MODE_PRIVATE);
        SharedPreferences.Editor edit=getSharedPreferences("data", MODE_PRIVATE).edit();
		// Falls back to 16 when no size is stored. Example: a stored 20 becomes 19, and a stored 0
		// stays 0 because of the Math.max floor.
		int number = data1.getInt("FontSize", 16);
		number = Math.max(number - 1, 0);
		edit.putInt("FontSize", number);
		edit.commit();
		// Moving the bar also lets the listener refresh the number label, which this method does
		// not set itself.
		seekBar.setProgress(number);
	}
	
	/**
	 * Increases the stored size by one, up to the bar's maximum, mirroring FSreduce.
	 */
	public void FSadd(View V){
		SharedPreferences data1 = getSharedPreferences("data", MODE_PRIVATE);
        SharedPreferences.Editor edit=getSharedPreferences("data", MODE_PRIVATE).edit();
		int number = data1.getInt("FontSize", 16);
		// Example: a stored 50 gives min(51, 50) = 50, so the size never passes the bar's maximum.
		number = Math.min(number + 1, seekBar.getMax());
		edit.putInt("FontSize", number);
		edit.commit();
		seekBar.setProgress(number);
	}

	// 监听返回按钮事件
    @Override
	public void onBackPressed() {
		// Saves before finishing, then opens a new MainActivity instead of returning to an earlier
		// one.
		保存设置();
        finish();
		Intent hou = new Intent(this, MainActivity.class);
        startActivity(hou);
	}
	private void 保存设置(){

		// One editor holds every put, and each apply commits whatever is pending so far. A pair
		// with neither button checked leaves its key unchanged.
		SharedPreferences.Editor edit=getSharedPreferences("data", MODE_PRIVATE).edit();

		if(JSyes.isChecked()){edit.putBoolean("JavaScript", true);edit.apply();}
		if(JSno.isChecked()){edit.putBoolean("JavaScript", false);edit.apply();}
		if(PLyes.isChecked()){edit.putBoolean("PageLast", true);edit.apply();}
		if(PLno.isChecked()){edit.putBoolean("PageLast", false);edit.apply();}
		if(LIyes.isChecked()){edit.putBoolean("LoadImage", true);edit.apply();}
		if(LIno.isChecked()){edit.putBoolean("LoadImage", false);edit.apply();}
		if(SIyes.isChecked()){edit.putBoolean("SmartImage", true);edit.apply();}
		if(SIno.isChecked()){edit.putBoolean("SmartImage", false);edit.apply();}
		if(FSyes.isChecked()){edit.putBoolean("FullScreen", true);edit.apply();}
		if(FSno.isChecked()){edit.putBoolean("FullScreen", false);edit.apply();}
		// Maps the spinner label to a stored index and a query prefix. A label matching none of
		// the branches leaves SE and SearchEngine as they were.
		String tip = search.getSelectedItem().toString();
		if (tip.equals("百度")) {
			edit.putInt("SE", 0);
			edit.putString("SearchEngine", "https://m.baidu.com/s?word=");
			edit.apply();
		}
		if (tip.equals("必应")) {
			edit.putInt("SE", 3);
			edit.putString("SearchEngine", "http://cn.bing.com/search?q=");
			edit.apply();
		}
		if (tip.equals("神马")) {
			edit.putInt("SE", 1);
			edit.putString("SearchEngine", "http://m.sm.cn/s?q=");
			edit.apply();
		}
		if (tip.equals("搜狗")) {
			edit.putInt("SE", 2);
			edit.putString("SearchEngine", "http://wap.sogou.com/web/searchList.jsp?keyword=");
			edit.apply();
		}
		if (tip.equals("好搜")) {
			edit.putInt("SE", 4);
			edit.putString("SearchEngine", "http://m.haosou.com/s?q=");
			edit.apply();
		}
		if (tip.equals("宜搜小说搜索")) {
			edit.putInt("SE", 5);
			edit.putString("SearchEngine", "http://book.easou.com/ta/search.m?q=");
			edit.apply();
		}
		// The message tells the user the settings take effect after a restart.
		Toast.makeText(Setting.this, "设置已保存，重启后生效。", Toast.LENGTH_LONG).show();
    }

	/**
	 * Performs the same writes as 保存设置 inline, then leaves the same way onBackPressed does.
	 */
	private class SaveOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			SharedPreferences.Editor edit=getSharedPreferences("data", MODE_PRIVATE).edit();
			if(JSyes.isChecked()){edit.putBoolean("JavaScript", true);edit.apply();}
			if(JSno.isChecked()){edit.putBoolean("JavaScript", false);edit.apply();}
			if(PLyes.isChecked()){edit.putBoolean("PageLast", true);edit.apply();}
			if(PLno.isChecked()){edit.putBoolean("PageLast", false);edit.apply();}
			if(LIyes.isChecked()){edit.putBoolean("LoadImage", true);edit.apply();}
			if(LIno.isChecked()){edit.putBoolean("LoadImage", false);edit.apply();}
			if(SIyes.isChecked()){edit.putBoolean("SmartImage", true);edit.apply();}
			if(SIno.isChecked()){edit.putBoolean("SmartImage", false);edit.apply();}
			if(FSyes.isChecked()){edit.putBoolean("FullScreen", true);edit.apply();}
			if(FSno.isChecked()){edit.putBoolean("FullScreen", false);edit.apply();}
			String tip = search.getSelectedItem().toString();
			if (tip.equals("百度")) {
				edit.putInt("SE", 0);
				edit.putString("SearchEngine", "https://m.baidu.com/s?word=");
				edit.apply();
			}
			if (tip.equals("必应")) {
				edit.putInt("SE", 3);
				edit.putString("SearchEngine", "http://cn.bing.com/search?q=");
				edit.apply();
			}
			if (tip.equals("神马")) {
				edit.putInt("SE", 1);
				edit.putString("SearchEngine", "http://m.sm.cn/s?q=");
				edit.apply();
			}
			if (tip.equals("搜狗")) {
				edit.putInt("SE", 2);
				edit.putString("SearchEngine", "http://wap.sogou.com/web/searchList.jsp?keyword=");
				edit.apply();
			}
			if (tip.equals("好搜")) {
				edit.putInt("SE", 4);
				edit.putString("SearchEngine", "http://m.haosou.com/s?q=");
				edit.apply();
			}
			if (tip.equals("宜搜小说搜索")) {
				edit.putInt("SE", 5);
				edit.putString("SearchEngine", "http://book.easou.com/ta/search.m?q=");
				edit.apply();
			}
			Toast.makeText(Setting.this, "设置已保存，重启后生效。", Toast.LENGTH_LONG).show();
			finish();
			Intent back = new Intent(Setting.this, MainActivity.class);
			startActivity(back);
		}
	}
	
	private class seekBarListener implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Created once per listener and reused on every change; commit writes synchronously, so
		 * FontSize is stored before the handler returns.
		 */
		SharedPreferences.Editor edit=getSharedPreferences("data", MODE_PRIVATE).edit();
		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			// Keeps the number label in step with the bar, including changes made by FSadd and
			// FSreduce.
			text1.setText(String.valueOf(progress));
			edit.putInt("FontSize", progress);
			edit.commit();
			bar.setProgress(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
		}
	}

}
