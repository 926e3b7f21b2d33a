/*
 * Reports whether the URL contains any entry of the adBlockUrl string-array resource as a
 * substring.
 */
package cn.welrovik.web.mini;

import android.content.Context;

public class ADFilterTool {
	public static	boolean hasAd(Context context, String url){
    	String[] adUrls = context.getResources().getStringArray(R.array.adBlockUrl);
    	for (String adUrl: adUrls){
    		if (url.contains(adUrl)){
    			return true;
    		}
    	}
		return false;
	}
}
