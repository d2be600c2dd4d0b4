/*
 * Derives request tags from where listeners were declared and cancels pending Volley and ESB
 * requests for an Activity or Fragment. It also keeps a whitelist of URLs that cancellation must
 * skip, which VolleyRequestFilter reads through isUrlInWhiteList. A tag is the outer class name
 * taken from a listener's toString. cancelAllRequest cancels by owner.getClass().getName(), so the
 * two match when the listener was written as an anonymous class inside that owner.
 */
package com.daldetec.loan.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.daldetec.loan.ESB.ESBHttpUtils;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.maf.common.http.HttpUtil;

import java.util.HashSet;
import java.util.Set;

public class VolleyHttpLifeCircleHelper {
    private static Set<String> sUrlWhiteList;

    private VolleyHttpLifeCircleHelper() {
        throw new UnsupportedOperationException();
    }

    /**
     * registerWhiteUrl: 注册一个url到白名单
     */
    public static void registerWhiteUrl(String url) {
        // Created lazily on first registration. Until then callers that only query see a null set,
        // which isUrlInWhiteList treats as empty.
        if (sUrlWhiteList == null) {
            synchronized (VolleyHttpLifeCircleHelper.class) {
                if (sUrlWhiteList == null) {
                    sUrlWhiteList = new HashSet<String>(1);
                }
            }
        }
        sUrlWhiteList.add(url);
    }

    /**
     * isUrlInWhiteList: 判断一个url是否在白名单
     */
    public static boolean isUrlInWhiteList(String url) {
        return sUrlWhiteList == null ? false : sUrlWhiteList.contains(url);
    }

    /**
     * getTagFromListeners: 从SystemProcessListenter/SystemErrorListenter中获取tag，用来取消掉这两个对象相关的请求
     */
    public static String getTagFromListeners(String url, SystemProcessListenter listenter, SystemErrorListenter
            errorListenter) {
        return getTagFromInnerInstances(url, listenter, errorListenter);
    }

    /**
     * getTagFromListeners: 从Response.Listener/Response.ErrorListener中获取tag，用来取消掉这两个对象相关的请求
     */
    @SuppressWarnings("unchecked")
    public static String getTagFromListeners(String url, Response.Listener listener, Response.ErrorListener
            errorListener) {
        return getTagFromInnerInstances(url, listener, errorListener);
    }


    private static String getTagFromInnerInstances(String url, Object listener, Object errorListener) {
        // Falls back to the error listener when the success listener yields no tag, and to
        // "__UNKNOWN" when neither does. As a result this never returns null and never throws.
        String tag = null;
        try {
            tag = getClassNameFromInnerInstance(listener);
        } catch (Exception e) {
            try {
                tag = getClassNameFromInnerInstance(errorListener);
            } catch (Exception ee) {
                tag = "__UNKNOWN";
            }
        }
        return tag;
    }

    /**
     * getClassNameFromInnerInstance: 从匿名内部类获取匿名内部类所在的类
     *
     * @throws Exception 如果没有找到，抛出异常
     */
    private static String getClassNameFromInnerInstance(Object listenter) throws Exception {
        // With the default Object.toString, an anonymous listener inside com.x.Foo prints like
        // com.x.Foo$1@1b2c3d and is cut here to com.x.Foo. With no '$', indexOf gives -1 and
        // substring throws; a null listener throws too. Both cases are handled by the caller.
        String tag = listenter.toString();

        int endIndex = tag.indexOf("$");
        return tag.substring(0, endIndex);
    }

    /**
     * cancelAllRequest: 取消所Volley和ESB相关的未发送成功的请求
     */
    public static void cancelAllRequest(Activity owner) {
        cancelRequest(owner);
    }

    public static void cancelAllRequest(Fragment owner) {
        cancelRequest(owner);
    }

    @SuppressWarnings("unchecked")
    private static void cancelRequest(Object owner) {
        String tag = owner.getClass().getName();
        HttpUtil.getInstance().cancelRequest(tag);
        ESBHttpUtils.getInstance().cancelRequest(tag);
    }

}
