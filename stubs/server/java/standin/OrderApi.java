// Stand-in server: the paths of one area of the app (orders, returns, comments, logistics).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static standin.CartApi.intOf;
import static standin.LoginApi.now;
import static standin.LoginApi.result;
import static standin.CartApi.num;
import static standin.CartApi.str;

/**
 * 描述：订单。表 orders（CartApi 下单写入），一行一单（一个店铺），键即 OrderEntity / OrderDetailsVo 的字段：
 * orderInfoId, orderSN, orderInfoAttributeSN, addMemberId, storeId, orderPrice, orderSumFreight,
 * orderWhetherExemptionFromPostage, orderStatu（1 待付款 2 待发货 3 待收货 4 待评价 5 已完成），
 * returnGoodsFlag（0 无 1 已申请退货 2 已寄回 3 已退款）, addTime, paymentTime, deliverTime, receiptTime, shippName, tel,
 * shipaddress, payMessage, invoiceType, invoiceName, platform, storeTel, orderComment, orderandgoods（商品行）；
 * 另有替身自用的 storeName, payType, balancePaid, returnGoodsReason, returnGoodsExpressName, returnGoodsExpressON,
 * expressName, expressCode, expressNo, logistics（[{time, context}]，新的在前）。
 * 替身自有路径 standin/shipOrder（orderInfoId，可选 expressCode、expressNo）：商家发货，待发货转待收货；
 * standin/payNotify（sn）：支付平台通知已付款。
 */
public class OrderApi {

    static void register(final StandInServer s) {
        final State st = s.state;
        registerPayNotify(s);

        // 订单列表：orderStatu 0 全部，1-5 各状态（不含退货中的），6 退货/售后；新的在前，分页
        s.route("queryOrder/queryOrderInfoAndGoods", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                int type = req.intParam("orderStatu", 0);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject o : st.where("orders", "addMemberId", req.param("memberId", ""))) {
                    boolean returning = intOf(o, "returnGoodsFlag") != 0;
                    if (type == 0 || type == 6 && returning || type == intOf(o, "orderStatu") && !returning) rows.add(o);
                }
                Collections.reverse(rows);
                int page = Math.max(1, req.intParam("pageNumber", 1));
                int size = Math.max(1, req.intParam("pageSize", 10));
                JsonObject out = new JsonObject();
                out.add("list", State.page(rows, page, size));
                out.addProperty("pageNumber", page);
                out.addProperty("pageSize", size);
                out.addProperty("totalRow", rows.size());
                out.addProperty("lastPage", page * size >= rows.size());
                return out;
            }
        });

        // 订单详情：商品列表在 orderAndGoods 下
        s.route("queryOrder/queryOrderDetailsInfoAndGoods", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject o = st.find("orders", "orderInfoId", req.param("orderInfoId", ""));
                if (o == null) return new JsonObject();
                JsonObject d = o.deepCopy();
                d.add("orderAndGoods", d.get("orderandgoods"));
                return d;
            }
        });

        // 各状态的订单数（退货中的不计）
        s.route("queryOrder/queryCountOrderGroupByOrderStatuByMemberId", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                int[] counts = new int[6];
                for (JsonObject o : st.where("orders", "addMemberId", req.param("memberId", ""))) {
                    int statu = intOf(o, "orderStatu");
                    if (intOf(o, "returnGoodsFlag") == 0 && statu >= 1 && statu <= 5) counts[statu]++;
                }
                JsonArray out = new JsonArray();
                for (int i = 1; i <= 5; i++) {
                    if (counts[i] == 0) continue;
                    JsonObject c = new JsonObject();
                    c.addProperty("orderStatu", i);
                    c.addProperty("countOrder", counts[i]);
                    out.add(c);
                }
                return out;
            }
        });

        // 退货中（已申请或已寄回）的订单数
        s.route("queryOrder/queryCountOrderGroupByOrderReturnGoodsByMemberId", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                int n = 0;
                for (JsonObject o : st.where("orders", "addMemberId", req.param("memberId", ""))) {
                    int flag = intOf(o, "returnGoodsFlag");
                    if (flag == 1 || flag == 2) n++;
                }
                JsonObject r = result("success");
                r.addProperty("count", n);
                return r;
            }
        });

        // 待付款订单去支付：余额抵扣（balanceStatu Y），其余给支付凭据
        s.route("addOrder/pendingPaymentSubmit", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String payType = req.param("payType", "");
                String memberId = req.param("memberId", "");
                if (memberId.isEmpty() || req.param("orderInfoId", "").isEmpty() || !(payType.equals("1") || payType.equals("2"))) {
                    return result("valueNull");
                }
                JsonObject o = st.find("orders", "orderInfoId", req.param("orderInfoId"));
                if (o == null) return result("notExist");
                JsonObject member = st.find("members", "memberId", memberId);
                if (member == null || !memberId.equals(str(o, "addMemberId"))) return result("haveNoRight");
                if (intOf(o, "orderStatu") != 1) return result("notPendingPayment");
                if (req.param("balanceStatu", "").equals("Y")) {
                    if (num(member, CartApi.BALANCE) <= 0) return result("balanceNull");
                    CartApi.payFromBalance(st, member, o);
                    if (intOf(o, "orderStatu") == 2) return result("success");
                }
                o.addProperty("payType", payType);
                JsonObject r = result("success");
                r.add("charge", CartApi.charge(payType, str(o, "orderSN"), CartApi.round2(num(o, "orderPrice") - num(o, "balancePaid"))));
                return r;
            }
        });

        // 取消待付款订单：商品回到库存，已抵扣的余额退回，订单删除
        s.route("updateOrder/cancelOrderForMember", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject o = st.find("orders", "orderInfoId", req.param("orderInfoId", ""));
                if (o == null) return result("notExist");
                String memberId = req.param("memberId", "");
                JsonObject member = st.find("members", "memberId", memberId);
                if (member == null || !memberId.equals(str(o, "addMemberId"))) return result("memberAndOrderInfoNotExist");
                if (intOf(o, "orderStatu") != 1) return result("orderStatuError");
                for (JsonElement e : o.getAsJsonArray("orderandgoods")) {
                    JsonObject line = e.getAsJsonObject();
                    JsonObject g = st.find("goods", "goodsbasicInfoId", str(line, "goodsbasicInfoId"));
                    if (g == null) continue;
                    g.addProperty("stock", intOf(g, "stock") + intOf(line, "goodsCount"));
                    g.addProperty("salesCount", Math.max(0, intOf(g, "salesCount") - intOf(line, "goodsCount")));
                }
                member.addProperty(CartApi.BALANCE, CartApi.round2(num(member, CartApi.BALANCE) + num(o, "balancePaid")));
                st.table("orders").remove(o);
                return result("success");
            }
        });

        // 确认收货：待收货转待评价
        s.route("updateOrder/SHOrderForMember", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String memberId = req.param("memberId", "");
                if (memberId.isEmpty() || req.param("orderInfoId", "").isEmpty()) return result("requestNull");
                JsonObject o = st.find("orders", "orderInfoId", req.param("orderInfoId"));
                if (o == null) return result("notExist");
                if (!memberId.equals(str(o, "addMemberId"))) return result("memberAndOrderInfoNotExist");
                if (intOf(o, "orderStatu") != 3 || intOf(o, "returnGoodsFlag") != 0) return result("orderStatuError");
                o.addProperty("orderStatu", 4);
                o.addProperty("receiptTime", now());
                return result("success");
            }
        });

        // 申请退货：只限待收货的订单
        s.route("rgc/memberApplyReturnGoods", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String reason = req.param("returnGoodsReason", "").trim();
                if (req.param("memberId", "").isEmpty() || req.param("orderInfoId", "").isEmpty() || reason.isEmpty()) {
                    return result("valueNull");
                }
                JsonObject o = st.find("orders", "orderInfoId", req.param("orderInfoId"));
                if (o == null) return result("notExist");
                if (!owns(o, req)) return result("haveNoRight");
                if (intOf(o, "returnGoodsFlag") != 0) return result("exist");
                if (intOf(o, "orderStatu") != 3) return result("disableReturngood");
                o.addProperty("returnGoodsFlag", 1);
                o.addProperty("returnGoodsReason", reason);
                o.addProperty("returnGoodsApplyTime", now());
                return result("success");
            }
        });

        // 寄回退货：填快递公司和单号
        s.route("rgc/memberSubmitReturnGoods", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String name = req.param("returnGoodsExpressName", "").trim();
                String no = req.param("returnGoodsExpressON", "").trim();
                if (req.param("memberId", "").isEmpty() || req.param("orderInfoId", "").isEmpty() || name.isEmpty() || no.isEmpty()) {
                    return result("valueNull");
                }
                JsonObject o = st.find("orders", "orderInfoId", req.param("orderInfoId"));
                if (o == null) return result("notExist");
                if (!owns(o, req)) return result("haveNoRight");
                int flag = intOf(o, "returnGoodsFlag");
                if (flag == 0) return result("notMemberApplyReturnGoods");
                if (flag != 1) return result("exist");
                o.addProperty("returnGoodsFlag", 2);
                o.addProperty("returnGoodsExpressName", name);
                o.addProperty("returnGoodsExpressON", no);
                return result("success");
            }
        });

        // 评价：订单中每件商品各一条评论（表 comments，GoodsApi 的 pl/queryGoodsComment 读），订单转为已完成
        s.route("pl/addGoodsComment", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String memberId = req.param("goodsCommentMemberId", "");
                String content = req.param("goodsCommentContent", "").trim();
                int star = req.intParam("goodsCommentFraction", 0);
                if (memberId.isEmpty() || content.isEmpty() || star < 1 || star > 5) return result("valueNull");
                JsonObject o = st.find("orders", "orderInfoId", req.param("orderInfoId", ""));
                if (o == null || !memberId.equals(str(o, "addMemberId"))) return result("orderInfoNotExist");
                if (intOf(o, "orderStatu") != 4) return result("orderStatu");
                JsonObject member = st.find("members", "memberId", memberId);
                String nick = str(member, "nickName");
                if (nick == null || nick.isEmpty()) nick = str(member, "account");
                String time = now();
                for (JsonElement e : o.getAsJsonArray("orderandgoods")) {
                    JsonObject c = new JsonObject();
                    c.addProperty("goodsCommentId", st.nextId());
                    c.addProperty("goodsbasicInfoId", intOf(e.getAsJsonObject(), "goodsbasicInfoId"));
                    c.addProperty("nickName", nick);
                    c.addProperty("goodsCommentFraction", star);
                    c.addProperty("goodsCommentContent", content);
                    c.addProperty("goodsCommentTime", time);
                    c.addProperty("goodsCommentMemberId", Integer.parseInt(memberId));
                    c.addProperty("orderInfoId", intOf(o, "orderInfoId"));
                    st.table("comments").add(c);
                }
                o.addProperty("orderStatu", 5);
                o.addProperty("orderComment", star);
                return result("success");
            }
        });

        // 快递公司列表
        s.route("wl/wlQueryExpresscode", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                return State.array(st.table("expressCompanies"));
            }
        });

        // 按单号和快递公司编码查物流
        s.route("wl/wlQuery", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String no = req.param("wlNumber", "").trim();
                String code = req.param("wlCode", "");
                for (JsonObject o : st.where("orders", "expressNo", no)) {
                    if (code.equals(str(o, "expressCode"))) return logistics(o);
                }
                JsonObject em = ExpressApi.logistics(st, no, code);
                if (em != null) return em;
                return logistics(null);
            }
        });

        // 查一笔订单的物流
        s.route("wl/wlQueryForOrderInfoId", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject o = st.find("orders", "orderInfoId", req.param("orderInfoId", ""));
                if (o == null || !req.param("memberId", "").equals(str(o, "addMemberId"))) return logistics(null);
                if (!o.has("logistics")) {
                    JsonObject r = new JsonObject();
                    r.add("data", new JsonArray());
                    r.addProperty("reason", "订单还未发货");
                    return r;
                }
                return logistics(o);
            }
        });

        // 替身自有：商家发货（待发货转待收货），带快递公司、单号和物流进度
        s.route("standin/shipOrder", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject o = st.find("orders", "orderInfoId", req.param("orderInfoId", ""));
                if (o == null) return result("notExist");
                if (intOf(o, "orderStatu") != 2 || intOf(o, "returnGoodsFlag") != 0) return result("orderStatuError");
                List<JsonObject> companies = st.table("expressCompanies");
                JsonObject company = st.find("expressCompanies", "expressCode", req.param("expressCode", ""));
                if (company == null && !companies.isEmpty()) company = companies.get(0);
                if (company == null) return result("fail");
                String no = req.param("expressNo", "" + (9000000000L + st.nextId()));
                long t = System.currentTimeMillis();
                String city = "";
                JsonObject store = st.find("stores", "storeId", str(o, "storeId"));
                if (store != null && str(store, "cityText") != null) city = str(store, "cityText");
                JsonArray steps = new JsonArray();
                steps.add(step(t, "【" + city + "】快件已从" + city + "发出，准备发往" + str(o, "shipaddress")));
                steps.add(step(t - 3600000L, "【" + city + "】" + str(company, "expressName") + "快递员已揽收"));
                steps.add(step(t - 7200000L, "商家已发货，等待快递员揽收"));
                o.addProperty("orderStatu", 3);
                o.addProperty("deliverTime", now());
                o.addProperty("expressName", str(company, "expressName"));
                o.addProperty("expressCode", str(company, "expressCode"));
                o.addProperty("expressNo", no);
                o.add("logistics", steps);
                JsonObject r = result("success");
                r.addProperty("expressCode", str(company, "expressCode"));
                r.addProperty("expressNo", no);
                return r;
            }
        });
    }

    /** 替身自有：支付平台的付款通知，sn 为支付凭据中的订单号（orderInfoAttributeSN 或 orderSN），其待付款订单转为待发货；快件附加费的凭据号付清并签收该快件 */
    static void registerPayNotify(final StandInServer s) {
        final State st = s.state;
        s.route("standin/payNotify", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                // Alipay and WeChat Pay notifications are signed and carry the paid amount, which
                // the receiver verifies. This path takes only sn and checks neither. Every pending
                // order whose orderInfoAttributeSN or orderSN equals sn is marked paid.
                String sn = req.param("sn", "");
                JsonObject fee = ExpressApi.feePaid(st, sn);
                if (fee != null) return fee;
                int n = 0;
                for (JsonObject o : st.table("orders")) {
                    if (intOf(o, "orderStatu") == 1 && (sn.equals(str(o, "orderInfoAttributeSN")) || sn.equals(str(o, "orderSN")))) {
                        CartApi.paid(o);
                        n++;
                    }
                }
                if (n == 0) return result("notExist");
                JsonObject r = result("success");
                r.addProperty("count", n);
                return r;
            }
        });
    }

    /** 订单属于此会员和此店铺 */
    private static boolean owns(JsonObject o, Req req) {
        return req.param("memberId", "").equals(str(o, "addMemberId"))
                && (req.param("storeId", "").isEmpty() || req.param("storeId").equals(str(o, "storeId")));
    }

    /** 物流答复（LogistcsInquiryVo）：无此单时 data 为 null */
    private static JsonObject logistics(JsonObject o) {
        JsonObject r = new JsonObject();
        if (o == null) {
            r.add("data", null);
            r.addProperty("reason", "您查询的单号不存在或者暂无动向");
        } else {
            r.add("data", o.getAsJsonArray("logistics").deepCopy());
            r.addProperty("expressName", str(o, "expressName"));
            r.addProperty("expressNo", str(o, "expressNo"));
        }
        return r;
    }

    private static JsonObject step(long time, String context) {
        JsonObject s = new JsonObject();
        s.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)));
        s.addProperty("context", context);
        return s;
    }
}
