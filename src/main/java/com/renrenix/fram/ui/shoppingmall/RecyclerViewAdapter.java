/*
 * Each row inflates item_submit_goods, and binding hands the good's pic to HttpUtil.LoaderImage
 * together with the row's image view. The list is held as given, so the caller must notify the
 * adapter after changing it.
 */
package com.renrenix.fram.ui.shoppingmall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrenix.fram.R;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.Response.ShoppingCartListResponse;

import java.util.List;

/**
 * The pictures of the order's goods, in a horizontal strip.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<ShoppingCartListResponse.CartsEntity> mData;

    public RecyclerViewAdapter(Context context, List<ShoppingCartListResponse.CartsEntity> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_submit_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Runs again for every recycled row, so the image view is always given the pic of the good
        // now at this position.
        HttpUtil.LoaderImage(mData.get(position).pic, holder.goodsImage);
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return mData == null ? 0 : mData.size();
    }

    /**
     * The image view is looked up once when the row is created, not on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView goodsImage;

        ViewHolder(View itemView) {
            super(itemView);
            goodsImage = (ImageView) itemView.findViewById(R.id.goodsImage);
        }
    }
}
