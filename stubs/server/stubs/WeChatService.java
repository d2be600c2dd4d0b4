/*
 * Stand-in for WeChat (a sign-in service, not rebuilt): its sign-in web service on
 * api.weixin.qq.com (/sns/oauth2/access_token, /sns/oauth2/refresh_token, /sns/userinfo) and the
 * WeChat client's answer to an app's sign-in request (answer). Apps and WeChat users come from the
 * seed's "host.wechat", where the codes and grants it gives out are kept, so each start of the
 * host stand-in begins from the seed. As it serves plain HTTP, HostApi.start points the app's
 * WeChat root (WXEntryActivity.apiRoot) at http://api.weixin.qq.com/sns/.
 */
package stubs;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WeChatService {

    private WeChatService() {
    }

    static void install(StubServer server) {
        server.route("api.weixin.qq.com", "/sns/oauth2/access_token", WeChatService::grantForCode);
        server.route("api.weixin.qq.com", "/sns/oauth2/refresh_token", WeChatService::grantRefreshed);
        server.route("api.weixin.qq.com", "/sns/userinfo", WeChatService::userInfo);
    }

    private static JSONObject wechat() throws Exception {
        return HostApi.state.getJSONObject("wechat");
    }

    private static JSONObject find(JSONArray items, String key, String value) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The WeChat client's answer to the sign-in request it was handed: the WeChat user with this
     * openid approves (a one-time code for the asking app), or, with null, cancels. The client
     * starts the asking app's entry activity (its package's wxapi.WXEntryActivity) with it.
     */
    public static synchronized void answer(Context context, Intent request, String openid) throws Exception {
        JSONObject app = find(wechat().getJSONArray("apps"), "appid", request.getStringExtra("appId"));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = request.getStringExtra("transaction");
        resp.state = request.getStringExtra("state");
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        if (openid != null) {
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = UUID.randomUUID().toString();
            wechat().getJSONObject("codes").put(resp.code,
                    new JSONObject().put("appid", app.getString("appid")).put("openid", openid));
        }
        String target = app.getString("package");
        Intent intent = new Intent().setClassName(target, target + ".wxapi.WXEntryActivity");
        resp.putInto(intent);
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static StubServer.Response error(int code, String message) throws Exception {
        return StubServer.Response.json(new JSONObject().put("errcode", code).put("errmsg", message));
    }

    /** appid + secret + a code given to that app, used once: a new grant. */
    private static synchronized StubServer.Response grantForCode(StubServer.Request request) throws Exception {
        JSONObject app = find(wechat().getJSONArray("apps"), "appid", String.valueOf(request.param("appid")));
        if (app == null || !app.getString("secret").equals(request.param("secret"))) {
            return error(40125, "invalid appsecret");
        }
        JSONObject code = wechat().getJSONObject("codes").optJSONObject(String.valueOf(request.param("code")));
        if (code == null || !code.getString("appid").equals(app.getString("appid"))) {
            return error(40029, "invalid code");
        }
        wechat().getJSONObject("codes").remove(request.param("code"));
        String refresh = UUID.randomUUID().toString();
        wechat().getJSONObject("refreshes").put(refresh, code);
        return grant(code.getString("openid"), refresh);
    }

    /** appid + a refresh token given to that app: a new access token on the same grant. */
    private static synchronized StubServer.Response grantRefreshed(StubServer.Request request) throws Exception {
        String refresh = String.valueOf(request.param("refresh_token"));
        JSONObject granted = wechat().getJSONObject("refreshes").optJSONObject(refresh);
        if (granted == null || !granted.getString("appid").equals(request.param("appid"))) {
            return error(40030, "invalid refresh_token");
        }
        return grant(granted.getString("openid"), refresh);
    }

    private static StubServer.Response grant(String openid, String refresh) throws Exception {
        String access = UUID.randomUUID().toString();
        wechat().getJSONObject("tokens").put(access, openid);
        return StubServer.Response.json(new JSONObject().put("access_token", access).put("expires_in", 7200)
                .put("refresh_token", refresh).put("openid", openid).put("scope", "snsapi_userinfo"));
    }

    /** The WeChat user's profile for an access token granted on that user, or null. */
    static synchronized JSONObject profile(String accessToken, String openid) throws Exception {
        if (openid == null || !openid.equals(wechat().getJSONObject("tokens").optString(String.valueOf(accessToken)))) {
            return null;
        }
        return find(wechat().getJSONArray("users"), "openid", openid);
    }

    private static StubServer.Response userInfo(StubServer.Request request) throws Exception {
        JSONObject user = profile(request.param("access_token"), request.param("openid"));
        return user == null ? error(40014, "invalid access_token") : StubServer.Response.json(user);
    }
}
