/*
 * Shows the signed-in user's shopping cart as a list loaded from the server, with the total price
 * and item count in a footer. The plus and minus buttons on each row send a one-unit change and
 * then reload the whole cart, so every shown number comes from the server. The trash icon in the
 * title bar switches delete mode on and off. In delete mode, rows show checkboxes that collect
 * goods ids into idList, and the back text becomes a delete button that sends those ids.
 * canDelete, idList, productList and mDataEntity are shared by the row binder, the click handlers
 * and the network callbacks. When the screen finishes after a load, it posts the current list and
 * totals on the EventBus.
 */
package com.renrenix.fram.ui.shoppingcart;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalvino.libraries.adapter.CommonAdapter;
import com.jalvino.libraries.adapter.ViewHolder;
import com.renrenix.fram.R;
import com.renrenix.fram.events.CartNumStateNotNull;
import com.renrenix.fram.events.CartNumStateNull;
import com.renrenix.fram.events.CartStateChangeEvent;
import com.renrenix.fram.events.GoodsRefreshEvent;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.BaseResponse;
import com.renrenix.fram.net.Response.ShoppingCartListResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.BaseActivity;
import com.renrenix.fram.util.ApplicationUtils;
import com.renrenix.fram.util.SharePreferenceUitls;
import com.renrenix.fram.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GoodsListActivity extends BaseActivity {

    private ListView cartListView;
    private TextView countText;
    private TextView priceText;
    /**
     * Goods ids ticked in delete mode, passed as they are to deleteCartList. It is cleared when
     * delete mode is left and after a successful delete, so a new delete session starts with
     * nothing ticked.
     */
    private List<Integer> idList = new ArrayList<Integer>();
    private CommonAdapter<ShoppingCartListResponse.CartsEntity> myAdapter;
    /**
     * Backing list shared with the adapter by reference, so it is only ever refilled in place with
     * clear and addAll.
     */
    private List<ShoppingCartListResponse.CartsEntity> productList = new ArrayList<ShoppingCartListResponse.CartsEntity>();
    /**
     * Data from the last successful load. It stays null until then, and finish posts its events
     * only once it is set.
     */
    private ShoppingCartListResponse.DataEntity mDataEntity;
    /**
     * Two fixed decimals: 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Mode flag. It makes each row show either a checkbox or the plus and minus buttons, and makes
     * backText either the delete label or the back arrow.
     */
    private boolean canDelete = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list_acitvity);
        findView();
        // Runs after findView because initCartUI needs the adapter and the footer texts to exist.
        initData();
    }


    private void findView() {
        setTitle("商品清单");
        setBackText();
        // backText also acts as the delete button while canDelete is set; onClick tells the two
        // cases apart.
        backText.setOnClickListener(this);

        rightFirText = (TextView) findViewById(R.id.rightFirText);
        Drawable drawable = getResources().getDrawable(R.mipmap.shopbasket_rabush);
        // setCompoundDrawables draws nothing unless the drawable's bounds are set, so they are set
        // to its natural size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rightFirText.setCompoundDrawables(null, null, drawable, null);
        rightFirText.setVisibility(View.VISIBLE);
        rightFirText.setOnClickListener(this);


        cartListView = (ListView) findViewById(R.id.cartListView);
        View footerView = mInflater.inflate(R.layout.footer_goods_list, null);
        priceText = (TextView) footerView.findViewById(R.id.priceText);
        countText = (TextView) footerView.findViewById(R.id.countText);
        // The footer is added before setAdapter because older ListView versions do not accept
        // addFooterView after an adapter is set.
        cartListView.addFooterView(footerView);

        myAdapter = new CommonAdapter<ShoppingCartListResponse.CartsEntity>(this, productList, R.layout.item_cart_list) {

            @Override
            public void convertView(ViewHolder viewHolder, final ShoppingCartListResponse.CartsEntity item, int position) {


                CheckBox selectProduct = viewHolder.getView(R.id.selectProduct);

                View selectButtonLayout = viewHolder.getView(R.id.selectButtonLayout);

                if (canDelete) {
                    selectProduct.setVisibility(View.VISIBLE);
                    selectButtonLayout.setVisibility(View.GONE);
                    // Row views are recycled, so the checkbox takes this item's own state from
                    // idList, with the former item's listener dropped first.
                    selectProduct.setOnCheckedChangeListener(null);
                    selectProduct.setChecked(idList.contains(item.goods_id));
                    selectProduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Ticking adds the id. Unticking walks the list with the iterator's
                            // remove, which drops every equal entry and avoids the int index
                            // overload of List.remove.
                            if (isChecked) {
                                idList.add(item.goods_id);
                            } else {
                                Iterator<Integer> it = idList.iterator();
                                while (it.hasNext()) {
                                    int id = it.next();
                                    if (id == item.goods_id) {
                                        it.remove();
                                    }
                                }
                            }
                        }
                    });
                } else {
                    selectProduct.setVisibility(View.GONE);
                    selectButtonLayout.setVisibility(View.VISIBLE);
                    setBackText();
                }
                TextView instructionText = viewHolder.getView(R.id.instructionText);
                TextView originPriceText = viewHolder.getView(R.id.originPriceText);
                TextView buyPrice = viewHolder.getView(R.id.buyPrice);
                // For nature 2 the original price line is shown and the current price turns grey.
                // For example, original_price 10, original_unit 500 and original_unit_name "g"
                // display as "￥10.00/500g".
                if (item.nature == 2) {//限时特价
                    instructionText.setVisibility(View.VISIBLE);
                    originPriceText.setVisibility(View.VISIBLE);
                    originPriceText.setText("￥" + df.format(item.original_price) + "/" + item.original_unit + "" + item.original_unit_name);
                    buyPrice.setTextColor(getResources().getColor(R.color.grey));
                } else {
                    instructionText.setVisibility(View.GONE);
                    originPriceText.setVisibility(View.GONE);
                    buyPrice.setTextColor(getResources().getColor(R.color.flamingo));
                }
                ImageView goodsPic = viewHolder.getView(R.id.goodsPic);
                HttpUtil.LoaderImage(item.pic, goodsPic);
                viewHolder.setTextView(R.id.buyName, item.goods_name);
                viewHolder.setTextView(R.id.buyPrice, "￥" + df.format(item.price));
                // The unit text is a slash followed by unit and unit_name, so unit 1 with name
                // "kg" shows "/1kg".
                viewHolder.setTextView(R.id.buyUnit, "/" + item.unit + item.unit_name);

                viewHolder.setTextView(R.id.totalPrice, "￥" + df.format(item.sum_price));
                // The quantity is turned into a String so it is set as text and not read as a
                // resource id.
                viewHolder.setTextView(R.id.selectNum, item.quantity + "");

                //增加商品数量
                ImageView increaseProduct = viewHolder.getView(R.id.increase);
                // Listeners are set again on every bind so that a recycled row acts on the item it
                // now shows.
                increaseProduct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inCreaseProduct(item.goods_id);
                    }
                });

                //删减商品数量
                ImageView decreaseProduct = viewHolder.getView(R.id.decrease);
                decreaseProduct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The count cannot go below one here: at quantity 1 only a toast is shown,
                        // and at quantity 2 a decrease request is sent.
                        if (item.quantity > 1) {
                            deCreaseProduct(item.goods_id);
                        } else {
                            ApplicationUtils.showToast("不能再少了哦");
                        }

                    }
                });
            }
        };
        cartListView.setAdapter(myAdapter);
    }


    private void initData() {
        // Without a login no request is made, so the list stays empty and the footer keeps its
        // layout text.
        if (SharePreferenceUitls.LoginState()) {
            initCartList();
        }
    }

    public void initCartUI(ShoppingCartListResponse response) {
        // If any level of the response is null, the list, the footer and mDataEntity are all left
        // as they were.
        if (response != null && response.result != null && response.result.data != null && response.result.data.carts != null) {
            mDataEntity = response.result.data;
            productList.clear();
            productList.addAll(response.result.data.carts);
            // Posts one of two events depending on whether the loaded cart has any rows.
            if (productList.size() > 0) {
                EventBus.getDefault().post(new CartNumStateNotNull());
            } else {
                EventBus.getDefault().post(new CartNumStateNull());
            }
            myAdapter.notifyDataSetChanged();
            // The footer totals come from the server's total_price and count, not from adding up
            // the rows.
            priceText.setText(StringUtil.getMoneyDesc(mDataEntity.total_price));
            countText.setText("共" + mDataEntity.count + "件");
        }
    }

    public void setBackText() {
        if (canDelete) {
            backText.setText("删除");
            backText.setTextColor(getResources().getColor(R.color.white));
            backText.setCompoundDrawables(null, null, null, null);
        } else {
            backText.setText("");
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_back);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            backText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void initCartList() {
        // The result goes to initCartUI and a network error only shows a toast, so the list on
        // screen keeps its last state.
        RequestClient.cartProductList(SharePreferenceUitls.getAccessToken(), new VolleyRequestListener<ShoppingCartListResponse>() {
            @Override
            public void onSuccess(ShoppingCartListResponse response) throws IOException {
                initCartUI(response);
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    public void inCreaseProduct(int goodId) {
        // Adds one unit, then reloads the full cart on success instead of editing the local row,
        // so the totals stay those of the server.
        RequestClient.increaseProduct(goodId, 1, new VolleyRequestListener() {
            @Override
            public void onSuccess(Object response) throws IOException {
                initCartList();
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    public void deCreaseProduct(int goodId) {
        RequestClient.decreaseProduct(goodId, 1, new VolleyRequestListener() {
            @Override
            public void onSuccess(Object response) throws IOException {
                initCartList();
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    public void removeCartList() {
        // On success the mode is left before the reload: canDelete is cleared first so setBackText
        // restores the arrow, and then the ticked ids are dropped.
        RequestClient.deleteCartList(idList, new VolleyRequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) throws IOException {
                canDelete = false;
                setBackText();
                idList.clear();
                initCartList();
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backText:
                // In delete mode the back control deletes the ticked goods instead of closing the
                // screen.
                if (canDelete) {
                    removeCartList();
                } else {
                    finish();
                }
                break;

            case R.id.rightFirText:
                // Delete mode toggles only for a logged-in user. Leaving it also clears the ticks,
                // and the rows are redrawn below so they swap their controls.
                if (SharePreferenceUitls.hasLogin(this)) {
                    if (canDelete) {
                        canDelete = false;
                        setBackText();
                        idList.clear();
                    } else {
                        canDelete = true;
                        setBackText();
                    }
                    myAdapter.notifyDataSetChanged();
                }
        }
    }

    @Override
    public void finish() {
        // Posts the current list with total and count as Strings, then a state-change event, and
        // only after that calls super.finish. Nothing is posted if the cart was never loaded.
        if (mDataEntity != null) {
            EventBus.getDefault().post(new GoodsRefreshEvent(productList, mDataEntity.total_price + "", mDataEntity.count + ""));
            EventBus.getDefault().post(new CartStateChangeEvent());
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, GoodsListActivity.class);
        context.startActivity(intent);
    }
}
