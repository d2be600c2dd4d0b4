/*
 * Hosts a WebView tab that loads a signed home page and connects that page to native features.
 * Page navigation goes through WebClient, which opens the dialer, the SMS app or the login screen,
 * or adds signed parameters to links on the site's own host. ChromeClient handles JS dialogs, the
 * page's file chooser, fullscreen video and the width of the progress bar. Page script calls the
 * "jky" bridge to start an ID-photo pick or a video recording. onActivityResult then uploads the
 * file with response code 0 or 1, and showContent reports the result back to the page through
 * JavaScript. pendingRequests[0] (images) and pendingRequests[1] (video) block a second upload of
 * the same kind while one is in flight.
 */
package com.ixvivel.cloudinstalment.ui;

import android.annotation.SuppressLint;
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
import android.view.WindowManager;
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

public class TabThirdActivity extends BaseSelectActivity {
    /**
     * Set in onCreate; ChromeClient.onShowFileChooser calls setMediaType and showPickerDialog
     * through it, so it refers to the most recently created instance.
     */
    public static TabThirdActivity instance;

    /** 上次加载页面时的登录账号，账号变化后需要重新加载页面。 */
    private String lastAccount;

	protected View progressBar; // webview加载进度条
	/**
	 * Set by recordVideo and sent URL-encoded as "encrystring" with the video upload.
	 */
	private String encryptString; // 视频加密
	private LinearLayout errorLayout; // 网络错误布局
	private String title; // 标题
	private int screenWidth;

	protected WebView webView; // webview

	/**
	 * Default start page; initData replaces it with the "thirdUrl" preference when that is
	 * non-empty.
	 */
	private String homeUrl = "http://jobs.shop.example/job";

	private ChromeClient chromeClient;

	/**
	 * Request codes for results this class starts itself; the page's file chooser results arrive
	 * under the inherited requestCode* constants and are told apart in onActivityResult.
	 */
	private final int loginRequest = 1;
	private final int imageRequest = 2;
	private final int videoRequest = 3;
	private final int cameraRequest = 4;

	/**
	 * Camera output target; used when the imageRequest result carries no data URI, meaning the
	 * camera wrote straight into this file.
	 */
	private File cameraFile; // 摄像头缓存文件

	/**
	 * Slot index sent by the page, echoed back through show_img so the page knows which image the
	 * upload result belongs to.
	 */
	private int imageId; // 图片id

	private DeviceInfo deviceInfo;

	// 三方服务下载事件执行
	private DownloadListener downloadListener = new ThirdDownloadListener(
			TabThirdActivity.this);

	// 清除cookie的广播接受者
	private BroadcastReceiver cookieClearReceiver = new ThirdCookieClearReceiver(this);

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews reads deviceInfo, screenWidth and homeUrl, which initData sets, so initData
		// must already have run when initViews is reached.
		setContentLayout(R.layout.activity_mainweb_layout);
		instance = this;
		initViews();
		// Registered here and unregistered in onDestroy; the receiver is built with this activity.
		registerReceiver(cookieClearReceiver, new IntentFilter(
				"intent_webview_clear_cookIe"));

		// Lifts StrictMode thread checks, so disk and network work on this thread is not flagged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Hardware acceleration on the window is needed for HTML5 video and fullscreen custom
			// views to render.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	@Override
	protected final void initData() {
		deviceInfo = DeviceInfo.getInstance(this);
		title = "赚点钱花";
		screenWidth = ScreenInfo.getInstance(this).screenWidth;

		// 获取3方链接,如果有替换地址
		String thirdUrl = prefs.getString("thirdUrl", null);
		if (!TextUtils.isEmpty(thirdUrl))
			homeUrl = thirdUrl;
	}

	@Override
	protected final void updateTitle() {
		titleView.setText(title);
		// The back icon stays hidden until onPageFinished finds history to go back to.
		titleLeftIcon.setVisibility(View.INVISIBLE);// 不显示
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected final void initViews() {
		showHintView();
		hintText.setOnClickListener(this);

		progressBar = findViewById(R.id.act_webview_progress);
		progressBar.setVisibility(View.GONE);

		errorLayout = (LinearLayout) findViewById(R.id.act_webview_error);
		findViewById(R.id.act_webview_error_btn).setOnClickListener(this);

		webView = (WebView) findViewById(R.id.act_webview);
		// Before API 17 the platform injects this object into every page; removing it keeps the
		// page from reaching it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Cached copies are used whenever present, even if stale, and the network is used only
			// on a cache miss.
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 支持js
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		// 8 * 1024 * 1024 = 8 MiB for the application cache, which is kept in the app's cache
		// directory.
		webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		String dir = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setDomStorageEnabled(true);
		String useragent = webSettings.getUserAgentString();
		// Appends the device model, OS version, device id and channel so the server can identify
		// the client. For example, the suffix is ";openstart android <model>;<os>;<id>;<channel>;
		// CloudInstalment safari webkit".
		useragent += ";openstart android " + deviceInfo.model + ";"
				+ deviceInfo.osVersion + ";" + deviceInfo.deviceId + ";"
				+ AppUtils.getChannel(this) + "; CloudInstalment safari webkit";
		webSettings.setUserAgentString(useragent);
		webView.setWebViewClient(new WebClient());
		chromeClient = new ChromeClient();
		webView.setWebChromeClient(chromeClient);
		webView.setDownloadListener(downloadListener);
		// Exposes JsInterface to page script as window.jky; only its @JavascriptInterface methods
		// are callable.
		webView.addJavascriptInterface(new JsInterface(), "jky");

		// First load; onResume may load the page again once the login state is known.
		webView.loadUrl(ApiClient.buildUrl(homeUrl, buildSignedParams()));

		findViewById(R.id.title_layout_bottom_line).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
        /*
        * 在用户登录状态变化时, 更新数据
        */
        if (app.loggedIn) {
            if (!app.user.id.equals(lastAccount)) {
                lastAccount = app.user.id;
                webView.loadUrl(ApiClient.buildUrl(homeUrl, buildSignedParams()));
            }
        } else if (lastAccount != null) {
            lastAccount = null;
            webView.loadUrl(ApiClient.buildUrl(homeUrl, buildSignedParams()));
        }
	}

	@Override
	protected final void exitActivity() {
		// Back order: leave fullscreen video first, then step back in web history, and only when
		// neither applies exit the activity.
		boolean isVideo = false;
		if (chromeClient.customView != null) {
			chromeClient.onHideCustomView();
			isVideo = true;
		}
		if (!isVideo)
			if (!goBackInWebView())
				super.exitActivity();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == RESULT_OK) {
			if (requestCode == loginRequest) {// 登录成功返回
				// Reloads the page the user was on with fresh signed parameters, so it picks up
				// the new login.
				String currentUrl = webView.getUrl();
				webView.loadUrl(ApiClient.buildUrl(currentUrl, buildSignedParams()));
			} else if (requestCode == requestCodeCapture || requestCode == requestCodeVideoCapture || requestCode == requestCodeImage || requestCode == requestCodeVideo) {// 网页选择文件返回
				// Videos bypass image compression. Without a data URI the capture went to the
				// inherited outputFile, and the result is passed on as is.
				if (requestCode == requestCodeVideoCapture || requestCode == requestCodeVideo) {
					// 拍摄或选取的视频不当作图片压缩，原样交给网页（同 WebActivity）
					Uri video = intent == null || intent.getData() == null ? Uri.fromFile(outputFile) : intent.getData();
					// From API 21 the page waits on the Uri[] callback, which is fed from an
					// Intent. Before that it waits on the single-Uri callback.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						chromeClient.sendFileResult(new Intent().setData(video));
					} else {
						chromeClient.sendFileResult(video);
					}
					return;
				}
				// Resolves a filesystem path for the chosen image. A document URI whose id looks
				// like "image:42" is split to "42" and looked up by _ID in MediaStore. Any other
				// content URI has its DATA column queried directly.
				Uri sourceUri = intent == null ? null : intent.getData();
				String imagePath;
				if (sourceUri != null) {
					ContentResolver resolver = getContentResolver();
					// 获取路径
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						imagePath = "";
						if (DocumentsContract.isDocumentUri(this, sourceUri) && DocumentsContract.getDocumentId(sourceUri).contains(":")) {
							String wholeID = DocumentsContract
									.getDocumentId(sourceUri);
							String id = wholeID.split(":")[1];
							String[] column = { MediaStore.Images.Media.DATA };
							String sel = MediaStore.Images.Media._ID + "=?";
							Cursor cursor = resolver.query(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									column, sel, new String[] { id }, null);
							if (cursor != null) {
								int columnIndex = cursor
										.getColumnIndex(column[0]);
								if (cursor.moveToFirst()) {
									imagePath = cursor.getString(columnIndex);
								}
								cursor.close();
							}
						} else {
							Cursor image = resolver.query(sourceUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
							if (image == null) {
								ToastUtil.showLong(this,
										"图片加载失败，请确认图片存在...");
								return;
							}
							int actual_image_column_index = image
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							image.moveToFirst();
							imagePath = image
									.getString(actual_image_column_index);
						}
						// An empty path means the MediaStore lookup found no row, so the chooser
						// callback is left unanswered here and a toast is shown.
						if (TextUtils.isEmpty(imagePath)) {
							ToastUtil.showLong(this, "操作失败,请重试...");
							return;
						}
					} else {
						// Before KitKat, the URI must report an image MIME type. A path ending in
						// .jpg, .png or .jpeg, or under /mnt/, is used directly. Any other path is
						// resolved through a managed MediaStore query.
						try {
							String mime = resolver.getType(sourceUri);
							// 判断类型
							if (mime != null && InputUtil.isImageFile(mime)) {
							} else {
								ToastUtil.showLong(this, "操作失败,请重试...");
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showLong(this, "操作失败,请重试...");
							return;
						}
						imagePath = sourceUri.getPath();
						if (imagePath == null) {
							ToastUtil.showLong(this, "操作失败,请重试...");
							return;
						} else if (imagePath.endsWith(".jpg")
								|| imagePath.endsWith(".png")
								|| imagePath.endsWith(".jpeg")
								|| imagePath.startsWith("/mnt/")) {

						} else {
							Cursor image = managedQuery(sourceUri,
									new String[] { MediaStore.Images.Media.DATA },
									null, null, null);
							if (image == null) {
								ToastUtil.showLong(this, "操作失败,请重试...");
								return;
							}
							int actual_image_column_index = image
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							image.moveToFirst();
							imagePath = image
									.getString(actual_image_column_index);
						}
					}
				} else {
					// No data URI means the camera wrote into the inherited outputFile.
					imagePath = outputFile.getPath();
				}
				// 压缩后存入缓存目录，再回传给网页
				Bitmap bitmap = BitmapUtil.decodeSampledFile(imagePath);
				if (bitmap == null) {
					ToastUtil.showLong(this, "操作失败,请重试...");
					return;
				}
				String cacheDir = app.cacheDir + "upload_image_cache/";
				String fileName = System.currentTimeMillis() + ".jpg";
				StorageUtil.saveBitmap(bitmap, cacheDir, fileName);
				bitmap.recycle();
				Uri resultUri = Uri.fromFile(new File(cacheDir + fileName));
				// Camera results can arrive with a null intent; a new one is created so
				// parseResult has a data URI to read.
				if (intent == null) {
					intent = new Intent();
				}
				intent.setData(resultUri);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					chromeClient.sendFileResult(intent);
				} else {
					chromeClient.sendFileResult(resultUri);
				}
			} else if (requestCode == imageRequest) {// 证件图片上传
				// Same path resolution as the file-chooser branch. Here the camera fallback is
				// cameraFile from chooseImage, and the image is uploaded to the server instead of
				// being handed to the page.
				Uri sourceUri = intent == null ? null : intent.getData();
				String imagePath;
				if (sourceUri != null) {
					ContentResolver resolver = getContentResolver();
					// 获取路径
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						imagePath = "";
						if (DocumentsContract.isDocumentUri(this, sourceUri) && DocumentsContract.getDocumentId(sourceUri).contains(":")) {
							String wholeID = DocumentsContract
									.getDocumentId(sourceUri);
							String id = wholeID.split(":")[1];
							String[] column = { MediaStore.Images.Media.DATA };
							String sel = MediaStore.Images.Media._ID + "=?";
							Cursor cursor = resolver.query(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									column, sel, new String[] { id }, null);
							if (cursor != null) {
								int columnIndex = cursor
										.getColumnIndex(column[0]);
								if (cursor.moveToFirst()) {
									imagePath = cursor.getString(columnIndex);
								}
								cursor.close();
							}
						} else {
							Cursor image = resolver.query(sourceUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
							if (image == null) {
								ToastUtil.showLong(this,
										"图片加载失败，请确认图片存在...");
								return;
							}
							int actual_image_column_index = image
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							image.moveToFirst();
							imagePath = image
									.getString(actual_image_column_index);
						}
						if (TextUtils.isEmpty(imagePath)) {
							ToastUtil.showLong(this, "操作失败,请重试...");
							return;
						}
					} else {
						try {
							String mime = resolver.getType(sourceUri);
							// 判断类型
							if (mime != null && InputUtil.isImageFile(mime)) {
							} else {
								ToastUtil.showLong(this, "操作失败,请重试...");
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showLong(this, "操作失败,请重试...");
							return;
						}
						imagePath = sourceUri.getPath();
						if (imagePath == null) {
							ToastUtil.showLong(this, "操作失败,请重试...");
							return;
						} else if (imagePath.endsWith(".jpg")
								|| imagePath.endsWith(".png")
								|| imagePath.endsWith(".jpeg")
								|| imagePath.startsWith("/mnt/")) {

						} else {
							Cursor image = managedQuery(sourceUri,
									new String[] { MediaStore.Images.Media.DATA },
									null, null, null);
							if (image == null) {
								ToastUtil.showLong(this, "操作失败,请重试...");
								return;
							}
							int actual_image_column_index = image
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							image.moveToFirst();
							imagePath = image
									.getString(actual_image_column_index);
						}
					}
				} else {
					imagePath = cameraFile.getPath();
				}
				// Checked again here because a result can arrive while an earlier image upload is
				// still running.
				if (pendingRequests[0]) {
					ToastUtil.showLong(this, "图片正在上传，请稍候...");
					return;
				}
				Bitmap bitmap = BitmapUtil.decodeSampledFile(imagePath);
				if (bitmap == null) {
					ToastUtil.showLong(this, "操作失败,请重试...");
					return;
				}
				showLoading();
				// The flag is set before the upload starts; the response is routed by code 0 to
				// showContent.
				pendingRequests[0] = true;

				RequestParams params = buildSignedParams();
				params.put("papers",
						BitmapUtil.compressToStream(bitmap), imagePath);
				apiClient.upload("http://m.shop.example/weixin/home/upload_user_papers", params,
						responseCallback, 0);
			} else if (requestCode == videoRequest) {// 视频上传
				// "filepath" is the extra RecordActivity returns with its result.
				String path = intent.getStringExtra("filepath");
				if (pendingRequests[1]) {
					ToastUtil.showLong(this, "视频正在上传，请稍候...");
					return;
				}
				showLoading();
				pendingRequests[1] = true;

				RequestParams params = buildSignedParams();
				File file;
				try {
					file = new File(path);
					params.put("fileToUpload", file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// The one-argument URLEncoder.encode uses the platform default charset.
				params.put("encrystring", URLEncoder.encode(encryptString));

				// Code 1 routes the response to the video-success case in showContent.
				apiClient.upload("http://m.shop.example/mobile/media/upvideofile", params, responseCallback,
						1);
			}
		} else {
			// On cancel the pending chooser callback must still receive null, otherwise the
			// WebView will not open another file chooser.
			if (requestCode == requestCodeCapture
					|| requestCode == requestCodeVideoCapture
					|| requestCode == requestCodeImage
					|| requestCode == requestCodeVideo) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					chromeClient.sendFileResult((Intent) null);
				} else {
					chromeClient.sendFileResult((Uri) null);
				}
			}
		}
	}

	@Override
	protected final void resetState() {
		// Cancels any pending chooser callback when the inherited waiting flag is false, then lets
		// the base class reset its own state.
		if (!waiting) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				chromeClient.sendFileResult((Intent) null);
			} else {
				chromeClient.sendFileResult((Uri) null);
			}
		}
		super.resetState();
	}

	@Override
	protected final void showContent(int code, String result) {
		super.showContent(code, result);
		switch (code) {
		// The server result is placed inside a single-quoted JS string. For example, imageId 2 and
		// result "x" produce javascript: show_img('2','x').
		case 0:
			webView.loadUrl("javascript: show_img('" + imageId + "','" + result
					+ "')");
			break;
		case 1:
			ToastUtil.showShort(this, "视频上传成功");
			webView.loadUrl("javascript: upsuccess()");
			break;
		}
	}

	@Override
	protected final void showError(int code, String message) {
		// Shows the server's message as a toast.
		ToastUtil.showLong(this, message);
	}

	@Override
	protected final void showErrorCode(int code, int errorCode) {
		// Error codes are not told apart; every network failure shows the same toast.
		ToastUtil.showLong(this, "网络连接失败，请重试");
	}

	@Override
	protected final void handleClick(int viewId) {
		super.handleClick(viewId);
		switch (viewId) {
		// The hint text and the left title icon both act as back, following the same order as
		// exitActivity.
		case R.id.page_tv_hint:
		case R.id.title_iv_left:
			exitActivity();
			break;
		case R.id.act_webview_error_btn:
			webView.reload();
			break;
		}
	}

	/**
	 * 网页可后退时执行后退，返回是否已处理
	 */
	public final boolean goBackInWebView() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			// The hint view was shown in initViews; going back makes sure the WebView is the
			// visible view again.
			hintText.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);

			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Stops the page timer "t", then clears the cache and all cookies and unregisters the
			// receiver. The try block keeps a failure in any step from crashing teardown, but it
			// also skips the steps after the failing one.
			webView.loadUrl("javascript:clearInterval(t)");
			webView.clearCache(true);
			
			// On older APIs CookieSyncManager must exist before CookieManager is used.
			CookieSyncManager.createInstance(getApplicationContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();

			// 注销广播
			unregisterReceiver(cookieClearReceiver);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 网页请求上传证件照：拍照或选取图片，结果在 onActivityResult 的 imageRequest 中上传
	void chooseImage(int index) {
		// Ignores the request while an image upload is in flight; otherwise it records the slot
		// and prepares a timestamped camera file in DCIM/Camera.
		if (pendingRequests[0]) {
			ToastUtil.showShort(this, "图片正在上传，请稍候...");
			return;
		}
		imageId = index;
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		// One chooser offers both gallery picking and the camera through EXTRA_INITIAL_INTENTS.
		// Either way the result comes back as imageRequest.
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
		startActivityForResult(Intent.createChooser(pick, "请选择").putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { camera }), imageRequest);
	}

	// 网页请求录制视频：message 是要读出的文字，encrystring 随视频一起提交
	void recordVideo(String message, String encrystring) {
		// Ignores the request while a video upload is in flight; encryptString is kept for the
		// upload in onActivityResult.
		if (pendingRequests[1]) {
			ToastUtil.showShort(this, "视频正在上传，请稍候...");
			return;
		}
		encryptString = encrystring;
		startActivityForResult(new Intent(this, RecordActivity.class).putExtra("show_msg", message), videoRequest);
	}

	// 本地交互
	// 网页在 JavaBridge 线程调用，转到主线程执行
	public final class JsInterface {
		/**
		 * Bridge methods run on a WebView binder thread, so each one posts its work to the UI
		 * thread before touching views or starting activities.
		 */
		@JavascriptInterface
		public void ajaxFileUpload(final int index) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					chooseImage(index);
				}
			});
		}

		@JavascriptInterface
		public void ajaxVideoUpload(final String message, final String encrystring) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recordVideo(message, encrystring);
				}
			});
		}
	}

	// \u672C\u5730\u89E3\u6790\u754C\u9762
	public final class WebClient extends WebViewClient {
		/**
		 * Shows the page's title and shows the back icon only when the WebView has history.
		 */
		@Override
		public final void onPageFinished(WebView view, String url) {
			titleView.setText(view.getTitle());// 标题
			if (webView.canGoBack())
				titleLeftIcon.setVisibility(View.VISIBLE);// 可后退时才显示
			else
				titleLeftIcon.setVisibility(View.INVISIBLE);
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
			// Each load starts with a 5%-wide bar so progress is visible at once. For example,
			// screenWidth 1080 gives 54 px, and onProgressChanged widens it from there.
			int width = (int) (screenWidth * 0.05f);
			params.width = width;
			progressBar.setLayoutParams(params);
			progressBar.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// An empty or about:blank navigation is treated as back, and nothing is loaded.
			if (TextUtils.isEmpty(url) || "about:blank".equals(url)) {
				goBackInWebView();
				return true;
			}

			// 拨打电话
			if (url.startsWith("tel:")) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 发送短信
			else if (url.startsWith("sms:")) {
				try {
					// Converts "sms:123" to "smsto:123" for ACTION_SENDTO.
					int startIndex = url.indexOf("sms:") + 4;
					Uri smsToUri = Uri.parse("smsto:"
							+ url.substring(startIndex));
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 跳转到登录界面
			else if (url.equals("http://m.shop.example/login")) {
				// The site's login page is intercepted and replaced by LoginActivity; its result
				// comes back as loginRequest and reloads the page.
				if (!isFinishing()) {
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					intent.putExtra("action", 1);
					startActivityForResult(intent, loginRequest);
					AnimationUtil.slideInFromLeft(TabThirdActivity.this);
				}

				// 停止定时任务
				view.loadUrl("javascript:clearInterval(t)");
			}

			// 站内链接附加签名参数
			else if (url.startsWith("http://") && "m.shop.example".equals(Uri.parse(url).getHost())) {
				view.loadUrl(apiClient
						.buildUrl(url, buildSignedParams()));
			} else
				view.loadUrl(url);
			return true;
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Covers the page with the error layout; its retry button reloads, and onPageStarted
			// hides the layout again.
			errorLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds the page's file chooser callbacks and the fullscreen video state that exitActivity and
	 * onActivityResult rely on.
	 */
	public final class ChromeClient extends WebChromeClient {
		boolean isUploading = false;

		/**
		 * Non-null while a fullscreen view replaces the WebView; exitActivity checks it so back
		 * closes the video first.
		 */
		public View customView = null;
		private WebChromeClient.CustomViewCallback customViewCallback = null;
		private ValueCallback<Uri> uploadCallback; // file upload callback (API level < 21)
		private ValueCallback<Uri[]> uploadCallbackArray; // file upload callback (API level 21+)

		@Override
		public final void onReceivedTitle(WebView view, String newTitle) {
			super.onReceivedTitle(view, newTitle);
			// Keeps the title field in step with the page, so a later updateTitle shows it too.
			title = newTitle;
			updateTitle();
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Grants geolocation only when the origin's host is the site's own host, and the grant
			// is not retained.
			callback.invoke(origin, "m.shop.example".equals(Uri.parse(origin).getHost()), false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public final boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			AlertDialog.Builder builder = new AlertDialog.Builder(view
					.getContext());
			builder.setTitle("温馨提示").setMessage(message)
					.setPositiveButton("确定", null);

			// The alert is confirmed at once, so page script continues without waiting for the
			// dialog, which only displays the message.
			builder.setOnKeyListener(new TabThirdKeyListener(this));
			// 禁止响应按back键的事件
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			if (!isFinishing()) {
				dialog.show();
			}
			result.confirm();
			return true;
		}

		@Override
		public final boolean onJsConfirm(WebView view, String url,
				String message, final JsResult result) {

			// The page's confirm() stays blocked until one of the listeners settles the result, by
			// OK, cancel or dialog dismissal.
			AlertDialog.Builder builder = new AlertDialog.Builder(view
					.getContext());
			builder.setTitle("温馨提示").setMessage(message)
					.setPositiveButton("确定", new TabThirdJsConfirmListener(this, result))
					.setNeutralButton("取消", new TabThirdJsCancelClickListener(this, result));

			builder.setOnCancelListener(new TabThirdJsCancelListener(this, result));
			builder.setOnKeyListener(new TabThirdDialogKeyListener(this));
			AlertDialog dialog = builder.create();
			if (!isFinishing()) {
				dialog.show();
			}
			return true;
		}

		@Override
		public final boolean onJsPrompt(WebView view, String url,
				String message, String defaultValue, JsPromptResult result) {

			AlertDialog.Builder builder = new AlertDialog.Builder(view
					.getContext());
			builder.setTitle("温馨提示").setMessage(message);
			// Single-line input prefilled with the page's default value; the confirm listener
			// reads it from textBox.
			EditText textBox = new EditText(view.getContext());
			textBox.setSingleLine();
			textBox.setText(defaultValue);
			builder.setView(textBox).setPositiveButton("确定",
					new TabThirdJsPromptConfirmListener(this, result, textBox)).setNeutralButton("取消",
					new TabThirdJsPromptCancelListener(this, result));

			builder.setOnKeyListener(new TabThirdKeyLogListener(this));
			AlertDialog dialog = builder.create();
			if (!isFinishing()) {
				dialog.show();
			}
			return true;
		}

		@SuppressLint("NewApi")
		@Override
		public final boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			String type = "image/*";
			String acceptTypes[] = fileChooserParams.getAcceptTypes();
			if (acceptTypes != null) {
				type = acceptTypes[0]; // 这里只取其中一个参数
			}

			// Kept until sendFileResult answers it from onActivityResult or resetState.
			uploadCallbackArray = filePathCallback;
			if ("image/*".equals(type)) {
				instance.setMediaType(0);
			} else if ("video/*".equals(type)) {
				instance.setMediaType(1);
			}
			instance.showPickerDialog();
			return true;
		}

		@SuppressLint("NewApi")
		public final void sendFileResult(Intent data) {
			if (data != null) {
				// parseResult turns the intent's data URI into the Uri[] the page expects.
				uploadCallbackArray.onReceiveValue(FileChooserParams
						.parseResult(RESULT_OK, data));
			} else {
				uploadCallbackArray.onReceiveValue(null);
			}
		}

		public final void sendFileResult(Uri uri) {
			if (uri != null) {
				// Pre-API-21 counterpart that answers the single-Uri callback.
				uploadCallback.onReceiveValue(uri);
			} else {
				uploadCallback.onReceiveValue(null);
			}
		}

		@Override
		public final void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
			// Width scales with progress; for example, 40% of a 1080 px screen gives 432 px. The
			// bar hides once progress reaches 100.
			int width = (int) (newProgress / 100.0f * screenWidth);
			params.width = width;
			progressBar.setLayoutParams(params);
			if (newProgress >= 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public final void onShowCustomView(View view,
				CustomViewCallback callback) {
			super.onShowCustomView(view, callback);

			// 查看是否重复调用
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			} else {
				ViewGroup parent = (ViewGroup) webView.getParent();

				// 用全屏视图替换父容器中的webView
				parent.removeView(webView);
				parent.addView(view);// 添加到当前的父容器页面。
				customView = view;
				customViewCallback = callback;// 监控返回事件
			}
		}

		@Override
		public final void onHideCustomView() {
			super.onHideCustomView();

			if (customView != null) {
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}

				// Puts the WebView back where the custom view was. If that fails, state is cleared
				// and the WebView steps back in history.
				try {
					// 移除全屏视图，把webView放回父容器
					ViewGroup currentViewGroup = (ViewGroup) customView
							.getParent();
					currentViewGroup.removeView(customView);
					currentViewGroup.addView(webView);
					customView = null;
				} catch (Exception e) {
					customView = null;
					webView.goBack();
				}
			}
		}
	}
}
