/*
 * Hosts a WebView tab that loads a configurable home page with signed request parameters appended,
 * and reloads it whenever the logged-in user changes. Pages reach native code in two ways: the
 * "jky" bridge asks for a document photo or a recorded video, and a file input goes through
 * ChromeClient.onShowFileChooser. Both paths open another activity and come back through
 * onActivityResult. Bridge uploads are posted with request codes 0 and 1, and showContent sends
 * the server's reply back into page JavaScript. ChromeClient also draws the progress bar, shows JS
 * dialogs and swaps in fullscreen video, while PageClient routes each navigation. The upload state
 * (pendingRequests, imageIndex, uploadKey, tempFile) is set when a request starts and read when
 * its result or reply arrives.
 */
package com.ixvivel.cloudinstalment.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvedor.util.AnimationUtil;
import com.cyvedor.util.AppUtils;
import com.cyvedor.util.BitmapUtil;
import com.cyvedor.util.DeviceInfo;
import com.ixvivel.common.util.ScreenInfo;
import com.cyvedor.util.InputUtil;
import com.cyvedor.util.StorageUtil;
import com.cyvedor.util.ToastUtil;
import com.ixvivel.cloudinstalment.BaseSelectActivity;
import com.ixvivel.cloudinstalment.R;
import com.ixvivel.cloudinstalment.ui.account.LoginActivity;
import com.ixvivel.cloudinstalment.ui.more.RecordActivity;
import com.ixvivel.lib.http.ApiClient;
import com.ixvivel.lib.http.request.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;

public class TabSecondActivity extends BaseSelectActivity
{
	/**
	 * Set in onCreate to the most recently created instance. ChromeClient.onShowFileChooser goes
	 * through it to call setMediaType and showPickerDialog.
	 */
	public static TabSecondActivity instance;
	/**
	 * 上传视频时提交的 encrystring
	 */
	private String uploadKey;
	/**
	 * 图片上传成功后传给 JS show_img 的序号
	 */
	private int imageIndex;
	/**
	 * 刷新
	 */
	private final int refreshRequest = 1;
	/**
	 * 上传图片
	 */
	private final int imageRequest = 2;
	/**
	 * 上传视频
	 */
	private final int videoRequest = 3;
	private final int unusedRequest = 4;
	/**
	 * Assigned in initViews. goBackInWebView checks it for null because the back handling can run
	 * before that.
	 */
	private WebView webView = null;
	/**
	 * 默认主页地址
	 */
	private String homeUrl = "http://m.shop.example/activity/promation";
	/**
	 * 设备信息
	 */
	private DeviceInfo appInfo;

	/**
	 * 上传图片时生成的临时文件
	 */
	private File tempFile;
	/**
	 * chrome Client
	 */
	private ChromeClient chromeClient;
	/**
	 * 加载出错时显示的布局
	 */
	private LinearLayout errorLayout;
	/**
	 * 下载响应
	 */
	private DownloadListener downloadListener = new DownloadHandler(this);
	/**
	 * cookie清除广播，方便webview清除cookie
	 */
	private BroadcastReceiver cookieClearReceiver = new TabSecondCookieClearReceiver(this);
	/**
	 * 加载进度条，宽度随进度变化
	 */
	protected View progressView;

	/**
	 * 页面标题
	 */
	private String pageTitle;
	/**
	 * 上次加载页面时登录用户的id，未登录时为null
	 */
	private String lastUserId;
	/**
	 * Screen width in pixels, cached by loadConfig. Progress bar widths are computed as fractions
	 * of it.
	 */
	private int screenWidth;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initViews reads appInfo and homeUrl, which loadConfig sets, so loadConfig must have run
		// by the time initViews is called below.
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_mainweb_layout);
		instance = this;

		// The action must match the sender's string exactly, including its letter case. The
		// receiver stays registered until onDestroy unregisters it.
		IntentFilter filter = new IntentFilter("intent_webview_clear_cookIe");
		registerReceiver(cookieClearReceiver, filter);

		initViews();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// Turns off every StrictMode thread check for the main thread on API 11 and above.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// Turns on hardware acceleration for the whole window on API 14 and above, which video
			// playback in the page relies on.
			this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	/**
	 * A non-empty "secondUrl" preference replaces the default home page. A null or empty
	 * preference keeps the default. The local homeUrl shadows the field, which is why the
	 * assignment uses this.
	 */
	@Override
	protected final void loadConfig()
	{
		appInfo = DeviceInfo.getInstance(this);
		this.pageTitle = "今日特卖";
		String homeUrl = prefs.getString("secondUrl", null);
		if (!TextUtils.isEmpty(homeUrl))
		{
			this.homeUrl = homeUrl;
		}
		this.screenWidth = ScreenInfo.getInstance(this).width;
	}

	/**
	 * Called again from ChromeClient.onReceivedTitle. It hides the back icon every time, and
	 * PageClient.onPageFinished shows it again once the page has history.
	 */
	@Override
	protected final void updateTitle()
	{
		titleLeftIcon.setVisibility(View.INVISIBLE);
		titleView.setText(pageTitle);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected final void initViews()
	{
		// The hint text doubles as a back button; handleClick routes its clicks to exitActivity.
		showHintView();
		hintText.setOnClickListener(this);
		this.progressView = findViewById(R.id.act_webview_progress);
		this.progressView.setVisibility(View.GONE);
		this.errorLayout = (LinearLayout) findViewById(R.id.act_webview_error);
		findViewById(R.id.act_webview_error_btn).setOnClickListener(this);
		this.webView = (WebView) findViewById(R.id.act_webview);

		// Below API 17, WebView exposes "searchBoxJavaBridge_" to pages by default, so it is
		// removed here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// On KitKat and above, a cached copy of a page is served whenever one exists, even if
			// it is stale, before the network is tried.
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setBuiltInZoomControls(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setPluginState(PluginState.ON);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setDomStorageEnabled(true); // 设置可以使用本地缓存localStorage
		// The app cache is capped at 8 MiB (8 * 1024 * 1024 = 8,388,608 bytes) and stored in the
		// app's private cache directory.
		ws.setAppCacheMaxSize(8 * 1024 * 1024);
		ws.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
		ws.setAppCacheEnabled(true);
		ws.setDatabaseEnabled(true);// 设置开启数据库存储
		// 设置定位的数据库路径
		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		// 允许使用定位
		ws.setGeolocationEnabled(true);
		// 设置定位的数据库路径
		ws.setGeolocationDatabasePath(dir);
		ws.setDomStorageEnabled(true);

		String ua = ws.getUserAgentString();
		// Appends the OS version, model, device id and app version to the stock user agent so the
		// server can recognise the app. String.valueOf turns a null stock agent into the text
		// "null" rather than throwing.
		ws.setUserAgentString(new StringBuilder(String.valueOf(ua)).append(";openstart android ").append(appInfo.osVersion).append(";").append(appInfo.model).append(";").append(appInfo.deviceId).append(";").append(AppUtils.getVersionName(this)).append("; CloudInstalment safari webkit").toString());
		new StringBuilder("2=").append(ws.getUserAgentString());
		webView.setWebViewClient(new PageClient());
		chromeClient = new ChromeClient();
		webView.setWebChromeClient(chromeClient);
		webView.setDownloadListener(downloadListener);
		// Registered before the first loadUrl, so the page can call jky.ajaxFileUpload and
		// jky.ajaxVideoUpload on its very first load.
		webView.addJavascriptInterface(new JsBridge(), "jky");
		// First load. buildSignedParams comes from the base class and is appended to homeUrl as a
		// query by ApiClient.buildUrl.
		webView.loadUrl(ApiClient.buildUrl(homeUrl, buildSignedParams()));
		findViewById(R.id.title_layout_bottom_line).setVisibility(View.GONE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// lastUserId starts as null. The first resume after a login, or any switch from user A to
		// user B, therefore reloads the page with fresh signed parameters.
		if (app.loggedIn)
		{
			if (!app.user.id.equals(lastUserId))
			{
				lastUserId = app.user.id;
				webView.loadUrl(ApiClient.buildUrl(homeUrl, buildSignedParams()));
			}
		}
		else
		{
			// On logout, the page is reloaded only once: lastUserId is cleared so later resumes
			// skip this branch.
			if (lastUserId != null)
			{
				lastUserId = null;
				webView.loadUrl(ApiClient.buildUrl(homeUrl, buildSignedParams()));
			}
		}
	}

	@Override
	protected final void exitActivity()
	{
		// Back is handled in order: close fullscreen video first, then step back in web history,
		// and only when neither applies leave the activity.
		boolean handled = false;

		if (chromeClient.customView != null)
		{
			chromeClient.onHideCustomView();
			handled = true;
		}
		if (!handled)
		{
			if (!goBackInWebView())
			{
				super.exitActivity();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results fall into three groups. The base class's picker codes feed the page's file
		// input, refreshRequest follows a login, and imageRequest and videoRequest serve the
		// bridge uploads.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{

			if (requestCode == requestCodeCapture || requestCode == requestCodeVideoCapture || requestCode == requestCodeImage || requestCode == requestCodeVideo)
			{
				if (requestCode == requestCodeVideoCapture || requestCode == requestCodeVideo)
				{
					// 拍摄或选取的视频不当作图片压缩，原样交给网页（同 WebActivity）
					Uri video = data == null || data.getData() == null ? Uri.fromFile(outputFile) : data.getData();
					// On Lollipop and above, the page's Uri[] callback is used, built from an
					// Intent by parseResult. Older versions use the single-Uri callback.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						chromeClient.deliverIntentResult(new Intent().setData(video));
					}
					else
					{
						chromeClient.deliverUriResult(video);
					}
					return;
				}
				Uri originalUri = data == null ? null : data.getData();
				Bitmap bitmap = null;
				String path = null;
				if (originalUri != null)
				{
					ContentResolver cr = this.getContentResolver();
					// On KitKat and above, gallery pickers can return document URIs. These have no
					// file path of their own, so the path is looked up in MediaStore.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					{
						// 判断当前系统是否是Android4.4以上版
						if (DocumentsContract.isDocumentUri(this, originalUri) && DocumentsContract.getDocumentId(originalUri).contains(":"))
						{
							// 如果是document类型的uri(id 形如 image:123),则通过document id来进行处理
							String docId = DocumentsContract.getDocumentId(originalUri);
							// A document id such as "image:123" splits into "image" and "123". The
							// row with _ID 123 is then queried for its DATA column, which holds
							// the file path.
							String[] split = docId.split(":");
							String imageId = split[1];// 获取图片id号
							String column = MediaStore.Images.Media.DATA;
							String selection = MediaStore.Images.Media._ID + "=?";
							String[] selectionArgs =
							{ imageId };
							Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
							{ column }, selection, selectionArgs, null);
							if (cursor != null)
							{
								int columnIndex = cursor.getColumnIndex(column);
								if (cursor.moveToFirst())
								{
									path = cursor.getString(columnIndex);
								}
								else
									path = "";
								cursor.close();
							}
						}
						else
						{
							// Any other URI is queried directly for its DATA column. moveToFirst
							// is not checked, so an empty cursor fails when the string is read.
							Cursor cursor = cr.query(originalUri, new String[]
							{ MediaStore.Images.ImageColumns.DATA }, null, null, null);
							if (cursor == null)
							{
								ToastUtil.showLong(this, "图片加载失败，请确认图片存在...");
								return;
							}
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							path = cursor.getString(column_index);
						}
						// A null path (cursor missing) and an empty path (no matching row) both
						// end here with a toast. The page callback is not answered in this case.
						if (TextUtils.isEmpty(path))
						{
							ToastUtil.showLong(this, "操作失败,请重试...");
							return;
						}
					}
					else
					{
						try
						{
							// Before KitKat, the URI's MIME type must be an image type according
							// to InputUtil.isImageFile; a resolver failure counts as a rejection.
							if (cr.getType(originalUri) == null || !InputUtil.isImageFile(cr.getType(originalUri)))
							{
								ToastUtil.showLong(this, "操作失败,请重试...");
								return;
							}
						}
						catch (Exception e1)
						{
							e1.printStackTrace();
							ToastUtil.showLong(this, "操作失败,请重试...");
							return;
						}
						path = originalUri.getPath();
						if (path == null)
						{
							ToastUtil.showLong(this, "操作失败,请重试...");
							return;
						}
						// A path that neither ends in .jpg, .png or .jpeg nor lies under /mnt/ is
						// treated as a content path, and the real file path is resolved through
						// MediaStore.
						if (!path.endsWith(".jpg") && !path.endsWith(".png") && !path.endsWith(".jpeg") && !path.startsWith("/mnt/"))
						{
							Cursor cursor = managedQuery(originalUri, new String[]
							{ MediaStore.Images.ImageColumns.DATA }, null, null, null);
							if (cursor == null)
							{
								ToastUtil.showLong(this, "操作失败,请重试...");
								return;
							}
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							path = cursor.getString(column_index);
						}
					}
				}
				else
				{
					// 没有数据的时候是手动相机
					path = outputFile.getPath();
				}
				// The image is decoded at a reduced sample size and saved again as a JPEG copy
				// named by the current milliseconds. The page receives this smaller copy, never
				// the original file.
				bitmap = BitmapUtil.decodeSampledFile(path);
				if (bitmap == null)
				{
					ToastUtil.showLong(this, "操作失败,请重试...");
					return;
				}
				// app.cacheDir is joined without a separator, so it must already end with one.
				String dir = new StringBuilder(String.valueOf(app.cacheDir)).append("upload_image_cache/").toString();
				String name = new StringBuilder(String.valueOf(System.currentTimeMillis())).append(".jpg").toString();
				StorageUtil.saveBitmap(bitmap, dir, name);
				// The bitmap is freed right after saving, because only the saved file is handed
				// on.
				bitmap.recycle();
				Uri uri = Uri.fromFile(new File(new StringBuilder(dir).append(name).toString()));
				// A camera capture can return no Intent. A fresh one carries the copy's URI so
				// parseResult can read it.
				if (data == null)
				{
					data = new Intent();
				}
				data.setData(uri);
				try
				{
					data.toString();
				}
				catch (Exception e)
				{
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					chromeClient.deliverIntentResult(data);
				}
				else
				{
					chromeClient.deliverUriResult(uri);
				}

			}
			else
				if (requestCode == refreshRequest)
				{
					// After LoginActivity returns OK, the current page is reloaded with new signed
					// parameters so it sees the logged-in user.
					String url = webView.getUrl();
					webView.loadUrl(ApiClient.buildUrl(url, buildSignedParams()));
				}
				else
					if (requestCode == imageRequest)
					{
						// The path is resolved the same way as for picker results above. The only
						// difference is that no data means the camera intent from chooseImage has
						// written its photo to tempFile.
						Uri originalUri = data == null ? null : data.getData();
						String path = null;
						if (originalUri != null)
						{
							ContentResolver cr = this.getContentResolver();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
							{
								if (DocumentsContract.isDocumentUri(this, originalUri) && DocumentsContract.getDocumentId(originalUri).contains(":"))
								{
									String docId = DocumentsContract.getDocumentId(originalUri);
									String[] split = docId.split(":");
									String imageId = split[1];// 获取图片id号
									String column = MediaStore.Images.Media.DATA;
									String selection = MediaStore.Images.Media._ID + "=?";
									String[] selectionArgs =
									{ imageId };
									Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
									{ column }, selection, selectionArgs, null);
									if (cursor != null)
									{
										int columnIndex = cursor.getColumnIndex(column);
										if (cursor.moveToFirst())
										{
											path = cursor.getString(columnIndex);
										}
										else
											path = "";
										cursor.close();
									}
								}
								else
								{
									Cursor cursor = cr.query(originalUri, new String[]
									{ MediaStore.Images.ImageColumns.DATA }, null, null, null);
									if (cursor == null)
									{
										ToastUtil.showLong(this, "图片加载失败，请确认图片存在...");
										return;
									}
									int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
									cursor.moveToFirst();
									path = cursor.getString(column_index);
								}
								if (TextUtils.isEmpty(path))
								{
									ToastUtil.showLong(this, "操作失败,请重试...");
									return;
								}
							}
							else
							{
								try
								{
									if (cr.getType(originalUri) == null || !InputUtil.isImageFile(cr.getType(originalUri)))
									{
										ToastUtil.showLong(this, "操作失败,请重试...");
										return;
									}
								}
								catch (Exception e1)
								{
									e1.printStackTrace();
									ToastUtil.showLong(this, "操作失败,请重试...");
									return;
								}
								path = originalUri.getPath();
								if (path == null)
								{
									ToastUtil.showLong(this, "操作失败,请重试...");
									return;
								}
								if (!path.endsWith(".jpg") && !path.endsWith(".png") && !path.endsWith(".jpeg") && !path.startsWith("/mnt/"))
								{
									Cursor cursor = managedQuery(originalUri, new String[]
									{ MediaStore.Images.ImageColumns.DATA }, null, null, null);
									if (cursor == null)
									{
										ToastUtil.showLong(this, "操作失败,请重试...");
										return;
									}
									int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
									cursor.moveToFirst();
									path = cursor.getString(column_index);
								}
							}
						}
						else
						{
							path = tempFile.getPath();
						}
						// Index 0 of pendingRequests marks an image upload in flight and index 1 a
						// video upload. A second request is refused while the flag is set.
						if (pendingRequests[0])
						{
							ToastUtil.showLong(this, "图片正在上传，请稍候...");
						}
						else
						{
							Bitmap bitmap = BitmapUtil.decodeSampledFile(path);
							if (bitmap == null)
							{
								ToastUtil.showLong(this, "操作失败,请重试...");
								return;
							}
							showLoading();
							pendingRequests[0] = true;
							RequestParams rp = buildSignedParams();
							// The compressed image is sent as the "papers" part with the local
							// path passed alongside. Request code 0 tells showContent to call the
							// page's show_img.
							rp.put("papers", BitmapUtil.compressToStream(bitmap), path);
							apiClient.post("http://m.shop.example/weixin/home/upload_user_papers", rp, responseCallback, 0);
						}
					}
					else
						if (requestCode == videoRequest)
						{
							// RecordActivity returns the recorded file's path in the "filepath"
							// extra. This branch reads data without a null check.
							String path = data.getStringExtra("filepath");
							if (pendingRequests[1])
							{
								ToastUtil.showLong(this, "视频正在上传，请稍候...");
							}
							else
							{
								showLoading();
								pendingRequests[1] = true;
								RequestParams rp = buildSignedParams();
								try
								{
									// If the file is missing, the part is left out but the post
									// still goes ahead.
									rp.put("fileToUpload", new File(path));
								}
								catch (FileNotFoundException e)
								{
									e.printStackTrace();
								}
								// uploadKey is the encrystring the page passed to ajaxVideoUpload.
								// The one-argument encode uses the platform's default charset.
								rp.put("encrystring", URLEncoder.encode(uploadKey));
								apiClient.post("http://m.shop.example/mobile/chason/upvideofile", rp, responseCallback, 1);
							}
						}
		}
		else
			if (requestCode == requestCodeCapture || requestCode == requestCodeVideoCapture || requestCode == requestCodeImage || requestCode == requestCodeVideo)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					chromeClient.deliverIntentResult(null);
				}
				else
				{
					chromeClient.deliverUriResult(null);
				}
			}
	}

	@Override
	protected final void resetState()
	{
		// When the base class is not waiting on a result, any open file-chooser callback is
		// released with null before the base state is reset.
		if (!waiting)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				chromeClient.deliverIntentResult(null);
			}
			else
			{
				chromeClient.deliverUriResult(null);
			}
		}
		super.resetState();
	}

	@Override
	protected final void showContent(int requestCode, String result)
	{
		super.showContent(requestCode, result);
		// Code 0 is the image upload. The server reply and the index the page supplied are passed
		// to show_img, so the page can place the image in the right slot.
		if (requestCode == 0)
		{
			// The reply is escaped because it is inserted inside a single-quoted literal of a
			// javascript: URL.
			webView.loadUrl("javascript: show_img('" + imageIndex + "','" + escapeJsString(String.valueOf(result)) + "')");
		}
		else
			if (requestCode == 1)
			{
				// Code 1 is the video upload; upsuccess takes no arguments.
				ToastUtil.showShort(this, "视频上传成功");
				webView.loadUrl("javascript: upsuccess()");
			}
	}

	private static String escapeJsString(String value)
	{
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '%' || c < 0x20 || c == '\u2028' || c == '\u2029')
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	protected final void showError(int requestCode, String errMsg)
	{
		// The server's message is shown as it is; the request code plays no part.
		ToastUtil.showLong(this, errMsg);
	}

	@Override
	protected final void showErrorCode(int requestCode, int errCode)
	{
		// Every numeric failure code gets the same network toast.
		ToastUtil.showLong(this, "网络连接失败，请重试");
	}

	@Override
	protected final void handleClick(int id)
	{
		super.handleClick(id);
		switch (id)
		{
		case R.id.act_webview_error_btn:
			// Reloads the page that failed; onPageStarted then hides the error layout again.
			webView.reload();
			break;
		case R.id.page_tv_hint:
		case R.id.title_iv_left:
			exitActivity();
			break;
		default:
			break;
		}
	}

	public final boolean goBackInWebView()
	{
		// Returns true only when a history step was taken, which is how exitActivity decides
		// whether to leave. The hint is hidden and the WebView shown so the previous page is
		// visible.
		if (webView != null && webView.canGoBack())
		{
			webView.goBack();
			hintText.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	/**
	 * 网页请求上传证件照：拍照或选取图片，结果在 onActivityResult 的 imageRequest 中上传
	 */
	void chooseImage(int index)
	{
		// Refused while an image upload is pending, so imageIndex and tempFile are not replaced
		// before the reply arrives.
		if (pendingRequests[0])
		{
			ToastUtil.showShort(this, "图片正在上传，请稍候...");
			return;
		}
		imageIndex = index;
		// The camera option writes to tempFile through EXTRA_OUTPUT and returns no data, so
		// onActivityResult falls back to tempFile. The chooser lists the gallery picker with the
		// camera as an extra entry.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		tempFile = new File(dir, System.currentTimeMillis() + ".jpg");
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
		startActivityForResult(Intent.createChooser(pick, "请选择").putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { camera }), imageRequest);
	}

	/**
	 * 网页请求录制视频：message 是要读出的文字，encrystring 随视频一起提交
	 */
	void recordVideo(String message, String encrystring)
	{
		// Refused while a video upload is pending, so uploadKey is not replaced mid-upload.
		if (pendingRequests[1])
		{
			ToastUtil.showShort(this, "视频正在上传，请稍候...");
			return;
		}
		uploadKey = encrystring;
		// The message is passed to RecordActivity as "show_msg". Its result comes back under
		// videoRequest.
		startActivityForResult(new Intent(this, RecordActivity.class).putExtra("show_msg", message), videoRequest);
	}

	/**
	 * 网页的 jky 对象；网页在 JavaBridge 线程调用，转到主线程执行
	 */
	public final class JsBridge
	{
		/**
		 * Bridge methods run on a WebView background thread. Each one posts its work to the UI
		 * thread before it touches views or starts an activity.
		 */
		@JavascriptInterface
		public void ajaxFileUpload(final int index)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					chooseImage(index);
				}
			});
		}

		@JavascriptInterface
		public void ajaxVideoUpload(final String message, final String encrystring)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					recordVideo(message, encrystring);
				}
			});
		}
	}

	public final class ChromeClient extends WebChromeClient
	{
		boolean isUploading = false;
		/* 视频全屏时需要的view */
		public View customView = null;

		/**
		 * Held while fullscreen video is shown, and told when the view is hidden so the page's
		 * player can leave fullscreen.
		 */
		private CustomViewCallback customViewCallback = null;

		private ValueCallback<Uri> uploadCallback;
		/**
		 * Stored by onShowFileChooser and answered by deliverIntentResult. Each chooser request
		 * must be answered exactly once.
		 */
		private ValueCallback<Uri[]> uploadCallbackArray;

		public ChromeClient()
		{

		}

		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
			// The page's title replaces the fixed tab title. updateTitle then also hides the back
			// icon until the page finishes loading.
			TabSecondActivity.this.pageTitle = title;
			updateTitle();
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
		{
			// Location is granted only when the requesting origin's host is the shop's own host.
			// Passing false for retain means the page is asked about again on each request.
			callback.invoke(origin, "m.shop.example".equals(Uri.parse(origin).getHost()), false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("温馨提示").setMessage(message).setPositiveButton("确定", null);
			builder.setOnKeyListener(new TabSecondAlertKeyListener(this));
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			if (!isFinishing())
			{
				dialog.show();
			}
			// The alert is confirmed at once, so page script carries on while the dialog is still
			// on screen. The dialog cannot be cancelled and is skipped while the activity is
			// finishing.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			// Page script waits until one of these listeners settles the result. OK confirms it,
			// while Cancel or a cancel of the dialog cancels it.
			builder.setTitle("温馨提示").setMessage(message).setPositiveButton("确定", new TabSecondConfirmListener(this, result)).setNeutralButton("取消", new TabSecondJsCancelClickListener(this, result));
			builder.setOnCancelListener(new TabSecondJsCancelListener(this, result));
			builder.setOnKeyListener(new TabSecondKeyListener(this));
			AlertDialog dialog = builder.create();
			if (!isFinishing())
			{
				dialog.show();
			}
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("温馨提示").setMessage(message);
			final EditText text = new EditText(view.getContext());
			text.setSingleLine();
			text.setText(defaultValue);
			// The OK listener receives the EditText so it can return whatever text is in the box.
			// The box starts with the page's default value.
			builder.setView(text).setPositiveButton("确定", new TabSecondJsPromptConfirmListener(this, result, text)).setNeutralButton("取消", new TabSecondJsPromptCancelListener(this, result));
			builder.setOnKeyListener(new TabSecondKeyLogListener(this));
			AlertDialog dialog = builder.create();
			if (!isFinishing())
			{
				dialog.show();
			}
			return true;
		}

		// Android 5.0 触发
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams)
		{
			// Only the first accept type is used, and a missing list means images. Type 0 means
			// image and type 1 means video; any other type keeps the media type from the last
			// call.
			String acceptType = "image/*";// 默认接收类型
			if (fileChooserParams.getAcceptTypes() != null)
			{
				acceptType = fileChooserParams.getAcceptTypes()[0];
			}
			// The callback must be stored before the picker opens, because the picker's result
			// arrives through onActivityResult.
			this.uploadCallbackArray = filePathCallback;
			if ("image/*".equals(acceptType))
			{
				TabSecondActivity.instance.setMediaType(0);

			}
			else
				if ("video/*".equals(acceptType))
				{
					TabSecondActivity.instance.setMediaType(1);

				}
			TabSecondActivity.instance.showPickerDialog();
			return true;
		}

		public void deliverIntentResult(Intent intent)
		{
			if (intent != null)
			{
				// parseResult reads the Intent's data URI into a Uri array. A null intent answers
				// with null, which the page reads as cancelled.
				Uri[] results = FileChooserParams.parseResult(Activity.RESULT_OK, intent);
				uploadCallbackArray.onReceiveValue(results);
			}
			else
			{
				uploadCallbackArray.onReceiveValue(null);
			}
		}

		public void deliverUriResult(Uri uri)
		{
			if (uri != null)
			{
				uploadCallback.onReceiveValue(uri);
			}
			else
			{
				uploadCallback.onReceiveValue(null);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
			new StringBuilder("isUploading = ").append(isUploading);
			new StringBuilder("url = ").append(view.getUrl());
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) TabSecondActivity.this.progressView.getLayoutParams();
			// The bar grows with load progress: on a 1080-pixel-wide screen, progress 40 gives 0.4
			// * 1080 = 432 pixels. It is hidden once progress reaches 100.
			layoutParams.width = (int) (newProgress / 100f * screenWidth);
			progressView.setLayoutParams(layoutParams);
			if (newProgress >= 100)
			{
				progressView.setVisibility(View.GONE);
			}
			else
			{
				progressView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			super.onShowCustomView(view, callback);
			// If a fullscreen view is already shown, a second request only closes it through its
			// callback and does not swap in the new view.
			if (customViewCallback != null)
			{
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
			else
			{
				Thread.currentThread().getId();
				// The WebView is taken out of its parent and the video view put in its place, so
				// the video fills the space the page used.
				ViewGroup parent = (ViewGroup) webView.getParent();
				parent.getClass().getName();
				parent.removeView(webView);
				parent.addView(view);
				customView = view;
				customViewCallback = callback;
			}
		}

		@Override
		public void onHideCustomView()
		{
			super.onHideCustomView();
			Thread.currentThread().getId();
			if (customView != null)
			{
				// The player is told first, then the WebView is put back in the slot the video
				// view occupied.
				if (customViewCallback != null)
				{
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}
				try
				{
					ViewGroup parent = (ViewGroup) customView.getParent();
					parent.removeView(customView);
					parent.addView(webView);
					customView = null;
				}
				catch (Exception e)
				{
					// If the views cannot be swapped back, the state is cleared and the WebView
					// steps back in history.
					customView = null;
					webView.goBack();
				}
			}
		}
	}

	public final class PageClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// The tab title follows the loaded page, and the back icon appears only when there is
			// history to go back to.
			titleView.setText(view.getTitle());
			if (webView.canGoBack())
			{
				titleLeftIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				titleLeftIcon.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) TabSecondActivity.this.progressView.getLayoutParams();
			// A new load starts the bar at 5% of the width, for example 54 pixels on a 1080-pixel
			// screen, so the load shows before the first progress event.
			layoutParams.width = (int) (0.05f * screenWidth);
			progressView.setLayoutParams(layoutParams);
			progressView.setVisibility(View.VISIBLE);
			// Any error layout from a previous load is hidden; onReceivedError shows it again if
			// this load fails.
			errorLayout.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true below means every navigation is handled here, including URLs that are
			// loaded by hand. An empty or blank URL is treated as a request to go back.
			if (TextUtils.isEmpty(url) || "about:blank".equals(url))
			{
				goBackInWebView();
			}
			else
				if (url.startsWith("tel:"))
				{
					try
					{
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
					if (url.startsWith("sms:"))
					{
						try
						{
							// The text after "sms:" becomes an smsto: URI, so "sms:10086" opens a
							// message to 10086.
							Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
							Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
							startActivity(intent);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
						if (url.equals("http://m.shop.example/login"))
						{
							// The site's login URL opens the native LoginActivity. Its OK result
							// comes back as refreshRequest, which reloads the page logged in.
							if (!isFinishing())
							{
								Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
								intent.putExtra("action", 1);
								startActivityForResult(intent, refreshRequest);
								AnimationUtil.slideInFromLeft(TabSecondActivity.this);
							}
							// Stops the page timer held in its global t. The same call is made in
							// onDestroy.
							view.loadUrl("javascript:clearInterval(t)");
						}
						else
							if (url.startsWith("http://") && "m.shop.example".equals(Uri.parse(url).getHost()))
							{
								// Plain http links on the shop host get signed parameters
								// appended, so the server sees the same signed parameters as on
								// the home page. Links to other hosts load unchanged.
								view.loadUrl(apiClient.buildUrl(url, buildSignedParams()));
							}
							else
							{
								view.loadUrl(url);
							}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			new StringBuilder("error:").append(description).append("\nfailingUrl = ").append(failingUrl);
			// Only the error layout is shown. Its button reloads, and the next onPageStarted hides
			// it again.
			errorLayout.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Cleanup is done inside one try block, so a failure at any step, including
			// unregistering the receiver, is only logged.
			webView.loadUrl("javascript:clearInterval(t)");
			webView.clearCache(true);
			// The sync manager must exist before CookieManager is used on older APIs. The web
			// cache and all cookies are cleared when this tab is destroyed.
			CookieSyncManager.createInstance(this.getApplicationContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			unregisterReceiver(cookieClearReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
