/*
 * Lists the user's coupons one page at a time, and can also act as a picker. actionStart(context,
 * type, list) passes a mode and a list string through the intent. Only when the mode is
 * SELECT_COUPON are item taps handled: a tap sends the chosen coupon id and the list string to the
 * server for checking. If the check succeeds, a SelectCouponEvent carrying the coupon is posted on
 * EventBus and the activity finishes; if it fails, the activity stays open and shows a toast.
 */
package com.renrenix.fram.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.jalvino.libraries.adapter.CommonAdapter;
import com.jalvino.libraries.adapter.ViewHolder;
import com.renrenix.fram.R;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.BaseResponse;
import com.renrenix.fram.net.Response.CouponsResponse;
import com.renrenix.fram.net.Response.SelectCouponEvent;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.BaseListActivity;
import com.renrenix.fram.util.SharePreferenceUitls;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CouponsListActivity extends BaseListActivity implements AdapterView.OnItemClickListener {
    /**
     * When a caller passes this value as "type", selection is turned on; any other value,
     * including the default 0 used by the one-argument actionStart, shows the list for browsing
     * only.
     */
    public static final int SELECT_COUPON = 932;
    private List<CouponsResponse.ResultEntity.DataEntity> mData = new ArrayList<>();
    private CommonAdapter<CouponsResponse.ResultEntity.DataEntity> mAdapter;
    private int type;
    /**
     * Passed unchanged to checkCoupon each time a coupon is tapped.
     */
    private String listString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        type = getIntent().getIntExtra("type", 0);
        listString = getIntent().getStringExtra("list");
        findView();
    }

    private void findView() {
        setLayoutNoDate(R.mipmap.discount_empty, "没有优惠券", "多关注关注活动，优惠还是很多的哦~");
        setTitle("我的优惠券");

        mAdapter = new CommonAdapter<CouponsResponse.ResultEntity.DataEntity>(CouponsListActivity.this, mData, R.layout.item_coupon_list) {
            @Override
            public void convertView(ViewHolder viewHolder, CouponsResponse.ResultEntity.DataEntity item, final int position) {
                viewHolder.setTextView(R.id.couponPrice, "￥" + item.denomination);
                viewHolder.setTextView(R.id.useCondition, item.title);
                viewHolder.setTextView(R.id.useDuration, item.expire_time);
                viewHolder.setTextView(R.id.couponDesc, item.desc);
            }
        };
        listView.setAdapter(mAdapter);
        // Without this listener, taps on a row do nothing.
        if (type == SELECT_COUPON) {
            listView.setOnItemClickListener(this);
        }
        mDialogHelper.show();
        ptrFrameLayout.autoRefresh();
    }

    @Override
    protected void initData(final BaseListActivity.RequestCallback listener) {
        // The access token is read from shared preferences again on every page request.
        RequestClient.couponsList(SharePreferenceUitls.getAccessToken(), mPage, mPageSize, new VolleyRequestListener<CouponsResponse>() {
            @Override
            public void onSuccess(CouponsResponse response) throws IOException {
                mDialogHelper.dismiss();
                initUi(response);
                listener.success();
            }

            @Override
            public void onNetError(VolleyError error) {
                mDialogHelper.dismiss();
                listener.fail();
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    /**
     * Page 1 replaces the rows and any later page adds its rows at the end. If the list is still
     * empty after that, for example when page 1 returns no coupons, the refresh layout is hidden.
     */
    public void initUi(CouponsResponse response) {
        mTotalPage = response.result.total_pages;
        mCurrentPage = response.result.page;
        if (mPage == 1) {
            mData.clear();
        }
        mData.addAll(response.result.data);
        if (mData.size() == 0) {
            ptrFrameLayout.setVisibility(View.GONE);
        } else {
            ptrFrameLayout.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 检查优惠券
     */
    public void checkCoupon(String list, final CouponsResponse.ResultEntity.DataEntity item) {
        mDialogHelper.show();
        // The coupon id is turned into a string by appending it to an empty string.
        RequestClient.checkCoupon(SharePreferenceUitls.getAccessToken(), item.id + "", list, new VolleyRequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) throws IOException {
                mDialogHelper.dismiss();
                // The event is posted before finish, so subscribers receive the chosen coupon
                // while this screen is still closing.
                EventBus.getDefault().post(new SelectCouponEvent(item));
                finish();
            }

            @Override
            public void onNetError(VolleyError error) {
                mDialogHelper.dismiss();
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside mData are ignored, so a tap reported at index mData.size() does
        // nothing.
        if (position >= mData.size() || position < 0) {
            return;
        }
        CouponsResponse.ResultEntity.DataEntity item = mData.get(position);
        checkCoupon(listString, item);
    }

    public static void actionStart(Context context, int type, String list) {
        Intent intent = new Intent(context, CouponsListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("list", list);
        context.startActivity(intent);
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, CouponsListActivity.class);
        context.startActivity(intent);
    }
}
