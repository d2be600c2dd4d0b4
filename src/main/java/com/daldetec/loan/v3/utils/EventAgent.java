/*
 * Holds the tracking event identifiers used across the loan flow, grouped by screen in the nested
 * EventId class. Each screen's constants share a suffix naming that screen, for example
 * "_realNameAuth" or "_bindCard". The prefix marks the kind of event: "page_start_" for a screen
 * start, "click_<control>_" for a tap, "save_success_" for a completed save. The home-screen pair
 * departs from that pattern, and its values must be kept as they stand. Callers pass a constant
 * together with a Context to the static onEvent. The class is marked @Deprecated.
 */
package com.daldetec.loan.v3.utils;

import android.content.Context;

/**
 * 埋点跟踪
 */
@Deprecated
public class EventAgent {

    /**
     * Takes a Context and one of the EventId strings below; the body is empty.
     */
    public static void onEvent(Context context, String eventId) {
    }

    /**
     * A final nested holder of String constants only. Each value is the exact text sent as an
     * event id, so renaming a constant is harmless, but editing a value changes the recorded id.
     */
    public static final class EventId {

        /** 首页-页面启动事件 */
        public static final String MAIN_PAGE_PAGE_START = "main_page_start";
        /** 首页-点击借款事件 */
        public static final String MAIN_CLICK_LOAN = "click_loan_mian";

        /** 实名认证-页面启动事件 */
        public static final String REAL_NAME_AUTH_PAGE_START =
                "page_start_realNameAuth";
        /** 实名认证-点击下一步事件 */
        public static final String REAL_NAME_AUTH_CLICK_NEXT_STEP =
                "click_nextStep_realNameAuth";
        /** 实名认证-保存成功事件 */
        public static final String REAL_NAME_AUTH_SAVE_SUCCESS =
                "save_success_realNameAuth";

        /** 人脸识别--认证成功事件 */
        public static final String FACE_AUTH_SUCCESS =
                "auth_success_face";
        /** 人脸识别--页面启动事件 */
        public static final String FACE_PAGE_START =
                "page_start_face";

        /** 个人信息-页面启动事件 */
        public static final String PROFILE_PAGE_START =
                "page_start_profile";
        /** 个人信息-保存成功事件 */
        public static final String PROFILE_SAVE_SUCCESS =
                "save_success_profile";
        /** 个人信息-点击下一步事件 */
        public static final String PROFILE_CLICK_NEXT_STEP =
                "click_nextStep_profile";

        /** 头像认证-页面启动事件 */
        public static final String AVATAR_AUTH_PAGE_START =
                "page_start_avatarAuth";
        /** 头像认证-保存成功事件 */
        public static final String AVATAR_AUTH_SAVE_SUCCESS =
                "save_success_avatarAuth";
        /** 头像认证-点击下一步事件 */
        public static final String AVATAR_AUTH_CLICK_NEXT_STEP =
                "click_nextStep_avatarAuth";

        /** 手机认证-页面启动事件 */
        public static final String MOBILE_AUTH_PAGE_START =
                "page_start_mobileAuth";
        /** 手机认证-保存成功事件 */
        public static final String MOBILE_AUTH_SAVE_SUCCESS =
                "save_success_mobileAuth";
        /** 手机认证-点击保存事件 */
        public static final String MOBILE_AUTH_CLICK_SAVE =
                "click_save_mobileAuth";

        /** 绑卡-页面启动事件 */
        public static final String BIND_CARD_PAGE_START =
                "page_start_bindCard";
        /** 绑卡-保存成功事件 */
        public static final String BIND_CARD_SAVE_SUCCESS =
                "save_success_bindCard";
        /** 绑卡-点击保存事件 */
        public static final String BIND_CARD_CLICK_SAVE =
                "click_save_bindCard";
        /** 绑卡-点击获取验证码事件 */
        public static final String BIND_CARD_CLICK_VALIDATION_CODE =
                "click_validationCode_bindCard";

        /** 更多认证信息-页面启动事件 */
        public static final String MORE_INFO_PAGE_START =
                "page_start_moreInfo";
        /** 更多认证信息-点击支付宝认证事件 */
        public static final String MORE_INFO_CLICK_ALIPAY_AUTH =
                "click_alipayAuth_moreInfo";
        /** 更多认证信息-点击手机认证事件 */
        public static final String MORE_INFO_CLICK_MOBILE_AUTH =
                "click_mobileAuth_moreInfo";
        /** 更多认证信息-点击微博认证事件 */
        public static final String MORE_INFO_CLICK_WEIBO_AUTH =
                "click_weiboAuth_moreInfo";
        /** 更多认证信息-点击京东认证事件 */
        public static final String MORE_INFO_CLICK_JINGDONG_AUTH =
                "click_jingdongAuth_moreInfo";
        /** 更多认证信息-点击芝麻认证事件 */
        public static final String MORE_INFO_CLICK_ZHIMA_AUTH =
                "click_zhimaAuth_moreInfo";

        /** 我的客服-页面启动事件 */
        public static final String CUSTOM_SERVICE_PAGE_START =
                "page_start_customService";
        /** 我的客服-点击保存事件 */
        public static final String CUSTOM_SERVICE_CLICK_SAVE =
                "click_save_customService";
        /** 我的客服-保存成功事件 */
        public static final String CUSTOM_SERVICE_SAVE_SUCCESS =
                "save_success_customService";

        /** 放款状态-页面启动事件 */
        public static final String LOAN_STATUS_PAGE_START =
                "page_start_loanStatus";
        /** 放款状态-点击确认事件 */
        public static final String LOAN_STATUS_CLICK_CONFIRM =
                "click_confirm_loanStatus";
        /** 放款状态-点击绑定银行卡事件 */
        public static final String LOAN_STATUS_CLICK_BIND_CARD =
                "click_bindCard_loanStatus";
        /** 放款状态-点击获取更多信息事件 */
        public static final String LOAN_STATUS_CLICK_MORE_INFO =
                "click_moreInfo_loanStatus";

        /** 确认借款-页面启动事件 */
        public static final String CONFIRM_LOAN_PAGE_START =
                "page_start_confirmLoan";
        /** 确认借款-点击立即借款事件 */
        public static final String CONFIRM_LOAN_CLICK_IMMEDIATELY =
                "click_immediately_confirmLoan";
        /** 确认借款-点击联系客服事件 */
        public static final String CONFIRM_LOAN_CLICK_CUSTOM_SERVICE =
                "click_customService_confirmLoan";

    }
}
