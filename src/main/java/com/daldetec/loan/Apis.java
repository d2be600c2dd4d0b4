package com.daldetec.loan;

/**
 * Endpoints of the legacy gateway (form POST through HttpUtil; replies carry code, message, content
 * and token). As in ESBApis, every path is built from api_Root when the holder is first made.
 */
public class Apis {

	/**
	 * Created on the first getApi call, which fixes every path.
	 */
	static Apis instance;

//	根目录
	public static String api_Root = "https://open.m.lender.example";

	/**
	 * Each path is joined once, when the instance is made. Changing api_Root after that leaves the
	 * paths unchanged.
	 */
	public String API_ROOT = api_Root;

//	App初始化：服务器时间与RSA密钥
	public String INIT_APP = api_Root + "/api/app/init/2.0/";

//	更新用户登录记录
	public String UPDATE_APP_USERE_CORD = api_Root + "/api/app/updateappuserecord/2.0/";

//	保存婚姻状况
	public String SAVE_MARRIAGE_STATUS = api_Root + "/api/user/savemarriagestatus/2.0/";

//	保存所在城市
	public String SAVE_USER_CITY = api_Root + "/api/user/savecity/2.0/";

//	保存淘宝账号
	public String SAVE_TB_ACCOUNT = api_Root + "/api/userauth/savetbaccount/2.0/";

//	上传身份证照片
	public String UPLOAD_NUMBER_PHOTOS = api_Root + "/api/userauth/uploadidcardphotos/2.0/";

//	保存实名认证填写时间与错误次数
	public String SAVE_NUMBER_WRITE_TIME = api_Root + "/api/user/savewritetime/2.0/";

	public static Apis getApi() {
		if (instance == null) {
			instance = new Apis();
		}
		return instance;
	}
}
