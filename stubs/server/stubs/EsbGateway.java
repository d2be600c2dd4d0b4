/*
 * Stand-in for the loan SDK's ESB gateway (ESBApis.api_Root, host wirelessgateway.loanapp.example).
 * It hands out key pairs (GetClientCryptoKey: the client's private key and the gateway's public key,
 * AES-encrypted as ESBHttpUtils decrypts them), checks the X-PPD-* headers and the RSA signature of
 * every other request with the client key it handed out, decrypts passwords with its own private key,
 * and refuses with the X-PPD-CODE values ESBHttpUtils handles. Accounts and their login tokens are
 * seeded from the "loan" section of stubs/seed.json; the loan screens' endpoints are added with
 * endpoint(path, open, answer). Register and password reset work with the SMS codes it "sends" (a
 * test reads them with lastCode, as the user reads the SMS); the phone check of the register screen
 * (host ac.loanapp.example) answers from the same accounts.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EsbGateway {

    public static final String HOST = "wirelessgateway.loanapp.example";
    public static final String APP_ID = "10080031";
    public static final String KEY_ID = "tc-010";
    /** What the client signs in place of an ExtraInfo/ExtroInfo object. */
    static final String DICTIONARY = "System.Collections.Generic.Dictionary`2[System.String,System.String]";
    /** Largest difference, in seconds, between X-PPD-TIMESTAMP and the gateway's clock. */
    static final long TIMESTAMP_WINDOW = 600;

    /** A loan account: its login data as seeded, and what the gateways record for it. */
    public static final class Account {
        public final String userId;
        public final String userName;
        public volatile String password;
        public volatile boolean newUser;
        /** Data the endpoints keep for this account, by name (e.g. "FraudRankData"). */
        public final Map<String, Object> data = new ConcurrentHashMap<>();

        Account(JSONObject seed) throws Exception {
            userId = seed.getString("UserID");
            userName = seed.getString("UserName");
            password = seed.getString("Password");
            newUser = seed.optBoolean("IsNewUser");
            if (seed.has("Amount")) {
                data.put("Amount", seed.getJSONObject("Amount"));
            }
        }
    }

    /** One endpoint: the request, its JSON body and its account (null on an open endpoint) give the reply. */
    public interface Endpoint {
        JSONObject answer(StubServer.Request request, JSONObject body, Account account) throws Exception;
    }

    /** The keys of one handed-out version: the client's public key and the gateway's key pair. */
    private static final class Keys {
        final PublicKey clientPublic;
        final KeyPair server;

        Keys(PublicKey clientPublic, KeyPair server) {
            this.clientPublic = clientPublic;
            this.server = server;
        }
    }

    private static EsbGateway instance;

    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, Boolean> open = new ConcurrentHashMap<>();
    private final Map<Integer, Keys> keys = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    /** SMS codes by ValidateCodeID: {phone, code}; and the last code sent to each phone. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    private final AtomicInteger lastUserId = new AtomicInteger(20000);
    private int lastVersion;

    /** The gateway, routed on the stand-in server at its first use. */
    public static synchronized EsbGateway install() {
        if (instance == null) {
            try {
                instance = new EsbGateway();
                CreditEndpoints.install(instance);
            } catch (Exception e) {
                throw new IllegalStateException("ESB gateway stand-in cannot start", e);
            }
            StubServer.get().route(HOST, "/", instance::serve);
            StubServer.get().route("ac.loanapp.example", "/registercheck", request -> StubServer.Response.json(
                    instance.accounts.containsKey(String.valueOf(request.param("value")))
                            ? new JSONObject().put("Code", "0").put("Message", "该手机号码已注册")
                            : new JSONObject().put("Code", "1").put("Message", "可以注册")));
        }
        return instance;
    }

    private EsbGateway() throws Exception {
        JSONArray seeded = StubServer.get().seed("loan").getJSONArray("accounts");
        for (int i = 0; i < seeded.length(); i++) {
            Account account = new Account(seeded.getJSONObject(i));
            accounts.put(account.userName, account);
        }
        endpoint("/Auth/AuthService/Login", true, this::login);
        endpoint("/BorrowApp/ListingService/IsFirstUserForApp", false,
                (request, body, account) -> ok("成功").put("IsNewUser", account.newUser));
        endpoint("/Auth/RegisterService/SendRegisterValidateCode", true, (request, body, account) ->
                accounts.containsKey(body.optString("MobilePhone")) ? failed(1, "该手机号码已注册")
                        : sendCode(body.optString("MobilePhone")));
        endpoint("/Auth/RegisterService/RegisterByMobile", true, this::register);
        endpoint("/Auth/ResetPasswordService/SendResetValidateCode", true, (request, body, account) ->
                accounts.containsKey(body.optString("MobilePhone")) ? sendCode(body.optString("MobilePhone"))
                        : failed(1, "该手机号码未注册"));
        endpoint("/Auth/ResetPasswordService/ResetPasswordByMobile", true, this::resetPassword);
        endpoint("/BorrowApp/UserService/GetUserDetail", false, (request, body, account) -> ok("成功")
                .put("RealName", identity(account).optString("RealName")).put("MobilePhone", account.userName));
        endpoint("/PPDMobileBorrow/UserService/GetUserCityMarriageIdAuth", false, (request, body, account) ->
                ok("成功").put("Content", new JSONObject().put("HasCityValue", has(account, "City"))
                        .put("HasMarriageValue", has(account, "Marriage")).put("HasIdValue", has(account, "Identity"))));
        endpoint("/PPDMobileBorrow/UserService/GetUserDetailStatus", false, (request, body, account) ->
                ok("成功").put("Content", account.data.getOrDefault("DetailStatus", 0)));
        endpoint("/PPDMobileBorrow/AccountService/GetCurrentUserAmount", false, (request, body, account) ->
                ok("成功").put("Content", account.data.getOrDefault("Amount", new JSONObject()
                        .put("CurrentUsableAmount", 0).put("CurrentAmount", 0).put("WaittingPayAmount", 0))));
        endpoint("/PPDMobileBorrow/RepaymentService/GetUserWaitingRepaymentAmount", false, (request, body, account) ->
                ok("成功").put("Content", account.data.getOrDefault("Repayment",
                        new JSONObject().put("IsHasWaitingPaymentAmount", 0))));
        endpoint("/PPDMobileBorrow/UserService/SaveIdNunber", false, this::saveIdNumber);
        endpoint("/BorrowApp/UserService/FraudRankDataAdd", false, (request, body, account) -> {
            account.data.put("FraudRankData", body);
            return ok("成功");
        });
        endpoint("/PPDMobileBorrow/AppDataCollectService/SaveAppDataCollectTime", false, (request, body, account) -> {
            account.data.put("AppDataCollectTime", body.getString("CollectTime"));
            return ok("成功");
        });
        MoneyEndpoints.esb(this);
    }

    /** Adds an endpoint; an open one needs no login token (its signature is checked all the same). */
    public void endpoint(String path, boolean isOpen, Endpoint answer) {
        endpoints.put(path, answer);
        open.put(path, isOpen);
    }

    public Account account(String userName) {
        return accounts.get(userName);
    }

    /** The logged-in account of a token, null when the token is not one the gateway gave. */
    public Account accountOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Logs an account in: a new token. */
    public String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    /** Decrypts a password the client encrypted with the gateway key of this request's key version. */
    public String decrypt(StubServer.Request request, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keysOf(request).server.getPrivate());
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)));
    }

    public static JSONObject ok(String message) throws Exception {
        return new JSONObject().put("Result", 0).put("ResultMessage", message);
    }

    public static JSONObject failed(int result, String message) throws Exception {
        return new JSONObject().put("Result", result).put("ResultMessage", message);
    }

    private StubServer.Response serve(StubServer.Request request) throws Exception {
        JSONObject body = request.body.length == 0 ? new JSONObject() : new JSONObject(request.bodyText());
        if (!APP_ID.equals(request.header("X-PPD-APPID")) || !KEY_ID.equals(request.header("X-PPD-KEY"))) {
            return refuse("GTW-BRQ-NOHEADER");
        }
        long timestamp;
        try {
            timestamp = Long.parseLong(request.header("X-PPD-TIMESTAMP"));
        } catch (NumberFormatException e) {
            return refuse("GTW-BRQ-NOHEADER");
        }
        if (Math.abs(timestamp - now()) > TIMESTAMP_WINDOW) {
            return refuse("GTW-BRQ-INVALIDTIMESTAMP");
        }
        if (request.path.equals("/ESB/ClientCryptoKeyService/GetClientCryptoKey")) {
            return reply(KEY_ID.equals(body.optString("CryptoKeyID")) ? handOutKeys() : failed(1, "密钥编号无效")
                    .put("message", "密钥编号无效"));
        }
        Endpoint endpoint = endpoints.get(request.path);
        if (endpoint == null) {
            return null;
        }
        String version = request.header("X-PPD-KEYVERSION");
        if (version == null || version.equals("0")) {
            return refuse("SRV-BRQ-NOKEYVERSION");
        }
        Keys versionKeys = keys.get(Integer.valueOf(version));
        if (versionKeys == null) {
            return refuse("SRV-BRQ-INVALIDKEYVERSION");
        }
        String sign = request.header("X-PPD-SIGN");
        if (sign == null || sign.isEmpty()) {
            return refuse("SRV-BRQ-NOSIGN");
        }
        if (!verify(signedText(body), sign, versionKeys.clientPublic)) {
            return refuse("SRV-BRQ-INVALIDSIGN");
        }
        Account account = accountOfToken(request.header("X-PPD-TOKEN"));
        if (account == null && !open.get(request.path)) {
            return refuse("GTW-BRQ-INVALIDTOKEN");
        }
        return reply(endpoint.answer(request, body, account));
    }

    private JSONObject login(StubServer.Request request, JSONObject body, Account account) throws Exception {
        Account user = accounts.get(body.optString("UserName"));
        String password;
        try {
            password = decrypt(request, body.optString("Password"));
        } catch (Exception e) {
            password = null;
        }
        if (user == null || !user.password.equals(password)) {
            return failed(1, "用户名或密码错误");
        }
        return ok("登录成功").put("UserID", user.userId).put("UserName", user.userName)
                .put("AuthID", newToken(user));
    }

    /** A new user registered under this phone. */
    public Account addAccount(String phone, String password) throws Exception {
        Account user = new Account(new JSONObject().put("UserID", String.valueOf(lastUserId.incrementAndGet()))
                .put("UserName", phone).put("Password", password).put("IsNewUser", true));
        accounts.put(phone, user);
        return user;
    }

    /** The last SMS code sent to this phone. */
    public String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    JSONObject sendCode(String phone) throws Exception {
        String id = UUID.randomUUID().toString();
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        codes.put(id, new String[] {phone, code});
        lastCodes.put(phone, code);
        return ok("验证码已发送").put("ValidateCodeID", id);
    }

    /** Whether this code was sent to this phone under this id; a right code is used up. */
    boolean takeCode(JSONObject body) {
        String[] sent = codes.get(body.optString("ValidateCodeID"));
        boolean right = sent != null && sent[0].equals(body.optString("MobilePhone"))
                && sent[1].equals(body.optString("ValidateCode"));
        if (right) {
            codes.remove(body.optString("ValidateCodeID"));
        }
        return right;
    }

    /** The decrypted password when it has 6 to 16 letters and digits, not all of one kind; else null. */
    private String newPassword(StubServer.Request request, JSONObject body) {
        try {
            String password = decrypt(request, body.optString("Password"));
            return password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$") ? password : null;
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject register(StubServer.Request request, JSONObject body, Account account) throws Exception {
        String phone = body.optString("MobilePhone");
        if (accounts.containsKey(phone)) {
            return failed(1, "该手机号码已注册");
        }
        if (!takeCode(body)) {
            return failed(1, "验证码错误");
        }
        String password = newPassword(request, body);
        if (password == null) {
            return failed(1, "密码须为6至16位字母和数字组合");
        }
        Account user = addAccount(phone, password);
        user.data.put("Register", new JSONObject().put("RegisterSource", body.optString("RegisterSource"))
                .put("ExtroInfo", body.opt("ExtroInfo")));
        return ok("注册成功").put("UserName", phone).put("UserID", user.userId).put("Token", newToken(user));
    }

    private JSONObject resetPassword(StubServer.Request request, JSONObject body, Account account) throws Exception {
        Account user = accounts.get(body.optString("MobilePhone"));
        if (user == null) {
            return failed(1, "该手机号码未注册");
        }
        if (!takeCode(body)) {
            return failed(1, "验证码错误");
        }
        String password = newPassword(request, body);
        if (password == null) {
            return failed(1, "密码须为6至16位字母和数字组合");
        }
        user.password = password;
        return ok("密码重置成功").put("UserName", user.userName).put("UserID", user.userId).put("Token", newToken(user));
    }

    private JSONObject saveIdNumber(StubServer.Request request, JSONObject body, Account account) throws Exception {
        String idNumber;
        try {
            idNumber = decrypt(request, body.optString("Idnumber"));
        } catch (Exception e) {
            idNumber = "";
        }
        if (!validIdNumber(idNumber)) {
            return failed(1, "身份证号码无效");
        }
        account.data.put("Identity", new JSONObject().put("RealName", body.optString("Realname"))
                .put("IdNumber", idNumber).put("Email", body.optString("Email"))
                .put("Educationid", body.optString("Educationid")));
        return ok("成功").put("Content", "实名认证成功");
    }

    /** 15 digits, or 17 digits and the check character of the national ID number (weights 2^(17-i) mod 11). */
    static boolean validIdNumber(String id) {
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[0-9xX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    static JSONObject identity(Account account) {
        Object identity = account.data.get("Identity");
        return identity == null ? new JSONObject() : (JSONObject) identity;
    }

    static int has(Account account, String key) {
        return account.data.containsKey(key) ? 1 : 0;
    }

    private synchronized JSONObject handOutKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair client = generator.generateKeyPair();
        KeyPair server = generator.generateKeyPair();
        int version = ++lastVersion;
        keys.put(version, new Keys(client.getPublic(), server));
        String passkey = passkey(KEY_ID);
        return ok("成功").put("Version", version)
                .put("ClientPrivateKey", aes(passkey, base64(client.getPrivate().getEncoded())))
                .put("ServerPublicKey", aes(passkey, base64(server.getPublic().getEncoded())));
    }

    private Keys keysOf(StubServer.Request request) {
        return keys.get(Integer.valueOf(request.header("X-PPD-KEYVERSION")));
    }

    /** Body keys lower-cased and sorted, each followed by its value (the ExtraInfo objects as DICTIONARY). */
    static String signedText(JSONObject body) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String key : body.keySet()) {
            boolean extra = key.equalsIgnoreCase("extrainfo") || key.equalsIgnoreCase("extroinfo");
            sorted.put(key.toLowerCase(), extra ? DICTIONARY : String.valueOf(body.get(key)));
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(e.getKey()).append(e.getValue());
        }
        return text.toString();
    }

    static boolean verify(String text, String base64Sign, PublicKey key) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(text.getBytes());
            return signature.verify(Base64.getMimeDecoder().decode(base64Sign));
        } catch (Exception e) {
            return false;
        }
    }

    /** The AES key both sides derive from a key or app id: Base64, upper case, reversed, MD5, first 16. */
    static String passkey(String id) throws Exception {
        String reversed = new StringBuilder(Base64.getEncoder().encodeToString(id.getBytes()).toUpperCase())
                .reverse().toString();
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(reversed.getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b & 0xff));
        }
        return md5.toString().toUpperCase().substring(0, 16);
    }

    static String aes(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return base64(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static StubServer.Response reply(JSONObject json) throws Exception {
        return StubServer.Response.json(json).header("X-PPD-TIMESTAMP", String.valueOf(now()));
    }

    private static StubServer.Response refuse(String code) throws Exception {
        return new StubServer.Response(400, "application/json; charset=utf-8",
                failed(-1, code).toString().getBytes(StandardCharsets.UTF_8))
                .header("X-PPD-CODE", code).header("X-PPD-TIMESTAMP", String.valueOf(now()));
    }
}
