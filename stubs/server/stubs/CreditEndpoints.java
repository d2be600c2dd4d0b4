/*
 * Stand-in for the loan gateways' credit jobs, beside EsbGateway and LegacyGateway (EsbGateway.install
 * adds them): the credit evaluation (its status, its start, and the status the polling service asks for,
 * which ends after the seeded number of polls with the new amount: the larger of the current one and a
 * base plus a step per bound authorisation), and the third-party authorisations, each bound per account
 * (account data "Binds", by auth id) and listed from the seeded "auths": the web authorisations through
 * the third party's page (host ac.lender.example; opening it with the login token binds and sends the
 * browser on to the bind page or the Zhima callback), the credit report with the captcha image of the
 * legacy gateway (one code a device, used up by a try), JD and the mobile operator (posted with the ESB
 * headers and signed with the legacy device key; the operator asks for an SMS code unless the number is
 * the account's own), Taobao, QQ and the school roll (after the real-name check).
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CreditEndpoints {

    public static final String PAGES = "ac.lender.example";
    static final String WEB_AUTHS = "0 3 4 7";
    /** Digits as seven segments: a b c d e f g. */
    private static final String[] SEGMENTS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc",
            "abcdefg", "abcdfg"};

    private static final Map<String, String> captchas = new ConcurrentHashMap<>();
    private static final Map<String, EsbGateway.Account> zhimaStates = new ConcurrentHashMap<>();
    /** The operator's pending logins by token: {phone, ValidateCodeID}. */
    private static final Map<String, String[]> mobileLogins = new ConcurrentHashMap<>();

    private final EsbGateway esb;
    private final LegacyGateway legacy;
    private final JSONArray auths;
    private final JSONObject evaluation;

    private CreditEndpoints(EsbGateway esb) throws Exception {
        this.esb = esb;
        legacy = LegacyGateway.install();
        JSONObject seed = StubServer.get().seed("loan");
        auths = seed.getJSONArray("auths");
        evaluation = seed.getJSONObject("evaluation");
    }

    static void install(EsbGateway esb) throws Exception {
        CreditEndpoints credit = new CreditEndpoints(esb);
        esb.endpoint("/BorrowApp/AmountService/GetInitAppAmountStatus", false, (request, body, account) ->
                EsbGateway.ok("成功").put("InitStatus", evaluating(account) ? 1 : 0));
        esb.endpoint("/BorrowApp/AmountService/InitAppAmountV2", false, (request, body, account) -> {
            if (evaluating(account)) {
                return EsbGateway.failed(1, "额度正在评估中，请耐心等待");
            }
            account.data.put("Evaluation", new JSONObject().put("Status", 1).put("Polls", 0)
                    .put("Time", EsbGateway.now()));
            return EsbGateway.ok("评估已提交，结果出来后会通知您");
        });
        esb.endpoint("/PPDMobileBorrow/AmountService/GetLoopInitAppAmountStatus", false, credit::poll);
        esb.endpoint("/PPDMobileBorrow/UserBindsService/GetThirdPartyBindsList", false, credit::bindList);
        esb.endpoint("/PPDMobileBorrow/UserBindsService/GetThirdPartyAuthUrl", false, (request, body, account) ->
                WEB_AUTHS.contains(body.optString("ThirdPartyTypeId", "-")) ? EsbGateway.ok("成功").put("Content",
                        "http://" + PAGES + "/ThirdParty/Authorize?type=" + body.getString("ThirdPartyTypeId"))
                        : EsbGateway.failed(1, "暂不支持该授权"));
        esb.endpoint("/Lend/ZhimaAuthorizeService/Authorize", false, (request, body, account) -> {
            String state = UUID.randomUUID().toString();
            zhimaStates.put(state, account);
            return EsbGateway.ok("成功").put("Content", "http://" + PAGES + "/zhima/authorize?state=" + state);
        });
        esb.endpoint("/PPDMobileBorrow/AuthService/SaveCredit", false, (request, body, account) -> {
            String captcha = captchas.remove(body.optString("DeviceId"));
            if (captcha == null || !captcha.equals(body.optString("Captcha"))) {
                return EsbGateway.failed(1, "验证码错误");
            }
            if (!body.optString("Vcode").matches("[0-9A-Za-z]{6}")) {
                return EsbGateway.failed(1, "身份验证码应为6位字母或数字");
            }
            bind(account, "102", new JSONObject().put("LoginName", body.optString("LoginName")));
            return EsbGateway.ok("征信认证已提交");
        });
        esb.endpoint("/borrowapp/userservice/saveuserqq", false, (request, body, account) -> {
            if (!body.optString("QQ").matches("[1-9]\\d{4,10}")) {
                return EsbGateway.failed(1, "QQ号码格式不正确");
            }
            bind(account, "108", new JSONObject().put("QQ", body.getString("QQ")));
            return EsbGateway.ok("成功");
        });
        esb.endpoint("/BorrowApp/MobileAuthService/SchoolRollAuth", false, (request, body, account) -> {
            if (!account.data.containsKey("Identity")) {
                return EsbGateway.failed(1, "请先完成实名认证");
            }
            if (body.optString("Area").isEmpty() || body.optString("School").isEmpty()
                    || body.optString("Degree").isEmpty()) {
                return EsbGateway.failed(1, "请填写完整的学籍信息");
            }
            bind(account, "107", new JSONObject(body.toString())
                    .put("RealName", EsbGateway.identity(account).optString("RealName")));
            return EsbGateway.ok("学籍认证成功");
        });
        StubServer.get().route(EsbGateway.HOST, "/PPDMobileBorrow/UserBindsService/JdAuth", credit::jd);
        StubServer.get().route(EsbGateway.HOST, "/Lend/UserValidationService/MobilePhoneAuth", credit::mobile);
        StubServer.get().route(PAGES, "/ThirdParty/Authorize", credit::webPage);
        StubServer.get().route(PAGES, "/zhima/authorize", request -> redirect("http://" + LegacyGateway.HOST
                + "/api/zhima/authorizecallbackurl?state=" + request.param("state") + "&success=true"));
        StubServer.get().route(LegacyGateway.HOST, "/api/zhima/authorizecallbackurl", request -> {
            EsbGateway.Account account = zhimaStates.remove(String.valueOf(request.param("state")));
            if (account == null || !"true".equals(request.param("success"))) {
                return StubServer.Response.text(400, "授权无效");
            }
            bind(account, "101", new JSONObject().put("Time", EsbGateway.now()));
            return StubServer.Response.text(200, "success");
        });
        StubServer.get().route(LegacyGateway.HOST, "/api/userauth/getcreditcodeimage/2.0/", CreditEndpoints::captchaImage);
        credit.legacy.endpoint("/api/userauth/savetbaccount/2.0/", (request, account) -> {
            String password;
            try {
                password = credit.legacy.decrypt(request.header("deviceid"), request.param("password"));
            } catch (Exception e) {
                password = "";
            }
            if (password.isEmpty() || String.valueOf(request.param("username")).isEmpty()) {
                return LegacyGateway.result("userauth-tb-0", "淘宝账号或密码无效", "");
            }
            bind(account, "105", new JSONObject().put("username", request.param("username")));
            return LegacyGateway.result("userauth-tb-1", "淘宝账号已保存", "");
        });
    }

    /** The captcha code the image of this device shows (a test reads it as the user reads the image). */
    public static String captcha(String deviceId) {
        return captchas.get(deviceId);
    }

    static boolean evaluating(EsbGateway.Account account) {
        Object evaluation = account.data.get("Evaluation");
        return evaluation != null && ((JSONObject) evaluation).optInt("Status") == 1;
    }

    static JSONObject binds(EsbGateway.Account account) {
        return (JSONObject) account.data.computeIfAbsent("Binds", key -> new JSONObject());
    }

    static synchronized void bind(EsbGateway.Account account, String authId, JSONObject detail) throws Exception {
        binds(account).put(authId, detail.put("Time", EsbGateway.now()));
    }

    private JSONObject bindList(StubServer.Request request, JSONObject body, EsbGateway.Account account)
            throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < auths.length(); i++) {
            JSONObject auth = new JSONObject(auths.getJSONObject(i).toString());
            list.put(auth.put("bind_status", binds(account).has(auth.getString("auth_id")) ? "1" : "2"));
        }
        return EsbGateway.ok("成功").put("Content", list);
    }

    private synchronized JSONObject poll(StubServer.Request request, JSONObject body, EsbGateway.Account account)
            throws Exception {
        JSONObject content = new JSONObject().put("isShowMsg", false).put("isContinueRequest", false).put("Amount", 0);
        if (!evaluating(account)) {
            return EsbGateway.ok("没有正在进行的额度评估").put("Content", content);
        }
        JSONObject state = (JSONObject) account.data.get("Evaluation");
        int polls = state.getInt("Polls") + 1;
        state.put("Polls", polls);
        if (polls < (Integer) account.data.getOrDefault("EvaluationRounds", evaluation.getInt("rounds"))) {
            return EsbGateway.ok("额度评估中").put("Content", content.put("isContinueRequest", true));
        }
        JSONObject amount = (JSONObject) account.data.computeIfAbsent("Amount", key -> new JSONObject());
        int raised = Math.max(amount.optInt("CurrentAmount"),
                evaluation.getInt("base") + evaluation.getInt("perAuth") * binds(account).length());
        amount.put("CurrentAmount", raised).put("CurrentUsableAmount", raised - amount.optInt("WaittingPayAmount"))
                .put("WaittingPayAmount", amount.optInt("WaittingPayAmount"));
        state.put("Status", 2).put("Amount", raised);
        // the schedule's evaluation step shows when it ended
        account.data.put("EvaluateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        return EsbGateway.ok("额度评估完成，您的额度为" + raised + "元")
                .put("Content", content.put("isShowMsg", true).put("Amount", raised));
    }

    /** The third party's page: the user, known by the login token, agrees; then the bind page. */
    private StubServer.Response webPage(StubServer.Request request) throws Exception {
        EsbGateway.Account account = esb.accountOfToken(request.param("token"));
        String type = String.valueOf(request.param("type"));
        if (account == null || !WEB_AUTHS.contains(type)) {
            return StubServer.Response.text(400, "授权无效");
        }
        bind(account, type, new JSONObject());
        return redirect("https://" + PAGES + "/User/AccountBind");
    }

    private static StubServer.Response redirect(String location) {
        return new StubServer.Response(302, "text/plain", new byte[0]).header("Location", location);
    }

    private static StubServer.Response captchaImage(StubServer.Request request) throws Exception {
        String code = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
        captchas.put(String.valueOf(request.param("deviceid")), code);
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 48);
        g.setColor(new Color(0x1E6FC0));
        for (int i = 0; i < 4; i++) {
            int x = 10 + i * 27;
            String segments = SEGMENTS[code.charAt(i) - '0'];
            int[][] bars = {{x + 3, 6, 14, 3}, {x + 17, 8, 3, 15}, {x + 17, 25, 3, 15}, {x + 3, 39, 14, 3},
                    {x, 25, 3, 15}, {x, 8, 3, 15}, {x + 3, 22, 14, 3}};
            for (int s = 0; s < 7; s++) {
                if (segments.indexOf('a' + s) >= 0) {
                    g.fillRect(bars[s][0], bars[s][1], bars[s][2], bars[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new StubServer.Response(200, "image/png", png.toByteArray());
    }

    /**
     * The account of a request made with the ESB headers and a `sign` of the legacy device key over
     * its body and X-PPD-* headers; null when the sign or the token does not hold.
     */
    private EsbGateway.Account signedAccount(StubServer.Request request, JSONObject body) throws Exception {
        TreeMap<String, String> signed = new TreeMap<>();
        for (String key : body.keySet()) {
            signed.put(key.toLowerCase(), body.getString(key));
        }
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            if (header.getKey().startsWith("x-ppd-")) {
                signed.put(header.getKey(), header.getValue());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            text.append(e.getKey()).append(e.getValue());
        }
        String sign = request.header("sign");
        return sign != null && legacy.signed(request.header("x-ppd-deviceid"), text.toString(),
                URLDecoder.decode(sign, StandardCharsets.UTF_8)) ? esb.accountOfToken(request.header("x-ppd-token")) : null;
    }

    private StubServer.Response jd(StubServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.bodyText());
        EsbGateway.Account account = signedAccount(request, body);
        if (account == null) {
            return StubServer.Response.text(400, "签名或登录信息无效");
        }
        String password;
        try {
            password = esb.decrypt(request, body.optString("Password"));
        } catch (Exception e) {
            password = "";
        }
        if (password.isEmpty() || body.optString("UserName").isEmpty()) {
            return StubServer.Response.json(EsbGateway.failed(1, "京东账号或密码无效"));
        }
        bind(account, "104", new JSONObject().put("UserName", body.getString("UserName")));
        return StubServer.Response.json(EsbGateway.ok("京东认证成功"));
    }

    /** Subtype 0 logs in with the service password, subtype 1 gives the SMS code the operator sent. */
    private StubServer.Response mobile(StubServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.bodyText());
        EsbGateway.Account account = signedAccount(request, body);
        if (account == null) {
            return StubServer.Response.text(400, "签名或登录信息无效");
        }
        String phone = body.optString("MobilePhone");
        if (!phone.matches("1\\d{10}") || !body.optString("ServicePassword").matches("\\d{6}")) {
            return StubServer.Response.json(EsbGateway.failed(1, "手机号或服务密码错误").put("ResultCode", "m-014-0002"));
        }
        String token;
        if ("1".equals(body.optString("Subtype"))) {
            String[] login = mobileLogins.get(body.optString("Token"));
            if (login == null || !login[0].equals(phone) || !esb.takeCode(new JSONObject().put("ValidateCodeID", login[1])
                    .put("MobilePhone", phone).put("ValidateCode", body.optString("ValidCode")))) {
                return StubServer.Response.json(EsbGateway.failed(1, "验证码错误").put("ResultCode", "m-014-0003"));
            }
            mobileLogins.remove(body.getString("Token"));
            token = body.getString("Token");
        } else {
            token = UUID.randomUUID().toString();
            if (!phone.equals(account.userName)) {
                mobileLogins.put(token, new String[] {phone, esb.sendCode(phone).getString("ValidateCodeID")});
                return StubServer.Response.json(EsbGateway.ok("验证码已发送至" + phone).put("ResultCode", "m-014-0001")
                        .put("Content", new JSONObject().put("website", "operator").put("token", token)
                                .put("process_code", "1")));
            }
        }
        bind(account, "106", new JSONObject().put("MobilePhone", phone));
        return StubServer.Response.json(EsbGateway.ok("手机号认证成功").put("ResultCode", "m-014-0001")
                .put("Content", new JSONObject().put("website", "operator").put("token", token).put("process_code", "0")));
    }
}
