/*
 * Stand-in for the AIDE IDE's logcat forwarder, which no registry serves. The real one sends
 * the app's log to the IDE; outside that IDE there is nothing to send it to, so this does nothing.
 */
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
	public static void onContext(Context context, String ideName) {
	}
}
