/*
 * Backs a product detail form in the mall: it builds one goods object for the page, fills the
 * header fields, images, stock, tips and HTML tabs from it, and drives the child forms and
 * operations around it. The goods object is built by getMalGoods and cached per page id and goods
 * id; the quantity, organisation and address handlers drop that cache entry and rebuild it so
 * prices and stock follow the current inputs. The page cache also holds the resolved goods id,
 * product id, source, the comma-joined keys of the generated attribute labels with their attr_N
 * reverse map, and the page id of the embedded recommendation form. afterCreateNewData must run
 * first: it stores the product id that getIsExistLadprice and beforeDoOperation read, and the
 * attribute keys that onGetControl and click scan. Clicks, operations and confirm or close
 * callbacks then route to add-to-cart, selection, comparison, often-buy, price-trend and
 * navigation to other similar items.
 */
package kd.scm.mal.formplugin;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Html;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.QRCode;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.ProductSourceEnum;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.common.es.storage.EsSearchParam;
import kd.scm.common.es.storage.EsSortField;
import kd.scm.common.helper.apiconnector.api.util.Parser;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.MalOrderParamUtil;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.model.comment.MalCommentEsSearchParam;
import kd.scm.mal.business.model.comment.MalCommentEsSearchResult;
import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.scm.mal.business.receipt.service.MalReceiptService;
import kd.scm.mal.business.service.MalCommentEsSearchService;
import kd.scm.mal.business.stock.service.MalStockService;
import kd.scm.mal.common.addcart.MalAddToCartHelper;
import kd.scm.mal.common.util.MainPageUtils;
import kd.scm.mal.common.util.MalAddressUtil;
import kd.scm.mal.common.util.MalProductUtil;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalGoodsConverter;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.mal.domain.model.goods.MalSaleAttr;
import kd.scm.mal.domain.model.goods.MalSameKindGoods;
import kd.scm.mal.domain.model.goods.MalSimilarGoods;
import kd.scm.mal.domain.model.productdetail.MalProductDetail;
import kd.scm.mal.domain.model.recommend.RecommendRule;
import kd.scm.mal.domain.model.recommend.SearchParam;
import kd.scm.mal.domain.service.DomainServiceFactory;
import kd.scm.mal.domain.service.IMalCompareService;
import kd.scm.mal.domain.service.MalConverRuleService;
import kd.scm.mal.domain.service.MalLadderPriceRangeService;
import kd.scm.mal.domain.service.MalPriceMonitorService;
import kd.scm.mal.domain.service.MalVersionSwitchService;
import kd.scm.mal.domain.service.impl.MalLadderPriceRangeServiceImpl;
import kd.scm.mal.formplugin.util.MalAddToOftenBuyUtil;
import kd.scm.mal.formplugin.util.MalProductDetailUtil;
import kd.scm.malcore.domain.GoodsSameRule;
import kd.scm.malcore.enums.MallStatusEnum;
import kd.scm.malcore.util.MalConfigUtil;

/**
 * 商品详情页面插件
 */
public class MalNewProductDetailPlugin extends AbstractFormPlugin implements RowClickEventListener, TabSelectListener,
   HyperLinkClickListener {
    /**
     * Used only by click, to record the dimension and attribute value looked up when a
     * similar-item label is pressed.
     */
    private static final Log log = LogFactory.getLog(MalNewProductDetailPlugin.class);
    private static final String ADD_PURCHASE = "add_purchase";
    private static final String SEARCHCONTAINER = "searchcontainer";
    private static final String ADD_OFTEN_BTN = "add_often_btn";
    private static final String ADD_CART_BTN = "add_cart_btn";
    private static final String QUERYHISTORYPRICE = "queryhistoryprice";
    private static final String COMPARE_NUM = "compare_num";
    private static final String VECTORAP21 = "vectorap21";
    /**
     * Values of the "origin" custom parameter that hide the purchasing controls and, in
     * afterBindData, the same-class tab and comparison panel.
     */
    private static final String ORIGIN_PUR = "pur";
    private static final String ORIGIN_SUP = "sup";
    private static final String ADDQTY = "addqty";
    private static final String HISTORYTRENDCONTAINER = "historytrendcontainer";
    private static final String SHOWHISTORYPRICE = "showHistoryPrice";
    private static final String COMPARE_DELETE = "compare_delete";
    private static final String COMPARE_FLOAT_FLEX = "compare_float_flex";
    private static final String MAL_PURCHASE = "mal_purchase";
    private static final String ADD_COMPARE_CONTAINER = "add_compare_container";
    private static final String RECOMMENDTAB = "recommendtab";
    private static final String ADD_OFTEN_CONTAINER = "add_often_container";
    private static final String MAL_NEWPRODUCTDETAIL = "mal_newproductdetail";
    private static final String HEADER_FLEX = "header_flex";
    private static final String CENTRALPURTYPE = "centralpurtype";
    private static final String STOCK = "stock";
    /**
     * Page cache key for the product source; toSimilarPage reads it to choose the URL parameter.
     */
    private static final String CACHE_SOURCE = "source";
    private static final String DETAIL_IMAGEAP = "imageap";
    private static final String DETAIL_IMAGEAP1 = "imageap1";
    private static final String DETAIL_IMAGEAP2 = "imageap2";
    private static final String DETAIL_IMAGEAP3 = "imageap3";
    private static final String DETAIL_IMAGEAP4 = "imageap4";
    private static final String DETAIL_IMAGEAP5 = "imageap5";
    private static final String DETAIL_NAME = "name";
    private static final String DETAIL_PRICE = "price";
    private static final String DETAIL_PRICE_T = "price_t";
    private static final String DETAIL_SUPPLIER = "supplier";
    private static final String DETAIL_PRODUCT_PK = "product_pk";
    private static final String DETAIL_UNIT = "unit";
    private static final String HTML_DETAIL = "html_detail";
    private static final String HTML_PARAM = "html_param";
    private static final String HTML_WARE = "html_ware";
    private static final String HTML_AFTERSALE = "html_aftersale";
    private static final String TAXRATE = "taxrate";
    private static final String MINORDERQTY = "minorderqty";
    private static final String DETAIL_AVAILABLEQTY = "availableqty";
    /**
     * Page cache key for the product id, written in afterCreateNewData and read by
     * getIsExistLadprice and the ladder-price branch of beforeDoOperation.
     */
    private static final String CACHE_PRODUCTID = "CACHE_PRODUCTID";

    private static final String CACHE_GOODSINFO = "CACHE_GOODSINFO";
    private static final String JUMP_PRODUCTSELFID = "productSelfId";
    private static final String DETAIL_ADD_CART_BTN = "add_cart_btn";
    private static final String MYCART_FLEX = "mycartflex";
    private static final String JUMP_ORIGIN = "origin";
    private static final String JUMP_PRODUCTJDSKU = "productJdSku";
    private static final String PROMISETIPS = "promisetips";
    private static final String NOREASONTORETURN_TEXT = "noreasontoreturn";
    /**
     * Separator inside generated control keys; click splits label keys on it to recover the
     * dimension and the attr_N token.
     */
    private static final String SPLIT = "-";
    private static final String ATTR_FLEX = "attr_flex";
    private static final String SIMILAR_CONTAINER = "similar_container";
    private static final String SALENAME_LABEL = "salename_label";
    private static final String ATTRVALUE_FLEX = "attrvalue_flex";
    /**
     * Separator of the cached list of attribute label keys, both when it is built and when
     * onGetControl and click split it.
     */
    private static final String COMMA = ",";
    /**
     * Page cache key holding every generated attribute value label key, each followed by a comma.
     */
    private static final String ATTR_VALUE_LABEL_KEYS = "attr_value_label_keys";
    /**
     * Prefix of the short keys that keyConvert hands out in place of raw attribute values, which
     * can hold characters unfit for a control key.
     */
    private static final String PREFIX_ATTR = "attr_";
    private static final String CACHE_PRODUCTSOURCE = "productsource";
    private static final String CURRENCY = "currency";
    private static final String ADMINDIVISIONFIELD = "admindivisionfield";
    private static final String PRICEDOWN = "pricedown";
    private static final String CHECKMINORDERQTY = "checkminorderqty";
    /**
     * Page cache key that memoises the goods id resolved by getGoodsId, so the lookup query runs
     * at most once per page after a hit.
     */
    private static final String CACHE_MALGOODS_ID = "cache_malgoods_id";
    private static final String LADPRICE = "ladprice";
    private static final String LEADTIME = "leadtime";
    private static final String NUMBER = "number";
    private static final String ADD_2_OFTENBUY = "add2oftenbuy";
    private static final String ADDQTY_LABEL = "instocklable1";
    private static final String LADDERPRICE_DETAIL = "ladderprice_detail";
    private static final String QTY_FLEX = "flexpanelap91";
    private static final String TAB_SELECT = "tab_select";
    private static final String TAB_COMMENT = "tabcomment";
    private static final String TAB_SAMECLASS = "tabsameclassgoods";
    private static final String FLEX_RECOMMEND = "flex_recommend";
    private static final String BTN_EC_SYNC = "btn_ec_sync";
    private static final String ASYNC_EC_SYNC = "async_ec_sync";
    private static final String MAL_ECSEARCH_V1 = "mal_ecsearch_v1";
    private static final String FLEX_SHOPPRICE = "flex_shopprice";
    private static final String FLEX_SALES = "flexpanelap722";
    /**
     * 界面创建初始化，进入页面，显示商品详情，已细化到sku售价
     *
     * @param e
     */
    public void afterCreateNewData(EventObject e) {
        // Sets the default currency first, because setLadderPriceRangeContent and createPriceLabel
        // later read the currency's sign from the model.
        super.afterCreateNewData(e);
        if (StringUtils.isNotBlank(MalOrderUtil.getDefaultCurrency())) {
            this.getModel().setValue(CURRENCY, MalOrderUtil.getDefaultCurrency());
        }
        // Custom parameters passed by the opener; their "origin" entry decides which controls are
        // hidden in the blocks below.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getShowParameter().getCustomParams();
        // 默认隐藏 增加选购
        this.getView().setVisible(Boolean.FALSE, ADD_PURCHASE);

        // 默认隐藏商城价
        this.getView().setVisible(Boolean.FALSE, FLEX_SHOPPRICE);

        this.getView().setVisible(Boolean.FALSE, BTN_EC_SYNC);

        // The same-class tab, the comment tab and the recommendation panel start visible only when
        // search version one is configured; later branches may hide them again.
        if (MalConfigUtil.isSearchV1()) {
            this.getView().setVisible(Boolean.TRUE, TAB_SAMECLASS, TAB_COMMENT, FLEX_RECOMMEND);
        } else {
            this.getView().setVisible(Boolean.FALSE, TAB_SAMECLASS, TAB_COMMENT, FLEX_RECOMMEND);
        }
        // 供应商过来的不显示
        if (ORIGIN_SUP.equals(customParams.get(JUMP_ORIGIN)) || ORIGIN_PUR.equals(customParams.get(JUMP_ORIGIN))) {
            this.getView().setVisible(Boolean.FALSE, SEARCHCONTAINER, ADD_OFTEN_BTN, ADD_CART_BTN, QUERYHISTORYPRICE,
                    ADD_COMPARE_CONTAINER, VECTORAP21, RECOMMENDTAB, HEADER_FLEX, QTY_FLEX, TAB_COMMENT,
                    FLEX_RECOMMEND);
            this.getView().setEnable(Boolean.FALSE, DETAIL_SUPPLIER);
        }
        // 从选品进入的商品详情
        if (DomainServiceFactory.serviceOf(MalVersionSwitchService.class).getMalPickGoodsKey()
                .equals(customParams.get(JUMP_ORIGIN))) {
            this.getView().setVisible(Boolean.FALSE, SEARCHCONTAINER, ADD_OFTEN_BTN, ADD_CART_BTN, ADDQTY,
                    ADD_OFTEN_CONTAINER, COMPARE_FLOAT_FLEX, RECOMMENDTAB, ADD_COMPARE_CONTAINER, "vector_org",
                    FLEX_RECOMMEND);
            if (Stream
                    .of(DomainServiceFactory.serviceOf(MalVersionSwitchService.class).getMalAddCompareGoodsKey(),
                            "mal_compare_detail")
                    .noneMatch(parentFromId -> StringUtils.equals(parentFromId,
                            this.getView().getFormShowParameter().getParentFormId()))) {
                this.getView().setVisible(Boolean.TRUE, ADD_PURCHASE);
            }
        }
        // 从商城选品进入的商品详情
        if (MAL_PURCHASE.equals(customParams.get(JUMP_ORIGIN))) {
            this.getView().setVisible(Boolean.FALSE, SEARCHCONTAINER, ADD_OFTEN_BTN, ADD_CART_BTN, ADDQTY,
                    ADD_OFTEN_CONTAINER, COMPARE_FLOAT_FLEX, ADD_COMPARE_CONTAINER, RECOMMENDTAB, "vector_org",
                    ADDQTY_LABEL, DETAIL_UNIT);
        }
        // Opened from the e-commerce search: the sync button and the shop price panel replace the
        // cart and recommendation controls.
        if (MAL_ECSEARCH_V1.equals(customParams.get(JUMP_ORIGIN))) {
            this.getView().setVisible(Boolean.FALSE, DETAIL_ADD_CART_BTN, ADD_OFTEN_CONTAINER,
                    HEADER_FLEX, SEARCHCONTAINER, TAB_COMMENT, TAB_SAMECLASS, RECOMMENDTAB, FLEX_RECOMMEND, FLEX_SALES, QUERYHISTORYPRICE);
            this.getView().setVisible(Boolean.TRUE, BTN_EC_SYNC, FLEX_SHOPPRICE);
        }
        Long header_org_id = (Long) this.getModel().getValue("header_org_id");
        // Looks up the default delivery receipt of the header organisation; a receipt id of 0
        // means there is none, and the address id then stays empty.
        MalReceipt defaultReceipt = MalBusinessFactory.serviceOf(MalReceiptService.class)
                .getDefaultReceiptByOrg(header_org_id);
        String addressId = "";
        if (0L != defaultReceipt.getReceiptId()) {
            // 设置默认收货地
            addressId = defaultReceipt.getAdmindivisionId();
            this.getView().getModel().setValue(ADMINDIVISIONFIELD, addressId);

        }
        // getMalGoods both builds and caches the goods; everything below needs it, so the method
        // stops here when none is returned.
        MalGoods malGoods = this.getMalGoods();
        if (malGoods == null) {
            return;
        }
        // Goods from external platforms need a delivery address for price and stock, so without a
        // default address the page reports an error and stops; own-platform goods carry on with an
        // empty address.
        if (StringUtils.isEmpty(addressId) && !EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getProductSource())) {
            this.getView().showErrorNotification(ResManager.loadKDString("请检查默认收货地址并维护完整，再重新进入此页面。",
                    "MalNewProductDetailPlugin_0", "scm-mal-formplugin"));
            return;
        }
        malGoods.setShippingAddress(addressId);
        // 设置页面标题,取商品名称
        if ((ShowType.NewWindow == this.getView().getFormShowParameter().getOpenStyle().getShowType()
                || ShowType.InContainer == this.getView().getFormShowParameter().getOpenStyle().getShowType()
                || ShowType.Default == this.getView().getFormShowParameter().getOpenStyle().getShowType())
                && StringUtils.isNotEmpty(malGoods.getProductName())) {
            this.getView().executeClientCommand("setCaption", malGoods.getProductName());
        }
        // 自营不显示
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getProductSource())) {
            this.getView().setVisible(Boolean.FALSE, PROMISETIPS);
            this.getView().setVisible(Boolean.FALSE, NOREASONTORETURN_TEXT);
        }
        // The crossed-out original price stays hidden until propertyChanged finds a ladder price
        // that differs from the list price.
        this.getView().setVisible(Boolean.FALSE, DETAIL_PRICE_T);
        fillField(malGoods);
        // 相似商品
        fillSimilarGoods(malGoods.getMalSimilarGoodsList());
        // These cache writes must come before getIsExistLadprice on the next lines, which returns
        // false while CACHE_PRODUCTID is absent.
        this.getPageCache().put(CACHE_GOODSINFO, JSON.toJSONString(MalGoodsConverter.convert2GoodsInfo(malGoods)));
        this.getPageCache().put(CACHE_PRODUCTID, malGoods.getProductId());
        this.getPageCache().put(CACHE_SOURCE, malGoods.getProductSource());
        // Reads the system control parameter named latestladderprice; only the text "true" (any
        // case) turns the ladder-price handling on.
        String param = ParamUtil.getSysCtrlParam("UUPIH+47DAK", "latestladderprice");
        // 判断是否开启阶梯价功能
        if (Boolean.parseBoolean(param) && getIsExistLadprice()) {
            setLadderPriceRangeContent(malGoods, CommonUtil.getBigDecimalPro(this.getModel().getValue(ADDQTY)));
        }
        // Clearing the tab marker makes the first selection of the comment tab load the embedded
        // comment form in tabSelected.
        this.getPageCache().remove(TAB_SELECT);

        // Runs a one-row comment search only to get the total of approved comments for the tab
        // title.
        MalCommentEsSearchResult result = doCommentSearch(getDefaultCommentEsFilterFields());
        setCommentNum(result);

        //默认跳转到推荐商品
        jumpRecommendedGoods();


    }
    /**
     * Puts the comment total into the comment tab title for the current request language, sent as
     * a metadata update of the form {"text": {lang: title}}.
     */
    private void setCommentNum(MalCommentEsSearchResult result) {
        int num = (int) result.getTotals();
        String numString = getQtyText(num);

        Map<String, Object> metadata = new HashMap<>();
        Map<String, Object> textByLang = new HashMap<>();
        String title = ResManager.loadKDString("商品评价（{0}）", "MalNewProductDetailPlugin_17", "scm-mal-formplugin", numString);
        metadata.put("text", textByLang);
        textByLang.put(RequestContext.get().getLang().name(), title);
        this.getView().updateControlMetadata(TAB_COMMENT, metadata);
    }
    /**
     * Caps the displayed count: 1000 prints as "1000", while 1001 or more prints as "1000+".
     */
    private String getQtyText(int qty) {
        String numString = String.valueOf(qty);
        if (qty > 1000){
           numString = "1000+";
        }
        return numString;
    }

    /**
     * One filter field that combines the current goods id with billstatus C through and, so only
     * comments in that status are counted.
     */
    private List<EsFilterField> getDefaultCommentEsFilterFields() {
        List<EsFilterField> esFilterFields = new ArrayList<>(8);
        EsFilterField esFilterField = new EsFilterField("goodsid", "=", new Object[] {this.getGoodsId()});
        esFilterField.and(new EsFilterField("billstatus", "=", new Object[] {"C"}));
        esFilterFields.add(esFilterField);
        return esFilterFields;
    }



    /**
     * 获取商品
     *
     * @return
     */
    private MalGoods getMalGoods() {
        Long goodsId = this.getGoodsId();
        MalGoods malGoods = MalGoods.getFromCache(this.getView().getPageId(), goodsId);
        if (malGoods != null) {
            return malGoods;
        }
        BigDecimal qty = CommonUtil.getBigDecimalPro(this.getModel().getValue(ADDQTY));
        Map<String, Object> customParams = this.getView().getFormShowParameter().getShowParameter().getCustomParams();
        String source = Parser.toString(customParams.get(CACHE_PRODUCTSOURCE));
        // A blank source falls back to the own-platform source value.
        if (StringUtils.isBlank(source)) {
            source = EcPlatformEnum.ECPLATFORM_SELF.getVal();
        }
        String sku = (String) customParams.get(JUMP_PRODUCTJDSKU);
        // The two true flags request the full build; getNoDetailMalGoods passes false for both.
        malGoods = MalGoods.of(MalMatGoodsInitParam
                        .buildGeneralParamWithSku(goodsId, sku, source, qty, String.valueOf(this.getModel().getValue(ADMINDIVISIONFIELD)), getOrgId()),
                true, true);
        MalGoods.cache(this.getView().getPageId(), goodsId, malGoods);
        return malGoods;
    }

    /**
     * 不加载明细的商品，用于价格监控校验
     */
    private MalGoods getNoDetailMalGoods() {
        Long goodsId = this.getGoodsId();
        BigDecimal qty = CommonUtil.getBigDecimalPro(this.getModel().getValue(ADDQTY));
        Map<String, Object> customParams = this.getView().getFormShowParameter().getShowParameter().getCustomParams();
        String source = Parser.toString(customParams.get(CACHE_PRODUCTSOURCE));
        if (StringUtils.isBlank(source)) {
            source = EcPlatformEnum.ECPLATFORM_SELF.getVal();
        }
        String sku = (String) customParams.get(JUMP_PRODUCTJDSKU);
        return MalGoods.of(MalMatGoodsInitParam
                .buildGeneralParamWithSku(goodsId, sku, source, qty, String.valueOf(this.getModel().getValue(ADMINDIVISIONFIELD)), getOrgId()),
                false, false);
    }

    /**
     * Resolves the goods id in order: the memoised cache value, the productSelfId parameter, then
     * a pbd_mallgoods record whose number equals the sku and whose source matches. A hit is
     * memoised; when nothing matches the method returns 0 and nothing is cached, so the query runs
     * again on the next call.
     */
    private Long getGoodsId() {
        String cacheMalgoodsId = this.getPageCache().get(CACHE_MALGOODS_ID);
        if (StringUtils.isNotBlank(cacheMalgoodsId)) {
            return Long.valueOf(cacheMalgoodsId);
        }
        Map<String, Object> customParams = this.getView().getFormShowParameter().getShowParameter().getCustomParams();
        String source = Parser.toString(customParams.get(CACHE_PRODUCTSOURCE));
        String goodsIdStr = (String) customParams.get(JUMP_PRODUCTSELFID);
        if (StringUtils.isNotBlank(goodsIdStr)) {
            this.getPageCache().put(CACHE_MALGOODS_ID, goodsIdStr);
            return Long.valueOf(goodsIdStr);
        } else {
            String sku = (String) customParams.get(JUMP_PRODUCTJDSKU);
            if (StringUtils.isNotBlank(sku)) {
                QFilter qFilter = new QFilter(NUMBER, "=", sku);
                qFilter.and(new QFilter("source", "=", source));
                DynamicObject ecGoods = QueryServiceHelper
                        .queryOne("pbd_mallgoods", "id", qFilter.toArray());
                if (ecGoods != null) {
                    this.getPageCache().put(CACHE_MALGOODS_ID, ecGoods.getString("id"));
                    return ecGoods.getLong("id");
                }
            }
        }
        return 0L;
    }

    /**
     * Removes this page's cached goods when the page is released.
     */
    public void pageRelease(EventObject e) {
        MalGoods.removeCache(getView().getPageId(), getGoodsId());
    }

    /**
     * 为相似商品属性值标签注册点击监听
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String attrValueLabelKeys = this.getPageCache().get(ATTR_VALUE_LABEL_KEYS);
        if (StringUtils.isNotEmpty(attrValueLabelKeys)) {
            for (String attrValueLabelKey : attrValueLabelKeys.split(COMMA)) {
                if (StringUtils.equals(attrValueLabelKey, e.getKey())) {
                    Label label = new Label();
                    label.setView(this.getView());
                    label.setKey(e.getKey());
                    label.addClickListener(this);
                    e.setControl(label);
                    return;
                }
            }
        }
    }

    /**
     * Draws one row per similar-item dimension into the similar container. Existing rows with the
     * same keys are deleted before the new ones are added, so a redraw replaces them instead of
     * duplicating them.
     */
    private void fillSimilarGoods(List<MalSimilarGoods> malSimilarGoodsList) {
        if (Objects.isNull(malSimilarGoodsList)) {
            return;
        }
        Container container = this.getControl(SIMILAR_CONTAINER);
        List<Map<String, Object>> controls = new ArrayList<>(malSimilarGoodsList.size());
        // key转换
        Map<String, String> keyConvertMap = keyConvert(malSimilarGoodsList);
        // 删除之前添加的相似控件
        List<String> attrFlexKeys = new ArrayList<>(malSimilarGoodsList.size());
        String attrValueLabelKeysInCache = this.getPageCache().get(ATTR_VALUE_LABEL_KEYS);
        // New label keys are appended to any keys already cached, so the cached list grows across
        // redraws within the page.
        StringBuilder attrValueLabelKeys = new StringBuilder(attrValueLabelKeysInCache == null ? "" : attrValueLabelKeysInCache);
        for (MalSimilarGoods skuGoodsInfo : malSimilarGoodsList) {
            FlexPanelAp attrFlex = createAttrFlex(skuGoodsInfo, keyConvertMap,
                    attrValueLabelKeys);
            attrFlexKeys.add(attrFlex.getKey());
            controls.add(attrFlex.createControl());
        }
        this.getView().getPageCache().put(ATTR_VALUE_LABEL_KEYS, attrValueLabelKeys.toString());
        // The delete must precede the add, since the rows reuse the keys attr_flex-<dim>.
        container.deleteControls(attrFlexKeys.toArray(new String[0]));
        container.addControls(controls);
        this.getView().updateView(SIMILAR_CONTAINER);
    }


    /**
     * Builds one row: a fixed-width name label for the dimension followed by a flex of its
     * attribute values, keyed attr_flex-<dim> so a redraw can delete it.
     */
    private FlexPanelAp createAttrFlex(MalSimilarGoods malSimilarGoods,
                                                                    Map<String, String> keyConvertMap, StringBuilder attrValueLabelKeys) {
        FlexPanelAp res = new FlexPanelAp();
        res.setId(ATTR_FLEX + SPLIT + malSimilarGoods.getDim());
        res.setKey(ATTR_FLEX + SPLIT + malSimilarGoods.getDim());
        res.setGrow(0);
        res.setShrink(0);
        res.setJustifyContent("flex-start");
        res.setWidth(new LocaleString("100%"));
        res.setWrap(false);
        LabelAp saleNameLabel = createSaleNameLabel(malSimilarGoods);
        FlexPanelAp attrvalueFlex = createAttrValueFlex(malSimilarGoods, keyConvertMap,
                attrValueLabelKeys);
        res.getItems().add(saleNameLabel);
        res.getItems().add(attrvalueFlex);
        return res;
    }


    /**
     * Holds the value labels of one dimension; index 1 places it after the name label in the row.
     */
    private FlexPanelAp createAttrValueFlex(MalSimilarGoods malSimilarGoods,
                                                                         Map<String, String> keyConvertMap, StringBuilder attrValueLabelKeys) {
        FlexPanelAp res = new FlexPanelAp();
        res.setKey(ATTRVALUE_FLEX + SPLIT + malSimilarGoods.getDim());
        res.setId(ATTRVALUE_FLEX + SPLIT + malSimilarGoods.getDim());
        res.setAlignContent("center");
        res.setAlignItems("center");
        res.setIndex(1);
        Style style = new Style();
        Margin margin = new Margin();
        margin.setLeft("10px");
        style.setMargin(margin);
        res.setStyle(style);
        List<LabelAp> attrValueLables = createAttrValueLabels(malSimilarGoods, keyConvertMap, attrValueLabelKeys);
        for (LabelAp attrValueLabel : attrValueLables) {
            res.getItems().add(attrValueLabel);
        }
        return res;
    }

    /**
     * Creates one clickable label per attribute value, keyed attrvalue-<dim>-attr_N and recorded
     * in attrValueLabelKeys. The selected value gets theme-coloured text and border; an unselected
     * value is greyed and locked when it has no similar sku or, for own-platform goods, none of
     * its skus is on sale for this organisation.
     */
    private List<LabelAp> createAttrValueLabels(MalSimilarGoods malSimilarGoods, Map<String, String> keyConvertMap,
                                                StringBuilder attrValueLabelKeys) {
        List<LabelAp> res = new ArrayList<>(keyConvertMap.size());
        MalGoods malGoods = this.getMalGoods();
        Set<Long> saleGoodsIds = new HashSet<>();
        // For own-platform goods the product pool is queried once for all skus of the dimension; a
        // sku counts as on sale when its mall status is SOLD and its sale status is A, or C with
        // the pool entry's organisation equal to the header organisation.
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getPlatform())) {
            List<Long> goodsIds = new ArrayList<>();
            for (MalSaleAttr malSaleAttr : malSimilarGoods.getMalSaleAttrs()) {
                for (Object skuId : malSaleAttr.getSkuIds()) {
                    goodsIds.add((Long) skuId);
                }
            }
            Long header_org_id = (Long) this.getModel().getValue("header_org_id");

            QFilter qFilter = new QFilter("goods","in",goodsIds);
            DynamicObjectCollection prodPools = QueryServiceHelper.query("pmm_prodpool", "goods,mallstatus,salestatus,entryentity.orgname.id", qFilter.toArray());
            for (DynamicObject prodPool : prodPools){
                Object mallStatus = prodPool.get("mallstatus");
                if (MallStatusEnum.SOLD.getVal().equals(mallStatus) && ("A".equals(prodPool.getString("salestatus")) || ("C".equals(prodPool.getString("salestatus")) && header_org_id.equals(prodPool.getLong("entryentity.orgname.id"))))){
                    saleGoodsIds.add(prodPool.getLong("goods"));
                }
            }
        }
        for (MalSaleAttr malSaleAttr : malSimilarGoods.getMalSaleAttrs()) {
            LabelAp attrValueLabel = new LabelAp();
            attrValueLabel.setKey(
                    "attrvalue" + SPLIT + malSimilarGoods.getDim() + SPLIT + keyConvertMap.get(malSaleAttr.getSaleValue()));
            attrValueLabel.setId(attrValueLabel.getKey());
            attrValueLabelKeys.append(attrValueLabel.getKey()).append(COMMA);
            attrValueLabel.setClickable(true);
            attrValueLabel.setLabelStyle("1");
            attrValueLabel.setRadius("2px");
            attrValueLabel.setHeight(new LocaleString("32px"));
            attrValueLabel.setTextAlign("center");
            attrValueLabel.setName(new LocaleString(malSaleAttr.getSaleValue()));
            Style style = new Style();
            Border border = new Border();
            if (malSaleAttr.isSelected()) {
                border.setRight("1px_solid_themeColor");
                border.setLeft("1px_solid_themeColor");
                border.setBottom("1px_solid_themeColor");
                border.setTop("1px_solid_themeColor");
                attrValueLabel.setForeColor("themeColor");
            } else {
                border.setRight("1px_solid_rgba(187,187,187,1)");
                border.setLeft("1px_solid_rgba(187,187,187,1)");
                border.setBottom("1px_solid_rgba(187,187,187,1)");
                border.setTop("1px_solid_rgba(187,187,187,1)");
                attrValueLabel.setForeColor("#666666");
                boolean goodsOnSale = false;
                // goodsOnSale is set true when at least one sku of this value is in the on-sale
                // set; for other platforms it is set true without a check, so only a missing
                // similar sku locks the label.
                if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getPlatform())) {
                    for (Object skuId : malSaleAttr.getSkuIds()) {
                        if (saleGoodsIds.contains((Long) skuId)) {
                            goodsOnSale = true;
                            break;
                        }
                    }
                }else {
                    goodsOnSale = true;
                }
                String similarSku = malGoods.getSimilarSku(malSimilarGoods.getDim(), malSaleAttr.getSaleValue());
                if (StringUtils.isBlank(similarSku) || !goodsOnSale) {
                    attrValueLabel.setLock("new,edit,view");
                    attrValueLabel.setForeColor("#d9d9d9");
                    border.setRight("1px_solid_#d9d9d9");
                    border.setLeft("1px_solid_#d9d9d9");
                    border.setBottom("1px_solid_#d9d9d9");
                    border.setTop("1px_solid_#d9d9d9");
                }
            }
            style.setBorder(border);
            Padding padding = new Padding();
            padding.setTop("6px");
            padding.setLeft("20px");
            padding.setBottom("6px");
            padding.setRight("20px");
            style.setPadding(padding);
            Margin margin = new Margin();
            margin.setTop("10px");
            margin.setLeft("10px");
            style.setMargin(margin);
            attrValueLabel.setStyle(style);
            res.add(attrValueLabel);
        }
        return res;
    }

    /**
     * Numbers the attribute values across all dimensions in one sequence, e.g. colours {red, blue}
     * and size {L} give red→attr_1, blue→attr_2, L→attr_3. The reverse map goes into the page
     * cache for keyReverse; a value repeated in two dimensions maps forward to its later key,
     * while both keys map back to it.
     */
    private Map<String, String> keyConvert(List<MalSimilarGoods> malSimilarGoodsList) {
        Map<String, String> res = new HashMap<>(16);
        Map<String, String> reverseMap = new HashMap<>(16);
        int keyUsed = 1;
        for (MalSimilarGoods malSimilarGoods : malSimilarGoodsList) {
            for (MalSaleAttr malSaleAttr : malSimilarGoods.getMalSaleAttrs()) {
                res.put(malSaleAttr.getSaleValue(), PREFIX_ATTR + keyUsed);
                reverseMap.put(PREFIX_ATTR + keyUsed, malSaleAttr.getSaleValue());
                keyUsed++;
            }
        }
        this.getPageCache().put(reverseMap);

        return res;
    }

    /**
     * Turns an attr_N token back into its attribute value through the page cache entries written
     * by keyConvert.
     */
    private String keyReverse(String input) {
        return this.getPageCache().get(input);
    }

    /**
     * Dimension name label with a fixed 72px width and text wrap, so the value flexes of all rows
     * line up.
     */
    private LabelAp createSaleNameLabel(MalSimilarGoods malSimilarGoods) {
        LabelAp res = new LabelAp();
        res.setLabelStyle("1");
        res.setId(SALENAME_LABEL + SPLIT + malSimilarGoods.getDim());
        res.setKey(SALENAME_LABEL + SPLIT + malSimilarGoods.getDim());
        res.setAlignSelf("center");
        res.setForeColor("#666666");
        res.setAutoTextWrap(true);
        res.setWidth(new LocaleString("72px"));
        res.setName(new LocaleString(malSimilarGoods.getSaleName()));
        Style style = new Style();
        Margin margin = new Margin();
        margin.setLeft("10px");
        margin.setTop("10px");
        style.setMargin(margin);
        res.setStyle(style);
        return res;
    }

    /**
     * The recommendation tab reloads its embedded form on each selection. The comment form loads
     * only when the comment tab is not already marked selected; selecting any other tab clears the
     * mark, so coming back reloads it. The same-class tab opens its form each time.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {

        //推荐商品
        if (RECOMMENDTAB.equals(tabSelectEvent.getTabKey())){
           jumpRecommendedGoods();
        }

        //商品评价
        if (TAB_COMMENT.equals(tabSelectEvent.getTabKey())){
            if (!TAB_COMMENT.equals(this.getPageCache().get(TAB_SELECT))) {
                commentView();
                this.getPageCache().put(TAB_SELECT, TAB_COMMENT);
            }
        }else {
            this.getPageCache().remove(TAB_SELECT);
        }
        //同类商品
        if (TAB_SAMECLASS.equals(tabSelectEvent.getTabKey())){
            sameClassGoodsView();
        }
    }

    /**
     * 同类商品
     */
    private void sameClassGoodsView() {
        MalGoods malGoods = this.getMalGoods();

        List<MalSimilarGoods> malSimilarGoodsList = malGoods.getAllSelfSimilarGoodsList();
        Set<Long> goodsIds = new HashSet<>(1024);
        Set<String> goodsNumbers = new HashSet<>(1024);
        for (MalSimilarGoods mal : malSimilarGoodsList) {
            List<MalSaleAttr> malSaleAttrs = mal.getMalSaleAttrs();
            for (MalSaleAttr attr : malSaleAttrs) {
                for (Object id : attr.getSkuIds()) {
                    if (id instanceof Long) {
                        goodsIds.add(Long.parseLong(String.valueOf(id)));
                    } else {
                        goodsNumbers.add(String.valueOf(id));
                    }
                }
            }
        }
        List<EsFilterField> esFilterFields = new ArrayList<>(1024);
        EsFilterField esFilterField = new EsFilterField("goodsid", "in", goodsIds.toArray());
        esFilterField.or(new EsFilterField("number", "in", goodsNumbers.toArray()));
        esFilterFields.add(esFilterField);
        FormShowParameter showParameter = new FormShowParameter();
        // From goods picking, the picking variant of the same-class form is used.
        if (DomainServiceFactory.serviceOf(MalVersionSwitchService.class).getMalPickGoodsKey()
                .equals(this.getView().getFormShowParameter().getCustomParams().get(JUMP_ORIGIN))) {
            showParameter.setFormId("mal_sameclasspickgoods");
        } else {
            showParameter.setFormId("mal_sameclassgoods");
        }
        showParameter.getOpenStyle().setShowType(ShowType.NewWindow);
        Map<String, Object> searchParamMap = new HashMap<>();
        searchParamMap.put("esfilter", SerializationUtils.toJsonString(esFilterFields));
        searchParamMap.put("attrs", SerializationUtils.toJsonString(malSimilarGoodsList));
        searchParamMap.put("firstgoodsid", malGoods.getProductId());
        searchParamMap.put("purchase_org", this.getView().getFormShowParameter().getCustomParams().get("purchase_org"));
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("sameclastab_container");
        // The close callback key TAB_SAMECLASS lets closedCallBack pass a chosen id back to this
        // page's parent.
        showParameter.setCloseCallBack(new CloseCallBack(this, TAB_SAMECLASS));
        showParameter.setCustomParams(searchParamMap);
        this.getView().showForm(showParameter);
    }

    /**
     * 跳转到推荐商品
     */
    private void jumpRecommendedGoods() {
        MalGoods malGoods = this.getMalGoods();
        if (!malGoods.isSimilar()){
            this.getView().setVisible(Boolean.FALSE,FLEX_RECOMMEND );
            this.getView().setVisible(Boolean.FALSE,TAB_SAMECLASS);
            return;
        }

        FormShowParameter fsp = new FormShowParameter();
        fsp.setShowTitle(false);
        fsp.setFormId(DomainServiceFactory.serviceOf(MalVersionSwitchService.class).getMalRecommendedGoodsKey());
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.setCloseCallBack(new CloseCallBack(this, "recommended"));
        fsp.getOpenStyle().setTargetKey("flexpanelap_recommend");
        //把所有参数传给推荐商品页面
        RecommendRule recommendRule = new RecommendRule();
        recommendRule.setMalGoods(malGoods);
        List<RecommendRule> recommendRuleList = new ArrayList<>();
        recommendRuleList.add(recommendRule);
        MalConverRuleService malConverRuleService = DomainServiceFactory.serviceOf(MalConverRuleService.class);
        SearchParam searchParam = malConverRuleService.converRuleToSearchParam(recommendRuleList);
        Map<String, Object> showParameterMap = new HashMap<>(1);
        showParameterMap.put("searchParam", SerializationUtils.toJsonString(searchParam));
        showParameterMap.put("source","productDetail");
        fsp.setCustomParams(showParameterMap);
        this.getView().showForm(fsp);
        // The child page id is cached so hyperLinkClick, afterDoOperation and closedCallBack can
        // reach that form's view through the session.
        this.getView().getPageCache().put("recommended_pageid", fsp.getPageId());
        this.getView().updateView("recommended_flex");
    }

    /**
     * 商品评论
     */
    private void commentView() {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("mal_goodsallcomment");
        fsp.setCustomParam("commentPageSource", MAL_NEWPRODUCTDETAIL);
        fsp.setCustomParam("goodsId", getGoodsId());
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.getOpenStyle().setTargetKey("commenttab_container");
        this.getView().showForm(fsp);
    }

    /**
     * Page 0 with page size 1 keeps the search small; only the total of the result is used by
     * setCommentNum.
     */
    private MalCommentEsSearchResult doCommentSearch(List<EsFilterField> esFilterFields) {
        MalCommentEsSearchParam malCommentEsSearchParam = new MalCommentEsSearchParam();
        EsSearchParam esSearchParam = new EsSearchParam();
        esSearchParam.setPageNum(0);
        esSearchParam.setPageSize(1);
        esSearchParam.setEsFilterFields(esFilterFields);
        EsSortField esSortField = new EsSortField("createtime", false);
        esSearchParam.setEsSortFields(new EsSortField[]{esSortField});
        malCommentEsSearchParam.setEsSearchParam(esSearchParam);
        MalCommentEsSearchService malCommentEsSearchService = new MalCommentEsSearchService();
        return malCommentEsSearchService.search(malCommentEsSearchParam);
    }

    /**
     * 注册事件
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button addCartButton = this.getView().getControl(ADD_CART_BTN);
        Button image1 = this.getView().getControl(DETAIL_IMAGEAP1);
        Button image2 = this.getView().getControl(DETAIL_IMAGEAP2);
        Button image3 = this.getView().getControl(DETAIL_IMAGEAP3);
        Button image4 = this.getView().getControl(DETAIL_IMAGEAP4);
        Button image5 = this.getView().getControl(DETAIL_IMAGEAP5);
        Button historyPriceButton = this.getView().getControl(QUERYHISTORYPRICE);
        addCartButton.addClickListener(this);
        image1.addClickListener(this);
        image2.addClickListener(this);
        image3.addClickListener(this);
        image4.addClickListener(this);
        image5.addClickListener(this);
        historyPriceButton.addClickListener(this);

        Container cartFlex = this.getView().getControl(MYCART_FLEX);
        cartFlex.addClickListener(this);

        Label supplierLabel = this.getControl(DETAIL_SUPPLIER);
        if (supplierLabel != null) {
            supplierLabel.addClickListener(this);
        }

        Label entercomparelabel = this.getControl("entercomparelabel");
        if (entercomparelabel != null) {
            entercomparelabel.addClickListener(this);
        }

        Label autocompare = this.getControl("autocompare");
        if (autocompare != null) {
            autocompare.addClickListener(this);
        }

        Tab tab = this.getControl("tabap");
                if (tab != null) {
                    tab.addTabSelectListener(this);
                }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // A zero or negative quantity is replaced by the previous value; own-platform goods are
        // then rebuilt, because their cached price depends on the quantity.
        if (StringUtils.equals(ADDQTY, e.getProperty().getName())) {
            ChangeData[] changedData = e.getChangeSet();
            BigDecimal oldVal = CommonUtil.getBigDecimalPro(changedData[0].getOldValue()),
                    newVal = CommonUtil.getBigDecimalPro(changedData[0].getNewValue());
            if (newVal.compareTo(BigDecimal.ZERO) == 0 || newVal.compareTo(BigDecimal.ZERO) < 0) {
                this.getModel().setValue(ADDQTY, oldVal);
            }
            MalGoods malGoods = this.getMalGoods();
            if(EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getPlatform())){
                MalGoods.removeCache(this.getView().getPageId(), this.getGoodsId());
                // 获取数据
                malGoods = this.getMalGoods();
            }

            // The ladder price field takes the goods price at the current quantity, and is
            // compared with the list price below.
            this.getView().getModel().setValue(LADPRICE, malGoods.getTaxPrice());
            String param = ParamUtil.getSysCtrlParam("UUPIH+47DAK", "latestladderprice");
            // 判断是否开启阶梯价功能
            if (Boolean.parseBoolean(param) && getIsExistLadprice()) {
                this.getView().setVisible(Boolean.TRUE, "viewladderpriceflex");
                setLadderPriceRangeContent(malGoods, CommonUtil.getBigDecimalPro(this.getModel().getValue(ADDQTY)));
                BigDecimal price = CommonUtil.getBigDecimalPro(this.getModel().getValue(DETAIL_PRICE));
                BigDecimal ladprice = CommonUtil.getBigDecimalPro(this.getModel().getValue(LADPRICE));
                if (price.compareTo(ladprice) != 0) {
                    this.getView().setVisible(true, "flexpanelapladdprice");
                    // 原价单价
                    this.getView().setVisible(true, DETAIL_PRICE_T);
                    this.getView().setVisible(false, DETAIL_PRICE);
                } else {
                    this.getView().setVisible(false, "flexpanelapladdprice");
                    this.getView().setVisible(false, DETAIL_PRICE_T);
                    this.getView().setVisible(true, DETAIL_PRICE);
                }
            } else {
                this.getView().setVisible(false, "viewladderprice");
                this.getView().setVisible(false, DETAIL_PRICE_T);
            }
        }
        // 采购组织变化
        if ("header_org".equals(e.getProperty().getName())) {
            // 推荐商品组织变化
            this.getView().getFormShowParameter().setCustomParam("purchase_org", String.valueOf(this.getModel().getValue("header_org_id")));
            MalGoods.removeCache(this.getView().getPageId(), this.getGoodsId());
            this.getView().invokeOperation("refresh");
            Tab tab = this.getControl("tabap");
            tab.activeTab("tabdetail");
        }
        // 收货地址变化
        if (ADMINDIVISIONFIELD.equals(e.getProperty().getName())) {
            String admindivisionId = String.valueOf(e.getChangeSet()[0].getNewValue());
            DynamicObject admindivisionDyn = MalAddressUtil.getAdmindivisionById(admindivisionId);
            // Only a division deeper than level 2 rebuilds the goods for that address and
            // refreshes the stock text and the promise tips.
            if (admindivisionDyn != null && admindivisionDyn.getInt("level") > 2) {
                // 更新明细的库存和可用库存，并分配收货地址
                Label stock = this.getView().getControl(STOCK);
                Html promisetipsHtml = this.getView().getControl(PROMISETIPS);
                MalGoods.removeCache(this.getView().getPageId(), this.getGoodsId());
                MalGoods malGoods = this.getMalGoods();
                malGoods.setShippingAddress(admindivisionId);
                stock.setText(malGoods.getStockDesc());

                // 更新承诺提示
                String promiseTips = malGoods.getPromiseTips();
                // Without promise tips the control gets a single space.
                if (promiseTips != null) {
                    promisetipsHtml.setConent("<div>" + malGoods.getTipsContent() + promiseTips + "</div>");
                }else{
                    promisetipsHtml.setConent(" ");
                }
            }
        }
    }

    /**
     * Reads the unit name and currency sign from the model, so the unit and currency fields must
     * already be set, and renders the service's ladder-price HTML into the detail control.
     */
    private void setLadderPriceRangeContent(MalGoods malgoods, BigDecimal qty) {
        String unitName = ((DynamicObject) this.getModel().getValue(DETAIL_UNIT)).getString("name");
        String currencySign = ((DynamicObject) this.getModel().getValue(CURRENCY)).getString("sign");
        MalLadderPriceRangeService ladderPriceRangeService = new MalLadderPriceRangeServiceImpl();
        String content = ladderPriceRangeService.getLadderPriceContent(malgoods, qty, unitName, currencySign);
        Html ladderPriceDetail = this.getView().getControl(LADDERPRICE_DETAIL);
        ladderPriceDetail.setConent(content);
    }

    /**
     * After binding, the history-price container is hidden and the ladder-price entry is shown
     * only when the parameter is on and a valid ladder price exists; the ladder comparison panel
     * starts hidden either way.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //隐藏历史价格控件
        this.getView().setVisible(Boolean.FALSE, HISTORYTRENDCONTAINER);
        String param = ParamUtil.getSysCtrlParam("UUPIH+47DAK", "latestladderprice");
        // 判断是否开启阶梯价功能
        if (Boolean.parseBoolean(param) && getIsExistLadprice()) {
            this.getView().setVisible(Boolean.TRUE, "viewladderpriceflex");
            this.getView().setVisible(Boolean.FALSE, "flexpanelapladdprice");
        } else {
            this.getView().setVisible(Boolean.FALSE, "viewladderpriceflex", "flexpanelapladdprice");
        }
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // 供应商/采购/选购进入的不展示同类商品
        if (ORIGIN_SUP.equals(customParams.get(JUMP_ORIGIN)) || ORIGIN_PUR.equals(customParams.get(JUMP_ORIGIN))
                || MAL_PURCHASE.equals(customParams.get(JUMP_ORIGIN))) {
            this.getView().setVisible(Boolean.FALSE, TAB_SAMECLASS,"compareinfo_flex");
        }
        // 若商品没有相似商品，则屏蔽同类商品
        MalGoods malGoods = this.getMalGoods();
        if (!malGoods.isSimilar()){
            this.getView().setVisible(Boolean.FALSE,FLEX_RECOMMEND );
            this.getView().setVisible(Boolean.FALSE,TAB_SAMECLASS);
        }
        // 供应商/采购/选购进入的不展示同类商品
        if (ORIGIN_SUP.equals(customParams.get(JUMP_ORIGIN)) || ORIGIN_PUR.equals(customParams.get(JUMP_ORIGIN))
                || MAL_PURCHASE.equals(customParams.get(JUMP_ORIGIN))) {
            this.getView().setVisible(Boolean.FALSE, TAB_SAMECLASS,"compareinfo_flex");
        }
    }

    /**
     * 判断当前商品是否有有效的阶梯价
     *
     * @return
     */
    private boolean getIsExistLadprice() {
        if (null == this.getPageCache().get(CACHE_PRODUCTID)) {
            return false;
        }
        String goodsId = this.getPageCache().get(CACHE_PRODUCTID);
        QFilter qFilter = new QFilter("goods.id", "=", Long.parseLong(goodsId));
        QFilter orgQFilter = new QFilter("isgoodvisible", "=", true)
                .or(new QFilter("isgoodvisible", "=", false).and(new QFilter("entryentity.orgname", "=", getOrgId())));
        qFilter.and(orgQFilter);
        qFilter.and(new QFilter("mallstatus", "=", "B"));
        DynamicObjectCollection prodPools = QueryServiceHelper.query("pmm_prodpool",
                "priceentry.qtyfrom qtyfrom,priceentry.qtyto qtyto,priceentry.ladprice ladprice",
                qFilter.toArray());
        if (prodPools.size() <= 0) {
            return false;
        }
        boolean isEmptyRow = false;
        for (DynamicObject row : prodPools) {
            if (row.getBigDecimal("ladprice").compareTo(BigDecimal.ZERO) == 0) {
                isEmptyRow = true;
                break;
            }
        }
        if (isEmptyRow) {
            return false;
        }
        return true;
    }

    /**
     * Id of the header organisation, or 0 when none is selected.
     */
    private Long getOrgId() {
        DynamicObject orgDyn = (DynamicObject) this.getModel().getValue("header_org");
        return orgDyn == null ? 0L : orgDyn.getLong("id");
    }

    /**
     * 填充基础明细界面
     *
     * @param malGoods
     */
    private void fillField(MalGoods malGoods) {
        setImages(malGoods);
        Html aftersale = this.getView().getControl(HTML_AFTERSALE);
        this.getModel().setValue(NUMBER, malGoods.getNumber());
        this.getModel().setValue("materialnumber", malGoods.getMaterialId());
        this.getModel().setValue("materialname", malGoods.getMaterialId());
        this.getModel().setValue("categoryname", malGoods.getCategoryName());
        this.getModel().setValue(TAXRATE, malGoods.getTaxRate());
        this.getModel().setValue("centralpurtype_field", malGoods.getCentralpurtype());
        // 最小起订量默认为0
        this.getModel().setValue(MINORDERQTY, malGoods.getMinOrderQty() == null ? BigDecimal.ZERO : malGoods.getMinOrderQty());
        // 销售类型
        this.getModel().setValue("sales_desc", malGoods.getSalesDesc());

        this.getModel().setValue(ADDQTY,
                malGoods.getMinOrderQty() != null && malGoods.getMinOrderQty().compareTo(BigDecimal.ZERO) != 0
                        ? malGoods.getMinOrderQty()
                        : BigDecimal.ONE);
        // The quantity's propertyChanged rebuilds the goods at that quantity; the prices below are its.
        malGoods = this.getMalGoods();
        this.getModel().setValue(LEADTIME, malGoods.getLeadtime());
        this.getView().getPageCache().put("pk", malGoods.getProductNumber());
        this.getView().getModel().setValue(DETAIL_PRODUCT_PK, malGoods.getProductNumber());
        Label name = this.getView().getControl(DETAIL_NAME);
        if (null != name) {
            name.setText(malGoods.getProductName() + "\t" + malGoods.getProductModel());
        }

        // Both the displayed price and the crossed-out price start at the tax price;
        // propertyChanged decides which one is visible.
        this.getView().getModel().setValue(DETAIL_PRICE, malGoods.getTaxPrice());
        this.getView().getModel().setValue(DETAIL_PRICE_T, malGoods.getTaxPrice());
        this.getModel().setValue("shopprice", malGoods.getShopPrice());

        this.getView().setVisible(Boolean.TRUE, DETAIL_PRICE);
        this.getView().getModel().setValue(LADPRICE, malGoods.getTaxPrice());
        Label supplier = this.getView().getControl(DETAIL_SUPPLIER);
        supplier.setText(malGoods.getSupplierName());
        this.getModel().setValue("supplierphone", malGoods.getSupplierPhone());
        this.getModel().setValue("protocolbillno", malGoods.getProtocolBillno());
        this.getView().getModel().setValue(DETAIL_UNIT, malGoods.getProductUnitID());
        // Own-platform goods show a quantity and a sufficiency text through fillSelfStock; other
        // sources show only the stock description and hide the own-stock controls.
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getProductSource())) {
            fillSelfStock(malGoods.getStockDesc());
        } else {
            Label stock = this.getView().getControl(STOCK);
            stock.setText(malGoods.getStockDesc());
            this.getView().setVisible(false, DETAIL_AVAILABLEQTY, "noinventorycontainer", "noinventorytext");
        }
        Html promisetips = this.getView().getControl(PROMISETIPS);
        if (null != promisetips) {
            String promiseTips = malGoods.getPromiseTips() == null ? "" : malGoods.getPromiseTips();
            promisetips.setConent("<div>" + malGoods.getTipsContent() + promiseTips + "</div>");
        }
        Label noReasonToReturnCnlt = this.getView().getControl(NOREASONTORETURN_TEXT);
        if (null != noReasonToReturnCnlt) {
            noReasonToReturnCnlt.setText(malGoods.getNoReasonToReturnText());
            if (StringUtils.isBlank(malGoods.getNoReasonToReturnText())) {
                this.getView().setVisible(Boolean.FALSE, "vectorap3");
            }
        }
        // The label shows the signed-goods text only when the type is "1", and is cleared for
        // other values.
        Label centralpurtype = this.getView().getControl(CENTRALPURTYPE);
        if (null != centralpurtype && null != malGoods.getCentralpurtype()) {
            centralpurtype.setText("1".equals(malGoods.getCentralpurtype()) ? ResManager
                    .loadKDString("签约商品", "MalNewProductDetailPlugin_13", "scm-mal-formplugin") : "");
        }
        Label priceDown = this.getView().getControl(PRICEDOWN);
        if (null != priceDown) {
            priceDown.setText(MainPageUtils.isPriceDown(malGoods.getProductId()) ? ResManager
                    .loadKDString("降价", "MalNewProductDetailPlugin_14", "scm-mal-formplugin") : "");
        }
        Html detailInHtml = this.getView().getControl(HTML_DETAIL);
        if (null != detailInHtml) {
            detailInHtml.setConent(malGoods.getProductDetail());
        }
        Html htmlParam = this.getView().getControl(HTML_PARAM);
        if (null != htmlParam) {
            htmlParam.setConent(malGoods.getSpecification());
        }
        String packinglist = malGoods.getPackinglist() == null ? "" : malGoods.getPackinglist();
        // For own-source goods each '<' becomes the HTML character reference "&#60", so text that
        // looks like markup is displayed rather than rendered; the converted text is also stored
        // in the model.
        if (ProductSourceEnum.PRODUCTSOURCE_SELF.getVal().equals(malGoods.getProductSource())) {
            packinglist = packinglist.replaceAll("<", "&#60");
        }
        Html ware = this.getView().getControl(HTML_WARE);
        if (null != ware) {
            ware.setConent(packinglist);
        }
        this.getView().getModel().setValue("packinglist", packinglist);
        String guarantee = malGoods.getGuarantee() == null ? "" : malGoods.getGuarantee();
        if (ProductSourceEnum.PRODUCTSOURCE_SELF.getVal().equals(malGoods.getProductSource())) {
            guarantee = guarantee.replaceAll("<", "&#60");
        }
        if (null != aftersale) {
            aftersale.setConent(guarantee);
        }
        this.getView().getModel().setValue("guarantee", guarantee);
        fillBarcode(malGoods);
    }

    /**
     * 自营商品，填充明细库存
     *
     * @param stockDesc 库存信息
     */
    private void fillSelfStock(String stockDesc) {
        boolean selfInventoryUnlimited = MalOrderParamUtil.isSelfInventoryUnlimited();
        this.getView().getModel().setValue(DETAIL_AVAILABLEQTY, stockDesc);
        this.getView().setVisible(Boolean.FALSE, STOCK);
        if (!"".equals(stockDesc)) {
            BigDecimal stockQty = new BigDecimal(stockDesc);
            if (stockQty.compareTo(BigDecimal.ZERO) <= 0) {
                this.getView().setVisible(Boolean.FALSE, DETAIL_AVAILABLEQTY);
                // 计算结果是否库存充足
                if (selfInventoryUnlimited) {
                    // 自营无限库存
                    this.getView().setVisible(false, "noinventorycontainer",
                            "noinventorycontainer1", "noinventorytext");
                    Label selfStockLabel = this.getView().getControl("labelap111");
                    selfStockLabel.setText(ResManager
                            .loadKDString("库存充足", "MalNewProductDetailPlugin_29", "scm-mal-formplugin"));
                } else {
                    // 自营非无限
                    this.getView().setVisible(Boolean.FALSE, "leadtime_flex1");
                    this.getView().setEnable(Boolean.FALSE, ADD_CART_BTN, ADD_PURCHASE);
                    Label selfStockLabel = this.getView().getControl("labelap111");
                    selfStockLabel.setText(ResManager
                            .loadKDString("库存不足", "MalNewProductDetailPlugin_30", "scm-mal-formplugin"));
                }
            } else {
                this.getView().setVisible(false, "noinventorycontainer", "noinventorycontainer1", "noinventorytext");
            }
        } else {
            // 为空时，库存充足，允许下单
            // 无限库存和非无限库存都允许购买
            this.getView().setVisible(Boolean.FALSE, DETAIL_AVAILABLEQTY);
            this.getView().setVisible(false, "noinventorycontainer", "noinventorytext");
            Label selfStockLabel = this.getView().getControl("labelap111");
            selfStockLabel.setText(ResManager
                    .loadKDString("库存充足", "MalNewProductDetailPlugin_29", "scm-mal-formplugin"));
        }
    }

    /**
     * Hides the barcode panel when there is no barcode. The comparison panel appears only with
     * search version mal_newsearch_v1 and same-kind goods, listing at most six entries or, when
     * there are none, a no-goods panel in place of the comparison labels.
     */
    private void fillBarcode(MalGoods malGoods) {
        String malNewSearchKey = DomainServiceFactory.serviceOf(MalVersionSwitchService.class).getMalNewSearchKey();
        if (StringUtils.isEmpty(malGoods.getBarcode())) {
            this.getView().setVisible(Boolean.FALSE, "barcoder_flex");
        }
        // 商品对比
        if ("mal_newsearch_v1".equals(malNewSearchKey) && malGoods.isSamekind()) {
            QRCode barcodeap = this.getControl("barcodeap");
            barcodeap.setUrl(malGoods.getBarcode());
            this.getView().setVisible(Boolean.TRUE, "compareinfo_flex");
            if (null != malGoods.getMalSameKindGoods() && malGoods.getMalSameKindGoods().size() > 0) {
                List<String> goodsInfoFlexKeys = new ArrayList<>(1024);
                Container compareContentFlex = this.getView().getControl("compareinfo_content_flex");
                List<MalSameKindGoods> malSameKindGoods = malGoods.getMalSameKindGoods();
                List<Map<String, Object>> list = new ArrayList<>();
                int count = 0;
                FlexPanelAp goodsInfoFlex = null;
                for (MalSameKindGoods sameKindGoods : malSameKindGoods) {
                    // count runs from 0, and the check fails for counts 0 to 5, so up to six rows
                    // are built.
                    if (count > 5) {
                        break;
                    }
                    goodsInfoFlex = createGoodsInfoFlex(list, sameKindGoods, malGoods);
                    goodsInfoFlexKeys.add(goodsInfoFlex.getKey());
                    count++;
                }

                // Same-kind rows are deleted by key before being added again, so a refill replaces
                // them.
                compareContentFlex.deleteControls(goodsInfoFlexKeys.toArray(new String[0]));
                compareContentFlex.addControls(list);
                this.getView().updateView("compareinfo_content_flex");
                this.getView().setVisible(Boolean.FALSE, "flexpanel_nogoods");
            } else {
                this.getView().setVisible(Boolean.FALSE, "entercomparelabel", "titlecompare_flex", "autocompare");
                this.getView().setVisible(Boolean.TRUE, "flexpanel_nogoods");
            }

        } else {
            this.getView().setVisible(Boolean.FALSE, "compareinfo_flex");
            this.getView().setVisible(Boolean.FALSE, "flexpanel_nogoods");
        }

    }

    /**
     * Builds one same-kind row, keyed <goodsId>all, with the supplier label and the price flex;
     * the created control goes into list and the metadata object is returned for its key.
     */
    private FlexPanelAp createGoodsInfoFlex(List<Map<String, Object>> list, MalSameKindGoods sameKindGoods,
                                            MalGoods malGoods) {
        FlexPanelAp res = new FlexPanelAp();
        res.setId(sameKindGoods.getGoodsId().toString() + "all");
        res.setKey(sameKindGoods.getGoodsId().toString() + "all");
        res.setWidth(new LocaleString("100%"));
        res.setJustifyContent("flex-start");
        res.setAlignItems("flex-start");
        res.setName(new LocaleString(sameKindGoods.getGoodsId().toString() + "all"));
        Style style = new Style();
        Padding padding = new Padding();
        padding.setLeft("10px");
        padding.setBottom("10px");
        style.setPadding(padding);
        res.setStyle(style);
        LabelAp supplierLabel = createSupplierLabel(sameKindGoods);
        res.getItems().add(supplierLabel);
        FlexPanelAp priceFlex = createPriceFlex(sameKindGoods, malGoods);
        res.getItems().add(priceFlex);
        list.add(res.createControl());
        return res;
    }

    private FlexPanelAp createPriceFlex(MalSameKindGoods sameKindGoods, MalGoods malGoods) {
        FlexPanelAp res = new FlexPanelAp();
        res.setId(sameKindGoods.getGoodsId().toString() + "priceflex");
        res.setKey(sameKindGoods.getGoodsId().toString() + "priceflex");
        res.setWidth(new LocaleString("35%"));
        res.setJustifyContent("flex-start");
        res.setAlignItems("flex-start");
        res.setName(new LocaleString(sameKindGoods.getGoodsId().toString() + "all"));
        LabelAp priceLabel = createPriceLabel(sameKindGoods);
        res.getItems().add(priceLabel);
        LabelAp signLabel = createSignLabel(sameKindGoods, malGoods);
        res.getItems().add(signLabel);
        res.setWrap(false);
        return res;
    }

    /**
     * A missing or zero price prints as "0"; other prices drop trailing zeros, e.g. 12.500 prints
     * "12.5", giving text such as "sign 12.5/unit". The currency must be set in the model for its
     * sign.
     */
    private LabelAp createPriceLabel(MalSameKindGoods sameKindGoods) {
        LabelAp res = new LabelAp();
        res.setKey(sameKindGoods.getGoodsId() + "price");
        res.setId(sameKindGoods.getGoodsId() + "price");
        res.setWidth(new LocaleString("80%"));
        res.setForeColor("#ff5f1f");

        DynamicObject currency = (DynamicObject) this.getModel().getValue(CURRENCY);
        BigDecimal price = sameKindGoods.getPrice();
        String priceText = "0";
        if(null != price && price.compareTo(BigDecimal.ZERO) != 0){
            priceText = price.stripTrailingZeros().toPlainString();
        }
        String keyName = currency.getString("sign") + " " +priceText + "/" + sameKindGoods.getUnitName() + " ";

        res.setName(new LocaleString(keyName));

        res.setFontSize(14);
        return res;
    }

    /**
     * Compares the current tax price with the same-kind price; exactly one of the three branches
     * applies: equal gives orange text and border, a lower current price gives red, and a higher
     * current price gives green, each with its own resource text.
     */
    private LabelAp createSignLabel(MalSameKindGoods sameKindGoods, MalGoods malGoods) {
        BigDecimal price = malGoods.getTaxPrice();
        // A missing same-kind price compares as the 0 that createPriceLabel shows.
        BigDecimal sameKindPrice = null == sameKindGoods.getPrice() ? BigDecimal.ZERO : sameKindGoods.getPrice();

        LabelAp res = new LabelAp();
        res.setKey(sameKindGoods.getGoodsId() + "sign");
        res.setId(sameKindGoods.getGoodsId() + "sign");
        res.setLabelStyle("1");
        Style style = new Style();
        Border border = new Border();
        Margin margin = new Margin();
        margin.setLeft("5px");
        style.setMargin(margin);
        if (price.compareTo(sameKindPrice) == 0) {
            res.setForeColor("#ff5f1f");
            border.setBottom("1px_solid_#ff5f1f");
            border.setTop("1px_solid_#ff5f1f");
            border.setLeft("1px_solid_#ff5f1f");
            border.setRight("1px_solid_#ff5f1f");
            res.setName(new LocaleString(
                    ResManager.loadKDString("平", "MalNewProductDetailPlugin_24", "scm-mal-formplugin")));
        }

        if (price.compareTo(sameKindPrice) < 0) {
            res.setForeColor("#fb2323");
            border.setBottom("1px_solid_#fb2323");
            border.setTop("1px_solid_#fb2323");
            border.setLeft("1px_solid_#fb2323");
            border.setRight("1px_solid_#fb2323");
            res.setName(new LocaleString(
                    ResManager.loadKDString("高", "MalNewProductDetailPlugin_25", "scm-mal-formplugin")));
        }

        if (price.compareTo(sameKindPrice) > 0) {
            res.setForeColor("#1ba854");
            border.setBottom("1px_solid_#1ba854");
            border.setTop("1px_solid_#1ba854");
            border.setLeft("1px_solid_#1ba854");
            border.setRight("1px_solid_#1ba854");
            res.setName(new LocaleString(
                    ResManager.loadKDString("省", "MalNewProductDetailPlugin_26", "scm-mal-formplugin")));
        }
        style.setBorder(border);
        res.setStyle(style);
        return res;
    }

    /**
     * Supplier name label taking 60% of the row, beside the price flex.
     */
    private LabelAp createSupplierLabel(MalSameKindGoods sameKindGoods) {
        LabelAp res = new LabelAp();
        res.setKey(sameKindGoods.getGoodsId() + "supplier");
        res.setId(sameKindGoods.getGoodsId() + "supplier");
        res.setName(new LocaleString(sameKindGoods.getSupplierName()));
        res.setFontSize(14);
        res.setWidth(new LocaleString("60%"));
        return res;
    }

    /**
     * The main image and the first thumbnail both show the thumbnail; each later thumbnail shows
     * its picture or is hidden when that picture is blank.
     */
    private void setImages(MalGoods malGoods) {
        Image image = this.getView().getControl(DETAIL_IMAGEAP);
        Image image1 = this.getView().getControl(DETAIL_IMAGEAP1);
        Image image2 = this.getView().getControl(DETAIL_IMAGEAP2);
        Image image3 = this.getView().getControl(DETAIL_IMAGEAP3);
        Image image4 = this.getView().getControl(DETAIL_IMAGEAP4);
        Image image5 = this.getView().getControl(DETAIL_IMAGEAP5);
        image.setUrl(malGoods.getThumbnail());
        image1.setUrl(malGoods.getThumbnail());
        if (StringUtils.isNotBlank(malGoods.getPicture1())) {
            image2.setUrl(malGoods.getPicture1());
        } else {
            this.getView().setVisible(false, DETAIL_IMAGEAP2);
        }
        if (StringUtils.isNotBlank(malGoods.getPicture2())) {
            image3.setUrl(malGoods.getPicture2());
        } else {
            this.getView().setVisible(false, DETAIL_IMAGEAP3);
        }
        if (StringUtils.isNotBlank(malGoods.getPicture3())) {
            image4.setUrl(malGoods.getPicture3());
        } else {
            this.getView().setVisible(false, DETAIL_IMAGEAP4);
        }
        if (StringUtils.isNotBlank(malGoods.getPicture4())) {
            image5.setUrl(malGoods.getPicture4());
        } else {
            this.getView().setVisible(false, DETAIL_IMAGEAP5);
        }
    }

    @Override
    public void beforePropertyChanged(PropertyChangedArgs e) {

    }

    /**
     * 点击事件
     *
     * @param evt EventObject
     */
    public void click(EventObject evt) {
        super.click(evt);
        Button button = null;
        Container container = null;
        String clickKey = "";
        // 按钮
        if (evt.getSource() instanceof Button) {
            button = (Button) evt.getSource();
            clickKey = button.getKey();
        }
        // 容器 flex
        if (evt.getSource() instanceof Container) {
            container = (Container) evt.getSource();
        }
        if (button != null && DETAIL_IMAGEAP1.equals(clickKey) || DETAIL_IMAGEAP2.equals(clickKey)
                || DETAIL_IMAGEAP3.equals(clickKey) || DETAIL_IMAGEAP4.equals(clickKey)
                || DETAIL_IMAGEAP5.equals(clickKey)) {
            MalGoods malGoods = this.getMalGoods();
            Image image = this.getView().getControl(DETAIL_IMAGEAP);
            if (null != malGoods) {
                if (DETAIL_IMAGEAP1.equals(clickKey)) {
                    image.setUrl(malGoods.getThumbnail());
                }
                if (DETAIL_IMAGEAP2.equals(clickKey)) {
                    image.setUrl(malGoods.getPicture1());
                }
                if (DETAIL_IMAGEAP3.equals(clickKey)) {
                    image.setUrl(malGoods.getPicture2());
                }
                if (DETAIL_IMAGEAP4.equals(clickKey)) {
                    image.setUrl(malGoods.getPicture3());
                }
                if (DETAIL_IMAGEAP5.equals(clickKey)) {
                    image.setUrl(malGoods.getPicture4());
                }
            }
        }
        // The cart form opens in a new window, and the method returns so no later branch runs.
        if (container != null && MYCART_FLEX.equals(container.getKey())) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("mal_newshopcart");
            showParameter.setAppId("mal");
            showParameter.setCustomParam("opentype", ShowType.NewWindow);
            showParameter.getOpenStyle().setShowType(ShowType.NewWindow);
            this.getView().showForm(showParameter);
            return;
        }
        if (button != null && "supplier".equals(button.getKey())) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(DomainServiceFactory.serviceOf(MalVersionSwitchService.class).getMalNewSearchKey());
            showParameter.getOpenStyle().setShowType(ShowType.NewWindow);
            Map<String, Object> searchParamMap = new HashMap<>();
            searchParamMap.put("searchText", getMalGoods().getSupplierName());
            searchParamMap.put("searchfield", "suppliername|like");
            searchParamMap.put("opentype", ShowType.NewWindow);
            showParameter.setCustomParams(searchParamMap);
            this.getView().showForm(showParameter);
            return;
        }
        // Asks the pmm business service for the same-goods rule of this goods and source; the
        // search form opens with its filter and sort only when a rule comes back.
        if (button != null && "entercomparelabel".equals(button.getKey())) {
            MalGoods malGoods = this.getMalGoods();
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            FormShowParameter showParameter = new FormShowParameter();
            if (DomainServiceFactory.serviceOf(MalVersionSwitchService.class).getMalPickGoodsKey()
                    .equals(this.getView().getFormShowParameter().getCustomParams().get(JUMP_ORIGIN))) {
                showParameter.setFormId("mal_pickgoods_v1");
            } else {
                showParameter.setFormId(DomainServiceFactory.serviceOf(MalVersionSwitchService.class).getMalNewSearchKey());
            }
            GoodsSameRule goodsSameRule = (GoodsSameRule) DispatchServiceHelper
                    .invokeBizService("scm", "pmm", "IPmmGoodsSameRuleService", "getSameGoodsRuleEsFilterByGoodsId",
                            new Object[]{Long.parseLong(malGoods.getProductId()), malGoods.getProductSource()});
            if (null != goodsSameRule) {
                showParameter.getOpenStyle().setShowType(ShowType.NewWindow);
                Map<String, Object> searchParamMap = new HashMap<>();
                searchParamMap.put("esfilter", SerializationUtils.toJsonString(goodsSameRule.getEsFilterFields()));
                searchParamMap.put("orderby", goodsSameRule.getSort());
                searchParamMap.put("firstgoodsid", malGoods.getProductId());
                searchParamMap.put("source", MAL_NEWPRODUCTDETAIL);
                searchParamMap.put("purchase_org", customParams.get("purchase_org"));
                searchParamMap.put("origin", customParams.get(JUMP_ORIGIN));
                searchParamMap.put("opentype", ShowType.NewWindow);
                showParameter.setCustomParams(searchParamMap);
                this.getView().showForm(showParameter);
            }
            return;
        }
        //一键比较
        if (button != null && "autocompare".equals(button.getKey())) {
            MalGoods malGoods = this.getMalGoods();
            List<MalSameKindGoods> malSameKindGoods = malGoods.getMalSameKindGoods();
            // Collects the current goods and same-kind ids in a set of at most 10; e.g. the
            // current item plus 12 same-kind items stops after 9 are added, and duplicates do not
            // count.
            Set<Long> goodsIds = new HashSet<>(1024);
            goodsIds.add(Long.parseLong(malGoods.getProductId()));
            for (MalSameKindGoods sameGoods : malSameKindGoods) {
                goodsIds.add(sameGoods.getGoodsId());
                if (goodsIds.size() == 10) {
                    break;
                }
            }
            // The user's comparison records are cleared before the new set is added, so the
            // comparison holds just these goods.
            DomainServiceFactory.serviceOf(IMalCompareService.class).deleteCompareRecords(null, RequestContext.get().getCurrUserId());
            DomainServiceFactory.serviceOf(IMalCompareService.class).addCompareRecords(goodsIds, RequestContext.get().getCurrUserId(), 0);
            this.getModel().setValue(COMPARE_NUM, Math.max(goodsIds.size(), 0));
            this.getView().invokeOperation("start_compare");
            return;
        }

        String attrValueLabelKeys = this.getPageCache().get(ATTR_VALUE_LABEL_KEYS);
        if (StringUtils.isNotEmpty(attrValueLabelKeys)) {
            StringBuilder logStr = new StringBuilder();
            MalGoods malGoods = this.getMalGoods();
            List<MalSimilarGoods> malSimilarGoodsList = malGoods.getMalSimilarGoodsList();
            for (String attrValueLabelKey : attrValueLabelKeys.split(COMMA)) {
                if (button != null && StringUtils.equals(attrValueLabelKey, button.getKey())) {
                    String[] attrValueLabelKeySplit = attrValueLabelKey.split(SPLIT);
                    // A key such as "attrvalue-2-attr_5" splits into three parts: the second last
                    // gives dimension 2, and the last, attr_5, is turned back into the attribute
                    // value through the page cache.
                    int dim = Integer.parseInt(attrValueLabelKeySplit[attrValueLabelKeySplit.length - 2]);
                    String saleAttrName = keyReverse(attrValueLabelKeySplit[attrValueLabelKeySplit.length - 1]);
                    for (MalSimilarGoods malSimilarGoods : malSimilarGoodsList) {
                        if (dim == malSimilarGoods.getDim()) {
                            for (MalSaleAttr malSaleAttr : malSimilarGoods.getMalSaleAttrs()) {
                                if (!StringUtils.equals(malSaleAttr.getSaleValue(), saleAttrName)) {
                                    continue;
                                }
                                // Pressing the value that is already selected ends the click
                                // without navigating.
                                if (malSaleAttr.isSelected()) {
                                    // 当前点击的相似属性已被选中，无需跳转
                                    return;
                                }
                            }
                        }
                    }
                    logStr.append("kd.scm.mal.formplugin.MalNewProductDetailPlugin#getSimilarSku.dim:").append(dim)
                            .append(",saleAttrName:").append(saleAttrName).append(System.lineSeparator());
                    // When a similar sku exists for the dimension and value, the page switches to
                    // it; otherwise a tip says there is none.
                    String similarSku = malGoods.getSimilarSku(dim, saleAttrName);
                    if (StringUtils.isNotBlank(similarSku)) {
                        toSimilarPage(similarSku);
                    } else {
                        this.getView().showTipNotification(ResManager.loadKDString("不存在对应相似商品。",
                                "MalNewProductDetailPlugin_15", "scm-mal-formplugin"));
                    }
                }
            }
            log.info(logStr.toString());
        }
    }

    /**
     * Opens the detail form for the similar sku in a new URL, passing it as productJdSku for
     * external sources and as productSelfId for the own platform, together with the source, then
     * closes this view.
     */
    private void toSimilarPage(String similarSku) {
        String source = this.getView().getPageCache().get(CACHE_SOURCE);
        if (!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(source)) {
            this.getView().openUrl(
                    UrlService.getDomainContextUrl() + "/index.html?formId=mal_newproductdetail&productJdSku=" + similarSku
                            + "&productsource=" + source);
        } else {
            this.getView().openUrl(
                    UrlService.getDomainContextUrl() + "/index.html?formId=mal_newproductdetail&productSelfId=" + similarSku
                            + "&productsource=" + source);
        }
        this.getView().close();
    }

    /**
     * 更新比较数量
     */
    private void updateCompareNum(int compareNum) {
        this.getModel().setValue(COMPARE_NUM, Math.max(compareNum, 0));
    }

    /**
     * 超链接点击事件
     *
     * @param hyperLinkClickEvent 超链接点击事件参数
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        if (COMPARE_DELETE.equals(hyperLinkClickEvent.getFieldName())) {
            String recommendedPageid = this.getPageCache().get("recommended_pageid");
            SessionManager sm = SessionManager.getCurrent();
            if (Objects.nonNull(recommendedPageid) && Objects.nonNull(sm)) {
                IFormView formView = sm.getView(recommendedPageid);
                formView.invokeOperation("update_compare_checkstatus");
                this.getView().sendFormAction(formView);
            }
        }
    }

    /**
     * 信息确认回调
     *
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        if (StringUtils.equals("add_cart", messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            // 加入购物车
            addCart();
        }
        if (StringUtils.equals(ADD_PURCHASE, messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            // 加入选购
            addPurchase();
        }
    }

    /**
     * Valid stock goes straight to the action. Own-platform goods with limited inventory and too
     * little stock get a tip and stop; goods from other platforms ask for confirmation with a
     * callback id. Own-platform goods with unlimited inventory fall through to the action despite
     * a failed check.
     */
    private void checkStock(String operateKey, MalGoods malGoods) {
        // 库存检查
        if (!MalBusinessFactory.serviceOf(MalStockService.class).validGoodsStock(malGoods,
                CommonUtil.getBigDecimalPro(this.getModel().getValue(ADDQTY)))) {
            if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getPlatform())
                    && !MalOrderParamUtil.isSelfInventoryUnlimited()) {
                // 自营
                if (operateKey.equals("addcart")) {
                    this.getView().showTipNotification(ResManager
                            .loadKDString("商品库存不足，无法加入购物车。", "MalNewProductDetailPlugin_27", "scm-mal-formplugin"));
                } else {
                    this.getView().showTipNotification(ResManager
                            .loadKDString("商品库存不足，无法加入选购。", "MalNewProductDetailPlugin_28", "scm-mal-formplugin"));
                }
                return;
            }
            if (!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getPlatform())) {
                // 非自营
                ConfirmCallBackListener confirmCallBacks;
                String confirmTip;
                if (operateKey.equals("addcart")) {
                    confirmCallBacks = new ConfirmCallBackListener("add_cart", this);
                    confirmTip =
                            ResManager.loadKDString("该商品库存不足，确定要加入购物车吗？", "MalNewProductDetailPlugin_9", "scm-mal-formplugin");
                } else {
                    confirmCallBacks = new ConfirmCallBackListener(ADD_PURCHASE, this);
                    confirmTip =
                            ResManager.loadKDString("该商品库存不足，确定要加入选购吗？", "MalNewProductDetailPlugin_10", "scm-mal-formplugin");
                }
                this.getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, ConfirmTypes.Default,
                        confirmCallBacks);
                return;
            }
        }

        // operateKey "addcart" adds to the cart; every other key, here add_purchase, selects the
        // goods.
        if (operateKey.equals("addcart")) {
            addCart();
        } else {
            addPurchase();
        }
    }

    /**
     * 加入选购
     */
    private void addPurchase() {
        MalGoods malGoods = this.getMalGoods();
        this.getView().returnDataToParent(malGoods.getId());
        this.getView().close();
    }

    /**
     * 加入购物车
     */
    private void addCart() {
        MalGoods malGoods = this.getMalGoods();
        boolean isAddSuccess = false;
        // 校验是否满足最小起订量
        minOrderQtyCheck();
        String errmsg = "";
        BigDecimal addQty = (BigDecimal) this.getModel().getValue(ADDQTY);
        // 自营商品，库存检查在添加购物车服务中
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getProductSource())) {
            List<Long> prodIds = new ArrayList<>(1);
            prodIds.add(malGoods.getId());
            // 商品状态 是否在采购组织可采范围
            Map<String, String> msgMap = MalProductUtil.checkProdStatusAndOrg(prodIds, "addcart",
                    RequestContext.get().getOrgId());
            if (msgMap.size() > 0) {
                // When several messages come back, the last one iterated is the one shown.
                for (Map.Entry<String, String> errMap : msgMap.entrySet()) {
                    errmsg = errMap.getKey();
                }
            } else {
                isAddSuccess = MalAddToCartHelper.addCartNew(malGoods.getId(), malGoods.getProductSource(), addQty);
            }
        } else {
            // 外部商城价格为负时提示价格异常
            if (BigDecimal.ZERO.compareTo(malGoods.getTaxPrice()) > 0) {
                errmsg = ResManager.loadKDString("价格信息异常", "MalNewProductDetailPlugin_16",
                        "scm-mal-formplugin");
            } else {
                isAddSuccess = MalAddToCartHelper.addCartNew(malGoods.getId(), malGoods.getProductSource(), addQty);
            }

        }

        if (isAddSuccess) {
            this.getView()
                    .showSuccessNotification(malGoods.getProductName() + "\t" + ResManager.loadKDString("添加购物车成功。",
                            "MalNewProductDetailPlugin_3", "scm-mal-formplugin"));
            this.getView().updateView();
        } else if (!errmsg.isEmpty()) {
            this.getView().showErrorNotification(errmsg);
        } else {
            this.getView()
                    .showErrorNotification(malGoods.getProductName() + "\t" + ResManager.loadKDString("添加购物车失败。",
                            "MalNewProductDetailPlugin_4", "scm-mal-formplugin"));
        }
    }

    /**
     * 检查数量是否满足最小起订量
     */
    private void minOrderQtyCheck() {
        DynamicObject malProductDetailObj = this.getModel().getDataEntity();
        MalProductDetail malProductDetail = new MalProductDetail(malProductDetailObj);
        Boolean checkMinOrderQty = (Boolean) malProductDetail.getDefValue(CHECKMINORDERQTY);
        BigDecimal addQty = (BigDecimal) this.getModel().getValue(ADDQTY);
        if (checkMinOrderQty) {
            BigDecimal minOrderQty = malProductDetailObj.getBigDecimal(MINORDERQTY);
            if (addQty.subtract(minOrderQty).compareTo(BigDecimal.ZERO) < 0) {
                throw new KDBizException(
                        ResManager.loadKDString("未达到最小订货量要求，添加购物车失败。", "MalNewProductDetailPlugin_7",
                                "scm-mal-formplugin"));
            }
        }
    }

    /**
     * Builds or reads the cached goods once and then handles the operation by key; wechat,
     * add_compare and add_purchase can return early after showing a message.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        MalGoods malGoods = this.getMalGoods();
        switch (args.getOperateKey()) {
            case "updateview":
                this.getView().updateView();
                break;

            // Relays compare_clear to the embedded recommendation page, when its page id and the
            // session are both present.
            case "compare_clear":
                // 重新获取推荐商品页面实例
                String recommendedPageid = this.getPageCache().get("recommended_pageid");
                SessionManager sm = SessionManager.getCurrent();
                if (Objects.nonNull(recommendedPageid) && Objects.nonNull(sm)) {
                    IFormView formView = sm.getView(recommendedPageid);
                    formView.invokeOperation("compare_clear");
                    this.getView().sendFormAction(formView);
                }
                break;

            case "wechat":
                if (!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getProductSource())) {
                    this.getView()
                            .showMessage(ResManager.loadKDString("第三方商城暂不支持发起客服沟通。",
                                    "MalNewProductDetailPlugin_2", "scm-mal-formplugin"));
                    return;
                }
                MalProductDetailUtil.weChat(this.getView(), malGoods.getId().toString());
                break;

            case "add_compare":
                // From the e-commerce search, goods without an id are synced first; the cache
                // entry is dropped under the old id before CACHE_MALGOODS_ID changes, and the
                // goods are cached again under the new id so later getGoodsId calls match.
                if (MAL_ECSEARCH_V1.equals(this.getView().getFormShowParameter().getCustomParam(JUMP_ORIGIN)) && (malGoods.getId() == null || malGoods.getId() == 0)) {
                    Map<String, Long> sku2IdMap = MalGoods.ecSync(Collections.singletonList(malGoods.getNumber()), malGoods.getPlatform());
                    if (!sku2IdMap.isEmpty()) {
                        Long goodsId = new ArrayList<>(sku2IdMap.values()).get(0);
                        MalGoods.removeCache(this.getView().getPageId(), this.getGoodsId());
                        this.getPageCache().put(CACHE_MALGOODS_ID, String.valueOf(goodsId));
                        malGoods.getGoodsInfo().setProductId(String.valueOf(goodsId));
                        MalGoods.cache(this.getView().getPageId(), goodsId, malGoods);
                    }
                } // 商品是否在当前选择组织下可采范围
                List<Long> prodIds = new ArrayList<>(1);
                prodIds.add(Long.valueOf(malGoods.getProductId()));
                // A true result means a message about the goods' status or organisation scope was
                // shown, so the goods are not added.
                Boolean isView = MalProductUtil.setMsgView(this.getView(), prodIds, "addcompare");
                if (isView) {
                    return;
                }

                // The service returns the new comparison count; a business error is shown, and the
                // comparison panel refreshes in both cases.
                try {
                    updateCompareNum(
                            DomainServiceFactory.serviceOf(IMalCompareService.class).addCompareRecord(Long.valueOf(malGoods.getProductId()),
                                    RequestContext.get().getCurrUserId(), 0));
                    this.getView().invokeOperation("refresh_compare");
                } catch (KDBizException exception) {
                    this.getView().showErrorNotification(exception.getMessage());
                    this.getView().invokeOperation("refresh_compare");
                }
                break;
            case "addcart":
                checkStock(args.getOperateKey(), malGoods);
                break;

            case "entercart":
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("mal_newshopcart");
                showParameter.setAppId("mal");
                showParameter.setCustomParam("opentype", ShowType.NewWindow);
                showParameter.getOpenStyle().setShowType(ShowType.NewWindow);
                this.getView().showForm(showParameter);
                break;
            // 加入我的常买
            case ADD_2_OFTENBUY:
                BigDecimal addQty = (BigDecimal) this.getModel().getValue(ADDQTY);
                Map<Long, BigDecimal> goodsId2QtyMap = new HashMap<>(1);
                goodsId2QtyMap.put(malGoods.getId(), addQty);
                boolean success = MalAddToOftenBuyUtil.add(goodsId2QtyMap);
                if (success) {
                    this.getView().showSuccessNotification(malGoods.getProductName() + "\t" + ResManager
                            .loadKDString("商品添加我的常买成功。", "MalNewProductDetailPlugin_5", "scm-mal-formplugin"));
                } else {
                    this.getView().showErrorNotification(malGoods.getProductName() + "\t" + ResManager
                            .loadKDString("商品添加我的常买失败。", "MalNewProductDetailPlugin_6", "scm-mal-formplugin"));
                }
                break;

            // The purchase_org custom parameter, when present, replaces the request's organisation
            // for the scope check before the stock check.
            case ADD_PURCHASE:
                // 商品是否在当前选择组织下可采范围
                List<Long> purchaseProdIds = new ArrayList<>(1);
                purchaseProdIds.add(Long.valueOf(malGoods.getProductId()));
                String purchaseOrg = this.getView().getFormShowParameter().getCustomParam("purchase_org");
                long orgId = RequestContext.get().getOrgId();
                if (purchaseOrg != null) {
                    orgId = Long.parseLong(purchaseOrg);
                }
                Boolean isPurchaseView = MalProductUtil.setMsgView(this.getView(), purchaseProdIds, "addpurchase", orgId);
                if (isPurchaseView) {
                    return;
                }
                // 库存检查
                checkStock(args.getOperateKey(), malGoods);
                break;

            case QUERYHISTORYPRICE:
                showPriceTrend();
                break;
            // Starts the asynchronous e-commerce sync for this goods number and platform.
            case ASYNC_EC_SYNC:
                MalGoods.asyncEcSync(Collections.singletonList(malGoods.getNumber()),malGoods.getPlatform());
                break;
        }
    }

    /**
     * 弹窗关闭回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // The history price form may report hasData "false", which shows a tip; the trend
        // container is hidden either way.
        if (actionId.equals(SHOWHISTORYPRICE)) {
            if (closedCallBackEvent.getReturnData() != null) {
                @SuppressWarnings("unchecked") Map<String, String> returnData =
                        (Map<String, String>) closedCallBackEvent.getReturnData();
                String hasData = returnData.get("hasData");
                if ("false".equals(hasData)) {
                    this.getView().showTipNotification(ResManager.loadKDString(
                            "仅支持查看半年内商品的购买记录和供应商调价信息，暂无相关记录。",
                            "MalNewProductDetailPlugin_8", "scm-mal-formplugin"));
                }
            }
            this.getView().setVisible(Boolean.FALSE, HISTORYTRENDCONTAINER);
            this.getView().updateView(HISTORYTRENDCONTAINER);
        }
        // 同类商品
        if (actionId.equals(TAB_SAMECLASS)) {
            if (closedCallBackEvent.getReturnData() != null) {
                Long pk = Long.parseLong(String.valueOf(closedCallBackEvent.getReturnData()));
                this.getView().returnDataToParent(pk);
                this.getView().close();
            }
        }
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        //从选品跳转过来的商品详情返回
        if (DomainServiceFactory.serviceOf(MalVersionSwitchService.class).getMalPickGoodsKey().equals(customParams.get(JUMP_ORIGIN)) && (actionId.equals("samegoods") || actionId.equals(MAL_NEWPRODUCTDETAIL)) && closedCallBackEvent.getReturnData() != null) {
            this.getView().returnDataToParent(closedCallBackEvent.getReturnData());
            this.getView().close();
        }

        // After another detail page closes, the recommendation page and this page refresh their
        // comparison state; the search control is shown when the add-compare key is
        // mal_addcomparegoods.
        if (actionId.equals(MAL_NEWPRODUCTDETAIL)) {
            //相似商品详情返回后，更新比较状态
            String recommendedPageid = this.getPageCache().get("recommended_pageid");
            SessionManager sm = SessionManager.getCurrent();
            if (Objects.nonNull(recommendedPageid) && Objects.nonNull(sm)) {
                IFormView formView = sm.getView(recommendedPageid);
                formView.invokeOperation("update_compare_checkstatus");
                this.getView().sendFormAction(formView);
            }
            this.getView().invokeOperation("refresh_compare");
            if ("mal_addcomparegoods".equals(DomainServiceFactory.serviceOf(MalVersionSwitchService.class).getMalAddCompareGoodsKey())) {
                this.getView().setVisible(Boolean.TRUE, "scmsearch");
            }
        }
    }

    /**
     * 价格监控
     */
    private void showPriceTrend() {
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
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("mal_pricemonitordetail");
        MalGoods malGoods = this.getMalGoods();
        fsp.setCustomParam("goodsId", malGoods.getProductId());
        fsp.setCustomParam("source", malGoods.getPlatform());
        fsp.setCustomParam("org", getOrgId());
        fsp.setCustomParam("invisibletabs", SerializationUtils.toJsonString(invisibletabs));
        fsp.setCustomParam("sourceForm", MAL_NEWPRODUCTDETAIL);
        fsp.setCustomParam("purchase_org", this.getView().getFormShowParameter().getCustomParams().get("purchase_org"));
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        // The "samegoods" callback id sends the form's return data into the picking branch of
        // closedCallBack.
        fsp.setCloseCallBack(new CloseCallBack(this, "samegoods"));
        this.getView().showForm(fsp);
    }

    /**
     * Runs before operations: viewladderprice opens the ladder-price form only for own-platform
     * goods, and queryhistoryprice is cancelled with a tip when the monitor service finds nothing
     * to show for the hidden tabs.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        // 阶梯价跳转
        if (StringUtils.equals(operate.getOperateKey(), "viewladderprice")) {
            String goodsId = this.getPageCache().get(CACHE_PRODUCTID);
            String goodsSource = this.getPageCache().get(CACHE_SOURCE);
            // 自营阶梯价跳转
            if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(goodsSource)) {
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("pbd_ladderprice");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                Map<String, Object> detailParamMap = new HashMap<>();
                detailParamMap.put("status", "1");
                detailParamMap.put("goodsId", goodsId);
                detailParamMap.put("orgId", getOrgId());
                showParameter.setCustomParams(detailParamMap);
                this.getView().showForm(showParameter);
            }
        }
        if (StringUtils.equals(operate.getOperateKey(), QUERYHISTORYPRICE)) {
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
            // The check uses uncached goods built without details, so the page's cached goods stay
            // as they are.
            if (!service.checkIsShowPriceMonitorForm(this.getNoDetailMalGoods(), invisibletabs)) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("暂无比价记录、同款商品、半年内的历史价格和本组织交易价数据。",
                                "MalNewProductDetailPlugin_31", "scm-mal-formplugin"));
                args.setCancel(true);
            }
        }
    }

}
