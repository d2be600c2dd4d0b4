/*
 * Stand-in for the loan gateways' money endpoints (part of EsbGateway and LegacyGateway): the loan
 * schedule, the user's detail and identity, bank list, bank-card binding with an SMS code, ID-card photo
 * upload (legacy multipart), the withdraw flow (rates, fee, SMS code, withdrawal, which opens a loan) and
 * its repayment (balance, bank withhold with fee and SMS code). State lives on each account's data:
 * "Amount" (seeded, or given by the evaluation), "Detail" (once saved, "DetailStatus" 2: in manual review),
 * "Cards", "Photos", "FaceAuthStatus", "Loan", "Balance"; "Repayment" (what GetUserWaitingRepaymentAmount shows) is kept from the loan. Banks and
 * loan terms come from the "loan" section of stubs/seed.json.
 */
package stubs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

final class MoneyEndpoints {
    /** Withdrawals above this amount need the SMS code. */
    static final double CODE_ABOVE = 500;

    private final EsbGateway gateway;
    /** The withhold code sent for each bank account id. */
    private final Map<String, String> withholdCodes = new ConcurrentHashMap<>();

    private MoneyEndpoints(EsbGateway gateway) {
        this.gateway = gateway;
    }

    static void esb(EsbGateway gateway) {
        MoneyEndpoints endpoints = new MoneyEndpoints(gateway);
        gateway.endpoint("/Lend/LoanService/LoanSchedule", false, (request, body, account) ->
                endpoints.schedule(account));
        gateway.endpoint("/PPDMobileBorrow/UserService/GetUserDetailByUserId", false, (request, body, account) ->
                endpoints.detail(account));
        gateway.endpoint("/PPDMobileBorrow/UserService/SaveUserDetail", false, (request, body, account) ->
                endpoints.saveDetail(body, account));
        gateway.endpoint("/BorrowApp/UserService/IdNumberAuth", false, endpoints::identity);
        gateway.endpoint("/BorrowApp/UserService/SaveNewUserData", false, (request, body, account) ->
                endpoints.otherInfo(body, account));
        gateway.endpoint("/PPDMobileBorrow/UserBankService/GetBankList", false, (request, body, account) ->
                EsbGateway.ok("成功").put("Content", seed().getJSONArray("banks")));
        gateway.endpoint("/PPDMobileBorrow/UserBankService/SendBindBankCardValidateCode", false, (request, body, account) ->
                endpoints.sendBindCode(body));
        gateway.endpoint("/PPDMobileBorrow/UserBankService/BindUserBankCard", false, (request, body, account) ->
                endpoints.bind(body, account));
        gateway.endpoint("/PPDMobileBorrow/UserBankService/GetUserWithholdBanks", false, (request, body, account) ->
                EsbGateway.ok("成功").put("Content", cards(account)));
        gateway.endpoint("/PPDMobileBorrow/AccountService/GetUserIsSurePublish", false, (request, body, account) ->
                endpoints.publish(account));
        gateway.endpoint("/BorrowApp/ListingService/Rates", false, (request, body, account) ->
                EsbGateway.ok("成功").put("Content", seed().getJSONArray("rates")));
        gateway.endpoint("/tradeforappapi/withdrawalservice/CalculateFee", false, (request, body, account) ->
                endpoints.fee(body));
        gateway.endpoint("/tradeforappapi/withdrawalservice/RequireMobileVerifyCode", false, (request, body, account) ->
                EsbGateway.ok("成功").put("Content", body.optDouble("Amount", 0) > CODE_ABOVE));
        gateway.endpoint("/tradeforappapi/withdrawalservice/SendMobileVerifyCode", false, (request, body, account) ->
                endpoints.gateway.sendCode(account.userName).put("Content", account.userName.substring(0, 3) + "****"
                        + account.userName.substring(7)));
        gateway.endpoint("/tradeforappapi/withdrawalservice/WithdrawalCash", false, (request, body, account) ->
                endpoints.withdraw(body, account));
        gateway.endpoint("/PPDMobileBorrow/RepaymentService/GetCurrentMonthRepayment", false, (request, body, account) ->
                endpoints.currentMonth(account));
        gateway.endpoint("/PPDMobileBorrow/UserService/GetAvailableBalance", false, (request, body, account) ->
                EsbGateway.ok("成功").put("Content", balance(account)));
        gateway.endpoint("/PPDMobileBorrow/UserBankService/CalculteWithholdFeeMoney", false, (request, body, account) ->
                EsbGateway.ok("成功").put("Content", money(withholdFee(body.optDouble("Amount")))));
        gateway.endpoint("/PPDMobileBorrow/UserBankService/SendWithholdProcessValidationCode", false, (request, body, account) ->
                endpoints.sendWithholdCode(body, account));
        gateway.endpoint("/PPDMobileBorrow/UserBankService/WithholdProcess", false, (request, body, account) ->
                endpoints.withhold(body, account));
        gateway.endpoint("/PPDMobileBorrow/RepaymentService/JustRepayment", false, (request, body, account) ->
                endpoints.repay(body, account));
    }

    static void legacy(LegacyGateway gateway) {
        gateway.endpoint("/api/userauth/uploadidcardphotos/2.0/", (request, account) -> {
            for (int i = 1; i <= 3; i++) {
                byte[] photo = request.files.get("photoBytes" + i);
                if (photo == null || photo.length == 0) {
                    return LegacyGateway.result("userauth-photo-0", "请上传身份证正面、反面和手持照片", "");
                }
            }
            account.data.put("Photos", new JSONObject().put("count", 3).put("time", EsbGateway.now()));
            return LegacyGateway.result("userauth-photo-1", "照片上传成功", "");
        });
    }

    static JSONObject seed() {
        return StubServer.get().seed("loan");
    }

    private JSONObject schedule(EsbGateway.Account account) throws Exception {
        JSONObject amount = (JSONObject) account.data.get("Amount");
        boolean evaluated = amount != null && amount.optDouble("CurrentAmount") > 0;
        JSONObject loan = (JSONObject) account.data.get("Loan");
        JSONObject detail = new JSONObject().put("EvaluateStatus", evaluated ? 1 : 2)
                .put("EvaluateTime", account.data.getOrDefault("EvaluateTime", ""))
                .put("LoanStatus", loan != null ? 2 : evaluated ? 1 : 0)
                .put("PreAuditStatus", loan != null ? 1 : 0).put("LastAuditStatus", loan != null ? 1 : 0)
                .put("CallbackStatus", 0);
        return EsbGateway.ok("成功").put("Content", new JSONObject().put("is_bind_bankcard", cards(account).length() > 0 ? 1 : 2)
                .put("is_fail_listing", 0).put("borrow_progress", loan != null ? "100" : "0")
                .put("LoanProcessDetail", detail));
    }

    private JSONObject detail(EsbGateway.Account account) throws Exception {
        JSONObject identity = EsbGateway.identity(account);
        JSONObject saved = (JSONObject) account.data.getOrDefault("Detail", new JSONObject());
        JSONObject content = new JSONObject().put("realname", identity.optString("RealName"))
                .put("idnumber", identity.optString("IdNumber")).put("isidnumberpass", identity.length() > 0 ? 1 : 0);
        for (String key : new String[] {"qq", "immediatecontentid", "othercontentid", "immediatecontentname",
                "immediatecontentphone", "othercontentname", "othercontentphone"}) {
            content.put(key, saved.optString(key));
        }
        for (String key : new String[] {"education", "marriage", "employmentstatus", "immediatecontenttype",
                "othercontenttype"}) {
            content.put(key, saved.optInt(key, -1));
        }
        return EsbGateway.ok("成功").put("Content", content);
    }

    private JSONObject saveDetail(JSONObject body, EsbGateway.Account account) throws Exception {
        for (String key : new String[] {"realname", "idnumber", "qq", "immediatecontentname", "immediatecontentphone",
                "othercontentname", "othercontentphone"}) {
            if (body.optString(key).isEmpty()) {
                return EsbGateway.failed(1, "请填写完整的个人信息");
            }
        }
        if (body.getString("immediatecontentphone").equals(body.getString("othercontentphone"))) {
            return EsbGateway.failed(1, "直属联系人与其他联系人手机号码重复");
        }
        JSONObject detail = new JSONObject(body.toString());
        for (String key : new String[] {"immediatecontentid", "othercontentid"}) {
            detail.put(key, body.optString(key).isEmpty() ? account.userId + key.charAt(0) : body.getString(key));
        }
        account.data.put("Detail", detail);
        account.data.put("DetailStatus", 2);
        if (!account.data.containsKey("Identity")) {
            account.data.put("Identity", new JSONObject().put("RealName", body.getString("realname"))
                    .put("IdNumber", body.getString("idnumber")));
        }
        return EsbGateway.ok("个人信息保存成功");
    }

    private JSONObject identity(StubServer.Request request, JSONObject body, EsbGateway.Account account) throws Exception {
        String idNumber;
        try {
            idNumber = gateway.decrypt(request, body.optString("IdNumber"));
        } catch (Exception e) {
            idNumber = "";
        }
        if (body.optString("RealName").isEmpty() || !EsbGateway.validIdNumber(idNumber)) {
            return EsbGateway.failed(1, "身份证号码无效");
        }
        JSONObject identity = EsbGateway.identity(account);
        account.data.put("Identity", identity.put("RealName", body.getString("RealName")).put("IdNumber", idNumber));
        return EsbGateway.ok("实名认证成功");
    }

    private JSONObject otherInfo(JSONObject body, EsbGateway.Account account) throws Exception {
        if (!body.optString("Email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return EsbGateway.failed(1, "邮箱格式不正确");
        }
        account.data.put("Marriage", body.getString("MarriageStatus"));
        account.data.put("City", new JSONObject().put("provinceId", body.getString("ProvinceId"))
                .put("cityId", body.getString("CityId")));
        account.data.put("Identity", EsbGateway.identity(account).put("Email", body.getString("Email"))
                .put("Educationid", body.getString("EducationId")));
        account.data.put("FaceAuthStatus", 1);
        return EsbGateway.ok("资料已完善");
    }

    private JSONObject sendBindCode(JSONObject body) throws Exception {
        if (!body.optString("BankCardNum").matches("\\d{16,19}") || bank(body.optString("BankId")) == null) {
            return EsbGateway.failed(1, "银行卡信息有误");
        }
        JSONObject sent = gateway.sendCode(body.getString("MobilePhone"));
        return sent.put("Content", sent.getString("ValidateCodeID"));
    }

    private JSONObject bind(JSONObject body, EsbGateway.Account account) throws Exception {
        JSONObject bank = bank(body.optString("BankId"));
        if (bank == null || !body.optString("BankCardNum").matches("\\d{16,19}")) {
            return EsbGateway.failed(1, "银行卡信息有误");
        }
        if (!gateway.takeCode(new JSONObject().put("ValidateCodeID", body.optString("WithholdBillNo"))
                .put("MobilePhone", body.optString("MobilePhone")).put("ValidateCode", body.optString("ValidateCode")))) {
            return EsbGateway.failed(1, "验证码错误");
        }
        JSONArray cards = cards(account);
        cards.put(new JSONObject().put("BankName", bank.getString("BankName")).put("BankCardNum", body.getString("BankCardNum"))
                .put("MobilePhone", body.getString("MobilePhone")).put("BankAccountId", account.userId + "0" + cards.length()));
        account.data.put("Cards", cards);
        return EsbGateway.ok("银行卡绑定成功");
    }

    private JSONObject publish(EsbGateway.Account account) throws Exception {
        boolean open = account.data.containsKey("Loan");
        return EsbGateway.ok("成功").put("Content", new JSONObject().put("Result", new JSONObject()
                .put("IsPublish", open ? 0 : 1).put("IsNotPublishMsg", open ? "您有一笔借款尚未还清，暂时无法再次借款" : "")
                .put("BindStatus", cards(account).length() > 0 ? 2 : 1).put("PhotoStatus", account.data.containsKey("Photos") ? 1 : 0)
                .put("FaceAuthStatus", account.data.getOrDefault("FaceAuthStatus", 1))));
    }

    /** Fee 2 % of the amount; the repayment of each month is the amount's share plus the term's monthly rate. */
    private JSONObject fee(JSONObject body) throws Exception {
        double amount = body.optDouble("Amount", 0);
        JSONObject rate = rate(body.optInt("Month"));
        if (rate == null || !(amount > 0)) {
            return EsbGateway.failed(1, "请输入借款金额并选择期限");
        }
        double fee = round(amount * 0.02);
        return EsbGateway.ok("成功").put("Content", new JSONObject().put("Fee", money(fee))
                .put("ArrivalAmount", money(amount - fee)).put("MonthRepayment", money(monthly(amount, rate))));
    }

    private JSONObject withdraw(JSONObject body, EsbGateway.Account account) throws Exception {
        double amount = body.optDouble("Amount", 0);
        JSONObject rate = rate(body.optInt("Month"));
        JSONObject credit = (JSONObject) account.data.get("Amount");
        if (account.data.containsKey("Loan")) {
            return EsbGateway.failed(1, "您有一笔借款尚未还清，暂时无法再次借款");
        }
        if (cards(account).length() == 0 || !account.data.containsKey("Photos")) {
            return EsbGateway.failed(1, "请先绑定银行卡并上传身份证照片");
        }
        if (rate == null || !(amount > 0) || credit == null || amount > credit.optDouble("CurrentUsableAmount")) {
            return EsbGateway.failed(1, "借款金额超出可用额度");
        }
        if (amount > CODE_ABOVE && !gateway.takeCode(new JSONObject().put("ValidateCodeID", body.optString("ValidateCodeID"))
                .put("MobilePhone", account.userName).put("ValidateCode", body.optString("ValidateCode")))) {
            return EsbGateway.failed(1, "验证码错误");
        }
        double fee = round(amount * 0.02);
        JSONObject loan = new JSONObject().put("LoanId", Integer.parseInt(account.userId) * 10 + 1).put("Amount", amount)
                .put("Months", rate.getInt("Month")).put("MonthRepayment", monthly(amount, rate)).put("Paid", 0)
                .put("WithdrawDate", day(new Date())).put("UserStatus", body.optString("UserStatus"));
        account.data.put("Loan", loan);
        credit.put("CurrentUsableAmount", credit.optDouble("CurrentUsableAmount") - amount)
                .put("WaittingPayAmount", round(monthly(amount, rate) * rate.getInt("Month")));
        refresh(account);
        return EsbGateway.ok("借款申请成功").put("Content", new JSONObject().put("LoanId", loan.getInt("LoanId"))
                .put("ArrivalAmount", money(amount - fee)).put("MonthRepayment", money(monthly(amount, rate))));
    }

    private JSONObject currentMonth(EsbGateway.Account account) throws Exception {
        JSONObject loan = (JSONObject) account.data.get("Loan");
        Date due = loan == null ? null : due(loan);
        if (due == null || days(due) > 31) {
            return EsbGateway.ok("成功").put("Content", new JSONObject().put("BorrowStatus", 0));
        }
        return EsbGateway.ok("成功").put("Content", new JSONObject().put("BorrowStatus", 4)
                .put("RepaymentMoney", round(loan.getDouble("MonthRepayment"))).put("CurrentListAmount", loan.getDouble("Amount"))
                .put("WithdrawDate", loan.getString("WithdrawDate")).put("CurrentIndex", loan.getInt("Paid") + 1)
                .put("TotalCount", loan.getInt("Months")).put("NextDate", day(due)).put("ServerDate", day(new Date()))
                .put("LoanId", loan.getInt("LoanId")));
    }

    private JSONObject sendWithholdCode(JSONObject body, EsbGateway.Account account) throws Exception {
        JSONObject card = card(account, body.optString("BankAccountId"));
        if (card == null) {
            return EsbGateway.failed(1, "请先绑定银行卡");
        }
        JSONObject sent = gateway.sendCode(card.getString("MobilePhone"));
        withholdCodes.put(card.getString("BankAccountId"), gateway.lastCode(card.getString("MobilePhone")));
        return sent;
    }

    /** The card pays the amount and the fee; the amount goes to the account's balance. */
    private JSONObject withhold(JSONObject body, EsbGateway.Account account) throws Exception {
        JSONObject card = card(account, body.optString("BankAccountId"));
        double amount = body.optDouble("Amount", 0);
        if (card == null || !(amount > 0)) {
            return EsbGateway.failed(1, "代扣信息有误");
        }
        if (!body.optString("ValidationCode").equals(withholdCodes.get(card.getString("BankAccountId")))) {
            return EsbGateway.failed(1, "验证码错误");
        }
        if (!money(withholdFee(amount)).equals(body.optString("Fee"))) {
            return EsbGateway.failed(1, "手续费有误，请重试");
        }
        withholdCodes.remove(card.getString("BankAccountId"));
        account.data.put("Balance", round(balance(account) + amount));
        return EsbGateway.ok("代扣成功").put("Content", "W" + System.currentTimeMillis());
    }

    /** Pays the due month from the balance; the last month closes the loan and frees its credit. */
    private JSONObject repay(JSONObject body, EsbGateway.Account account) throws Exception {
        JSONObject loan = (JSONObject) account.data.get("Loan");
        if (loan == null || loan.getInt("LoanId") != body.optInt("ListloanOrderId")) {
            return EsbGateway.failed(1, "没有待还的借款");
        }
        double money = body.optDouble("Money", 0);
        if (money < round(loan.getDouble("MonthRepayment"))) {
            return EsbGateway.failed(1, "还款金额不足本期应还");
        }
        if (balance(account) < money) {
            return EsbGateway.failed(1, "账户余额不足");
        }
        account.data.put("Balance", round(balance(account) - money));
        loan.put("Paid", loan.getInt("Paid") + 1);
        JSONObject credit = (JSONObject) account.data.get("Amount");
        credit.put("WaittingPayAmount", round(Math.max(0, credit.optDouble("WaittingPayAmount") - money)));
        if (loan.getInt("Paid") == loan.getInt("Months")) {
            account.data.remove("Loan");
            credit.put("CurrentUsableAmount", credit.optDouble("CurrentUsableAmount") + loan.getDouble("Amount"));
        }
        refresh(account);
        return EsbGateway.ok("还款成功").put("Content", money(money));
    }

    /** What GetUserWaitingRepaymentAmount shows: the loan's unpaid month when it falls due within a month. */
    private static void refresh(EsbGateway.Account account) throws Exception {
        JSONObject loan = (JSONObject) account.data.get("Loan");
        Date due = loan == null ? null : due(loan);
        long days = due == null ? Long.MAX_VALUE : days(due);
        account.data.put("Repayment", days > 31 ? new JSONObject().put("IsHasWaitingPaymentAmount", 0) : new JSONObject()
                .put("IsHasWaitingPaymentAmount", 1).put("RepaymentDays", days)
                .put("RepaymentMoney", money(loan.getDouble("MonthRepayment"))));
    }

    private static Date due(JSONObject loan) throws Exception {
        Calendar date = Calendar.getInstance();
        date.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(loan.getString("WithdrawDate")));
        date.add(Calendar.MONTH, loan.getInt("Paid") + 1);
        return loan.getInt("Paid") < loan.getInt("Months") ? date.getTime() : null;
    }

    /** Days from today to the due date. */
    private static long days(Date due) throws Exception {
        Date today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day(new Date()));
        return TimeUnit.MILLISECONDS.toDays(due.getTime() - today.getTime());
    }

    private static JSONArray cards(EsbGateway.Account account) {
        return (JSONArray) account.data.getOrDefault("Cards", new JSONArray());
    }

    private static JSONObject card(EsbGateway.Account account, String bankAccountId) throws Exception {
        JSONArray cards = cards(account);
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("BankAccountId").equals(bankAccountId)) {
                return cards.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject bank(String id) throws Exception {
        JSONArray banks = seed().getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("BankId").equals(id)) {
                return banks.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject rate(int month) throws Exception {
        JSONArray rates = seed().getJSONArray("rates");
        for (int i = 0; i < rates.length(); i++) {
            if (rates.getJSONObject(i).getInt("Month") == month) {
                return rates.getJSONObject(i);
            }
        }
        return null;
    }

    private static double monthly(double amount, JSONObject rate) throws Exception {
        return round(amount / rate.getInt("Month") + amount * rate.getDouble("Rate"));
    }

    /** 0.5 % of the amount, at least 1 yuan. */
    private static double withholdFee(double amount) {
        return Math.max(1, round(amount * 0.005));
    }

    private static double balance(EsbGateway.Account account) {
        return ((Number) account.data.getOrDefault("Balance", 0)).doubleValue();
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
