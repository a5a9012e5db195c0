/*
 * Builds every endpoint URL by appending a path to one host constant. Some URLs end in
 * "?access_token=" so the caller appends the token value. Others end in "/" or "=" and wait for an
 * id or a query value.
 */
package com.renrenix.fram.config;

public class ApiUrl{

    /**
     * Each concatenation here is a compile-time constant, so it is inlined into every class that
     * reads it, and those classes must be rebuilt after the host changes.
     */
    public static final String API_HOST = "https://test.api.shop.example/farm-api";

    public static final String LOGIN_ACCOUNT = API_HOST+"/member/login";

    public static final String GET_VERIFICATIONCODE = API_HOST+"/member/captcha";

    /**
     * Begins with '?', so this must be the first query parameter; adding it to a URL that already
     * holds '?' would produce a second '?'.
     */
    public static final String AccessToken = "?access_token=";

    /**
     * A caller appending token "abc" gets ".../member?access_token=abc".
     */
    public static final String ACCOUNT_INFO = API_HOST+"/member"+AccessToken;


    //首页信息

    public static final String HOME_INFO = API_HOST+"/home/main";


    //接口

    public static final String PRODUCT_CLASS = API_HOST+"/goods/category";

    public static final String HOTS_LIST = API_HOST+"/goods/hot";


    public static final String SPECIALS_LIST = API_HOST+"/goods/specials";


    public static final String FLASH_LIST = API_HOST+"/goods/flash_sale";


    public static final String GOODS_LIST = API_HOST+"/goods";


    public static final String GOODS_RECOMMEND = API_HOST+"/goods/recommend";

    //商品详情
    public static final String PRODUCT_DETAIL = API_HOST+"/goods/detail/";

    //搜索


    public static final String HOT_KEY_WORD = API_HOST+"/goods/hot_key";

    /**
     * The caller appends the search text, which must be URL-encoded so that spaces and non-ASCII
     * names survive.
     */
    public static final String SEARCH_PRODUCT = API_HOST+"/goods/search?name=";


    /**
     * Joins two fragments into "/favorite/list?access_token=".
     */
    public static final String FAVOURITE_LIST = API_HOST+"/favorite"+"/list"+AccessToken;

    public static final String ADD_FAVOURITE = API_HOST+"/favorite/add"+AccessToken;

    public static final String DELETE_FAVOURITE = API_HOST+"/favorite/delete"+AccessToken;


    /**
     * The list uses "/shopping_carts" in the plural, while the increase, decrease and delete
     * operations below use "/shopping_cart".
     */
    public static final String CART_LIST = API_HOST+"/shopping_carts"+AccessToken;

    public static final String INCREASE_PRODUCT = API_HOST+"/shopping_cart/increase"+AccessToken;

    public static final String DECREASE_PRODUCT = API_HOST+"/shopping_cart/decrease"+AccessToken;

    public static final String REMOVE_CART_LIST = API_HOST+"/shopping_cart/delete"+AccessToken;


    public static final String GET_TIME_LIST = API_HOST+"/order/get_time_list";


    public static final String MEMBER_COUPONS = API_HOST+"/member/coupons"+AccessToken;

    /**
     * The order URLs end in "/" for an appended path segment and carry no token, so any token
     * needs its own "?access_token=" added after the segment.
     */
    public static final String ORDER_LIST = API_HOST+"/order/list/";

    public static final String ORDER_DETAIL = API_HOST+"/order/detail/";

    public static final String ORDER_DELETE = API_HOST+"/order/delete/";

    public static final String ORDER_CANCEL = API_HOST+"/order/cancel/";



    public static final String SUBMIT_ORDER = API_HOST+"/order/save"+AccessToken;

    public static final String CHECK_COUPON = API_HOST+"/order/check_coupon"+AccessToken;

    public static final String GET_PAY_MONEY = API_HOST+"/order/get_pay_money"+AccessToken;

    /**
     * The caller appends a location value here, and an address value to SEARCH_CABINET.
     */
    public static final String CABINET_LIST = API_HOST+"/order/cabinet_list?location=";

    public static final String SEARCH_CABINET = API_HOST+"/order/search_cabinet?address=";

    /**
     * Unlike GET_RECHARGE, this URL has no token.
     */
    public static final String RECHARGE_PREPAID = API_HOST+"/recharge/prepaid";

    public static final String COMMON_PROBLEM = API_HOST+"/faq/list";


    public static final String SUBMIT_ADVICE = API_HOST+"/feedback"+AccessToken;

    public static final String HISTORY_STATION = API_HOST+"/member/station"+AccessToken;

    public static final String GET_RECHARGE = API_HOST+"/recharge/get_recharge"+AccessToken;

    public static final String BALANCE_RECORD = API_HOST+"/member/bill"+AccessToken;

}
