/*
 * Runs an order checkout screen. It takes the cart lines, a price and an item count from the
 * launching intent, shows them, and asks the server for a quote with goods money, discount,
 * freight, total and balance. The user picks a station, a delivery time and a coupon in other
 * screens, and those screens report back through EventBus events handled in onEvent. Each handler
 * stores the choice in a field and then refreshes the view or asks for a new quote. Every
 * successful quote resets enoughPay, which submitOrder checks along with the station, time and
 * goods before sending the order.
 */
package com.renrenix.fram.ui.shoppingmall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrenix.fram.R;
import com.renrenix.fram.events.CartStateChangeEvent;
import com.renrenix.fram.events.Event;
import com.renrenix.fram.events.GoodsRefreshEvent;
import com.renrenix.fram.events.RefreshAccountEvent;
import com.renrenix.fram.events.SelectStationEvent;
import com.renrenix.fram.events.SelectTimeEvent;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.BaseResponse;
import com.renrenix.fram.net.Response.CouponsResponse;
import com.renrenix.fram.net.Response.GetPayMoneyResponse;
import com.renrenix.fram.net.Response.HistoryStationResponse;
import com.renrenix.fram.net.Response.SearchCabinetResponse;
import com.renrenix.fram.net.Response.SelectCouponEvent;
import com.renrenix.fram.net.Response.ShoppingCartListResponse;
import com.renrenix.fram.net.Response.SubmitOrderResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.BaseActivity;
import com.renrenix.fram.ui.me.CouponsListActivity;
import com.renrenix.fram.ui.me.RechargeActivity;
import com.renrenix.fram.ui.shoppingcart.GoodsListActivity;
import com.renrenix.fram.util.LocationHelper;
import com.renrenix.fram.util.SharePreferenceUitls;
import com.renrenix.fram.util.StringUtil;
import com.renrenix.fram.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class SubmitOrderActivity extends BaseActivity {
    private View selectStationLayout;
    private View deliveryTimeLayout;
    private View selectCouponLayout;
    private TextView submitOrderText;

    private TextView selectCouponText, couponPriceText, actualPriceText, balanceText,
            fightPriceText, stationAddressText, priceAccountDescText, totalPriceText, rechargeText;

    private TextView stationNameText;
    private TextView selectTimeText;

    private TextView couponSizeText;
    /**
     * First station returned by the history request; used only when the user has not picked a
     * station, so mStation takes priority over it.
     */
    private HistoryStationResponse.ResultEntity.DataEntity stationInfo;

    /**
     * Station picked through SelectStationEvent; when set, it wins over stationInfo in both
     * initStationInfo and submitOrder.
     */
    private SearchCabinetResponse.Station mStation;

    /**
     * Set together with mSectionTime by SelectTimeEvent; submitOrder needs both to be non-null and
     * non-empty.
     */
    private String mDate;
    private String mSectionTime;
    /**
     * Coupon in use, or null for none; its id is sent as a string to getPayMoney and submitOrder.
     */
    private CouponsResponse.ResultEntity.DataEntity mCoupon;
    private EditText remarkEdit;
    /**
     * False until a quote succeeds, then true exactly when total_money is at most the balance: a
     * total of 30 with a balance of 25 gives false, and 25 against 25 gives true.
     */
    private boolean enoughPay;
    private RecyclerViewAdapter adapter;
    private RecyclerView goodsRecycler;
    private List<ShoppingCartListResponse.CartsEntity> cartsEntities;
    /**
     * Serialized form of cartsEntities, rebuilt whenever the list changes; submitOrder sends it
     * and checkCoupon validates against it.
     */
    private String goodsListString;
    /**
     * totalPrice and count come from the intent as strings and are used only for display.
     */
    private String totalPrice;
    private String count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the activity subscribed while the
        // selection screens are on top, which is how their choices reach onEvent.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_submit_order);
        // The order matters: checkData fills cartsEntities and totalPrice, initView reads them for
        // the adapter and price texts, and initData's requests write into the views.
        checkData();
        initView();
        initData();

    }

    /**
     * Reads the "price", "count" and "list" extras written by actionStart; an empty or missing
     * list shows a toast and finishes the screen.
     */
    private void checkData() {
        Bundle bundle = getIntent().getExtras();
        totalPrice = bundle.getString("price");
        count = bundle.getString("count");
        cartsEntities = (List<ShoppingCartListResponse.CartsEntity>) bundle.getSerializable("list");
        if (cartsEntities == null || cartsEntities.size() < 1) {
            ViewUtil.showToast("数据异常");
            finish();
        }
        goodsListString = ShoppingCartListResponse.CartsEntity.listToString(cartsEntities);

    }

    private void initView() {
        setTitle("订单结算");
        remarkEdit = (EditText) findViewById(R.id.remarkEdit);
        deliveryTimeLayout = findViewById(R.id.deliveryTimeLayout);
        deliveryTimeLayout.setOnClickListener(this);
        selectCouponLayout = findViewById(R.id.selectCouponLayout);
        selectCouponLayout.setOnClickListener(this);
        submitOrderText = (TextView) findViewById(R.id.submitOrderText);
        submitOrderText.setOnClickListener(this);
        selectStationLayout = findViewById(R.id.selectStationLayout);
        selectStationLayout.setOnClickListener(this);
        rechargeText = (TextView) findViewById(R.id.rechargeText);
        rechargeText.setOnClickListener(this);
        selectCouponText = (TextView) findViewById(R.id.selectCouponText);
        couponPriceText = (TextView) findViewById(R.id.couponPriceText);
        fightPriceText = (TextView) findViewById(R.id.fightPriceText);
        actualPriceText = (TextView) findViewById(R.id.actualPriceText);
        stationNameText = (TextView) findViewById(R.id.stationNameText);
        stationAddressText = (TextView) findViewById(R.id.stationAddressText);
        selectTimeText = (TextView) findViewById(R.id.selectTimeText);
        couponSizeText = (TextView) findViewById(R.id.couponSizeText);
        priceAccountDescText = (TextView) findViewById(R.id.priceAccountDescText);
        priceAccountDescText.setOnClickListener(this);
        // Shows the price and count as passed in until a GoodsRefreshEvent replaces them.
        priceAccountDescText.setText("￥" + totalPrice + "\n共" + count + "件");
        totalPriceText = (TextView) findViewById(R.id.totalPriceText);
        totalPriceText.setText("￥" + totalPrice);
        balanceText = (TextView) findViewById(R.id.balanceText);
        // Shows the stored balance until the first quote overwrites it with the server's figure.
        balanceText.setText("￥" + SharePreferenceUitls.getBalance());
        goodsRecycler = (RecyclerView) findViewById(R.id.goodsRecycler);
        // The adapter holds the same list object as cartsEntities, so later in-place edits only
        // need notifyDataSetChanged.
        adapter = new RecyclerViewAdapter(this, cartsEntities);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        goodsRecycler.setLayoutManager(linearLayoutManager);
        goodsRecycler.setAdapter(adapter);
    }

    private void initData() {
        LocationHelper.onCreate();
        getCouponSize();
        initStationInfo();
        // The first quote is requested without a coupon.
        getPayMoney(null);
    }

    /**
     * Requests a quote for the current cartsEntities with the given coupon id, or with none when
     * it is null. On success it fills five price texts and recomputes enoughPay. A null result or
     * a network error leaves the views and enoughPay as they were.
     */
    public void getPayMoney(String couponId) {
        mDialogHelper.show();
        RequestClient.getPayMoney(SharePreferenceUitls.getAccessToken(), couponId, cartsEntities, new
                VolleyRequestListener<GetPayMoneyResponse>() {
                    @Override
                    public void onSuccess(GetPayMoneyResponse response) throws IOException {
                        mDialogHelper.dismiss();
                        if (response.result != null) {
                            balanceText.setText("￥" + response.result.balance);
                            totalPriceText.setText("￥" + response.result.goods_money);
                            couponPriceText.setText(StringUtil.getMoneyDesc(response.result.discount_money));
                            actualPriceText.setText(StringUtil.getMoneyDesc(response.result.total_money));
                            fightPriceText.setText(StringUtil.getMoneyDesc(response.result.freight));
                            if (response.result.total_money > response.result.balance) {
                                enoughPay = false;
                            } else {
                                enoughPay = true;
                            }
                        }
                    }

                    @Override
                    public void onNetError(VolleyError error) {
                        mDialogHelper.dismiss();
                        HttpUtil.showErrorToast(error);
                    }

                }, this);
    }

    private void initStationInfo() {
        if (mStation != null) {
            stationAddressText.setText(mStation.address);
            stationNameText.setText(mStation.station_name);
        } else {
            // No station chosen yet, so the history list is fetched. If it comes back empty, both
            // station fields stay null and submitOrder refuses with a toast.
            RequestClient.historyStation(new VolleyRequestListener<HistoryStationResponse>() {
                @Override
                public void onSuccess(HistoryStationResponse response) throws IOException {
                    if (response != null && response.result != null && response.result.data.size() > 0) {
                        stationInfo = response.result.data.get(0);
                        stationAddressText.setText(stationInfo.address);
                        stationNameText.setText(stationInfo.station_name);
                    }
                }

                @Override
                public void onNetError(VolleyError error) {
                    HttpUtil.showErrorToast(error);
                }
            }, this);
        }
    }

    /**
     * With both time parts non-empty it shows "date section" on a linen background; otherwise it
     * shows the placeholder on white, so a partial choice counts as none.
     */
    private void initSelectTime() {
        if (mDate == null || mSectionTime == null || "".equals(mDate) || "".equals(mSectionTime)) {
            selectTimeText.setText(R.string.select_time_desc);
            deliveryTimeLayout.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            selectTimeText.setText(mDate + " " + mSectionTime);
            deliveryTimeLayout.setBackgroundColor(getResources().getColor(R.color.linen));
        }
    }

    /**
     * Every coupon change, including clearing it, triggers a fresh quote so that enoughPay and the
     * totals match the coupon.
     */
    private void initCoupon() {
        if (mCoupon != null) {
            selectCouponText.setText(mCoupon.title);
            getPayMoney("" + mCoupon.id);
        } else {
            selectCouponText.setText(R.string.un_use);
            getPayMoney(null);
        }
    }

    /**
     * Only result.total is read, to show how many coupons the user has; errors are ignored, so the
     * text keeps its layout default.
     */
    private void getCouponSize() {
        RequestClient.couponsList(SharePreferenceUitls.getAccessToken(), 1, 1, new VolleyRequestListener<CouponsResponse>() {
            @Override
            public void onSuccess(CouponsResponse response) throws IOException {
                if (response.result != null) {
                    couponSizeText.setText("已有" + response.result.total + "张");
                }
            }

            @Override
            public void onNetError(VolleyError error) {

            }

        }, this);
    }

    /**
     * Checks run in a fixed order: station, delivery time, goods and then balance. The first
     * failure shows its toast, and nothing is sent.
     */
    private void submitOrder() {
        if (mStation == null && stationInfo == null) {
            ViewUtil.showToast("请选择站点");
        } else if (mDate == null || mDate.equals("") || mSectionTime == null || mSectionTime.equals("")) {
            ViewUtil.showToast("请选择配送时间");
        } else if (goodsListString == null || "".equals(goodsListString)) {
            ViewUtil.showToast("商品不能为空");
        } else {
            if (!enoughPay) {
                ViewUtil.showToast("余额不足，请先充值！");
            } else {
                String remark = remarkEdit.getText().toString();
                mDialogHelper.show();
                // The station id falls back to stationInfo only when mStation is null; at least
                // one of them is non-null once the first check has passed.
                int stationId = 0;
                if (mStation != null) {
                    stationId = mStation.station_id;
                } else {
                    if (mStation == null) {
                        stationId = stationInfo.station_id;
                    }
                }
                // The coupon id is null when no coupon is used; every id is sent as a string.
                RequestClient.submitOrder(mCoupon == null ? null : mCoupon.id + "", mDate, mSectionTime, goodsListString, remark,
                        stationId + "", new VolleyRequestListener<SubmitOrderResponse>() {
                            @Override
                            public void onSuccess(SubmitOrderResponse response) throws IOException {
                                mDialogHelper.dismiss();
                                ViewUtil.showToast("下单成功");
                                // CartStateChangeEvent tells other subscribers that the cart
                                // changed; the success screen then gets the order id, frozen funds
                                // and order number, and this screen closes.
                                EventBus.getDefault().post(new CartStateChangeEvent());
                                OrderSuccessActivity.actionStart(SubmitOrderActivity.this, response.result.order_id,
                                        response.result.frozen_funds, response.result.order_sn);
                                finish();
                            }

                            @Override
                            public void onNetError(VolleyError error) {
                                mDialogHelper.dismiss();
                                HttpUtil.showErrorToast(error);
                            }

                        }, this);
            }
        }
    }

    /**
     * Checks the coupon against the given goods list. Success posts SelectCouponEvent with the
     * item, failure posts it with null. Both come back to onEvent and then initCoupon, so the
     * coupon is either kept or cleared and a new quote follows.
     */
    public void checkCoupon(String list, final CouponsResponse.ResultEntity.DataEntity item) {
        mDialogHelper.show();
        RequestClient.checkCoupon(SharePreferenceUitls.getAccessToken(), item.id + "", list, new VolleyRequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) throws IOException {
                mDialogHelper.dismiss();
                EventBus.getDefault().post(new SelectCouponEvent(item));
            }

            @Override
            public void onNetError(VolleyError error) {
                mDialogHelper.dismiss();
                EventBus.getDefault().post(new SelectCouponEvent(null));
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each target except submit opens another screen whose result returns here as an event;
        // the coupon list receives the serialized cart so it can judge which coupons apply.
        switch (v.getId()) {
            case R.id.selectStationLayout:
                SelectStationActivity.actionStart(this);
                break;
            case R.id.priceAccountDescText:
                GoodsListActivity.actionStart(this);
                break;
            case R.id.deliveryTimeLayout:
                SelectDeliveryTimeActivity.actionStart(this);
                break;
            case R.id.selectCouponLayout:
                CouponsListActivity.actionStart(this, CouponsListActivity.SELECT_COUPON, ShoppingCartListResponse.CartsEntity.listToString(cartsEntities));
                break;
            case R.id.rechargeText:
                RechargeActivity.actionStart(this);
                break;
            case R.id.submitOrderText:
                submitOrder();
                break;
        }
    }


    /**
     * Single bus entry point, dispatched by event type; every branch updates a field first and
     * then refreshes the views that depend on it.
     */
    public void onEvent(Event event) {
        if (event instanceof SelectStationEvent) {
            mStation = ((SelectStationEvent) event).station;
            initStationInfo();
        } else if (event instanceof SelectTimeEvent) {
            mDate = ((SelectTimeEvent) event).date;
            mSectionTime = ((SelectTimeEvent) event).sectionTime;
            initSelectTime();
        } else if (event instanceof RefreshAccountEvent) {
            // The balance changed (a recharge), so the order is quoted again and enoughPay follows
            // the new balance.
            balanceText.setText("￥" + SharePreferenceUitls.getBalance());
            getPayMoney(mCoupon == null ? null : "" + mCoupon.id);
        } else if (event instanceof SelectCouponEvent) {
            mCoupon = ((SelectCouponEvent) event).item;
            initCoupon();
        } else if (event instanceof GoodsRefreshEvent) {
            // Replaces the list contents in place so the adapter's reference stays valid. It then
            // rebuilds goodsListString before any request uses it. A chosen coupon is revalidated
            // against the new goods, and the quote follows from the resulting SelectCouponEvent;
            // without a coupon, the quote is requested directly.
            if (((GoodsRefreshEvent) event).list != null) {
                cartsEntities.clear();
                cartsEntities.addAll(((GoodsRefreshEvent) event).list);
                adapter.notifyDataSetChanged();
                goodsListString = ShoppingCartListResponse.CartsEntity.listToString(cartsEntities);
                priceAccountDescText.setText("￥" + ((GoodsRefreshEvent) event).price + "\n共" + ((GoodsRefreshEvent) event).count + "件");
                if (mCoupon != null) {
                    checkCoupon(goodsListString, mCoupon);
                } else {
                    getPayMoney(null);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching a destroyed activity whose views are gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The list is cast to Serializable, so an implementation that is not serializable throws a
     * ClassCastException here. The extra keys must match those read in checkData.
     */
    public static void actionStart(Context context, List<ShoppingCartListResponse.CartsEntity> list,
                                   String price, String count) {
        Intent intent = new Intent(context, SubmitOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", (Serializable) list);
        bundle.putString("price", price);
        bundle.putString("count", count);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
