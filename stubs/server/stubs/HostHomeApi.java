/*
 * Stand-in for the host app's home-tab and person-centre endpoints (m.*.example), on HostApi's
 * envelope and signature check: home data with index_key versioning, push messages (list, mark all
 * read, clear, detail page), read marks, the order count, the version check with its APK (served
 * with Range) and the images the home data names (images.portal.example/img/<w>x<h>/<rrggbb>.png,
 * one solid colour). State is HostApi's copy of the "host" section of stubs/seed.json.
 */
package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class HostHomeApi {

    private HostHomeApi() {
    }

    static void install(StubServer server) {
        server.route("m.installment.example", "/mobile/index/", HostHomeApi::index);
        server.route("m.installment.example", "/mobile/index/pushlists", r -> pushes(r, null));
        server.route("m.installment.example", "/mobile/index/pushoperator", r -> pushes(r, r.param("status")));
        server.route("m.lender.example", "/mobile/index/pushdetail", HostHomeApi::detail);
        server.route("m.installment.example", "/mobile/issue/setread", HostHomeApi::setread);
        server.route("m.shop.example", "/mobile/issue/setread", HostHomeApi::setread);
        server.route("m.shop.example", "/mobile/issue/getstatus", HostHomeApi::orders);
        server.route("m.appsite.example", "/mobile/index/checkversion",
                r -> HostApi.envelope(200, "", HostApi.state.getJSONObject("version")));
        server.route("m.appsite.example", "/download/", HostHomeApi::apk);
        server.route("images.portal.example", "/img/", HostHomeApi::image);
    }

    /** The home data; the tiles are left out when the client's ikey is already the current index_key. */
    private static StubServer.Response index(StubServer.Request r) throws Exception {
        JSONObject state = HostApi.state;
        if (HostApi.signer(r) == null) {
            return HostApi.envelope(400, "签名验证失败", null);
        }
        synchronized (state) {
            JSONObject index = new JSONObject(state.getJSONObject("index").toString());
            if (String.valueOf(index.getInt("index_key")).equals(r.param("ikey"))) {
                index.remove("index_banner");
            }
            return HostApi.envelope(200, "", index);
        }
    }

    /** The signed user's push messages, after status "3" (all read) or "2" (clear) when given. */
    private static StubServer.Response pushes(StubServer.Request r, String status) throws Exception {
        JSONObject state = HostApi.state;
        JSONObject user = HostApi.signer(r);
        if (user == null || user.getString("id").isEmpty()) {
            return HostApi.envelope(400, "请先登录", null);
        }
        synchronized (state) {
            JSONArray all = state.getJSONArray("pushes");
            JSONArray mine = new JSONArray();
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject push = all.getJSONObject(i);
                if (!push.getString("uid").equals(user.getString("id"))) {
                    continue;
                }
                if ("2".equals(status)) {
                    all.remove(i);
                } else if ("3".equals(status)) {
                    push.put("status", 0);
                }
            }
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("uid").equals(user.getString("id"))) {
                    mine.put(all.getJSONObject(i));
                }
            }
            return HostApi.envelope(200, "", status == null ? mine : "");
        }
    }

    /** The page of one push message (pid); opening it marks it read. */
    private static StubServer.Response detail(StubServer.Request r) throws Exception {
        JSONObject state = HostApi.state;
        synchronized (state) {
            JSONArray all = state.getJSONArray("pushes");
            for (int i = 0; i < all.length(); i++) {
                JSONObject push = all.getJSONObject(i);
                if (push.getString("id").equals(r.param("pid"))) {
                    push.put("status", 0);
                    String html = "<html><body><h3>" + push.getString("title") + "</h3></body></html>";
                    return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return null;
    }

    /** Clears the red flag named by key (index, article, activity) in the home data. */
    private static StubServer.Response setread(StubServer.Request r) throws Exception {
        JSONObject state = HostApi.state;
        if (HostApi.signer(r) == null) {
            return HostApi.envelope(400, "签名验证失败", null);
        }
        synchronized (state) {
            JSONObject flags = state.getJSONObject("index").getJSONObject("redflag");
            if (!flags.has(r.param("key"))) {
                return HostApi.envelope(400, "参数错误", null);
            }
            flags.put(r.param("key"), "");
        }
        return HostApi.envelope(200, "", "");
    }

    /** The signed user's order count. */
    private static StubServer.Response orders(StubServer.Request r) throws Exception {
        JSONObject state = HostApi.state;
        JSONObject user = HostApi.signer(r);
        if (user == null || user.getString("id").isEmpty()) {
            return HostApi.envelope(400, "请先登录", null);
        }
        return HostApi.envelope(200, "", String.valueOf(state.getJSONObject("orders").optInt(user.getString("id"))));
    }

    /** The offered version's APK (size bytes), or the part a Range header asks for. */
    private static StubServer.Response apk(StubServer.Request r) throws Exception {
        JSONObject version = HostApi.state.getJSONObject("version");
        if (!r.path.equals("/download/" + version.getString("apkname"))) {
            return null;
        }
        int size = version.getInt("size");
        int from = 0;
        int to = size - 1;
        String range = r.header("Range");
        if (range != null) {
            String[] parts = range.substring("bytes=".length()).split("-");
            from = Integer.parseInt(parts[0]);
            to = parts.length > 1 ? Math.min(Integer.parseInt(parts[1]), size - 1) : size - 1;
        }
        byte[] body = new byte[to - from + 1];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) ((from + i) * 31 + 7);
        }
        StubServer.Response response = new StubServer.Response(range == null ? 200 : 206,
                "application/vnd.android.package-archive", body);
        return range == null ? response : response.header("Content-Range", "bytes " + from + "-" + to + "/" + size);
    }

    /** /img/<width>x<height>/<rrggbb>.png: a PNG of that size in that colour. */
    private static StubServer.Response image(StubServer.Request r) throws Exception {
        String[] parts = r.path.split("/");
        String[] size = parts[2].split("x");
        BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(parts[3].replace(".png", ""), 16)));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new StubServer.Response(200, "image/png", png.toByteArray());
    }
}
