/*
 * Stand-in for the host app's servers (m.*.example) and the analytics server (a.talrezo.com), on
 * the StubServer core. Host answers use the envelope {code, msg, data} that ResultParser reads;
 * signed requests are checked with the client's own rule (BaseActivity.buildSignedParams). State is
 * seeded from the "host" section of stubs/seed.json.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HostApi {

    /** Seconds a signature stays valid: the client signs its clock's second but does not send it. */
    static final int SIGNATURE_WINDOW = 300;

    /** The batches the analytics client uploaded, decoded: {"device":{...},"event":[...]}. */
    public static final List<JSONObject> analytics = Collections.synchronizedList(new ArrayList<>());

    static JSONObject state;

    private HostApi() {
    }

    /**
     * Starts the server (once), seeds the state and points the analytics client's and the WeChat
     * sign-in's settable roots at their hosts over plain http, which the stand-in serves.
     */
    public static synchronized StubServer start() {
        StubServer server = StubServer.get();
        try {
            if (state == null) {
                server.route("a.talrezo.com", "/mobileTrackCompress/", HostApi::analytics);
                HostHomeApi.install(server);
                HostWebApi.start(server);
                WeChatService.install(server);
            }
            state = new JSONObject(server.seed("host").toString()); // each start begins from the seed
            java.lang.reflect.Field root = Class.forName("com.talrezo.analytics.Config").getDeclaredField("serverUrl");
            root.setAccessible(true);
            root.set(null, "http://a.talrezo.com/mobileTrackCompress/");
            root = Class.forName("com.ixvivel.cloudinstalment.wxapi.WXEntryActivity").getDeclaredField("apiRoot");
            root.setAccessible(true);
            root.set(null, "http://api.weixin.qq.com/sns/");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** The envelope the app reads. */
    public static StubServer.Response envelope(int code, String msg, Object data) throws Exception {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data == null ? JSONObject.NULL : data);
        return StubServer.Response.json(body);
    }

    /** data when the request carries a valid signature, else code 400. */
    public static StubServer.Response signed(StubServer.Request request, Object data) throws Exception {
        return signer(request) == null ? envelope(400, "签名验证失败", null) : envelope(200, "", data);
    }

    /**
     * The user (a seeded user object; an empty one when signed logged out) for whom the request was
     * signed, or null: signature = MD5(source + userId + "_" + userName + "_" + second), with
     * userId from ident (URL-safe Base64) and a second within the window.
     */
    public static JSONObject signer(StubServer.Request request) throws Exception {
        String ident = request.param("ident");
        String signature = request.param("signature");
        String source = request.param("");
        if (ident == null || signature == null || source == null) {
            return null;
        }
        String userId = new String(Base64.getUrlDecoder().decode(ident), StandardCharsets.UTF_8);
        JSONObject user = userId.isEmpty() ? new JSONObject().put("id", "").put("name", "") : user(userId);
        if (user == null) {
            return null;
        }
        long now = System.currentTimeMillis() / 1000;
        for (long second = now - SIGNATURE_WINDOW; second <= now + 5; second++) {
            if (md5(source + userId + "_" + user.getString("name") + "_" + second).equals(signature)) {
                return user;
            }
        }
        return null;
    }

    /** The seeded user with this id, or null. */
    public static JSONObject user(String id) throws Exception {
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** Base64 (MIME) of the gzip of the JSON batch; kept decoded. */
    private static StubServer.Response analytics(StubServer.Request request) throws Exception {
        byte[] zipped = Base64.getMimeDecoder().decode(request.body);
        String json = new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(),
                StandardCharsets.UTF_8);
        analytics.add(new JSONObject(json));
        return StubServer.Response.text(200, "ok");
    }
}
