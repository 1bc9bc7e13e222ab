/*
 * Drives the mal_newshopcart form through FormHost against the mall.json data and checks three
 * things: what the page shows, what it caches, and what it writes back to stored bills and
 * schemes. Each test opens the form with the given custom params through open. It then sends
 * host.perform commands: row selection, field set, click, operation, answer to a confirmation,
 * closing a child form with its return data, and hyperlink. Results are read through the small
 * helpers. Row indices in later tests rely on the cart order G1001, 100012, 100099, G1002 that the
 * first test establishes.
 */
package kd.scm.mal.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormHost;
import kd.bos.host.HostView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;

class MalNewShopCartPluginTest {

    /**
     * host and view are replaced on each open call, so a second open in a test reads a freshly
     * built page rather than the earlier one.
     */
    private FormHost host;

    private HostView view;

    @BeforeEach
    void load() throws Exception {
        // Reloads the data file before every test. Tests change stored rows directly (removing
        // goods, editing a bill, switching a parameter) and through the form (deleting bills,
        // saving schemes), and each test expects the file's starting data.
        DataStore.load(Path.of("src/main/resources/data/mall.json"));
    }

    private void open(Map<String, Object> params) throws Exception {
        host = new FormHost("mal_newshopcart", params);
        view = host.getView();
    }

    /**
     * Reads one field of a cart entry row by its index on the page, which follows the order
     * goodsNumbers returns.
     */
    private Object cell(int row, String field) {
        return view.getModel().getEntryRowEntity("cart_entryentity", row).get(field);
    }

    /**
     * Lists the goods number of each cart row in row order, so comparing with a whole expected
     * list checks both which bills are shown and their order.
     */
    private List<String> goodsNumbers() {
        return view.getModel().getDataEntity(true).getDynamicObjectCollection("cart_entryentity").stream()
            .map(row -> row.getString("cart_number")).toList();
    }

    /**
     * Takes the newest entry of the view's message list, which is kept apart from the
     * notifications list read elsewhere; on an empty list get(-1) throws, so call it only after an
     * operation that should show a message.
     */
    private String lastMessage() {
        return view.getMessages().get(view.getMessages().size() - 1);
    }

    /**
     * Takes the newest child form shown by the page, with the same empty-list caveat.
     */
    private FormShowParameter lastForm() {
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    /**
     * Counts stored rows of the entity that match the filter by querying only their ids; 0 means
     * the rows were deleted.
     */
    private long storedCount(String entity, QFilter filter) {
        return QueryServiceHelper.query(entity, "id", filter.toArray()).size();
    }

    /**
     * Opening with no params shows the current user's cart in currency 1 with the default delivery
     * address in the label. Row 0's price fell by 3.00 since it was added and is the lowest
     * compared price. Row 1 costs 1288 and is not the lowest. Row 2 has no stock, and row 3 has
     * too little and is flagged inventory-limited with "1".
     */
    @Test
    void openShowsTheUsersCartOfTheOrgPricedWithStockAndCompareResult() throws Exception {
        open(Map.of());
        assertEquals(List.of("购物车"), view.getClientCommands().get("setCaption"));
        assertEquals("1", ((DynamicObject) view.getModel().getValue("currency")).getString("id"));
        assertEquals("配送至：上海市浦东新区张江路1号", view.getMetadata("labeurge").get("text"));
        assertEquals(List.of("G1001", "100012", "100099", "G1002"), goodsNumbers());
        assertEquals("比加入时降￥3.00", cell(0, "cart_pricedesc"));
        assertEquals("最低价", cell(0, "cart_compareresult"));
        assertEquals("非最低价", cell(1, "cart_compareresult"));
        assertEquals(new BigDecimal("1288"), cell(1, "cart_price"));
        assertEquals("无货", cell(2, "cart_stock_qty"));
        assertEquals("库存不足", cell(3, "cart_stock_qty"));
        assertEquals("1", cell(3, "cart_isinventorylimited"));
        // Scheme 2 gets a label but scheme 1 does not; the add2oftenbuy test shows that scheme 1
        // holds the often-buy goods, which has its own tab.
        assertTrue(view.getChildren("purschemeflexap").containsKey("2"));
        assertFalse(view.getChildren("purschemeflexap").containsKey("1"));
        // the current price is written back to the bill
        assertEquals(new BigDecimal("25"), QueryServiceHelper.queryOne("mal_shopcartbill", "taxprice", new QFilter("id", "=", 1).toArray()).getBigDecimal("taxprice"));
        // a bill whose goods is gone gets no row, and is stored as sold out at price 0
        DataStore.rows("pbd_goods").removeIf(goods -> Long.valueOf(1002).equals(((Number) goods.get("id")).longValue()));
        open(Map.of());
        assertEquals(List.of("G1001", "100012", "100099"), goodsNumbers());
        assertEquals(BigDecimal.ZERO, QueryServiceHelper.queryOne("mal_shopcartbill", "taxprice", new QFilter("id", "=", 2).toArray()).getBigDecimal("taxprice"));
    }

    /**
     * The page cache key cache_isscheme records which list is shown: "2" for a scheme, "1" for the
     * often-buy list and, per the tab test, "0" for the user's own cart.
     */
    @Test
    void openFromShopCenterShowsTheSchemeOrOftenBuyListWithoutHeader() throws Exception {
        open(Map.of("srcname", "purscheme", "purschemeid", "2"));
        assertEquals(List.of("100012", "G1002"), goodsNumbers());
        assertEquals(Boolean.FALSE, view.getVisible("header_flex"));
        assertEquals("2", view.getPageCache().get("cache_isscheme"));
        open(Map.of("srcname", "oftenbuy"));
        assertEquals(List.of("G1001"), goodsNumbers());
        assertEquals("1", view.getPageCache().get("cache_isscheme"));
    }

    /**
     * Right after opening, the price-change text shows only on row 0, the row whose price moved.
     * The ladder price link shows on row 0 but not on row 3. Nothing is selected yet, so the
     * selected amount is 0.
     */
    @Test
    void afterBindingRowsAreSetUpAndTotalsShown() throws Exception {
        open(Map.of());
        assertEquals(Boolean.TRUE, view.getVisible("cart_entryentity#0.cart_pricedesc"));
        assertEquals(Boolean.FALSE, view.getVisible("cart_entryentity#1.cart_pricedesc"));
        assertEquals(Boolean.TRUE, view.getVisible("cart_entryentity#0.viewladderprice"));
        assertEquals(Boolean.FALSE, view.getVisible("cart_entryentity#3.viewladderprice"));
        assertEquals(BigDecimal.ZERO, view.getModel().getValue("cart_select_amount"));
    }

    /**
     * Worked numbers: rows 0 and 1 selected give 1338, and row 1 is 1288, so row 0 is 50. Setting
     * row 0's quantity to 4 makes its amount 100, which means a unit price of 25 (the taxprice
     * checked in the open test) and a starting quantity of 2. The total becomes 100 + 1288 = 1388,
     * which the page also caches as a string.
     */
    @Test
    void quantityChangeRecomputesAmountAndTotalsAndIsStoredAndZeroIsReverted() throws Exception {
        open(Map.of());
        host.perform("row cart_entryentity 0,1");
        assertEquals(new BigDecimal("1338"), view.getModel().getValue("cart_select_amount"));
        host.perform("set cart_qty 4 0");
        assertEquals(new BigDecimal("100"), cell(0, "cart_amount"));
        assertEquals("1388", view.getPageCache().get("cart_select_amount"));
        assertEquals(new BigDecimal("4"), QueryServiceHelper.queryOne("mal_shopcartbill", "qty", new QFilter("id", "=", 1).toArray()).getBigDecimal("qty"));
        // A quantity of -1 is refused with a notification and the row goes back to 4. The cell is
        // turned into a BigDecimal through its string form so the check holds whatever number type
        // the row keeps.
        host.perform("set cart_qty -1 0");
        assertEquals(new BigDecimal("4"), new BigDecimal(String.valueOf(cell(0, "cart_qty"))));
        assertEquals("购买数量必须大于0。", view.getNotifications().get(view.getNotifications().size() - 1));
    }

    /**
     * In org 200 two bills of goods G1001 appear as two separate rows.
     */
    @Test
    void orgChangeReloadsTheCartOfThatOrg() throws Exception {
        open(Map.of());
        host.perform("set header_org 200");
        assertEquals(List.of("G1001", "G1001", "100012", "100099"), goodsNumbers());
    }

    /**
     * A clicked tab or scheme label gets fc themeColor and the one clicked before it goes back to
     * #666666. Clicking mycartfle1 returns to the full cart, shows compriceflex and sets
     * cache_isscheme to "0".
     */
    @Test
    void tabsAndSchemeLabelsSwitchTheListAndHighlight() throws Exception {
        open(Map.of());
        host.perform("click oftenbuyflex");
        assertEquals(List.of("G1001"), goodsNumbers());
        assertEquals("themeColor", view.getMetadata("oftenbuyflex").get("fc"));
        host.perform("click 2");
        assertEquals(List.of("100012", "G1002"), goodsNumbers());
        assertEquals("themeColor", view.getMetadata("2").get("fc"));
        assertEquals("#666666", view.getMetadata("oftenbuyflex").get("fc"));
        assertEquals("2", view.getPageCache().get("cache_isscheme"));
        host.perform("click mycartfle1");
        assertEquals("0", view.getPageCache().get("cache_isscheme"));
        assertEquals(Boolean.TRUE, view.getVisible("compriceflex"));
        assertEquals(List.of("G1001", "100012", "100099", "G1002"), goodsNumbers());
        // Leaving for the often-buy tab and coming back gives all four rows again, so switching
        // tabs does not narrow the cart for good.
        host.perform("click oftenbuyflex");
        host.perform("click mycartfle1");
        assertEquals(List.of("G1001", "100012", "100099", "G1002"), goodsNumbers());
    }

    /**
     * With nothing selected, delete only shows a message. With row 2 (100099) selected, answering
     * No to the confirmation keeps all four rows, while Yes removes the row from the page and
     * deletes its stored bill, id 4.
     */
    @Test
    void deleteAsksThenRemovesRowsFromPageAndStorageAndNoKeepsThem() throws Exception {
        open(Map.of());
        host.perform("op deleteselectentry");
        assertEquals("请选择要删除的商品。", lastMessage());
        host.perform("row cart_entryentity 2");
        host.perform("op deleteselectentry");
        host.perform("answer No");
        assertEquals(4, goodsNumbers().size());
        host.perform("op deleteselectentry");
        host.perform("answer Yes");
        assertEquals(List.of("G1001", "100012", "G1002"), goodsNumbers());
        assertEquals(0, storedCount("mal_shopcartbill", new QFilter("id", "=", 4)));
    }

    /**
     * delscheme without a chosen scheme label only shows a message. Choosing scheme 2 and deleting
     * both of its goods (rows 0 and 1 of its list) deletes the scheme itself and returns the page
     * to the user's four-row cart.
     */
    @Test
    void deletingTheLastGoodsOfASchemeDeletesTheScheme() throws Exception {
        open(Map.of());
        host.perform("op delscheme");
        assertEquals("请选择要删除的方案。", lastMessage());
        host.perform("click 2");
        host.perform("row cart_entryentity 0,1");
        host.perform("op deleteselectentry");
        host.perform("answer Yes");
        assertEquals(0, storedCount("mal_purscheme", new QFilter("id", "=", 2)));
        assertEquals("0", view.getPageCache().get("cache_isscheme"));
        assertEquals(4, goodsNumbers().size());
    }

    /**
     * The first save_purscheme runs with nothing selected and its outcome is not checked; after
     * rows 0 and 1 are selected it opens mal_savescheme. Closing that dialog with an existing name
     * is refused. A new name stores a scheme with one goods entry per selected row and adds a
     * label keyed by the new scheme id.
     */
    @Test
    void schemesAreSavedFromTheDialogWithUniqueNames() throws Exception {
        open(Map.of());
        host.perform("op save_purscheme");
        host.perform("row cart_entryentity 0,1");
        host.perform("op save_purscheme");
        assertEquals("mal_savescheme", lastForm().getFormId());
        host.perform("close mal_savescheme {\"name\":\"办公用品\"}");
        assertEquals("方案名称已存在，请修改。", view.getNotifications().get(view.getNotifications().size() - 1));
        host.perform("close mal_savescheme {\"name\":\"文具\"}");
        DynamicObject saved = QueryServiceHelper.queryOne("mal_purscheme", "id", new QFilter("name", "=", "文具").toArray());
        assertEquals(2, QueryServiceHelper.query("mal_purscheme", "goodsentry.goods.id", new QFilter("name", "=", "文具").toArray()).size());
        assertTrue(view.getChildren("purschemeflexap").containsKey(saved.getString("id")));
    }

    /**
     * Row 1 holds goods 1003, so adding it puts 1003 after 1001 in scheme 1. Row 3 (G1002) is
     * refused with a message ending in its number; per the test name, its supplier is frozen in
     * the data.
     */
    @Test
    void oftenBuyAddsGoodsUnlessTheirSupplierIsFrozen() throws Exception {
        open(Map.of());
        host.perform("row cart_entryentity 1");
        host.perform("op add2oftenbuy");
        assertEquals(List.of(1001L, 1003L), QueryServiceHelper.query("mal_purscheme", "goodsentry.goods.id gid", new QFilter("id", "=", 1).toArray())
            .stream().map(r -> r.getLong("gid")).toList());
        host.perform("row cart_entryentity 3");
        host.perform("op add2oftenbuy");
        assertTrue(lastMessage().endsWith("G1002"));
    }

    /**
     * Points the sixth stored bill at goods 1004 (number 100099); the closing check relies on a
     * bill of person 2 for goods that the understock operation removes from this user's cart.
     */
    @Test
    void understockRemovesGoodsThatCannotSupplyOneAndCheckallToggles() throws Exception {
        DataStore.rows("mal_shopcartbill").get(5).put("goods", Map.of("id", 1004, "number", "100099"));
        open(Map.of());
        // Worked numbers: checkall selects all four rows, giving a count of 4 and an amount of
        // 1390.4. Rows 0 and 1 give 1338, so rows 2 and 3 add 52.4. A second checkall clears the
        // selection, and understock then drops the 100099 and G1002 rows.
        host.perform("op checkall");
        assertEquals(4, view.<kd.bos.form.control.EntryGrid>getControl("cart_entryentity").getSelectRows().length);
        assertEquals(4, view.getModel().getValue("cart_select_count"));
        assertEquals(new BigDecimal("1390.4"), view.getModel().getValue("cart_select_amount"));
        host.perform("op checkall");
        assertEquals(0, view.<kd.bos.form.control.EntryGrid>getControl("cart_entryentity").getSelectRows().length);
        host.perform("op understock");
        assertEquals(List.of("G1001", "100012"), goodsNumbers());
        // another user's bill of the same goods stays
        assertEquals(1, storedCount("mal_shopcartbill", new QFilter("person", "=", 2)));
    }

    /**
     * staddress opens the address list for the user's org 100. Closing it with address 2 updates
     * the delivery label and caches that address id under staddress.
     */
    @Test
    void chosenReceiptAddressIsCachedAndUsed() throws Exception {
        open(Map.of());
        host.perform("op staddress");
        assertEquals("100", lastForm().getCustomParams().get("query_org"));
        host.perform("close mal_receiptlist {\"id\":\"2\",\"address\":\"310104\",\"mapaddress\":\"上海市徐汇区漕溪北路8号\"}");
        assertEquals("配送至：上海市徐汇区漕溪北路8号", view.getMetadata("labeurge").get("text"));
        assertEquals("2", view.getPageCache().get("staddress"));
    }

    /**
     * Each row command replaces the selection for the next acountnew rather than adding to it,
     * which is why row 3 alone lists only G1002. The checks run in this order: nothing selected
     * gives a message; rows 1 and 2 together exceed the platform's limit of one goods per
     * checkout; row 3 fails the stock check; row 2 fails with its own stock message. Row 0 passes
     * and opens mal_placeorder with its compared price and its amount of 50.
     */
    @Test
    void checkoutValidatesSelectionPlatformLimitStockAndOpensPlaceOrder() throws Exception {
        open(Map.of());
        host.perform("op acountnew");
        assertEquals("请选择一条商品记录。", lastMessage());
        host.perform("row cart_entryentity 1,2");
        host.perform("op acountnew");
        assertTrue(lastMessage().startsWith("京东结算商品个数超过电商限制数1"));
        host.perform("row cart_entryentity 3");
        host.perform("op acountnew");
        assertEquals("以下商品库存不足，无法结算。 G1002\n", lastMessage());
        host.perform("row cart_entryentity 2");
        host.perform("op acountnew");
        assertEquals("商品100099库存不足", lastMessage());
        host.perform("row cart_entryentity 0");
        host.perform("op acountnew");
        assertEquals("mal_placeorder", lastForm().getFormId());
        assertEquals("{1001:\"9001\"}", lastForm().getCustomParams().get("compareprice"));
        assertEquals("50", lastForm().getCustomParams().get("param_amount"));
    }

    @Test
    void placeOrderRefusesGoodsBelowMinimumQuantity() throws Exception {
        // Sets the third sys_param row to "true"; per the test name this turns on the minimum
        // order check, so G1002 is refused for being under its minimum of 10.
        DataStore.rows("sys_param").get(2).put("value", "true");
        open(Map.of());
        host.perform("row cart_entryentity 3");
        host.perform("op acountnew");
        assertEquals("商品G1002购买数量小于最小起订量10", lastMessage());
    }

    /**
     * comparedetail on row 0 opens the price monitor, while row 2 has no compare data and only
     * shows a notification. viewladderprice passes the ladder prices as JSON, including a step
     * with taxPrice 22. cart_name opens the product detail with the row's sku.
     */
    @Test
    void hyperlinksOpenPriceMonitorLadderPriceAndDetailPage() throws Exception {
        open(Map.of());
        host.perform("link cart_entryentity comparedetail 0");
        assertEquals("mal_pricemonitordetail", lastForm().getFormId());
        host.perform("link cart_entryentity comparedetail 2");
        assertEquals("暂无比价记录、同款商品、半年内的历史价格和本组织交易价数据。", view.getNotifications().get(view.getNotifications().size() - 1));
        host.perform("link cart_entryentity viewladderprice 0");
        assertEquals("pbd_ladderprice", lastForm().getFormId());
        assertTrue(String.valueOf(lastForm().getCustomParams().get("ladderPrices")).contains("\"taxPrice\":22"));
        host.perform("link cart_entryentity cart_name 1");
        assertEquals("mal_newproductdetail", lastForm().getFormId());
        assertEquals("100012", lastForm().getCustomParams().get("productJdSku"));
    }
}
