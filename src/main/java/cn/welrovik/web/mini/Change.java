/*
 * Activity for the change layout that lets the user set a home page or search engine value. Each
 * of the two View-taking handlers opens the same input dialog, passing a key ("HomePage" or
 * "SearchEngine"). A non-blank entry is shown in a toast and saved under that key in the private
 * "data" SharedPreferences. Back returns to MainActivity.
 */
package cn.welrovik.web.mini;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Change extends Activity {
	private EditText homeurl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change);
	}
	/**
	 * Does not call super: it finishes this screen and starts a new MainActivity instead.
	 */
	@Override
	public void onBackPressed() {
		//返回上一个Activity
		finish();
		//跳转
		startActivity(new Intent(this, MainActivity.class));
	}
	public void HomePage(View v){
		弹框("HomePage");
	}
	public void SearchEngine(View v){
		弹框("SearchEngine");
	}
	
	public   void  弹框(final   String  item) {
		
		final   AlertDialog dialog = new  AlertDialog.Builder(this)
		.create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.alert_dialog, null);
		dialog.setView(view);
		dialog.show();
		Window window = dialog.getWindow();
		// Setting the layout on the window after show replaces the view given to setView, so the
		// buttons below come from this layout.
		window.setContentView(R.layout.alert_dialog);
	    // The lookups come after show and setContentView; before that the dialog has no such views
	    // and they would be null.
	    Button addButton = dialog.findViewById(R.id.btn_add);
		Button cancelButton = dialog.findViewById(R.id.btn_cancel);
		final EditText etContent = dialog.findViewById(R.id.editText);
	// The key is passed through so that Add saves under "HomePage" or "SearchEngine".
	addButton.setOnClickListener(new AddClickListener(etContent, dialog, item));
	   cancelButton.setOnClickListener(new CancelClickListener(dialog));
	}
	
	// button监听 继承
	class AddClickListener implements View.OnClickListener {
		private final EditText etContent;
		private final AlertDialog dialog;
		private final String item;
		
	AddClickListener(EditText etContent, AlertDialog dialog, final String item) {
		this.etContent = etContent;
		this.dialog = dialog;
		this.item=item;
	}
	
	@Override
	public void onClick(View v) {
		// Whitespace-only input such as "   " counts as blank, so the error is shown and the
		// dialog stays open.
		if (isNullEmptyBlank(etContent.getText().toString())) {
		etContent.setError( "输入内容不能为空");
	}else{
		dialog.dismiss();
		Toast t = Toast.makeText(Change.this, etContent.getText().toString(),
		Toast.LENGTH_LONG);
		t.show();
	    //实例化SharedPreferences.Editor对象
	    SharedPreferences.Editor editor = getSharedPreferences("data",
	    MODE_PRIVATE).edit();
	    //用putString的方法保存数据
	    editor.putString(item, etContent.getText().toString());
	    // apply writes to disk asynchronously, so the dialog and toast do not wait for it.
	    editor.apply();
		}
	}
 }
	// cancelButton监听
	class CancelClickListener implements View.OnClickListener {
		private final AlertDialog dialog;
		CancelClickListener(AlertDialog dialog) {
			this.dialog = dialog;
		}
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	} 
	/**
	 * Returns true for null, "" or text that trims to "", such as " \t".
	 */
	private static boolean isNullEmptyBlank(String str) {
		if (str == null || "".equals(str) || "".equals(str.trim())) {
			return true;
		}
		return false;
   }
}
