// Backend stand-in: the smaller controllers of the app's backend: LearnReport, UserFinance (teacher coins),
// Forecast, OrderBasic (article tips) and recharge (/api/<Controller>/<action>).
package backend;

import static backend.BackendServer.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class MiscApi {

    static void register(Map<String, Api> routes) {
        routes.put("/api/LearnReport/learnReportList", MiscApi::reportList);
        routes.put("/api/LearnReport/learnReport", MiscApi::report);
        routes.put("/api/UserFinance/userFinanceAdd", MiscApi::financeAdd);
        routes.put("/api/UserFinance/userFinance", MiscApi::ledger);
        routes.put("/api/recharge/getAccountDetail", MiscApi::ledger);
        routes.put("/api/Forecast/forecastAdd", MiscApi::forecastAdd);
        routes.put("/api/OrderBasic/orderBasicAdd", MiscApi::orderAdd);
    }

    static final List<JSONObject> FORECASTS = new ArrayList<>();
    static final List<JSONObject> ORDERS = new ArrayList<>();
    private static final String NOTIFY_URL = "http://www.prep-app.example:8080/api/OrderBasic/notify";

    static Object reportList(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : r.user().reports) if (o.optInt("isCollection") == 1) rows.add(0, o);
        return page(rows, r);
    }

    /** One of the user's reports, as a one-row array. */
    static Object report(Req r) {
        for (JSONObject o : r.user().reports)
            if (o.optInt("Id") == r.i("id", 0)) return new JSONArray().put(o);
        throw new Fail(1, "报告不存在");
    }

    /** A share reward (source 2): one coin into the ledger and the balance. */
    static Object financeAdd(Req r) throws Exception {
        User u = r.user();
        int money = r.i("money", 0);
        if (money != 1) throw new Fail(1, "金额错误");
        String note = r.i("source", 0) == 2 ? "分享奖励" : "活动奖励";
        u.remaining += money;
        u.ledger.add(0, new JSONObject().put("Id", u.ledger.size() + 1).put("createTime", now()).put("note", note)
                .put("money", "+" + money).put("source", r.i("source", 0)));
        return answer("+" + money + "教师币", new JSONObject().put("remaining", u.remaining));
    }

    static Object ledger(Req r) {
        return page(r.user().ledger, r);
    }

    /** The predicted score: the accuracy (0-100) carried over to a 150-point paper; kept as the user's target. */
    static Object forecastAdd(Req r) throws Exception {
        double fraction = Math.max(0, Math.min(100, r.d("fraction", 0)));
        int target = (int) Math.round(fraction * 1.5);
        FORECASTS.add(new JSONObject().put("userId", r.user == null ? 0 : r.user.id).put("typeId", r.s("typeId"))
                .put("fraction", fraction).put("target", target).put("createTime", now()));
        if (r.user != null) r.user.target = target;
        return new JSONObject().put("target", target);
    }

    /** Records an unpaid tip order and answers the fields the Alipay (1) or WeChat (2) payment call takes. */
    static Object orderAdd(Req r) throws Exception {
        User u = r.user();
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.s("orderAmount"));
        } catch (NumberFormatException e) {
            throw new Fail(1, "请输入正确的金额");
        }
        if (amount.compareTo(new BigDecimal("0.01")) < 0) throw new Fail(1, "打赏金额不能少于0.01元");
        if (amount.compareTo(new BigDecimal("10000")) > 0) throw new Fail(1, "打赏金额不能超过10000元");
        int type = r.i("orderType", 0);
        if (type != 1 && type != 2) throw new Fail(1, "请选择支付方式");
        JSONObject news = ConsultationApi.news(r.i("consultationId", 0));
        String tradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + sixDigits();
        ORDERS.add(new JSONObject().put("Id", ORDERS.size() + 1).put("out_trade_no", tradeNo).put("userId", u.id)
                .put("consultationId", news.optInt("Id")).put("orderAmount", amount.toPlainString()).put("orderType", type)
                .put("status", "unpaid").put("createTime", now()));
        String subject = "打赏：" + news.optString("title");
        if (type == 1) {
            String info = "partner=\"2088000000000000\"&out_trade_no=\"" + tradeNo + "\"&subject=\"" + subject
                    + "\"&total_fee=\"" + amount.setScale(2, RoundingMode.HALF_UP).toPlainString()
                    + "\"&notify_url=\"" + NOTIFY_URL + "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"";
            // The sign is a hex SHA-256 digest of the order string, not the RSA signature that
            // Alipay's mobile.securitypay.pay service checks, so Alipay would not accept this
            // order string.
            return answer("下单成功", new JSONObject().put("url", info).put("sign", digest("SHA-256", info)));
        }
        Map<String, String> p = new TreeMap<>();
        p.put("appid", "wx0000000000000000");
        p.put("body", subject);
        p.put("mch_id", "1900000000");
        p.put("nonce_str", Long.toHexString(RANDOM.nextLong()));
        p.put("out_trade_no", tradeNo);
        p.put("spbill_create_ip", "127.0.0.1");
        p.put("total_fee", amount.movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString());
        p.put("trade_type", "APP");
        p.put("notify_url", NOTIFY_URL);
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        // This follows WeChat Pay's v2 signing (keys in sorted order, then key=, MD5, upper case)
        // but uses a fixed key, appid and mch_id rather than a merchant's, so WeChat Pay would
        // reject it.
        JSONObject data = new JSONObject(p).put("sign", digest("MD5", s.append("key=stand-in").toString()).toUpperCase());
        return answer("下单成功", data);
    }

    private static String digest(String alg, String text) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(alg).digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
