/*
 * Runs a purchase-mall shopping cart form that shows one of three lists in the same card entry:
 * the current user's cart bills, the "often buy" list, or a saved purchase scheme. Each list is
 * priced through MalGoods batch lookups that carry the delivery admin division and purchasing org.
 * The page cache holds the view state between events: cache_isscheme ("1" often buy, "2" scheme,
 * anything else the cart), cache_schemeid, address and staddress, and the select flags. refresh()
 * rebuilds the entry from that state. Checkout starts in afterDoOperation, runs a fixed chain of
 * validations and then opens mal_placeorder.
 */
package kd.scm.mal.formplugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ORMUtil;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.StockEnum;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.common.util.MalOrderParamUtil;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateResult;
import kd.scm.mal.business.placeorder.service.MalPlaceOrderService;
import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.scm.mal.business.receipt.service.MalReceiptService;
import kd.scm.mal.business.stock.service.MalStockService;
import kd.scm.mal.common.util.MainPageUtils;
import kd.scm.mal.common.util.MalProductUtil;
import kd.scm.mal.domain.model.compare.ComparePriceInfo;
import kd.scm.mal.domain.model.ecadmit.MalEcAdmit;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.mal.domain.service.MalPriceMonitorService;
import kd.scm.mal.formplugin.util.MalAddToOftenBuyUtil;
import kd.scm.mal.formplugin.util.MalShopCartUtil;
import kd.scm.malcore.domain.LadderPriceInfo;
import kd.scm.malcore.enums.MallStatusEnum;

/**
 * Listens for row clicks and hyperlink clicks on the cart card entry, and for clicks on the cart
 * and often-buy tab containers; beforeClick tells these sources apart by control key.
 */
public class MalNewShopCartPlugin extends AbstractFormPlugin implements RowClickEventListener, HyperLinkClickListener {
    /**
     * Field keys of the cart card entry; the same keys are written by showEntryList and
     * showPurScheme and read back by the checkout and hyperlink handlers.
     */
    private static final String CART_GOODS = "cart_goods";
    private static final String CART_ENTRYENTITY = "cart_entryentity";
    private static final String CART_QTY = "cart_qty";
    private static final String CART_PRICE = "cart_price";
    private static final String CART_AMOUNT = "cart_amount";
    private static final String CART_NUMBER = "cart_number";
    private static final Log log = LogFactory.getLog(MalNewShopCartPlugin.class);
    /**
     * Goods source value per row; rows whose source equals the self-platform value are treated
     * differently for stock text, ladder prices and detail page links.
     */
    private static final String CART_GOODSOURCE = "cart_goodsource";


    /**
     * Scheme labels are created at runtime, so they are not registered here; onGetControl attaches
     * a click listener to the labels it creates.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The cast assumes the entry control is an EntryGrid; CardEntry is cast to and used
        // elsewhere for the same key.
        EntryGrid grid = this.getView().getControl(CART_ENTRYENTITY);
        grid.addRowClickListener(this);
        grid.addHyperClickListener(this);
        Container oftenbuyflex = this.getControl("oftenbuyflex");
        oftenbuyflex.addClickListener(this);
        Container mycartflex = this.getControl("mycartfle1");
        mycartflex.addClickListener(this);
    }

    /**
     * The order of steps matters. initCurrency runs before the rows are built because
     * showEntryList reads the currency's priceprecision. initAddress runs before
     * allotInitDynamicData because it caches the admin division id that the price and stock
     * lookups use. showInShopCenter runs last so that it can replace the cart rows with a scheme
     * or the often-buy list.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.getView().executeClientCommand("setCaption", ResManager.loadKDString("购物车", "MalNewShopCartPlugin_0", "scm-mal-formplugin"));
        this.getModel().setValue("mycart1", ResManager.loadKDString("购物车", "MalNewShopCartPlugin_0", "scm-mal-formplugin"));
        this.getModel().setValue("myoften", ResManager.loadKDString("我的常买", "MalNewShopCartPlugin_1", "scm-mal-formplugin"));
        // The form opens on the cart tab; fromCart is later forwarded unchanged to the place-order
        // form by open().
        this.getPageCache().put("cartcheckall", "true");
        this.getPageCache().put("fromCart", "true");
        initCurrency();
        initAddress();
        allotInitDynamicData();
        createPurSchemeLabels();
        showInShopCenter();
    }
    private void initCurrency() {
        // The currency is set only when a default is configured; otherwise the model keeps its
        // initial currency.
        String defaultCurrency = MalOrderUtil.getDefaultCurrency();
        if (StringUtils.isNotBlank(defaultCurrency)) {
            this.getModel().setValue("currency", defaultCurrency);
        }
    }
    /**
     * 从商城中心跳转查看常用采购或采购方案
     */
    private void showInShopCenter() {
        // The custom parameter srcname picks the starting list: "oftenbuy" sets cache_isscheme to
        // "1", and "purscheme" sets it to "2" for the given scheme id. Any other value leaves the
        // cart rows that afterCreateNewData already loaded.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object srcname = customParams.get("srcname");
        IFormView view = this.getView();
        if ("oftenbuy".equals(srcname)) {
            // When the form is opened from the shop center, the search areas and the header panels
            // are hidden.
            view.setVisible(false, "searchcontainer", "flexpanelap6", "searchpanel", "header_flex");
            this.showOftenBuy();
            this.getPageCache().put("cache_isscheme", "1");
            this.getPageCache().put("fromCart", "false");
        } else if ("purscheme".equals(srcname)) {
            // String.valueOf turns a missing purschemeid parameter into the text "null", which is
            // never equal to the literal "NULL" checked below.
            String purschemeid = String.valueOf(customParams.get("purschemeid"));
            view.setVisible(false, "searchcontainer", "flexpanelap6", "searchpanel", "header_flex");
            // For a scheme id of "NULL" the entry is emptied, and no scheme id or mode is cached.
            if ("NULL".equals(purschemeid)) {
                this.getModel().deleteEntryData("cart_entryentity");
                return;
            }
            if (null != purschemeid) {
                // The select context moves to the scheme: oftencheckall takes the scheme id and
                // cartcheckall is cleared.
                this.getPageCache().put("oftencheckall", purschemeid);
                this.getPageCache().put("cartcheckall", null);
                this.getPageCache().put("cache_isscheme", "2");
                showPurSchemeInCart(purschemeid);
                this.getPageCache().put("fromCart", "false");
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // initEntryRow runs again after binding, so rows loaded during afterCreateNewData are set
        // up once the controls exist.
        super.afterBindData(e);
        MalShopCartUtil.initEntryRow(getView());
        Map<String, Object> data = new HashMap<>(2);
        data.put("k", CART_ENTRYENTITY);
        data.put("cardmode", 1);
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // Sends a client update action for the cart entry with cardmode 1, which is sent again on
        // every bind.
        proxy.addAction("u", data);
        // Ladder price link visibility is applied last, after the rows exist, because it is set
        // per row index.
        this.setEnableLadprice();
    }

    /**
     * Controls the "viewladderprice" link on each row. When the system parameter latestladderprice
     * does not parse as true, the link is hidden on every row. When it does, ladder prices for all
     * self-platform goods are fetched in one batch call, and the link is shown only on rows whose
     * goods have a ladder entry. CardEntry indexes are 0-based while seq is 1-based, so a row with
     * seq 3 uses index 2.
     */
    private void setEnableLadprice() {
        DynamicObjectCollection entrys = this.getModel().getDataEntity(true).getDynamicObjectCollection(CART_ENTRYENTITY);
        String param = ParamUtil.getSysCtrlParam("UUPIH+47DAK", "latestladderprice");
        CardEntry cardEntry = this.getControl("cart_entryentity");
        List<Long> goodsIdSet = new ArrayList<>(1024);
        // Boolean.parseBoolean gives false for null or any text other than "true", so a missing
        // parameter hides the links.
        if (!Boolean.parseBoolean(param)) {
            for (DynamicObject row : entrys) {
                cardEntry.setChildVisible(false, row.getInt("seq") - 1, "viewladderprice");
            }

        } else {
            // First pass: collect the goods ids of self-platform rows only, so that e-commerce
            // goods are never sent to the ladder price lookup.
            for (DynamicObject row : entrys) {
                if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(row.getString("cart_goodsource"))) {
                    goodsIdSet.add(row.getLong("cart_goods"));
                }
            }

            Map<Long, List<LadderPriceInfo>> goodsMap = MalGoods.batchGetLadderPrice(goodsIdSet, this.getOrgId());
            // Second pass: the same rows are walked again to set visibility from the fetched map.
            // Non-self rows are always hidden.
            for (DynamicObject row : entrys) {
                if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(row.getString("cart_goodsource"))) {
                    if (null != goodsMap.get(row.getLong("cart_goods"))) {
                        cardEntry.setChildVisible(true, row.getInt("seq") - 1, "viewladderprice");
                    } else {
                        cardEntry.setChildVisible(false, row.getInt("seq") - 1, "viewladderprice");
                    }
                } else {
                    cardEntry.setChildVisible(false, row.getInt("seq") - 1, "viewladderprice");
                }
            }

        }
    }


    /**
     * Runs only while staddress is not cached. An address chosen in the receipt list therefore
     * survives later refreshes, which call this method again.
     */
    private void initAddress() {
        if (null == this.getPageCache().get("staddress")) {
            Long header_org = (Long) this.getModel().getValue("header_org_id");
            MalReceipt defaultReceipt = MalBusinessFactory.serviceOf(MalReceiptService.class).getDefaultReceiptByOrg(header_org);
            // A receipt id of 0 means there is no default address. An error is shown and nothing
            // is cached, so the next refresh tries the lookup again.
            if (0L == defaultReceipt.getReceiptId()) {
                this.getView().showErrorNotification(ResManager.loadKDString("请维护默认收货地址。", "MalNewShopCartPlugin_2", "scm-mal-formplugin"));
                return;
            }

            Label labeurge = this.getView().getControl("labeurge");
            String msg = ResManager.loadKDString("配送至：", "MalNewShopCartPlugin_3", "scm-mal-formplugin");
            labeurge.setText(msg + defaultReceipt.getMapAddress());
            // "address" holds the admin division id used for price and stock lookups; "staddress"
            // holds the receipt id, which open() passes to the order page.
            this.getPageCache().put("address", String.valueOf(defaultReceipt.getAdmindivisionId()));
            this.getPageCache().put("staddress", String.valueOf(defaultReceipt.getReceiptId()));
        }
    }

    /**
     * Loads the current user's cart bills whose goods have a number, limited to org 0 or the
     * current org and sorted by supplier and then goods number. It builds one MalGoods init
     * parameter per bill from goods id, source, quantity, address and org, then resolves all of
     * them in one batch call. The resulting rows are shown and the current prices are written back
     * to the bills. With no bills, nothing is added and the entry keeps whatever it held.
     */
    private void allotInitDynamicData() {
        String selectFields = "id,goods.thumbnail,goods.number,remark,goods.name,goods.model,goodsdesc,stockqty,taxprice,qty,goods.unit.id,taxamount,goodsource,supplier.id,supplier.number supplier,org";
        QFilter qFilter = new QFilter("person", "=", RequestContext.get().getCurrUserId()).and(new QFilter("goods.number", "is not null", null));
        // Bills saved with org 0 appear under every org; bills saved with any other org appear
        // only under that org.
        QFilter orgFilter = new QFilter("org", "=", 0L);
        long currentOrgId = this.getOrgId();
        orgFilter.or(new QFilter("org", "=", currentOrgId));
        qFilter.and(orgFilter);
        DynamicObject[] shopCartDyns = BusinessDataServiceHelper.load("mal_shopcartbill", selectFields, new QFilter[]{qFilter}, "supplier,goods.number asc");
        List<MalMatGoodsInitParam> malMatGoodsInitParams = new ArrayList<>(shopCartDyns.length);
        // This can be null if initAddress found no default receipt; the null is then passed into
        // every init parameter.
        String admindivisionId = this.getPageCache().get("address");
        for (DynamicObject shopCartDyn : shopCartDyns) {
            MalMatGoodsInitParam param = MalMatGoodsInitParam.buildGeneralParam(shopCartDyn.getDynamicObject("goods").getLong("id"), shopCartDyn.getString("goodsource"), shopCartDyn.getBigDecimal("qty"), admindivisionId, currentOrgId);
            // Each param gets compare id 0, as in hyperLinkClick and openMakeOrderPage.
            param.setCompareId(0L);
            malMatGoodsInitParams.add(param);
        }

        Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(malMatGoodsInitParams, true, false);
        List<DynamicObject> shopcartDynList = new ArrayList<>(shopCartDyns.length);
        shopcartDynList.addAll(Arrays.asList(shopCartDyns));
        if (shopcartDynList.size() > 0) {
            // showEntryList runs before updateMalPriceStock, so the price-change comparison still
            // sees the bill's stored taxprice and not the freshly written price.
            this.showEntryList(shopcartDynList, malGoodsMap);
            this.updateMalPriceStock(shopcartDynList, malGoodsMap);
            MalShopCartUtil.setDefualAcountValue(this.getView());
            MalShopCartUtil.initEntryRow(this.getView());
        }

    }
    /**
     * Writes the current tax price, the amount and the stock text back into the loaded cart bills,
     * then saves them all in one call. For example, qty 3 at a tax price of 12.50 stores a
     * taxamount of 37.50. Bills whose goods are missing from the map get zero price, zero amount
     * and the sold-out text.
     */
    private void updateMalPriceStock(List<DynamicObject> shopcartDyns, Map<Long, MalGoods> malGoodsMap) {
        for (DynamicObject shopcartDyn : shopcartDyns) {
            Long goodsId = shopcartDyn.getLong("goods.id");
            BigDecimal qty = shopcartDyn.getBigDecimal("qty");
            MalGoods malGoods = malGoodsMap.get(goodsId);
            if (null != malGoods) {
                shopcartDyn.set("taxprice", malGoods.getTaxPrice());
                shopcartDyn.set("taxamount", qty.multiply(malGoods.getTaxPrice()));
                shopcartDyn.set("goodsdesc", malGoods.getStockDesc());
            } else {
                shopcartDyn.set("taxprice", BigDecimal.ZERO);
                shopcartDyn.set("taxamount", BigDecimal.ZERO);
                shopcartDyn.set("goodsdesc", StockEnum.SOLDOUT.getName());
            }
        }

        SRMStoreDataTraceHelper.saveStoreData(shopcartDyns.toArray(new DynamicObject[0]));
    }


    /**
     * The purchasing org chosen in header_org takes priority over the login org from the request
     * context. Every price and stock lookup uses this value, which is why propertyChanged
     * refreshes the rows when header_org changes.
     */
    private long getOrgId() {
        long orgId = RequestContext.get().getOrgId();
        if (this.getModel().getValue("header_org") != null) {
            DynamicObject purchaseOrg = (DynamicObject)this.getModel().getValue("header_org");
            orgId = purchaseOrg.getLong("id");
        }

        return orgId;
    }

    /**
     * Builds every cart row in one TableValueSetter, keyed by row index i, and inserts them in a
     * single batch. Bills whose goods id is missing from malGoodsMap get no row.
     */
    private void showEntryList(List<DynamicObject> shopcartDynList, Map<Long, MalGoods> malGoodsMap) {
        shopcartDynList = shopcartDynList.stream().filter(dyn -> malGoodsMap.containsKey(dyn.getLong("goods.id"))).collect(Collectors.toList());
        TableValueSetter vs = new TableValueSetter(new String[0]);
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        boolean selfInventoryUnlimited = MalOrderParamUtil.isSelfInventoryUnlimited();
        for(int i = 0; i < shopcartDynList.size(); ++i) {
            DynamicObject shopcartDyn = shopcartDynList.get(i);
            Long goodsId = shopcartDyn.getLong("goods.id");
            MalGoods malGoods = malGoodsMap.get(goodsId);
            BigDecimal shopcartPrice = shopcartDyn.getBigDecimal("taxprice");
            vs.set("cart_pk", shopcartDyn.get("id"), i);
            // The row's goods is the product id reported by MalGoods, parsed to long, not the
            // bill's goods id.
            vs.set("cart_goods", Long.parseLong(malGoods.getProductId()), i);
            vs.set("cart_number", malGoods.getNumber(), i);
            // The note is written only when MalGoods reports a non-zero price change. The sign of
            // priceChange against the stored bill price chooses a drop or a rise label. The shown
            // amount is getPriceChange rounded half-up to the currency's priceprecision.
            // For example, with precision 2 a change of -1.235 becomes -1.24 and is shown as a
            // drop of 1.24.
            if (BigDecimal.ZERO.compareTo(malGoods.getPriceChange()) != 0) {
                DynamicObject currObj = (DynamicObject)model.getDataEntity(true).get("currency");
                String str;
                if (malGoods.priceChange(shopcartPrice).compareTo(BigDecimal.ZERO) < 0) {
                    BigDecimal reducePrice = malGoods.getPriceChange().setScale(currObj.getInt("priceprecision"), RoundingMode.HALF_UP).abs();
                    str = ResManager.loadKDString("比加入时降￥", "MalNewShopCartPlugin_5", "scm-mal-formplugin");
                    vs.set("cart_pricedesc", str + reducePrice, i);
                }

                if (malGoods.priceChange(shopcartPrice).compareTo(BigDecimal.ZERO) > 0) {
                    BigDecimal risePrice = malGoods.getPriceChange().setScale(currObj.getInt("priceprecision"), RoundingMode.HALF_UP);
                    str = ResManager.loadKDString("比加入时涨￥", "MalNewShopCartPlugin_4", "scm-mal-formplugin");
                    vs.set("cart_pricedesc", str + risePrice, i);
                }
            }

            vs.set("cart_price", malGoods.getTaxPrice(), i);
            this.fillGoodsStockQty(malGoods, selfInventoryUnlimited, vs, i);
            vs.set("cart_taxrate", malGoods.getTaxrateId(), i);
            vs.set("cart_protocol", malGoods.getProtocolBillno(), i);
            vs.set("cart_desc", malGoods.getModel(), i);
            vs.set("cart_pic", malGoods.getThumbnail(), i);
            vs.set("cart_name", malGoods.getName(), i);
            vs.set("cart_qty", shopcartDyn.getBigDecimal("qty"), i);
            vs.set("cart_unit", malGoods.getProductUnitID(), i);
            vs.set("unit", malGoods.getProductUnitID(), i);
            vs.set("cart_leadtime", malGoods.getLeadtime(), i);
            // The amount uses the stored quantity times the current tax price, not the bill's
            // saved taxamount.
            vs.set("cart_amount", shopcartDyn.getBigDecimal("qty").multiply(malGoods.getTaxPrice()), i);
            vs.set("cart_goodsource", shopcartDyn.get("goodsource"), i);
            vs.set("cart_supplier", shopcartDyn.get("supplier.id"), i);
            vs.set("cart_minorderqty", malGoods.getMinOrderQty(), i);
            // A row reads "lowest price" if any compare entry for this goods id has result "1",
            // and "not lowest" otherwise. When MalGoods has no compare list, or an empty one, the
            // row reads "not compared".
            if (null != malGoods.getComparePrices() && malGoods.getComparePrices().size() != 0) {
                List<ComparePriceInfo> comparePrices = malGoods.getComparePrices();
                boolean isLowPrice = false;
                for (ComparePriceInfo priceInfo : comparePrices) {
                    if (priceInfo.getGoodsId().equals(goodsId) && priceInfo.getCompareResult().equals("1")) {
                        isLowPrice = true;
                    }
                }

                if (isLowPrice) {
                    vs.set("cart_compareresult", ResManager.loadKDString("最低价", "MalNewShopCartPlugin_33", "scm-mal-formplugin"), i);
                } else {
                    vs.set("cart_compareresult", ResManager.loadKDString("非最低价", "MalNewShopCartPlugin_34", "scm-mal-formplugin"), i);
                }
            } else {
                vs.set("cart_compareresult", ResManager.loadKDString("未比价", "MalNewShopCartPlugin_32", "scm-mal-formplugin"), i);
            }
        }

        // The batch insert runs between beginInit and endInit, and the entry view is refreshed
        // before the per-row visibility below is applied.
        model.beginInit();
        model.batchCreateNewEntryRow(CART_ENTRYENTITY, vs);
        model.endInit();
        this.getView().updateView(CART_ENTRYENTITY);
        DynamicObjectCollection entryCols = this.getModel().getDataEntity(true).getDynamicObjectCollection(CART_ENTRYENTITY);
        CardEntry cardEntry = this.getControl("cart_entryentity");

        // The protocol panels show only on rows with a protocol bill number; cart_protocol is
        // filled from getProtocolBillno above.
        for(int i = 0; i < entryCols.size(); ++i) {
            DynamicObject row = entryCols.get(i);
            boolean visible = !StringUtils.isEmpty(row.getString("cart_protocol"));
            cardEntry.setChildVisible(visible, i, "protocolpanelap11", "protocolinfopanelap11");
        }

    }

    /**
     * Writes the stock column text for row i. For self-platform goods, an empty stock text means
     * "sufficient". Otherwise the text is parsed as a number: a value of 0 or less shows
     * "sufficient" when self inventory is unlimited, or "insufficient" with
     * cart_isinventorylimited set to "1" when it is limited. Positive numbers stay as they are, so
     * "5" is shown as 5. Text from other platforms is passed through unchanged.
     */
    private void fillGoodsStockQty(MalGoods malGoods, boolean selfInventoryUnlimited, TableValueSetter vs, int i) {
        String stockDesc = malGoods.getStockDesc();
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getPlatform())) {
            if ("".equals(stockDesc)) {
                stockDesc = ResManager.loadKDString("库存充足", "MalNewShopCartPlugin_38", "scm-mal-formplugin");
            } else {
                // new BigDecimal throws NumberFormatException if a self-platform stock text is
                // neither empty nor numeric.
                BigDecimal stockQty = new BigDecimal(stockDesc);
                if (stockQty.compareTo(BigDecimal.ZERO) <= 0) {
                    if (selfInventoryUnlimited) {
                        stockDesc = ResManager.loadKDString("库存充足", "MalNewShopCartPlugin_38", "scm-mal-formplugin");
                    } else {
                        vs.set("cart_isinventorylimited", "1", i);
                        stockDesc = ResManager.loadKDString("库存不足", "MalNewShopCartPlugin_39", "scm-mal-formplugin");
                    }
                }
            }
        }

        vs.set("cart_stock_qty", stockDesc, i);
    }

    /**
     * Replaces the entry with the goods of a purchase scheme, or of the often-buy list, which is
     * loaded the same way. Duplicate goods ids collapse in the HashSet, so each goods is resolved
     * once, and the HashSet capacity is four times the id list size. The scheme id is cached as
     * cache_schemeid, which refresh, delScheme and afterDeleteRow read later.
     */
    private void showPurSchemeInCart(String purSchemeId) {
        this.getModel().deleteEntryData(CART_ENTRYENTITY);
        DynamicObjectCollection querySchemeInCart = querySchemeInCart(purSchemeId);
        if (querySchemeInCart.size() > 0) {
            // Blank goods ids are skipped before parsing, so Long.valueOf only sees non-blank
            // text.
            List<String> goodsIdList = MalProductUtil.getListByProperty(querySchemeInCart, "goodsentry.goods.id");
            Set<Long> malGoodsIds = new HashSet<>(goodsIdList.size() << 2);
            for (String goodsId : goodsIdList) {
                if (StringUtils.isNotBlank(goodsId)) {
                    malGoodsIds.add(Long.valueOf(goodsId));
                }
            }

            Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(malGoodsIds, true, false, this.getOrgId());
            this.showPurScheme(querySchemeInCart, malGoodsMap);
        }

        MalShopCartUtil.initEntryRow(this.getView());
        MalShopCartUtil.setDefualAcountValue(this.getView());
        this.getPageCache().put("cache_schemeid", purSchemeId);
        CardEntry cardEntry = this.getControl("cart_entryentity");

        // showPurScheme removes rows whose goods could not be resolved from this same collection,
        // so the size here matches the rows actually created.
        for(int i = 0; i < querySchemeInCart.size(); ++i) {
            cardEntry.setChildVisible(false, i, "protocolpanelap11", "protocolinfopanelap11");
        }

        this.getView().updateView();
    }

    /**
     * Queries one flat record per goods entry of the scheme, sorted by supplier and goods number.
     * A null id is queried as 0, and a non-numeric id makes Long.parseLong throw.
     */
    private DynamicObjectCollection querySchemeInCart(String purSchemeId) {
        String selectFields = "goodsentry.goods.id,goodsentry.goods.number,goodsentry.goods.thumbnail,goodsentry.goods.name,goodsentry.goods.description,goodsentry.goods.model,goodsentry.goods.remark,goodsentry.goods.source,goodsentry.goods.supplier.id,goodsentry.goods.unit.id,goodsentry.goods.taxrate,goodsentry.goods.price,goodsentry.goods.shopprice,goodsentry.qty,goodsentry.note goodsdesc";
        Long id;
        if (purSchemeId == null) {
            id = 0L;
        } else {
            id = Long.parseLong(purSchemeId);
        }

        return QueryServiceHelper.query("mal_purscheme", selectFields, new QFilter[]{new QFilter("id", "=", id)}, "goodsentry.goods.supplier.id,goodsentry.goods.number asc");
    }

    /**
     * Fills entry rows from the scheme records. A record whose goods is missing from malGoodsMap
     * is removed from the collection through the iterator. The row index i advances only in the
     * last set call, so removed records leave no gap. For example, records A, B and C with B
     * unresolved give row 0 for A and row 1 for C.
     */
    private void showPurScheme(DynamicObjectCollection querySchemeInCart, Map<Long, MalGoods> malGoodsMap) {
        boolean selfInventoryUnlimited = MalOrderParamUtil.isSelfInventoryUnlimited();
        TableValueSetter vs = new TableValueSetter(new String[0]);
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        QFilter qFilter = new QFilter("goods.id", "in", malGoodsMap.keySet());
        qFilter.and(new QFilter("mallstatus", "=", MallStatusEnum.SOLD.getVal()));
        Iterator<DynamicObject> iterator = querySchemeInCart.iterator();
        int i = 0;

        while(iterator.hasNext()) {
            DynamicObject schemeDyn = iterator.next();
            MalGoods malGoods = malGoodsMap.get(schemeDyn.getLong("goodsentry.goods.id"));
            if (malGoods == null) {
                iterator.remove();
            } else {
                String source = schemeDyn.getString("goodsentry.goods.source");
                Long goodsId = schemeDyn.getLong("goodsentry.goods.id");
                String sku = schemeDyn.getString("goodsentry.goods.number");
                // The stock text comes from MalGoods, while the description, picture, name and
                // unit come from the scheme record's goods.
                this.fillGoodsStockQty(malGoods, selfInventoryUnlimited, vs, i);
                vs.set("cart_desc", schemeDyn.get("goodsentry.goods.model"), i);
                vs.set("cart_price", malGoods.getTaxPrice(), i);
                // Scheme rows have no cart bill, so cart_pk holds the goods id.
                vs.set("cart_pk", goodsId, i);
                vs.set("cart_goods", goodsId, i);
                vs.set("cart_number", sku, i);
                vs.set("cart_pic", schemeDyn.get("goodsentry.goods.thumbnail"), i);
                vs.set("cart_name", schemeDyn.get("goodsentry.goods.name"), i);
                vs.set("cart_qty", schemeDyn.getBigDecimal("goodsentry.qty"), i);
                vs.set("cart_unit", schemeDyn.get("goodsentry.goods.unit.id"), i);
                vs.set("unit", schemeDyn.get("goodsentry.goods.unit.id"), i);
                vs.set("cart_leadtime", malGoods.getLeadtime(), i);
                // The amount is the scheme quantity times the current tax price from MalGoods, not
                // the goods price stored with the scheme.
                BigDecimal amount = schemeDyn.getBigDecimal("goodsentry.qty").multiply(malGoods.getTaxPrice());
                vs.set("cart_amount", amount, i);
                vs.set("cart_goodsource", source, i);
                vs.set("cart_supplier", schemeDyn.get("goodsentry.goods.supplier.id"), i);
                vs.set("cart_minorderqty", malGoods.getMinOrderQty(), i++);
            }
        }

        model.batchCreateNewEntryRow(CART_ENTRYENTITY, vs);
    }

    /**
     * Rebuilds the clickable labels of the user's purchase schemes in purschemeflexap. The control
     * named by the cached scheme id and the control for each scheme id are removed first, so
     * repeated calls do not add duplicates. Each label key is the scheme id, and beforeClick
     * matches the clicked key against scheme ids. The scheme whose name equals the localized "My
     * often buy" text gets no label, because it has its own tab.
     */
    private void createPurSchemeLabels() {
        DynamicObjectCollection purSchemeDyns = MalShopCartUtil.getPurSchemes();
        Container purSchemeFlexAp = this.getView().getControl("purschemeflexap");
        purSchemeFlexAp.deleteControls(this.getPageCache().get("cache_schemeid"));
        List<Map<String, Object>> list = new ArrayList<>();
        Style style = new Style();
        String color = "#666666";
        // One LabelAp is reconfigured for each scheme, and createControl is called after each
        // configuration.
        LabelAp labelAp = new LabelAp();
        for (DynamicObject dyn : purSchemeDyns) {
            purSchemeFlexAp.deleteControls(dyn.getString("id"));
            if (!ResManager.loadKDString("我的常买", "MalNewShopCartPlugin_1", "scm-mal-formplugin").equals(dyn.getString("name"))) {
                labelAp.setId(dyn.getString("id"));
                labelAp.setClickable(true);
                labelAp.setName(new LocaleString(dyn.getString("name")));
                labelAp.setKey(dyn.getString("id"));
                labelAp.setFontSize(14);
                labelAp.setForeColor(color);
                labelAp.setWidth(new LocaleString("136px"));
                labelAp.setLineHeight("31px");
                labelAp.setStyle(style);
                labelAp.setTextAlign("center");
                list.add(labelAp.createControl());
            }
        }

        purSchemeFlexAp.addControls(list);
        // The new label metadata is pushed to the client after all labels are added.
        MalShopCartUtil.updateControlMetadata(this.getView(), "purschemeflexap");
    }

    /**
     * Real deletion happens only when deleteselectentry has set delete_key to "batchdelete". In
     * cart mode the ids come from the comma-separated slectPks cache entry and the bills are
     * deleted. In scheme and often-buy modes the goods ids come from cache_goodsid and are removed
     * from the cached scheme. In either case the totals are then recomputed with no rows selected.
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        boolean schemeEmptied = false;
        String schemeId = this.getPageCache().get("cache_schemeid");
        String isscheme = this.getPageCache().get("cache_isscheme");
        if (StringUtils.equals(this.getPageCache().get("delete_key"), "batchdelete")) {
            String[] goodsId;
            if (!StringUtils.equals("1", isscheme) && !StringUtils.equals("2", isscheme)) {
                goodsId = this.getPageCache().get("slectPks").split(",");
                MalShopCartUtil.realDeleteData(goodsId);
            } else {
                goodsId = this.getPageCache().get("cache_goodsid").split(",");
                schemeEmptied = MalShopCartUtil.realDeleteSchemeData(this.getView(), schemeId, goodsId);
            }

            MalShopCartUtil.updateAcountValue(this.getView(), new int[0]);
        }

        // If the scheme deletion returns true while in scheme mode ("2"), delScheme removes the
        // whole scheme. Otherwise the selection is simply cleared.
        if (schemeEmptied && StringUtils.equals("2", isscheme)) {
            this.delScheme();
        } else {
            CardEntry cardEntry = this.getView().getControl("cart_entryentity");
            cardEntry.selectRows(new int[0], 0);
        }

    }

    /**
     * Each row click recomputes the selected amount from the rows that are now selected.
     */
    public void entryRowClick(RowClickEvent evt) {
        EntryGrid grid = (EntryGrid)evt.getSource();
        if (CART_ENTRYENTITY.equals(grid.getKey())) {
            Control entryentity = this.getView().getControl(CART_ENTRYENTITY);
            int[] selectedIndexs = MalShopCartUtil.getSelectIndex(entryentity);
            MalShopCartUtil.updateAcountValue(this.getView(), selectedIndexs);
        }

    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The place-order page opens only after the acountnew operation has completed.
        if ("acountnew".equals(operateKey)) {
            this.openMakeOrderPage();
        }

    }

    /**
     * Dispatches form operations by key before they run; keys not listed fall through with no
     * action.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs event) {
        super.beforeDoOperation(event);
        String operateKey = ((AbstractOperate)event.getSource()).getOperateKey();
        switch(operateKey) {
            case "refreshcart":
                this.refresh();
                break;
            case "deleteselectentry":
                // delete_key is set before the confirmation dialog so that afterDeleteRow knows
                // the removed rows must also be deleted from storage.
                this.getPageCache().put("delete_key", "batchdelete");
                ConfirmCallBackListener confirmListener = new ConfirmCallBackListener("key_deleteselect", this);
                MalShopCartUtil.deleteSelectedEntry(this.getView(), confirmListener);
                break;
            case "save_purscheme":
                this.savePurScheme();
                break;
            case "add2oftenbuy":
                this.add2Oftenbuy();
                break;
            case "understock":
                this.underStock();
                break;
            case "delscheme":
                this.delScheme();
                break;
            case "checkall":
                this.checkall();
                break;
            case "staddress":
                this.modifyReceipt();
                break;
            default:
                break;
        }

    }

    /**
     * Opens the receipt list as a modal, filtered to the header org. Its close callback id
     * "mal_receiptlist" is handled in closedCallBack, which caches the chosen address and
     * refreshes the rows.
     */
    private void modifyReceipt() {
        Long header_org = (Long) this.getModel().getValue("header_org_id");
        FormShowParameter param = new FormShowParameter();
        param.setFormId("mal_receiptlist");
        param.setCaption(ResManager.loadKDString("收货人信息列表", "MalNewShopCartPlugin_6", "scm-mal-formplugin"));
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCloseCallBack(new CloseCallBack(this, "mal_receiptlist"));
        param.setCustomParam("query_org", String.valueOf(header_org));
        this.getView().showForm(param);
    }

    /**
     * Deletes the scheme currently shown, but only in scheme mode: a null mode, "0" (cart) or "1"
     * (often buy) all give the "select a scheme" message. After deletion the label is hidden, the
     * mode is reset to "0" and the cached id is cleared, and the cart tab is styled as selected
     * before refresh reloads the cart.
     */
    private void delScheme() {
        String isScheme = this.getPageCache().get("cache_isscheme");
        String cacheSchemeId = this.getPageCache().get("cache_schemeid");
        if (StringUtils.isEmpty(cacheSchemeId)) {
            this.getView().showMessage(ResManager.loadKDString("请选择要删除的方案。", "MalNewShopCartPlugin_7", "scm-mal-formplugin"));
        } else {
            // Long.parseLong throws if the cached scheme id is not numeric.
            long schemeId = Long.parseLong(cacheSchemeId);
            if (null != isScheme && !"0".equals(isScheme) && !"1".equals(isScheme)) {
                DeleteServiceHelper.delete("mal_purscheme", new QFilter[]{new QFilter("id", "=", schemeId)});
                this.getView().setVisible(false, this.getPageCache().get("cache_schemeid"));
                this.getPageCache().put("cache_isscheme", "0");
                this.getPageCache().put("cache_schemeid", null);
                this.setIsClicking("mycartfle1", false, "themeColor", "themeColor", "themeColor");
                this.refresh();
                this.getPageCache().put("cartcheckall", "true");
            } else {
                this.getView().showMessage(ResManager.loadKDString("请选择要删除的方案。", "MalNewShopCartPlugin_7", "scm-mal-formplugin"));
            }
        }
    }

    /**
     * Adds the selected goods to the often-buy list. If any selected goods has a frozen supplier
     * (checkProdSupplierStates returns its number), the numbers are listed in a message and
     * nothing is added. Otherwise the boolean returned by MalAddToOftenBuyUtil.add chooses the
     * success or failure notice.
     */
    private void add2Oftenbuy() {
        Control entryentity = this.getView().getControl(CART_ENTRYENTITY);
        int[] selectedIndexs = MalShopCartUtil.getSelectIndex(entryentity);
        if (selectedIndexs.length > 0) {
            DynamicObjectCollection dyObject = MalShopCartUtil.getSelectedDyObject(selectedIndexs, entryentity);
            List<String> prodIdList = MalProductUtil.getListByProperty(dyObject, "cart_goods");
            List<String> prodNumberList = MalProductUtil.checkProdSupplierStates(prodIdList);
            if (prodNumberList.size() > 0) {
                this.getView().showMessage(ResManager.loadKDString("您所选择的商品部分供应商已被冻结，请联系商家或管理员", "MalNewShopCartPlugin_27", "scm-mal-formplugin"), ResManager.loadKDString("商品编码：", "MalNewShopCartPlugin_9", "scm-mal-formplugin") + "\n" + String.join(",", prodNumberList), MessageTypes.Default);
                return;
            }

            if (MalAddToOftenBuyUtil.add(prodIdList)) {
                this.getView().showSuccessNotification(ResManager.loadKDString("商品添加我的常买成功。", "MalNewShopCartPlugin_10", "scm-mal-formplugin"));
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("商品添加我的常买失败。", "MalNewShopCartPlugin_11", "scm-mal-formplugin"));
            }
        } else {
            this.getView().showMessage(ResManager.loadKDString("请选择至少一条商品记录。", "MalNewShopCartPlugin_12", "scm-mal-formplugin"));
        }

    }

    /**
     * With no often-buy record, the entry is emptied and myoften is cleared. Otherwise the
     * often-buy id is cached under myoften, which refresh reads in mode "1", and its goods are
     * shown through showPurSchemeInCart, which also caches that id as cache_schemeid.
     */
    private void showOftenBuy() {
        DynamicObject oftenbuyDyn = MalShopCartUtil.getOftenBuy();
        if (oftenbuyDyn == null) {
            this.getPageCache().put("myoften", null);
            this.getModel().deleteEntryData(CART_ENTRYENTITY);
            this.getView().updateView();
        } else {
            this.getPageCache().put("myoften", oftenbuyDyn.getString("id"));
            this.showPurSchemeInCart(oftenbuyDyn.getString("id"));
            this.getPageCache().put("oftencheckall", oftenbuyDyn.getString("id"));
            this.getPageCache().put("cartcheckall", null);
        }

    }

    /**
     * Every property change is passed to updateQty with the field name. A change of header_org
     * also rebuilds the rows, because getOrgId and therefore all prices depend on it.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        MalShopCartUtil.updateQty(e, this.getModel(), e.getProperty().getName(), this.getView());
        if (StringUtils.equals("header_org", fieldKey)) {
            refresh();
        }

    }

    /**
     * Toggles selection of all rows, using the "or" cache entry to remember the state. When it
     * holds "1", the selection and totals are cleared and the entry is removed. Otherwise rows 0
     * to n-1 are selected (for 3 rows: 0, 1, 2), their totals shown and "1" is stored. beforeClick clears the entry,
     * so the first checkall after a tab switch selects all.
     */
    private void checkall() {
        int entryRowCount = this.getModel().getEntryRowCount(CART_ENTRYENTITY);
        int[] intArray = new int[entryRowCount];

        for(int i = 0; i < entryRowCount; ++i) {
            intArray[i] = i;
        }

        CardEntry cardEntry = this.getView().getControl(CART_ENTRYENTITY);
        String or = this.getPageCache().get("or");
        // Integer.parseInt throws if the cached value is non-blank but not numeric.
        if (StringUtils.isNotBlank(or) && Integer.parseInt(or) == 1) {
            cardEntry.selectRows(new int[0], 0);
            this.getPageCache().put("or", null);
            MalShopCartUtil.updateAcountValue(this.getView(), new int[0]);
        } else {
            cardEntry.selectRows(intArray, 0);
            this.getPageCache().put("or", "1");
            MalShopCartUtil.updateAcountValue(this.getView(), intArray);
        }

    }

    /**
     * Removes cart bills whose goods cannot supply a quantity of 1. The user's bills are read
     * without an org filter, resolved in one batch with the cached address and current org, and
     * each MalGoods is checked with validGoodsStock. The rows are refreshed only when something
     * was deleted; an empty cart returns at once.
     */
    private void underStock() {
        Long userId = RequestContext.get().getCurrUserId();
        QFilter qFilter = new QFilter("person", "=", userId);
        DynamicObjectCollection query = QueryServiceHelper.query("mal_shopcartbill", "goods,goods.number,qty,goodsource", new QFilter[]{qFilter});
        if (query.isEmpty()) {
            return;
        } else {
            List<MalMatGoodsInitParam> malMatGoodsInitParams = new ArrayList<>();
            String admindivisionId = this.getPageCache().get("address");
            long orgId = this.getOrgId();
            for (DynamicObject dyn : query) {
                malMatGoodsInitParams.add(MalMatGoodsInitParam.buildGeneralParam(dyn.getLong("goods"), dyn.getString("goodsource"), dyn.getBigDecimal("qty"), admindivisionId, orgId));
            }

            Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(malMatGoodsInitParams, true, false);
            List<Long> delGoodsIds = new ArrayList<>();
            malGoodsMap.forEach((goodsId, malGoods) -> {
                if (!MalBusinessFactory.serviceOf(MalStockService.class).validGoodsStock(malGoods, BigDecimal.ONE)) {
                    delGoodsIds.add(goodsId);
                }

            });
            if (!delGoodsIds.isEmpty()) {
                // Only the current user's bills of those goods are deleted.
                DeleteServiceHelper.delete("mal_shopcartbill", new QFilter[]{new QFilter("goods", "in", delGoodsIds), qFilter});
                this.refresh();
            }

        }
    }

    /**
     * Handles tab and scheme label clicks. The cart tab reloads rows and shows the compare-price
     * column. The often-buy tab loads that list and hides the column. A label whose key equals a
     * scheme id loads that scheme, highlights it and greys the rest. The mode, fromCart and
     * oftencheckall locals are written to the cache only when a branch sets them, so clicks on
     * other controls leave the state as it was.
     */
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control)evt.getSource();
        IPageCache pageCache = this.getPageCache();
        String cacheIsScheme = "";
        if (source.getKey().equalsIgnoreCase("mycartfle1")) {
            this.getPageCache().put("cartcheckall", "true");
            this.getPageCache().put("oftencheckall", null);
            cacheIsScheme = "0";
            // The new mode reaches the cache before refresh, so refresh loads the cart rows.
            pageCache.put("cache_isscheme", cacheIsScheme);
            refresh();
            this.cancelClicking();
            this.getModel().setValue("mycart1", ResManager.loadKDString("购物车", "MalNewShopCartPlugin_0", "scm-mal-formplugin"));
            this.getModel().setValue("myoften", ResManager.loadKDString("我的常买", "MalNewShopCartPlugin_1", "scm-mal-formplugin"));
            pageCache.put("fromCart", "true");
            this.setIsClicking("mycartfle1", false, "themeColor", "themeColor", "themeColor");
            this.setIsClicking("oftenbuyflex", false, "#666666", "#666666", "#ffffff");
            this.getView().setVisible(true, "comparepricelable");
            DynamicObjectCollection entryCols = this.getModel().getDataEntity(true).getDynamicObjectCollection(CART_ENTRYENTITY);
            CardEntry cardEntry = this.getControl("cart_entryentity");

            // The compare-price child is toggled row by row by index, because CardEntry visibility
            // is set per row.
            for(int i = 0; i < entryCols.size(); ++i) {
                cardEntry.setChildVisible(true, i, "comprice");
            }

            this.getView().setVisible(true, "compriceflex");
        }

        if (source.getKey().equalsIgnoreCase("oftenbuyflex")) {
            this.showOftenBuy();
            this.cancelClicking();
            this.getModel().setValue("mycart1", ResManager.loadKDString("购物车", "MalNewShopCartPlugin_0", "scm-mal-formplugin"));
            this.getModel().setValue("myoften", ResManager.loadKDString("我的常买", "MalNewShopCartPlugin_1", "scm-mal-formplugin"));
            cacheIsScheme = "1";
            pageCache.put("fromCart", "false");
            this.setIsClicking("oftenbuyflex", false, "themeColor", "themeColor", "themeColor");
            this.setIsClicking("mycartfle1", false, "#666666", "#666666", "#ffffff");
            DynamicObjectCollection entryCols = this.getModel().getDataEntity(true).getDynamicObjectCollection(CART_ENTRYENTITY);
            CardEntry cardEntry = this.getControl("cart_entryentity");

            for(int i = 0; i < entryCols.size(); ++i) {
                cardEntry.setChildVisible(false, i, "comprice");
            }

            this.getView().setVisible(false, "compriceflex");
        }
        String fromCart = "";
        String oftenCheckAll = "";
        // Every scheme label is visited. Labels that do not match the clicked key are reset to the
        // grey style, so at most one scheme stays highlighted.
        for (DynamicObject dyn : MalShopCartUtil.getPurSchemes()) {
            if (source.getKey().equals(dyn.getString("id"))) {
                oftenCheckAll = dyn.getString("id");
                cacheIsScheme = "2";
                // showPurSchemeInCart also caches the clicked id as cache_schemeid, which
                // delScheme and refresh use afterwards.
                this.showPurSchemeInCart(source.getKey());
                this.setIsClicking(source.getKey(), true, "themeColor", "themeColor", "themeColor");
                this.setIsClicking("mycartfle1", false, "#666666", "#666666", "#ffffff");
                this.setIsClicking("oftenbuyflex", false, "#666666", "#666666", "#ffffff");
                this.getModel().setValue("mycart1", ResManager.loadKDString("购物车", "MalNewShopCartPlugin_0", "scm-mal-formplugin"));
                this.getModel().setValue("myoften", ResManager.loadKDString("我的常买", "MalNewShopCartPlugin_1", "scm-mal-formplugin"));
                fromCart = "false";
                DynamicObjectCollection entryCols = this.getModel().getDataEntity(true).getDynamicObjectCollection(CART_ENTRYENTITY);
                CardEntry cardEntry = this.getControl("cart_entryentity");

                for(int i = 0; i < entryCols.size(); ++i) {
                    cardEntry.setChildVisible(false, i, "comprice");
                }

                this.getView().setVisible(false, "compriceflex");
            } else {
                this.setIsClicking(dyn.getString("id"), false, "#666666", "#666666", "#ffffff");
            }
        }

        // The mode is stored only after the branches have loaded their rows.
        if (StringUtils.isNotEmpty(cacheIsScheme)) {
            pageCache.put("cache_isscheme", cacheIsScheme);
        }

        if (StringUtils.isNotEmpty(fromCart)) {
            pageCache.put("fromCart", fromCart);
        }

        if (StringUtils.isNotEmpty(oftenCheckAll)) {
            pageCache.put("oftencheckall", oftenCheckAll);
            this.getPageCache().put("cartcheckall", null);
        }

        // The select-all toggle state is reset on every click, so the next checkall selects all
        // rows.
        this.getPageCache().put("or", null);
        this.getPageCache().put("cart", null);
    }

    /**
     * Gives every scheme label the unselected grey style, leaving the tab containers as they are.
     */
    private void cancelClicking() {
        for (DynamicObject dyn : MalShopCartUtil.getPurSchemes()) {
            this.setIsClicking(dyn.getString("id"), false, "#666666", "#666666", "#ffffff");
        }

    }

    /**
     * Sends a style update for the control with this key: a border value built as "2px_solid_"
     * plus backColor (for example "2px_solid_#ffffff") and the given foreground color.
     */
    private void setIsClicking(String key, boolean isClicking, String foreColor, String borderColor, String backColor) {
        Map<String, Object> uiParam = new HashMap<>();
        Map<String, Object> border = new HashMap<>();
        border.put("b", "2px_solid_" + backColor);
        Map<String, Object> style = new HashMap<>();
        style.put("b", border);
        uiParam.put("s", style);
        uiParam.put("fc", foreColor);
        this.getView().updateControlMetadata(key, uiParam);
    }

    /**
     * Opens the save-scheme dialog only when saveScheme returns a collection; the close callback
     * "mal_savescheme" brings back the name to saveGoods2PurScheme.
     */
    private void savePurScheme() {
        DynamicObjectCollection saveScheme = MalShopCartUtil.saveScheme(this.getView());
        if (null != saveScheme) {
            CloseCallBack closeCallBack = new CloseCallBack(this, "mal_savescheme");
            MalShopCartUtil.openSavePurScheme(this.getView(), closeCallBack);
        }

    }

    /**
     * Saves the selected rows as a new purchase scheme under the name from the dialog. The user's
     * schemes other than the often-buy one are counted first, and a count of exactly 5 stops with
     * the "at most 5 schemes" error. A missing name or an empty selection gives a generic failure
     * notice.
     */
    private void saveGoods2PurScheme(Map<String, Object> info) {
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        QFilter qFilter = (new QFilter("creator", "=", userId)).and(new QFilter("name", "!=", ResManager.loadKDString("我的常买", "MalNewShopCartPlugin_1", "scm-mal-formplugin")));
        DynamicObjectCollection schemeQuery = QueryServiceHelper.query("mal_purscheme", "id,name", new QFilter[]{qFilter});
        if (schemeQuery.size() == 5) {
            this.getView().showErrorNotification(ResManager.loadKDString("最多保存5个采购方案。", "MalNewShopCartPlugin_14", "scm-mal-formplugin"));
        } else {
            DynamicObject schemeDyo = ORM.create().newDynamicObject("mal_purscheme");
            int[] selectedIndexs = MalShopCartUtil.getSelectIndex(this.getView().getControl("cart_entryentity"));
            if (null != info.get("name") && selectedIndexs.length > 0) {
                DynamicObjectCollection saveDyObject = MalShopCartUtil.getSelectedDyObject(selectedIndexs, this.getView().getControl("cart_entryentity"));
                schemeDyo.set("name", String.valueOf(info.get("name")));
                schemeDyo.set("creator", userId);
                schemeDyo.set("modifier", userId);
                schemeDyo.set("modifytime", new Date());
                schemeDyo.set("createtime", new Date());
                schemeDyo.set("status", "A");
                schemeDyo.set("enable", "1");
                // Each selected row becomes one goods entry with unit and quantity. Goods that
                // cannot be loaded from pbd_goods are left out, so the scheme can be saved with
                // fewer entries than were selected.
                DynamicObjectCollection entryDyoCol = (DynamicObjectCollection)schemeDyo.get("goodsentry");
                for (DynamicObject dyo : saveDyObject) {
                    DynamicObject entryDyo = ORMUtil.newDynamicObject(entryDyoCol.getDynamicObjectType());
                    Long goods = Long.parseLong(dyo.getString("cart_goods"));
                    DynamicObject gooddyn = BusinessDataServiceHelper.loadSingleFromCache(goods, "pbd_goods");
                    if (gooddyn != null) {
                        entryDyo.set("goods", gooddyn);
                        entryDyo.set("unit", dyo.get("cart_unit"));
                        entryDyo.set("qty", dyo.get("cart_qty"));
                        entryDyoCol.add(entryDyo);
                    }
                }

                schemeDyo.set("goodsentry", entryDyoCol);
                // The save runs with the ishasright variable set to "true". Any failed result is
                // reported as a duplicate scheme name.
                OperateOption option = OperateOption.create();
                option.setVariableValue("ishasright", String.valueOf(true));
                OperationResult saveResult = SaveServiceHelper.saveOperate("save", "mal_purscheme", new DynamicObject[]{schemeDyo}, option);
                if (saveResult.isSuccess()) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("保存采购方案成功。", "MalNewShopCartPlugin_15", "scm-mal-formplugin"));
                } else {
                    this.getView().showErrorNotification(ResManager.loadKDString("方案名称已存在，请修改。", "MalNewShopCartPlugin_16", "scm-mal-formplugin"));
                }
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("保存采购方案失败。", "MalNewShopCartPlugin_17", "scm-mal-formplugin"));
            }

        }
    }

    /**
     * For each control request a new Label is created with this plugin as its click listener and
     * handed to saveSchemeId together with the event and view.
     */
    public void onGetControl(OnGetControlArgs e) {
        Label label = new Label();
        label.addClickListener(this);
        MalShopCartUtil.saveSchemeId(e, this.getView(), label);
    }

    /**
     * showScheme is called for every closed dialog, before the action id is checked.
     */
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        MalShopCartUtil.showScheme(event, this.getView());
        String actionId = event.getActionId();
        Map<String, Object> returnData = (HashMap)event.getReturnData();
        // After the save dialog returns data, the scheme is saved and the labels are rebuilt, so
        // the new scheme appears at once.
        if (null != returnData && "mal_savescheme".equals(actionId)) {
            this.saveGoods2PurScheme(returnData);
            this.createPurSchemeLabels();
        }

        // The chosen receipt replaces the label text and both cache entries. Because staddress is
        // now set, the initAddress call inside refresh keeps this address instead of reloading the
        // default.
        if ("mal_receiptlist".equals(actionId) && null != returnData) {
            Label labeurge = this.getView().getControl("labeurge");
            String msg = ResManager.loadKDString("配送至：", "MalNewShopCartPlugin_3", "scm-mal-formplugin");
            labeurge.setText(msg + returnData.get("mapaddress"));
            this.getPageCache().put("address", (String)returnData.get("address"));
            this.getPageCache().put("staddress", (String)returnData.get("id"));
            this.refresh();
        }

    }

    /**
     * Confirmation results are handled by confirmScheme, with a close callback tagged
     * "mal_purscheme".
     */
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        MalShopCartUtil.confirmScheme(event, this.getView(), new CloseCallBack(this, "mal_purscheme"));
    }

    /**
     * Clears the entry and reloads it for the current mode: "1" uses the cached often-buy id, "2"
     * uses the cached scheme id, and any other value reloads the cart bills. The address is
     * checked first because every load prices goods against it. The scheme modes hide the
     * compare-price column, and ladder link visibility is set again last because the rows were
     * replaced.
     */
    private void refresh() {
        this.getModel().deleteEntryData(CART_ENTRYENTITY);
        this.initAddress();
        String isscheme = this.getPageCache().get("cache_isscheme");
        String schemeid = this.getPageCache().get("cache_schemeid");
        if (StringUtils.equals(isscheme, "1")) {
            this.showPurSchemeInCart(this.getPageCache().get("myoften"));
            this.getModel().setValue("mycart1", ResManager.loadKDString("购物车", "MalNewShopCartPlugin_0", "scm-mal-formplugin"));
            this.setIsClicking(schemeid, true, "themeColor", "themeColor", "themeColor");
        } else if (StringUtils.equals(isscheme, "2")) {
            this.showPurSchemeInCart(schemeid);
            this.getModel().setValue("mycart1", ResManager.loadKDString("购物车", "MalNewShopCartPlugin_0", "scm-mal-formplugin"));
            this.setIsClicking(schemeid, true, "themeColor", "themeColor", "themeColor");
        } else {
            this.allotInitDynamicData();
        }

        if (StringUtils.equals(isscheme, "1") || StringUtils.equals(isscheme, "2")) {
            DynamicObjectCollection entryCols = this.getModel().getDataEntity(true).getDynamicObjectCollection(CART_ENTRYENTITY);
            CardEntry cardEntry = this.getControl("cart_entryentity");

            for(int i = 0; i < entryCols.size(); ++i) {
                cardEntry.setChildVisible(false, i, "comprice");
            }

            this.getView().setVisible(false, "compriceflex");
        }

        this.setEnableLadprice();
    }

    public void hyperLinkClick(HyperLinkClickEvent event) {
        // Pending quantity edits are saved first, so the row read below and any page opened from
        // it use the edited quantities.
        MalShopCartUtil.saveAllChangedQty(this.getView());
        int currentIndex = this.getModel().getEntryCurrentRowIndex(CART_ENTRYENTITY);
        DynamicObject row = this.getModel().getEntryRowEntity(CART_ENTRYENTITY, currentIndex);
        String source = row.getString(CART_GOODSOURCE);
        String goodsId = row.getString("cart_goods");
        // The comparedetail link opens the price monitor for the current row's goods. Tabs listed
        // in pricemonitortab are passed as hidden, with empty items skipped, so "a,,b" gives ["a",
        // "b"]. If the service reports nothing to show for those tabs, a tip appears and no form
        // opens.
        if ("comparedetail".equals(event.getFieldName())) {
            Object pricemonitortab = this.getModel().getValue("pricemonitortab");
            List<String> invisibletabs = new ArrayList<>(16);
            if (null != pricemonitortab) {
                String[] tabs = String.valueOf(pricemonitortab).split(",");
                for (String tab : tabs) {
                    if (!StringUtils.isEmpty(tab)) {
                        invisibletabs.add(tab);
                    }
                }
            }

            MalPriceMonitorService service = new MalPriceMonitorService();
            List<MalMatGoodsInitParam> malMatGoodsInitParams = new ArrayList<>();
            String admindivisionId = this.getPageCache().get("address");
            long orgId = this.getOrgId();
            // The goods is resolved with a quantity of 1, because only its price data is needed
            // here.
            MalMatGoodsInitParam param = MalMatGoodsInitParam.buildGeneralParam(row.getLong("cart_goods"), source, BigDecimal.ONE, admindivisionId, orgId);
            param.setCompareId(0L);
            malMatGoodsInitParams.add(param);
            Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(malMatGoodsInitParams, true, false);
            boolean checkIsShowPriceMonitorForm = service.checkIsShowPriceMonitorForm(malGoodsMap.get(row.getLong("cart_goods")), invisibletabs);
            if (!checkIsShowPriceMonitorForm) {
                this.getView().showTipNotification(ResManager.loadKDString("暂无比价记录、同款商品、半年内的历史价格和本组织交易价数据。", "MalNewShopCartPlugin_36", "scm-mal-formplugin"));
                return;
            }

            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("mal_pricemonitordetail");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            Map<String, Object> detailParamMap = new HashMap<>();
            detailParamMap.put("goodsId", goodsId);
            detailParamMap.put("source", source);
            detailParamMap.put("org", this.getOrgId());
            detailParamMap.put("sourceForm", this.getModel().getDataEntity().getDataEntityType().getName());
            detailParamMap.put("invisibletabs", SerializationUtils.toJsonString(invisibletabs));
            detailParamMap.put("purchase_org", this.getView().getFormShowParameter().getCustomParams().get("purchase_org"));
            showParameter.setCustomParams(detailParamMap);
            this.getView().showForm(showParameter);
            return;
        }

        // The ladder price dialog opens only for self-platform goods that have ladder prices. In
        // all other cases the click does nothing and returns.
        if ("viewladderprice".equals(event.getFieldName())) {
            if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(source)) {
                List<Long> goodsIds = new ArrayList<>(1);
                goodsIds.add(Long.parseLong(goodsId));
                Map<Long, List<LadderPriceInfo>> goodsMap = MalGoods.batchGetLadderPrice(goodsIds, this.getOrgId());
                if (null != goodsMap.get(Long.parseLong(goodsId))) {
                    FormShowParameter showParameter = new FormShowParameter();
                    showParameter.setFormId("pbd_ladderprice");
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                    Map<String, Object> detailParamMap = new HashMap<>();
                    detailParamMap.put("status", "1");
                    detailParamMap.put("ladderPrices", SerializationUtils.toJsonString(goodsMap.get(Long.parseLong(goodsId))));
                    showParameter.setCustomParams(detailParamMap);
                    this.getView().showForm(showParameter);
                }
            }

            return;
        }

        // Self-platform goods open their detail page by goods id; other sources open it by
        // cart_number.
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(source)) {
            MainPageUtils.showNewDetailPage(this.getView(), row.getString("cart_goods"), source, row.getString("cart_name"), ShowType.NewWindow);
        } else {
            MainPageUtils.showNewDetailPage(this.getView(), row.getString("cart_number"), source, row.getString("cart_name"), ShowType.NewWindow);
        }

        Object src = event.getSource();
        // When the click came from the cart entry, the totals are recomputed from the current
        // selection.
        if (src instanceof CardEntry && CART_ENTRYENTITY.equals(((CardEntry)src).getEntryKey())) {
            Control entryentity = this.getView().getControl(CART_ENTRYENTITY);
            int[] selectedIndexs = MalShopCartUtil.getSelectIndex(entryentity);
            MalShopCartUtil.updateAcountValue(this.getView(), selectedIndexs);
        }

    }

    /**
     * Checks the selected rows in a fixed order and stops at the first failure. A row without a
     * supplier stops at once. More than 10 distinct suppliers is rejected; 11 supplier ids stops
     * the order. Then come the per-source e-commerce SKU limits, the self-platform stock check and
     * the mall status, stock and price check. The last two need the MalGoods resolved in between,
     * using each row's quantity.
     */
    private void openMakeOrderPage() {
        Control entryentity = this.getView().getControl(CART_ENTRYENTITY);
        int[] selectedIndexs = MalShopCartUtil.getSelectIndex(entryentity);
        if (selectedIndexs.length > 0) {
            DynamicObjectCollection shopcartDynCol = MalShopCartUtil.getSelectedDyObject(selectedIndexs, entryentity);
            Set<Object> supplierSet = new HashSet<>(shopcartDynCol.size());
            Map<String, List<String>> sourceCartsGoodsIdMap = new HashMap<>(8);
            List<MalMatGoodsInitParam> malMatGoodsInitParams = new ArrayList<>(shopcartDynCol.size());
            Map<Long, BigDecimal> goodsIdToQtyMap = new HashMap<>();
            String admindivisionId = this.getPageCache().get("address");
            for (DynamicObject dyn : shopcartDynCol) {
                DynamicObject supplier = (DynamicObject)dyn.get("cart_supplier");
                if (null == supplier) {
                    this.getView().showMessage(ResManager.loadKDString("电商供应商数据异常，请检查电商授权。", "MalNewShopCartPlugin_19", "scm-mal-formplugin"));
                    return;
                }

                List<String> sourceCartGoodsIdList = sourceCartsGoodsIdMap.computeIfAbsent(dyn.getString("cart_goodsource"), s -> new ArrayList<>());
                sourceCartGoodsIdList.add(dyn.getString("cart_goods"));
                supplierSet.add(supplier.get("id"));
                MalMatGoodsInitParam param = MalMatGoodsInitParam.buildGeneralParam(dyn.getLong("cart_goods"), dyn.getString("cart_goodsource"), dyn.getBigDecimal("cart_qty"), admindivisionId, this.getOrgId());
                param.setCompareId(0L);
                malMatGoodsInitParams.add(param);
                // Quantities are keyed by goods id, so if two selected rows hold the same goods,
                // the later row's quantity is the one validated.
                goodsIdToQtyMap.put(dyn.getLong("cart_goods"), dyn.getBigDecimal("cart_qty"));
            }

            if (supplierSet.size() > 10) {
                this.getView().showMessage(ResManager.loadKDString("系统最大支持10个商家同时下单，请修改下单商品。", "MalNewShopCartPlugin_20", "scm-mal-formplugin"));
                return;
            }

            if (!this.validateEcSkuLimitNum(sourceCartsGoodsIdMap)) {
                return;
            }

            Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(malMatGoodsInitParams, true, false);
            if (!this.validateSelfGoodsStock(malGoodsMap, goodsIdToQtyMap)) {
                return;
            }

            if (!this.validateMallStatusStockAndPrice(goodsIdToQtyMap, malGoodsMap)) {
                return;
            }

            // For each goods that has compare prices, the page id of its first compare entry is
            // passed on to the order page.
            Map<Long, String> priceMap = new HashMap<>(1024);
            for (DynamicObject info : shopcartDynCol) {
                Long goodsId = info.getLong("cart_goods");
                MalGoods malGoods = malGoodsMap.get(goodsId);
                if (null != malGoods.getComparePrices() && malGoods.getComparePrices().size() > 0) {
                    priceMap.put(goodsId, malGoods.getComparePrices().get(0).getPageId().toString());
                }
            }

            this.open(shopcartDynCol, priceMap);
        } else {
            this.getView().showMessage(ResManager.loadKDString("请选择一条商品记录。", "MalNewShopCartPlugin_23", "scm-mal-formplugin"));
        }

    }

    /**
     * Passes the selected rows, the selected amount from cart_select_amount, the receipt id
     * (staddress), the org and the compare page ids as JSON to mal_placeorder, together with this
     * form's show type and the fromCart flag. The order form opens as a modal without close button
     * or title.
     */
    private void open(DynamicObjectCollection shopcartDynCol, Map<Long, String> priceMap) {
        Map<String, Object> customFilter = new HashMap<>(5);
        customFilter.put("slectProd", MalShopCartUtil.dyoColToMap(shopcartDynCol));
        customFilter.put("param_amount", this.getPageCache().get("cart_select_amount"));
        customFilter.put("address", this.getPageCache().get("staddress"));
        customFilter.put("orgId", this.getOrgId());
        customFilter.put("compareprice", SerializationUtils.toJsonString(priceMap));
        ShowType showType = MainPageUtils.getShowType(this.getView().getFormShowParameter());
        customFilter.put("opentype", showType);
        customFilter.put("fromCart", this.getPageCache().get("fromCart"));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("mal_placeorder");
        parameter.setCustomParams(customFilter);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowClose(false);
        parameter.setShowTitle(false);
        this.getView().showForm(parameter);
    }

    /**
     * Only self-platform goods are checked against the quantity selected for them. Numbers of
     * failing goods are collected one per line. When self inventory is unlimited, failures are
     * ignored and the check passes.
     */
    private boolean validateSelfGoodsStock(Map<Long, MalGoods> malGoodsMap, Map<Long, BigDecimal> goodsIdToQtyMap) {
        StringBuilder goodsNumberSb = new StringBuilder();
        malGoodsMap.forEach((id, malGoods) -> {
            if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getPlatform())) {
                if (!MalBusinessFactory.serviceOf(MalStockService.class).validGoodsStock(malGoods, goodsIdToQtyMap.get(malGoods.getId()))) {
                    goodsNumberSb.append(malGoods.getNumber()).append("\n");
                }
            }

        });
        if (goodsNumberSb.length() > 0) {
            boolean selfInventoryUnlimited = MalOrderParamUtil.isSelfInventoryUnlimited();
            if (!selfInventoryUnlimited) {
                this.getView().showMessage(ResManager.loadKDString("以下商品库存不足，无法结算。", "MalNewShopCartPlugin_37", "scm-mal-formplugin"), goodsNumberSb.toString(), MessageTypes.Default);
                return false;
            }
        }

        return true;
    }

    /**
     * All error texts from the place-order validation are shown in one message, joined by ";" and
     * a line separator; any error blocks the order.
     */
    private boolean validateMallStatusStockAndPrice(Map<Long, BigDecimal> goodsIdToQtyMap, Map<Long, MalGoods> malGoodsMap) {
        MalPlaceOrderValidateResult malPlaceOrderValidateResult = MalBusinessFactory.serviceOf(MalPlaceOrderService.class).validateGoodsForPlaceOrder(goodsIdToQtyMap, malGoodsMap, true, RequestContext.get().getOrgId());
        if (!malPlaceOrderValidateResult.getErrorInfos().isEmpty()) {
            this.getView().showMessage(String.join(";" + System.lineSeparator(), malPlaceOrderValidateResult.getErrorInfos()));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Compares the number of selected goods per source with that source's SKU limit. For a limit
     * of 50, selecting 51 goods from that source adds a line naming the platform and the limit.
     * Sources with no limit entry, or an empty limit map, pass. All exceeded sources are reported
     * in one message.
     */
    private boolean validateEcSkuLimitNum(Map<String, List<String>> sourceCartsGoodsIdMap) {
        Map<String, Integer> ecSkuNumLimitMap = MalEcAdmit.getEcSkuLimitNum();
        if (!ecSkuNumLimitMap.isEmpty()) {
            StringBuilder tipMsg = new StringBuilder();
            for (Map.Entry<String, List<String>> entry : sourceCartsGoodsIdMap.entrySet()) {
                String source = entry.getKey();
                Integer limit = ecSkuNumLimitMap.get(source);
                // The count is the list size, so a goods id selected in two rows counts twice.
                if (limit != null && limit < entry.getValue().size()) {
                    tipMsg.append(MessageFormat.format(ResManager.loadKDString("{0}结算商品个数超过电商限制数{1}，", "MalNewShopCartPlugin_24", "scm-mal-formplugin"), EcPlatformEnum.fromVal(source).getName(), ecSkuNumLimitMap.get(source)));
                }
            }

            if (tipMsg.length() > 0) {
                tipMsg.append(ResManager.loadKDString("请重新选择结算商品或联系管理员处理。", "MalNewShopCartPlugin_25", "scm-mal-formplugin"));
                this.getView().showMessage(tipMsg.toString());
                return false;
            }
        }

        return true;
    }
}
