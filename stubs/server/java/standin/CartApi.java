// Stand-in server: the paths of one area of the app (cart, addresses, freight, balance, placing an order).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static standin.LoginApi.now;
import static standin.LoginApi.result;

/**
 * 描述：购物车、收货地址、运费、余额和下单。
 * 表 cartLines（GoodsApi 的 gwc/addShoppingCar 写入）：shoppingCarId, memberId, goodsbasicInfoId, storeId, goodsCount,
 * checkOrCance（1 选中 2 未选中）, retailOrWholesaleFlag（1 零售 2 批发）。
 * 表 addresses：shipaddressId, memberId, shippName, phoneNumber, province, city, county, detailAddress, defaultFlag（1 默认 2 否）。
 * 下单写入表 orders（键见 OrderApi）。
 */
public class CartApi {

    static void register(final StandInServer s) {
        final State st = s.state;

        // 购物车：按店铺分组，带店铺的包邮规则
        s.route("gwc/queryGoodsShoppingCar", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonArray out = new JsonArray();
                for (List<JsonObject> lines : groupByStore(st, req.param("memberId", ""))) {
                    JsonObject g = new JsonObject();
                    g.add("storeInfo", storeInfo(st, str(lines.get(0), "storeId")));
                    JsonArray items = new JsonArray();
                    for (JsonObject line : lines) items.add(lineView(st, line));
                    g.add("shoppingCarInfoGroupByStoreId", items);
                    out.add(g);
                }
                return out;
            }
        });

        // 数量加减：addOrReduce 1 加 2 减，不超库存、不低于起购量
        s.route("gwc/updateShoppingCar", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject line = st.find("cartLines", "shoppingCarId", req.param("shoppingCarId", ""));
                int n = req.intParam("goodsCount", 1);
                String way = req.param("addOrReduce", "");
                if (line == null || n <= 0 || !(way.equals("1") || way.equals("2"))) return result("fail");
                JsonObject v = lineView(st, line);
                int count = intOf(line, "goodsCount") + (way.equals("1") ? n : -n);
                int least = intOf(line, "retailOrWholesaleFlag") == 2 ? Math.max(1, intOf(v, "memberPriceMiniCount")) : 1;
                if (count > intOf(v, "stock") || count < least) return result("fail");
                line.addProperty("goodsCount", count);
                return result("success");
            }
        });

        // 选中或取消一项：checkOrCance 1 选中 2 取消
        s.route("gwc/checkOrCanceShoppingCarGoods", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject line = st.find("cartLines", "shoppingCarId", req.param("shoppingCarId", ""));
                String c = req.param("checkOrCance", "");
                if (line == null || !(c.equals("1") || c.equals("2"))) return result("fail");
                line.addProperty("checkOrCance", Integer.parseInt(c));
                return result("success");
            }
        });

        // 全选或全不选
        s.route("gwc/checkOrCanceAllShoppingCarGoods", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String memberId = req.param("memberId", "");
                String c = req.param("checkOrCance", "");
                if (memberId.isEmpty() || !(c.equals("1") || c.equals("2"))) return result("valueNull");
                List<JsonObject> lines = st.where("cartLines", "memberId", memberId);
                if (lines.isEmpty()) return result("fail");
                for (JsonObject line : lines) line.addProperty("checkOrCance", Integer.parseInt(c));
                return result("success");
            }
        });

        s.route("gwc/deleteShoppingCar", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject line = st.find("cartLines", "shoppingCarId", req.param("shoppingCarId", ""));
                if (line == null) return result("fail");
                st.table("cartLines").remove(line);
                return result("success");
            }
        });

        s.route("shipaddress/queryAddress", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                return State.array(st.where("addresses", "memberId", req.param("memberId", "")));
            }
        });

        // 保存地址：flag 1 新增，2 修改；defaultFlag 1 设为默认
        s.route("shipaddress/saveAddress", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String memberId = req.param("memberId", "");
                String flag = req.param("flag", "");
                String[] keys = {"shippName", "phoneNumber", "province", "city", "county", "detailAddress"};
                if (memberId.isEmpty() || st.find("members", "memberId", memberId) == null) return result("fail");
                for (String k : keys) {
                    if (req.param(k, "").trim().isEmpty()) return result("fail");
                }
                JsonObject a;
                if (flag.equals("1")) {
                    a = new JsonObject();
                    a.addProperty("shipaddressId", st.nextId());
                    a.addProperty("memberId", Integer.parseInt(memberId));
                    st.table("addresses").add(a);
                } else if (flag.equals("2")) {
                    a = st.find("addresses", "shipaddressId", req.param("shipaddressId", ""));
                    if (a == null || !memberId.equals(str(a, "memberId"))) return result("fail");
                } else {
                    return result("fail");
                }
                for (String k : keys) a.addProperty(k, req.param(k).trim());
                List<JsonObject> all = st.where("addresses", "memberId", memberId);
                if (req.param("defaultFlag", "").equals("1") || all.size() == 1) {
                    makeDefault(all, a);
                } else if (!a.has("defaultFlag")) {
                    a.addProperty("defaultFlag", 2);
                }
                return result("success");
            }
        });

        // 设为默认地址
        s.route("shipaddress/changeToDetail", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String memberId = req.param("memberId", "");
                JsonObject a = st.find("addresses", "shipaddressId", req.param("shipaddressId", ""));
                if (a == null || !memberId.equals(str(a, "memberId")) || !req.param("defaultFlag", "").equals("1")) {
                    return result("fail");
                }
                makeDefault(st.where("addresses", "memberId", memberId), a);
                return result("success");
            }
        });

        // 删除地址；删掉默认地址时第一条成为默认
        s.route("shipaddress/deleteAddress", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject a = st.find("addresses", "shipaddressId", req.param("shipaddressId", ""));
                if (a == null) return result("fail");
                st.table("addresses").remove(a);
                List<JsonObject> rest = st.where("addresses", "memberId", str(a, "memberId"));
                if (intOf(a, "defaultFlag") == 1 && !rest.isEmpty()) makeDefault(rest, rest.get(0));
                return result("success");
            }
        });

        // 运费：与购物车同序，每个店铺一项
        s.route("addOrder/queryFreight", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String memberId = req.param("memberId", "");
                JsonObject a = st.find("addresses", "shipaddressId", req.param("shipaddressId", ""));
                if (a == null || !memberId.equals(str(a, "memberId"))) return new JsonArray();
                return freights(st, memberId, str(a, "province"));
            }
        });

        s.route("memberBalance/getMemberBalanceByMemberId", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject m = st.find("members", "memberId", req.param("memberId", ""));
                if (m == null) return result("notExist");
                JsonObject r = result("success");
                r.addProperty("memberBalance", round2(num(m, BALANCE)));
                return r;
            }
        });

        // 下单：按店铺拆成订单，同一个 orderInfoAttributeSN
        s.route("addOrder/addOrderInfo", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                return addOrder(st, req);
            }
        });
    }

    /** 会员表中的余额字段 */
    static final String BALANCE = "memberBalance";

    static Object addOrder(State st, Req req) {
        String memberId = req.param("memberId", "");
        String payType = req.param("payType", "");
        JsonObject member = st.find("members", "memberId", memberId);
        JsonObject address = st.find("addresses", "shipaddressId", req.param("shipaddressId", ""));
        if (member == null || address == null || !memberId.equals(str(address, "memberId"))
                || !(payType.equals("1") || payType.equals("2"))) {
            return result("valueNull");
        }
        JsonArray sent;
        try {
            sent = JsonParser.parseString(req.param("jsonFreight", "")).getAsJsonArray();
        } catch (Exception e) {
            return result("jsonFreightIsNotJson");
        }
        String province = str(address, "province");
        List<List<JsonObject>> groups = groupByStore(st, memberId);
        JsonArray freights = freights(st, memberId, province);
        if (sent.size() != freights.size()) return result("jsonFreightIsNotExist");
        double total = 0;
        boolean any = false;
        for (int i = 0; i < groups.size(); i++) {
            double sentFreight = sent.get(i).isJsonObject() ? num(sent.get(i).getAsJsonObject(), "memberSubmitOrderSumFreight") : -1;
            double freight = num(freights.get(i).getAsJsonObject(), "memberSubmitOrderSumFreight");
            if (Math.abs(sentFreight - freight) > 0.001) return result("jsonFreightIsNotExist");
            for (JsonObject line : groups.get(i)) {
                if (intOf(line, "checkOrCance") != 1) continue;
                JsonObject v = lineView(st, line);
                if (intOf(v, "goodsbasicinfoFlag") != 1) return result("fail");
                if (intOf(v, "goodsCount") > intOf(v, "stock")) {
                    JsonObject r = result("underStock");
                    r.add("underStockGoodsInfo", v);
                    return r;
                }
                if (!inArea(v, address)) return result("tagNot");
                any = true;
            }
            total += subtotal(st, groups.get(i)) + freight;
        }
        if (!any) return result("fail");
        total = round2(total);
        try {
            if (Math.abs(Double.parseDouble(req.param("moblieSumPrice", "")) - total) > 0.011) return result("sumPriceDifferent");
        } catch (NumberFormatException e) {
            return result("valueNull");
        }
        boolean useBalance = req.param("balanceStatu", "").equals("Y");
        double balance = num(member, BALANCE);
        if (useBalance && balance <= 0) return result("balanceNull");

        // 建订单，去掉购物车中的这些商品并减库存
        String time = now();
        String attributeSN = "CXH" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + st.nextId();
        List<JsonObject> orders = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            JsonArray goods = new JsonArray();
            for (JsonObject line : groups.get(i)) {
                if (intOf(line, "checkOrCance") != 1) continue;
                JsonObject v = lineView(st, line);
                JsonObject g = st.find("goods", "goodsbasicInfoId", str(line, "goodsbasicInfoId"));
                g.addProperty("stock", intOf(g, "stock") - intOf(line, "goodsCount"));
                g.addProperty("salesCount", intOf(g, "salesCount") + intOf(line, "goodsCount"));
                v.addProperty("goodsSumPrice", round2(unitPrice(v) * intOf(v, "goodsCount")));
                goods.add(v);
                st.table("cartLines").remove(line);
            }
            if (goods.size() == 0) continue;
            JsonObject store = storeInfo(st, str(groups.get(i).get(0), "storeId"));
            double freight = num(freights.get(i).getAsJsonObject(), "memberSubmitOrderSumFreight");
            double goodsPrice = 0;
            for (JsonElement e : goods) goodsPrice += num(e.getAsJsonObject(), "goodsSumPrice");
            int id = st.nextId();
            JsonObject o = new JsonObject();
            o.addProperty("orderInfoId", id);
            o.addProperty("orderSN", attributeSN + "-" + (orders.size() + 1));
            o.addProperty("orderInfoAttributeSN", attributeSN);
            o.addProperty("addMemberId", Integer.parseInt(memberId));
            o.addProperty("storeId", intOf(store, "storeId"));
            o.addProperty("storeName", str(store, "storeName"));
            o.addProperty("storeTel", str(store, "tel"));
            o.addProperty("orderPrice", round2(goodsPrice + freight));
            o.addProperty("orderSumFreight", freight);
            o.addProperty("orderWhetherExemptionFromPostage", freight > 0 ? 2 : 1);
            o.addProperty("orderStatu", 1);
            o.addProperty("returnGoodsFlag", 0);
            o.addProperty("addTime", time);
            o.addProperty("shippName", str(address, "shippName"));
            o.addProperty("tel", str(address, "phoneNumber"));
            o.addProperty("shipaddress", str(address, "province") + str(address, "city") + str(address, "county") + str(address, "detailAddress"));
            o.addProperty("payMessage", req.param("payMessage", ""));
            o.addProperty("invoiceType", 0);
            o.addProperty("invoiceName", req.param("invoiceName", ""));
            o.addProperty("platform", req.param("platform", "1"));
            o.addProperty("payType", payType);
            o.addProperty("balancePaid", 0);
            o.addProperty("orderShareSumPrice", 0);
            o.add("orderandgoods", goods);
            st.table("orders").add(o);
            orders.add(o);
        }

        // 余额抵扣：逐单扣，抵满的订单即为已付款
        double due = total;
        if (useBalance) {
            double used = 0;
            for (JsonObject o : orders) used += payFromBalance(st, member, o);
            due = round2(total - used);
        }
        JsonObject r = result("success");
        r.addProperty("orderInfoAttributeSN", attributeSN);
        if (due > 0) r.add("charge", charge(payType, attributeSN, due));
        return r;
    }

    /** 用余额付一笔订单（尚欠的部分），返回用掉的金额；付清则订单转为待发货 */
    static double payFromBalance(State st, JsonObject member, JsonObject order) {
        double owe = round2(num(order, "orderPrice") - num(order, "balancePaid"));
        double use = round2(Math.min(owe, num(member, BALANCE)));
        if (use <= 0) return 0;
        member.addProperty(BALANCE, round2(num(member, BALANCE) - use));
        MemberApi.record(st, member, use, "3", "下单扣除");
        order.addProperty("balancePaid", round2(num(order, "balancePaid") + use));
        if (use >= owe) paid(order);
        return use;
    }

    /** 订单已付款：待发货 */
    static void paid(JsonObject order) {
        order.addProperty("orderStatu", 2);
        order.addProperty("paymentTime", now());
    }

    /**
     * 支付凭据：payType "1" 微信（WxPayDateEntity 的字段），"2" 支付宝（orderString）；其他为 null。
     * sn 为商户订单号，amount 为应付金额（元）。
     */
    public static JsonObject charge(String payType, String sn, double amount) {
        String money = String.format(Locale.US, "%.2f", amount);
        JsonObject c = new JsonObject();
        if ("2".equals(payType)) {
            String biz = "{\"out_trade_no\":\"" + sn + "\",\"total_amount\":\"" + money + "\",\"subject\":\"城乡惠订单\"}";
            try {
                // sign is a fixed word here, not the RSA signature over the sorted parameters that
                // an Alipay app-pay orderString carries.
                c.addProperty("orderString", "app_id=standin&method=alipay.trade.app.pay&charset=utf-8&timestamp="
                        + URLEncoder.encode(now(), "UTF-8") + "&biz_content=" + URLEncoder.encode(biz, "UTF-8") + "&sign=standin");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        } else if ("1".equals(payType)) {
            String nonce = Integer.toHexString((sn + money).hashCode());
            String time = "" + System.currentTimeMillis() / 1000;
            c.addProperty("appid", "YOUR_WX_APP_ID");
            c.addProperty("partnerid", "standin");
            c.addProperty("prepayid", "wx" + sn + "_" + money);
            c.addProperty("noncestr", nonce);
            c.addProperty("timestamp", time);
            // This sign is a string hash. WeChat Pay expects an MD5 or HMAC-SHA256 digest over the
            // sorted fields and the merchant key.
            c.addProperty("sign", Integer.toHexString((sn + nonce + time + money).hashCode()).toUpperCase(Locale.US));
        } else {
            return null;
        }
        return c;
    }

    /** 会员的购物车行按店铺分组（按加入顺序） */
    static List<List<JsonObject>> groupByStore(State st, String memberId) {
        List<List<JsonObject>> groups = new ArrayList<>();
        for (JsonObject line : st.where("cartLines", "memberId", memberId)) {
            List<JsonObject> group = null;
            for (List<JsonObject> g : groups) {
                if (str(g.get(0), "storeId").equals(str(line, "storeId"))) group = g;
            }
            if (group == null) {
                group = new ArrayList<>();
                groups.add(group);
            }
            group.add(line);
        }
        return groups;
    }

    /** 购物车行的商品信息：商品行（合并店铺字段）加上购物车的字段 */
    static JsonObject lineView(State st, JsonObject line) {
        JsonObject g = st.find("goods", "goodsbasicInfoId", str(line, "goodsbasicInfoId"));
        JsonObject v = g == null ? new JsonObject() : GoodsApi.goods(st, g);
        for (String k : new String[]{"shoppingCarId", "goodsbasicInfoId", "storeId", "goodsCount", "checkOrCance", "retailOrWholesaleFlag"}) {
            if (line.has(k)) v.add(k, line.get(k));
        }
        return v;
    }

    /** 店铺信息（StoreInfoEntity 的字段） */
    static JsonObject storeInfo(State st, String storeId) {
        JsonObject s = st.find("stores", "storeId", storeId);
        return s == null ? new JsonObject() : s.deepCopy();
    }

    /** 单价：零售价或批发（会员）价 */
    static double unitPrice(JsonObject v) {
        return intOf(v, "retailOrWholesaleFlag") == 1 || str(v, "goodsMemberPrice") == null ? num(v, "goodsPrice") : num(v, "goodsMemberPrice");
    }

    /** 选中商品的小计 */
    static double subtotal(State st, List<JsonObject> lines) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject line : lines) {
            if (intOf(line, "checkOrCance") != 1) continue;
            JsonObject v = lineView(st, line);
            sum = sum.add(BigDecimal.valueOf(unitPrice(v)).multiply(BigDecimal.valueOf(intOf(v, "goodsCount"))));
        }
        return sum.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** 每个店铺的运费（FreightForStoreAndMemberVo 的字段），与购物车分组同序 */
    static JsonArray freights(State st, String memberId, String province) {
        JsonArray out = new JsonArray();
        for (List<JsonObject> lines : groupByStore(st, memberId)) {
            JsonObject store = storeInfo(st, str(lines.get(0), "storeId"));
            double sub = subtotal(st, lines);
            double weight = 0;
            for (JsonObject line : lines) {
                if (intOf(line, "checkOrCance") == 1) weight += num(lineView(st, line), "goodsWeight") * intOf(line, "goodsCount");
            }
            int rule = intOf(store, "whetherExemptionFromPostage");
            String except = str(store, "specifiedProvinceExemptionFromPostage");
            boolean excepted = false;
            for (String p : except == null || province == null ? new String[0] : except.split(",")) {
                if (!p.trim().isEmpty() && province.startsWith(p.trim())) excepted = true;
            }
            double fee = store.has(FEE) ? num(store, FEE) : num(st.settings, FEE);
            double freight = fee;
            if (sub <= 0 || rule == 1 && !excepted
                    || rule == 2 && !excepted && sub >= num(store, "specifiedAmountExemptionFromPostage")) {
                freight = 0;
            }
            JsonObject f = new JsonObject();
            f.addProperty("storeId", intOf(store, "storeId"));
            f.addProperty("whetherExemptionFromPostage", rule);
            f.addProperty("specifiedAmountExemptionFromPostage", num(store, "specifiedAmountExemptionFromPostage"));
            f.addProperty("sumGoodsWeight", round2(weight));
            f.addProperty("sumFreight", fee);
            f.addProperty("memberSubmitOrderSumFreight", freight);
            f.addProperty("moneyToMember", 0.0);
            f.addProperty("moneyToStore", freight);
            f.addProperty("moneyToCompany", 0.0);
            f.addProperty("storeToHeadquarters", 0);
            out.add(f);
        }
        return out;
    }

    /** 店铺（或 settings）中每单运费的字段 */
    static final String FEE = "freight";

    /** 商品的配送范围（tag 1 区县 2 市 3 省）是否含收货地址 */
    static boolean inArea(JsonObject v, JsonObject address) {
        switch (intOf(v, "tag")) {
            case 1:
                return ("" + str(v, "countyText")).equals(str(address, "county"));
            case 2:
                return ("" + str(v, "cityText")).equals(str(address, "city"));
            case 3:
                return ("" + str(v, "provinceText")).equals(str(address, "province"));
            default:
                return true;
        }
    }

    static void makeDefault(List<JsonObject> all, JsonObject a) {
        for (JsonObject x : all) x.addProperty("defaultFlag", x == a ? 1 : 2);
    }

    static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static double num(JsonObject o, String k) {
        try {
            String v = str(o, k);
            return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int intOf(JsonObject o, String k) {
        return (int) num(o, k);
    }

    static double round2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
