/*
 * Stand-in for the host servers behind login, password change, messages, settings and the web
 * pages' uploads (m.service.example, m.appsite.example, m.portal.example; the web tabs' uploads
 * on m.shop.example), on HostApi's envelope and signature rule. Accounts are HostApi's seeded
 * users, kept with their state (password, role, the system messages read); registration and a
 * WeChat user's first login add one. Messages and the offered version come from the seed's
 * "host.web"; uploads are kept as files under target/uploads/.
 */
package stubs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HostWebApi {

    /** Where uploaded files are kept. */
    public static final Path UPLOADS = Paths.get("target", "uploads");

    private static int uploads;

    private HostWebApi() {
    }

    static void start(StubServer server) {
        server.route("m.service.example", "/mobile/index/login", HostWebApi::login);
        server.route("m.service.example", "/mobile/index/wxlogin", HostWebApi::weChatLogin);
        server.route("m.service.example", "/mobile/index/setrole", HostWebApi::setRole);
        server.route("m.service.example", "/mobile/index/setpwd", HostWebApi::setPassword);
        server.route("m.service.example", "/reg", HostWebApi::register);
        server.route("m.appsite.example", "/mobile/issue/articlelist", HostWebApi::articles);
        server.route("m.appsite.example", "/mobile/issue/systemlists", HostWebApi::systemMessages);
        server.route("m.portal.example", "/weixin/home/upload_user_papers", r -> upload(r, "papers"));
        server.route("m.portal.example", "/mobile/media/upvideofile", r -> upload(r, "fileToUpload"));
        server.route("m.shop.example", "/weixin/home/upload_user_papers", r -> upload(r, "papers"));
        server.route("m.shop.example", "/mobile/chason/upvideofile", r -> upload(r, "fileToUpload"));
        server.route("m.shop.example", "/mobile/media/upvideofile", r -> upload(r, "fileToUpload"));
    }

    /** email + password of a seeded or registered account; the user's record, or the reason. */
    private static synchronized StubServer.Response login(StubServer.Request request) throws Exception {
        if (HostApi.signer(request) == null) {
            return HostApi.envelope(400, "签名验证失败", null);
        }
        JSONObject user = account(request.param("email"));
        if (user == null || !user.getString("password").equals(request.param("password"))) {
            return HostApi.envelope(400, "账号或密码错误", null);
        }
        return loggedIn(user);
    }

    private static StubServer.Response loggedIn(JSONObject user) throws Exception {
        JSONObject data = new JSONObject().put("uid", user.getString("id")).put("uname", user.getString("name"))
                .put("credit_level", user.optString("level")).put("header_img", user.optString("face"))
                .put("role", user.getInt("role"));
        return HostApi.envelope(200, "", data);
    }

    /**
     * A WeChat user (wxopenid, access_token) whose grant WeChat confirms: kept with the others under
     * the account "wx:" + openid (no password login), named and pictured as on WeChat.
     */
    private static synchronized StubServer.Response weChatLogin(StubServer.Request request) throws Exception {
        if (HostApi.signer(request) == null) {
            return HostApi.envelope(400, "签名验证失败", null);
        }
        JSONObject profile = WeChatService.profile(request.param("access_token"), request.param("wxopenid"));
        if (profile == null) {
            return HostApi.envelope(400, "微信授权已失效，请重新授权", null);
        }
        String account = "wx:" + profile.getString("openid");
        JSONObject user = account(account);
        if (user == null) {
            user = newUser(profile.getString("nickname"), account, java.util.UUID.randomUUID().toString());
        }
        return loggedIn(user.put("name", profile.getString("nickname")).put("face", profile.getString("headimgurl")));
    }

    private static JSONObject newUser(String name, String account, String password) throws Exception {
        JSONArray users = HostApi.state.getJSONArray("users");
        JSONObject user = new JSONObject().put("id", String.valueOf(10001 + users.length())).put("name", name)
                .put("account", account).put("password", password).put("level", "C").put("role", 0);
        users.put(user);
        return user;
    }

    /** The signed-in user (not the empty one of a logged-out signature), or null. */
    private static JSONObject signedUser(StubServer.Request request) throws Exception {
        JSONObject user = HostApi.signer(request);
        return user == null || user.getString("id").isEmpty() ? null : user;
    }

    private static synchronized StubServer.Response setRole(StubServer.Request request) throws Exception {
        JSONObject user = signedUser(request);
        if (user == null) {
            return HostApi.envelope(400, "请先登录", null);
        }
        user.put("role", Integer.parseInt(request.param("role")));
        return HostApi.envelope(200, "", null);
    }

    private static synchronized StubServer.Response setPassword(StubServer.Request request) throws Exception {
        JSONObject user = signedUser(request);
        if (user == null) {
            return HostApi.envelope(400, "请先登录", null);
        }
        if (!user.getString("password").equals(request.param("oldpwd"))) {
            return HostApi.envelope(400, "原密码错误", null);
        }
        user.put("password", request.param("pwd"));
        return HostApi.envelope(200, "", null);
    }

    /**
     * The registration page: GET gives its form, POST (email, password) adds the account and sends
     * the page on to jky://back/account/password, which WebActivity hands back to the login screen.
     */
    private static synchronized StubServer.Response register(StubServer.Request request) throws Exception {
        String email = request.param("email");
        String password = request.param("password");
        if (!"POST".equals(request.method)) {
            return new StubServer.Response(200, "text/html; charset=utf-8", ("<form method=\"post\">"
                    + "<input name=\"email\"><input name=\"password\" type=\"password\"><button>注册</button></form>")
                    .getBytes("UTF-8"));
        }
        if (email == null || email.isEmpty() || password == null || password.isEmpty() || account(email) != null) {
            return StubServer.Response.text(400, "账号已注册或信息不全");
        }
        newUser(email.replaceAll("@.*", ""), email, password);
        return StubServer.Response.text(302, "").header("Location", "jky://back/" + email + "/" + password);
    }

    /** this area's part of HostApi's state */
    private static JSONObject web() throws Exception {
        return HostApi.state.getJSONObject("web");
    }

    private static JSONObject account(String email) throws Exception {
        JSONArray users = HostApi.state.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("account").equals(email)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** The articles, and the newest system message as a notice, read (status 1) once listed. */
    private static synchronized StubServer.Response articles(StubServer.Request request) throws Exception {
        JSONObject user = signedUser(request);
        if (user == null) {
            return HostApi.envelope(400, "请先登录", null);
        }
        JSONArray system = web().getJSONArray("systemMessages");
        JSONObject newest = system.getJSONObject(system.length() - 1);
        JSONObject notice = new JSONObject().put("message", newest.getString("msg"))
                .put("addtime", newest.getString("addtime")).put("status", read(user, newest) ? 1 : 0);
        return HostApi.envelope(200, "", new JSONObject().put("sysnotice", notice).put("list", web().get("articles")));
    }

    /** The user's system messages with their read state ("0" unread); listing them reads them. */
    private static synchronized StubServer.Response systemMessages(StubServer.Request request) throws Exception {
        JSONObject user = signedUser(request);
        if (user == null) {
            return HostApi.envelope(400, "请先登录", null);
        }
        JSONArray system = web().getJSONArray("systemMessages");
        JSONArray list = new JSONArray();
        for (int i = 0; i < system.length(); i++) {
            JSONObject message = new JSONObject(system.getJSONObject(i).toString());
            list.put(message.put("status", read(user, message) ? "1" : "0"));
        }
        for (int i = 0; i < system.length(); i++) {
            if (!read(user, system.getJSONObject(i))) {
                user.append("read", system.getJSONObject(i).getString("id"));
            }
        }
        return HostApi.envelope(200, "", list);
    }

    private static boolean read(JSONObject user, JSONObject message) throws Exception {
        JSONArray read = user.optJSONArray("read");
        for (int i = 0; read != null && i < read.length(); i++) {
            if (read.getString(i).equals(message.getString("id"))) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the file part as a file; answers its address. */
    private static synchronized StubServer.Response upload(StubServer.Request request, String part) throws Exception {
        if (HostApi.signer(request) == null) {
            return HostApi.envelope(400, "签名验证失败", null);
        }
        byte[] file = request.files.get(part);
        if (file == null) {
            return HostApi.envelope(400, "没有收到文件", null);
        }
        String name = part + "-" + (++uploads) + "-" + System.currentTimeMillis();
        Files.createDirectories(UPLOADS);
        Files.write(UPLOADS.resolve(name), file);
        return HostApi.envelope(200, "", "http://" + request.host + "/uploads/" + name);
    }
}
