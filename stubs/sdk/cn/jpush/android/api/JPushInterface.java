package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * Stand-in for the JPush SDK (a push service, not rebuilt): it keeps the alias and tags the app
 * sets and answers each request through its callback on the main thread, with 6002 (timeout) when
 * the device has no network at the time of the call or the SDK was not initialised, else 0.
 * A custom message that a start or test hands it reaches the app as the SDK delivers one: a
 * broadcast to the app's package, its extras (JSON) in {@link #EXTRA_EXTRA}.
 */
public final class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean initialized;
	private static String alias;
	private static Set<String> tags;

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * init only records that it ran here; the JPush SDK starts its push service.
	 */
	public static void init(Context context) {
		initialized = true;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** null alias or tags leave that part unchanged, as the SDK does */
	public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
			final TagAliasCallback callback) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		final int code = initialized && info != null && info.isConnected() ? 0 : 6002;
		if (code == 0) {
			if (newAlias != null) {
				alias = newAlias;
			}
			if (newTags != null) {
				tags = newTags;
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(code, newAlias, newTags);
			}
		});
	}

	/** the push service's delivery of a custom message with these extras to the app's receiver */
	public static void deliverMessage(Context context, String extras) {
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_EXTRA, extras);
		context.sendBroadcast(intent);
	}
}
