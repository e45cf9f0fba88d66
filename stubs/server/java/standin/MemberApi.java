// Stand-in server: the member paths of the app's server (balance records, withdrawals, WeChat/Alipay binding, SMS code, avatar, nickname, password).
// 表 balanceRecords: memberBalanceRecordId, memberId, memberBalanceRecordType(1..7), memberBalanceRecordMoney(正数), memberBalanceRecordTime, memberBalanceRecordNote
// 表 withdrawals: WithdrawlsHistoryEntity 的字段 + arriveTime；表 wxBindings: memberId, openid, wx_nickname, wx_headimgurl, wx_city
// 表 aliBindings: memberId, alipayUserId, alipayNickName, alipayAvatar, alipayCity（短信验证码记在 LoginApi 的表 sms）
package standin;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述：会员余额明细、提现、提现账户绑定、短信验证码、头像、昵称、密码接口。
 */
public class MemberApi {

    static void register(final StandInServer s) {
        final State st = s.state;

        // 余额明细：按类型筛选，新的在前，分页
        s.route("memberBalance/getMemberBalanceRecordByMemberId", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String type = req.param("memberBalanceRecordType", "");
                List<JsonObject> rows = new ArrayList<>();
                List<JsonObject> all = st.where("balanceRecords", "memberId", req.param("memberId", ""));
                for (int i = all.size() - 1; i >= 0; i--) {
                    if (type.isEmpty() || type.equals(all.get(i).get("memberBalanceRecordType").getAsString())) rows.add(all.get(i));
                }
                return GoodsApi.pageVo(rows, req.intParam("pageNumber", 1), req.intParam("pageSize", 10));
            }
        });
        // 提现设置：最低金额、手续费率、到账周期
        s.route("adminUser/queryCxhSetInfo", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                return st.settings.getAsJsonObject("cxhSetInfo").deepCopy();
            }
        });
        // 申请提现：2 微信 3 支付宝，检查绑定、起提金额和余额；扣余额，记一条提现扣除，按周期算到账时间
        s.route("memberBalance/memberBalanceWithdrawa", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String memberId = req.param("memberId", "");
                String type = req.param("withdrawaType", "");
                double money;
                try {
                    money = CartApi.round2(Double.parseDouble(req.param("withdrawaMoney", "")));
                } catch (NumberFormatException e) {
                    return LoginApi.result("valueNull");
                }
                if (memberId.isEmpty() || type.isEmpty() || money <= 0) return LoginApi.result("valueNull");
                JsonObject m = st.find("members", "memberId", memberId);
                if (m == null) return LoginApi.result("notExist");
                if (!type.equals("2") && !type.equals("3")) return LoginApi.result("withdrawaTypeError");
                JsonObject wx = st.find("wxBindings", "memberId", memberId);
                JsonObject ali = st.find("aliBindings", "memberId", memberId);
                if (type.equals("2") && wx == null) return LoginApi.result("notBingWx");
                if (type.equals("3") && ali == null) return LoginApi.result("notBingAli");
                JsonObject cfg = st.settings.getAsJsonObject("cxhSetInfo");
                if (money < cfg.get("memberWithdrawaStartMoney").getAsDouble()) return LoginApi.result("notWithdrawaStartMoney");
                if (money > CartApi.num(m, "memberBalance")) return LoginApi.result("MemberBalanceNotEnough");
                // 费率同 App 显示："0."+费率+"%"
                int rate = cfg.get(type.equals("2") ? "cashRateByWx" : "cashRateByAli").getAsInt();
                double fee = CartApi.round2(money * Double.parseDouble("0." + rate) / 100);
                long hours = cfg.get("withdrawCycle").getAsInt() == 1 ? 24 : 24L * cfg.get("withdrawNumberDays").getAsInt();
                m.addProperty("memberBalance", CartApi.round2(CartApi.num(m, "memberBalance") - money));
                JsonObject w = new JsonObject();
                w.addProperty("memberWithdrawaRecordId", st.nextId());
                w.addProperty("withdrawaMemberId", m.get("memberId").getAsInt());
                w.addProperty("withdrawaType", Integer.parseInt(type));
                w.addProperty("withdrawaNickName", type.equals("2") ? wx.get("wx_nickname").getAsString() : ali.get("alipayNickName").getAsString());
                w.addProperty("withdrawaInitialMoney", money);
                w.addProperty("withdrawaServiceChargeMoney", fee);
                w.addProperty("withdrawaMoney", CartApi.round2(money - fee));
                w.addProperty("withdrawaTime", LoginApi.now());
                w.addProperty("arriveTime", time(new Date(System.currentTimeMillis() + hours * 3600000L)));
                w.addProperty("withdrawaRecordStatu", 1);
                st.table("withdrawals").add(w);
                record(st, m, money, "4", type.equals("2") ? "提现到微信" : "提现到支付宝");
                return LoginApi.result("success");
            }
        });
        // 提现记录：到了到账时间的记为已到账；按申请日期筛选，新的在前，分页
        s.route("memberBalance/queryMemberWithdrawarecord", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String start = req.param("startTime", "");
                String end = req.param("endTime", "");
                String now = LoginApi.now();
                List<JsonObject> rows = new ArrayList<>();
                List<JsonObject> all = st.where("withdrawals", "withdrawaMemberId", req.param("memberId", ""));
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject w = all.get(i);
                    if (w.get("withdrawaRecordStatu").getAsInt() == 1 && w.get("arriveTime").getAsString().compareTo(now) <= 0) {
                        w.addProperty("withdrawaRecordStatu", 2);
                        w.addProperty("withdrawalsSusscesTime", w.get("arriveTime").getAsString());
                        w.addProperty("withdrawalsSusscesSn", "CXH" + w.get("memberWithdrawaRecordId").getAsString());
                    }
                    String day = w.get("withdrawaTime").getAsString().substring(0, 10);
                    if ((start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) rows.add(w);
                }
                return GoodsApi.pageVo(rows, req.intParam("pageNumber", 1), req.intParam("pageSize", 10));
            }
        });
        // 绑定状态
        s.route("memberBindWxOrAli/queryMemberBindWxOrAliStatu", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String memberId = req.param("memberId", "");
                JsonObject wx = st.find("wxBindings", "memberId", memberId);
                JsonObject ali = st.find("aliBindings", "memberId", memberId);
                JsonObject r = new JsonObject();
                r.addProperty("wxBindStatu", wx != null);
                r.addProperty("aliBindStatu", ali != null);
                if (wx != null) {
                    JsonObject info = new JsonObject();
                    info.add("wx_city", wx.get("wx_city"));
                    info.add("wx_nickname", wx.get("wx_nickname"));
                    info.add("wx_headimgurl", wx.get("wx_headimgurl"));
                    r.add("wxformemberInfo", info);
                }
                if (ali != null) {
                    JsonObject info = new JsonObject();
                    info.add("alipayAvatar", ali.get("alipayAvatar"));
                    info.add("alipayNickName", ali.get("alipayNickName"));
                    info.add("alipayCity", ali.get("alipayCity"));
                    r.add("alipayformemberInfo", info);
                }
                return r;
            }
        });
        // 绑定微信：微信授权的 code 换 openid（替身由 code 和会员算出），一个微信只能绑一个会员
        s.route("memberBindWxOrAli/updateMemberBindWx", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String memberId = req.param("memberId", "");
                String code = req.param("code", "");
                if (memberId.isEmpty() || code.isEmpty()) return LoginApi.result("valueNull");
                JsonObject m = st.find("members", "memberId", memberId);
                if (m == null) return LoginApi.result("fail");
                if (!code.startsWith("wx")) return LoginApi.result("getOpenIdFail");
                // The openid is computed locally as "o" plus the hex of the String hash of code,
                // "|" and member id, and any code that starts with "wx" is accepted. WeChat's
                // OAuth instead swaps the code at its own server for an openid fixed per WeChat
                // user and app. So in this stub the same WeChat user gets a different openid for
                // each code or member.
                String openid = "o" + Integer.toHexString((code + "|" + memberId).hashCode());
                JsonObject other = st.find("wxBindings", "openid", openid);
                if (other != null && !other.get("memberId").getAsString().equals(memberId)) return LoginApi.result("openIdExist");
                JsonObject b = st.find("wxBindings", "memberId", memberId);
                if (b == null) {
                    b = new JsonObject();
                    b.addProperty("memberId", m.get("memberId").getAsInt());
                    st.table("wxBindings").add(b);
                }
                b.addProperty("openid", openid);
                b.addProperty("wx_nickname", "微信用户" + openid.substring(openid.length() - 4));
                b.addProperty("wx_headimgurl", "http://127.0.0.1:" + StandInServer.PORT + "/upload/wx/" + openid + ".png");
                b.addProperty("wx_city", "南宁");
                return LoginApi.result("success");
            }
        });
        // 支付宝授权参数：App 交给 AuthTask.authV2
        s.route("queryMemberCommInfo/query_member_ali_AuthParams", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject r = new JsonObject();
                String memberId = req.param("memberId", "");
                r.addProperty("ali_auth_app_login", st.find("members", "memberId", memberId) == null ? null : aliAuthInfo(memberId));
                return r;
            }
        });
        // 绑定支付宝：auth_code 须是为该会员的授权参数签出的，换得支付宝用户号
        s.route("memberBindWxOrAli/updateMemberBindAli", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String memberId = req.param("memberId", "");
                String authCode = req.param("auth_code", "");
                if (memberId.isEmpty() || authCode.isEmpty()) return LoginApi.result("valueNull");
                JsonObject m = st.find("members", "memberId", memberId);
                // Alipay turns an auth_code into a user id through its own token exchange. This
                // stub accepts only "ali" plus the hex hash of this member's auth info string. The
                // result is one fixed code per member, with the user id "2088" plus that hash
                // derived here rather than issued by Alipay.
                String hash = Integer.toHexString(aliAuthInfo(memberId).hashCode());
                if (m == null || !authCode.equals("ali" + hash)) return LoginApi.result("fail");
                String userId = "2088" + hash;
                JsonObject other = st.find("aliBindings", "alipayUserId", userId);
                if (other != null && !other.get("memberId").getAsString().equals(memberId)) return LoginApi.result("aliUserIdExist");
                JsonObject b = st.find("aliBindings", "memberId", memberId);
                if (b == null) {
                    b = new JsonObject();
                    b.addProperty("memberId", m.get("memberId").getAsInt());
                    st.table("aliBindings").add(b);
                }
                b.addProperty("alipayUserId", userId);
                b.addProperty("alipayNickName", "支付宝用户" + hash.substring(Math.max(0, hash.length() - 4)));
                b.addProperty("alipayAvatar", "http://127.0.0.1:" + StandInServer.PORT + "/upload/ali/" + userId + ".png");
                b.addProperty("alipayCity", "南宁");
                return LoginApi.result("success");
            }
        });
        // 短信验证码：App 自己比对，随机码随答复返回
        s.route("sendDuanxin/sendDuanxin", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String account = req.param("account", "");
                if (account.isEmpty()) return LoginApi.result("accountisnull");
                if (!LoginApi.isMobile(account)) return LoginApi.result("notMobileNO");
                JsonObject r = LoginApi.result("success");
                r.addProperty("randCode", LoginApi.sendCode(st, account));
                return r;
            }
        });
        // 上传头像：文件存入 state.files，success 即头像相对路径
        s.route("upload/uploadsheadportrait", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                byte[] img = req.files.get("img");
                JsonObject m = st.find("members", "memberId", req.param("memberId", ""));
                if (img == null || img.length == 0 || m == null) return LoginApi.result("fail");
                String path = "upload/headportrait/" + m.get("memberId").getAsString() + "_" + st.nextId() + ".jpg";
                st.files.put(path, img);
                m.addProperty("headportraiturl", path);
                return LoginApi.result(path);
            }
        });
        s.route("member/editMemberInfo", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String nickName = req.param("nickName", "");
                if (req.param("memberId", "").isEmpty() || nickName.trim().isEmpty()) return LoginApi.result("isnull");
                JsonObject m = st.find("members", "memberId", req.param("memberId"));
                if (m == null) return LoginApi.result("fail");
                m.addProperty("nickName", nickName);
                return LoginApi.result("success");
            }
        });
        s.route("member/modifyPassword", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String oldPwd = req.param("oldPwd", "");
                String newPwd = req.param("newPwd", "");
                if (req.param("memberId", "").isEmpty() || oldPwd.isEmpty() || newPwd.isEmpty()) return LoginApi.result("isnull");
                JsonObject m = st.find("members", "memberId", req.param("memberId"));
                if (m == null) return LoginApi.result("fail");
                if (!m.get("password").getAsString().equals(oldPwd)) return LoginApi.result("error");
                m.addProperty("password", newPwd);
                return LoginApi.result("success");
            }
        });
    }

    /**
     * 记一条余额明细（不改余额，改余额的一方自己改）。type 为 BlanceActivity 的类型：
     * 1 推荐提成 2 系统赠送 3 下单扣除 4 提现扣除 5 商家分享红包 6 平台下单红包 7 平台注册红包；amount 记为正数
     */
    public static void record(State st, JsonObject member, double amount, String type, String note) {
        JsonObject r = new JsonObject();
        r.addProperty("memberBalanceRecordId", st.nextId());
        r.addProperty("memberId", member.get("memberId").getAsInt());
        r.addProperty("memberBalanceRecordType", Integer.parseInt(type));
        r.addProperty("memberBalanceRecordMoney", CartApi.round2(Math.abs(amount)));
        r.addProperty("memberBalanceRecordTime", LoginApi.now());
        r.addProperty("memberBalanceRecordNote", note);
        st.table("balanceRecords").add(r);
    }

    /** 会员的支付宝授权参数（target_id 按会员） */
    private static String aliAuthInfo(String memberId) {
        // The string names sign_type=RSA2 but carries no sign field. The info that Alipay's authV2
        // takes is signed by the merchant, which this stub does not do.
        return "apiname=com.alipay.account.auth&app_id=2016000000000000&app_name=mc&auth_type=AUTHACCOUNT"
                + "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=2088000000000000"
                + "&product_id=APP_FAST_LOGIN&scope=kuaijie&sign_type=RSA2&target_id=cxh" + memberId;
    }

    private static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }
}
