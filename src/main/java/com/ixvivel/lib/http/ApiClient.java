package com.ixvivel.lib.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvedor.util.NetworkState;
import com.ixvivel.download.transfer.ApiMessage;
import com.ixvivel.download.transfer.ApiResponse;
import com.ixvivel.download.transfer.ProgressCallback;
import com.ixvivel.download.transfer.ResponseReader;
import com.ixvivel.lib.http.request.RequestParams;
import com.ixvivel.lib.http.request.ResponseCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The app's HTTP client: sends a request off the main thread, reads the body through
 * {@link ResponseReader} and answers the callback on the main thread with the request id as
 * {@link ApiResponse#code} (or as onError's first argument).
 */
public class ApiClient {

	/**
	 * Shared by all clients; threads are made as needed and reused when idle.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * One client serves the whole app; its thread-safe connection manager lets the pool's threads
	 * use it at the same time.
	 */
	private static final HttpClient httpClient = createHttpClient();

	private static HttpClient createHttpClient() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		HttpParams params = new BasicHttpParams();
		// 20 s to connect, and 30 s between reads.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String versionCode;
	private final String deviceUid;
	private final String imei;

	public ApiClient(Context context, String appId, String appSecret, String versionCode, String deviceUid,
			String imei) {
		// The application context is kept, so a client held past an activity does not keep that
		// activity alive.
		this.context = context.getApplicationContext();
		this.versionCode = versionCode;
		this.deviceUid = deviceUid;
		this.imei = imei;
	}

	/** adds the client's own identity: app version, device uid and IMEI */
	public RequestParams signParams(RequestParams params) {
		params.put("version", versionCode);
		params.put("deviceid", deviceUid);
		params.put("imei", imei);
		return params;
	}

	public static String signUrl(String url, RequestParams params) {
		return buildUrl(url, params);
	}

	/** url with the text parameters appended as its query */
	public static String buildUrl(String url, RequestParams params) {
		// Example: url "a?x=1" with b=2 becomes "a?x=1&b=2"; with no parameters the url stays as
		// it is.
		String query = params.toQuery();
		if (query.length() == 0) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	public void request(String url, RequestParams params, ResponseCallback<ApiResponse> callback, int requestId) {
		post(url, params, callback, requestId);
	}

	public void post(String url, RequestParams params, ResponseCallback<ApiResponse> callback, int requestId) {
		HttpPost post = new HttpPost(url);
		post.setEntity(params.toEntity());
		send(post, callback, requestId);
	}

	/** a post whose file parts go as a multipart body */
	public void upload(String url, RequestParams params, ResponseCallback<ApiResponse> callback, int requestId) {
		post(url, params, callback, requestId);
	}

	public void get(String url, RequestParams params, ResponseCallback<ApiResponse> callback, int requestId) {
		send(new HttpGet(buildUrl(url, params)), callback, requestId);
	}

	private void send(final HttpUriRequest request, final ResponseCallback<ApiResponse> callback,
			final int requestId) {
		// Checked on the calling thread; without network the callback gets code 2 and no thread is
		// used.
		if (!NetworkState.getInstance(context).isConnected()) {
			fail(callback, requestId, 2, "network unavailable");
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = httpClient.execute(request);
					int status = response.getStatusLine().getStatusCode();
					// Any status other than 200 fails with code 1, with the status and body as the
					// message.
					if (status != 200) {
						fail(callback, requestId, 1, "HTTP " + status + " " + EntityUtils.toString(response.getEntity()));
						return;
					}
					// The reader gets the request id, which comes back as the answer's code.
					final ApiResponse answer = (ApiResponse) ResponseReader.readResponse(response.getEntity(),
							NO_PROGRESS, "UTF-8", requestId);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Every callback, success or failure, runs on the main looper.
							callback.onSuccess(answer);
						}
					});
				} catch (Exception e) {
					// Connection, timeout and read errors all arrive as code 1.
					fail(callback, requestId, 1, String.valueOf(e));
				}
			}
		});
	}

	/**
	 * Progress is not reported for API calls.
	 */
	private static final ProgressCallback NO_PROGRESS = new ProgressCallback() {
		@Override
		public void onProgress(long totalSize, long progress) {
		}
	};

	private void fail(final ResponseCallback<ApiResponse> callback, final int requestId, int code, String body) {
		final ApiMessage message = new ApiMessage();
		message.code = code;
		message.body = body;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(requestId, message);
			}
		});
	}
}
