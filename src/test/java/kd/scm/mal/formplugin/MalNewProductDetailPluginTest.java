/*
 * Drives the mal_newproductdetail form through FormHost against a store loaded from mall.json. The
 * tests check what the page shows, the forms it opens, the notifications it raises and the rows it
 * writes. Each test opens the page with custom parameters and performs text actions such as op,
 * set, click, tab and close. It reads the results through the HostView, while the helpers query
 * mal_compare and mal_shopcartbill. The store is reloaded before every test, so one test's writes
 * are not seen by the next; several opens within one test share the same data.
 */
package kd.scm.mal.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.host.FormHost;
import kd.bos.host.HostView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.domain.model.goods.MalGoods;

class MalNewProductDetailPluginTest {

    /**
     * Both fields are replaced on each open, so the helpers read the page opened last.
     */
    private FormHost host;

    private HostView view;

    @BeforeEach
    void load() throws Exception {
        // Tests that add rows, such as the compare cap test, rely on starting from the file's
        // data.
        DataStore.load(Path.of("src/main/resources/data/mall.json"));
    }

    private void open(String... params) throws Exception {
        // Parameters come as key, value pairs; an odd count fails on params[i + 1].
        Map<String, Object> custom = new java.util.LinkedHashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            custom.put(params[i], params[i + 1]);
        }
        host = new FormHost("mal_newproductdetail", custom);
        view = host.getView();
    }

    private void perform(String... actions) {
        for (String action : actions) {
            host.perform(action);
        }
    }

    private Object shown(String key, String property) {
        return view.getMetadata(key).get(property);
    }

    /**
     * The latest notification; with none shown, get(-1) throws.
     */
    private String lastNotification() {
        return view.getNotifications().get(view.getNotifications().size() - 1);
    }

    private FormShowParameter lastForm() {
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    /**
     * Goods ids of creator 1, sorted by goods, so the assertions do not depend on the order the
     * rows were stored in.
     */
    private List<Long> compared() {
        return QueryServiceHelper.query("mal_compare", "goods", new QFilter("creator", "=", 1).toArray(), "goods")
            .stream().map(row -> row.getLong("goods")).toList();
    }

    /**
     * Reads the named fields of one cart bill as BigDecimal, in the order given.
     */
    private List<BigDecimal> cartRow(long id, String... fields) {
        var row = QueryServiceHelper.queryOne("mal_shopcartbill", String.join(",", fields), new QFilter("id", "=", id).toArray());
        return java.util.Arrays.stream(fields).map(row::getBigDecimal).toList();
    }

    /**
     * Self-run goods 1001 (productsource 1) shows its caption, address, price, stock, promise,
     * images, comment count and ladder flex from the stored data. The recommendations open in the
     * _v1 form id, which MalVersionSwitchService gives when isSearchV1 is true, with 11 among the
     * search values.
     */
    @Test
    void openShowsTheGoodsPricedWithStockTipsCommentsLadderAndRecommendations() throws Exception {
        open("productSelfId", "1001", "productsource", "1");
        assertEquals(List.of("A4复印纸"), view.getClientCommands().get("setCaption"));
        assertEquals("310115", String.valueOf(view.getModel().getValue("admindivisionfield")));
        assertEquals("A4复印纸\t70g 500张", shown("name", "text"));
        assertEquals(new BigDecimal("25"), view.getModel().getValue("price"));
        assertEquals("100", view.getModel().getValue("availableqty"));
        assertEquals("<div>由晨光文具发货并提供售后服务。</div>", shown("promisetips", "content"));
        assertEquals("纸 x500 &#60张>", shown("html_ware", "content"));
        assertEquals("G1001-1.png", shown("imageap2", "url"));
        assertEquals(Boolean.FALSE, view.getVisible("imageap4"));
        assertEquals(Map.of("zh_CN", "商品评价（2）"), shown("tabcomment", "text"));
        assertEquals(Boolean.TRUE, view.getVisible("viewladderpriceflex"));
        assertEquals("mal_recommendedgoods_v1", lastForm().getFormId());
        assertTrue(String.valueOf(lastForm().getCustomParams().get("searchParam")).contains("\"values\":[11]"));
        // The goods stays cached under this page id while the page lives, including across
        // updateview, and is gone once the view closes.
        assertNotNull(MalGoods.getFromCache(view.getPageId(), 1001L));
        perform("op updateview");
        view.close();
        assertNull(MalGoods.getFromCache(view.getPageId(), 1001L));
    }

    /**
     * Goods with productsource 2 take stock and the delivery promise from the address: changing
     * admindivisionfield to 310104 turns 有货 into 无货.
     */
    @Test
    void outsideGoodsTakeStockAndPromiseForTheAddressAndNeedOne() throws Exception {
        open("productJdSku", "100012", "productsource", "2");
        assertEquals("有货", shown("stock", "text"));
        assertEquals("<div>由京东发货并提供售后服务。现在下单，预计明天送达</div>", shown("promisetips", "content"));
        perform("set admindivisionfield 310104");
        assertEquals("无货", shown("stock", "text"));
        // The answer Yes closes the question the add raises; cart bill 3 then holds quantity 2 at
        // 1288.
        perform("op addcart", "answer Yes");
        assertEquals("激光打印机\t添加购物车成功。", lastNotification());
        assertEquals(List.of(new BigDecimal("2"), new BigDecimal("1288")), cartRow(3, "qty", "taxprice"));
        // Chat is refused for these goods with a message instead of opening mal_wechat.
        perform("op wechat");
        assertEquals("第三方商城暂不支持发起客服沟通。", view.getMessages().get(view.getMessages().size() - 1));
        // The store is reloaded and the receipt rows are cleared, so the next open finds no
        // default address and asks for one.
        DataStore.load(Path.of("src/main/resources/data/mall.json"));
        DataStore.rows("mal_receipt").clear();
        open("productJdSku", "100012", "productsource", "2");
        assertEquals("请检查默认收货地址并维护完整，再重新进入此页面。", lastNotification());
    }

    @Test
    void similarAttributesLockUnsoldValuesAndOpenTheChosenSku() throws Exception {
        open("productSelfId", "1001", "productsource", "1");
        // The similar-attribute rows are attr_flex-1 and attr_flex-2; the lock string is checked
        // on the first row as rendered.
        assertEquals(List.of("attr_flex-1", "attr_flex-2"), List.copyOf(view.getChildren("similar_container").keySet()));
        assertTrue(String.valueOf(view.getChildren("similar_container").get("attr_flex-1")).contains("lock=new,edit,view"));
        // A value that leads to no other goods opens nothing.
        perform("click attrvalue-1-attr_1");
        assertTrue(view.getUrls().isEmpty());
        // attr_4 of the second row opens the detail URL of goods 1006 and closes this page.
        perform("click attrvalue-2-attr_4");
        assertEquals(List.of("http://localhost/ierp/index.html?formId=mal_newproductdetail&productSelfId=1006&productsource=1"), view.getUrls());
        assertTrue(view.isClosed());
        open("productSelfId", "1006", "productsource", "1");
        // From 1006, a value with no matching goods gives a notification instead of a URL.
        perform("click attrvalue-1-attr_2");
        assertEquals("不存在对应相似商品。", lastNotification());
    }

    @Test
    void sameKindGoodsAreComparedWithAQrCodeOrTheNoGoodsPanelShows() throws Exception {
        open("productSelfId", "1001", "productsource", "1");
        // The barcode holds the goods' code, and the same-goods block lists 1005 with its price
        // per unit.
        assertEquals("6901234567890", shown("barcodeap", "url"));
        assertTrue(String.valueOf(view.getChildren("compareinfo_content_flex").get("1005all")).contains("name=¥ 30/个 "));
        assertEquals(Boolean.FALSE, view.getVisible("flexpanel_nogoods"));
        // 1002 shows the no-goods panel, and 1006 hides both the compare block and the barcode.
        open("productSelfId", "1002", "productsource", "1");
        assertEquals(Boolean.TRUE, view.getVisible("flexpanel_nogoods"));
        open("productSelfId", "1006", "productsource", "1");
        assertEquals(Boolean.FALSE, view.getVisible("compareinfo_flex"));
        assertEquals(Boolean.FALSE, view.getVisible("barcoder_flex"));
    }

    @Test
    void tabsOpenCommentsOnceAndSameClassGoodsWhosePickGoesToTheParent() throws Exception {
        open("productSelfId", "1001", "productsource", "1");
        // The comment tab is clicked twice, but mal_goodsallcomment opens only once.
        perform("tab tabap tabcomment", "tab tabap tabcomment");
        assertEquals(1, view.getShownForms().stream().filter(f -> "mal_goodsallcomment".equals(f.getFormId())).count());
        perform("tab tabap tabsameclassgoods");
        assertEquals("mal_sameclassgoods", lastForm().getFormId());
        // The same-class search is filtered on goods 1001, 1005 and 1006; closing it with 1006
        // hands 1006 to the caller and closes the detail page.
        assertTrue(String.valueOf(lastForm().getCustomParams().get("esfilter")).contains("[1001,1005,1006]"));
        perform("close tabsameclassgoods 1006");
        assertEquals(1006L, view.getReturnData());
        assertTrue(view.isClosed());
        // When the page is opened from mal_pickgoods_v1, the same tab opens mal_sameclasspickgoods
        // instead.
        open("productSelfId", "1001", "productsource", "1", "origin", "mal_pickgoods_v1");
        perform("tab tabap tabsameclassgoods");
        assertEquals("mal_sameclasspickgoods", lastForm().getFormId());
    }

    @Test
    void imagesQuantityLadderPriceAndOrgChange() throws Exception {
        open("productSelfId", "1001", "productsource", "1");
        // Clicking the third thumbnail puts its image into the main image.
        perform("click imageap3");
        assertEquals("G1001-2.png", shown("imageap", "url"));
        // Quantity 12 lies in the step from 10, so the ladder price becomes 22 and that step's
        // line in the ladder HTML is marked current.
        perform("set addqty 12");
        assertEquals(new BigDecimal("22"), view.getModel().getValue("ladprice"));
        assertTrue(String.valueOf(shown("ladderprice_detail", "content")).contains("<div class=\"ladder current\">≥10个 ¥22</div>"));
        assertEquals(Boolean.TRUE, view.getVisible("price_t"));
        // Quantity 0 is not kept; the field goes back to 12.
        perform("set addqty 0");
        assertEquals(new BigDecimal("12"), view.getModel().getValue("addqty"));
        perform("op viewladderprice");
        assertEquals("pbd_ladderprice", lastForm().getFormId());
        assertEquals(100L, lastForm().getCustomParams().get("orgId"));
        // Changing the org to 200 records it as purchase_org and resets the quantity to 1 and both
        // prices to 25. It also returns the tab to tabdetail and greys a value of attr_flex-2.
        perform("set header_org 200");
        assertEquals("200", view.getFormShowParameter().getCustomParams().get("purchase_org"));
        assertEquals(List.of(BigDecimal.ONE, new BigDecimal("25"), new BigDecimal("25")),
            List.of(view.getModel().getValue("addqty"), view.getModel().getValue("price"), view.getModel().getValue("ladprice")));
        assertEquals("tabdetail", view.getActiveTab("tabap"));
        assertTrue(String.valueOf(view.getChildren("similar_container").get("attr_flex-2")).contains("fc=#d9d9d9"));
    }

    @Test
    void addToCartChecksStockAndMinimumQuantityThenAddsToTheCartRow() throws Exception {
        // Goods 1002 has no stock: the add button is disabled and the label says so, and the add
        // operation is still refused with a notification.
        open("productSelfId", "1002", "productsource", "1");
        assertEquals(Boolean.FALSE, view.getEnable("add_cart_btn"));
        assertEquals("库存不足", shown("labelap111", "text"));
        perform("op addcart");
        assertEquals("商品库存不足，无法加入购物车。", lastNotification());
        open("productSelfId", "1006", "productsource", "1");
        // A quantity of 1 is below the minimum order quantity of 1006, so the add fails.
        perform("set addqty 1", "op addcart");
        assertEquals("未达到最小订货量要求，添加购物车失败。", lastNotification());
        open("productSelfId", "1001", "productsource", "1");
        // After adding 14, cart bill 1 ends at quantity 16 at the ladder price 22, and 16 × 22 =
        // 352.
        perform("set addqty 14", "op addcart");
        assertEquals("A4复印纸\t添加购物车成功。", lastNotification());
        assertEquals(List.of(new BigDecimal("16"), new BigDecimal("22"), new BigDecimal("352")), cartRow(1, "qty", "taxprice", "taxamount"));
    }

    @Test
    void pickedGoodsReturnToTheParentWithinTheOrgsScope() throws Exception {
        // With purchase_org 200, goods G1006 is outside the org's scope, so the pick is refused
        // and the page stays open.
        open("productSelfId", "1006", "productsource", "1", "origin", "mal_pickgoods_v1", "purchase_org", "200");
        assertEquals(Boolean.TRUE, view.getVisible("add_purchase"));
        perform("op add_purchase");
        assertEquals("商品G1006不在当前组织的可采范围内，无法加入选购。", lastNotification());
        assertFalse(view.isClosed());
        open("productSelfId", "1006", "productsource", "1", "origin", "mal_pickgoods_v1");
        // Without that org, the pick returns the goods id as a Long.
        perform("op add_purchase");
        assertEquals(1006L, view.getReturnData());
        open("productSelfId", "1006", "productsource", "1", "origin", "mal_pickgoods_v1");
        // Closing the samegoods child with 1005 returns it as the String "1005", not a Long.
        perform("close samegoods 1005");
        assertEquals("1005", view.getReturnData());
    }

    @Test
    void compareAddsOnceUpToTenAndOnlyGoodsOnSale() throws Exception {
        open("productSelfId", "1001", "productsource", "1");
        // The first add sets compare_num to 1; a second add gets the duplicate message of
        // addCompareRecord.
        perform("op add_compare");
        assertEquals(1, view.getModel().getValue("compare_num"));
        perform("op add_compare");
        assertEquals("该商品已加入对比。", lastNotification());
        // autocompare adds goods 1005 next to 1001, so two rows are stored and compare_num is 2.
        perform("click autocompare");
        assertEquals(List.of(1001L, 1005L), compared());
        assertEquals(2, view.getModel().getValue("compare_num"));
        // Eight more rows bring creator 1 to 10 compare rows, the MAX_COMPARE cap, so adding 1006
        // is refused.
        for (long goods = 2001; goods <= 2008; goods++) {
            DataStore.rows("mal_compare").add(new java.util.HashMap<>(Map.of("id", goods, "creator", 1, "goods", goods)));
        }
        open("productSelfId", "1006", "productsource", "1");
        perform("op add_compare");
        assertEquals("最多只能对比10个商品。", lastNotification());
        open("productSelfId", "1005", "productsource", "1");
        // 1005 is already compared, yet the off-sale message appears, so its sale status is
        // checked before the duplicate and cap checks.
        perform("op add_compare");
        assertEquals("商品G1005已下架，无法加入对比。", lastNotification());
    }

    @Test
    void searchesCartOftenBuyPriceHistoryAndChat() throws Exception {
        open("productSelfId", "1001", "productsource", "1");
        perform("click entercomparelabel");
        // entercomparelabel opens a search filtered on the goods' samegoods value a4.
        assertEquals("[{\"compareType\":\"=\",\"fieldName\":\"samegoods\",\"joined\":[],\"values\":[\"a4\"]}]", lastForm().getCustomParams().get("esfilter"));
        perform("click supplier");
        assertEquals("晨光文具", lastForm().getCustomParams().get("searchText"));
        perform("click mycartflex");
        assertEquals("mal_newshopcart", lastForm().getFormId());
        perform("op queryhistoryprice");
        assertEquals("mal_pricemonitordetail", lastForm().getFormId());
        perform("op wechat");
        // The chat form gets 501 as the goods' supplierId.
        assertEquals("501", lastForm().getCustomParams().get("supplierId"));
        open("productSelfId", "1006", "productsource", "1");
        perform("op entercart");
        assertEquals("mal_newshopcart", lastForm().getFormId());
        // add2oftenbuy leaves 1006 among the goods rows of scheme 1.
        perform("op add2oftenbuy");
        assertTrue(QueryServiceHelper.exists("mal_purscheme", new QFilter("id", "=", 1).and(new QFilter("goodsentry.goods.id", "=", 1006)).toArray()));
        // With no compare, same-goods, history or org price data, the history operation only
        // notifies, for self-run and outside goods alike.
        perform("op queryhistoryprice");
        assertEquals("暂无比价记录、同款商品、半年内的历史价格和本组织交易价数据。", lastNotification());
        open("productJdSku", "100555", "productsource", "2");
        perform("op queryhistoryprice");
        assertEquals("暂无比价记录、同款商品、半年内的历史价格和本组织交易价数据。", lastNotification());
    }

    @Test
    void outsideSearchGoodsAreSyncedWhenComparedAndTheEmbeddedPageKeptInStep() throws Exception {
        // Opened from mal_ecsearch_v1, outside goods show a sync button; syncing stores a
        // pbd_goods row numbered 100555, and comparing then records that row's id.
        open("productJdSku", "100555", "productsource", "2", "origin", "mal_ecsearch_v1");
        assertEquals(Boolean.TRUE, view.getVisible("btn_ec_sync"));
        perform("op async_ec_sync");
        Long synced = QueryServiceHelper.queryOne("pbd_goods", "id", new QFilter("number", "=", "100555").toArray()).getLong("id");
        perform("op add_compare");
        assertEquals(List.of(synced), compared());
        open("productSelfId", "1001", "productsource", "1");
        view.takeLog();
        // Clearing compares and closing the page sends compare_clear and
        // update_compare_checkstatus to the embedded mal_recommendedgoods_v1 page and runs
        // refresh_compare.
        perform("op compare_clear", "close mal_newproductdetail");
        assertTrue(view.takeLog().containsAll(List.of("actions of mal_recommendedgoods_v1 sent: [operation compare_clear]",
            "actions of mal_recommendedgoods_v1 sent: [operation update_compare_checkstatus]", "operation refresh_compare")));
        // A history child that closes with hasData false ends in the no-records notification.
        perform("close showHistoryPrice {\"hasData\":\"false\"}");
        assertEquals("仅支持查看半年内商品的购买记录和供应商调价信息，暂无相关记录。", lastNotification());
    }
}
