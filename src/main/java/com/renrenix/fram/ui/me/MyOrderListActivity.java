/*
 * Shows the signed-in user's orders in a pull-to-refresh list that four tabs filter by status, and
 * gives each row an action to cancel, collect or delete that order. onCreate registers with
 * EventBus and calls findView, which builds the tabs and the row adapter and then starts the first
 * load. initData fetches one page for the current tab's filter and merges it into the shared
 * orders list that the adapter renders. A tab change, a successful cancel or delete, and an
 * OptionOrderEvent each reload the list through ptrFrameLayout.autoRefresh(). The EventBus
 * registration made in onCreate is undone in onDestroy.
 */
package com.renrenix.fram.ui.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalvino.libraries.adapter.CommonAdapter;
import com.jalvino.libraries.adapter.ViewHolder;
import com.renrenix.fram.R;
import com.renrenix.fram.config.Constant;
import com.renrenix.fram.custom.SimpleGridView;
import com.renrenix.fram.events.Event;
import com.renrenix.fram.events.OptionOrderEvent;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.BaseResponse;
import com.renrenix.fram.net.Response.OrderListResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.BaseListActivity;
import com.renrenix.fram.util.SharePreferenceUitls;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyOrderListActivity extends BaseListActivity implements TabLayout.OnTabSelectedListener, AdapterView.OnItemClickListener {

    private TabLayout tabLayout;

    /**
     * These values become the tabs' tags and are passed unchanged to RequestClient.orderList as
     * the status filter.
     */
    private static final int ALL_LIST = 100;
    private static final int WAIT_SEND = 2;
    private static final int WAIT_GAT = 3;
    private static final int HAVE_FINISH = 4;

    /**
     * Written by onTabSelected and read by initData. The listener is attached only after the tabs
     * are added, so the first load uses this default rather than a value from a tab event.
     */
    private int selectedTab = ALL_LIST;

    private CommonAdapter<OrderListResponse.Order> mAdapter;

    /**
     * Filled in place by initData and shown by mAdapter. onItemClick looks up rows in it by
     * position, so row positions and list indexes must stay aligned.
     */
    private List<OrderListResponse.Order> orders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pairs with the unregister call in onDestroy; while registered, onEvent receives posted
        // events.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_myorder_list);
        // Must run after setContentView, because it looks up views from that layout.
        findView();
    }

    private void findView() {
        setTitle("我的订单");

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        TabLayout.Tab allList = tabLayout.newTab();
        allList.setText(R.string.allList);
        allList.setTag(ALL_LIST);

        TabLayout.Tab waitSend = tabLayout.newTab();
        waitSend.setText(R.string.waitSend);
        waitSend.setTag(WAIT_SEND);

        TabLayout.Tab waitGet = tabLayout.newTab();
        waitGet.setText(R.string.waitGet);
        waitGet.setTag(WAIT_GAT);

        TabLayout.Tab haveFinish = tabLayout.newTab();
        haveFinish.setText(R.string.haveFinish);
        haveFinish.setTag(HAVE_FINISH);

        // The order of addTab calls sets the order of the tabs on screen.
        tabLayout.addTab(allList);
        tabLayout.addTab(waitSend);
        tabLayout.addTab(waitGet);
        tabLayout.addTab(haveFinish);
        tabLayout.setOnTabSelectedListener(this);

        // convertView runs for each visible row and fills it from that row's order.
        mAdapter = new CommonAdapter<OrderListResponse.Order>(this, orders, R.layout.item_my_order) {

            @Override
            public void convertView(ViewHolder viewHolder, final OrderListResponse.Order item, int position) {
                viewHolder.setTextView(R.id.oderSnText, item.getOrderSn());
                viewHolder.setTextView(R.id.statusText, item.getOrderStatus());
                viewHolder.setTextView(R.id.paidMoneyText, item.getPaidMoney());
                viewHolder.setTextView(R.id.createTimeText, item.getCreateTime());
                viewHolder.setTextView(R.id.deliveryTimeText, item.getDeliveryTime());

                TextView optionText = viewHolder.getView(R.id.optionText);

                // Picks the row's action from the status. Pending delivery can be cancelled,
                // pending take opens the collection screen, and every other status gets delete.
                // The click listener is replaced on every bind, so a reused row view never keeps
                // the action of the order it showed before.
                switch (item.order_status) {
                    case Constant.ORDER_STATUS_Pending_Delivery:
                        optionText.setText("取消订单");
                        optionText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AlertDialog.Builder(MyOrderListActivity.this)
                                        .setTitle("提示")
                                        .setMessage("是否取消订单")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The progress dialog stays up until one of the two
                                                // callbacks dismisses it. On success, the list
                                                // reloads to show the cancelled order's new state.
                                                mDialogHelper.show();
                                                RequestClient.orderCancel(SharePreferenceUitls.getAccessToken(), item.id, new VolleyRequestListener<BaseResponse>() {
                                                    @Override
                                                    public void onSuccess(BaseResponse response) throws IOException {
                                                        mDialogHelper.dismiss();
                                                        ptrFrameLayout.autoRefresh();
                                                    }

                                                    @Override
                                                    public void onNetError(VolleyError error) {
                                                        mDialogHelper.dismiss();
                                                        HttpUtil.showErrorToast(error);
                                                    }
                                                }, MyOrderListActivity.this);
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .show();
                            }
                        });
                        break;
                    case Constant.ORDER_STATUS_Pending_Take:
                        optionText.setText("我要取菜");
                        optionText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes this order's validate_code and qr_url to the collection
                                // screen.
                                GetFoodActivity.actionStart(MyOrderListActivity.this, item.validate_code, item.qr_url);
                            }
                        });
                        break;
                    default:
                        optionText.setText("删除订单");
                        optionText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AlertDialog.Builder(MyOrderListActivity.this)
                                        .setTitle("提示")
                                        .setMessage("是否删除订单")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Same flow as cancel: show the dialog, call the
                                                // server, then reload on success or show a toast on
                                                // failure.
                                                mDialogHelper.show();
                                                RequestClient.orderDelete(SharePreferenceUitls.getAccessToken(), item.id, new VolleyRequestListener<BaseResponse>() {
                                                    @Override
                                                    public void onSuccess(BaseResponse response) throws IOException {
                                                        mDialogHelper.dismiss();
                                                        ptrFrameLayout.autoRefresh();
                                                    }

                                                    @Override
                                                    public void onNetError(VolleyError error) {
                                                        mDialogHelper.dismiss();
                                                        HttpUtil.showErrorToast(error);
                                                    }
                                                }, MyOrderListActivity.this);
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .show();
                            }
                        });
                        break;
                }

                SimpleGridView simpleGridView = viewHolder.getView(R.id.goodsSimpleGrid);
                // Clears goods views left from an earlier bind of this row view. When goods is
                // null the grid stays empty.
                simpleGridView.removeAllViews();

                if (item.goods != null) {
                    SimpleGridView.SimpleGridViewAdapter adapter = new SimpleGridView.SimpleGridViewAdapter(MyOrderListActivity.this, item.goods) {
                        @Override
                        public View getView(int position) {

                            // Reads from the goods of the order captured by this row (item),
                            // indexed by the position the grid passes in.
                            OrderListResponse.Goods goods = item.goods.get(position);
                            View view = mInflater.inflate(R.layout.item_goods_detail, null);
                            ImageView imageView = (ImageView) view.findViewById(R.id.goodsImage);
                            HttpUtil.LoaderImage(goods.thumb, imageView);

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
                    simpleGridView.setAdapter(adapter);
                }
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // Shows the dialog before the first refresh. initData's callbacks dismiss it whether the
        // request succeeds or fails.
        mDialogHelper.show();
        ptrFrameLayout.autoRefresh();
    }

    @Override
    protected void initData(final RequestCallback listener) {
        // Requests page mPage of size mPageSize with the current tab's filter, using the stored
        // access token.
        RequestClient.orderList(SharePreferenceUitls.getAccessToken(),
                selectedTab, mPage, mPageSize, new VolleyRequestListener<OrderListResponse>()

        {
            @Override
            public void onSuccess(OrderListResponse orderListResponse) throws IOException {
                mDialogHelper.dismiss();
                // Page 1 means a fresh load, so old rows are dropped first. Later pages append: a
                // page 1 of 10 orders followed by a page 2 of 10 leaves 20 rows.
                if (mPage == 1) {
                    orders.clear();
                }
                orders.addAll(orderListResponse.result.list);
                mAdapter.notifyDataSetChanged();
                // Stores the server's paging values in the inherited mTotalPage and mCurrentPage,
                // then tells the caller the load succeeded.
                mTotalPage = orderListResponse.result.total_pages;
                mCurrentPage = orderListResponse.result.page;
                listener.success();
            }

            @Override
            public void onNetError(VolleyError error) {
                // On failure the current rows are left unchanged; the caller is told through
                // listener.fail().
                mDialogHelper.dismiss();
                HttpUtil.showErrorToast(error);
                listener.fail();
            }
        }, MyOrderListActivity.this

        );
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Unboxes the Integer tag set in findView, then reloads so that initData sends the new
        // filter.
        selectedTab = (int) tab.getTag();
        ptrFrameLayout.autoRefresh();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Tapping the tab that is already selected does nothing and does not reload.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Starts this screen; no extras are needed because it reads the access token itself.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MyOrderListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail screen for the tapped order's id.
        OrderListResponse.Order order = orders.get(position);
        OrderDetailActivity.actionStart(this, order.id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps EventBus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every Event posted to the default bus, but only OptionOrderEvent triggers a reload.
     * The null check skips the reload when ptrFrameLayout is not yet available.
     */
    public void onEvent(Event event) {
        if (event instanceof OptionOrderEvent) {
            if (ptrFrameLayout != null) {
                ptrFrameLayout.autoRefresh();
            }
        }
    }
}
