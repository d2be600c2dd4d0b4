/*
 * Collects the server endpoint URLs as string fields, each built by appending a service path to
 * the api_Root base address; LOGIN, for example, is api_Root followed by the login service path.
 * Callers get one shared ESBApis through getApi and read the field for the request they send. The
 * URL fields are instance fields, so their values are fixed when the object is constructed. The
 * base is read once, at that moment, and later changes to api_Root reach only objects created
 * afterwards. The class has an implicit public constructor, so separately built instances are
 * possible and each reads api_Root when it is created.
 */
package com.daldetec.loan.ESB;

/**
 * 统一管理所有Server API
 * */

public class ESBApis {
	
	/**
	 * Shared object handed out by getApi. It is package-visible and assignable, so code in this
	 * package can replace it, and getApi then returns the replacement while it is non-null.
	 */
	static ESBApis instance;
	
//	正式API根目录
	public static String api_Root = "https://wirelessgateway.loanapp.example";
	
//	获取密钥
	public String getClientCryptoKey = api_Root + "/ESB/ClientCryptoKeyService/GetClientCryptoKey";
	
//	登录
	public String LOGIN = api_Root + "/Auth/AuthService/Login";
	
//	注册
	
//	发送注册验证码
	public String SEND_CODE = api_Root + "/Auth/RegisterService/SendRegisterValidateCode";

//	用户注册
	public String USER_REGISTER = api_Root + "/Auth/RegisterService/RegisterByMobile";

//	发送找回密码验证码
	public String SEND_RESET_CODE = api_Root + "/Auth/ResetPasswordService/SendResetValidateCode";
	
//	用户重置密码
	public String RESET_PWD = api_Root + "/Auth/ResetPasswordService/ResetPasswordByMobile";
	
//	给用户设置初始标信息
	public String INIT_AMOUNT = api_Root + "/BorrowApp/AmountService/InitAppAmount";
	
//	获取用户的状态或初始金额信息
	public String INIT_AMOUNT_STATUS = api_Root + "/BorrowApp/AmountService/GetInitAppAmountStatus";
	
//	查询分流框登录状态
	public String NUMBER_CHECK = api_Root + "/BorrowApp/MobileAuthService/PhoneNumberCheck";

//	分流后页面登录
	public String MOBILE_LOGIN = api_Root + "/BorrowApp/MobileAuthService/ChinaMobileLogin";

//	分流后检测登录状态
	public String MOBILE_STATUS = api_Root + "/BorrowApp/MobileAuthService/ChinaMobileStatus";

//	分流后验证码校验
	public String MOBILE_SUBMIT = api_Root + "/BorrowApp/MobileAuthService/ChinaMobileSubmit";

//	QQ账号提交
	public String QQ_ACCOUNT_SUBMIT = api_Root + "/borrowapp/userservice/saveuserqq";
	
//	判断是不是首次申请的Listing
	public String IS_FIRST_USER_FOR_APP = api_Root + "/BorrowApp/ListingService/IsFirstUserForApp";
	
//	通过用户信息取得利率的返回值
	public String LISTING_RATES = api_Root + "/BorrowApp/ListingService/Rates";
	
//	提交用户身份信息
	public String SAVE_IDENTITY_INFO = api_Root + "/BorrowApp/UserService/IdNumberAuth";

//	提交用户其他个人信息
	public String SAVE_OTHER_PERSONAL_INFO = api_Root + "/BorrowApp/UserService/SaveNewUserData";

//	发起手机验证
	public final String PHONE_NUMBER_AUTH = api_Root + "/Lend/UserValidationService/MobilePhoneAuth";
	
//	用户提交学信信息 
	public String SAVE_DEGREE_INFO = api_Root + "/BorrowApp/MobileAuthService/SchoolRollAuth";

//	我发布的借款进度
	public String QUERY_LOAN_PRO = api_Root + "/Lend/LoanService/LoanSchedule";

//	填写新用户信息
	public String NEW_USER_SETUP = api_Root + "/BorrowApp/UserService/NewUserSetup";

//	提交获取借款人用户详情信息
	public String USER_DETAIL = api_Root + "/BorrowApp/UserService/GetUserDetail";
	
//	提交提交风控数据
	public String FRAUD_RANK_DATA = api_Root + "/BorrowApp/UserService/FraudRankDataAdd";
	
//	我要申请芝麻信用分授权
	public String ZHIMA_AUTHORIZE = api_Root + "/Lend/ZhimaAuthorizeService/Authorize";
	
//	绑定和查询第三方接口状态
	public String BIND_THIRD_CHANNELS = api_Root + "/Lend/UserService/GetBindThirdPartyChannels";
	
//	查询第三方绑定情况
	public String QUERY_BIND_THIRD_CHANNELS_LIST = api_Root + "/PPDMobileBorrow/UserBindsService/GetThirdPartyBindsList";
	
//	发布借款申请的二次确认页面
	public String QUERY_AUDIT_BUTTON_STATUS = api_Root + "/PPDMobileBorrow/AccountService/ShowAuditButton";
	
//	绑定和查询第三方接口状态(V2)
	public String QUERY_BIND_THIRD_CHANNELS_STATUS = api_Root + "/Lend/UserService/GetBindThirdPartyChannelsV2";
	
//	新手引导蒙版逻辑接口
	public String GET_GUIDE_STATE = api_Root + "/BorrowApp/AmountService/NoviceGuide_V31";
	
//	角色切换
	public String CHANGE_ROLE = api_Root + "/Lend/UserService/ChangeRoleByUserId";

//	查询提现对应银行卡的手续费信息
	public String QUERY_WITHDRWAWAL_TYPES = api_Root + "/tradeforappapi/withdrawalservice/QueryWithdrawalBasicInfo";

//	计算手续费
	public String CALCULATEFEE = api_Root + "/tradeforappapi/withdrawalservice/CalculateFee";
    
//	判断需要手机验证码
	public String REQUIRE_MOBILE_VERIFY_CODE = api_Root + "/tradeforappapi/withdrawalservice/RequireMobileVerifyCode";

//	发送提现验证码
	public String SEND_MOBILE_VWRIFY_CODE = api_Root + "/tradeforappapi/withdrawalservice/SendMobileVerifyCode";
	
//	申请提现
	public String WITHDRAWAL_CASH = api_Root + "/tradeforappapi/withdrawalservice/WithdrawalCash";
	
//	获取APP引导页显示的banner
	public String GET_BANNER = api_Root + "/Lend/PromotionService/GetPromotionByPostionId";
	
//	签约
	public String SIGNINFO = api_Root+"/PPDMobileBorrow/SignService/SignInfo";
	
//	提交签约
	public String SIGNSUB = api_Root+"/PPDMobileBorrow/SignService/SignSub";
	
//	京东授权
	public String JD_AUTH = api_Root+"/PPDMobileBorrow/UserBindsService/JdAuth";
	
//	签约后增加额度
	public String ADD_AMOUNT = api_Root+"/PPDMobileBorrow/SignService/AddAmount";
	
//	获取用户金额等信息
	public String GET_USER_AMOUNT = api_Root+"/PPDMobileBorrow/AccountService/GetCurrentUserAmount";
	
//	获取用户金额
	public String INIT_AMOUNTV2 = api_Root+"/BorrowApp/AmountService/InitAppAmountV2";

//	查询用户待还款金额
	public String GET_USER_WAITINGRELAYMENTAMOUNT = api_Root+"/PPDMobileBorrow/RepaymentService/GetUserWaitingRepaymentAmount";
	
//	返现：查询返现红包开关状态
	public String GET_LUCKY_MONEY_SWITCH_STATUS = api_Root+"/Lend/RedPacketsService/QueryRedPacketsSwitch";
	
//	返现：查询用户返现总金额和在用成功标状态
	public String GET_LUCKY_MONEY_STATUS = api_Root+"/Lend/RedPacketsService/QueryRedPacketsTotalAmountAndStateTwo";
	
//	返现：查询用户返现明细
	public String GET_LUCKY_MONEY_DETAIL = api_Root+"/Lend/RedPacketsService/QueryRedPacketsDetailTwo";
	
//	App初始化
	public String INIT_APP = api_Root+"/PPDMobileBorrow/AppinfoService/AppInit";
	
//	保存实名认证中个人信息
	public String SAVE_CREDIT = api_Root+"/PPDMobileBorrow/AuthService/SaveCredit";
	
//	第三方绑定
	public String THRIRD_PART_BIND = api_Root+"/PPDMobileBorrow/UserBindsService/GetThirdPartyAuthUrl";
	
//	获取用户是否允许发标的状态接口
	public String GET_USERISSURE_PUBLISH = api_Root+"/PPDMobileBorrow/AccountService/GetUserIsSurePublish";
	
//	新用户引导接口
	public String GET_USER_DETAIL_STATUS = api_Root+"/PPDMobileBorrow/UserService/GetUserDetailStatus";
	
//	获取银行编码名字列表信息
	public String GET_BANK_LIST = api_Root+"/PPDMobileBorrow/UserBankService/GetBankList";
	
//	发送验证码
	public String SEND_BIND_BANK_CODE = api_Root+"/PPDMobileBorrow/UserBankService/SendBindBankCardValidateCode";
	
//	获取本月还款信息
	public String GET_CURRENT_MONTH_REPAYMENT = api_Root+"/PPDMobileBorrow/RepaymentService/GetCurrentMonthRepayment";
	
//	绑定银行卡
	public String BIND_USER_BANK_CARD = api_Root+"/PPDMobileBorrow/UserBankService/BindUserBankCard";
	
//	获取借款人可用的代扣银行卡
	public String GET_USER_WHTHHOLD_BANKS = api_Root+"/PPDMobileBorrow/UserBankService/GetUserWithholdBanks";
	
//	获取个人信息详情
	public String USER_DETAI_BYID = api_Root+"/PPDMobileBorrow/UserService/GetUserDetailByUserId";
	
//	提交个人信息
	public String SAVE_USER_DETAIL = api_Root+"/PPDMobileBorrow/UserService/SaveUserDetail";
	
//	查询身份证
	public String GET_USERAUTH = api_Root+"/PPDMobileBorrow/UserService/GetUserCityMarriageIdAuth";

//	修改身份证
	public String SAVE_USER_IDNUMBER = api_Root+"/PPDMobileBorrow/UserService/SaveIdNunber";
	
//	意见反馈
	public String FEED_BACK = api_Root+"/PPDMobileBorrow/UserService/SaveFeedBack";
	
//	还款
	public String JUST_REPAYMENT = api_Root+"/PPDMobileBorrow/RepaymentService/JustRepayment";
	
//	查询借款余额
	public String QUREY_AVAILABLE_BALANCE = api_Root+"/PPDMobileBorrow/UserService/GetAvailableBalance";

//	代扣还款
	public String WITHHOLD_PROCESS = api_Root+"/PPDMobileBorrow/UserBankService/WithholdProcess";
	
//	发送代扣还款验证码
	public String SEND_WITHHOLD_CODE = api_Root+"/PPDMobileBorrow/UserBankService/SendWithholdProcessValidationCode";
	
//	计算代扣还款手续费
	public String CALCULTE_FEEMONEY = api_Root+"/PPDMobileBorrow/UserBankService/CalculteWithholdFeeMoney";
	
//	保存统计时间
	public String SAVE_APPDATATIME = api_Root+"/PPDMobileBorrow/AppDataCollectService/SaveAppDataCollectTime";
	
//	轮询查询金额信息
	public String POLLING_AMOUNT_STATUS = api_Root+"/PPDMobileBorrow/AmountService/GetLoopInitAppAmountStatus";
	
//	确认发标
	public String PUBLISH_LISTING = api_Root+"/PPDMobileBorrow/ListingService/Create";
	
	/**
	 * Creates the shared object on the first call and returns that same object on every later call
	 * while instance stays non-null. Because the URL fields are filled during construction, the
	 * value api_Root holds at the first call decides every URL handed out afterwards. Suppose
	 * api_Root is set to another host after the first getApi call: LOGIN on the returned object
	 * still starts with the old host, because the field was already built.
	 */
	public static ESBApis getApi(){
		
		// No lock guards this check, so concurrent first calls may each construct an object. All
		// such objects carry equal URLs as long as api_Root stays the same between their
		// constructions.
		if (instance == null) {
			instance = new ESBApis();
		}
		
		// The returned object is shared and mutable. The URL fields are public and all but
		// PHONE_NUMBER_AUTH are non-final, so assigning one through this object changes it for
		// every caller of getApi.
		return instance;
	}
}
