/*
 * Shows the user's shopping basket as a pull-to-refresh list, with a footer that holds the
 * empty-basket view, the pay bar and a grid of recommended goods. onViewCreated builds all views
 * and adapters in findView and then loads data in initData. Cart responses go through initCartUI,
 * which refills productList, switches between the empty and pay layouts and posts a cart-state
 * event. Quantity changes and deletions are sent to the server first, and the whole list is then
 * reloaded through initCartList. Delete mode is shared state: canDelete and idList are read by the
 * row binder, set by the title-bar clicks and cleared after a successful removeCartList. EventBus
 * registration lasts from onCreate to onDestroy, and onEvent reloads or clears the basket when
 * login or cart events arrive.
 */
package com.renrenix.fram.ui.shoppingcart;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalvino.libraries.adapter.CommonAdapter;
import com.jalvino.libraries.adapter.ViewHolder;
import com.jalvino.libraries.refresh.PtrClassicDefaultHeader;
import com.jalvino.libraries.refresh.PtrDefaultHandler;
import com.jalvino.libraries.refresh.PtrFrameLayout;
import com.renrenix.fram.R;
import com.renrenix.fram.custom.SimpleGridView;
import com.renrenix.fram.events.CartNumStateNotNull;
import com.renrenix.fram.events.CartNumStateNull;
import com.renrenix.fram.events.CartStateChangeEvent;
import com.renrenix.fram.events.Event;
import com.renrenix.fram.events.ExitLoginEvent;
import com.renrenix.fram.events.LoginSuccessEvent;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.BaseResponse;
import com.renrenix.fram.net.Response.GoodsRecResponse;
import com.renrenix.fram.net.Response.ShoppingCartListResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.BaseFragment;
import com.renrenix.fram.ui.MainActivity;
import com.renrenix.fram.ui.ProductDetailActivity;
import com.renrenix.fram.ui.shoppingmall.SubmitOrderActivity;
import com.renrenix.fram.util.ApplicationUtils;
import com.renrenix.fram.util.SharePreferenceUitls;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CartFragment extends BaseFragment implements View.OnClickListener {
    private View shoppingCart;
    private ListView cartListView;
    private CommonAdapter<ShoppingCartListResponse.CartsEntity> myAdapter;
    private SimpleGridView.SimpleGridViewAdapter mAdapter;
    private View cartNullLayout;
    private View payLatout;
    private Button chooseProducts;
    private TextView goToPay;
    private TextView costTotal;
    private SimpleGridView simpleGrid;
    private TextView titleText;
    private TextView backText;
    private TextView rightFirText;
    /**
     * Holds the goods ids ticked in delete mode. removeCartList sends them to the server, and they
     * are cleared when delete mode is left or a delete succeeds.
     */
    private List<Integer> idList = new ArrayList<Integer>();
    /**
     * Backing list of myAdapter. It is always refilled in place with clear and addAll so the
     * adapter keeps the same reference. Row clicks and the pay button also read it.
     */
    private List<ShoppingCartListResponse.CartsEntity> productList = new ArrayList<ShoppingCartListResponse.CartsEntity>();
    private PtrFrameLayout ptrFrameLayout;
    /**
     * Backing list of the recommendation grid, refilled in place the same way as productList.
     */
    private List<GoodsRecResponse.ResultEntity> mData = new ArrayList<GoodsRecResponse.ResultEntity>();
    private LayoutInflater mInflater;
    /**
     * Last cart data received. Only initCartUI sets it, and the pay button reads total_price and
     * count from it.
     */
    private ShoppingCartListResponse.DataEntity mDataEntity;
    /**
     * Formats every price with two decimals, so 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Turns on delete mode, where rows show a checkbox instead of quantity buttons. The
     * rightFirText click toggles it.
     */
    private boolean canDelete = false;

    public static CartFragment newInstance(){
        CartFragment fragment = new CartFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent can receive events for the
        // whole life of the fragment.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shoppingcart, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // findView must run first because the callbacks started by initData use ptrFrameLayout,
        // the adapters and the footer views it creates.
        findView();
        initData();
    }

    private void findView(){
        ptrFrameLayout = (PtrFrameLayout) getView().findViewById(R.id.ptrFrameLayout);
        PtrClassicDefaultHeader mPtrClassicHeader = new PtrClassicDefaultHeader(getActivity());
        ptrFrameLayout.setHeaderView(mPtrClassicHeader);
        ptrFrameLayout.addPtrUIHandler(mPtrClassicHeader);
        // A pull repeats the full load. Only the recommendation callback calls refreshComplete, so
        // the spinner ends when that request finishes, whatever the cart request is doing.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
            }
        });
        mInflater = LayoutInflater.from(getActivity());
        titleText = (TextView)getView().findViewById(R.id.titleText);
        titleText.setText("生鲜篮");
        backText = (TextView)getView().findViewById(R.id.backText);
        // The back slot serves as the delete button. Its drawable is cleared, and it is shown only
        // while canDelete is true.
        backText.setText("删除");
        backText.setTextColor(getResources().getColor(R.color.white));
        if (canDelete){
            backText.setVisibility(View.VISIBLE);
        }else {
            backText.setVisibility(View.GONE);
        }
        backText.setCompoundDrawables(null, null, null, null);
        backText.setOnClickListener(this);

        rightFirText = (TextView)getView().findViewById(R.id.rightFirText);
        Drawable drawable = getResources().getDrawable(R.mipmap.shopbasket_rabush);
        // setCompoundDrawables draws a drawable by its bounds, so the bounds must be set first or
        // the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rightFirText.setCompoundDrawables(null, null, drawable, null);
        rightFirText.setVisibility(View.VISIBLE);
        rightFirText.setOnClickListener(this);

        // Inflated without a parent and added as a non-selectable footer, so taps on it never
        // reach the row click listener. It holds the empty layout, the pay bar and the grid.
        shoppingCart = LayoutInflater.from(getActivity()).inflate(R.layout.shopping_cart_head, null);
        cartNullLayout = shoppingCart.findViewById(R.id.cartNullLayout);
        payLatout = shoppingCart.findViewById(R.id.PayLayout);
        goToPay = (TextView)shoppingCart.findViewById(R.id.goToPay);
        goToPay.setOnClickListener(this);
        costTotal = (TextView)shoppingCart.findViewById(R.id.costTotal);
        chooseProducts = (Button)shoppingCart.findViewById(R.id.chooseProducts);
        chooseProducts.setOnClickListener(this);

        cartListView = (ListView)getView().findViewById(R.id.cartListView);
        cartListView.addFooterView(shoppingCart, null, false);
        myAdapter = new CommonAdapter<ShoppingCartListResponse.CartsEntity>(getActivity(), productList, R.layout.item_cart_list) {
            @Override
            public void convertView(ViewHolder viewHolder, final ShoppingCartListResponse.CartsEntity item, int position) {
                CheckBox selectProduct = viewHolder.getView(R.id.selectProduct);
                View selectButtonLayout = viewHolder.getView(R.id.selectButtonLayout);
                // In delete mode the checkbox replaces the quantity controls, and the next branch
                // does the reverse.
                if (canDelete){
                    selectProduct.setVisibility(View.VISIBLE);
                    selectButtonLayout.setVisibility(View.GONE);
                    // Row views are recycled, so the checkbox takes this item's own state from
                    // idList. The old listener belongs to the row's former item, so it is dropped
                    // before the state is set.
                    selectProduct.setOnCheckedChangeListener(null);
                    selectProduct.setChecked(idList.contains(item.goods_id));
                    selectProduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked){
                                idList.add(item.goods_id);
                            }else {
                                // Removes every copy of this id, so an unticked item is no longer
                                // in idList even if it was added more than once.
                                for (Iterator<Integer> iterator = idList.iterator(); iterator.hasNext(); ) {
                                    int id = iterator.next();
                                    if (id == item.goods_id) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    });
                }else {
                    selectProduct.setVisibility(View.GONE);
                    selectButtonLayout.setVisibility(View.VISIBLE);
                    // Binding a row outside delete mode also hides the delete button, keeping it
                    // in step with canDelete.
                    backText.setVisibility(View.GONE);
                }
                TextView instructionText = viewHolder.getView(R.id.instructionText);
                TextView originPriceText = viewHolder.getView(R.id.originPriceText);
                TextView buyPrice = viewHolder.getView(R.id.buyPrice);
                // When nature is 2, the original price and the instruction text are shown and the
                // buy price turns grey. Any other value hides them and uses flamingo. For example,
                // original_price 8 with unit 500 and unit_name "g" shows "￥8.00/500g".
                if (item.nature == 2){
                    instructionText.setVisibility(View.VISIBLE);
                    originPriceText.setVisibility(View.VISIBLE);
                    originPriceText.setText("￥"+df.format(item.original_price)+"/"+item.original_unit+item.original_unit_name);
                    buyPrice.setTextColor(getResources().getColor(R.color.grey));
                }else {
                    instructionText.setVisibility(View.GONE);
                    originPriceText.setVisibility(View.GONE);
                    buyPrice.setTextColor(getResources().getColor(R.color.flamingo));
                }
                ImageView goodsPic = viewHolder.getView(R.id.goodsPic);
                HttpUtil.LoaderImage(item.pic, goodsPic);
                viewHolder.setTextView(R.id.buyName, item.goods_name);
                viewHolder.setTextView(R.id.buyPrice, "￥" + df.format(item.price));
                viewHolder.setTextView(R.id.buyUnit, "/" + item.unit+item.unit_name);
                viewHolder.setTextView(R.id.totalPrice, "￥" + df.format(item.sum_price));
                viewHolder.setTextView(R.id.selectNum, ""+item.quantity);
                ImageView increaseProduct = viewHolder.getView(R.id.increase);
                // The tap asks the server for one more unit. The shown quantity changes only when
                // the reloaded list arrives.
                increaseProduct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inCreaseProduct(item.goods_id);
                    }
                });
                ImageView decreaseProduct = viewHolder.getView(R.id.decrease);
                decreaseProduct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Decrease works only above 1, so this button never takes a line below one
                        // unit. At 1 it shows a toast, and removing the item needs delete mode.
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
        cartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer follows all rows and cannot be selected, so every position here
                // indexes into productList.
                ProductDetailActivity.actionStart(getActivity(), productList.get(position).goods_id);
            }
        });

        simpleGrid = (SimpleGridView)shoppingCart.findViewById(R.id.simpleGrid);
        // Inflates a fresh view for each position without reuse. Tapping the image opens that
        // product's detail screen.
        mAdapter = new SimpleGridView.SimpleGridViewAdapter(getActivity(), mData) {
            @Override
            public View getView(int position) {
                final GoodsRecResponse.ResultEntity item = mData.get(position);
                View view = mInflater.inflate(R.layout.item_goods_recommend, null);
                ImageView recommendImage = (ImageView)view.findViewById(R.id.recommendImage);
                recommendImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductDetailActivity.actionStart(getActivity(), item.id);
                    }
                });
                TextView recommendInfo = (TextView)view.findViewById(R.id.recommendInfo);
                TextView recommendPrice = (TextView)view.findViewById(R.id.recommendPrice);
                HttpUtil.LoaderImage(item.thumb, recommendImage);
                recommendInfo.setText(item.name + " " + item.unit+item.unit_name);
                recommendPrice.setText("￥" + df.format(item.price));
                return view;
            }
        };
        simpleGrid.setAdapter(mAdapter);
    }

    private void initData(){
        // The cart is fetched only when logged in, but recommendations are always requested.
        if (SharePreferenceUitls.LoginState()) {
            initCartList();
        }
        RequestClient.goodsRecommend(new VolleyRequestListener<GoodsRecResponse>() {
            @Override
            public void onSuccess(GoodsRecResponse response) throws IOException {
                // Ends the pull-to-refresh on both success and error, so the header never stays
                // spinning after this request.
                ptrFrameLayout.refreshComplete();
                initUI(response);
            }

            @Override
            public void onNetError(VolleyError error) {
                ptrFrameLayout.refreshComplete();
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    public void initCartUI(ShoppingCartListResponse response) {
        // If any level of the response is null, productList keeps its old contents. The adapter is
        // still notified below.
        if (response != null && response.result != null && response.result.data != null && response.result.data.carts != null){
            mDataEntity = response.result.data;
            productList.clear();
            productList.addAll(response.result.data.carts);
            // An empty carts list counts as an empty basket: the pay bar is hidden and the empty
            // view is shown.
            if (productList.size() > 0){
                cartNullLayout.setVisibility(View.GONE);
                payLatout.setVisibility(View.VISIBLE);
                // Tells other event subscribers whether the basket now has items.
                EventBus.getDefault().post(new CartNumStateNotNull());
                // The total shown is the server's total_price; it is not summed from the rows.
                costTotal.setText("￥"+df.format(response.result.data.total_price));
            } else {
                payLatout.setVisibility(View.GONE);
                cartNullLayout.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new CartNumStateNull());
            }
        }
        myAdapter.notifyDataSetChanged();
    }

    public void initUI(GoodsRecResponse response) {
        if (response != null && response.result != null) {
            // A null response or result keeps the previous recommendations.
            mData.clear();//清理之前的数据
            mData.addAll(response.result);
            simpleGrid.notifyChange();
        }
    }

    public void initCartList(){
        // Sends the stored access token with the request. Every success path in this fragment ends
        // here, so all changes reach the screen as one full reload.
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

    public void inCreaseProduct(int goodId){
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

    public void deCreaseProduct(int goodId){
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

    public void removeCartList(){
        // On success it leaves delete mode, clears the selection and reloads. On error the mode
        // and the ticked ids stay, so the user can tap delete again.
        RequestClient.deleteCartList(idList, new VolleyRequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) throws IOException {
                canDelete = false;
                backText.setVisibility(View.GONE);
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
        switch (v.getId()){
            case R.id.chooseProducts:
                ((MainActivity)getActivity()).gotoMarket();
                break;
            case R.id.backText:
                // The delete button is visible only in delete mode, so this click always acts on
                // the current selection.
                removeCartList();
                break;
            case R.id.rightFirText:
                // Toggling only works when logged in. Leaving delete mode drops all ticks, and
                // notifyDataSetChanged rebinds every row so the checkboxes appear or disappear.
                if (SharePreferenceUitls.hasLogin(getActivity())){
                    if (canDelete){
                        canDelete = false;
                        backText.setVisibility(View.GONE);
                        idList.clear();
                    }else {
                        canDelete = true;
                        backText.setVisibility(View.VISIBLE);
                    }
                    myAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.goToPay:
                // Passes the current rows plus the server total and count as strings. The pay bar
                // is made visible only in initCartUI after mDataEntity has been set.
                SubmitOrderActivity.actionStart(getActivity(),productList, mDataEntity.total_price+"", mDataEntity.count+"");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(Event event) {
        // A login or a cart change anywhere triggers the same full load as a pull-to-refresh.
        if (event instanceof LoginSuccessEvent || event instanceof CartStateChangeEvent) {
            initData();
        }
        // Logout empties the local list and shows the empty basket without a server request.
        if (event instanceof ExitLoginEvent){
            productList.clear();
            myAdapter.notifyDataSetChanged();
            payLatout.setVisibility(View.GONE);
            cartNullLayout.setVisibility(View.VISIBLE);
        }
    }
}
