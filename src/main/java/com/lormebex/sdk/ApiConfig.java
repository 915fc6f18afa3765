/*
 * Shared endpoint and parameter-name constants for the SDK's REST calls, pay page and push
 * polling. Hosts are combined with the path constants by callers: the main API host is chosen at
 * call time by getBaseUrl, while the ad and push hosts are passed directly to the REST client. The
 * nested key names serve both as HTTP parameter names and as Bundle or Intent extra keys.
 */
package com.lormebex.sdk;

public class ApiConfig {
    /**
     * Release host returned by getBaseUrl when GumpSDK.debugState is false; DEV_API_HOST is
     * returned when it is true.
     */
    public static final String RELEASE_API_HOST = "https://api.sdkhost.example";
    public static final String DEV_API_HOST = "https://dev.gamehost.example";
    public static final String AD_HOST = "https://ad.sdkhost.example";
    public static final String PB_HOST = "https://pb.push.gamehost.example";
    /**
     * Sent to PB_HOST by PushService for push acknowledgements. Unlike the other paths, it carries
     * its own query string and has no leading slash.
     */
    public static final String PING_PATH = "ping?app=sdk&stream=sce";
    /**
     * Posted to AD_HOST by GumpSDK.reportActive with a timestamp, app id, device id and SDK
     * version.
     */
    public static final String RECORD_ACTIVE_PATH = "/v1/record_active.do";
    public static final String PUSH_FETCH_PATH = "/v1/push/fetch.do";

    /**
     * Key names shared by request parameters and Bundle extras, for example PAY_INFO as the Intent
     * extra that carries the payment Bundle, and URL and URL_QUERY as fragment argument keys in
     * PaymentActivity.
     */
    public static class ParamKeys {
        public static String USER_ID = "userId";

        public static String CODE = "code";
        public static String MSG = "msg";

        public static String APP_ID = "appId";
        public static String APP_KEY = "appKey";
        public static String CHANNEL_ID = "channelId";
        public static String SUB_PAY_GATE_ID = "subPayGateId";
        public static String FROM = "from";
        public static String OID = "oid";
        public static String SERVICE_ID = "serviceId";
        public static String SERIAL_NO = "serialNo";
        public static String PIN_NO = "pinNo";

        public static String PAY_INFO = "payInfo";
        public static String PAYMENT = "payment";
        public static String AMOUNT = "amount";
        public static String PRODUCT = "product";
        public static String SERVER_ID = "serverId";
        public static String ROLE_ID = "roleId";
        public static String EXTRA_INFO = "extraInfo";
        public static String URL = "url";
        public static String URL_QUERY = "url_query";
        public static String GP_KEY = "gp_key";
        public static String GP_SKU_ID = "gp_skuId";

        public static String ORDER_ID = "orderId";
    }

    public static final int NONE = 0;

    public static final String QUICK_REG_PATH = "/quick/reg.do";
    public static final String QUICK_LOGIN_PATH = "/quick/login.do";

    public static final String GUMP_REG_PATH = "/gump/reg.do";
    public static final String GUMP_LOGIN_PATH = "/gump/login.do";

    public static final String FACEBOOK_LOGIN_PATH = "/facebook/loginsdk.do";
    public static final String VK_LOGIN_PATH = "/v1/sdk/vk_login.do";

    public static final String FB_PARAM_PATH = "/v1/facebookparam.do";

    /**
     * Reads debugState on every call, so GumpSDK.setDebugState must run before a URL is built,
     * such as the pay page URL, for the dev host to be used.
     */
    public static String getBaseUrl() {
        return GumpSDK.debugState ? DEV_API_HOST : RELEASE_API_HOST;
    }

    public static final String ORDER_GENERATE_PATH = "/v1/order/generate.do";

    public static final String PAY_BASE_DATA_PATH = "/v2/pay/baseData.do";
    public static final String GP_PAY_PATH = "/v1/pay/gp.do";
    public static final String APP_EXCHANGE_PATH = "/v1/pay/appExchange.do";

    public static final String PAY_PAGE_PATH = "/p/pay.do";

    public static final String MYCARD_BILLING_PATH = "/v1/pay/mycard_billing_info.do";
}
