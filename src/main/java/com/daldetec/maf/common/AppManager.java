/*
 * Gathers app-wide helpers in one lazily created instance bound to the application context: toasts
 * that also log, RSA-plus-Base64 encryption with a public key held in a field, and detection of
 * log, data and image folders under a "daldetec" directory on external storage. It also stores and
 * clears login state in preferences, handles number and dp/px formatting, and starts activities
 * with FLAG_ACTIVITY_CLEAR_TOP. The static preference helpers append the stored, trimmed "userid"
 * to each key, so their values are kept per user. saveLoginInfo and exitLogin write and reset the
 * same keys that isLogin and these helpers read.
 */
package com.daldetec.maf.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.daldetec.loan.DaldeTecApplication;
import com.daldetec.loan.common.gather.GatherMgr;
import com.daldetec.loan.log.DebugLog;
import com.daldetec.loan.v3.ui.MainActivity;
import com.daldetec.maf.utils.Base64;
import com.daldetec.maf.utils.CacheUtils;
import com.daldetec.maf.utils.FileUtils;
import com.daldetec.maf.utils.PreferencesUtils;
import com.daldetec.maf.utils.RSAUtil;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 应用程序全局管理类
 */
public class AppManager {

	public static final String TAG= "AppManager";
	/**
	 * Ends with a separator so that path + name in creatDir yields a child folder of this
	 * directory.
	 */
	private String path = Environment.getExternalStorageDirectory()
			+ File.separator + "daldetec" + File.separator;// 文件目录
	private Context context;// 上下文
	public static AppManager instance;
	/**
	 * app 分配的 key 和私钥公钥
	 * */
	public String appkey,apppublickey,appprivateKey;
	/**log文件目录*/
	private File mLogDir;
	/**data文件目录*/
	private File mDataDir;
	/**image文件目录*/
	private File mImageDir;
	/** 服务器相差时间戳*/
	public long timestampOffset;

	public String IPAddress;

	private AppManager() {
		// Uses the application context, so the toasts below do not depend on any activity being
		// alive.
		context=DaldeTecApplication.getInstance();
	}


	/**
	 * Creates the instance on first call and returns the same object afterwards.
	 */
	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}
	
	/**
	 * rsa加密
	 * */
	public String rsaEncrypt(String data) {
		// 加密 data
		try {
			if (TextUtils.isEmpty(apppublickey)) {
			}
			// Uses String.getBytes() with the platform default charset; any failure, including a
			// null key or data, makes the method return "".
			byte[] encrypt_string = RSAUtil.encryptByPublicKey(
					data.getBytes(), apppublickey);//加密
			data = Base64.encodeBytes(encrypt_string);

		} catch (Exception e) {
			data="";
		}
		return data;
	}
	/**
	 * 创建数据文件夹
	 * */
	public void createDataFileDir() {
		// Nothing is assigned unless external storage is mounted and the base folder passes
		// FileUtils.isFolderExist; until then the three getters return null.
		if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
			// 创建文件夹
			if (FileUtils.isFolderExist(path)) {
				mLogDir=creatDir(mLogDir, "log");
				mDataDir=creatDir(mDataDir, "data");
				mImageDir=creatDir(mImageDir, "image");
			}
		}
	}
	
	/**
	 * If the named folder is not found under the app directory, the dir passed in is returned
	 * unchanged, so an unset field stays null.
	 */
	public File creatDir(File dir,String name) {
		if (FileUtils.isFolderExist(path + name)) {
			return new File(path + name);
		}
		return dir;
	}

	public File getmLogDir() {
		return mLogDir;
	}

	public File getmDataDir() {
		return mDataDir;

	}

	public File getmImageDir() {
		return mImageDir;
	}

	/**
	 * 长Taost
	 * 
	 * @param message
	 */
	public void showTaost(String message) {
		try {
			
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The message is logged even when showing the toast threw.
		setLog("Taost", message);
	}

	/**
	 * 长Taost Gravity为CENTER
	 * 
	 * @param message
	 */
	public void showGravityTaost(String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		setLog("Taost", message);
	}

	public void showLongTaost(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		setLog("Taost", message);
	}

	public void showShortTaost(String message) {
		try {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setLog("Taost", message);
	}

	/**
	 * 用于测试参数或数值
	 * 
	 * @param tag
	 * @param message
	 */
	public void setLog(String tag, String message) {

		// A space is prepended, so an empty message still yields a non-empty log line.
		DebugLog.e(tag, " " + message);
	}

	/**
	 * 跳转到首页
	 * 
	 * @param context
	 */
	public void toMain(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// setFlags replaces any earlier flags; with CLEAR_TOP, if the target is already in the
		// task, the activities above it are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		context.startActivity(intent);
	}

	/**
	 * 跳转到指定页面
	 * 
	 * @param context
	 */
	public void toMain(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		context.startActivity(intent);
	}
	
	/**
	 * 用户登录检查
	 * 
	 * @return
	 */
	public Boolean isLogin(Context context){
		// True only for a non-null context whose stored "token" is non-blank after trimming;
		// exitLogin stores "" there, so this becomes false after logout.
		Boolean loggedIn = false;
		if( context != null ){
			String token = PreferencesUtils.getString(context, "token", "");
			String trimmedToken = token.trim();
			if (!TextUtils.isEmpty(trimmedToken)) {
				loggedIn = true;
			}
		}
		return loggedIn;
	}

	/**
	 * 存储用户的信息
	 * @param openid
	 * @param token
	 * @param userid
	 * @param content
     */
	public void saveLoginInfo(Context context, String openid, String token, String userid, String content) {
		PreferencesUtils.putString(context, "openid", openid);
		PreferencesUtils.putString(context, "token", token);
		PreferencesUtils.putString(context, "userid", userid);
		// Gathering starts only after the three keys are written.
		GatherMgr.getInstance().startGather();
	}

	
	/**
	 * 设置小数
	 * */
	public String toDoubleStr(double value){
		DecimalFormat df = new DecimalFormat("##0.00");
		df.setRoundingMode(RoundingMode.FLOOR);
		// Adding 0.005 and then flooring to two places rounds half up for positive values: 3.456
		// becomes 3.461, giving "3.46", and 3.454 becomes 3.459, giving "3.45"; "##0.00" keeps a
		// leading zero, so 0.5 gives "0.50".
		return df.format(value+0.005);
	}

	/**
	 * 设置整数
	 * */
	public String toIntegerStr(double value){
		DecimalFormat df = new DecimalFormat("########0");
		// No grouping and no decimals, with DecimalFormat's default HALF_EVEN rounding: 2.5 gives
		// "2" and 3.5 gives "4".
		return df.format(value);
	}
	

	public void exitLogin(){

		PreferencesUtils.putString(DaldeTecApplication.getInstance(), "openid", "");
		PreferencesUtils.putString(DaldeTecApplication.getInstance(), "username", "");
		PreferencesUtils.putString(DaldeTecApplication.getInstance(), "token", "");
		PreferencesUtils.putString(DaldeTecApplication.getInstance(),"content","");

		PreferencesUtils.putString(DaldeTecApplication.getInstance(), "userid", "");


		// After the login keys are blanked, the cache is cleared and "faceCount" is reset to 0;
		// these last two are not keyed per user.
		CacheUtils.getInstance().cleanData();
		PreferencesUtils.putInt(DaldeTecApplication.getInstance(),"faceCount",0);

	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(Context context, float dpValue) {
		Resources resources=context.getResources();
		if(resources!=null) {
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before truncation rounds positive results to nearest: 10dp at density 1.5
			// is 15.5, giving 15, while 3dp gives 4.5 + 0.5 = 5.
			return (int) (dpValue * scale + 0.5f);
		}
		// Without resources, a density of 2.0 is assumed, so 10dp gives 20.
		return (int) (dpValue * 2.0 + 0.5);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The inverse of dip2px with the same rounding: 15px at density 1.5 gives 10.
		return (int) (pxValue / scale + 0.5f);
	}

	public static void savePreferences(String key, String val) {
		String userId = PreferencesUtils.getString(DaldeTecApplication.getInstance(), "userid");
		userId = userId.trim();
		// The per-user key is the key followed by the trimmed user id, so key "limit" with userid
		// "42" is stored as "limit42"; with a blank userid all users share "limit".
		PreferencesUtils.putString(DaldeTecApplication.getInstance(), key+userId, val);
	}
	public static String getPreferences(String key) {
		String userId = PreferencesUtils.getString(DaldeTecApplication.getInstance(), "userid");
		userId = userId.trim();
		return PreferencesUtils.getString(DaldeTecApplication.getInstance(), key+userId);
	}
	public static void savePreferencesLong(String key, long val) {
		String userId = PreferencesUtils.getString(DaldeTecApplication.getInstance(), "userid");
		userId = userId.trim();
		PreferencesUtils.putLong(DaldeTecApplication.getInstance(), key+userId, val);
	}


	public static long getPreferencesLong(String key, int defaultValue) {
		String userId = PreferencesUtils.getString(DaldeTecApplication.getInstance(), "userid");
		userId = userId.trim();
		// The int default is widened to long before the lookup.
		return PreferencesUtils.getLong(DaldeTecApplication.getInstance(), key+userId, defaultValue);
	}

	public static void savePreferencesInt(String key, int val) {
		String userId = PreferencesUtils.getString(DaldeTecApplication.getInstance(), "userid");
		userId = userId.trim();
		PreferencesUtils.putInt(DaldeTecApplication.getInstance(), key+userId, val);
	}
	public static int getPreferencesInt(String key, int defaultValue) {
		String userId = PreferencesUtils.getString(DaldeTecApplication.getInstance(), "userid");
		userId = userId.trim();
		return PreferencesUtils.getInt(DaldeTecApplication.getInstance(), key+userId, defaultValue);
	}

	public static void savePreferencesBool(String key, boolean val) {
		String userId = PreferencesUtils.getString(DaldeTecApplication.getInstance(), "userid");
		userId = userId.trim();
		PreferencesUtils.putBoolean(DaldeTecApplication.getInstance(), key+userId, val);
	}
	public static boolean getPreferencesBool(String key) {
		String userId = PreferencesUtils.getString(DaldeTecApplication.getInstance(), "userid");
		userId = userId.trim();
		return PreferencesUtils.getBoolean(DaldeTecApplication.getInstance(), key+userId);
	}

	public static boolean getPreferencesBool(String key, boolean defaultValue) {
		String userId = PreferencesUtils.getString(DaldeTecApplication.getInstance(), "userid");
		userId = userId.trim();
		return PreferencesUtils.getBoolean(DaldeTecApplication.getInstance(), key+userId, defaultValue);
	}

}
