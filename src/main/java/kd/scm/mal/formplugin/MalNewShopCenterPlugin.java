/*
 * Builds a shopping-portal page with three linked areas: a left menu of clickable labels grouped
 * under class headers and loaded from approved, enabled mal_menu records; a tab strip whose pages
 * come from the service registered for the current entity number; and a "content" container into
 * which a list, form or report is opened for the selected tab. State is shared through page-cache
 * keys: showFormId (the current entity), menuid, tabkey, label (the highlighted menu), and the ids
 * of dynamically added controls, so later rebuilds can delete them. On a new page,
 * afterCreateNewData builds the menu and caches showFormId before afterBindData reads it to build
 * the tabs. Menu clicks and the toolbar operations then switch the entity and rebuild the tabs,
 * and tab selection opens the content.
 */
package kd.scm.mal.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.business.shopcenter.INewShopCenterService;
import kd.scm.mal.business.shopcenter.MalAddressService;
import kd.scm.mal.business.shopcenter.MalDefaultService;
import kd.scm.mal.business.shopcenter.MalInstockService;
import kd.scm.mal.business.shopcenter.MalMyCheckDataService;
import kd.scm.mal.business.shopcenter.MalMyInvoiceService;
import kd.scm.mal.business.shopcenter.MalMyOrderCommentService;
import kd.scm.mal.business.shopcenter.MalMyOrderService;
import kd.scm.mal.business.shopcenter.MalOftenBuyBillService;
import kd.scm.mal.business.shopcenter.MalPurschemeService;
import kd.scm.mal.business.shopcenter.MalReceiptReturnService;
import kd.scm.mal.business.shopcenter.MalReceiptService;
import kd.scm.mal.business.shopcenter.MalReturnReqService;
import kd.scm.mal.business.shopcenter.MalReturnService;
import kd.scm.mal.business.shopcenter.MalStartCheckService;
import kd.scm.mal.business.shopcenter.MalStartInvoiceService;
import kd.scm.mal.formplugin.util.MalProductDetailUtil;

/**
 * 采购门户插件，通过元数据方式加载tab页签上的内容
 */
public class MalNewShopCenterPlugin extends AbstractFormPlugin implements TabSelectListener {

    private static String PERMITEMID = "47150e89000000ac";// 网上商城权限项id

    private static final Log log = LogFactory.getLog(MalNewShopCenterPlugin.class);

    // 加载数据的类型，1：bill 列表；2： dynamicform 表单;3: report 报表
    private static final String BILL = "1";

    /**
     * Each value is matched against service.getFormType() in showContent; "2" opens a plain
     * FormShowParameter.
     */
    private static final String DYNAMICFORM = "2";

    /**
     * "3" opens a ReportShowParameter; a type matching none of the three opens nothing.
     */
    private static final String REPORT = "3";

    // 类与实体编码 的 映射
    private static Map<String, INewShopCenterService> serviceMap = new HashMap<>(8);

    /**
     * The constants from ENTERCART to ADDRESS are operation keys that beforeDoOperation maps to
     * entity numbers; ENTERCART is the only one that opens the cart instead.
     */
    public static final String ENTERCART = "entercart";// 采购购物车

    public static final String ENTERORDER = "enterorder";// 我的采购订单

    public static final String TAKE = "take";// 入库签收单

    public static final String INSTOCK = "instock";// 我的入库单

    public static final String RETURNREQ = "returnreq";// 卖家退货处理

    public static final String RECEIPTRETURN = "receiptreturn";// 退货签收单

    public static final String INSTOCKRETURN = "instockreturn";// 我的入库退货单

    public static final String INVOICEREQUEST = "invoicerequest";// 我的开票

    public static final String CHECK = "check";// 我要对账

    public static final String INVOICE = "invoice";// 我的进项发票

    public static final String CHECKDATAIMPORT = "checkdataimport";// 我的对账数据

    public static final String ADDRESS = "address";// 我的地址

    /**
     * The class id is prefixed so the header panel's key differs from the class-name label inside
     * it, whose key is the bare class id.
     */
    public static final String HEADFLEX = "headflex_";// 菜单头部id前缀

    /**
     * Prefixed with the class id, like HEADFLEX, so the icon's key differs from the panel and
     * label in the same header.
     */
    public static final String VECTOR = "vector_";// 菜单头部图标id前缀

    /**
     * Splits menus into two disjoint groups: when the current entity is in this set, createMenus
     * shows only these entities; otherwise it excludes them.
     */
    private static Set<String> checkSet;

    static {
        // 我的订单
        serviceMap.put("mal_order", new MalMyOrderService());
        // 入库签收单
        serviceMap.put("pur_receipt", new MalReceiptService());
        // 我的入库
        serviceMap.put("pur_instock", new MalInstockService());
        // Registered services are shared static instances; any entity number missing from this map
        // is served by a fresh MalDefaultService in getService.
        serviceMap.put("mal_returnreq", new MalReturnReqService());
        // 退货签收单
        serviceMap.put("pur_receipt_return", new MalReceiptReturnService());
        // 入库退货单
        serviceMap.put("pur_return", new MalReturnService());
        // 商城常购清单
        serviceMap.put("mal_oftenbuybill", new MalOftenBuyBillService());
        // 采购车清单
        serviceMap.put("mal_purscheme", new MalPurschemeService());
        // 我的地址
        serviceMap.put("mal_address", new MalAddressService());
        // 开票申请
        serviceMap.put("pur_invoicerequest", new MalStartInvoiceService());
        // 对账
        serviceMap.put("pur_thirddata", new MalMyCheckDataService());
        // The filter form for starting a check and the check-data list are separate entities with
        // separate services.
        serviceMap.put("pur_thirddatafilter", new MalStartCheckService());
        // 进项发票
        serviceMap.put("pur_invoice", new MalMyInvoiceService());
        // 采购订单评价
        serviceMap.put("mal_order_comment", new MalMyOrderCommentService());
        // All four entity numbers below are also registered in serviceMap, so their menus always
        // get a dedicated service.
        checkSet = new HashSet<>(8);
        checkSet.add("pur_invoicerequest");
        checkSet.add("pur_thirddata");
        checkSet.add("pur_thirddatafilter");
        checkSet.add("pur_invoice");
    }

    // 打开表单时创建左侧菜单
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A showFormId already in the page cache takes precedence over the custom parameter, so a
        // rebuild keeps the entity the user last switched to.
        String formId = getView().getFormShowParameter().getCustomParam("showFormId");
        if (null != getPageCache().get("showFormId")) {
            formId = getPageCache().get("showFormId");
        }
        // 创建左侧菜单栏
        createMenus(formId);
        // Cached after createMenus; afterBindData later reads this key to build the tabs.
        getPageCache().put("showFormId", formId);
    }

    // tap页签点击事件，用来加载详细内容
    @Override
    public void tabSelected(TabSelectEvent e) {
        // The tab key is passed to the current entity's service, which returns the parameters used
        // to open that tab's content.
        String tabKey = e.getTabKey();
        // 获取头部的功能类型
        String formId = getPageCache().get("showFormId");
        // 获取tab对应的bill参数
        INewShopCenterService service = getService(formId);
        // getService falls back to MalDefaultService for unregistered entities, so this call
        // always has a service.
        showContent(service.getBillParams(tabKey));
    }

    /**
     * 在内容容器中加载列表、表单或报表
     *
     * @param paramMap 页签对应的参数
     */
    protected void showContent(Map<String, Object> paramMap) {

        // The entity comes from the cache rather than a parameter, so the service matches the one
        // that produced paramMap in tabSelected.
        String formId = getPageCache().get("showFormId");
        INewShopCenterService service = getService(formId);
        // 判断权限
        boolean permission = service.checkPermission();
        // Unlike click and beforeDoOperation, a denied permission here returns without a
        // notification, leaving the content container unchanged.
        if (!permission) {
            return;
        }
        // A service may redirect to a different form; a null from getFormId keeps the cached
        // entity number.
        formId = service.getFormId() == null ? formId : service.getFormId();
        if (StringUtils.isNotEmpty(formId)) {
            // Only the service decides list, form or report.
            String formType = service.getFormType();
            FormShowParameter fsp = null;
            if (BILL.equals(formType)) {
                fsp = new ListShowParameter();
                ((ListShowParameter) fsp).setBillFormId(formId);
                // For pur_invoice, the list is opened on the entryentity1 entry instead of the
                // header.
                if ("pur_invoice".equals(formId)) {
                    ((ListShowParameter) fsp).setSelectedEntity("entryentity1");
                }
                // The ids parameter must be a JSON array string; for example "[11,12]" adds the
                // list filter id in (11,12), while an empty array or missing key leaves the list
                // unfiltered.
                if (null != paramMap.get("ids") && StringUtils.isNotEmpty(String.valueOf(paramMap.get("ids")))) {
                    Set<Long> ids = SerializationUtils.fromJsonString(String.valueOf(paramMap.get("ids")), Set.class);
                    if (ids.size() > 0) {
                        ((ListShowParameter) fsp).getListFilterParameter().getQFilters()
                                .add(new QFilter("id", "in", ids));
                    }
                }
            } else if (DYNAMICFORM.equals(formType)) {
                // Dynamic forms and reports take the entity as their form id directly, with no id
                // filter.
                fsp = new FormShowParameter();
                fsp.setFormId(formId);
            } else if (REPORT.equals(formType)) {
                fsp = new ReportShowParameter();
                fsp.setFormId(formId);
            }
            if (fsp != null) {
                // Opening in the "content" container replaces whatever the previous tab showed
                // there.
                fsp.getOpenStyle().setShowType(ShowType.InContainer);
                fsp.getOpenStyle().setTargetKey("content");
                // The close callback carries the action id "content", so a closing child can be
                // told apart in a close-callback handler.
                fsp.setCloseCallBack(new CloseCallBack(this, "content"));
                // The host page's custom parameters are copied first, so keys in paramMap override
                // them when both define the same name.
                fsp.getCustomParams().putAll(getView().getFormShowParameter().getCustomParams());
                if (null != paramMap) {
                    fsp.getCustomParams().putAll(paramMap);
                }
                fsp.setAppId("mal");
                // 赋予操作权限
                fsp.setHasRight(true);
                this.getView().showForm(fsp);
            }
        }
    }

    /**
     * 根据实体编码获取对应的服务类，未注册的实体使用默认服务类
     */
    private INewShopCenterService getService(String formId) {
        INewShopCenterService service = null;
        // Entities without a registered service get a new default instance on every call, built
        // with the cached menuid, which only click() writes; before any menu click it holds
        // whatever the cache has.
        if (serviceMap.get(formId) == null) {
            // 默认类
            String menuid = getPageCache().get("menuid");
            return new MalDefaultService(formId, menuid);
        }
        return serviceMap.get(formId);
    }

    // 获取控件
    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        // Any requested key containing "tabap" is served as a TabPage bound to this view.
        if (key != null && key.contains("tabap")) {
            TabPage tabPage = new TabPage();
            tabPage.setKey(e.getKey());
            tabPage.setView(this.getView());
            e.setControl(tabPage);
        }
        // Menu labels are added at runtime and are not in the form metadata, so their keys from
        // the labelids cache are resolved here into Labels with this plugin as click listener;
        // that is how click() receives menu clicks.
        String labelStr = getPageCache().get("labelids");
        if (null != labelStr) {
            List<String> objects = SerializationUtils.fromJsonString(labelStr, List.class);
            // Only item labels are in labelids; class-header labels and icons get no click
            // listener here.
            for (String labelKey : objects) {
                if (labelKey.equals(e.getKey())) {
                    Label label = new Label();
                    label.addClickListener(this);
                    label.setKey(labelKey);
                    label.setView(this.getView());
                    e.setControl(label);
                }
            }
        }
    }

    // 注册点击事件
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册tab页签监听事件
        this.addTabSelectListener(this, "tabap");
        this.addClickListeners("menuflex");
        Container menuFlex = this.getView().getControl("menuflex");
        // The container is also given this plugin as a click listener, besides the label listeners
        // wired in onGetControl.
        menuFlex.addClickListener(this);
    }

    /**
     * Each named control is fetched as a Tab and given the listener; names with no matching
     * control are skipped.
     */
    protected void addTabSelectListener(TabSelectListener form, String... tabName) {
        for (String name : tabName) {
            Tab tab = this.getControl(name);
            if (tab != null) {
                tab.addTabSelectListener(form);
            }
        }
    }

    // 加载动态的TAB页签
    private void createDynamic(String formId) {
        Tab tab = this.getView().getControl("tabap");
        // 在加载前先移除已加载的页签
        if (null != getPageCache().get("removetabkey")) {
            // Pages added by the previous call are deleted first; without this a second call would
            // add duplicate tab pages.
            String removetabkey = getPageCache().get("removetabkey");
            List<String> tabkeyList = SerializationUtils.fromJsonString(removetabkey, List.class);
            tab.deleteControls(tabkeyList.toArray(new String[tabkeyList.size()]));
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // 切换tab页签标识
        Object tabNumber = customParams.get("showTab");

        List<Map<String, Object>> items = new ArrayList<>();
        // A null formId reads the tab rows for mal_order.
        List<Map<String, Object>> datas = getDatas(formId);
        List<String> tabKey = new ArrayList<>(1024);
        String cacheTabPageId = "";
        // for循环设置tab页签的属性
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                // Each row must carry non-null id, name and type values, since toString() is
                // called on all three.
                String id = datas.get(i).get("id").toString();
                String name = datas.get(i).get("name").toString();
                String type = datas.get(i).get("type").toString();
                TabPageAp tabPageAp = new TabPageAp();
                tabPageAp.setKey(id);
                // 页签名称
                tabPageAp.setName(new LocaleString(name));
                // 切换tab页
                if (null != tabNumber) {
                    // With showTab set, every row is made inactive except the one whose id equals
                    // it; for example, with rows a(type 1) and b(type 0) and showTab "b", b
                    // becomes the active page.
                    type = "0";
                    if (id.equals(tabNumber)) {// 设置当前活动页签
                        type = "1";
                    }
                }
                // 判断是否选择当前tab
                if (StringUtils.equals(type, "1")) {
                    // If several rows have type "1", the last one wins because each match
                    // overwrites this variable.
                    cacheTabPageId = id;
                }
                tabKey.add(id);
                // The TabPageAp is added to its own control map under its key.
                Map<String, Object> tabPageMap = tabPageAp.createControl();
                tabPageMap.put(id, tabPageAp);
                items.add(tabPageMap);
            }
            if (StringUtils.isNotEmpty(cacheTabPageId)) {
                // When no row is active, the previously cached tabkey is kept and later activated.
                getPageCache().put("tabkey", cacheTabPageId);
            }
            if (null != tabNumber) {
                // showTab is removed after one use, so later rebuilds follow the type flags from
                // the data again.
                getView().getFormShowParameter().getCustomParams().remove("showTab");
            }
            // 保存已加载的页签key，为删除tab页面作数据准备
            getPageCache().put("removetabkey", SerializationUtils.toJsonString(tabKey));

        }
        // This runs even when datas is null, in which case an empty list of pages is added.
        tab.addControls(items);// 给tab增加内容

    }

    // 获取tab页签内容
    private List<Map<String, Object>> getDatas(String formId) {
        // This sets the same fallback entity as the tab-building path when no entity has been
        // chosen.
        formId = formId == null ? "mal_order" : formId;
        INewShopCenterService service = getService(formId);
        return service.getTabData();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // This reads the showFormId that afterCreateNewData cached.
        String formId = getPageCache().get("showFormId");
        // 动态加载页签
        createDynamic(formId);
        Tab tab = this.getView().getControl("tabap");
        String tabkey = getPageCache().get("tabkey");
        // This activates the tab chosen by createDynamic, or the previously cached one when no
        // page was marked active.
        tab.activeTab(tabkey);
        // 设置当前菜单的字体颜色
        highlightMenu(formId);
        // The compare_flex panel is hidden every time data is bound.
        this.getView().setVisible(false, "compare_flex");
    }

    /**
     * 创建左边的菜单栏
     */
    private void createMenus(String formId) {
        Container menuFlex = this.getView().getControl("menuflex");
        List<Map<String, Object>> list = new ArrayList<>();
        // Header panels and item labels from the previous build are all deleted before rebuilding,
        // using the keys saved at the end of this method.
        String allLabelIds = getPageCache().get("Alllabelids");
        if (null != allLabelIds) {
            List<String> ids = SerializationUtils.fromJsonString(allLabelIds, List.class);
            menuFlex.deleteControls(ids.toArray(new String[] {}));
        }
        // 查询出已审核且启用的菜单
        QFilter qFilter = new QFilter("status", "=", "C");
        qFilter.and(new QFilter("enable", "=", "1"));
        // A null or unlisted formId takes the "not in" branch, so the four check and invoice
        // entities stay off the ordinary menu.
        if (checkSet.contains(formId)) {
            qFilter.and(new QFilter("entity.number", "in", checkSet));
        } else {
            qFilter.and(new QFilter("entity.number", "not in", checkSet));
        }
        // Rows come back ordered by class sequence, then menu sequence, which fixes the display
        // order of classes and of the items within each class.
        DynamicObjectCollection menuRows =
            QueryServiceHelper.query("mal_menu", "menuseq,name,id,class.enable,class.name,"
                    + "class.id,entity.number,entity.bizappid,class.vector", qFilter.toArray(), "class.mseq,menuseq");
        Map<String, List<DynamicObject>> malMenus = new HashMap<>(1024);
        List<String> classNames = new ArrayList<>(1024);
        for (DynamicObject info : menuRows) {
            // 获取菜单分类信息
            String className = info.getString("class.name");
            String classEnable = info.getString("class.enable");
            // 排除不显示的菜单分类消息
            if ("0".equals(classEnable)) {
                continue;
            }
            List<DynamicObject> menus = new ArrayList<>(1024);
            // Rows are grouped by class name in first-seen order; for example, rows
            // (A,m1),(B,m2),(A,m3) give classes [A,B] with A holding [m1,m3], and two classes
            // sharing a name merge into one group.
            if (null != malMenus.get(className)) {
                menus = malMenus.get(className);
            }
            menus.add(info);
            malMenus.put(className, menus);
            if (!classNames.contains(className)) {
                classNames.add(className);
            }
        }
        List<String> labelApIds = new ArrayList<>(1024);
        List<String> allLabelApIds = new ArrayList<>(1024);
        for (String className : classNames) {
            List<DynamicObject> menus = malMenus.get(className);
            if (null != menus && menus.size() > 0) {
                // The header takes its class id, name and icon from the first menu in the group.
                createHeadLabel(list, menus.get(0));
                allLabelApIds.add(HEADFLEX + menus.get(0).getString("class.id"));
                for (DynamicObject info : menus) {
                    createLabel(list, info);
                    // The menu id is recorded here even when createLabel adds no label for it
                    // because permission was denied.
                    labelApIds.add(info.getString("id"));
                    allLabelApIds.add(info.getString("id"));
                }
            }

        }
        // onGetControl reads labelids to build clickable Labels; the next call of this method
        // reads Alllabelids to delete what was added.
        getPageCache().put("labelids", SerializationUtils.toJsonString(labelApIds));
        // 保存所有的菜单列表
        getPageCache().put("Alllabelids", SerializationUtils.toJsonString(allLabelApIds));
        menuFlex.addControls(list);
    }

    /**
     * This builds a non-clickable, centered flex panel 136px wide with a 16px top margin, keyed by
     * HEADFLEX plus the class id, holding the class icon and name.
     */
    private void createHeadLabel(List<Map<String, Object>> list, DynamicObject info) {
        FlexPanelAp res = new FlexPanelAp();
        res.setId(HEADFLEX + info.getString("class.id"));
        res.setKey(HEADFLEX + info.getString("class.id"));
        res.setGrow(0);
        res.setWrap(false);
        res.setAlignItems("center");
        res.setIndex(1);
        res.setJustifyContent("center");
        res.setName(new LocaleString(info.getString("class.name")));
        res.setWidth(new LocaleString("136px"));
        res.setClickable(false);
        Margin margin = new Margin();
        margin.setTop("16px");
        Style style = new Style();
        style.setMargin(margin);
        res.setStyle(style);
        // 创建图标及其label
        createHeadIconAndLabel(res, info);
        list.add(res.createControl());
    }

    /**
     * The icon takes its font class from class.vector and the theme color, and is pulled 22px
     * left; the bold label beside it is keyed by the bare class id.
     */
    private void createHeadIconAndLabel(FlexPanelAp res, DynamicObject info) {
        VectorAp vectorAp = new VectorAp();
        vectorAp.setParentId(res.getId());
        vectorAp.setKey(VECTOR + info.getString("class.id"));
        vectorAp.setId(VECTOR + info.getString("class.id"));
        vectorAp.setFontSize(16);
        vectorAp.setClickable(false);
        vectorAp.setForeColor("themeColor");
        vectorAp.setNeedHoverClass(false);
        vectorAp.setfontClass(info.getString("class.vector"));
        Margin vectorMargin = new Margin();
        vectorMargin.setLeft("-22px");
        Style vectorStyle = new Style();
        vectorStyle.setMargin(vectorMargin);
        vectorAp.setStyle(vectorStyle);
        res.getItems().add(vectorAp);

        LabelAp labelAp = new LabelAp();
        labelAp.setParentId(res.getId());
        labelAp.setId(info.getString("class.id"));
        labelAp.setName(new LocaleString(info.getString("class.name")));
        labelAp.setKey(info.getString("class.id"));
        labelAp.setFontSize(15);
        labelAp.setFontWeight("bolder");
        labelAp.setForeColor("#333333");
        labelAp.setLineHeight("31px");
        Margin labelMargin = new Margin();
        labelMargin.setLeft("6px");
        Style labelStyle = new Style();
        labelStyle.setMargin(labelMargin);
        labelAp.setStyle(labelStyle);
        labelAp.setTextAlign("center");
        res.getItems().add(labelAp);
    }

    /**
     * This builds a clickable 136px label for one menu, keyed by its menu id, which click() parses
     * back into a long to look up the entity.
     */
    private void createLabel(List<Map<String, Object>> list, DynamicObject info) {
        String name = info.getString("name");
        String entityNumber = info.getString("entity.number");
        INewShopCenterService service = getService(entityNumber);
        // Menus the user lacks permission for get no label, so they never appear in the menu.
        boolean permission = service.checkPermission();
        if (!permission) {
            return;
        }
        String id = info.getString("id");
        Style style = new Style();
        // Unselected labels start at #333333; updateLabelColor later sets a deselected label to
        // #666666.
        String color = "#333333";
        LabelAp labelAp = new LabelAp();
        labelAp.setId(id);
        labelAp.setClickable(true);
        labelAp.setName(new LocaleString(name));
        labelAp.setKey(id);
        labelAp.setFontSize(14);
        labelAp.setForeColor(color);
        labelAp.setWidth(new LocaleString("136px"));
        labelAp.setLineHeight("31px");
        labelAp.setStyle(style);
        labelAp.setTextAlign("center");
        list.add(labelAp.createControl());
    }

    /**
     * 设置当前菜单的字体颜色
     */
    private void highlightMenu(String formId) {

        // queryOne returns a single mal_menu row whose entity number equals formId; when none
        // matches, no label is highlighted.
        QFilter qFilter = new QFilter("entity.number", "=", formId);
        DynamicObject menu = QueryServiceHelper.queryOne("mal_menu", "id", qFilter.toArray());
        if (null != menu) {
            // 设置label的字体颜色
            updateLabelColor(menu.getString("id"));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs event) {
        super.beforeDoOperation(event);
        // Only the keys listed below set formId; ENTERCART opens the cart, and any other key
        // leaves formId null and the page unchanged.
        String operateKey = ((AbstractOperate)event.getSource()).getOperateKey();
        String formId = null;
        switch (operateKey) {
            case ENTERCART:// 采购购物车
            	MalProductDetailUtil.showCat(this.getView());
                break;
            case ENTERORDER:// 我的采购订单
                formId = "mal_order";
                break;
            case TAKE:// 入库签收单
                formId = "pur_receipt";
                break;
            case INSTOCK:// 我的入库单
                formId = "pur_instock";
                break;
            case RETURNREQ:// 卖家退货处理
                formId = "mal_returnreq";
                break;
            case RECEIPTRETURN:// 退货签收单
                formId = "pur_receipt_return";
                break;
            case INSTOCKRETURN:// 入库退货单
                formId = "pur_return";
                break;
            case INVOICEREQUEST:// 我的开票
                formId = "pur_invoicerequest";
                break;
            case CHECK:// 我要对账
                formId = "pur_thirddatafilter";
                break;
            case INVOICE:// 我的进项发票
                formId = "pur_invoice";
                break;
            case CHECKDATAIMPORT:// 我的对账数据
                formId = "pur_thirddata";
                break;
            case ADDRESS:// 我的地址
                formId = "mal_address";
                break;
            default:
                break;
        }
        if (formId == null) {
            return;
        }
        INewShopCenterService service = getService(formId);
        // 判断权限
        boolean permission = service.checkPermission();
        if (!permission) {
            // A denied permission shows a notification and stops before any menu or tab is
            // rebuilt.
            this.getView().showErrorNotification(ResManager
                .loadKDString("无当前菜单权限。", "MalNewShopCenterPlugin_0", "scm-mal-formplugin", new Object[] {}));
            return;
        }
        // This query matches entity.number; when no menu row matches, nothing below runs and the
        // page stays as it was.
        QFilter qFilter = new QFilter("entity.number", "=", formId);
        DynamicObject menu = QueryServiceHelper.queryOne("mal_menu", "id", qFilter.toArray());
        if (null != menu) {
            // 创建左侧菜单
            createMenus(formId);
            // 设置左侧选中状态
            updateLabelColor(menu.getString("id"));
            // 动态加载页签
            createDynamic(formId);
            // showFormId is cached only after the tabs are built, so tabSelected then resolves the
            // new entity's service.
            getPageCache().put("showFormId", formId);
            Tab tab = this.getView().getControl("tabap");
            // 设置当前选候选中的页签
            String tabkey = getPageCache().get("tabkey");
            // The tab chosen by createDynamic is activated; this path does not update menuid.
            tab.activeTab(tabkey);
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Label) {
            Label label = (Label)source;
            // The clicked label is highlighted before the permission check, so it stays
            // highlighted even when permission is denied.
            updateLabelColor(label.getKey());
            // 根据不同菜单打开不同类型表单
            // The label key is the mal_menu id set in createLabel, so it must parse as a long.
            QFilter qFilter = new QFilter("id", "=", Long.parseLong(label.getKey()));
            DynamicObject menu = QueryServiceHelper.queryOne("mal_menu", "entity.number", qFilter.toArray());
            String formId = menu.getString("entity.number");
            // The service used for the permission check is resolved before menuid is updated
            // below.
            INewShopCenterService service = getService(formId);
            // 判断权限
            boolean permission = service.checkPermission();
            if (!permission) {
                this.getView().showErrorNotification(ResManager.loadKDString("无当前菜单权限。", "MalNewShopCenterPlugin_0",
                    "scm-mal-formplugin", new Object[] {}));
                return;
            }
            // menuid is cached so that getService can build MalDefaultService for this menu when
            // tabSelected runs later.
            getPageCache().put("menuid", label.getKey());
            // Menus are not rebuilt on a click, so the current menu group stays the same.
            createDynamic(formId);
            getPageCache().put("showFormId", formId);
            Tab tab = this.getView().getControl("tabap");
            // 设置当前选候选中的页签
            String tabkey = getPageCache().get("tabkey");
            tab.activeTab(tabkey);
        }
    }

    /**
     * This gives the new label the theme color, resets the previously highlighted label from the
     * "label" cache to #666666, and stores the new key; clicking the same label again only
     * reapplies the theme color.
     */
    public void updateLabelColor(String labelname) {
        Map<String, Object> map = new HashMap<>();
        map.put("fc", "themeColor");
        this.getView().updateControlMetadata(labelname, map);
        if (null != this.getView().getPageCache().get("label")) {
            String srcLabel = this.getView().getPageCache().get("label");
            // Without this early return, re-selecting the current label would immediately reset it
            // to grey.
            if (srcLabel.equals(labelname)) {
                return;
            }
            Map<String, Object> srcmap = new HashMap<>();
            srcmap.put("fc", "#666666");
            this.getView().updateControlMetadata(srcLabel, srcmap);
        }
        this.getView().getPageCache().put("label", labelname);
    }
}
