// Stand-in server: the store paths of the app's server (sites, experience stores and their goods, a site's goods, wholesale goods, collected sites).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 描述：站点（商家）、线下体验店及其商品、站点商品、批发商品、收藏站点接口。
 * 表 stores（站点，StoreEntity / StoreInfoEntity 的字段），testingStores（TestStoreEntity），
 * testingStoreGoods（TestStoreGoodEntity，按 testStoreId 归店），
 * storeCollections（收藏的站点）：storeCollectionId, memberId, storeId，新收藏在后。
 */
public class StoreApi {

    static void register(final StandInServer s) {
        final State st = s.state;

        // 全部站点（AllSiteFragment、NearbySiteActivity）
        s.route("store/queryStoreList", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                return GoodsApi.pageVo(st.table("stores"), req.intParam("pageNumber", 1), req.intParam("pageSize", 10));
            }
        });
        // 搜索商家：店名或地址包含关键字
        s.route("store/searchStore", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String key = req.param("searchName", "").trim();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject store : st.table("stores")) {
                    if (str(store, "storeName").contains(key) || str(store, "address").contains(key)) rows.add(store);
                }
                return GoodsApi.pageVo(rows, req.intParam("pageNumber", 1), req.intParam("pageSize", 10));
            }
        });
        // 线下体验店列表：营业中的（state 1）
        s.route("tsF/getAllTestingStore", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                if (req.param("pageNumber", "").isEmpty() || req.param("pageSize", "").isEmpty()) return valueNull();
                return GoodsApi.pageVo(st.where("testingStores", "state", "1"),
                        req.intParam("pageNumber", 1), req.intParam("pageSize", 10));
            }
        });
        // 一家体验店；没有这家店时 404
        s.route("tsF/getTestingStoreById", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                return st.find("testingStores", "testStoreId", req.param("testStoreId", ""));
            }
        });
        // 体验店的商品，带店名、地址、电话
        s.route("tsF/getFoodByTestStoreId", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject store = st.find("testingStores", "testStoreId", req.param("testStoreId", ""));
                if (store == null) return valueNull();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject food : st.where("testingStoreGoods", "testStoreId", str(store, "testStoreId"))) {
                    JsonObject v = food.deepCopy();
                    v.add("testStoreName", store.get("testStoreName"));
                    v.add("address", store.get("address"));
                    v.add("tel", store.get("tel"));
                    rows.add(v);
                }
                return GoodsApi.pageVo(rows, req.intParam("pageNumber", 1), req.intParam("pageSize", 10));
            }
        });
        // 站点的在售商品：排序、分页，带店铺信息和会员是否收藏了该站点
        s.route("sp/queryGoodsForStore", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String storeId = req.param("storeId", "");
                JsonObject store = st.find("stores", "storeId", storeId);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject g : GoodsApi.onSale(st)) {
                    if (store != null && str(g, "storeId").equals(storeId)) rows.add(g);
                }
                GoodsApi.sort(rows, req.param("tagName", "new"), req.param("tag", "1"));
                JsonObject vo = GoodsApi.pageVo(GoodsApi.goods(st, rows), req.intParam("pageNumber", 1), req.intParam("pageSize", 10));
                vo.addProperty("storeCollectionStatu", collection(st, req.param("memberId", ""), storeId) != null);
                JsonArray info = new JsonArray();
                if (store != null) info.add(storeInfo(store));
                vo.add("storeInfo", info);
                return vo;
            }
        });
        // 批发商品：有会员价的在售商品，价格排序按会员价；只答已注册会员
        s.route("wholesa/queryWholesaleGoodsByMemberId", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                List<JsonObject> rows = new ArrayList<>();
                if (st.find("members", "memberId", req.param("memberId", "")) != null) {
                    for (JsonObject g : GoodsApi.onSale(st)) {
                        if (!str(g, "goodsMemberPrice").isEmpty()) rows.add(g);
                    }
                }
                final String tagName = req.param("tagName", "new");
                final String tag = req.param("tag", "1");
                if ("price".equals(tagName)) {
                    Collections.sort(rows, new Comparator<JsonObject>() {
                        @Override
                        public int compare(JsonObject a, JsonObject b) {
                            int c = Double.compare(a.get("goodsMemberPrice").getAsDouble(), b.get("goodsMemberPrice").getAsDouble());
                            return "2".equals(tag) ? -c : c;
                        }
                    });
                } else {
                    GoodsApi.sort(rows, tagName, tag);
                }
                return GoodsApi.pageVo(GoodsApi.goods(st, rows), req.intParam("pageNumber", 1), req.intParam("pageSize", 10));
            }
        });
        // 收藏（tag 1）或取消收藏（tag 2）站点
        s.route("collection/addStoreCollection", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String storeId = req.param("storeId", "");
                String memberId = req.param("memberId", "");
                String tag = req.param("tag", "");
                if (storeId.isEmpty() || memberId.isEmpty() || !(tag.equals("1") || tag.equals("2"))) return LoginApi.result("valueNull");
                if (st.find("stores", "storeId", storeId) == null || st.find("members", "memberId", memberId) == null) {
                    return LoginApi.result("fail");
                }
                JsonObject c = collection(st, memberId, storeId);
                if (tag.equals("1")) {
                    if (c != null) return LoginApi.result("alredyColl");
                    c = new JsonObject();
                    c.addProperty("storeCollectionId", st.nextId());
                    c.addProperty("memberId", Integer.parseInt(memberId));
                    c.addProperty("storeId", Integer.parseInt(storeId));
                    st.table("storeCollections").add(c);
                } else {
                    if (c == null) return LoginApi.result("alredyCennel");
                    st.table("storeCollections").remove(c);
                }
                return LoginApi.result("success");
            }
        });
        // 会员收藏的站点，新收藏在前
        s.route("collection/queryMemberCollectionStore", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                String memberId = req.param("memberId", "");
                if (memberId.isEmpty()) return valueNull();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : st.where("storeCollections", "memberId", memberId)) {
                    JsonObject store = st.find("stores", "storeId", str(c, "storeId"));
                    if (store != null) rows.add(0, store);
                }
                return GoodsApi.pageVo(rows, req.intParam("pageNumber", 1), req.intParam("pageSize", 10));
            }
        });
        // 微信分享出去的站点页
        s.route("wxShare/shareStore", new StandInServer.Api() {
            @Override
            public Object handle(Req req) {
                JsonObject store = st.find("stores", "storeId", req.param("shareStore", ""));
                if (store == null) return "<html><body><p>站点不存在</p></body></html>";
                StringBuilder b = new StringBuilder("<html><head><meta charset='utf-8'><title>" + str(store, "storeName")
                        + "</title></head><body><h3>" + str(store, "storeName") + "</h3><p>地址：" + str(storeInfo(store), "storeAddress") + "</p>");
                for (JsonObject g : GoodsApi.onSale(st)) {
                    if (str(g, "storeId").equals(str(store, "storeId"))) {
                        b.append("<p>").append(str(g, "goodInfoName")).append(" ￥").append(str(g, "goodsPrice"))
                                .append("/").append(str(g, "goodUnit")).append("</p>");
                    }
                }
                return b.append("<p>下载城乡惠App，推荐人：").append(req.param("shareMember", "")).append("</p></body></html>").toString();
            }
        });
    }

    /** 店铺信息（StoreInfoEntity）：storeAddress 为省市区加详细地址 */
    static JsonObject storeInfo(JsonObject store) {
        JsonObject info = new JsonObject();
        for (String k : new String[]{"storeId", "storeName", "whetherExemptionFromPostage",
                "specifiedProvinceExemptionFromPostage", "specifiedAmountExemptionFromPostage"}) {
            info.add(k, store.get(k));
        }
        info.addProperty("storeAddress", str(store, "provinceText") + str(store, "cityText") + str(store, "countyText") + str(store, "address"));
        return info;
    }

    /** 会员对站点的收藏，没有为 null */
    static JsonObject collection(State st, String memberId, String storeId) {
        for (JsonObject c : st.where("storeCollections", "memberId", memberId)) {
            if (str(c, "storeId").equals(storeId)) return c;
        }
        return null;
    }

    /** 参数为空：success 为 valueNull、空列表 */
    private static JsonObject valueNull() {
        JsonObject vo = GoodsApi.pageVo(new ArrayList<JsonObject>(), 1, 10);
        vo.addProperty("success", "valueNull");
        return vo;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
