// Stand-in server: the start-up and login paths of the app's server (login, SMS code, register, new password, service phone, version check, red packets).
// 表 members 每行: memberId, account, password, nickName, headportraiturl, memberBalance, lastLoginTime（为空即从未登录）；表 redPackets: memberId, packetType, orderInfoAttributeSN, receiveRedPacketMoney, receiveTime
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 描述：登录注册、客服电话、版本检查、红包接口。
 */
public class LoginApi {

    private static final Random random = new Random();

    static void register(final StandInServer s) {
        final State st = s.state;

        // 登录：成功时带会员信息、是否首次登录、购物车件数
        s.route("member/logining", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String account = req.param("account", "");
                String password = req.param("password", "");
                if (account.isEmpty() || password.isEmpty()) return result("isnull");
                JsonObject m = st.find("members", "account", account);
                if (m == null) return result("isnoexist");
                if (!m.get("password").getAsString().equals(password)) return result("fail");
                boolean first = !m.has("lastLoginTime") || m.get("lastLoginTime").isJsonNull();
                m.addProperty("lastLoginTime", now());
                JsonObject r = result("success");
                r.add("memberinfo", m.deepCopy());
                r.addProperty("firstLogin", first);
                r.addProperty("goodsCount", GoodsApi.cartCount(st, m.get("memberId").getAsString()));
                return r;
            }
        });
        // 短信验证码：App 自己比对，所以随机码直接返回；flag=updatePassword 为找回密码
        s.route("member/duanxinValidate", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String account = req.param("account", "");
                if (account.isEmpty()) return result("accountisnull");
                JsonObject m = st.find("members", "account", account);
                if ("updatePassword".equals(req.param("flag"))) {
                    if (!isMobile(account)) return result("notMobileNO");
                    if (m == null) return result("isnoexist");
                } else if (m != null) {
                    return result("isexist");
                }
                JsonObject r = result("success");
                r.addProperty("randCode", sendCode(st, account));
                return r;
            }
        });
        s.route("member/reg_f", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String account = req.param("account", "");
                String password = req.param("password", "");
                if (account.isEmpty() || password.isEmpty()) return result("isnull");
                if (!isMobile(account)) return result("fail");
                if (st.find("members", "account", account) != null) return result("isexist");
                addMember(st, account, password);
                return result("success");
            }
        });
        s.route("member/getPwd", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String account = req.param("account", "");
                String password = req.param("password", "");
                if (account.isEmpty() || password.isEmpty()) return result("isnull");
                if (!password.matches("[A-Za-z0-9]+")) return result("hasSpecial");
                if (!isMobile(account)) return result("notMobileNO");
                JsonObject m = st.find("members", "account", account);
                if (m == null) return result("fail");
                m.addProperty("password", password);
                return result("success");
            }
        });
        // 客服电话：JSON 字符串
        s.route("cxh/queryCxhTel", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                return new JsonPrimitive(st.setting("cxhTel"));
            }
        });
        // 版本检查：设置中的最新版本号大于 App 的 code 时返回更新说明和是否强制（force 2 为强制）
        s.route("version/isMobileVersionUpdate", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                int newest = st.settings.get("newestVersionCode").getAsInt();
                if (newest <= req.intParam("code", 0)) return result("notExist");
                JsonObject r = result("success");
                r.addProperty("details", st.setting("versionDetails"));
                r.addProperty("force", st.settings.get("versionForce").getAsInt());
                return r;
            }
        });
        // 可领红包数：packetType 3 新会员红包（领过即为 0），2 下单红包
        s.route("memberRedPacket/queryRedpacketByMemberId", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String memberId = req.param("memberId", "");
                String type = req.param("packetType", "");
                JsonObject r = result("success");
                String prefix = prefix(type);
                int left = 0;
                if (prefix != null && st.find("members", "memberId", memberId) != null
                        && !("3".equals(type) && received(st, memberId, type, null) != null)) {
                    left = st.settings.get(prefix + "Count").getAsInt();
                }
                r.addProperty("redPackSurplusCount", left);
                return r;
            }
        });
        // 领红包：在设置的金额范围内随机，记入会员余额；新会员红包每人一次，下单红包每个订单一次
        s.route("memberRedPacket/memberReceiveRedpacketByMemberId", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String memberId = req.param("memberId", "");
                String type = req.param("packetType", "");
                String sn = "2".equals(type) ? req.param("orderInfoAttributeSN", "") : null;
                if (memberId.isEmpty() || type.isEmpty() || "".equals(sn)) return result("valueNull");
                String prefix = prefix(type);
                if (prefix == null) return result("packetTypeError");
                JsonObject m = st.find("members", "memberId", memberId);
                if (m == null) return result("notExist");
                if (sn != null) {
                    // 下单红包只给会员已付款的订单（待发货、待收货、待评价、已完成）
                    boolean paid = false;
                    for (JsonObject o : st.where("orders", "addMemberId", memberId)) {
                        paid |= sn.equals(o.get("orderInfoAttributeSN").getAsString()) && o.get("orderStatu").getAsInt() >= 2;
                    }
                    if (!paid) return result("notExist");
                }
                if (received(st, memberId, type, sn) != null) return result("receiveExist");
                int left = st.settings.get(prefix + "Count").getAsInt();
                if (left <= 0) return result("redPacketReceiveFinish");
                double min = st.settings.get(prefix + "Min").getAsDouble();
                double max = st.settings.get(prefix + "Max").getAsDouble();
                BigDecimal money = new BigDecimal(min + random.nextDouble() * (max - min)).setScale(2, RoundingMode.DOWN);
                st.settings.addProperty(prefix + "Count", left - 1);
                m.addProperty("memberBalance", new BigDecimal(m.get("memberBalance").getAsString()).add(money).doubleValue());
                MemberApi.record(st, m, money.doubleValue(), "3".equals(type) ? "7" : "6", "红包");
                JsonObject p = new JsonObject();
                p.addProperty("memberId", m.get("memberId").getAsInt());
                p.addProperty("packetType", Integer.parseInt(type));
                p.addProperty("orderInfoAttributeSN", sn);
                p.addProperty("receiveRedPacketMoney", money.doubleValue());
                p.addProperty("receiveTime", now());
                st.table("redPackets").add(p);
                JsonObject r = result("success");
                r.addProperty("receiveRedPacketMoney", money.doubleValue());
                return r;
            }
        });
    }

    /** 红包类型对应的设置前缀 */
    private static String prefix(String type) {
        return "3".equals(type) ? "newMemberRedPacket" : "2".equals(type) ? "orderRedPacket" : null;
    }

    /** 已领的红包；下单红包按订单号区分 */
    private static JsonObject received(State st, String memberId, String type, String sn) {
        for (JsonObject p : st.where("redPackets", "memberId", memberId)) {
            if (p.get("packetType").getAsString().equals(type)
                    && (sn == null || sn.equals(p.get("orderInfoAttributeSN").getAsString()))) {
                return p;
            }
        }
        return null;
    }

    /** 发一条短信验证码：表 sms（account, randCode, sendTime），用户在手机上看到的验证码 */
    static String sendCode(State st, String account) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        JsonObject sms = new JsonObject();
        sms.addProperty("account", account);
        sms.addProperty("randCode", code);
        sms.addProperty("sendTime", now());
        st.table("sms").add(sms);
        return code;
    }

    static boolean isMobile(String account) {
        return account.matches("1\\d{10}");
    }

    /** 注册一个会员（余额 0） */
    public static JsonObject addMember(State st, String account, String password) {
        JsonObject m = new JsonObject();
        m.addProperty("memberId", st.nextId());
        m.addProperty("account", account);
        m.addProperty("password", password);
        m.addProperty("memberBalance", 0.0);
        st.table("members").add(m);
        return m;
    }

    static JsonObject result(String success) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        return r;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
