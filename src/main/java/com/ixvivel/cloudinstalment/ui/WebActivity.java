package com.ixvivel.cloudinstalment.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvedor.util.AppUtils;
import com.cyvedor.util.BitmapUtil;
import com.cyvedor.util.DeviceInfo;
import com.ixvivel.common.util.ScreenInfo;
import com.cyvedor.util.InputUtil;
import com.cyvedor.util.PromptDialog;
import com.cyvedor.util.StorageUtil;
import com.cyvedor.util.ToastUtil;
import com.cyvedor.util.crypto.CipherUtil;
import com.ixvivel.lib.http.ApiClient;
import com.ixvivel.lib.http.request.RequestParams;
import com.ixvivel.cloudinstalment.BaseSelectActivity;
import com.ixvivel.cloudinstalment.R;
import com.ixvivel.cloudinstalment.share.ShareHelper;
import com.ixvivel.cloudinstalment.ui.account.LoginActivity;
import com.ixvivel.cloudinstalment.ui.more.RecordActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * On creation the WebView is set up by initViews, the cookie-clear receiver is registered and the
 * signed start URL is loaded; onDestroy clears cache and cookies and unregisters the receiver.
 */
public class WebActivity extends BaseSelectActivity {

	/**
	 * Supplies model, OS version and device id for the user agent; initViews reads it, so initData
	 * must have set it before initViews runs.
	 */
	private DeviceInfo appInfo;
	protected WebView webView = null;
	protected View progressView;
	private LinearLayout errorLayout;
	/**
	 * Pixel width that the progress bar scales against in onPageStarted and onProgressChanged.
	 */
	private int screenWidth;
	/**
	 * Start URL from the intent extra "url"; the cookie-clear receiver signs it, writes the signed
	 * form back here and reloads it.
	 */
	private String url;
	private String title;
	/**
	 * Same object as this; the chrome client calls showPickerDialog and setMediaType through it.
	 */
	private WebActivity instance;

	/**
	 * Set true by shouldOverrideUrlLoading and cleared by every key event in dispatchKeyEvent;
	 * while true, shouldInterceptRequest returns at once without signing.
	 */
	private boolean overrideUrlHandled;
	/**
	 * Icon handed to the QQ share calls only; the WeChat share calls take no icon.
	 */
	final String shareIconUrl = "http://images.portal.example/app/img/shareicon.png";

	/**
	 * Kept as a field so onActivityResult, resetState and exitActivity can answer its chooser
	 * callbacks and leave its custom view.
	 */
	private MyWebChromeClient chromeClient;

	/**
	 * Text received from ajaxVideoUpload and passed to RecordActivity as the "show_msg" extra.
	 */
	String showMessage;
	/**
	 * Endpoint for recorded video uploads; those posts use task type 1, which showContent routes
	 * to the page's upsuccess function.
	 */
	private String uploadUrl = "http://m.portal.example/mobile/media/upvideofile";
	/**
	 * Slot index given by the page in ajaxFileUpload and sent back as the first argument of
	 * show_img after the upload succeeds.
	 */
	int imageIndex;
	/**
	 * Camera output file: chooseImage sets a .jpg and createCameraIntent a .mp4; the upload-image
	 * result uses its path when no data Uri comes back.
	 */
	File cameraFile;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The layout must be set before initViews looks up the WebView and other views by id.
		setContentLayout(R.layout.activity_mainweb_layout);
		initViews();
		// The action string must match the receiver's check exactly, including the mixed case in
		// "cookIe"; onDestroy unregisters it.
		registerReceiver(receiver, new IntentFilter("intent_webview_clear_cookIe"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// A permitAll thread policy makes StrictMode ignore disk and network access on this
			// thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// buildSignedParams gives the base parameters, signParams adds the signature and signUrl
		// attaches them, so the very first request already carries them.
		RequestParams params = apiClient.signParams(buildSignedParams());
		String signedUrl = ApiClient.signUrl(url, params);
		webView.loadUrl(signedUrl);
	}

	@Override
	protected final void initData() {
		// Null when the launching intent has no "url" extra.
		url = getIntent().getStringExtra("url");
		appInfo = DeviceInfo.getInstance(this);
		title = "云分期";
		ScreenInfo display = ScreenInfo.getInstance(this);
		// Cached once here; the progress bar math depends on it.
		screenWidth = display.screenWidth;
	}

	@Override
	protected final void updateTitle() {
		titleLabel.setText(title);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected final void initViews() {
		// The hint view is clickable; handleClick sends page_tv_hint clicks to exitActivity.
		showHintView();
		hintText.setOnClickListener(this);
		progressView = findViewById(R.id.act_webview_progress);
		// Hidden until onPageStarted shows it at its starting width.
		progressView.setVisibility(View.GONE);
		errorLayout = (LinearLayout)findViewById(R.id.act_webview_error);
		findViewById(R.id.act_webview_error_btn).setOnClickListener(this);
		webView = (WebView)findViewById(R.id.act_webview);
		
		// Below API 17 this removes the bridge object the platform adds under that name, so only
		// the "jky" interface added later remains.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			webView.removeJavascriptInterface("searchBoxJavaBridge_");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On KitKat and up any cached copy is served, even if stale, and the network is used
			// only on a cache miss.
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		webSettings.setDomStorageEnabled(true);
		// 1024*1024*8 gives 8,388,608 bytes, an 8 MB application cache.
		webSettings.setAppCacheMaxSize(1024*1024*8);

		String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);
		
		webSettings.setAppCacheEnabled(true);

		webSettings.setDatabaseEnabled(true);
		// This directory is used only as the geolocation database path below.
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setDomStorageEnabled(true);
		
		String agent = webSettings.getUserAgentString();
		// The app appends its own marker, e.g. base agent + ";openstart android
		// <model>;<os>;<deviceId>;<versionName>; ... safari webkit", so the server can tell this
		// client apart and read device data.
		agent = agent + ";openstart android " + appInfo.model + ";" + appInfo.osVersion + ";" + appInfo.deviceId + ";" + AppUtils.getVersionName(this)
				+ "; CloudInstalment safari webkit";
		webSettings.setUserAgentString(agent);

		// Navigation goes through MainWebClient, which signs portal URLs and handles the custom
		// schemes.
		webView.setWebViewClient(new MainWebClient());

		chromeClient = new MyWebChromeClient();
		webView.setWebChromeClient(chromeClient);

		webView.setDownloadListener(downloadListener);

		// Page scripts reach ajaxFileUpload and ajaxVideoUpload through the global object named
		// "jky".
		webView.addJavascriptInterface(new JavaScriptInterfaceUpload(), "jky");
		findViewById(R.id.title_layout_bottom_line).setVisibility(View.GONE);
	}

	@Override
	protected final void exitActivity() {
		// Back handling runs in order: leave a full-screen custom view first, else step back in
		// WebView history, else let the base class exit.
		boolean handled = false;
		if (chromeClient.myView != null) {
			chromeClient.onHideCustomView();
			handled = true;
		}
		if(!handled && !goBackIfPossible()){
			super.exitActivity();
		}
	}
	
	/**
	 * 有按键操作后，后续请求重新允许附加签名参数
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The flag is cleared before super dispatches, so a navigation started by this key already
		// sees it false.
		overrideUrlHandled = false;
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 网页可以后退时后退
	 * @return 是否已后退
	 */
	public final boolean goBackIfPossible(){
		boolean wentBack = false;
		// Going back also hides the hint text and shows the WebView again, undoing any hint state
		// the previous page left.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			hintText.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			wentBack = true;
		}
		return wentBack;
	}

	/**
	 * Codes for this class's own results: 1 reloads after login, 2 handles images chosen from the
	 * page's jky bridge, 3 handles videos recorded in RecordActivity.
	 */
	private final int requestCodeLogin = 1;
	private final int requestCodeUploadImage = 2;
	private final int requestCodeUploadVideo = 3;
	private final int requestCodeExtra = 4;

	/**
	 * Built during field initialisation with this activity; the activity is only used when a
	 * download actually starts.
	 */
	private DownloadListener downloadListener = getDownloadListener(this);

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK results are processed in the first branch; any other result for the four
		// chooser codes answers the WebView callback with null so the page sees a cancelled pick.
		super.onActivityResult(requestCode, resultCode, intent);

	 if(resultCode == Activity.RESULT_OK) {
		// After login the current page is reloaded with freshly signed parameters so the server
		// sees the new session.
		if (requestCode == requestCodeLogin) {
			RequestParams params = buildSignedParams();
			params = apiClient.signParams(params);
			String url = ApiClient.signUrl(webView.getUrl(), params);
			webView.loadUrl(url);
		} else if (requestCode == requestCodeVideo) {
			// Video picked through the WebView chooser: the Uri is turned into a filesystem path,
			// then handed back as a file Uri.
			Uri localUri = intent == null ? null : intent.getData();

			String imagePath = "";
			if (localUri != null) {
				ContentResolver localContentResolver = getContentResolver();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// For a document Uri whose id is like "video:42", the split gives "42", which
					// is looked up by _ID in the external video table; the contains(":") check
					// keeps index 1 from being out of range.
					if (DocumentsContract.isDocumentUri(this, localUri) && DocumentsContract.getDocumentId(localUri).contains(":")) {
						String wholeID = DocumentsContract.getDocumentId(localUri);
						String id = wholeID.split(":")[1];
						cursor = localContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,proj
								, MediaStore.Images.Media._ID+"=?",new String[]{id},null);
						if (cursor != null) {
							int columnIndex = cursor.getColumnIndex(proj[0]);
							if(cursor.moveToFirst()){
								imagePath = cursor.getString(columnIndex);
							}
							cursor.close();
						}
					}else {
						// Other Uris are queried directly for their data column; if the provider
						// gives no cursor, the Uri's own path is used.
						cursor = localContentResolver.query(localUri, proj, null, null, null);
						if (null == cursor) {
							imagePath = localUri.getPath();
							if (TextUtils.isEmpty(imagePath)) {
								ToastUtil.showLong(this, "图片加载失败，请确认图片存在...");
								// The null answer goes to whichever callback the API level stored,
								// onShowFileChooser's array callback on Lollipop and up,
								// openFileChooser's single one below.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									chromeClient.setOnReceiveValues(null);
									return;
								} else {
									chromeClient.setOnReceiveValue(null);
									return;
								}
							}
						} else {
							int column_index = cursor.getColumnIndexOrThrow(proj[0]);
							cursor.moveToFirst();
							imagePath = cursor.getString(column_index);
						}
					}

					// An empty path after the KitKat lookups means nothing usable was found, so
					// the chooser is answered with null.
					if (TextUtils.isEmpty(imagePath)) {
						ToastUtil.showLong(this, "操作失败,请重试...");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							chromeClient.setOnReceiveValues(null);
							return;
						} else {
							chromeClient.setOnReceiveValue(null);
							return;
						}
					}
				} else {
					// Before KitKat the resolver's MIME type must pass InputUtil.isVideoFile; a
					// null type or any exception counts as rejection.
					boolean flag = true;
					try {
						if (localContentResolver.getType(localUri) == null
								|| !InputUtil.isVideoFile(localContentResolver
								.getType(localUri))) {
							flag = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						flag = false;
					}
					if (flag) {
						imagePath = localUri.getPath();
					} else {
						ToastUtil.showLong(this, "操作失败,请重试...");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							chromeClient.setOnReceiveValues(null);
							return;
						} else {
							chromeClient.setOnReceiveValue(null);
							return;
						}
					}
					if (imagePath == null) {
						ToastUtil.showLong(this, "操作失败,请重试...");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							chromeClient.setOnReceiveValues(null);
							return;
						} else {
							chromeClient.setOnReceiveValue(null);
							return;
						}
					}

					// A path that is not a video file name and not under /mnt/ is treated as a
					// content path, and its real data column is read through managedQuery.
					if (!InputUtil.isVideoFile(imagePath)
							&& !imagePath.startsWith("/mnt/")) {
						cursor = managedQuery(localUri, proj, null, null, null);
						if (null == cursor) {
							ToastUtil.showLong(this, "操作失败,请重试...");
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								chromeClient.setOnReceiveValues(null);
								return;
							} else {
								chromeClient.setOnReceiveValue(null);
								return;
							}
						} else {
							int column_index = cursor.getColumnIndexOrThrow(proj[0]);
							cursor.moveToFirst();
							imagePath = cursor.getString(column_index);
						}
					}
				}
			}

			// The resolved path is wrapped as a file Uri in the result intent, creating one if the
			// picker returned none, so both callback styles receive the same file.
			Uri file = Uri.fromFile(new File(imagePath));
			if(intent == null){
				intent = new Intent();
			}
			intent.setData(file);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				chromeClient.setOnReceiveValues(intent);
			} else {
				chromeClient.setOnReceiveValue(intent.getData());
			}
		} else if (requestCode == requestCodeVideoCapture) {
			// A capture app may return no intent; then the outputFile written through EXTRA_OUTPUT
			// stands in as the result data.
			if (intent == null && outputFile != null) {
				intent = new Intent();
				intent.setData(Uri.fromFile(outputFile));
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				chromeClient.setOnReceiveValues(intent);
			} else {
				chromeClient.setOnReceiveValue(intent.getData());
			}
		} else if (requestCode == requestCodeUploadImage) {
			// Image chosen through chooseImage from the jky bridge; failures here only toast and
			// return, since no WebView chooser callback is waiting on this flow.
			Uri localUri = intent == null ? null : intent.getData();

			String imagePath = "";
			if (localUri != null) {
				ContentResolver localContentResolver = this.getContentResolver();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Cursor cursor;
					String[] proj = { MediaStore.Images.Media.DATA };
					if (DocumentsContract.isDocumentUri(this, localUri) && DocumentsContract.getDocumentId(localUri).contains(":")) {
						String wholeID = DocumentsContract.getDocumentId(localUri);
						String id = wholeID.split(":")[1];
						cursor = localContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj
								, MediaStore.Images.Media._ID + "=?", new String[]{id}, null);
						if (cursor != null) {
							int columnIndex = cursor.getColumnIndex(proj[0]);
							if (cursor.moveToFirst()) {
								imagePath = cursor.getString(columnIndex);
							}
							cursor.close();
						}
					} else {
						cursor = localContentResolver.query(localUri, proj, null, null, null);
						if (null == cursor) {
							imagePath = localUri.getPath();
							if (TextUtils.isEmpty(imagePath)) {
								ToastUtil.showLong(this, "图片加载失败，请确认图片存在...");
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									chromeClient.setOnReceiveValues(null);
									return;
								} else {
									chromeClient.setOnReceiveValue(null);
									return;
								}
							}
						} else {
							int column_index = cursor.getColumnIndexOrThrow(proj[0]);
							cursor.moveToFirst();
							imagePath = cursor.getString(column_index);
						}
					}

					if (TextUtils.isEmpty(imagePath)) {
						ToastUtil.showLong(this, "操作失败,请重试...");
						return;
					}
				} else {
					boolean flag = true;
					try {
						if (localContentResolver.getType(localUri) == null
								|| !InputUtil.isImageFile(localContentResolver
								.getType(localUri))) {
							flag = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						flag = false;
					}
					if (flag) {
						imagePath = localUri.getPath();
					} else {
						ToastUtil.showLong(this, "操作失败,请重试...");
						return;
					}

					if (imagePath == null) {
						ToastUtil.showLong(this, "操作失败,请重试...");
						return;
					}

					if (!imagePath.endsWith(".jpg")
							&& !imagePath.endsWith(".png")
							&& !imagePath.endsWith(".jpeg")
							&& !imagePath.startsWith("/mnt/")) {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(localUri, proj, null, null, null);
						if (null == cursor) {
							ToastUtil.showLong(this, "操作失败,请重试...");
							return;
						}
						int column_index = cursor.getColumnIndexOrThrow(proj[0]);
						cursor.moveToFirst();
						imagePath = cursor.getString(column_index);
					}
				}
			} else {
				// With no data Uri the photo is taken to be the camera output that chooseImage
				// pointed at cameraFile.
				imagePath = cameraFile.getPath();
			}

			// The upload flag is checked again here because another upload may have started while
			// the picker was open.
			if (pendingRequests[0]) {
				ToastUtil.showLong(this, "图片正在上传，请稍候...");
				return;
			}
			// A file that cannot be decoded gives null and the upload is dropped with a toast.
			Bitmap bitmap = BitmapUtil.decodeSampledFile(imagePath);
			if (bitmap == null) {
				ToastUtil.showLong(this, "操作失败,请重试...");
				return;
			}

			showLoading();
			// The flag is set before posting; the task type 0 passed to post is what routes
			// success to show_img in showContent.
			pendingRequests[0] = true;
			RequestParams params = buildSignedParams();
			// Sent as the "papers" part, holding the compressed bitmap stream with imagePath as
			// its file name.
			params.put("papers", BitmapUtil.compressToStream(bitmap), imagePath);
			apiClient.post("http://m.portal.example/weixin/home/upload_user_papers", params, responseCallback, 0);
		} else if (requestCode == requestCodeUploadVideo) {
			// RecordActivity returns the recorded file's path in the "filepath" extra.
			String imagePath = intent.getStringExtra("filepath");
			if (pendingRequests[1]) {
				ToastUtil.showLong(this, "视频正在上传，请稍候...");
				return;
			}

			showProgress("正在上传视频...");
			// Video uploads use slot 1 of pendingRequests and task type 1, kept apart from image
			// uploads in slot 0.
			pendingRequests[1] = true;
			RequestParams params = buildSignedParams();
			try {
				params.put("fileToUpload", new File(imagePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			apiClient.post(uploadUrl, params, responseCallback, 1);
		} else if (requestCode == requestCodeCapture || requestCode == requestCodeImage) {
			// Image picked or captured through the WebView chooser: resolved like the video case,
			// then re-encoded into a cache copy before handing it to the page.
			Uri localUri = intent == null ? null : intent.getData();
			String imagePath = "";
			if (localUri != null) {
				ContentResolver localContentResolver = this.getContentResolver();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Cursor cursor;
					String[] proj = {MediaStore.Images.Media.DATA};
					if (DocumentsContract.isDocumentUri(this, localUri) && DocumentsContract.getDocumentId(localUri).contains(":")) {
						String wholeID = DocumentsContract.getDocumentId(localUri);
						String id = wholeID.split(":")[1];
						cursor = localContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj
								, MediaStore.Images.Media._ID + "=?", new String[]{id}, null);
						if (cursor != null) {
							int columnIndex = cursor.getColumnIndex(proj[0]);
							if (cursor.moveToFirst()) {
								imagePath = cursor.getString(columnIndex);
							}
							cursor.close();
						}
					} else {
						cursor = localContentResolver.query(localUri, proj, null, null, null);
						if (null == cursor) {
							imagePath = localUri.getPath();
							if (TextUtils.isEmpty(imagePath)) {
								ToastUtil.showLong(this, "图片加载失败，请确认图片存在...");
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									chromeClient.setOnReceiveValues(null);
									return;
								} else {
									chromeClient.setOnReceiveValue(null);
									return;
								}
							}
						} else {
							int column_index = cursor.getColumnIndexOrThrow(proj[0]);
							cursor.moveToFirst();
							imagePath = cursor.getString(column_index);
						}
					}

					if (TextUtils.isEmpty(imagePath)) {
						ToastUtil.showLong(this, "操作失败,请重试...");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							chromeClient.setOnReceiveValues(null);
							return;
						} else {
							chromeClient.setOnReceiveValue(null);
							return;
						}
					}
				} else {
					boolean flag = true;
					try {
						if (localContentResolver.getType(localUri) == null
								|| !InputUtil.isImageFile(localContentResolver
								.getType(localUri))) {
							flag = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						flag = false;
					}
					if (flag) {
						imagePath = localUri.getPath();
					} else {
						ToastUtil.showLong(this, "操作失败,请重试...");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							chromeClient.setOnReceiveValues(null);
							return;
						} else {
							chromeClient.setOnReceiveValue(null);
							return;
						}
					}

					if (imagePath == null) {
						ToastUtil.showLong(this, "操作失败,请重试...");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							chromeClient.setOnReceiveValues(null);
							return;
						} else {
							chromeClient.setOnReceiveValue(null);
							return;
						}
					}

					// Paths without a .jpg, .png or .jpeg ending and outside /mnt/ are resolved to
					// their data column through managedQuery.
					if (!imagePath.endsWith(".jpg")
							&& !imagePath.endsWith(".png")
							&& !imagePath.endsWith(".jpeg")
							&& !imagePath.startsWith("/mnt/")) {
						String[] proj = {MediaStore.Images.Media.DATA};
						Cursor cursor = managedQuery(localUri, proj, null, null, null);
						if (null == cursor) {
							ToastUtil.showLong(this, "操作失败,请重试...");
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								chromeClient.setOnReceiveValues(null);
								return;
							} else {
								chromeClient.setOnReceiveValue(null);
								return;
							}
						}
						int column_index = cursor.getColumnIndexOrThrow(proj[0]);
						cursor.moveToFirst();
						imagePath = cursor.getString(column_index);
					}
				}
			} else {
				// With no data Uri, the capture result is taken from outputFile.
				imagePath = outputFile.getPath();
			}
			Bitmap bitmap = BitmapUtil.decodeSampledFile(imagePath);
			if (bitmap == null) {
				ToastUtil.showLong(this, "操作失败,请重试...");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					chromeClient.setOnReceiveValues(null);
				} else {
					chromeClient.setOnReceiveValue(null);
				}
				return;
			}
			// The copy goes under the app cache dir in "upload_image_cache/", named with the
			// current milliseconds plus ".jpg" so each pick gets a new file.
			String filepath = app.cacheDir + "upload_image_cache/";
			String filename = System.currentTimeMillis() + ".jpg";

			// 压缩后的图片保存到缓存目录再交给网页
			StorageUtil.saveBitmap(bitmap, filepath, filename);
			// Only the saved file is handed on, so the bitmap can be recycled once written.
			bitmap.recycle();
			Uri file = Uri.fromFile(new File(filepath + filename));
			if(intent == null){
				intent = new Intent();
			}
			intent.setData(file);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				chromeClient.setOnReceiveValues(intent);
			} else {
				// Pre-Lollipop callbacks take a single Uri, so the file Uri is passed directly.
				chromeClient.setOnReceiveValue(file);
			}
		}
	 }else if (requestCode == requestCodeCapture
				|| requestCode == requestCodeVideoCapture
				|| requestCode == requestCodeImage
				|| requestCode == requestCodeVideo) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				chromeClient.setOnReceiveValues(null);
			} else {
				chromeClient.setOnReceiveValue(null);
			}

		}
	}

	@Override
	protected final void resetState() {
		// Unless waiting is set, a pending chooser callback is answered with null before the base
		// reset runs.
		if (!waiting && chromeClient != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				chromeClient.setOnReceiveValues(null);
			} else {
				chromeClient.setOnReceiveValue(null);
			}
		}
		super.resetState();
	}

	@Override
	protected final void showContent(int taskType, String result) {
		// taskType is the last argument given to apiClient.post: 0 for images, 1 for videos;
		// result is placed verbatim inside single quotes as a JavaScript argument.
		super.showContent(taskType, result);
		switch (taskType) {
			case 0:
				webView.loadUrl("javascript: show_img('" + imageIndex + "','" + result + "')");
				break;
			case 1:
				ToastUtil.showShort(this, "视频上传成功");
				webView.loadUrl("javascript: upsuccess('" + result + "')");
				break;

		}
	}

	@Override
	protected final void showError(int taskType, String msg) {
		// Both error handlers only show a toast and ignore the task type.
		ToastUtil.showLong(this, msg);
	}

	@Override
	protected final void showErrorCode(int taskType, int errorCode) {
		ToastUtil.showLong(this, "网络连接失败，请重试");
	}

	void recordVideo() {
		// Recording is refused while a video upload is pending; the recorder's result arrives as
		// requestCodeUploadVideo.
		if (pendingRequests[1]) {
			ToastUtil.showShort(this, "视频正在上传，请稍候...");
		} else {
			Intent intent = new Intent(this, RecordActivity.class);
			intent.putExtra("show_msg", showMessage);
			startActivityForResult(intent, requestCodeUploadVideo);
		}
	}

	void chooseImage(int index) {
		// Refused while an image upload is pending; otherwise it remembers the slot index and
		// opens a chooser offering a gallery pick plus a camera shot.
		if (pendingRequests[0]) {
			ToastUtil.showShort(this, "图片正在上传，请稍候...");
		} else {
			imageIndex = index;
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.addCategory(Intent.CATEGORY_OPENABLE);
			pick.setType("image/*");
			Intent[] intents = new Intent[1];
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File externalDataDir = Environment.getExternalStorageDirectory();
			// Creates the DCIM/Camera folder so the camera can write there; the mkdirs result is
			// not checked.
			new File(externalDataDir, "/DCIM/Camera").mkdirs();
			String cameraDataDir = externalDataDir.toString() + "/DCIM/Camera";
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-hhmmss", Locale.SIMPLIFIED_CHINESE);
			// The file name comes from the current time in the pattern yyyy-MM-dd-hhmmss plus
			// ".jpg".
			cameraFile = new File(cameraDataDir, format.format(new Date()) + ".jpg");
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			intents[0] = cameraIntent;
			Intent chooser = new Intent(Intent.ACTION_CHOOSER);
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
			chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
			chooser.putExtra(Intent.EXTRA_INTENT, pick);
			startActivityForResult(chooser, requestCodeUploadImage);
		}
	}

	@Override
	protected final void handleClick(int id) {
		// The title's left icon and the hint text both leave through exitActivity; the error
		// view's button reloads the page.
		super.handleClick(id);
		switch (id) {
			case R.id.title_iv_left:
			case R.id.page_tv_hint:
				exitActivity();
				break;
			case R.id.act_webview_error_btn:
				webView.reload();
				break;
		}
	}

	/**
	 * Answers a JavaScript prompt with the EditText's current text when the positive button is
	 * pressed.
	 */
	class WebChromeJsPromptConfirmListener implements DialogInterface.OnClickListener {
		JsPromptResult result;
		EditText et;

		public WebChromeJsPromptConfirmListener(JsPromptResult result, EditText et) {
			this.result = result;
			this.et = et;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (result != null) {
				result.confirm(et.getText().toString());
			}
		}
	}

	/**
	 * Cancels a JavaScript prompt so the page's prompt() returns null.
	 */
	class JsPromptCancelListener implements DialogInterface.OnClickListener {
		JsPromptResult result;

		public JsPromptCancelListener(JsPromptResult result) {
			this.result = result;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (result != null) {
				result.cancel();
			}
		}
	}

	public class MainWebClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// The title is taken from the finished page, replacing whatever onReceivedTitle set
			// earlier.
			titleLabel.setText(view.getTitle());
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressView
					.getLayoutParams();
			// Each page starts with the bar at 5% of the width, e.g. 54 px on a 1080 px screen;
			// onProgressChanged widens it.
			params.width = (int) ((0.05f) * screenWidth);
			progressView.setLayoutParams(params);
			progressView.setVisibility(View.VISIBLE);
			// A new load hides the error view; onReceivedError shows it again if this load fails.
			errorLayout.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("===="+webView.getUrl());
			// Marks that a navigation was handled here, so shouldInterceptRequest stops signing
			// until the next key event.
			overrideUrlHandled = true;
			// An empty or about:blank target goes back in history instead of loading.
			if(TextUtils.isEmpty(url) || "about:blank".equals(url)){
				goBackIfPossible();
				return true;
			}

			if (url.startsWith("jky://back")) {
				Intent intent = new Intent();
				try {
					url = url.substring("jky://back".length() + 1);
					String[] userInfo = url.split("/");
					intent.putExtra("account", userInfo[0]);
					intent.putExtra("psd", userInfo[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 返回账号信息并关闭当前页面
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else if(url.startsWith("jky://share/")){
				url = url.substring("jky://share/".length());
				String[] args = url.split("/");
				try {
					if(args.length == 3) {
						String shareUrl = URLDecoder.decode(args[1]);
						if(shareUrl == null || !shareUrl.startsWith("http://")){
							shareUrl = "http://m.portal.example/";
						}
						String shareText = URLDecoder.decode(args[2]);
						if(TextUtils.isEmpty(shareText)){
							shareText = "让人人都能轻松享受超高品质的消费服务，让梦想触手可及！";
						}
						// qq and qzone go to shareToQQ with mode 0 and 1; wechat and cof go to
						// shareToWeChat with mode 0 and 1; other names do nothing.
						if("qq".equals(args[0])){
							ShareHelper.getInstance().shareToQQ(WebActivity.this,
									0, shareUrl, webView.getTitle(), shareText, shareIconUrl);
						}else if("qzone".equals(args[0])){
							ShareHelper.getInstance().shareToQQ(WebActivity.this,
									1, shareUrl, webView.getTitle(), shareText, shareIconUrl);
						}else if("wechat".equals(args[0])){
							ShareHelper.getInstance().shareToWeChat(WebActivity.this,
									0, shareUrl, webView.getTitle(), shareText);
						}else if("cof".equals(args[0])){
							ShareHelper.getInstance().shareToWeChat(WebActivity.this,
									1, shareUrl, webView.getTitle(), shareText);
						}
					}else{
						PromptDialog.showMessage(WebActivity.this, "似乎缺点什么");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(url.startsWith("jky://tab_pos/")){
				url = url.substring("jky://tab_pos/".length());
				// Selects a tab on MainTabActivity's static radio group, then closes this screen;
				// an unknown value closes it without changing the tab.
				switch(url){
					case "one":
						MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_index);
						break;
					case "two":
						MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_second);
						break;
					case "three":
						MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_third);
						break;
					case "four":
						MainTabActivity.tabRadioGroup.check(R.id.activity_main_tab_rb_personcenter);
						break;
				}
				WebActivity.this.finish();
			}else if (url.startsWith("tel:")) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (url.startsWith("sms:")) {
				try {
					// Rewritten to the smsto: scheme, e.g. "sms:123" becomes "smsto:123", for
					// ACTION_SENDTO.
					Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (url.contains("http://m.portal.example/login")) {
				if (!isFinishing()) {
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					intent.putExtra("action", 1);
					startActivityForResult(intent, requestCodeLogin);
				}
				view.loadUrl("javascript:clearInterval(t)");
			} else if (url.startsWith("http://") || url.startsWith("https://")) {
				if (url.contains("update=login&encrystr")) {
					// For "...?update=login&encrystr=abc", args[1] is "encrystr=abc", so jkyid
					// becomes "abc", which is URL-decoded before CipherUtil.decrypt.
					String[] args = url.split("&");
					String jkyid = "";
					if (args != null && args.length > 1) {
						if (args[1] != null && args[1].contains("encrystr")) {
							jkyid = args[1].replace("encrystr=", "");
						}
					}
					if (!TextUtils.isEmpty(jkyid)) {
						String userinfo = CipherUtil.decrypt(URLDecoder.decode(jkyid));
						if (!TextUtils.isEmpty(userinfo)) {
							// Decrypted text like "42_name" splits into user id "42" and name
							// "name", which are stored in app.user and prefs, with the stored
							// password emptied.
							String[] usersplit = userinfo.split("_");
							if (usersplit != null && usersplit.length >= 2) {
								if (app.user == null) app.user = new com.ixvivel.cloudinstalment.model.User();
								app.user.id = usersplit[0];
								app.user.name = usersplit[1];
								prefs.putString("userId", app.user.id);
								prefs.putString("userName", app.user.name);
								prefs.putString("userPassword", "");
							}
						}
					}
				}
				int sp = url.substring(7).indexOf("/");
				if (sp > 0) {
					// Only portal hosts get signed, and URLs already carrying "validstr" are left
					// unchanged.
					if (isPortalHost(url) && !url.contains("validstr")) {
						RequestParams params = buildSignedParams();
						params = apiClient.signParams(params);
						url = ApiClient.signUrl(url, params);
					}
				}
				view.loadUrl(url);
			}else{
				view.loadUrl(url);
			}
			// Always true, so the WebView never navigates on its own; every URL that should load
			// is passed to loadUrl above.
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Filters run in order: nothing after a handled navigation, then no stylesheets or
			// scripts, then no URL already carrying "signature".
			if(overrideUrlHandled){
				return super.shouldInterceptRequest(view, url);
			}
			// A plain substring test, so any URL containing ".js", such as one with ".json", also
			// skips signing.
			if(url.contains(".css") || url.contains(".js")){
				return super.shouldInterceptRequest(view, url);
			}
			if (url.startsWith("http://") || url.startsWith("https://")) {
				if(url.contains("signature")){//说明已经网址已经加密过一次了。
					return super.shouldInterceptRequest(view, url);
				}
				int sp = url.substring(7).indexOf("/");
				if (sp > 0) {
					if (isPortalHost(url) && !url.contains("validstr")) {
						RequestParams params = buildSignedParams();
						params = apiClient.signParams(params);
						url = ApiClient.signUrl(url, params);
					}
				}
			}
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Any main-frame load error shows the error view with its reload button.
			errorLayout.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	public class MyWebChromeClient extends WebChromeClient {
		private ValueCallback<Uri> mUploadMessage;
		private ValueCallback<Uri[]> mUploadMessages;

		boolean isUploading = false;

		@Override
		public void onReceivedTitle(WebView view, String ti) {
			super.onReceivedTitle(view, ti);
			// Keeps the field in step so updateTitle shows the page title.
			title = ti;
			updateTitle();
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// Grants location only to portal-host origins and passes false for retain, so the
			// decision is not remembered.
			callback.invoke(origin, isPortalHost(origin), false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

			// The alert is confirmed straight away, so the page script continues without waiting
			// for the dialog.
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
			localBuilder.setTitle("温馨提示").setMessage(message).setPositiveButton("确定", null);
			localBuilder.setOnKeyListener(new WebChromeKeyListener());
			localBuilder.setCancelable(false);
			AlertDialog dialog = localBuilder.create();
			if (!isFinishing()) {
				dialog.show();
			}
			result.confirm();
			return true;
		}

		/**
		 * Ignores long presses of search and call; back cancels the dialog on key-up and steps
		 * back in history, and the key-down is swallowed.
		 */
		class WebChromeKeyListener implements DialogInterface.OnKeyListener {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH && event.isLongPress())
						|| (keyCode == KeyEvent.KEYCODE_CALL && event.isLongPress())) {
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						dialog.cancel();
						goBackIfPossible();
						return true;
					}
					return true;
				}
				return false;
			}
		}

		class WebChromeJsConfirmListener implements DialogInterface.OnClickListener {
			JsResult result;

			public WebChromeJsConfirmListener(JsResult result) {
				this.result = result;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (result != null) {
					result.confirm();
				}
			}
		}

		class WebChromeJsCancelClickListener implements DialogInterface.OnClickListener {
			JsResult result;

			public WebChromeJsCancelClickListener(JsResult result) {
				this.result = result;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (result != null) {
					result.cancel();
				}
			}
		}

		class WebChromeJsCancelListener implements DialogInterface.OnCancelListener {
			JsResult result;

			public WebChromeJsCancelListener(JsResult result) {
				this.result = result;
			}

			@Override
			public void onCancel(DialogInterface dialog) {
				if (result != null) {
					result.cancel();
				}
			}
		}

		class WebChromeKeyLogListener implements DialogInterface.OnKeyListener {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH && event.isLongPress())
						|| (keyCode == KeyEvent.KEYCODE_CALL && event.isLongPress())) {
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						dialog.cancel();
						goBackIfPossible();
						return true;
					}
					return true;
				}
				return false;
			}
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Confirm maps to result.confirm, cancel and dismissal map to result.cancel, so every
			// way out of the dialog answers the page's confirm().
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
			localBuilder.setTitle("温馨提示").setMessage(message).setPositiveButton("确定", new WebChromeJsConfirmListener(result))
					.setNeutralButton("取消", new WebChromeJsCancelClickListener(result));
			localBuilder.setOnCancelListener(new WebChromeJsCancelListener(result));
			localBuilder.setOnKeyListener(new WebChromeKeyLogListener());

			AlertDialog dialog = localBuilder.create();
			if (!isFinishing()) {
				dialog.show();
			}
			return true;
		}

		class WebDialogKeyListener implements DialogInterface.OnKeyListener {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH && event.isLongPress())
						|| (keyCode == KeyEvent.KEYCODE_CALL && event.isLongPress())) {
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						dialog.cancel();
						goBackIfPossible();
						return true;
					}
					return true;
				}
				return false;
			}
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
			localBuilder.setTitle("温馨提示").setMessage(message);
			// The single-line field starts with the page's default value; its text is what the
			// prompt returns on confirm.
			final EditText et = new EditText(view.getContext());
			et.setSingleLine();
			et.setText(defaultValue);

			localBuilder.setView(et)
					.setPositiveButton("确定", new WebChromeJsPromptConfirmListener(result, et))
					.setNeutralButton("取消", new JsPromptCancelListener(result));
			localBuilder.setOnCancelListener(new WebChromeJsCancelListener(result));
			localBuilder.setOnKeyListener(new WebDialogKeyListener());

			AlertDialog dialog = localBuilder.create();
			if (!isFinishing()) {
				dialog.show();
			}
			return true;
		}

		/**
		 * Lists the given intents as extra chooser entries; the caller must add EXTRA_INTENT for
		 * the main one.
		 */
		private Intent createChooserIntent(Intent... intents) {
			Intent chooser = new Intent(Intent.ACTION_CHOOSER);
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
			chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
			return chooser;
		}

		/**
		 * Points the video recorder at a new .mp4 in DCIM/Camera and stores it in cameraFile.
		 */
		private Intent createCameraIntent() {
			Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			File externalDataDir = Environment.getExternalStorageDirectory();
			new File(externalDataDir, "/DCIM/Camera").mkdirs();
			String cameraDataDir = externalDataDir.toString() + "/DCIM/Camera";
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-hhmmss", Locale.SIMPLIFIED_CHINESE);
			cameraFile = new File(cameraDataDir, format.format(new Date()) + ".mp4");
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			return cameraIntent;
		}

		/**
		 * Combines an any-type content pick with the video camera entry in one chooser.
		 */
		private Intent createDefaultOpenableIntent() {
			Intent openable = new Intent(Intent.ACTION_GET_CONTENT);
			openable.addCategory(Intent.CATEGORY_OPENABLE);
			openable.setType("*/*");
			Intent chooser = createChooserIntent(createCameraIntent());
			chooser.putExtra(Intent.EXTRA_INTENT, openable);
			return chooser;
		}

		// File chooser callbacks for devices before Lollipop
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// Not overrides: pre-Lollipop WebViews look up openFileChooser by name, and each
			// overload stores the single-Uri callback later answered by setOnReceiveValue.
			this.mUploadMessage = uploadMsg;
			instance.showPickerDialog();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			if ("image/*".equals(acceptType)) {
				instance.setMediaType(0);
			} else if ("video/*".equals(acceptType)) {
				instance.setMediaType(1);
			}
			this.mUploadMessage = uploadMsg;
			instance.showPickerDialog();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			if ("image/*".equals(acceptType)) {
				instance.setMediaType(0);
			} else if ("video/*".equals(acceptType)) {
				instance.setMediaType(1);
			}
			this.mUploadMessage = uploadMsg;
			instance.showPickerDialog();
		}

		@Override
		public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			String acceptType = "image/*";
			if (fileChooserParams.getAcceptTypes() != null) {
				acceptType = fileChooserParams.getAcceptTypes()[0];
			}
			this.mUploadMessages = filePathCallback;
			if ("image/*".equals(acceptType)) {
				instance.setMediaType(0);
			} else if ("video/*".equals(acceptType)) {
				instance.setMediaType(1);
			}
			instance.showPickerDialog();
			return true;
		}

		public ValueCallback<Uri> getUploadMessage() {
			return mUploadMessage;
		}

		@SuppressLint("NewApi")
		public void setOnReceiveValues(Intent data) {
			// parseResult with RESULT_OK turns the intent's data into a Uri array; null tells the
			// page the pick was cancelled. onShowFileChooser must have stored the callback first.
			if (data != null) {
				mUploadMessages.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(Activity.RESULT_OK, data));
			} else {
				mUploadMessages.onReceiveValue(null);
			}
		}

		public void setOnReceiveValue(Uri uri) {

			// Both branches pass the Uri through unchanged, so a null Uri reaches the page as a
			// cancel.
			if (uri != null) {
				mUploadMessage.onReceiveValue(uri);
			} else {
				mUploadMessage.onReceiveValue(null);
			}
		}

		@Override
		public void onProgressChanged(WebView webView, int newProgress) {
			super.onProgressChanged(webView, newProgress);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressView
					.getLayoutParams();
			// Width grows in proportion to progress, e.g. 40 on a 1080 px screen gives 432 px; at
			// 100 the bar is hidden.
			params.width = (int) ((newProgress / 100f) * screenWidth);
			progressView.setLayoutParams(params);
			if (newProgress >= 100) {
				progressView.setVisibility(View.GONE);
			} else {
				progressView.setVisibility(View.VISIBLE);
			}
		}

		private WebChromeClient.CustomViewCallback myCallback = null;
		public View myView = null;

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			super.onShowCustomView(view, callback);

			// While a callback is still held, a second request hides the old view's callback,
			// clears it and returns without showing the new view.
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}

			long id = Thread.currentThread().getId();
			ViewGroup parent = (ViewGroup) webView.getParent();
			String cName = parent.getClass().getName();
			// The WebView is swapped out of its parent for the full-screen view; onHideCustomView
			// swaps it back.
			parent.removeView(webView);
			parent.addView(view);
			myView = view;
			myCallback = callback;
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();

			long id = Thread.currentThread().getId();
			// Restores the WebView in the custom view's parent; if that fails, the view reference
			// is dropped and the WebView goes back in history.
			if (myView != null) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}
				try {
					ViewGroup parent = (ViewGroup) myView.getParent();
					parent.removeView(myView);
					parent.addView(webView);
					myView = null;
				} catch (Exception e) {
					myView = null;
					webView.goBack();
				}
			}
		}
	}

	private static boolean isPortalHost(String url) {
		// Parses the host, lower-cases it and accepts the portal domain itself or any subdomain; a
		// null host, as for "about:blank", returns false.
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("portal.example") || host.endsWith(".portal.example");
	}

	static DownloadListener getDownloadListener(final Activity activity) {
		return new DownloadListener() {

			@Override
			public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Only URLs ending in ".apk" get a confirm dialog whose download button opens the
				// URL with ACTION_VIEW; other downloads are ignored.
				if (url != null && url.endsWith(".apk")) {
					try {
						new AlertDialog.Builder(activity).setTitle("下载安装").setMessage("确认下载并安装此apk文件").setPositiveButton("下载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Uri uri = Uri.parse(url);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								activity.startActivity(it);
							}
						}).setNegativeButton("暂不下载", null).create().show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Stops the page timer, clears the WebView cache and all cookies and unregisters the
		// receiver; any exception is printed so the teardown never fails.
		super.onDestroy();
		try {
			webView.loadUrl("javascript:clearInterval(t)");
			webView.clearCache(true);
			// The sync manager is created first, which older platforms require before
			// CookieManager is used.
			CookieSyncManager.createInstance(getApplicationContext());
			CookieManager cookieMgr = CookieManager.getInstance();
			cookieMgr.removeAllCookie();
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the thread that built the activity; message 1 is sent by ajaxVideoUpload to start
	 * recordVideo off the JavaScript bridge thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
			case 1:
				recordVideo();
				break;
			}
		}
	};

	public class JavaScriptInterfaceUpload {
		final WebActivity webActivity = WebActivity.this;

		@JavascriptInterface
		public void ajaxFileUpload(int index) {
			// Wraps the slot index in a WebUploadRunnable that calls chooseImage when the posted
			// task runs.
			new Handler().post(new WebUploadRunnable(index));
		}

		@JavascriptInterface
		public void ajaxVideoUpload(String message){
			// The message is stored before the handler message so recordVideo can pass it to
			// RecordActivity.
			showMessage = message;
			handler.sendEmptyMessage(1);
		}
	}

	class WebUploadRunnable implements Runnable{
		int index = 0;
		public WebUploadRunnable(int index){
			this.index = index;
		}
		@Override
		public void run() {
			chooseImage(index);
		}
	}

	private BroadcastReceiver receiver = new WebCookieClearReceiver();

	class WebCookieClearReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents with no action are ignored; only the cookie-clear action is acted on.
			if(intent == null || intent.getAction() == null){
				return;
			}
			if("intent_webview_clear_cookIe".equals(intent.getAction())){
				// Below KitKat only the session cookie on the portal mobile host is overwritten
				// with an empty value; on newer versions every cookie is removed.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
					String expiredCookie = "jky_id"+ "=;expires=;path=/";
					CookieSyncManager.createInstance(context);
					CookieManager.getInstance().setCookie("http://m.portal.example/", expiredCookie);
				}else {
					CookieManager.getInstance().removeAllCookie();
				}
				// Re-signs the start URL, stores the signed form back in url, and reloads it so
				// the page opens without the old cookies.
				if(!TextUtils.isEmpty(url)) {
					RequestParams params = buildSignedParams();
					params = apiClient.signParams(params);
					url = ApiClient.signUrl(url, params);
				}
				webView.loadUrl(url);
			}
		}
	}
}
