/*
 * TextView whose isFocused always returns true, so TextView behaviour tied to focus acts as if
 * focused; its three constructors only delegate to super.
 */
package cn.welrovik.web.mini;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView { 
	public MyTextView(Context context) {
		super(context); 
		}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs); 
		} 
	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
		} 
		@Override 
		public boolean isFocused() { return true; }
}
