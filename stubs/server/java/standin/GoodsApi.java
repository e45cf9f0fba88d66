// Stand-in server: the goods paths of the app's server (home feed, categories, goods lists and details, comments, add to cart, favourites, goods web pages).
// 表 cartLines 每行: shoppingCarId, memberId, goodsbasicInfoId, storeId, goodsCount, checkOrCance(1选中 2未选), retailOrWholesaleFlag(1零售 2批发), shareMemberId；商品其余字段用 GoodsApi.goods(state, 商品行) 合并
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 描述：商品相关接口：广告、分类、热门、搜索、分类商品、详情、评论、加入购物车、收藏、溯源和分享页面。
 */
public class GoodsApi {

    static void register(final StandInServer s) {
        final State st = s.state;

        s.route("gg/queryAdvertisingList", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                return State.array(st.table("adverts"));
            }
        });
        s.route("fl/queryGoodsCateGoryForOne", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                return State.array(st.where("categories", "goodscategoryPId", "0"));
            }
        });
        s.route("fl/queryGoodsCateGoryWhereGoodsCateGoryPId", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                return State.array(st.where("categories", "goodscategoryPId", req.param("pid", "")));
            }
        });
        // 热门商品：在售商品按销量
        s.route("sp/indexHotGoods", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                List<JsonObject> rows = onSale(st);
                sort(rows, "sales", "1");
                return pageVo(goods(st, rows), req.intParam("pageNumber", 1), req.intParam("pageSize", 10));
            }
        });
        // 关键字搜索：商品名、产地或店铺名包含关键字
        s.route("search/searchGoodsForIndex", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String key = req.param("searchContent", "").trim();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject g : onSale(st)) {
                    JsonObject store = st.find("stores", "storeId", g.get("storeId").getAsString());
                    if (g.get("goodInfoName").getAsString().contains(key) || g.get("goodSource").getAsString().contains(key)
                            || (store != null && store.get("storeName").getAsString().contains(key))) {
                        rows.add(g);
                    }
                }
                sort(rows, req.param("tagName", "new"), req.param("tag", "1"));
                return pageVo(goods(st, rows), req.intParam("pageNumber", 1), req.intParam("pageSize", 10));
            }
        });
        // 分类商品：该分类及其子分类下的在售商品
        s.route("sp/queryGoodsForGoodsCateGory", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String cateId = req.param("goodsCateGoryId", "");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject g : onSale(st)) {
                    String gc = g.get("goodscategoryId").getAsString();
                    JsonObject cate = st.find("categories", "goodscategoryId", gc);
                    if (gc.equals(cateId) || (cate != null && cate.get("goodscategoryPId").getAsString().equals(cateId))) {
                        rows.add(g);
                    }
                }
                sort(rows, req.param("tagName", "new"), req.param("tag", "1"));
                return pageVo(goods(st, rows), req.intParam("pageNumber", 1), req.intParam("pageSize", 10));
            }
        });
        // 商品详情：人气加一；收藏状态、最新评论、同类推荐
        s.route("sp/queryGoodsForDetails", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject out = new JsonObject();
                JsonObject g = st.find("goods", "goodsbasicInfoId", req.param("goodsbasicInfoId", ""));
                if (g == null) return out;
                g.addProperty("openDetail", g.get("openDetail").getAsInt() + 1);
                out.add("goodsDetials", goods(st, g));
                JsonArray pics = new JsonArray();
                for (JsonObject p : st.where("goodsPics", "goodsbasicInfoId", g.get("goodsbasicInfoId").getAsString())) {
                    JsonObject pic = new JsonObject();
                    pic.add("goodsDetailsPic", p.get("goodsDetailsPic"));
                    pics.add(pic);
                }
                out.add("goodsAllPic", pics);
                out.addProperty("collectionStatu", collection(st, req.param("memberId", ""), g.get("goodsbasicInfoId").getAsString()) != null);
                out.add("goodsCommentNew", pageVo(comments(st, g.get("goodsbasicInfoId").getAsString()), 1, 2));
                // 推荐：同一大类的其他在售商品，最多 4 个
                JsonArray rec = new JsonArray();
                String top = topCategory(st, g.get("goodscategoryId").getAsString());
                for (JsonObject o : onSale(st)) {
                    if (rec.size() < 4 && o != g && top.equals(topCategory(st, o.get("goodscategoryId").getAsString()))) {
                        rec.add(goods(st, o));
                    }
                }
                out.add("goodsdetailsForRecommend", rec);
                return out;
            }
        });
        s.route("tgF/getTestgoodsdetailspicList", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                return State.array(st.where("testGoodsPics", "testgoodsId", req.param("testGoodsId", "")));
            }
        });
        s.route("pl/queryGoodsComment", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                return pageVo(comments(st, req.param("goodsbasicInfoId", "")),
                        req.intParam("pageNumber", 1), req.intParam("pageSize", 15));
            }
        });
        // 加入购物车 addStatu=1；立即购买 addStatu=2：只留这一行选中，数量为所买数量
        s.route("gwc/addShoppingCar", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject g = st.find("goods", "goodsbasicInfoId", req.param("goodsbasicInfoId", ""));
                String memberId = req.param("memberId", "");
                if (g == null || g.get("goodsbasicinfoFlag").getAsInt() != 1) return result(st, "goodsInfoNotExist", memberId);
                if (st.find("members", "memberId", memberId) == null) return result(st, "fail", memberId);
                String shareId = req.param("shareMemberId", "");
                if (!shareId.isEmpty() && st.find("members", "memberId", shareId) == null) {
                    return result(st, "memberInfoNotExist", memberId);
                }
                int count = req.intParam("goodsCount", 1);
                String flag = req.param("retailOrWholesaleFlag", "1");
                boolean buyNow = "2".equals(req.param("addStatu", "1"));
                if (count < 1) return result(st, "fail", memberId);
                List<JsonObject> lines = st.where("cartLines", "memberId", memberId);
                JsonObject line = null;
                for (JsonObject l : lines) {
                    if (l.get("goodsbasicInfoId").getAsString().equals(g.get("goodsbasicInfoId").getAsString())
                            && l.get("retailOrWholesaleFlag").getAsString().equals(flag)) {
                        line = l;
                    }
                }
                if (line != null && !buyNow) return result(st, "exist", memberId);
                if (count > g.get("stock").getAsInt()) return result(st, "underStock", memberId);
                if (buyNow) {
                    for (JsonObject l : lines) l.addProperty("checkOrCance", 2);
                }
                if (line == null) {
                    line = new JsonObject();
                    line.addProperty("shoppingCarId", st.nextId());
                    line.addProperty("memberId", Integer.parseInt(memberId));
                    line.add("goodsbasicInfoId", g.get("goodsbasicInfoId"));
                    line.add("storeId", g.get("storeId"));
                    line.addProperty("retailOrWholesaleFlag", Integer.parseInt(flag));
                    line.addProperty("shareMemberId", shareId);
                    st.table("cartLines").add(line);
                }
                line.addProperty("goodsCount", count);
                line.addProperty("checkOrCance", 1);
                return result(st, "success", memberId);
            }
        });
        s.route("collection/addMemberCollection", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String memberId = req.param("memberId", "");
                JsonObject g = st.find("goods", "goodsbasicInfoId", req.param("goodsbasicInfoId", ""));
                if (g == null || st.find("members", "memberId", memberId) == null) return result(st, "requestNull", null);
                if (collection(st, memberId, g.get("goodsbasicInfoId").getAsString()) != null) return result(st, "exist", null);
                JsonObject c = new JsonObject();
                c.addProperty("collectionId", st.nextId());
                c.addProperty("memberId", Integer.parseInt(memberId));
                c.add("goodsbasicInfoId", g.get("goodsbasicInfoId"));
                c.add("storeId", g.get("storeId"));
                st.table("collections").add(c);
                return result(st, "success", null);
            }
        });
        // 收藏列表：新收藏在前
        s.route("collection/queryMemberCollection", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : st.where("collections", "memberId", req.param("memberId", ""))) {
                    JsonObject g = st.find("goods", "goodsbasicInfoId", c.get("goodsbasicInfoId").getAsString());
                    if (g == null) continue;
                    JsonObject row = goods(st, g);
                    row.add("collectionId", c.get("collectionId"));
                    rows.add(0, row);
                }
                return pageVo(rows, req.intParam("pageNumber", 1), req.intParam("pageSize", 10));
            }
        });
        s.route("collection/removeMemberCollection", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject c = st.find("collections", "collectionId", req.param("collectionId", ""));
                if (c == null) return result(st, "fail", null);
                st.table("collections").remove(c);
                return result(st, "success", null);
            }
        });
        // 商品溯源页（ScanFromActivity 的 WebView）
        s.route("tgF/gogo", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject g = st.find("goods", "goodsbasicInfoId", req.param("testGoodsId", ""));
                if (g == null) return "<html><body><p>没有该商品的溯源信息</p></body></html>";
                JsonObject v = goods(st, g);
                StringBuilder b = new StringBuilder();
                b.append("<html><head><meta charset='utf-8'><title>商品溯源</title></head><body>")
                        .append("<h3>").append(text(v, "goodInfoName")).append("</h3>")
                        .append("<p>产地：").append(text(v, "goodSource")).append("</p>")
                        .append("<p>商家：").append(text(v, "storeName")).append("（").append(text(v, "provinceText"))
                        .append(text(v, "cityText")).append(text(v, "countyText")).append("）</p>")
                        .append("<p>商品编码：").append(text(v, "goodInfoCode")).append("</p>");
                for (JsonObject p : st.where("testGoodsPics", "testgoodsId", text(v, "goodsbasicInfoId"))) {
                    b.append("<p>").append(text(p, "miaoshu")).append("</p><img src='/").append(text(p, "testgoodsdetailspic")).append("'/>");
                }
                return b.append("</body></html>").toString();
            }
        });
        // 微信分享出去的商品页
        s.route("wxShare/share", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject g = st.find("goods", "goodsbasicInfoId", req.param("shareGoods", ""));
                if (g == null) return "<html><body><p>商品不存在</p></body></html>";
                JsonObject v = goods(st, g);
                return "<html><head><meta charset='utf-8'><title>" + text(v, "goodInfoName") + "</title></head><body>"
                        + "<img src='/" + text(v, "goodPic") + "'/><h3>" + text(v, "goodInfoName") + "</h3>"
                        + "<p>￥" + text(v, "goodsPrice") + "/" + text(v, "goodUnit") + "，规格：" + text(v, "goodUcode") + "</p>"
                        + "<p>产地：" + text(v, "goodSource") + "，" + text(v, "storeName") + "</p>"
                        + "<p>下载城乡惠App，推荐人：" + req.param("shareMember", "") + "</p></body></html>";
            }
        });
    }

    /** 商品行的副本，合并店铺名、所在地区和包邮规则 */
    static JsonObject goods(State st, JsonObject g) {
        JsonObject v = g.deepCopy();
        JsonObject store = st.find("stores", "storeId", g.get("storeId").getAsString());
        if (store != null) {
            String[] keys = {"storeName", "provinceText", "cityText", "countyText",
                    "whetherExemptionFromPostage", "specifiedAmountExemptionFromPostage"};
            for (String k : keys) v.add(k, store.get(k));
        }
        return v;
    }

    /** 商品行都换成合并了店铺字段的副本 */
    static List<JsonObject> goods(State st, List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : rows) out.add(goods(st, g));
        return out;
    }

    /** 分页对象：list、pageNumber、pageSize、totalRow、totalPage、firstPage、lastPage */
    static JsonObject pageVo(List<JsonObject> rows, int pageNumber, int pageSize) {
        JsonObject vo = new JsonObject();
        int totalPage = pageSize <= 0 ? 1 : (rows.size() + pageSize - 1) / pageSize;
        vo.add("list", State.page(rows, pageNumber, pageSize));
        vo.addProperty("pageNumber", pageNumber);
        vo.addProperty("pageSize", pageSize);
        vo.addProperty("totalRow", rows.size());
        vo.addProperty("totalPage", totalPage);
        vo.addProperty("firstPage", pageNumber <= 1);
        vo.addProperty("lastPage", pageNumber >= totalPage);
        return vo;
    }

    /** ResultVo：success，并带上会员购物车件数 goodsCount */
    static JsonObject result(State st, String success, String memberId) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        if (memberId != null) r.addProperty("goodsCount", cartCount(st, memberId));
        return r;
    }

    /** 会员购物车的商品件数 */
    static int cartCount(State st, String memberId) {
        int n = 0;
        for (JsonObject l : st.where("cartLines", "memberId", memberId)) n += l.get("goodsCount").getAsInt();
        return n;
    }

    static List<JsonObject> onSale(State st) {
        return st.where("goods", "goodsbasicinfoFlag", "1");
    }

    /** 排序：new 上架时间新在前，openDetail 人气，price 价格（tag 1 升序 2 降序），sales 销量 */
    static void sort(List<JsonObject> rows, final String tagName, final String tag) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                switch (tagName) {
                    case "openDetail":
                        return b.get("openDetail").getAsInt() - a.get("openDetail").getAsInt();
                    case "price":
                        int c = Double.compare(a.get("goodsPrice").getAsDouble(), b.get("goodsPrice").getAsDouble());
                        return "2".equals(tag) ? -c : c;
                    case "sales":
                        return b.get("salesCount").getAsInt() - a.get("salesCount").getAsInt();
                    default:
                        return b.get("addTime").getAsString().compareTo(a.get("addTime").getAsString());
                }
            }
        });
    }

    /** 商品的评论，新的在前 */
    static List<JsonObject> comments(State st, String goodsId) {
        List<JsonObject> rows = st.where("comments", "goodsbasicInfoId", goodsId);
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("goodsCommentTime").getAsString().compareTo(a.get("goodsCommentTime").getAsString());
            }
        });
        return rows;
    }

    static JsonObject collection(State st, String memberId, String goodsId) {
        for (JsonObject c : st.where("collections", "memberId", memberId)) {
            if (c.get("goodsbasicInfoId").getAsString().equals(goodsId)) return c;
        }
        return null;
    }

    private static String topCategory(State st, String cateId) {
        JsonObject c = st.find("categories", "goodscategoryId", cateId);
        return c == null || c.get("goodscategoryPId").getAsString().equals("0") ? cateId : c.get("goodscategoryPId").getAsString();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
