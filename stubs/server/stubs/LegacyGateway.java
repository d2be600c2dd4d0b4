/*
 * Stand-in for the loan SDK's legacy gateway (Apis.api_Root, host open.m.lender.example), which
 * HttpUtil calls with form posts. INIT_APP gives a device the server time and its RSA keys
 * (AES-encrypted as HttpUtil decrypts them); every other request must carry a `sign` made with that
 * device's key over its parameters and headers, and, where a login is needed, a `token` the ESB
 * gateway gave. Replies are the {code "a-b-N", message, content, token} envelope (N = 1 on success;
 * code auth-sys001-00004 is an expired login). Accounts are those of EsbGateway.
 */
package stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import org.json.JSONObject;

public final class LegacyGateway {

    public static final String HOST = "open.m.lender.example";
    /** The app id the client sends (its header appid) and derives its AES key from. */
    static final String APP_ID = "YOUR_APP_ID";
    static final String[] SIGNED_HEADERS = {"appid", "timestamp", "deviceid", "version", "clientversion", "token"};

    /** One endpoint: the request and its logged-in account give the envelope's code, message and content. */
    public interface Endpoint {
        JSONObject answer(StubServer.Request request, EsbGateway.Account account) throws Exception;
    }

    private static LegacyGateway instance;

    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** Per device id: the public key that checks its signs. */
    private final Map<String, PublicKey> deviceKeys = new ConcurrentHashMap<>();
    /** Per device id: the private key of what it encrypts (UpPublicKey). */
    private final Map<String, PrivateKey> upKeys = new ConcurrentHashMap<>();

    public static synchronized LegacyGateway install() {
        if (instance == null) {
            instance = new LegacyGateway();
            StubServer.get().route(HOST, "/", instance::serve);
        }
        return instance;
    }

    private LegacyGateway() {
        endpoint("/api/app/updateappuserecord/2.0/", (request, account) -> {
            account.data.put("LastLogin", new JSONObject().put("deviceid", request.header("deviceid"))
                    .put("clientversion", request.header("clientversion")).put("time", EsbGateway.now()));
            return result("app-userecord-1", "成功", "");
        });
        endpoint("/api/user/savemarriagestatus/2.0/", (request, account) -> {
            if (!String.valueOf(request.param("marriageStatusId")).matches("[123]")) {
                return result("user-marriage-0", "请选择婚姻状况", "");
            }
            account.data.put("Marriage", request.param("marriageStatusId"));
            return result("user-marriage-1", "成功", "婚姻状况已保存");
        });
        endpoint("/api/user/savecity/2.0/", (request, account) -> {
            account.data.put("City", new JSONObject().put("provinceId", request.param("provinceId"))
                    .put("cityId", request.param("cityId")));
            return result("user-city-1", "成功", "所在城市已保存");
        });
        endpoint("/api/user/savewritetime/2.0/", (request, account) -> {
            account.data.put("WriteTime", new JSONObject().put("writedatatime", request.param("writedatatime"))
                    .put("errornum", request.param("errornum")));
            return result("user-writetime-1", "成功", "");
        });
        MoneyEndpoints.legacy(this);
    }

    /** Adds an endpoint; each needs a login token. */
    public void endpoint(String path, Endpoint answer) {
        endpoints.put(path, answer);
    }

    public static JSONObject result(String code, String message, Object content) throws Exception {
        return new JSONObject().put("code", code).put("message", message).put("content", content);
    }

    private StubServer.Response serve(StubServer.Request request) throws Exception {
        String token = request.header("token");
        EsbGateway.Account account = EsbGateway.install().accountOfToken(token);
        String replyToken = account == null ? "" : token;
        if (request.path.equals("/api/app/init/2.0/")) {
            return envelope(initApp(request), replyToken);
        }
        Endpoint endpoint = endpoints.get(request.path);
        if (endpoint == null) {
            return null;
        }
        long timestamp;
        try {
            timestamp = Long.parseLong(request.header("timestamp"));
        } catch (NumberFormatException e) {
            timestamp = 0;
        }
        if (Math.abs(timestamp - EsbGateway.now()) > EsbGateway.TIMESTAMP_WINDOW) {
            return envelope(result("auth-sys001-00002", "请求时间无效", ""), replyToken);
        }
        PublicKey key = deviceKeys.get(String.valueOf(request.header("deviceid")));
        String sign = request.header("sign");
        if (key == null || sign == null
                || !EsbGateway.verify(signedText(request), URLDecoder.decode(sign, StandardCharsets.UTF_8), key)) {
            return envelope(result("auth-sys001-00003", "签名校验失败", ""), replyToken);
        }
        if (account == null) {
            return envelope(result("auth-sys001-00004", "登录信息已过期，请重新登录", ""), "");
        }
        return envelope(endpoint.answer(request, account), replyToken);
    }

    /** New keys for the device: it encrypts with UpPublicKey and signs with DownPrivateKey. */
    private JSONObject initApp(StubServer.Request request) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair up = generator.generateKeyPair();
        KeyPair down = generator.generateKeyPair();
        deviceKeys.put(String.valueOf(request.header("deviceid")), down.getPublic());
        upKeys.put(String.valueOf(request.header("deviceid")), up.getPrivate());
        String keys = new JSONObject().put("UpPublicKey", EsbGateway.base64(up.getPublic().getEncoded()))
                .put("DownPrivateKey", EsbGateway.base64(down.getPrivate().getEncoded())).toString();
        return result("app-init-1", "成功", new JSONObject().put("timestamp", EsbGateway.now())
                .put("rsakey", EsbGateway.aes(EsbGateway.passkey(APP_ID), keys)));
    }

    /** Decrypts what this device encrypted with its UpPublicKey. */
    String decrypt(String deviceId, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, upKeys.get(deviceId));
        return new String(cipher.doFinal(java.util.Base64.getMimeDecoder().decode(base64)));
    }

    /** Whether this device's key made this sign of the text. */
    boolean signed(String deviceId, String text, String sign) {
        PublicKey key = deviceKeys.get(String.valueOf(deviceId));
        return key != null && EsbGateway.verify(text, sign, key);
    }

    /** Parameters and the signed headers, names lower-cased and sorted, each followed by its value. */
    private static String signedText(StubServer.Request request) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> p : request.params.entrySet()) {
            sorted.put(p.getKey().toLowerCase(), p.getValue());
        }
        for (String name : SIGNED_HEADERS) {
            if (request.header(name) != null) {
                sorted.put(name, request.header(name));
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(e.getKey()).append(e.getValue());
        }
        return text.toString();
    }

    private static StubServer.Response envelope(JSONObject result, String token) throws Exception {
        return StubServer.Response.json(result.put("token", token));
    }
}
