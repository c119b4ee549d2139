/*
 * Binds a JSON document with top-level "data" and "header" objects onto a tree of nested static
 * beans through Gson. Gson fills the private fields reflectively by exact field name and never
 * calls the getters or setters. Each class repeats four static factories: parse the whole string
 * as one object, parse it as an array, or first open the string as an org.json JSONObject, take
 * one key's value as text and hand that to Gson. Nothing is shared between calls; each factory
 * builds its own Gson and returns a fresh tree. Only the keyed factories catch anything, and only
 * JSONException: object factories then return null, list factories an empty ArrayList.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开关VO
 */

public class ThreeMarketHeadVo {

    /**
     * Filled from the JSON key "data". It stays null when that key is absent or JSON null, so
     * callers of getData must check before reading nested members.
     */
    private DataBean data;
    /**
     * Filled from the "header" key under the same rule: an absent or null value leaves this field
     * null rather than holding an empty HeaderBean.
     */
    private HeaderBean header;

    /**
     * Parses str directly as one object. Malformed text makes Gson throw JsonSyntaxException,
     * which is unchecked and not caught here, so it reaches the caller. A null str gives back null
     * from Gson without an exception.
     */
    public static ThreeMarketHeadVo objectFromData(String str) {

        return new Gson().fromJson(str, ThreeMarketHeadVo.class);
    }

    /**
     * Expects str to be a JSON object that wraps the payload under key. For example
     * {"cfg":{"data":{},"header":{}}} with key "cfg" yields a bean whose data and header are both
     * non-null but have every field at its default.
     */
    public static ThreeMarketHeadVo objectFromData(String str, String key) {

        try {
            // Throws JSONException, handled below, when str is not a JSON object, for example when
            // its text starts with '['.
            JSONObject jsonObject = new JSONObject(str);

            // getString returns the key's value as text; on Android's org.json a nested object
            // comes back as its JSON text, which Gson then parses a second time. A missing key
            // throws JSONException, while a value present but wrong for this bean throws Gson's
            // unchecked exception, which the catch does not cover.
            return new Gson().fromJson(jsonObject.getString(key), ThreeMarketHeadVo.class);
        } catch (JSONException e) {
            // Only logging happens here; control then falls through to the return below.
            Functions.printException(e);
        }
        // Null, not an empty bean, is the failure result, and it is the same whether the key was
        // missing or str was not an object, so callers cannot tell the two apart.
        return null;
    }

    /**
     * Parses str as a JSON array of these beans. For example [{"data":{}},{}] gives a list of two,
     * the first with an empty data bean and null header, the second with both fields null. A
     * top-level object instead of an array makes Gson throw.
     */
    public static List<ThreeMarketHeadVo> arrayXinSanbanHeadVoFromData(String str) {

        // The anonymous TypeToken subclass keeps the element type ArrayList<ThreeMarketHeadVo> at
        // runtime despite erasure; with a raw List type Gson would build LinkedTreeMap elements
        // instead of beans.
        Type listType = new TypeToken<ArrayList<ThreeMarketHeadVo>>() {
        }.getType();

        // Gson creates the concrete ArrayList named in the token, so the result keeps JSON order;
        // a null str yields null here, not an empty list.
        return new Gson().fromJson(str, listType);
    }

    /**
     * Same unwrap-by-key step as the keyed object factory, but for an array value. For example
     * {"items":[{},{}]} with key "items" gives two beans whose data and header are both null.
     */
    public static List<ThreeMarketHeadVo> arrayXinSanbanHeadVoFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<ThreeMarketHeadVo>>() {
            }.getType();

            // On Android getString turns the array under key into its JSON text for Gson. A key
            // holding an object rather than an array still reaches Gson and fails there with an
            // exception the catch does not handle.
            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            Functions.printException(e);
        }
        // Unlike the object factories, failure here returns a new empty list, so callers can
        // iterate without a null check but cannot tell a missing key from an empty array.
        return new ArrayList<ThreeMarketHeadVo>();
    }

    /**
     * Returns the stored reference itself, so changes made through the returned bean are seen by
     * every holder of this ThreeMarketHeadVo.
     */
    public DataBean getData() {
        return data;
    }

    /**
     * Replaces the whole data subtree; nothing is merged with the previous value.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    public HeaderBean getHeader() {
        return header;
    }

    /**
     * Like setData, this swaps the reference only; passing null makes getHeader return null until
     * another header is set.
     */
    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    /**
     * Mirrors the "data" object. Gson skips JSON keys that have no matching field and leaves
     * fields whose keys are missing at null, so every list getter below may return null rather
     * than an empty list. When one key appears twice in the same object, Gson sets the field again
     * and the last value wins.
     */
    public static class DataBean {

        /**
         * Bound from "gubaModular" as a single object; a JSON array under that key makes the whole
         * DataBean parse fail, not only this field.
         */
        private GubaModularBean gubaModular;
        /**
         * Same single-object rule for "hysModular": an object binds, an array or a bare number
         * fails the enclosing parse.
         */
        private HysModularBean hysModular;
        /**
         * An object of URL strings under upper-case names. It is distinct from
         * HeaderBean.domainUrl, a plain string under a key of the same spelling in the header
         * object; the two never meet because they sit in different JSON objects.
         */
        private DomainUrlBean domainUrl;
        /**
         * Holds the "listenCloud" object, whose "switch" key is remapped inside ListenCloudBean.
         */
        private ListenCloudBean listenCloud;
        /**
         * Each list in this group binds to its own bean class even where the field shapes match,
         * so a TopMenuBean cannot be stored in ownerUser or hsMarket without copying its fields
         * into the other class.
         */
        private List<TopMenuBean> topMenu;
        private List<OwnerUserBean> ownerUser;
        private List<HsMarketBean> hsMarket;
        /**
         * Config entries carry an extra imageWhite string compared with the other menu lists here.
         */
        private List<ConfigBean> config;
        private List<KcMarketBean> kcMarket;
        private List<HjMarketBean> hjMarket;
        /**
         * Typed as strings: JSON numbers or booleans in this array are turned into their text by
         * Gson, so [1,true] becomes ["1","true"], while a nested object or array element fails the
         * parse.
         */
        private List<String> hjIndexMark;
        private List<XsbMarketBean> xsbMarket;
        private List<String> xsbIndexMark;
        /**
         * Untyped list: Gson fills it with String, Double, Boolean, LinkedTreeMap or ArrayList
         * elements according to their JSON form, so [1,"a"] becomes [1.0, "a"] and readers must
         * check each element's runtime type.
         */
        private List<?> kcIndexMark;
        private List<PersonalMenuBean> personalMenu;
        /**
         * Untyped like kcIndexMark; a JSON value 3 arrives as Double 3.0, so code expecting
         * Integer must convert before using it.
         */
        private List<?> indexNum;
        /**
         * String elements, under the same conversion rules as hjIndexMark.
         */
        private List<String> engIndexMark;
        private List<GroupMenuBean> groupMenu;
        private List<AgTradeMenuBean> agTradeMenu;
        private List<GmyTradeMenuBean> gmyTradeMenu;
        private List<NewPersonalBean> newPersonal;
        /**
         * Elements carry only an int and a group name; see GroupImBean for how each binds.
         */
        private List<GroupImBean> groupIm;
        /**
         * Entries bind through ButtonConfBean, whose JSON keys are "bName" and "bUrl" exactly as
         * the fields are spelled.
         */
        private List<ButtonConfBean> buttonConf;

        /**
         * Parses only the inner "data" object, for callers that already hold that fragment rather
         * than the full document.
         */
        public static DataBean objectFromData(String str) {

            return new Gson().fromJson(str, DataBean.class);
        }

        /**
         * Lets a caller pass the full document with key "data" and skip building the outer bean;
         * returns null on a missing key or non-object input.
         */
        public static DataBean objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson(jsonObject.getString(key), DataBean.class);
            } catch (JSONException e) {
                Functions.printException(e);
            }
            return null;
        }

        /**
         * For a JSON array of data objects; a top-level object instead throws from Gson, uncaught.
         */
        public static List<DataBean> arrayDataBeanFromData(String str) {

            Type listType = new TypeToken<ArrayList<DataBean>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        /**
         * Returns an empty list, never null, when the key is missing or str is not an object; a
         * null value inside a present array still reaches the caller as a null element.
         */
        public static List<DataBean> arrayDataBeanFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);
                Type listType = new TypeToken<ArrayList<DataBean>>() {
                }.getType();

                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                Functions.printException(e);
            }
            return new ArrayList<DataBean>();
        }

        public GubaModularBean getGubaModular() {
            return gubaModular;
        }

        public void setGubaModular(GubaModularBean gubaModular) {
            this.gubaModular = gubaModular;
        }

        public HysModularBean getHysModular() {
            return hysModular;
        }

        public void setHysModular(HysModularBean hysModular) {
            this.hysModular = hysModular;
        }

        public DomainUrlBean getDomainUrl() {
            return domainUrl;
        }

        public void setDomainUrl(DomainUrlBean domainUrl) {
            this.domainUrl = domainUrl;
        }

        public ListenCloudBean getListenCloud() {
            return listenCloud;
        }

        public void setListenCloud(ListenCloudBean listenCloud) {
            this.listenCloud = listenCloud;
        }

        public List<TopMenuBean> getTopMenu() {
            return topMenu;
        }

        public void setTopMenu(List<TopMenuBean> topMenu) {
            this.topMenu = topMenu;
        }

        public List<OwnerUserBean> getOwnerUser() {
            return ownerUser;
        }

        public void setOwnerUser(List<OwnerUserBean> ownerUser) {
            this.ownerUser = ownerUser;
        }

        public List<HsMarketBean> getHsMarket() {
            return hsMarket;
        }

        public void setHsMarket(List<HsMarketBean> hsMarket) {
            this.hsMarket = hsMarket;
        }

        public List<ConfigBean> getConfig() {
            return config;
        }

        public void setConfig(List<ConfigBean> config) {
            this.config = config;
        }

        public List<KcMarketBean> getKcMarket() {
            return kcMarket;
        }

        public void setKcMarket(List<KcMarketBean> kcMarket) {
            this.kcMarket = kcMarket;
        }

        public List<HjMarketBean> getHjMarket() {
            return hjMarket;
        }

        public void setHjMarket(List<HjMarketBean> hjMarket) {
            this.hjMarket = hjMarket;
        }

        public List<String> getHjIndexMark() {
            return hjIndexMark;
        }

        public void setHjIndexMark(List<String> hjIndexMark) {
            this.hjIndexMark = hjIndexMark;
        }

        public List<XsbMarketBean> getXsbMarket() {
            return xsbMarket;
        }

        public void setXsbMarket(List<XsbMarketBean> xsbMarket) {
            this.xsbMarket = xsbMarket;
        }

        public List<String> getXsbIndexMark() {
            return xsbIndexMark;
        }

        public void setXsbIndexMark(List<String> xsbIndexMark) {
            this.xsbIndexMark = xsbIndexMark;
        }

        /**
         * The wildcard type means callers read elements as Object and must cast by the runtime
         * type Gson chose.
         */
        public List<?> getKcIndexMark() {
            return kcIndexMark;
        }

        /**
         * Accepts a list of any element type; nothing here checks the contents.
         */
        public void setKcIndexMark(List<?> kcIndexMark) {
            this.kcIndexMark = kcIndexMark;
        }

        public List<PersonalMenuBean> getPersonalMenu() {
            return personalMenu;
        }

        public void setPersonalMenu(List<PersonalMenuBean> personalMenu) {
            this.personalMenu = personalMenu;
        }

        /**
         * Elements are whatever Gson produced for untyped JSON, so whole numbers come back as
         * Double here as well.
         */
        public List<?> getIndexNum() {
            return indexNum;
        }

        public void setIndexNum(List<?> indexNum) {
            this.indexNum = indexNum;
        }

        public List<String> getEngIndexMark() {
            return engIndexMark;
        }

        public void setEngIndexMark(List<String> engIndexMark) {
            this.engIndexMark = engIndexMark;
        }

        public List<GroupMenuBean> getGroupMenu() {
            return groupMenu;
        }

        public void setGroupMenu(List<GroupMenuBean> groupMenu) {
            this.groupMenu = groupMenu;
        }

        public List<AgTradeMenuBean> getAgTradeMenu() {
            return agTradeMenu;
        }

        public void setAgTradeMenu(List<AgTradeMenuBean> agTradeMenu) {
            this.agTradeMenu = agTradeMenu;
        }

        public List<GmyTradeMenuBean> getGmyTradeMenu() {
            return gmyTradeMenu;
        }

        public void setGmyTradeMenu(List<GmyTradeMenuBean> gmyTradeMenu) {
            this.gmyTradeMenu = gmyTradeMenu;
        }

        public List<NewPersonalBean> getNewPersonal() {
            return newPersonal;
        }

        public void setNewPersonal(List<NewPersonalBean> newPersonal) {
            this.newPersonal = newPersonal;
        }

        public List<GroupImBean> getGroupIm() {
            return groupIm;
        }

        public void setGroupIm(List<GroupImBean> groupIm) {
            this.groupIm = groupIm;
        }

        public List<ButtonConfBean> getButtonConf() {
            return buttonConf;
        }

        public void setButtonConf(List<ButtonConfBean> buttonConf) {
            this.buttonConf = buttonConf;
        }

        /**
         * A flag plus two untyped lists, all read from the "gubaModular" object; no method in this
         * class interprets the flag.
         */
        public static class GubaModularBean {

            /**
             * An absent key or JSON null leaves 0. Gson also accepts a quoted numeral such as "1"
             * for this int, but true or 1.5 fails the whole parse.
             */
            private int isDisplay;
            /**
             * Untyped, so elements come back as String, Double, Boolean, map or list according to
             * their JSON form.
             */
            private List<?> typeDisplay;
            private List<?> stockDisplay;

            /**
             * Parses a bare gubaModular object; {"isDisplay":1,"typeDisplay":[]} gives isDisplay
             * 1, an empty typeDisplay and a null stockDisplay.
             */
            public static GubaModularBean objectFromData(String str) {

                return new Gson().fromJson(str, GubaModularBean.class);
            }

            /**
             * Keyed variant; logs and returns null if key is absent or str is not a JSON object.
             */
            public static GubaModularBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), GubaModularBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            public static List<GubaModularBean> arrayGubaModularBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<GubaModularBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array variant; a missing key returns an empty list after logging.
             */
            public static List<GubaModularBean> arrayGubaModularBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<GubaModularBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<GubaModularBean>();
            }

            /**
             * Returns the raw int; what any value other than 0 means is left to the callers.
             */
            public int getIsDisplay() {
                return isDisplay;
            }

            public void setIsDisplay(int isDisplay) {
                this.isDisplay = isDisplay;
            }

            public List<?> getTypeDisplay() {
                return typeDisplay;
            }

            public void setTypeDisplay(List<?> typeDisplay) {
                this.typeDisplay = typeDisplay;
            }

            public List<?> getStockDisplay() {
                return stockDisplay;
            }

            public void setStockDisplay(List<?> stockDisplay) {
                this.stockDisplay = stockDisplay;
            }
        }

        /**
         * Same flag-and-list layout as GubaModularBean plus a name string, but a separate class,
         * so code written for one does not accept the other.
         */
        public static class HysModularBean {

            /**
             * Defaults to 0 when absent, exactly like the flag in GubaModularBean; the two are set
             * independently from different JSON objects.
             */
            private int isDisplay;
            /**
             * Gson also binds a JSON number or boolean here as its text, so 5 becomes "5"; a
             * nested object fails the parse.
             */
            private String hysName;
            /**
             * Untyped list; elements arrive in the same runtime forms described for typeDisplay.
             */
            private List<?> excludeDisplay;

            /**
             * Reads a bare hysModular object; unknown keys in it are skipped without error.
             */
            public static HysModularBean objectFromData(String str) {

                return new Gson().fromJson(str, HysModularBean.class);
            }

            public static HysModularBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), HysModularBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            public static List<HysModularBean> arrayHysModularBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<HysModularBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Returns an empty list after logging when the key is absent or str is not an object;
             * Gson failures on the extracted text are not caught.
             */
            public static List<HysModularBean> arrayHysModularBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<HysModularBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<HysModularBean>();
            }

            public int getIsDisplay() {
                return isDisplay;
            }

            public void setIsDisplay(int isDisplay) {
                this.isDisplay = isDisplay;
            }

            public String getHysName() {
                return hysName;
            }

            public void setHysName(String hysName) {
                this.hysName = hysName;
            }

            /**
             * Returns null, not an empty list, when the key was absent from the JSON.
             */
            public List<?> getExcludeDisplay() {
                return excludeDisplay;
            }

            public void setExcludeDisplay(List<?> excludeDisplay) {
                this.excludeDisplay = excludeDisplay;
            }
        }

        /**
         * Each upper-case field name is also its JSON key, matched case-sensitively under Gson's
         * default naming, so "kline_url_config" would leave KLINE_URL_CONFIG null. Renaming a
         * field changes the key it binds to.
         */
        public static class DomainUrlBean {

            /**
             * Every field is a plain string; this class only stores them and builds no URLs from
             * them.
             */
            private String KLINE_URL_CONFIG_FUND;
            private String PLATE_NEW_URL_CONFIG;
            private String STOCK_US_NEWS_CONFIG;
            private String KLINE_URL_CONFIG;
            private String PLATE_F10_BASE_URL;
            private String STOCK_F10_URL_FUTURE;
            private String STOCK_US_F10_BASE_URL;
            private String STOCK_GDR_F10_BASE_URL;
            private String STOCK_F10_BASE_URL;
            private String STOCK_FY_BASE_URL;
            private String STOCK_YT_BASE_URL;
            private String SEARCH_WEB_URL;
            private String SEARCH_SHOW_URL;
            private String SEARCH_SUGGEST_URL;
            private String SEARCH_URL;
            private String SEARCH_LOG_URL;
            /**
             * Absent keys leave individual fields null independently, so the object as a whole may
             * be non-null while most of its fields are null.
             */
            private String FUTURE_COMM_BASE_F10_URL;

            /**
             * Parses a bare domainUrl object; {"SEARCH_URL":"x"} sets SEARCH_URL to "x" and leaves
             * the other sixteen fields null.
             */
            public static DomainUrlBean objectFromData(String str) {

                return new Gson().fromJson(str, DomainUrlBean.class);
            }

            /**
             * Keyed variant; on Android a nested object under key comes back from getString as
             * JSON text that Gson then reads.
             */
            public static DomainUrlBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), DomainUrlBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            public static List<DomainUrlBean> arrayDomainUrlBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<DomainUrlBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * For an array of URL sets under key; failure to find the key gives an empty list.
             */
            public static List<DomainUrlBean> arrayDomainUrlBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<DomainUrlBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<DomainUrlBean>();
            }

            public String getKLINE_URL_CONFIG_FUND() {
                return KLINE_URL_CONFIG_FUND;
            }

            /**
             * The parameter's lower-case first letter is only a local name; Gson ignores setters
             * and binds through the field.
             */
            public void setKLINE_URL_CONFIG_FUND(String kLINE_URL_CONFIG_FUND) {
                this.KLINE_URL_CONFIG_FUND = kLINE_URL_CONFIG_FUND;
            }

            public String getPLATE_NEW_URL_CONFIG() {
                return PLATE_NEW_URL_CONFIG;
            }

            public void setPLATE_NEW_URL_CONFIG(String pLATE_NEW_URL_CONFIG) {
                this.PLATE_NEW_URL_CONFIG = pLATE_NEW_URL_CONFIG;
            }

            public String getSTOCK_US_NEWS_CONFIG() {
                return STOCK_US_NEWS_CONFIG;
            }

            public void setSTOCK_US_NEWS_CONFIG(String sTOCK_US_NEWS_CONFIG) {
                this.STOCK_US_NEWS_CONFIG = sTOCK_US_NEWS_CONFIG;
            }

            public String getKLINE_URL_CONFIG() {
                return KLINE_URL_CONFIG;
            }

            public void setKLINE_URL_CONFIG(String kLINE_URL_CONFIG) {
                this.KLINE_URL_CONFIG = kLINE_URL_CONFIG;
            }

            public String getPLATE_F10_BASE_URL() {
                return PLATE_F10_BASE_URL;
            }

            public void setPLATE_F10_BASE_URL(String pLATE_F10_BASE_URL) {
                this.PLATE_F10_BASE_URL = pLATE_F10_BASE_URL;
            }

            public String getSTOCK_F10_URL_FUTURE() {
                return STOCK_F10_URL_FUTURE;
            }

            public void setSTOCK_F10_URL_FUTURE(String sTOCK_F10_URL_FUTURE) {
                this.STOCK_F10_URL_FUTURE = sTOCK_F10_URL_FUTURE;
            }

            public String getSTOCK_US_F10_BASE_URL() {
                return STOCK_US_F10_BASE_URL;
            }

            public void setSTOCK_US_F10_BASE_URL(String sTOCK_US_F10_BASE_URL) {
                this.STOCK_US_F10_BASE_URL = sTOCK_US_F10_BASE_URL;
            }

            public String getSTOCK_GDR_F10_BASE_URL() {
                return STOCK_GDR_F10_BASE_URL;
            }

            public void setSTOCK_GDR_F10_BASE_URL(String sTOCK_GDR_F10_BASE_URL) {
                this.STOCK_GDR_F10_BASE_URL = sTOCK_GDR_F10_BASE_URL;
            }

            public String getSTOCK_F10_BASE_URL() {
                return STOCK_F10_BASE_URL;
            }

            public void setSTOCK_F10_BASE_URL(String sTOCK_F10_BASE_URL) {
                this.STOCK_F10_BASE_URL = sTOCK_F10_BASE_URL;
            }

            public String getSTOCK_FY_BASE_URL() {
                return STOCK_FY_BASE_URL;
            }

            public void setSTOCK_FY_BASE_URL(String sTOCK_FY_BASE_URL) {
                this.STOCK_FY_BASE_URL = sTOCK_FY_BASE_URL;
            }

            public String getSTOCK_YT_BASE_URL() {
                return STOCK_YT_BASE_URL;
            }

            public void setSTOCK_YT_BASE_URL(String sTOCK_YT_BASE_URL) {
                this.STOCK_YT_BASE_URL = sTOCK_YT_BASE_URL;
            }

            public String getSEARCH_WEB_URL() {
                return SEARCH_WEB_URL;
            }

            public void setSEARCH_WEB_URL(String sEARCH_WEB_URL) {
                this.SEARCH_WEB_URL = sEARCH_WEB_URL;
            }

            public String getSEARCH_SHOW_URL() {
                return SEARCH_SHOW_URL;
            }

            public void setSEARCH_SHOW_URL(String sEARCH_SHOW_URL) {
                this.SEARCH_SHOW_URL = sEARCH_SHOW_URL;
            }

            public String getSEARCH_SUGGEST_URL() {
                return SEARCH_SUGGEST_URL;
            }

            public void setSEARCH_SUGGEST_URL(String sEARCH_SUGGEST_URL) {
                this.SEARCH_SUGGEST_URL = sEARCH_SUGGEST_URL;
            }

            /**
             * Separate from SEARCH_WEB_URL, SEARCH_SHOW_URL, SEARCH_SUGGEST_URL and
             * SEARCH_LOG_URL; each comes from its own key and may be null on its own.
             */
            public String getSEARCH_URL() {
                return SEARCH_URL;
            }

            public void setSEARCH_URL(String sEARCH_URL) {
                this.SEARCH_URL = sEARCH_URL;
            }

            public String getSEARCH_LOG_URL() {
                return SEARCH_LOG_URL;
            }

            public void setSEARCH_LOG_URL(String sEARCH_LOG_URL) {
                this.SEARCH_LOG_URL = sEARCH_LOG_URL;
            }

            public String getFUTURE_COMM_BASE_F10_URL() {
                return FUTURE_COMM_BASE_F10_URL;
            }

            public void setFUTURE_COMM_BASE_F10_URL(String fUTURE_COMM_BASE_F10_URL) {
                this.FUTURE_COMM_BASE_F10_URL = fUTURE_COMM_BASE_F10_URL;
            }
        }

        /**
         * Two values from the "listenCloud" object: an int read from the JSON key "switch" and a
         * datetime string.
         */
        public static class ListenCloudBean {

            // "switch" is a Java keyword, so the JSON key is mapped explicitly
            @SerializedName(value = "switch")
            private int switchX;
            /**
             * Kept as the raw string from JSON; no date parsing or validation happens here, so any
             * text passes.
             */
            private String datetime;

            /**
             * For example {"switch":1,"datetime":"x"} gives switchX 1; a key spelled "switchX" in
             * the JSON would be skipped, since only "switch" is bound.
             */
            public static ListenCloudBean objectFromData(String str) {

                return new Gson().fromJson(str, ListenCloudBean.class);
            }

            public static ListenCloudBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), ListenCloudBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            public static List<ListenCloudBean> arrayListenCloudBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<ListenCloudBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array variant; returns an empty list when key is absent.
             */
            public static List<ListenCloudBean> arrayListenCloudBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<ListenCloudBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<ListenCloudBean>();
            }

            /**
             * The Java name differs from the JSON key; Gson also writes this field back out as
             * "switch" when serializing.
             */
            public int getSwitchX() {
                return switchX;
            }

            /**
             * Gson does not use this setter when parsing; it writes the field directly.
             */
            public void setSwitchX(int switchX) {
                this.switchX = switchX;
            }

            public String getDatetime() {
                return datetime;
            }

            public void setDatetime(String datetime) {
                this.datetime = datetime;
            }
        }

        /**
         * Five fields shared in shape with several other menu beans in this file; Gson binds them
         * from the lower-case keys "type", "imagepath", "menuname", "callurl" and "countid".
         */
        public static class TopMenuBean {

            /**
             * A string, so a numeric JSON type such as 2 arrives as "2", and comparisons must be
             * made against text.
             */
            private String type;
            private String imagepath;
            private String menuname;
            /**
             * Stored as given; nothing here checks that it forms a valid URL.
             */
            private String callurl;
            /**
             * A value beyond the int range, such as 3000000000, makes Gson throw and the whole
             * enclosing parse fails, not just this entry.
             */
            private int countid;

            public static TopMenuBean objectFromData(String str) {

                return new Gson().fromJson(str, TopMenuBean.class);
            }

            public static TopMenuBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), TopMenuBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            /**
             * For a bare array of top menu entries; list order follows the JSON order.
             */
            public static List<TopMenuBean> arrayTopMenuBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<TopMenuBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array variant; an object under key instead of an array reaches Gson and throws
             * there.
             */
            public static List<TopMenuBean> arrayTopMenuBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<TopMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<TopMenuBean>();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Same five-field shape as TopMenuBean but its own type; entries of the "ownerUser" list
         * are built as this class.
         */
        public static class OwnerUserBean {

            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            /**
             * A JSON null here is skipped by Gson for the primitive, so countid keeps 0 instead of
             * failing.
             */
            private int countid;

            public static OwnerUserBean objectFromData(String str) {

                return new Gson().fromJson(str, OwnerUserBean.class);
            }

            public static OwnerUserBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), OwnerUserBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            /**
             * Parses a bare array of owner entries; a null element in the JSON array stays a null
             * entry in the list.
             */
            public static List<OwnerUserBean> arrayOwnerUserBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<OwnerUserBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array variant; wrong-typed elements fail inside Gson and are not caught.
             */
            public static List<OwnerUserBean> arrayOwnerUserBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<OwnerUserBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<OwnerUserBean>();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Five-field menu entry built for the "hsMarket" list; it shares shape but not type with
         * TopMenuBean.
         */
        public static class HsMarketBean {

            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            public static HsMarketBean objectFromData(String str) {

                return new Gson().fromJson(str, HsMarketBean.class);
            }

            public static HsMarketBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), HsMarketBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            /**
             * For example [{"menuname":"a","countid":2}] gives one entry with menuname "a",
             * countid 2 and the other three strings null.
             */
            public static List<HsMarketBean> arrayHsMarketBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<HsMarketBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Returns an empty list after logging when the key is absent.
             */
            public static List<HsMarketBean> arrayHsMarketBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<HsMarketBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<HsMarketBean>();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Menu-entry shape with a sixth field, imageWhite, beside imagepath; both come from
         * separate keys and either may be null alone.
         */
        public static class ConfigBean {

            private String type;
            private String imagepath;
            /**
             * The key must be spelled "imageWhite" with that capital W, because Gson's name match
             * is case-sensitive.
             */
            private String imageWhite;
            private String menuname;
            private String callurl;
            private int countid;

            public static ConfigBean objectFromData(String str) {

                return new Gson().fromJson(str, ConfigBean.class);
            }

            public static ConfigBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), ConfigBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            /**
             * Parses a bare array; entries lacking "imageWhite" keep it null while imagepath may
             * still be set.
             */
            public static List<ConfigBean> arrayConfigBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<ConfigBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array variant with the usual empty-list result on JSONException.
             */
            public static List<ConfigBean> arrayConfigBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<ConfigBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<ConfigBean>();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getImageWhite() {
                return imageWhite;
            }

            public void setImageWhite(String imageWhite) {
                this.imageWhite = imageWhite;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Entries of the "kcMarket" list; fields and binding rules match TopMenuBean.
         */
        public static class KcMarketBean {

            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            /**
             * Quoted numerals such as "4" bind to this int; fractional values fail the parse.
             */
            private int countid;

            public static KcMarketBean objectFromData(String str) {

                return new Gson().fromJson(str, KcMarketBean.class);
            }

            public static KcMarketBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), KcMarketBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            public static List<KcMarketBean> arrayKcMarketBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<KcMarketBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Returns an empty list when key is absent or str is not an object.
             */
            public static List<KcMarketBean> arrayKcMarketBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<KcMarketBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<KcMarketBean>();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Entries of "hjMarket"; the hjIndexMark list in DataBean is a separate string list that
         * this class does not read.
         */
        public static class HjMarketBean {

            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            public static HjMarketBean objectFromData(String str) {

                return new Gson().fromJson(str, HjMarketBean.class);
            }

            public static HjMarketBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), HjMarketBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            /**
             * Parses a bare array; its length equals the number of JSON elements, including null
             * ones.
             */
            public static List<HjMarketBean> arrayHjMarketBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<HjMarketBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            public static List<HjMarketBean> arrayHjMarketBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<HjMarketBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<HjMarketBean>();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Entries of "xsbMarket"; xsbIndexMark in DataBean is a separate string list not linked to
         * these objects by any code here.
         */
        public static class XsbMarketBean {

            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            public static XsbMarketBean objectFromData(String str) {

                return new Gson().fromJson(str, XsbMarketBean.class);
            }

            public static XsbMarketBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), XsbMarketBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            /**
             * Bare array form; a top-level object instead of an array throws from Gson.
             */
            public static List<XsbMarketBean> arrayXsbMarketBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<XsbMarketBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            public static List<XsbMarketBean> arrayXsbMarketBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<XsbMarketBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<XsbMarketBean>();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Menu entry with an int id in place of imagepath; no image field exists, so an
         * "imagepath" key in these items is skipped.
         */
        public static class PersonalMenuBean {

            /**
             * Int like countid: quoted numerals bind, out-of-range or fractional values fail the
             * parse, and an absent key leaves 0.
             */
            private int id;
            private String type;
            private String menuname;
            private String callurl;
            private int countid;

            public static PersonalMenuBean objectFromData(String str) {

                return new Gson().fromJson(str, PersonalMenuBean.class);
            }

            public static PersonalMenuBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), PersonalMenuBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            public static List<PersonalMenuBean> arrayPersonalMenuBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<PersonalMenuBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array variant; empty list on a missing key.
             */
            public static List<PersonalMenuBean> arrayPersonalMenuBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<PersonalMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<PersonalMenuBean>();
            }

            /**
             * Returns 0 for entries whose JSON had no id, which callers cannot tell from an
             * explicit 0.
             */
            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Menu entry extended with two more strings, dicType and menutype.
         */
        public static class GroupMenuBean {

            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;
            /**
             * Bound from the key "dicType" exactly; "dictype" would not match and would leave this
             * null.
             */
            private String dicType;
            /**
             * Lower-case "menutype" key, separate from "type"; both are stored and neither is
             * derived from the other.
             */
            private String menutype;

            public static GroupMenuBean objectFromData(String str) {

                return new Gson().fromJson(str, GroupMenuBean.class);
            }

            public static GroupMenuBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), GroupMenuBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            /**
             * For example [{"type":"a","menutype":"b"}] gives one entry with type "a", menutype
             * "b", countid 0 and the rest null.
             */
            public static List<GroupMenuBean> arrayGroupMenuBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<GroupMenuBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            public static List<GroupMenuBean> arrayGroupMenuBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<GroupMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<GroupMenuBean>();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }

            public String getDicType() {
                return dicType;
            }

            public void setDicType(String dicType) {
                this.dicType = dicType;
            }

            public String getMenutype() {
                return menutype;
            }

            public void setMenutype(String menutype) {
                this.menutype = menutype;
            }
        }

        /**
         * Entries of "agTradeMenu", with the same fields and binding rules as TopMenuBean.
         */
        public static class AgTradeMenuBean {

            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            public static AgTradeMenuBean objectFromData(String str) {

                return new Gson().fromJson(str, AgTradeMenuBean.class);
            }

            public static AgTradeMenuBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), AgTradeMenuBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            public static List<AgTradeMenuBean> arrayAgTradeMenuBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<AgTradeMenuBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array variant; JSONException leads to an empty list.
             */
            public static List<AgTradeMenuBean> arrayAgTradeMenuBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<AgTradeMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<AgTradeMenuBean>();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Entries of "gmyTradeMenu"; a sibling of AgTradeMenuBean with identical fields but no
         * shared supertype besides Object.
         */
        public static class GmyTradeMenuBean {

            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            public static GmyTradeMenuBean objectFromData(String str) {

                return new Gson().fromJson(str, GmyTradeMenuBean.class);
            }

            public static GmyTradeMenuBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), GmyTradeMenuBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            public static List<GmyTradeMenuBean> arrayGmyTradeMenuBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<GmyTradeMenuBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array variant; a missing key gives an empty list rather than null.
             */
            public static List<GmyTradeMenuBean> arrayGmyTradeMenuBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<GmyTradeMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<GmyTradeMenuBean>();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Reduced entry with only id, menuname and callurl; "type" or "imagepath" keys in
         * "newPersonal" items are skipped.
         */
        public static class NewPersonalBean {

            private int id;
            private String menuname;
            private String callurl;

            public static NewPersonalBean objectFromData(String str) {

                return new Gson().fromJson(str, NewPersonalBean.class);
            }

            public static NewPersonalBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), NewPersonalBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            /**
             * Parses a bare array; each element needs to be a JSON object or null, otherwise Gson
             * throws.
             */
            public static List<NewPersonalBean> arrayNewPersonalBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<NewPersonalBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            public static List<NewPersonalBean> arrayNewPersonalBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<NewPersonalBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<NewPersonalBean>();
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }
        }

        /**
         * An int and a "groupName" string per element of "groupIm".
         */
        public static class GroupImBean {

            private int id;
            /**
             * Bound from "groupName" with a capital N; other spellings leave it null.
             */
            private String groupName;

            public static GroupImBean objectFromData(String str) {

                return new Gson().fromJson(str, GroupImBean.class);
            }

            public static GroupImBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), GroupImBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            public static List<GroupImBean> arrayGroupImBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<GroupImBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array variant with an empty-list result on JSONException.
             */
            public static List<GroupImBean> arrayGroupImBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<GroupImBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<GroupImBean>();
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getGroupName() {
                return groupName;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }
        }

        /**
         * Gson binds the keys "bName" and "bUrl" from the field names; the getters are spelled
         * getBName and getBUrl, which has no effect on JSON binding.
         */
        public static class ButtonConfBean {

            private int id;
            /**
             * Key must be exactly "bName"; "BName" or "bname" leaves this null.
             */
            private String bName;
            private String bUrl;

            public static ButtonConfBean objectFromData(String str) {

                return new Gson().fromJson(str, ButtonConfBean.class);
            }

            public static ButtonConfBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), ButtonConfBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            /**
             * Parses a bare array; for example [{"id":1,"bName":"x"}] gives one entry with id 1,
             * bName "x" and a null bUrl.
             */
            public static List<ButtonConfBean> arrayButtonConfBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<ButtonConfBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            public static List<ButtonConfBean> arrayButtonConfBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<ButtonConfBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<ButtonConfBean>();
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            /**
             * Returns the field bound from "bName"; null when the key was absent.
             */
            public String getBName() {
                return bName;
            }

            public void setBName(String bName) {
                this.bName = bName;
            }

            public String getBUrl() {
                return bUrl;
            }

            public void setBUrl(String bUrl) {
                this.bUrl = bUrl;
            }
        }
    }

    /**
     * Mirrors the "header" object: scalar ints and strings plus four lists at the end. Int fields
     * default to 0 and strings and lists to null when their keys are missing.
     */
    public static class HeaderBean {

        private String vs;
        /**
         * An absent key or JSON null leaves 0, which callers cannot tell from an explicit 0.
         */
        private int period;
        private int isTable;
        /**
         * Unlike the int is* fields around it, this one is a string: a JSON 1 arrives as "1", so
         * comparing it with an int needs parsing first.
         */
        private String isUpload;
        private int backMinute;
        private int guqunMinuteT;
        private int kjSeconds;
        private int showTable;
        private String showUrl;
        private int isShowBird;
        private int exposureTime;
        private int lengthTime;
        private int iskcbshou;
        /**
         * An int like isTable and isAuth; a JSON true here fails the whole header parse.
         */
        private int isKcBank;
        private int isAuth;
        private int isHotStock;
        private int hysSeconds;
        private int displayModul;
        private int displayModulNext;
        private int backDefTabMinute;
        /**
         * A plain string from "domainUrl"; the DataBean field of the same name is an object, and
         * the keys live in different JSON objects so they do not clash.
         */
        private String domainUrl;
        private String detailUrl;
        private String simplDetailUrl;
        /**
         * Any JSON integer in int range binds; zero or negative values pass through unchecked.
         */
        private int refreshTime;
        private int wordLength;
        private int videoSize;
        private String stPurchase;
        private String jzPurchase;
        private String diaUrl;
        private String scourUrl;
        private String huiYenDongUrl;
        /**
         * Kept as a string even though neighbours such as refreshTime are ints; no conversion
         * happens here.
         */
        private String inTime;
        private String hisData;
        private String shareCode;
        private String scoreboard;
        private String vipUrl;
        private String level2Url;
        private String customer;
        private String iosMarketUrl;
        private String androidMarketUrl;
        private String aiVipUrl;
        private String aiAndroidJiuzhuan;
        private String aiIosJiuzhuan;
        private String aiAndroidShuangt;
        private String aiIosShuangt;
        private String aiIosRobot;
        private String aiAndroidRobot;
        private String bdwPurchase;
        private String wpdnPurchase;
        private String accountUrl;
        private String transactionUrl;
        private String accountListUrl;
        /**
         * Lists of entry beans defined below; each is null when its key is absent.
         */
        private List<RightRmTopBean> rightRmTop;
        private List<ZdpMenuBean> zdpMenu;
        /**
         * imForbiddenTips and agreementMsg both hold type/content pairs with identical fields but
         * separate classes.
         */
        private List<ImForbiddenTipsBean> imForbiddenTips;
        private List<AgreementMsgBean> agreementMsg;

        /**
         * Parses just the header object; {"period":5,"isUpload":1} gives period 5, isUpload "1"
         * and every other field at its default.
         */
        public static HeaderBean objectFromData(String str) {

            return new Gson().fromJson(str, HeaderBean.class);
        }

        /**
         * Keyed variant; given the full document and key "header" it skips building the outer
         * bean.
         */
        public static HeaderBean objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson(jsonObject.getString(key), HeaderBean.class);
            } catch (JSONException e) {
                Functions.printException(e);
            }
            return null;
        }

        public static List<HeaderBean> arrayHeaderBeanFromData(String str) {

            Type listType = new TypeToken<ArrayList<HeaderBean>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        /**
         * Keyed array variant; an empty list comes back on a missing key or non-object input.
         */
        public static List<HeaderBean> arrayHeaderBeanFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);
                Type listType = new TypeToken<ArrayList<HeaderBean>>() {
                }.getType();

                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                Functions.printException(e);
            }
            return new ArrayList<HeaderBean>();
        }

        public String getVs() {
            return vs;
        }

        public void setVs(String vs) {
            this.vs = vs;
        }

        public int getPeriod() {
            return period;
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        public int getIsTable() {
            return isTable;
        }

        public void setIsTable(int isTable) {
            this.isTable = isTable;
        }

        /**
         * Returns a String, unlike getIsTable and getIsAuth, which return int.
         */
        public String getIsUpload() {
            return isUpload;
        }

        public void setIsUpload(String isUpload) {
            this.isUpload = isUpload;
        }

        public int getBackMinute() {
            return backMinute;
        }

        public void setBackMinute(int backMinute) {
            this.backMinute = backMinute;
        }

        public int getGuqunMinuteT() {
            return guqunMinuteT;
        }

        public void setGuqunMinuteT(int guqunMinuteT) {
            this.guqunMinuteT = guqunMinuteT;
        }

        public int getKjSeconds() {
            return kjSeconds;
        }

        public void setKjSeconds(int kjSeconds) {
            this.kjSeconds = kjSeconds;
        }

        public int getShowTable() {
            return showTable;
        }

        public void setShowTable(int showTable) {
            this.showTable = showTable;
        }

        public String getShowUrl() {
            return showUrl;
        }

        public void setShowUrl(String showUrl) {
            this.showUrl = showUrl;
        }

        public int getIsShowBird() {
            return isShowBird;
        }

        public void setIsShowBird(int isShowBird) {
            this.isShowBird = isShowBird;
        }

        public int getExposureTime() {
            return exposureTime;
        }

        public void setExposureTime(int exposureTime) {
            this.exposureTime = exposureTime;
        }

        public int getLengthTime() {
            return lengthTime;
        }

        public void setLengthTime(int lengthTime) {
            this.lengthTime = lengthTime;
        }

        public int getIskcbshou() {
            return iskcbshou;
        }

        public void setIskcbshou(int iskcbshou) {
            this.iskcbshou = iskcbshou;
        }

        public int getIsKcBank() {
            return isKcBank;
        }

        public void setIsKcBank(int isKcBank) {
            this.isKcBank = isKcBank;
        }

        public int getIsAuth() {
            return isAuth;
        }

        public void setIsAuth(int isAuth) {
            this.isAuth = isAuth;
        }

        public int getIsHotStock() {
            return isHotStock;
        }

        public void setIsHotStock(int isHotStock) {
            this.isHotStock = isHotStock;
        }

        public int getHysSeconds() {
            return hysSeconds;
        }

        public void setHysSeconds(int hysSeconds) {
            this.hysSeconds = hysSeconds;
        }

        public int getDisplayModul() {
            return displayModul;
        }

        public void setDisplayModul(int displayModul) {
            this.displayModul = displayModul;
        }

        public int getDisplayModulNext() {
            return displayModulNext;
        }

        public void setDisplayModulNext(int displayModulNext) {
            this.displayModulNext = displayModulNext;
        }

        public int getBackDefTabMinute() {
            return backDefTabMinute;
        }

        public void setBackDefTabMinute(int backDefTabMinute) {
            this.backDefTabMinute = backDefTabMinute;
        }

        /**
         * Returns a String here, whereas DataBean.getDomainUrl returns a DomainUrlBean.
         */
        public String getDomainUrl() {
            return domainUrl;
        }

        public void setDomainUrl(String domainUrl) {
            this.domainUrl = domainUrl;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public String getSimplDetailUrl() {
            return simplDetailUrl;
        }

        public void setSimplDetailUrl(String simplDetailUrl) {
            this.simplDetailUrl = simplDetailUrl;
        }

        public int getRefreshTime() {
            return refreshTime;
        }

        public void setRefreshTime(int refreshTime) {
            this.refreshTime = refreshTime;
        }

        public int getWordLength() {
            return wordLength;
        }

        public void setWordLength(int wordLength) {
            this.wordLength = wordLength;
        }

        public int getVideoSize() {
            return videoSize;
        }

        public void setVideoSize(int videoSize) {
            this.videoSize = videoSize;
        }

        public String getStPurchase() {
            return stPurchase;
        }

        public void setStPurchase(String stPurchase) {
            this.stPurchase = stPurchase;
        }

        public String getJzPurchase() {
            return jzPurchase;
        }

        public void setJzPurchase(String jzPurchase) {
            this.jzPurchase = jzPurchase;
        }

        public String getDiaUrl() {
            return diaUrl;
        }

        public void setDiaUrl(String diaUrl) {
            this.diaUrl = diaUrl;
        }

        public String getScourUrl() {
            return scourUrl;
        }

        public void setScourUrl(String scourUrl) {
            this.scourUrl = scourUrl;
        }

        public String getHuiYenDongUrl() {
            return huiYenDongUrl;
        }

        public void setHuiYenDongUrl(String huiYenDongUrl) {
            this.huiYenDongUrl = huiYenDongUrl;
        }

        public String getInTime() {
            return inTime;
        }

        public void setInTime(String inTime) {
            this.inTime = inTime;
        }

        public String getHisData() {
            return hisData;
        }

        public void setHisData(String hisData) {
            this.hisData = hisData;
        }

        public String getShareCode() {
            return shareCode;
        }

        public void setShareCode(String shareCode) {
            this.shareCode = shareCode;
        }

        public String getScoreboard() {
            return scoreboard;
        }

        public void setScoreboard(String scoreboard) {
            this.scoreboard = scoreboard;
        }

        public String getVipUrl() {
            return vipUrl;
        }

        public void setVipUrl(String vipUrl) {
            this.vipUrl = vipUrl;
        }

        public String getLevel2Url() {
            return level2Url;
        }

        public void setLevel2Url(String level2Url) {
            this.level2Url = level2Url;
        }

        public String getCustomer() {
            return customer;
        }

        public void setCustomer(String customer) {
            this.customer = customer;
        }

        public String getIosMarketUrl() {
            return iosMarketUrl;
        }

        public void setIosMarketUrl(String iosMarketUrl) {
            this.iosMarketUrl = iosMarketUrl;
        }

        public String getAndroidMarketUrl() {
            return androidMarketUrl;
        }

        public void setAndroidMarketUrl(String androidMarketUrl) {
            this.androidMarketUrl = androidMarketUrl;
        }

        public String getAiVipUrl() {
            return aiVipUrl;
        }

        public void setAiVipUrl(String aiVipUrl) {
            this.aiVipUrl = aiVipUrl;
        }

        public String getAiAndroidJiuzhuan() {
            return aiAndroidJiuzhuan;
        }

        public void setAiAndroidJiuzhuan(String aiAndroidJiuzhuan) {
            this.aiAndroidJiuzhuan = aiAndroidJiuzhuan;
        }

        public String getAiIosJiuzhuan() {
            return aiIosJiuzhuan;
        }

        public void setAiIosJiuzhuan(String aiIosJiuzhuan) {
            this.aiIosJiuzhuan = aiIosJiuzhuan;
        }

        public String getAiAndroidShuangt() {
            return aiAndroidShuangt;
        }

        public void setAiAndroidShuangt(String aiAndroidShuangt) {
            this.aiAndroidShuangt = aiAndroidShuangt;
        }

        public String getAiIosShuangt() {
            return aiIosShuangt;
        }

        public void setAiIosShuangt(String aiIosShuangt) {
            this.aiIosShuangt = aiIosShuangt;
        }

        public String getAiIosRobot() {
            return aiIosRobot;
        }

        public void setAiIosRobot(String aiIosRobot) {
            this.aiIosRobot = aiIosRobot;
        }

        public String getAiAndroidRobot() {
            return aiAndroidRobot;
        }

        public void setAiAndroidRobot(String aiAndroidRobot) {
            this.aiAndroidRobot = aiAndroidRobot;
        }

        public String getBdwPurchase() {
            return bdwPurchase;
        }

        public void setBdwPurchase(String bdwPurchase) {
            this.bdwPurchase = bdwPurchase;
        }

        public String getWpdnPurchase() {
            return wpdnPurchase;
        }

        public void setWpdnPurchase(String wpdnPurchase) {
            this.wpdnPurchase = wpdnPurchase;
        }

        public String getAccountUrl() {
            return accountUrl;
        }

        public void setAccountUrl(String accountUrl) {
            this.accountUrl = accountUrl;
        }

        public String getTransactionUrl() {
            return transactionUrl;
        }

        public void setTransactionUrl(String transactionUrl) {
            this.transactionUrl = transactionUrl;
        }

        public String getAccountListUrl() {
            return accountListUrl;
        }

        public void setAccountListUrl(String accountListUrl) {
            this.accountListUrl = accountListUrl;
        }

        /**
         * Returns null when "rightRmTop" was absent from the header JSON.
         */
        public List<RightRmTopBean> getRightRmTop() {
            return rightRmTop;
        }

        public void setRightRmTop(List<RightRmTopBean> rightRmTop) {
            this.rightRmTop = rightRmTop;
        }

        public List<ZdpMenuBean> getZdpMenu() {
            return zdpMenu;
        }

        public void setZdpMenu(List<ZdpMenuBean> zdpMenu) {
            this.zdpMenu = zdpMenu;
        }

        public List<ImForbiddenTipsBean> getImForbiddenTips() {
            return imForbiddenTips;
        }

        public void setImForbiddenTips(List<ImForbiddenTipsBean> imForbiddenTips) {
            this.imForbiddenTips = imForbiddenTips;
        }

        public List<AgreementMsgBean> getAgreementMsg() {
            return agreementMsg;
        }

        public void setAgreementMsg(List<AgreementMsgBean> agreementMsg) {
            this.agreementMsg = agreementMsg;
        }

        /**
         * Five-field menu entry like TopMenuBean, built for header.rightRmTop.
         */
        public static class RightRmTopBean {

            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            public static RightRmTopBean objectFromData(String str) {

                return new Gson().fromJson(str, RightRmTopBean.class);
            }

            public static RightRmTopBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), RightRmTopBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            /**
             * Parses a bare array of these entries in JSON order.
             */
            public static List<RightRmTopBean> arrayRightRmTopBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<RightRmTopBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            public static List<RightRmTopBean> arrayRightRmTopBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<RightRmTopBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<RightRmTopBean>();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Same five-field shape again, for header.zdpMenu; a distinct class from RightRmTopBean.
         */
        public static class ZdpMenuBean {

            private String type;
            private String imagepath;
            private String menuname;
            private String callurl;
            private int countid;

            public static ZdpMenuBean objectFromData(String str) {

                return new Gson().fromJson(str, ZdpMenuBean.class);
            }

            public static ZdpMenuBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), ZdpMenuBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            /**
             * For example [{"countid":"7"}] binds countid 7 from the quoted numeral, with the four
             * strings null.
             */
            public static List<ZdpMenuBean> arrayZdpMenuBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<ZdpMenuBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            public static List<ZdpMenuBean> arrayZdpMenuBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<ZdpMenuBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<ZdpMenuBean>();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getImagepath() {
                return imagepath;
            }

            public void setImagepath(String imagepath) {
                this.imagepath = imagepath;
            }

            public String getMenuname() {
                return menuname;
            }

            public void setMenuname(String menuname) {
                this.menuname = menuname;
            }

            public String getCallurl() {
                return callurl;
            }

            public void setCallurl(String callurl) {
                this.callurl = callurl;
            }

            public int getCountid() {
                return countid;
            }

            public void setCountid(int countid) {
                this.countid = countid;
            }
        }

        /**
         * Two strings per element; no lookup by type is provided here, so callers scan the list
         * themselves.
         */
        public static class ImForbiddenTipsBean {

            private String type;
            /**
             * Stored as the raw JSON string; no formatting or length limit is applied.
             */
            private String content;

            public static ImForbiddenTipsBean objectFromData(String str) {

                return new Gson().fromJson(str, ImForbiddenTipsBean.class);
            }

            public static ImForbiddenTipsBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), ImForbiddenTipsBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            public static List<ImForbiddenTipsBean> arrayImForbiddenTipsBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<ImForbiddenTipsBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array variant; an empty list results when key is absent.
             */
            public static List<ImForbiddenTipsBean> arrayImForbiddenTipsBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<ImForbiddenTipsBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<ImForbiddenTipsBean>();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }

        /**
         * Same two-field shape as ImForbiddenTipsBean but a separate class, so a list of one
         * cannot be assigned to a field of the other.
         */
        public static class AgreementMsgBean {

            private String type;
            private String content;

            public static AgreementMsgBean objectFromData(String str) {

                return new Gson().fromJson(str, AgreementMsgBean.class);
            }

            public static AgreementMsgBean objectFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);

                    return new Gson().fromJson(jsonObject.getString(key), AgreementMsgBean.class);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return null;
            }

            public static List<AgreementMsgBean> arrayAgreementMsgBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<AgreementMsgBean>>() {
                }.getType();

                return new Gson().fromJson(str, listType);
            }

            /**
             * Keyed array of agreement messages; JSONException yields an empty list, Gson errors
             * propagate.
             */
            public static List<AgreementMsgBean> arrayAgreementMsgBeanFromData(String str, String key) {

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    Type listType = new TypeToken<ArrayList<AgreementMsgBean>>() {
                    }.getType();

                    return new Gson().fromJson(jsonObject.getString(key), listType);
                } catch (JSONException e) {
                    Functions.printException(e);
                }
                return new ArrayList<AgreementMsgBean>();
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            /**
             * May be null if the element had no "content" key.
             */
            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }
}
