/*
 * Maps each third-party authorization kind, identified by a code string from the server, to an
 * analytics event code and to the activity that carries out the authorization. Callers turn a code
 * into a constant with getTypeByCode and pass it to doAuth. doAuth starts that activity for a
 * result under request code 288, so the calling Activity must look for that code in
 * onActivityResult.
 */
package com.daldetec.loan.utils;

import android.app.Activity;
import android.content.Intent;

import com.daldetec.loan.ui.ContactActivity;
import com.daldetec.loan.v2.ui.CreditActivity;
import com.daldetec.loan.v2.ui.JingdongActivity;
import com.daldetec.loan.v2.ui.MobileActivity;
import com.daldetec.loan.v2.ui.SchoolRollAuthActivity;
import com.daldetec.loan.v2.ui.TaobaoActivity;
import com.daldetec.loan.v2.ui.WebAuthorizeActivity;
import com.daldetec.loan.v3.ui.QQNumberInputActivity;

public class ThirdPartAuthHelper {
    public enum ThirdPartAuthType {
        /**
         * The web-based kinds all open WebAuthorizeActivity and differ only by the intent action,
         * which repeats their code. The other kinds use the three-argument constructor and get a
         * null action, so their intent carries no action.
         */
        QZone("7", "qq_click", WebAuthorizeActivity.class, "7"),
        ZhiMa("101", "zm_click", WebAuthorizeActivity.class, "101"),
        RenRen("4", "renren_click", WebAuthorizeActivity.class, "4"),
        Weibo("3", "sina_click", WebAuthorizeActivity.class, "3"),
        Alipay("0", "zfb_click", WebAuthorizeActivity.class, "0"),
        ZhengXin("102", "credit_click", CreditActivity.class), Contact("103", "contact_click", ContactActivity.class),
        JD("104", "jingdong_click", JingdongActivity.class), TaoBao("105", "taobao_click", TaobaoActivity.class),
        Mobile("106", "mobile_click", MobileActivity.class), XueJi("107", "xueji_click", SchoolRollAuthActivity.class),
        QQ("108", "qq_number_click", QQNumberInputActivity.class);
        public String code;
        public String eventCode;
        private Class<? extends Activity> authActivityClazz;
        private String action;

        ThirdPartAuthType(String code, String eventCode, Class<? extends Activity> authActivityClazz) {
            this(code, eventCode, authActivityClazz, null);
        }

        ThirdPartAuthType(String code, String eventCode, Class<? extends Activity> authActivityClazz, String action) {
            this.code = code;
            this.eventCode = eventCode;
            this.authActivityClazz = authActivityClazz;
            this.action = action;
        }

        /**
         * getTypeByCode: 根据信用支撑那边提供的类型编号，获取到对应的类型枚举
         *
         * @throws Exception 如果没有找到对应的类型
         */
        public static ThirdPartAuthType getTypeByCode(String code) throws Exception {
            // Scans every constant in turn and compares ignoring case. A null or unmatched code
            // falls through to the exception, so callers must catch it.
            for (ThirdPartAuthType type : ThirdPartAuthType.values()) {
                if (type.code.equalsIgnoreCase(code)) {
                    return type;
                }
            }
            throw new Exception("the type by code not found");
        }
    }

    /**
     * doAuth: 根据状态码 执行具体的第三方授权操作
     */
    public static void doAuth(Activity act, ThirdPartAuthType type) {
        Intent intent = new Intent(act, type.authActivityClazz);
        intent.setAction(type.action);
        act.startActivityForResult(intent, 288);
    }

}
