/*
 * Gathers the server addresses and resource file names used by the network layer as static string
 * constants. GATEWAY_HOST is the only non-final field, so it alone can be reassigned at run time.
 * Several values are built from others: USER_NEWS_URL and its three prefixes all follow
 * V2_HOST_URL. INDEX_JSON_URL_PREFIX and PUSH_HOST are computed once when the class initialises,
 * from AppConfig and a system property.
 */
package com.android.dazhihui.network;

import com.android.dazhihui.util.AppConfig;

/**
 * 所有服务器相关URL
 */
public abstract class ServerUrls {
    /**
     * Non-final, so any code may replace it; readers see whatever value was last assigned.
     */
    public static String GATEWAY_HOST = "gateway.example";

    /**
     * A host-and-port form with no scheme, unlike V2_HOST_URL, which carries a scheme and no port;
     * both name the same host.
     */
    public static final String V2_HOST_PORT = "v2.example:81";
    public static final String V2_HOST_URL = "http://v2.example";

    /** The real-time-bidding ad server: the chosen item of a slot, per slot code. */
    public static final String RTB_ADVERT_URL = "http://rtb.example/rtb/";

    /**
     * An XML document, unlike most of the configuration here, which is JSON.
     */
    public static final String SERVERS_XML_URL = "http://kh.example/app/servers.xml";

    /**
     * Starts with '&', so it must be appended to a URL that already has a '?' query.
     */
    public static final String SPECIAL_PARAM_284 = "&DZHSPECIAL=284";

    /**
     * A bare file name with no host, so it must be joined to a base path before use;
     * REMIND_JSON_URL holds the remote JSON address.
     */
    public static final String REMIND_CONFIG_FILE = "remind_80.json";
    public static final String REMIND_JSON_URL = "https://news.example/wap/data/mobileconfig/remind.json";

    /**
     * Holds the same string as CDN_BACK_JPTG_URL. Both end in '/', so callers append a file name,
     * and TOUGU_JSON_URL already points under this path.
     */
    public static final String CDN_BACKUP_URL = "http://cdn.example/cdn/back_jptg/";

    public static final String CDN_BACK_JPTG_URL = "http://cdn.example/cdn/back_jptg/";

    /**
     * STOCK_DATA_BASE_URL and STOCK_ITEMS_URL hold the same string; the trailing '/' lets callers
     * append a relative path.
     */
    public static final String IPAD_STOCK_BASE_URL = "https://news.example/wap/data/ipad/stock/";

    /**
     * A relative path with no leading '/', so it fits after a base that ends in '/', such as
     * IPAD_STOCK_BASE_URL.
     */
    public static final String F10_GNTC_FILE = "f10/Cpbd_Gntc.json";

    /** 股票相关资讯根地址 */
    public static final String NEWS_STOCK_BASE_URL = "https://news.example/wap/news/stock/";

    /** 兑换更多 */
    public static final String EXCHANGE_URL = "http://shop.example/exchange?DZHSPECIAL=32";

    /** 个股T+N头通过H5加载  */
    public static final String TN_PAGE_URL = "https://news.example/wap/data/mobileconfig/tn/tn.html";

    /** 个股T+N - 更多沪深个股 */
    public static final String TN_MORE_HS_URL = "https://news.example/wap/data/mobileconfig/tn/more_810_hs.html?DZHSPECIAL=40";

    public static final String KPB_INDEX_URL = "https://news.example/wap/style/kpb/index.html?DZHSPECIAL=33";

    public static final String STOCK_DATA_BASE_URL = "https://news.example/wap/data/ipad/stock/";
    /** 股票图片 */
    public static final String STOCK_IMAGE_URL_FORMAT = "http://image.example/image/%1$s/100";

    public static final String FUND_DATA_BASE_URL = "https://news.example/wap/data/ipad/fund/";
    /**
     * Addressed by raw IP and port rather than a host name, as is STAR_URL.
     */
    public static final String KESB_REQUEST_URL = "http://203.0.113.20:9888/kesb_req";
    /** 板块 */
    public static final String SECTOR_DATA_BASE_URL = "https://news.example/wap/data/ipad/sector/";

    public static final String SHARE_INFO_URL = "http://social.example/friend/shareInfo";

    /** 注册页面 */
    public static final String REGISTER_URL = "https://account.example/UserCenter/page/account/register?source=5&DZHSPECIAL=572";

    /**
     * Ends in '/', so appended paths need no leading slash.
     */
    public static final String ZTTZ_BASE_URL = "http://focus.example/";

    public static final String SC_CONFIG_URL = "https://news.example/wap/data/mobileconfig/sc860.json";

    /**
     * Ends in 'code=', so the caller appends the code value directly as the last parameter.
     */
    public static final String ZDWD_MESSAGE_URL = "http://social.example/message/zdwd?code=";

    public static final String REPORT_URL = "http://live.example/report";

    public static final String HOT_LIST_URL = "https://news.example/wap/data/mobileconfig/hotList.json";

    /**
     * Ends in 'stock=', so a stock code is appended as the last parameter.
     */
    public static final String ROBOT_URL = "http://ai.example/index.php?c=robot&DZHSPECIAL=36&a=index&stock=";

    public static final String PAY_PROD_LIST_URL = "http://payment.example/pay/prodlist";

    public static final String PAY_PROD_WX_URL = "http://payment.example/pay/prodwx";

    /**
     * Ends in '?', so callers append query parameters without a leading '&'.
     */
    public static final String PAY_ORDER_ID_URL = "http://payment.example/pay/getorderid?";

    /**
     * Built from V2_HOST_URL at class load. The favorite prefix, for example, resolves to
     * V2_HOST_URL followed by '/user/news/favorite?'.
     */
    public static final String USER_NEWS_URL = V2_HOST_URL + "/user/news";

    public static final String USER_FAVORITE_URL_PREFIX = USER_NEWS_URL + "/favorite?";

    public static final String USER_COLLECT_URL_PREFIX = USER_NEWS_URL + "/collect?";

    public static final String USER_DELETE_FAVORITE_URL_PREFIX = USER_NEWS_URL + "/deletefavorite?";

    /**
     * The article's JSON address is appended as the jsonurl value; TEMPLATE_PAGE_URL follows the
     * same pattern.
     */
    public static final String NEWS_DETAIL_URL = "https://news.example/wap/style/detail/newsdetail.html?jsonurl=";

    /**
     * Ends in '?', ready for a query string.
     */
    public static final String XSBGG_URL = "https://news.example/wap/style/news/stock/html/xsbgg.html?";

    public static final String STOCK_ITEMS_URL = "https://news.example/wap/data/ipad/stock/";

    /** 板块F10页面 */
    public static final String BK_F10_URL = "https://newnews.example/wap/style/stock/bkf10/index.html?bkdm=";

    public static final String HK_STOCKS_JSON_URL = "https://news.example/wap/data/mobileconfig/index/hkStocks.json";

    /**
     * Ends in '?', ready for search parameters.
     */
    public static final String BIGV_SEARCH_URL = "http://search.example/richsearch/live/bigv?";

    /**
     * Ends in 'un=', so the user name is appended as the last parameter.
     */
    public static final String PERSONAL_FRIEND_URL = "http://social.example/friend/grzyun?un=";

    public static final String WOBO_URL = "https://news.example/wap/html/wobo/index.html";

    /**
     * Ends in 'accessToken=', so the caller's token is appended as the last parameter, as with
     * BIND_MOBILE_URL.
     */
    public static final String ACCOUNT_MANAGE_URL = "http://account.example/UserCenter/page/account/accoutManage?accessToken=";

    public static final String FORGET_PASS_URL = "https://account.example/UserCenter/page/account/forgetPass?source=5&DZHSPECIAL=572";

    public static final String NSTOCK_JSON_URL = "https://news.example/wap/news/xgfx/ns/nstock_80.json";
    public static final String NS_SG_URL = "https://news.example/wap/news/xgfx/ns/ns_sg.html?kjsg=1";

    public static final String MENU_PLAN_JSON_URL = "https://news.example/wap/data/mobileconfig/menu/menu_plan801.json";

    public static final String BID_URL = "http://member.example/app/bid";

    public static final String NAVIGATION_821_URL = "https://news.example/wap/data/mobileconfig/navigation/navigat_821.json";

    public static final String LEFT_MENU_JSON_URL = "https://news.example/wap/data/mobileconfig/menu/left_menu8631.json";

    public static final String HIT_OPINION_URL = "http://live.example/wap/style/msg/hitOpinion/html/index.html";
    public static final String ACTIVITY_URL = "http://live.example/activity?DZHSPECIAL=32";
    public static final String RMB_URL = "http://shop.example/level2/rmb?DZHSPECIAL=33";

    /** 财经要闻 */
    public static final String CJYW_IMAGE_URL = "https://news.example/wap/html/temp/cjyw.png";

    public static final String TEMPLATE_PAGE_URL = "https://news.example/wap/html/temp/template.html?jsonurl=";

    public static final String VBGZ_LIST_URL = "http://live.example/vbgzlist?DZHSPECIAL=32";
    public static final String STAR_URL = "http://203.0.113.10:18080/star";

    /**
     * Has no trailing slash, unlike most base URLs here, so appended paths need a leading '/'.
     */
    public static final String TOP500_HOST_URL = "http://forum.example";

    // 在线客服通过Live800
    public static final String LIVE800_CHAT_URL = "http://v2.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&jid=YOUR_JID&enterurl=%27+encodeURIComponent(location.href);";

    /**
     * Evaluated once during class initialisation, so AppConfig.getIndexFileSuffix() must return
     * its final value before ServerUrls is first used. A suffix of 'x' yields a path ending in
     * 'index_x.json'. The value is already a complete URL, so nothing is appended.
     */
    public static final String INDEX_JSON_URL_PREFIX = "https://news.example/wap/data/qs/mobileconfig/index/index_" + AppConfig.getIndexFileSuffix() + ".json";

    public static final String BIND_MOBILE_URL = "https://account.example/UserCenter/page/account/mobile/bindMobile?p=1&source=5&accessToken=";

    public static final String PM_INDEX_URL = "http://live.example/pm/index";

    public static final String PM_SEND_URL = "http://live.example/pm/sendpm";

    public static final String SET_PUSH_URL = "http://live.example/index/setpush?DZHSPECIAL=257";

    /** 业务公告 */
    public static final String NOTICE_JSON_URL = "https://news.example/wap/data/qs/common/notice862.json";

    /**
     * Fetched from the live host, unlike most JSON configuration here, which sits on the news
     * host.
     */
    public static final String PRESENT_HIT_URL = "http://live.example/wap/data/hit/present863.json";

    public static final String VIDEO_BAR_JSON_URL = "http://live.example/wap/data/hit/video_Bar857.json";

    public static final String SJXD_INDEX_URL = "https://xdt.broker.example/xdtIndex";

    public static final String NEWS_ALPHA_TZ_URL = "http://alphanews.example/wap/news/tz.html";

    public static final String WTSJ_INDEX_URL = "https://trade.broker.example/index";

    public static final String NAVIGATION_JJ_URL = "https://news.example/wap/data/mobileconfig/navigation/navigat_jj_820.json";
    public static final String NAVIGATION_JY_URL = "https://news.example/wap/data/mobileconfig/navigation/navigat_jy.json";
    public static final String RED_P_APK_JSON_URL = "https://news.example/wap/data/mobileconfig/navigation/redP_apk800.json";

    public static final String SPC_JSON_URL = "https://news.example/wap/data/mobileconfig/spc.json";
    public static final String TTY_SYL_JSON_URL = "https://news.example/wap/data/mobileconfig/ttySyl.json";

    /** 投顾 */
    public static final String TOUGU_JSON_URL = "http://cdn.example/cdn/back_jptg/tougu.json";

    /**
     * These pay pages share one product directory on the pay host, and most carry a DZHSPECIAL
     * parameter.
     */
    public static final String LEVEL2_RMB_INDEX_URL = "http://pay.example/micropayw/jsp/pay/product/level2RmbIndex.jsp?DZHSPECIAL=32";
    public static final String MAIN_CODE_TRACK_RMB_INDEX_URL = "http://pay.example/micropayw/jsp/pay/product/mainCodeTrackRmbIndex.jsp?DZHSPECIAL=32";
    public static final String DOUBLE_WAR_METHOD_RMB_INDEX_URL = "http://pay.example/micropayw/jsp/pay/product/doubleWarMethodRmbIndex.jsp?DZHSPECIAL=32";
    public static final String D_SIGNAL_URL = "http://pay.example/micropayw/jsp/pay/product/dSignalRmbIndex.jsp?DZHSPECIAL=32";
    public static final String PAY_SUCCESS_URL = "http://pay.example/micropayw/jsp/pay/product/paySuccess.jsp";
    public static final String JZJY_URL = "https://value.example/xwzz/web/index.php?r=shuangtu/jzjy/index&DZHSPECIAL=256";
    public static final String DXJL93_URL = "http://pay.example/micropayw/jsp/pay/product/dxjl93.jsp?s=0&DZHSPECIAL=48";
    public static final String PRODUCT_ANDROID_202_URL = "https://pay.example/micropayw/jsp/product/productAndroid.jsp?id=202";
    public static final String PRODUCT_286_URL = "http://pay.example/micropayw/jsp/pay/product/product286.jsp?DZHSPECIAL=32";
    public static final String TXS_NEWS_PAGE_URL = "https://news.example/wap/data/news/txs/page_1.json";
    public static final String UP_PULL_CONFIG_URL = "https://news.example/wap/data/mobileconfig/upPull_81.json";
    public static final String GGT_URL = "https://hkconnect.example/xwzz/web/index.php?r=ggt";
    public static final String MULTI_ASK_URL = "http://social.example/message/multiask?from=mobile";
    public static final String PRODUCT_196_URL = "http://pay.example/micropayw/jsp/pay/product/product196.jsp?DZHSPECIAL=256";
    public static final String PRODUCT_197_URL = "http://pay.example/micropayw/jsp/pay/product/product197.jsp?DZHSPECIAL=32";
    public static final String PRODUCT_198_URL = "http://pay.example/micropayw/jsp/pay/product/product198.jsp";
    public static final String SHUANGTU_URL = "http://chart.example/xwzz/web/index.php?r=shuangtu/page/index&DZHSPECIAL=256";
    public static final String BDW_URL = "http://tools.example/xwzz/web/index.php?r=shuangtu/bdw/index&DZHSPECIAL=256";
    public static final String ZLCM_ZL_URL = "http://tools.example/xwzz/web/index.php?r=zlcmzz/zl/index&DZHSPECIAL=257";
    public static final String NEWS_XMT_ARTICLE_URL = "https://news.example/wap/data/news/xmt/2017/09/234912.html";
    /**
     * The query sits after the '#' fragment, so its parameters reach the page's client-side route
     * and are never sent to the server.
     */
    public static final String ZLCM_URL = "https://capital.example/dist/index.html#/zlcm?level1=6&level2=10&DZHSPECIAL=256";

    /** The page that explains the short-thread alerts and how to get them. */
    public static final String SHORT_THREAD_ABOUT_URL = "https://news.example/wap/style/dxjl/about.html";

    /**
     * host:port of the push WebSocket server: the system property push.host, by default the
     * stand-in on loopback (stubs/push).
     */
    public static final String PUSH_HOST = System.getProperty("push.host", "127.0.0.1:9320");
}
