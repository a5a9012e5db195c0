/*
 * Shows every product the user has marked as a favourite. Each row has a picture, a price, a unit
 * and a delete button. The list is fetched whole by initData, with no paging, and initUi replaces
 * its contents. Deleting a favourite or receiving a FavListChangeEvent from EventBus runs initData
 * again with the inherited listener. Tapping a row opens that product's detail screen.
 */
package com.renrenix.fram.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalvino.libraries.adapter.CommonAdapter;
import com.jalvino.libraries.adapter.ViewHolder;
import com.renrenix.fram.R;
import com.renrenix.fram.events.Event;
import com.renrenix.fram.events.FavListChangeEvent;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.BaseResponse;
import com.renrenix.fram.net.Response.FavListResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.BaseListActivity;
import com.renrenix.fram.ui.ProductDetailActivity;
import com.renrenix.fram.util.ApplicationUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FavouriteListActivity extends BaseListActivity implements AdapterView.OnItemClickListener {
    private List<FavListResponse.ResultEntity.DataEntity> mData = new ArrayList<>();
    private CommonAdapter<FavListResponse.ResultEntity.DataEntity> mAdapter;
    DecimalFormat df = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        findView();
        EventBus.getDefault().register(this);
    }

    private void findView() {
        setTitle("我的收藏");
        setLayoutNoDate(R.mipmap.logo_person, "您还没有收藏", "快去收藏吧");
        mAdapter = new CommonAdapter<FavListResponse.ResultEntity.DataEntity>(FavouriteListActivity.this, mData, R.layout.item_favourite_list) {
            @Override
            public void convertView(ViewHolder viewHolder, final FavListResponse.ResultEntity.DataEntity item, final int position) {
                ImageView favPic = viewHolder.getView(R.id.favPic);
                HttpUtil.LoaderImage(item.pic, favPic);
                viewHolder.setTextView(R.id.favName, item.goods_name);
                // The price goes through df, so 8 is shown as "￥8.00".
                viewHolder.setTextView(R.id.favPrice, "￥" + df.format(item.price));
                // The unit amount and the unit name are joined after a slash; for example, a unit
                // of "500" and a name of "g" show as "/500g".
                viewHolder.setTextView(R.id.favUnit, "/" + item.unit + item.unitName);
                TextView deleteFav = viewHolder.getView(R.id.deleteFav);
                // A new listener is set on each bind so that a recycled row deletes the item it
                // currently shows.
                deleteFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteFav(item.goods_id);
                    }
                });
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        ptrFrameLayout.autoRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void deleteFav(int goodsId) {
        RequestClient.deleteFavourite(goodsId, new VolleyRequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) throws IOException {
                ApplicationUtils.showToast("取消收藏成功");
                // After a successful delete, the whole list is fetched again instead of removing
                // the row locally.
                initData(listener);
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    @Override
    protected void initData(final RequestCallback listener) {
        // No page arguments are sent, so each call fetches the complete favourites list.
        RequestClient.favouriteList(new VolleyRequestListener<FavListResponse>() {
            @Override
            public void onSuccess(FavListResponse response) throws IOException {
                initUi(response);
                listener.success();
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
                listener.fail();
            }
        }, this);
    }

    public void initUi(FavListResponse response) {
        // A null response keeps the old rows, but visibility is still worked out from whatever
        // mData holds.
        if (response != null && response.result != null) {
            mData.clear();
            mData.addAll(response.result.data);
        }
        if(mData.size()==0){
            ptrFrameLayout.setVisibility(View.GONE);
        }else{
            ptrFrameLayout.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tap position is used directly as an index into mData.
        ProductDetailActivity.actionStart(this, mData.get(position).goods_id);
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, FavouriteListActivity.class);
        context.startActivity(intent);
    }

    public void onEvent(Event event) {
        if (event instanceof FavListChangeEvent) {
            initData(listener);
        }
    }
}
