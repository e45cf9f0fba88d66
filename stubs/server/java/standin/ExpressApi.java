// Stand-in server: the express paths of the app's server (express-mail numbers and their QR codes, parcels stored for members, signing and its extra fee), and the courier's side the app lacks.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import static standin.StoreApi.str;

/**
 * 描述：快递邮寄单号和取件（入库快件）接口。
 * 表 expressmails（ExpressOrderEntity 的字段）：expressmailId, memberId, expressmailSN, expressNo, status（1 待录入
 * 2 已录入 3 已过期 4 司机已签收 5 总仓已签收）, ctime, qrcode（二维码图片路径，图片在 state.files），
 * 录入后另有 logistics（[{time, context}]，新的在前）。
 * 表 expressmailStorages（SjEntity 的字段）：expressmailStorageId, memberId, expressmailStorageToCompanySN（快递单号）,
 * expressmailStorageForExpressName（快递公司）, expressmailStorageName（收件人）, expressmailStorageQrcode,
 * expressmailStatu（1 已入库 … 5 已签收 6 代签收）, addMoneyStatu（1 无附加费或已付 2 待付）, addMoney（元）, ctime，
 * 开过附加费支付凭据的另有 chargeSN（付款通知 standin/payNotify 付清并签收）。
 * 替身自有路径：standin/enterExpressmail（expressmailId, expressNumber）快递员录入，待录入转已录入；
 * standin/storeParcel（memberId, expressName, expressNumber, 可选 money 附加费）为会员入库一件快件。
 */
public class ExpressApi {

    static void register(final StandInServer s) {
        final State st = s.state;

        // 会员的邮寄单号，新的在前
        s.route("express/queryAllExpressmail", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject e : st.where("expressmails", "memberId", req.param("memberId", ""))) rows.add(0, view(e));
                return GoodsApi.pageVo(rows, req.intParam("pageNumber", 1), req.intParam("pageSize", 10));
            }
        });
        // 删除单号：只能删待录入的
        s.route("express/delExpressmail", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String id = req.param("expressmailId", "");
                if (id.isEmpty()) return LoginApi.result("isnull");
                if (!id.matches("\\d+")) return LoginApi.result("notNumber");
                JsonObject e = st.find("expressmails", "expressmailId", id);
                if (e == null || e.get("status").getAsInt() != 1) return LoginApi.result("fail");
                st.table("expressmails").remove(e);
                st.files.remove(e.get("qrcode").getAsString());
                return LoginApi.result("success");
            }
        });
        // 新的邮寄单号（ExpressMailActivity）：待录入，带二维码图片；会员不存在时为空对象
        s.route("express/addExpressmail", new StandInServer.Api() {
            @Override
            public Object handle(Req req) throws Exception {
                String memberId = req.param("memberId", "");
                if (st.find("members", "memberId", memberId) == null) return new JsonObject();
                int id = st.nextId();
                String sn = "YJ" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + id;
                JsonObject e = new JsonObject();
                e.addProperty("expressmailId", id);
                e.addProperty("memberId", Integer.parseInt(memberId));
                e.addProperty("expressmailSN", sn);
                e.add("expressNo", null);
                e.addProperty("status", 1);
                e.addProperty("ctime", LoginApi.now());
                e.addProperty("qrcode", qrCode(st, sn, sn));
                st.table("expressmails").add(e);
                return view(e);
            }
        });
        // 一个单号（NumberDetailsActivity）；没有时为空对象
        s.route("express/queryExpressmailById", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject e = st.find("expressmails", "expressmailId", req.param("expressmailId", ""));
                return e == null ? new JsonObject() : view(e);
            }
        });
        // 为会员入库的快件，新的在前
        s.route("wl/wlQueryForExpressmailStorag", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                List<JsonObject> rows = st.where("expressmailStorages", "memberId", req.param("memberId", ""));
                Collections.reverse(rows);
                return GoodsApi.pageVo(rows, req.intParam("pageNumber", 1), req.intParam("pageSize", 10));
            }
        });
        // 签收快件：有附加费的要先付
        s.route("wl/memberSignExpressmail", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String memberId = req.param("memberId", "");
                String id = req.param("expressmailStorageId", "");
                if (memberId.isEmpty() || id.isEmpty()) return LoginApi.result("valueNull");
                JsonObject p = parcel(st, memberId, id);
                if (p.has("success")) return p;
                if (p.get("addMoneyStatu").getAsInt() == 2) return LoginApi.result("addMoney");
                p.addProperty("expressmailStatu", 5);
                return LoginApi.result("success");
            }
        });
        // 附加费的支付凭据（payType 1 微信 2 支付宝），同下单的 charge
        s.route("wl/memberSignExpressmailAddMoney", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String memberId = req.param("memberId", "");
                String id = req.param("expressmailStorageId", "");
                if (memberId.isEmpty() || id.isEmpty()) return LoginApi.result("valueNull");
                JsonObject p = parcel(st, memberId, id);
                if (p.has("success")) return p;
                if (p.get("addMoneyStatu").getAsInt() != 2) return LoginApi.result("notAddMoney");
                String sn = "QS" + id + "_" + st.nextId();
                JsonObject charge = CartApi.charge(req.param("payType", ""), sn, p.get("addMoney").getAsDouble());
                if (charge == null) return LoginApi.result("fail");
                p.addProperty("chargeSN", sn);
                JsonObject r = LoginApi.result("success");
                r.add("charge", charge);
                return r;
            }
        });
        // 替身自有：快递员录入邮寄单号的快递单号，待录入转已录入
        s.route("standin/enterExpressmail", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String no = req.param("expressNumber", "").trim();
                JsonObject e = st.find("expressmails", "expressmailId", req.param("expressmailId", ""));
                if (no.isEmpty()) return LoginApi.result("valueNull");
                if (e == null) return LoginApi.result("notExist");
                if (e.get("status").getAsInt() != 1) return LoginApi.result("statusError");
                e.addProperty("expressNo", no);
                e.addProperty("status", 2);
                JsonArray steps = new JsonArray();
                steps.add(step(LoginApi.now(), "快递员已录入，快递单号" + no + "，等待发出"));
                steps.add(step(str(e, "ctime"), "已生成邮寄单号" + str(e, "expressmailSN")));
                e.add("logistics", steps);
                JsonObject r = LoginApi.result("success");
                r.add("expressmail", view(e));
                return r;
            }
        });
        // 替身自有：为会员入库一件快件，money 大于 0 时签收要付附加费
        s.route("standin/storeParcel", new StandInServer.Api() {
            @Override
            public Object handle(Req req) throws Exception {
                String memberId = req.param("memberId", "");
                String name = req.param("expressName", "").trim();
                String no = req.param("expressNumber", "").trim();
                JsonObject m = st.find("members", "memberId", memberId);
                if (name.isEmpty() || no.isEmpty()) return LoginApi.result("valueNull");
                if (m == null) return LoginApi.result("memberNotExist");
                int money = req.intParam("money", 0);
                int id = st.nextId();
                JsonObject p = new JsonObject();
                p.addProperty("expressmailStorageId", id);
                p.addProperty("memberId", Integer.parseInt(memberId));
                p.addProperty("expressmailStorageToCompanySN", no);
                p.addProperty("expressmailStorageForExpressName", name);
                p.addProperty("expressmailStorageName", str(m, "nickName").isEmpty() ? str(m, "account") : str(m, "nickName"));
                p.addProperty("expressmailStorageQrcode", qrCode(st, no, "parcel" + id));
                p.addProperty("expressmailStatu", 1);
                p.addProperty("addMoneyStatu", money > 0 ? 2 : 1);
                p.addProperty("addMoney", Math.max(money, 0));
                p.addProperty("ctime", LoginApi.now());
                st.table("expressmailStorages").add(p);
                JsonObject r = LoginApi.result("success");
                r.add("expressmailStorage", p.deepCopy());
                return r;
            }
        });
    }

    /**
     * 邮寄单号的物流（LogistcsInquiryVo）：LogisticsInquiryActivity 以 wlNumber=单号、wlCode=快递单号 查询；
     * 不是已录入的邮寄单号时为 null。供 wl/wlQuery 调用。
     */
    static JsonObject logistics(State st, String wlNumber, String wlCode) {
        JsonObject e = st.find("expressmails", "expressmailSN", wlNumber);
        if (e == null || !e.has("logistics") || !wlCode.equals(str(e, "expressNo"))) return null;
        JsonObject r = new JsonObject();
        r.add("data", e.getAsJsonArray("logistics").deepCopy());
        r.addProperty("expressNo", str(e, "expressNo"));
        return r;
    }

    /** 会员名下未签收的快件；否则为带 success 错误码的答复 */
    private static JsonObject parcel(State st, String memberId, String id) {
        if (st.find("members", "memberId", memberId) == null) return LoginApi.result("memberNotExist");
        JsonObject p = st.find("expressmailStorages", "expressmailStorageId", id);
        if (p == null || p.get("expressmailStatu").getAsInt() >= 5) return LoginApi.result("emsNotExist");
        if (!str(p, "memberId").equals(memberId)) return LoginApi.result("haveNoRight");
        return p;
    }

    /** 附加费的付款通知：开出此凭据的快件付清附加费并签收；没有时为 null */
    static JsonObject feePaid(State st, String sn) {
        JsonObject p = st.find("expressmailStorages", "chargeSN", sn);
        if (p == null || p.get("expressmailStatu").getAsInt() >= 5) return null;
        p.addProperty("addMoneyStatu", 1);
        p.addProperty("expressmailStatu", 5);
        return LoginApi.result("success");
    }

    /** 单号行的 ExpressOrderEntity 字段 */
    private static JsonObject view(JsonObject e) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"expressmailId", "expressmailSN", "expressNo", "status", "ctime", "qrcode"}) {
            v.add(k, e.get(k));
        }
        return v;
    }

    /** 用 zxing 把文字生成二维码 PNG，以 upload/qrcode/name.png 存入 state.files，返回该路径 */
    private static String qrCode(State st, String text, String name) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        String path = "upload/qrcode/" + name + ".png";
        st.files.put(path, bo.toByteArray());
        return path;
    }

    private static JsonObject step(String time, String context) {
        JsonObject s = new JsonObject();
        s.addProperty("time", time);
        s.addProperty("context", context);
        return s;
    }
}
