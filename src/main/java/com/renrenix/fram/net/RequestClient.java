/*
 * Builds each server call as a URL plus optional form parameters and hands it to HttpUtil.get or
 * HttpUtil.post. Along with it go the caller's listener, the response class the reply maps to, and
 * a tag for later cancellation through HttpUtil.cancelAll. Query strings are formed by plain
 * string concatenation of the arguments. Some methods take the access token as a parameter, while
 * others read the stored token from SharePreferenceUitls at call time. Every method returns void
 * and passes the listener straight on.
 */
package com.renrenix.fram.net;

import com.renrenix.fram.net.Response.AccountInfoResponse;
import com.renrenix.fram.net.Response.BalanceRecordResponse;
import com.renrenix.fram.net.Response.BaseResponse;
import com.renrenix.fram.net.Response.CommonQuestionResponse;
import com.renrenix.fram.net.Response.CouponsResponse;
import com.renrenix.fram.net.Response.FavListResponse;
import com.renrenix.fram.net.Response.FlashGoodsResponse;
import com.renrenix.fram.net.Response.GetPayMoneyResponse;
import com.renrenix.fram.net.Response.GetRechargeResponse;
import com.renrenix.fram.net.Response.GetVerificationResponse;
import com.renrenix.fram.net.Response.GoodsRecResponse;
import com.renrenix.fram.net.Response.HistoryStationResponse;
import com.renrenix.fram.net.Response.HomePageResponse;
import com.renrenix.fram.net.Response.HotGoodsResponse;
import com.renrenix.fram.net.Response.HotKeyWordResponse;
import com.renrenix.fram.net.Response.LoginAccountResponse;
import com.renrenix.fram.net.Response.OrderDetailResponse;
import com.renrenix.fram.net.Response.OrderListResponse;
import com.renrenix.fram.net.Response.ProductDetailResponse;
import com.renrenix.fram.net.Response.ProductListResponse;
import com.renrenix.fram.net.Response.ProductsClassResponse;
import com.renrenix.fram.net.Response.RechargeResponse;
import com.renrenix.fram.net.Response.SearchCabinetResponse;
import com.renrenix.fram.net.Response.SearchResultResponse;
import com.renrenix.fram.net.Response.SelectDeliveryTimeResponse;
import com.renrenix.fram.net.Response.ShoppingCartListResponse;
import com.renrenix.fram.net.Response.SpecialGoodsResponse;
import com.renrenix.fram.net.Response.SubmitOrderResponse;
import com.renrenix.fram.util.SharePreferenceUitls;

import java.util.List;

public class RequestClient {

    /*
    * 商品首页推荐数据
    * */
    public static void goodsRecommend(final VolleyRequestListener requestListener,
                                      final Object tag){
        // Needs no login token or parameters, so the same request goes out for every user.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/goods/recommend",requestListener, GoodsRecResponse.class,tag);
    }

    /*
    * 商品分类接口
    * */
    public static void productsClass(final VolleyRequestListener requestListener,
                                     final Object tag){
        // Fixed URL with no token or query parameters; only the response class differs from
        // goodsRecommend.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/goods/category",requestListener, ProductsClassResponse.class,tag);
    }

    /**
     * 获得验证码
     */
    public static void getVerificationCode(String phoneNum, final VolleyRequestListener volleyRequestListener, final Object tag) {
        // The phone number goes in the form field account; the login call below reuses the same
        // field name.
        RequestParams requestParams = new RequestParams();
        requestParams.put("account",phoneNum);
        HttpUtil.post("https://test.api.greengrocer.example/farm-api/member/captcha", requestParams, volleyRequestListener, GetVerificationResponse.class,tag);
    }
    /**
     * 使用手机号加验证码登陆
     */
    public static void loginAccount(String phoneNum,String obtain, final VolleyRequestListener volleyRequestListener, final Object tag) {
        // Sends the phone number and code as account and verification; push_token is a constant
        // here, not taken from any argument.
        RequestParams requestParams = new RequestParams();
        requestParams.put("account",phoneNum);
        requestParams.put("verification",obtain);
        requestParams.put("push_token","");
        HttpUtil.post("https://test.api.greengrocer.example/farm-api/member/login", requestParams, volleyRequestListener, LoginAccountResponse.class,tag);
    }
    /**
     * 获得用户信息
     * @param access_token
     * @param volleyRequestListener
     * @param tag
     */
    public static void accountInfo(String access_token,final VolleyRequestListener volleyRequestListener, final Object tag) {
        // The token travels only in the query string, appended as given; no other parameters are
        // sent.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/member?access_token="+access_token, volleyRequestListener, AccountInfoResponse.class,tag);
    }

    /**
     * 意见反馈
     */
    public static void submitAdvice(String adviceText, String accessToken,final VolleyRequestListener volleyRequestListener,
                                    final Object tag) {
        // Advice text is the only form field; the token is taken from the argument, not from
        // stored preferences.
        RequestParams requestParams = new RequestParams();
        requestParams.put("content",adviceText);
        HttpUtil.post("https://test.api.greengrocer.example/farm-api/feedback?access_token="+accessToken, requestParams, volleyRequestListener, BaseResponse.class,tag);
    }

    /**
     * 增加商品的数量
     */
    public static void increaseProduct(int goodId,int quantity, final VolleyRequestListener volleyRequestListener,
                                       final Object tag) {
        // Posts goods_id and quantity with the token read from SharePreferenceUitls at the moment
        // of the call; decreaseProduct is identical apart from its path.
        RequestParams requestParams = new RequestParams();
        requestParams.put("goods_id",goodId);
        requestParams.put("quantity",quantity);
        HttpUtil.post("https://test.api.greengrocer.example/farm-api/shopping_cart/increase?access_token="+ SharePreferenceUitls.getAccessToken(), requestParams, volleyRequestListener, BaseResponse.class, tag);
    }

    /**
     * 减少商品的数量
     */
    public static void decreaseProduct(int goodId,int quantity, final VolleyRequestListener volleyRequestListener,
                                       final Object tag) {
        // Same form fields and token source as increaseProduct; only the endpoint path differs.
        RequestParams requestParams = new RequestParams();
        requestParams.put("goods_id",goodId);
        requestParams.put("quantity",quantity);
        HttpUtil.post("https://test.api.greengrocer.example/farm-api/shopping_cart/decrease?access_token="+ SharePreferenceUitls.getAccessToken(), requestParams, volleyRequestListener, BaseResponse.class, tag);
    }
    /**
     * 优惠券列表
     */
    public static void couponsList(String accessToken,int page,int pageSize ,final
                                  VolleyRequestListener volleyRequestListener,final Object tag) {
        // Page 2 with pageSize 10 appends &page=2&pageSize=10; this endpoint uses the camel-case
        // pageSize key, unlike the page_size key used elsewhere.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/member/coupons?access_token="+accessToken+"&page="
                +page+ "&pageSize=" + pageSize, volleyRequestListener,CouponsResponse.class,tag);
    }

    /**
     * 商品详情界面
     */
    public static void productDetail(int productId,String accessToken ,final
                                  VolleyRequestListener volleyRequestListener,final Object tag) {
        // The product id becomes the last path segment and the token follows as a query value; the
        // caller supplies the token.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/goods/detail/"+productId +"?access_token="+accessToken, volleyRequestListener, ProductDetailResponse.class,tag);
    }
    /**
     * 获取抢购列表
     */
    public static void flashList(final
                                 VolleyRequestListener volleyRequestListener,final Object tag) {
        // Fixed URL with neither token nor paging, unlike the specials and hot lists, which take
        // page and page_size.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/goods/flash_sale", volleyRequestListener, FlashGoodsResponse.class,tag);
    }

    /**
     * 首页
     */
    public static void homeInfo(final VolleyRequestListener volleyRequestListener
            ,final Object tag) {
        // Fixed, token-free GET; callers cancel it like any other request by passing the same tag
        // to HttpUtil.cancelAll.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/home/main", volleyRequestListener, HomePageResponse.class,tag);
    }

    /**
     * 商品列表
     */
    public static void productList(int currentClass,int currentPage,int pageSize,
                                   String newSort,String saleSort,String priceSOrt ,final
                                  VolleyRequestListener volleyRequestListener,final Object tag) {
        // All six arguments are appended in order; class 3, page 1, size 20 and sort strings 1, 0,
        // 0 give category_id=3&page=1&page_size=20&new_sort=1&sale_sort=0&price_sort=0, and a null
        // sort string is appended as the text null.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/goods?category_id=" + currentClass + "&page=" + currentPage + "&page_size=" +
                pageSize + "&new_sort=" + newSort + "&sale_sort=" + saleSort + "&price_sort=" + priceSOrt,
                volleyRequestListener, ProductListResponse.class,tag);
    }

    /**
     * 订单列表
     */
    public static void orderList(String accessToken ,int oderStatus,int page,int pageSize ,final
                                    VolleyRequestListener volleyRequestListener,final Object tag) {
        // Paging keys here are page_no and page_size, and oderStatus is sent as order_status; the
        // path keeps a slash before the query mark.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/order/list/?access_token=" + accessToken +
                "&order_status=" + oderStatus +
                "&page_no=" + page + "&page_size=" + pageSize, volleyRequestListener, OrderListResponse.class,tag);
    }
    /**
     * 删除订单
     */
    public static void orderDelete(String accessToken,int orderId, final
                                 VolleyRequestListener volleyRequestListener,final Object tag) {
        // The order id goes in the path; no form body is sent, so null parameters are handed to
        // HttpUtil.post.
        HttpUtil.post("https://test.api.greengrocer.example/farm-api/order/delete/" + orderId +"?access_token="+accessToken
                , null, volleyRequestListener, BaseResponse.class, tag);
    }

    /**
     * 取消订单
     */
    public static void orderCancel(String accessToken,int orderId, final
                                 VolleyRequestListener volleyRequestListener,final Object tag) {
        // Same shape as orderDelete, differing only in the cancel path segment.
        HttpUtil.post("https://test.api.greengrocer.example/farm-api/order/cancel/" + orderId +"?access_token="+accessToken
                , null, volleyRequestListener, BaseResponse.class, tag);
    }
    /**
     * 订单详情
     */
    public static void orderDetail(String accessToken,int orderId,final VolleyRequestListener volleyRequestListener,final Object tag) {
        // GET counterpart of the order calls above, with the id in the path and the caller's token
        // in the query.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/order/detail/" + orderId +"?access_token="+accessToken
                , volleyRequestListener, OrderDetailResponse.class, tag);
    }
    /**
     * 充值
     */
    public static void getRecharge(String accessToken,String money,final VolleyRequestListener volleyRequestListener,final Object tag) {
        // money is a string appended as given, so 50 yields &money=50 after the token.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/recharge/get_recharge?access_token=" + accessToken  +
                        "&money=" + money
                , volleyRequestListener, GetRechargeResponse.class, tag);
    }
    /**
     * 获取充值规则列表
     */
    public static void rechargePrepaid(String accessToken,final VolleyRequestListener volleyRequestListener,final Object tag) {
        // Only the caller's token is sent, with no amount, unlike getRecharge.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/recharge/prepaid?access_token=" + accessToken
                , volleyRequestListener, RechargeResponse.class, tag);
    }
    /**
     * 特价商品列表
     */
    public static void specialList(int page,int pageSize,final VolleyRequestListener
                                        volleyRequestListener,final Object tag) {
        // Page 1 with size 10 yields page=1&page_size=10; no token is sent.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/goods/specials?page=" + page + "&page_size=" + pageSize
                , volleyRequestListener, SpecialGoodsResponse.class,tag);
    }
    /**
     * 热卖商品列表
     */
    public static void hotsList(int page,int pageSize,final VolleyRequestListener
            volleyRequestListener,final Object tag) {
        // Same paging shape as specialList, differing only in path and response class.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/goods/hot?page=" + page + "&page_size=" + pageSize
                , volleyRequestListener, HotGoodsResponse.class,tag);
    }
    /**
     * 购物车商品列表数据
     */
    public static void cartProductList(String accessToken,final VolleyRequestListener
            volleyRequestListener,final Object tag) {
        // The token comes from the caller, whereas the cart calls that change items read the
        // stored token.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/shopping_carts?access_token=" + accessToken
                , volleyRequestListener, ShoppingCartListResponse.class,tag);
    }

    /**
     * 收藏列表
     */
    public static void favouriteList(final VolleyRequestListener volleyRequestListener,final Object tag) {
        // Takes no token argument; the stored one is read when the URL is built, so it reflects
        // the saved login at that moment.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/favorite/list?access_token=" + SharePreferenceUitls.getAccessToken()
                , volleyRequestListener, FavListResponse.class,tag);
    }

    /**
     * 删除收藏
     */
    public static void deleteFavourite(int goodsId,final VolleyRequestListener volleyRequestListener,final Object tag) {
        // Sends the goods_id form field plus the stored token; addFavourite below sends the
        // identical body to a different path.
        RequestParams requestParams = new RequestParams();
        requestParams.put("goods_id",goodsId);
        HttpUtil.post("https://test.api.greengrocer.example/farm-api/favorite/delete?access_token=" + SharePreferenceUitls.getAccessToken(),
                requestParams, volleyRequestListener, BaseResponse.class, tag);
    }
    /**
     * 添加收藏
     */
    public static void addFavourite(int goodsId,final VolleyRequestListener volleyRequestListener,final Object tag) {
        // Same body and token source as deleteFavourite.
        RequestParams requestParams = new RequestParams();
        requestParams.put("goods_id",goodsId);
        HttpUtil.post("https://test.api.greengrocer.example/farm-api/favorite/add?access_token=" + SharePreferenceUitls.getAccessToken()
                , requestParams, volleyRequestListener, BaseResponse.class, tag);
    }
    /**
     * 从购物车中删除商品
     */
    public static void deleteCartList(List<Integer> goodIds,final VolleyRequestListener volleyRequestListener,final Object tag) {
        RequestParams requestParams = new RequestParams();
        // The whole id list is put under one key, goods_ids; how it is encoded depends on
        // RequestParams.
        requestParams.put("goods_ids",goodIds);
        HttpUtil.post("https://test.api.greengrocer.example/farm-api/shopping_cart/delete?access_token=" + SharePreferenceUitls.getAccessToken(),
                requestParams, volleyRequestListener, BaseResponse.class, tag);
    }

    /**
     * 首页的热词列表
     */
    public static void hotKeyWordList(final VolleyRequestListener volleyRequestListener,final Object tag) {
        // Fixed token-free GET for the hot keywords.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/goods/hot_key", volleyRequestListener,
                HotKeyWordResponse.class,tag);
    }
    /**
     * 查询商品参数
     */
    public static void searchProduct(String keyWord,final VolleyRequestListener volleyRequestListener,final Object tag) {
        // The keyword is appended to the name query parameter exactly as passed in.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/goods/search?name=" + keyWord, volleyRequestListener,
                SearchResultResponse.class,tag);
    }

    /**
     * 根据输入的关键字查询城市以及大厦
     */
    public static void searchCabinet(String keyWord,final VolleyRequestListener volleyRequestListener,final Object tag) {
        // Same pattern as searchProduct, with the keyword sent as address.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/order/search_cabinet?address=" + keyWord, volleyRequestListener,
                SearchCabinetResponse.class,tag);
    }
    /**
     * 根据坐标获取最近的站点
     */
    public static void cabinetList(String location,final VolleyRequestListener volleyRequestListener,final Object tag) {
        // location is appended as one string; cabinetList and searchCabinet share
        // SearchCabinetResponse, so both replies map to the same type.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/order/cabinet_list?location=" + location, volleyRequestListener,
                SearchCabinetResponse.class,tag);
    }

    /**
     * 获取配送时间列表
     */
    public static void getTimeList(final VolleyRequestListener volleyRequestListener,final Object tag) {
        // Fixed token-free GET for the delivery time list.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/order/get_time_list",volleyRequestListener,
                SelectDeliveryTimeResponse.class,tag);
    }

    /**
     * 验证优惠券数据
     */
    public static void checkCoupon(String accessToken,String couponId,String productsForCoupon
            ,final VolleyRequestListener volleyRequestListener,final Object tag) {
        // delivery_way_id is fixed at 1, matching submitOrder, and productsForCoupon goes out
        // unchanged as list.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/order/check_coupon?access_token=" + accessToken  +
                        "&delivery_way_id=1&coupon_id=" + couponId + "&list=" + productsForCoupon, volleyRequestListener,
                BaseResponse.class,tag);
    }

    /**
     * 获取价格计算的信息
     */
    public static void getPayMoney(String accessToken,String couponId ,List<ShoppingCartListResponse.CartsEntity> validItems
            ,final VolleyRequestListener volleyRequestListener,final Object tag) {
        // The coupon parameter is added only when couponId is non-null, so a null coupon sends no
        // coupon_id key at all.
        String request = "https://test.api.greengrocer.example/farm-api/order/get_pay_money?access_token=" + accessToken;
        if (couponId!=null){
            request = request + "&coupon_id=" + couponId;
        }
        // 格式: goods_id,quantity;goods_id,quantity
        StringBuffer listString = new StringBuffer("");
        // validItems must not be null since size() is called; items (3, qty 2) and (7, qty 1)
        // build 3,2;7,1; before trimming.
        for(int i = 0; i < validItems.size(); i++){
            ShoppingCartListResponse.CartsEntity cartsEntity = validItems.get(i);
            listString.append(cartsEntity.goods_id + "," + cartsEntity.quantity + ";");
        }
        // Drops the trailing semicolon, giving 3,2;7,1; an empty list skips this and sends list=
        // with nothing after it.
        if (listString.length()>0)
            listString.deleteCharAt(listString.length() - 1);
        request += "&list=" + listString.toString();
        HttpUtil.get(request,volleyRequestListener,GetPayMoneyResponse.class,tag);

    }

    /**
     * 提交订单
     */
    public static void submitOrder(String couponId,String delivery_date,
                                   String delivery_section,String productsForCoupon,String remark
                                   ,String stationId ,final VolleyRequestListener volleyRequestListener,Object tag) {
        RequestParams requestParams = new RequestParams();
        // coupon_id is included only for a non-null couponId, mirroring getPayMoney.
        if (couponId!=null){
            requestParams.put("coupon_id",couponId);
        }
        requestParams.put("delivery_date",delivery_date);
        requestParams.put("delivery_section",delivery_section);
        requestParams.put("list",productsForCoupon);
        requestParams.put("remark",remark);
        requestParams.put("station_id",stationId);
        // delivery_way_id is always 1, the same value checkCoupon puts in its query.
        requestParams.put("delivery_way_id",1);

        // The token is read from stored preferences at call time rather than passed in.
        HttpUtil.post("https://test.api.greengrocer.example/farm-api/order/save?access_token="+SharePreferenceUitls.getAccessToken(),requestParams,volleyRequestListener,
                SubmitOrderResponse.class,tag);
    }

    /**
     * 常见问题解答
     */
    public static void commonQuestion(final VolleyRequestListener volleyRequestListener,Object tag) {
        // Fixed token-free GET for the question list.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/faq/list", volleyRequestListener,
                CommonQuestionResponse.class,tag);
    }

    /**
     * 余额入账/出帐记录
     */
    public static void balanceRecord(int page,int pageSize,final VolleyRequestListener
            volleyRequestListener,Object tag) {
        // Uses the stored token plus paging; page 3 with size 15 adds &page=3&page_size=15.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/member/bill?access_token=" + SharePreferenceUitls.getAccessToken()
                + "&page=" + page +"&page_size=" + pageSize, volleyRequestListener,
                BalanceRecordResponse.class,tag);
    }
    /**
     * 获取历史的站点
     */
    public static void historyStation(final VolleyRequestListener volleyRequestListener,Object tag) {
        // The stored token is the only parameter; the reply type HistoryStationResponse differs
        // from the SearchCabinetResponse used by the station searches.
        HttpUtil.get("https://test.api.greengrocer.example/farm-api/member/station?access_token=" + SharePreferenceUitls.getAccessToken(),
                volleyRequestListener, HistoryStationResponse.class,tag);
    }
}
