/*
 * Shows one order fetched by id: initView builds a ListView whose single header holds every order
 * field and a goods grid, then initData requests the order and initUi fills that header once the
 * response arrives. initUi also picks the action button's behaviour from the order status: cancel
 * with confirmation, open the pick-up screen, or delete with confirmation. Cancel and delete both
 * close the screen and post an OptionOrderEvent on success. The two tabs swap between the detail
 * and status sections of the header. The status tab moves the server's track list, which initUi
 * stores in actualTracks, into the list rows, and the detail tab clears those rows.
 */
package com.renrenix.fram.ui.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalvino.libraries.adapter.CommonAdapter;
import com.jalvino.libraries.adapter.ViewHolder;
import com.renrenix.fram.R;
import com.renrenix.fram.config.Constant;
import com.renrenix.fram.custom.SimpleGridView;
import com.renrenix.fram.events.OptionOrderEvent;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.BaseResponse;
import com.renrenix.fram.net.Response.OrderDetailResponse;
import com.renrenix.fram.net.Response.OrderListResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.BaseActivity;
import com.renrenix.fram.util.SharePreferenceUitls;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    /**
     * Tab tags stored with setTag in initView and compared in onTabSelected to tell the two tabs
     * apart.
     */
    private static final int SELECTED_ORDER_DETAIL = 1;
    private static final int SELECTED_ORDER_STATUS = 2;

    private TabLayout tabLayout;
    private LinearLayout orderDetailLayout, currentStatusLayout;

    private TextView stationNameText, statusText, optionText,trackStatusText;
    private TextView consigneeText, deliveryTypeText, codeText, orderPriceText, payNameText;
    private TextView remarkText, nameText, numberText, unitText, priceText, actualPriceText,
            actualWeightText, totalPriceText, freightText, couponPriceText, paidMoneyText, addressText;
    private TextView trackDateText, trackDescText, oderSnText;

    private SimpleGridView goodsSimpleGrid;
    private SimpleGridView.SimpleGridViewAdapter mGoodsAdapter;
    /**
     * Backing list handed to the goods grid adapter; initUi clears and refills it in place so the
     * adapter keeps reading the same list object.
     */
    private List<OrderListResponse.Goods> goodsList = new ArrayList<>();

    private ListView listView;

    private CommonAdapter<OrderDetailResponse.Track> adapter;
    /**
     * List the ListView adapter actually reads; it is empty on the detail tab and holds all tracks
     * except the first on the status tab.
     */
    private List<OrderDetailResponse.Track> tracks = new ArrayList<OrderDetailResponse.Track>();
    /**
     * Full track list from the last response. It is replaced wholesale in initUi and only copied
     * into tracks by initTracks.
     */
    private List<OrderDetailResponse.Track> actualTracks = new ArrayList<>();

    private int orderId;

    /**
     * Set only in initUi and read later by the action button's click listeners for the id,
     * validate code and QR url.
     */
    private OrderDetailResponse.Order mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oder_detail);
        // Falls back to 0 when the extra is missing; actionStart always puts it.
        orderId = getIntent().getIntExtra("orderId", 0);
        // Views must exist before initData, because the request callback writes straight into the
        // header's TextViews and grid.
        initView();
        initData();
    }

    private void initView() {
        setTitle("订单详情");

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("订单详情");
        tab.setTag(SELECTED_ORDER_DETAIL);
        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText("订单状态");
        tab2.setTag(SELECTED_ORDER_STATUS);
        tabLayout.addTab(tab);
        tabLayout.addTab(tab2);
        // The listener is attached after both tabs are added, so the automatic selection of the
        // first tab does not reach onTabSelected. That is why the starting visibility of the two
        // header sections is set by hand further down.
        tabLayout.setOnTabSelectedListener(this);


        optionText = (TextView) findViewById(R.id.optionText);
        // Temporary listener; initUi replaces it with a status-specific one once an order arrives,
        // and keeps this one if the response carries no order.
        optionText.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);

        // Every order field lives in this header, so the detail and status sections scroll
        // together with the track rows beneath them.
        View headerView = mInflater.inflate(R.layout.header_order_detail, null);
        orderDetailLayout = (LinearLayout) headerView.findViewById(R.id.orderDetailLayout);
        currentStatusLayout = (LinearLayout) headerView.findViewById(R.id.currentStatusLayout);

        stationNameText = (TextView) headerView.findViewById(R.id.stationNameText);
        statusText = (TextView) headerView.findViewById(R.id.statusText);
        oderSnText = (TextView) headerView.findViewById(R.id.oderSnText);
        consigneeText = (TextView) headerView.findViewById(R.id.consigneeText);
        deliveryTypeText = (TextView) headerView.findViewById(R.id.deliveryTypeText);
        codeText = (TextView) headerView.findViewById(R.id.codeText);
        orderPriceText = (TextView) headerView.findViewById(R.id.orderPriceText);
        payNameText = (TextView) headerView.findViewById(R.id.payNameText);
        remarkText = (TextView) headerView.findViewById(R.id.remarkText);
        nameText = (TextView) headerView.findViewById(R.id.nameText);
        numberText = (TextView) headerView.findViewById(R.id.numberText);
        unitText = (TextView) headerView.findViewById(R.id.unitText);
        priceText = (TextView) headerView.findViewById(R.id.priceText);
        actualPriceText = (TextView) headerView.findViewById(R.id.actualPriceText);
        actualWeightText = (TextView) headerView.findViewById(R.id.actualWeightText);
        totalPriceText = (TextView) headerView.findViewById(R.id.totalPriceText);
        freightText = (TextView) headerView.findViewById(R.id.freightText);
        couponPriceText = (TextView) headerView.findViewById(R.id.couponPriceText);
        paidMoneyText = (TextView) headerView.findViewById(R.id.paidMoneyText);
        addressText = (TextView) headerView.findViewById(R.id.addressText);
        trackDateText = (TextView) headerView.findViewById(R.id.trackDateText);
        trackDescText = (TextView) headerView.findViewById(R.id.trackDescText);
        trackStatusText= (TextView) headerView.findViewById(R.id.trackStatusText);

        goodsSimpleGrid = (SimpleGridView) headerView.findViewById(R.id.goodsSimpleGrid);
        // Clears any children the grid already has before its adapter is attached.
        goodsSimpleGrid.removeAllViews();
        mGoodsAdapter=new SimpleGridView.SimpleGridViewAdapter(this, goodsList) {
            @Override
            public View getView(int position) {
                // Each call inflates a new row from goodsList at that position; no view is
                // recycled.
                final OrderListResponse.Goods goods = goodsList.get(position);
                View view = mInflater.inflate(R.layout.item_goods_detail, null);
                ImageView goodsImage = (ImageView) view.findViewById(R.id.goodsImage);
                HttpUtil.LoaderImage(goods.thumb, goodsImage);//图片

                TextView nameText = (TextView) view.findViewById(R.id.nameText);
                TextView numberText = (TextView) view.findViewById(R.id.numberText);
                TextView unitText = (TextView) view.findViewById(R.id.unitText);
                TextView priceText = (TextView) view.findViewById(R.id.priceText);
                TextView actualPriceText = (TextView) view.findViewById(R.id.actualPriceText);
                TextView actualWeightText = (TextView) view.findViewById(R.id.actualWeightText);
                unitText.setText(goods.getUnit());
                priceText.setText(goods.getPrice());
                actualPriceText.setText(goods.getActualPrice());
                actualWeightText.setText(goods.getActualWeight());
                nameText.setText(goods.name);
                numberText.setText(goods.getQuantity());
                return view;
            }
        };

        goodsSimpleGrid.setAdapter(mGoodsAdapter);

        orderDetailLayout.setVisibility(View.VISIBLE);
        currentStatusLayout.setVisibility(View.GONE);

        // Added before setAdapter, which older Android releases require for header views.
        listView.addHeaderView(headerView);

        //listView adapter
        adapter = new CommonAdapter<OrderDetailResponse.Track>(this, tracks, R.layout.item_order_status) {
            @Override
            public void convertView(ViewHolder viewHolder, OrderDetailResponse.Track item, int position) {
                // Date and time are joined with a newline so they show on two lines in one
                // TextView.
                viewHolder.setTextView(R.id.dateText, item.create_date + "\n" + item.create_time);
                viewHolder.setTextView(R.id.descText, item.desc);
                viewHolder.setTextView(R.id.statusText, item.status_name);
            }
        };

        listView.setAdapter(adapter);
    }

    private void initData() {
        // The progress dialog is dismissed in both callbacks, so it closes whether the request
        // succeeds or fails at network level.
        mDialogHelper.show();
        RequestClient.orderDetail(SharePreferenceUitls.getAccessToken(), orderId, new VolleyRequestListener<OrderDetailResponse>() {
            @Override
            public void onSuccess(OrderDetailResponse response) throws IOException {
                mDialogHelper.dismiss();
                initUi(response);
            }

            @Override
            public void onNetError(VolleyError error) {
                mDialogHelper.dismiss();
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    private void initUi(OrderDetailResponse response) {
        // If result or order is null, no field is filled and the button keeps its earlier
        // listener. The tracks are still read below, because that check is separate.
        if (response.result != null && response.result.order != null) {
            mOrder = response.result.order;
            stationNameText.setText(mOrder.station_name);
            statusText.setText(mOrder.order_status_name);
            consigneeText.setText(mOrder.consignee);
            addressText.setText(mOrder.address);
            codeText.setText(mOrder.validate_code);
            // The order price field and the paid money field both show getPaidMoney.
            orderPriceText.setText(mOrder.getPaidMoney());
            totalPriceText.setText(mOrder.getTotalPrice());
            freightText.setText(mOrder.getFreight());
            couponPriceText.setText(mOrder.getCouponPrice());
            paidMoneyText.setText(mOrder.getPaidMoney());
            oderSnText.setText(mOrder.getOrderSn());
            // A null goods list leaves the grid's previous contents in place rather than clearing
            // it.
            if (response.result.order.goods != null) {
                goodsList.clear();
                goodsList.addAll(response.result.order.goods);
                // The grid is told to rebuild from the refilled goodsList; without this the new
                // goods would not appear.
                goodsSimpleGrid.notifyChange();
            }
            // The status picks one of three behaviours for the single action button. Any status
            // other than the two named constants falls to the delete branch.
            switch (mOrder.order_status) {
                case Constant.ORDER_STATUS_Pending_Delivery://取消订单
                    optionText.setText("取消订单");
                    optionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog.Builder(OrderDetailActivity.this).setTitle("提示").setMessage("是否取消订单")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mDialogHelper.show();
                                            // Uses mOrder.id from the response rather than the
                                            // orderId extra.
                                            RequestClient.orderCancel(SharePreferenceUitls.getAccessToken(),
                                                    mOrder.id, new VolleyRequestListener<BaseResponse>() {
                                                        @Override
                                                        public void onSuccess(BaseResponse response) throws IOException {
                                                            mDialogHelper.dismiss();
                                                            // The screen closes first, then the event is posted
                                                            // so any EventBus subscriber for OptionOrderEvent
                                                            // can react to the changed order.
                                                            finish();
                                                            EventBus.getDefault().post(new OptionOrderEvent());

                                                        }

                                                        @Override
                                                        public void onNetError(VolleyError error) {
                                                            mDialogHelper.dismiss();
                                                            HttpUtil.showErrorToast(error);
                                                        }
                                                    }, OrderDetailActivity.this);
                                        }
                                    }).setNegativeButton("取消", null).show();
                        }
                    });
                    break;
                case Constant.ORDER_STATUS_Pending_Take:
                    optionText.setText("我要取菜");
                    optionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the order's validate code and QR url to the pick-up screen;
                            // nothing is sent to the server here.
                            GetFoodActivity.actionStart(OrderDetailActivity.this, mOrder.validate_code, mOrder.qr_url);
                        }
                    });
                    break;
                default:
                    optionText.setText("删除订单");
                    optionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog.Builder(OrderDetailActivity.this).setTitle("提示").setMessage("是否删除订单")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mDialogHelper.show();
                                            // Same confirm, request and close pattern as the
                                            // cancel branch, but calls orderDelete.
                                            RequestClient.orderDelete(SharePreferenceUitls.getAccessToken(),
                                                    mOrder.id, new VolleyRequestListener<BaseResponse>() {
                                                        @Override
                                                        public void onSuccess(BaseResponse response) throws IOException {
                                                            mDialogHelper.dismiss();
                                                            finish();
                                                            EventBus.getDefault().post(new OptionOrderEvent());
                                                        }

                                                        @Override
                                                        public void onNetError(VolleyError error) {
                                                            mDialogHelper.dismiss();
                                                            HttpUtil.showErrorToast(error);
                                                        }
                                                    }, OrderDetailActivity.this);
                                        }
                                    }).setNegativeButton("取消", null).show();
                        }
                    });

                    break;
            }
        }
        // Stored only, not shown. Rows appear when the status tab is selected. A null list keeps
        // whatever actualTracks already held, which starts empty.
        if (response.result != null && response.result.list != null)
            actualTracks = response.result.list;
    }

    /**
     * On show, the newest-first track at index 0 goes into the header's current-status fields and
     * the rest become rows. For example, 3 tracks give 1 header entry and 2 rows. With no tracks,
     * nothing changes, so the header fields keep their layout defaults and the rows stay as the
     * last call left them. On hide, the rows are cleared so the detail tab shows only the header.
     */
    public void initTracks(boolean isShow) {
        if (isShow) {//显示状态
            if (actualTracks.size()>0){
                OrderDetailResponse.Track track = actualTracks.get(0);
                trackDateText.setText(track.getDate());
                trackDescText.setText(track.desc);
                trackStatusText.setText(track.status_name);
                tracks.clear();
                tracks.addAll(actualTracks);
                // Removes by index 0, the track already shown in the header, so it is not listed
                // twice.
                tracks.remove(0);
                adapter.notifyDataSetChanged();
            }
        } else {
            tracks.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Both tabs were tagged with Integer values in initView, so the cast holds for every tab
        // in this layout.
        if ((Integer) tab.getTag() == SELECTED_ORDER_DETAIL) {
            orderDetailLayout.setVisibility(View.VISIBLE);
            currentStatusLayout.setVisibility(View.GONE);
            // Rows are cleared whenever the detail tab is chosen and rebuilt from actualTracks
            // each time the status tab is chosen.
            initTracks(false);
        } else {
            orderDetailLayout.setVisibility(View.GONE);
            currentStatusLayout.setVisibility(View.VISIBLE);
            initTracks(true);

        }
    }

    /**
     * Nothing to undo on unselect, because onTabSelected sets both sections' visibility
     * explicitly.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Reselecting a tab keeps the current view; the tracks are not reloaded.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Entry point for other screens; the id it puts is read back in onCreate under the same
     * "orderId" key.
     */
    public static void actionStart(Context context, int orderId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }


}
