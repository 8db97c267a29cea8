/* Part of the stand-in for the app's own server (see AppServer): recharge orders, the bean exchange and the ranking lists. */
package server;

import static server.AppServer.Auth.REQUIRED;
import static server.AppServer.fail;
import static server.AppServer.map;
import static server.AppServer.ok;
import static server.AppServer.route;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters and answers follow the code that sends each request and the bean getters that read the
 * answer: AlipayResponse, WeChatResponse, HuaweiPayResponse, UserWalletResponse, CouponHttpResponse.
 * An order's sum and coins come from the price list (/pay/pay_cfg), not from what the app sends. No
 * payment service can reach this server, so no order is ever paid and paying adds no coins.
 */
final class PayApi {
    /** How many users a ranking list holds. */
    static final int RANK_SIZE = 20;
    /** The app ids the orders are made for (the app's own placeholders, as AppConfig has the WeChat one). */
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID", WX_MCH_ID = "YOUR_WECHAT_MCH_ID", ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";

    /** An order the server made for a user: what it costs, the coins paying it would give. */
    static final class Order {
        String id, channel, sign;
        int uid, fee, coins;
        long time;
    }

    private PayApi() {
    }

    static void register() {
        route("/pay/alipay_trade", REQUIRED, r -> order(r, "alipay"));
        route("/pay/newWxPay", REQUIRED, r -> order(r, "wechat"));
        route("/pay/huaweipay_trade", REQUIRED, r -> order(r, "huawei"));
        route("/pay/isverify", REQUIRED, PayApi::isVerify);
        route("/wallet/exchange_rate", REQUIRED, r -> ok(map("rate", r.store.exchangeRate, "cash_rate", 1.0 / r.store.rate)));
        route("/wallet/exchange", REQUIRED, PayApi::exchange);
        route("/rank/getrank", REQUIRED, PayApi::rank);
    }

    /**
     * total_fee (yuan, one of the price list's), [coin, roomid, paytype] -> an unpaid order of the channel:
     * alipay {sign_data (the order string for the Alipay SDK), sign}; wechat {return_msg, appid, mch_id,
     * prepay_id, nonce_str, timestamp, sign}; huawei {orderid, total_fee, coin}
     */
    static Map<String, Object> order(AppServer.Req r, String channel) {
        Map<?, ?> price = Store.byKey(r.store.priceList, "price", r.p("total_fee"));
        if (price == null) return fail("充值金额不正确");
        Store st = r.store;
        Order o = new Order();
        o.fee = Store.num(price.get("price"), 0);
        // the rebate pay_cfg shows: the first-pay price gives 50% more to a user who has not paid yet
        int rebate = !r.user.paid && o.fee == st.firstPay ? 50 : Store.num(price.get("rebate"), 0);
        o.coins = o.fee * st.rate + o.fee * st.rate * rebate / 100;
        o.uid = r.user.uid;
        o.channel = channel;
        o.time = System.currentTimeMillis();
        o.id = String.format("P%tY%<tm%<td%<tH%<tM%<tS%04d", o.time, st.orders.size() + 1);
        st.orders.add(o);
        if (channel.equals("alipay")) {
            String biz = String.format("{\"out_trade_no\":\"%s\",\"total_amount\":\"%d.00\",\"subject\":\"%d能量\",\"product_code\":\"QUICK_MSECURITY_PAY\"}",
                    o.id, o.fee, o.coins);
            String order = "app_id=" + ALIPAY_APP_ID + "&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                    + "&charset=utf-8&format=json&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + o.time / 1000 + "&version=1.0";
            o.sign = Store.digest("SHA-256", order + AppServer.SIGN_SECRET);
            return ok(map("sign_data", order + "&sign=" + o.sign, "sign", o.sign));
        }
        o.sign = Store.digest("SHA-256", o.id + AppServer.SIGN_SECRET);
        if (channel.equals("wechat")) {
            return ok(map("return_msg", "OK", "appid", WX_APP_ID, "mch_id", WX_MCH_ID, "prepay_id", "wx" + o.id,
                    "nonce_str", st.hex(16), "timestamp", "" + o.time / 1000, "sign", o.sign));
        }
        return ok(map("orderid", o.id, "total_fee", o.fee, "coin", o.coins));
    }

    /** [sign], content (the Alipay SDK's answer, naming out_trade_no) -> the user's order it names; never paid here */
    static Map<String, Object> isVerify(AppServer.Req r) {
        for (Order o : r.store.orders) {
            if (o.uid == r.user.uid && (o.sign.equals(r.p("sign")) || r.p("content").contains(o.id))) return fail("订单未支付");
        }
        return fail("订单不存在");
    }

    /** bean (a whole number) -> data {_mycoin, _mybean}: the beans become coins at the exchange rate */
    static Map<String, Object> exchange(AppServer.Req r) {
        Store.User u = r.user;
        int bean = Store.num(r.p("bean"), 0);
        int coin = (int) (bean * r.store.exchangeRate);
        if (bean <= 0 || coin <= 0) return fail("请输入正确的蜜友豆数量");
        if (bean > u.beans) return fail("蜜友豆不足");
        u.beans -= bean;
        u.coins += coin;
        u.convertRecords.add(0, map("time", String.format("%tF %<tR", System.currentTimeMillis()), "bean", bean, "coin", coin));
        return ok(map("_mycoin", u.coins, "_mybean", u.beans), "兑换成功");
    }

    /**
     * type rcost (who received most: the 女神 lists) or cost (who gave most: the 富豪 lists), daytype hour,
     * lasthour, day, week or month -> data {rank [{uid, nickname, appface, value}], my_value, my_rank (0 not
     * on the list), my_appface, show_score}: from the gifts given in that period, each worth its price x count
     */
    static Map<String, Object> rank(AppServer.Req r) {
        boolean received = r.p("type").equals("rcost");
        if (!received && !r.p("type").equals("cost")) return fail("榜单不存在");
        ZonedDateTime now = ZonedDateTime.now(AppServer.ZONE), hour = now.truncatedTo(ChronoUnit.HOURS), day = now.truncatedTo(ChronoUnit.DAYS);
        ZonedDateTime from, to = null;
        switch (r.p("daytype")) {
            case "hour": from = hour; break;
            case "lasthour": from = hour.minusHours(1); to = hour; break;
            case "day": from = day; break;
            case "week": from = day.with(DayOfWeek.MONDAY); break;
            case "month": from = day.withDayOfMonth(1); break;
            default: return fail("榜单不存在");
        }
        Map<Integer, Integer> values = new HashMap<>();
        for (Map<String, Object> g : r.store.sweet.gifts) {
            long time = (long) g.get("time");
            if (time < from.toInstant().toEpochMilli() || to != null && time >= to.toInstant().toEpochMilli()) continue;
            Map<?, ?> gift = ChatApi.giftOf(r.store, (int) g.get("giftid"));
            int value = (gift == null ? 0 : Store.num(gift.get("price"), 0)) * (int) g.get("giftnum");
            values.merge((int) g.get(received ? "to" : "from"), value, Integer::sum);
        }
        List<Map.Entry<Integer, Integer>> ranked = new ArrayList<>(values.entrySet());
        ranked.sort(Map.Entry.<Integer, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        List<Object> list = new ArrayList<>();
        int myRank = 0;
        for (Map.Entry<Integer, Integer> e : ranked.subList(0, Math.min(RANK_SIZE, ranked.size()))) {
            list.add(r.brief(r.store.user(e.getKey()), "value", e.getValue()));
            if (e.getKey() == r.user.uid) myRank = list.size();
        }
        return ok(map("rank", list, "my_value", values.getOrDefault(r.user.uid, 0), "my_rank", myRank,
                "my_appface", r.url(r.user.appface), "show_score", 1));
    }
}
