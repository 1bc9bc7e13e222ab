/*
 * Drives the mal_newshopcenter form through FormHost on the mall.json data. It checks the menu
 * panel, the tab bar and the bill list that the form opens into the content container. Opening
 * with showFormId builds the menus the user may use, the tabs of that form, and a list of the
 * active tab's bill ids. Clicking menus, running toolbar operations and choosing tabs reopen that
 * list, while the page cache keys showFormId and menuid track the current menu.
 */
package kd.scm.mal.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.FormHost;
import kd.bos.host.HostView;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.DataStore;

class MalNewShopCenterPluginTest {

    /**
     * host and view are replaced on each open, so reopening in a test reads the new page.
     */
    private FormHost host;

    private HostView view;

    @BeforeEach
    void load() throws Exception {
        DataStore.load(Path.of("src/main/resources/data/mall.json"));
    }

    private void open(Map<String, Object> params) throws Exception {
        host = new FormHost("mal_newshopcenter", params);
        view = host.getView();
    }

    private FormShowParameter lastForm() {
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    /**
     * Opening on mal_order activates the "all" tab, highlights menu 11 and hides compare_flex. It
     * shows a mal_order list inside container content, with the tab's bill ids passed as a JSON
     * array in the custom param ids.
     */
    @Test
    void openBuildsMenusTabsAndOpensTheActiveTab() throws Exception {
        open(Map.of("showFormId", "mal_order"));
        assertEquals("all", view.getActiveTab("tabap"));
        assertEquals(List.of("all", "unaudited", "audited"), List.copyOf(view.getChildren("tabap").keySet()));
        assertEquals("themeColor", view.getMetadata("11").get("fc"));
        assertEquals(Boolean.FALSE, view.getVisible("compare_flex"));
        ListShowParameter list = (ListShowParameter) lastForm();
        assertEquals("mal_order", list.getBillFormId());
        assertEquals(ShowType.InContainer, list.getOpenStyle().getShowType());
        assertEquals("content", list.getOpenStyle().getTargetKey());
        assertEquals("[1001,1002,1003]", list.getCustomParams().get("ids"));
    }

    @Test
    void menusAreFilteredOrderedGroupedAndGrantedPerUser() throws Exception {
        open(Map.of("showFormId", "mal_order"));
        // class 5 is disabled, menu 34 not audited, 22 and 24 not granted, 4x in the check set
        assertEquals(List.of("headflex_1", "11", "12", "13", "headflex_2", "21", "23", "headflex_3", "31", "32", "33", "35"),
            List.copyOf(view.getChildren("menuflex").keySet()));
        // Each group header carries items: first an icon keyed vector_ plus the group number, then
        // the group name.
        List<?> head = (List<?>) view.getChildren("menuflex").get("headflex_1").get("items");
        assertEquals("vector_1", ((Map<?, ?>) head.get(0)).get("key"));
        assertEquals("订单管理", ((Map<?, ?>) head.get(1)).get("name"));
        // labelids in the page cache still holds "22" even though menu 22 is not shown, so that
        // cache lists more ids than the visible labels.
        assertTrue(view.getPageCache().get("labelids").contains("\"22\""));

        // Resets the data by hand before reopening on pur_invoice, which shows only group 4 and
        // selects entryentity1 for its list.
        load();
        open(Map.of("showFormId", "pur_invoice"));
        assertEquals(List.of("headflex_4", "41", "42", "43", "44"), List.copyOf(view.getChildren("menuflex").keySet()));
        assertEquals("entryentity1", ((ListShowParameter) lastForm()).getSelectedEntity());
    }

    @Test
    void showTabOverridesTheActiveTabOnce() throws Exception {
        // A mutable HashMap is passed because the test expects showTab to be removed from the
        // custom params once it is used, which Map.of would not allow. The override applies once:
        // clicking menu 11 afterwards falls back to "all".
        open(new java.util.HashMap<>(Map.of("showFormId", "mal_order", "showTab", "unaudited")));
        assertEquals("unaudited", view.getActiveTab("tabap"));
        assertEquals("[1001]", lastForm().getCustomParams().get("ids"));
        assertFalse(view.getFormShowParameter().getCustomParams().containsKey("showTab"));
        host.perform("click 11");
        assertEquals("all", view.getActiveTab("tabap"));
    }

    /**
     * Menu 35 switches to mal_favorite: menuid and showFormId are cached, one tab named after the
     * menu is built and its ids [3501] are listed. Menu 22 is refused with a single notification,
     * shows no form and leaves showFormId unchanged.
     */
    @Test
    void clickingAMenuRebuildsTabsOrRefusesWithoutPermission() throws Exception {
        open(Map.of("showFormId", "mal_order"));
        host.perform("click 35");
        assertEquals("35", view.getPageCache().get("menuid"));
        assertEquals("mal_favorite", view.getPageCache().get("showFormId"));
        assertEquals("我的收藏", view.getChildren("tabap").get("mal_favorite").get("name"));
        assertEquals("[3501]", lastForm().getCustomParams().get("ids"));

        int shown = view.getShownForms().size();
        host.perform("click 22");
        assertEquals(List.of("无当前菜单权限。"), view.getNotifications());
        assertEquals(shown, view.getShownForms().size());
        assertEquals("mal_favorite", view.getPageCache().get("showFormId"));
    }

    /**
     * take opens pur_receipt and highlights menu 21. instock is refused with the no-permission
     * notification and leaves the page on pur_receipt. entercart opens the cart in a new window.
     * check opens pur_thirddatafilter as a plain form rather than a list, and checkdataimport
     * opens as a report.
     */
    @Test
    void toolbarOperationsOpenTheirFormOrTheCart() throws Exception {
        open(Map.of("showFormId", "mal_order"));
        host.perform("op take");
        assertEquals("pur_receipt", view.getPageCache().get("showFormId"));
        assertEquals("themeColor", view.getMetadata("21").get("fc"));
        assertEquals("[2001,2002]", lastForm().getCustomParams().get("ids"));

        host.perform("op instock");
        assertEquals(List.of("无当前菜单权限。"), view.getNotifications());
        assertEquals("pur_receipt", view.getPageCache().get("showFormId"));

        host.perform("op entercart");
        assertEquals("mal_newshopcart", lastForm().getFormId());
        assertEquals(ShowType.NewWindow, lastForm().getOpenStyle().getShowType());

        host.perform("op check");
        assertEquals("pur_thirddatafilter", lastForm().getFormId());
        assertFalse(lastForm() instanceof ListShowParameter);
        host.perform("op checkdataimport");
        assertInstanceOf(ReportShowParameter.class, lastForm());
    }

    /**
     * Choosing tab signed lists only its ids [2002] and passes the tab key and form id on to the
     * list.
     */
    @Test
    void selectingATabShowsItsBills() throws Exception {
        open(Map.of("showFormId", "pur_receipt"));
        host.perform("tab tabap signed");
        assertEquals("[2002]", lastForm().getCustomParams().get("ids"));
        assertEquals("signed", lastForm().getCustomParams().get("tabKey"));
        assertEquals("pur_receipt", lastForm().getCustomParams().get("showFormId"));
    }

    /**
     * Clicking label 12 twice keeps it highlighted, so a click sets the highlight rather than
     * toggling it. Label 11 goes back to #666666, and label 13, never highlighted, has no fc at
     * all.
     */
    @Test
    void onlyTheLastClickedLabelIsHighlighted() throws Exception {
        open(Map.of("showFormId", "mal_order"));
        host.perform("click 12");
        host.perform("click 12");
        assertEquals("themeColor", view.getMetadata("12").get("fc"));
        assertEquals("#666666", view.getMetadata("11").get("fc"));
        assertNull(view.getMetadata("13").get("fc"));
    }
}
