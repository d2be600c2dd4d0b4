/*
 * Sends multipart or JSON POST requests with Apache HttpClient and returns the response body as
 * one string. Each call builds a new client with its own timeouts and stores it in the shared
 * static field, so shutdownHttp acts on the most recent one. On HTTP 200 the body is read line by
 * line, and the text read so far is posted to the main thread's process listener after each line.
 * Any non-200 status or exception posts a generic error to the main thread's error listener and
 * returns the exception message instead of the body.
 */
package com.daldetec.loan.task;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.VolleyError;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.maf.common.AppManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class HttpworkTask {

	/**
	 * Replaced on every send call and read by shutdownHttp; concurrent calls overwrite each
	 * other's reference.
	 */
	private static HttpClient httpClient;

	private static final int REQUESTTIMEOUT = 20 * 1000; // 设置等待数据超时20秒钟

	private static final int CONNECTIONTIMEOUT = 10 * 1000; // 设置连接超时10秒钟

	public static final String TAG="HttpworkTask";

	/**
	 * The return value is the whole body with line breaks removed, because readLine strips them;
	 * on failure it is the exception message, e.g. "http response code 500". Must run off the main
	 * thread, since execute blocks; callbacks are posted back to the main looper.
	 */
	public static String sendFile(final String url,final Map<String,Object> datas,Map<String,File> files,Header[] headers,final ProgressDialog pd,final SystemProcessListenter listenter,final SystemErrorListenter errorListener){

		BufferedReader reader = null;
		final StringBuilder builder = new StringBuilder();

		BasicHttpParams httpParams = new BasicHttpParams();
		// 设置请求超时时间
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTIONTIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, REQUESTTIMEOUT);

		SchemeRegistry schemeRegistry = new SchemeRegistry();

		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);

		HttpPost request = new HttpPost(url);
		request.setHeaders(headers);


		//导入上传的参数
		MultipartEntity reqEntity = new MultipartEntity();


		try{

			if(datas != null && !datas.isEmpty()){
				for(Map.Entry<String,Object> entry:datas.entrySet()){
					// A null map value throws here; the catch then reports it through the error
					// listener like any network failure.
					reqEntity.addPart(entry.getKey(), new StringBody(entry.getValue().toString(),Charset.forName("UTF-8")));
				}
			}


			if(files != null && !files.isEmpty()){
				for(Map.Entry<String,File> entry:files.entrySet()){
					// Files missing on disk are logged and left out, and the request is still sent
					// with the remaining parts.
					if(entry.getValue().exists()){
						Log.i(TAG, "upload FileImage is exists and filepath is-->"+entry.getKey()+"  "+entry.getValue().getPath());
						reqEntity.addPart(entry.getKey(), new FileBody(entry.getValue()));
					}else{
						Log.e(TAG, "upload FileImage is NOT exists!");
					}
				}
			}


			request.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();

			Log.i(TAG, "http response code-->"+statusCode);

			// Any other status goes to the error callback below.
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream in = entity.getContent();
					reader = new BufferedReader(new InputStreamReader(in));
					String line = null;
					// For a body "ab\ncd", the listener gets "ab" and then "abcd".
					while ((line = reader.readLine()) != null) {
						builder.append(line);
						final String read = builder.toString();

						// Posts once per line, each time with all text read up to that line. The last
						// post carries the whole body.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								listenter.divisionSystemProcess(1, read);
							}
						});

					}
					reader.close();
				}
			} else {
				// Routes non-200 responses into the same catch path as transport errors.
				throw new IOException("http response code " + statusCode);
			}

		} catch (Exception e) {
			e.printStackTrace();

			final VolleyError error=new VolleyError("网络请求异常，请稍后重试！");
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					errorListener.error(error);
				}
			});
			// The finally block still runs before this return, so the dialog is dismissed on
			// failure too.
			return ""+e.getMessage();
		}finally{
			if (pd != null) {
				// Dismissed on both success and failure.
				pd.dismiss();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only after a 200 response or one with no entity, since every failure returns
		// from the catch.
		request.abort();
		AppManager.getInstance().setLog(TAG, "http server response -->" + builder.toString());
		return builder.toString();
	}

	public static void shutdownHttp() {
		if (httpClient != null)
			httpClient.getConnectionManager().shutdown();
	}


	/**
	 * Same flow as sendFile, but the map is sent as a JSON object body, no dialog is involved, and
	 * progress is reported with code 0 instead of 1.
	 */
	public static String sendMobileDetailAndJDAuth(final String url,final Map<String,String> datas,Header[] headers,final SystemProcessListenter listenter, final SystemErrorListenter errorListener,long timeoutSeconds){
		BufferedReader reader = null;
		final StringBuilder builder = new StringBuilder();

		BasicHttpParams httpParams = new BasicHttpParams();
		// 设置请求超时时间
		HttpConnectionParams.setConnectionTimeout(httpParams, 10 *60*1000);
		HttpConnectionParams.setSoTimeout(httpParams, 10 *60*1000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();

		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);


		HttpPost request = new HttpPost(url);
		request.setHeaders(headers);
		//导入上传的参数

		try{



			// Every map value becomes a JSON string, e.g. {"k":"v"}.
			JSONObject object = new JSONObject(datas);
			StringEntity entity = new StringEntity(object.toString(), "UTF-8");
			// The body bytes are UTF-8, as the Content-Encoding header says.
			entity.setContentEncoding("UTF-8");
			entity.setContentType("application/json");

			request.setEntity(entity);

			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();

			Log.i(TAG, "http response code-->"+statusCode);

			if (statusCode == 200) {
				HttpEntity entityGot = response.getEntity();
				if (entityGot != null) {
					InputStream in = entityGot.getContent();
					reader = new BufferedReader(new InputStreamReader(in));
					String line = null;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
						final String read = builder.toString();

						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								listenter.divisionSystemProcess(0, read);
							}
						});

					}
					reader.close();
				}
			} else {
				throw new IOException("http response code " + statusCode);
			}

		} catch (Exception e) {
			e.printStackTrace();

			final VolleyError error=new VolleyError("网络请求异常，请稍后重试！");
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					errorListener.error(error);
				}
			});

			// Returns after the finally block closes the reader.
			return ""+e.getMessage();
		}finally{

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		request.abort();
		AppManager.getInstance().setLog(TAG, "http server response -->" + builder.toString());
		return builder.toString();

	}
}
