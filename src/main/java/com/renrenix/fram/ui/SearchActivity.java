/*
 * Search screen for fresh goods. On open it loads a recommended-goods grid and a hot-keyword grid.
 * The keyboard search or Enter key, the search icon, or a tapped hot keyword first stores a term
 * in keyword and then calls initData(listener), which fetches matching goods into goodsList for
 * the base class's listView. The first successful search hides originLayout, the area holding both
 * grids. Result rows split sold-out from in-stock goods, and adding to the cart posts a
 * CartStateChangeEvent on the default EventBus.
 */
package com.renrenix.fram.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalvino.libraries.adapter.CommonAdapter;
import com.jalvino.libraries.adapter.ViewHolder;
import com.renrenix.fram.R;
import com.renrenix.fram.custom.SimpleGridView;
import com.renrenix.fram.events.CartStateChangeEvent;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.GoodsRecResponse;
import com.renrenix.fram.net.Response.HotKeyWordResponse;
import com.renrenix.fram.net.Response.SearchResultResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.util.ApplicationUtils;
import com.renrenix.fram.util.SharePreferenceUitls;
import com.renrenix.fram.util.UrlUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseListActivity implements View.OnClickListener{
    /**
     * Input box; its text is copied into keyword only when a search is triggered, so editing alone
     * does not change the current search.
     */
    private EditText keyWord;
    private SimpleGridView hotKeyWord;
    private SimpleGridView simpleGrid;
    private SimpleGridView.SimpleGridViewAdapter keyAdapter;
    private ImageView searchButton;
    /**
     * Backing list handed to keyAdapter; initKeyWord clears and refills this same list so the
     * adapter keeps the reference it was built with.
     */
    private List<HotKeyWordResponse.ResultEntity> keyWordList = new ArrayList<HotKeyWordResponse.ResultEntity>();
    /**
     * Backing list of recommended goods for mAdapter, refilled in place by initRecommend for the
     * same reason.
     */
    private List<GoodsRecResponse.ResultEntity> mData = new ArrayList<GoodsRecResponse.ResultEntity>();
    //价格保留两位小数，小数位为0仍然显示
    DecimalFormat df = new DecimalFormat("0.00");

    private SimpleGridView.SimpleGridViewAdapter mAdapter;
    private CommonAdapter<SearchResultResponse.DataEntity> resultAdapter;
    /**
     * Owned by resultAdapter; initSearchResult clears and refills it rather than reassigning, so
     * notifyDataSetChanged sees the new rows.
     */
    private List<SearchResultResponse.DataEntity> goodsList = new ArrayList<SearchResultResponse.DataEntity>();
    /**
     * Last submitted search term; every trigger sets it before calling initData(listener), which
     * reads it when building the request.
     */
    private String keyword;
    /**
     * Holds the recommend and hot-keyword grids; hidden after the first successful search and
     * never shown again in this class.
     */
    private View originLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // findView must run before initData, because the response callbacks call notifyChange on
        // grids that findView assigns.
        findView();
        initData();
    }

    public void findView(){
        setTitle("搜索");
        setLayoutNoDate(R.mipmap.logo_person,"抱歉了，没有搜到相关生鲜哦","要不换个关键词试试");
        keyWord = (EditText) findViewById(R.id.keyWord);
        keyWord.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 判断是否为搜索键
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Only an exactly empty string is refused; a term of spaces is searched as
                    // typed.
                    if (keyWord.getText().toString().equals("")) {
                        ApplicationUtils.showToast("请输入搜索内容");
                    }else {
                        keyword = keyWord.getText().toString();
                        initData(listener);
                    }
                    return true;
                }
                return false;
            }
        });
        hotKeyWord = (SimpleGridView) findViewById(R.id.hotKeyWord);
        simpleGrid = (SimpleGridView) findViewById(R.id.simpleGrid);
        searchButton = (ImageView) findViewById(R.id.searchButton);
        searchButton.setOnClickListener(this);
        originLayout = findViewById(R.id.originLayout);

        // Binds each goodsList entry to an item_goods_list row; the rows come from the search
        // request only.
        resultAdapter = new CommonAdapter<SearchResultResponse.DataEntity>(SearchActivity.this, goodsList, R.layout.item_goods_list) {
            @Override
            public void convertView(final ViewHolder viewHolder, final SearchResultResponse.DataEntity item, int position) {
                ImageView goodsItemPic = viewHolder.getView(R.id.goodsItemPic);
                HttpUtil.LoaderImage(item.thumb, goodsItemPic);
                viewHolder.setTextView(R.id.goodsName, item.name);
                TextView activityLab = viewHolder.getView(R.id.activityLab);
                // The activity label is always hidden in search rows.
                activityLab.setVisibility(View.INVISIBLE);
                // Two fixed decimals, so a price of 3.5 shows as "￥3.50".
                viewHolder.setTextView(R.id.goodsPrice, "￥" + df.format(item.price));
                // Unit amount and unit name are joined with no space, so 500 and "g" give "/500g".
                viewHolder.setTextView(R.id.goodsUnit, "/" + item.unit + item.unit_name);
                final ImageView addCartBtn = viewHolder.getView(R.id.addCartBtn);
                final ImageView saleoutIcon = viewHolder.getView(R.id.saleoutIcon);
                final View goodsItem = viewHolder.getView(R.id.goodsItem);
                TextView goodsPrice = viewHolder.getView(R.id.goodsPrice);
                // A quantity of zero or less counts as sold out. The add button is hidden, the
                // sold-out icon and a grey struck-through price are shown, and tapping the row
                // shows a toast instead of opening the detail page. Rows are reused, so an in-stock
                // row sets the price back as the layout gives it.
                if(item.quantity <=0){
                    addCartBtn.setVisibility(View.INVISIBLE);
                    saleoutIcon.setVisibility(View.VISIBLE);
                    goodsPrice.setTextColor(getResources().getColor(R.color.grey));
                    // Replaces all paint flags with strike-through plus anti-aliasing.
                    goodsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    goodsItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApplicationUtils.showToast("对不起，已售罄");
                        }
                    });
                }else {
                    addCartBtn.setVisibility(View.VISIBLE);
                    saleoutIcon.setVisibility(View.GONE);
                    goodsPrice.setTextColor(getResources().getColor(R.color.orangered));
                    // Clears only the strike-through bit and leaves the other paint flags as they
                    // are.
                    goodsPrice.getPaint().setFlags(goodsPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    addCartBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A logged-out user's tap on the add button does nothing.
                            if(SharePreferenceUitls.hasLogin(SearchActivity.this)){
                                inCreaseProduct(item.id);
                            }
                        }
                    });
                    goodsItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProductDetailActivity.actionStart(SearchActivity.this,item.id);
                        }
                    });
                }
            }
        };
        listView.setAdapter(resultAdapter);
        // Each hot keyword gets a freshly inflated view; tapping it runs a search directly without
        // writing the word into the input box.
        keyAdapter = new SimpleGridView.SimpleGridViewAdapter(SearchActivity.this, keyWordList) {
            @Override
            public View getView(final int position) {
                final HotKeyWordResponse.ResultEntity item = keyWordList.get(position);
                View view = mInflater.inflate(R.layout.item_hot_keys, null);
                TextView nameText = (TextView) view.findViewById(R.id.nameText);
                nameText.setText(item.name);
                nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the list at click time, so it uses whatever entry sits at this
                        // position then.
                        keyword = keyWordList.get(position).name;
                        initData(listener);
                    }
                });
                return view;
            }
        };
        hotKeyWord.setAdapter(keyAdapter);
        // Recommended goods grid; only the image opens the detail page, the text does not.
        mAdapter = new SimpleGridView.SimpleGridViewAdapter(SearchActivity.this,mData) {
            @Override
            public View getView(int position) {
                final GoodsRecResponse.ResultEntity item = SearchActivity.this.mData.get(position);
                View view = mInflater.inflate(R.layout.item_goods_recommend,null);
                ImageView recommendImage = (ImageView) view.findViewById(R.id.recommendImage);
                recommendImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductDetailActivity.actionStart(SearchActivity.this, item.id);
                    }
                });
                TextView recommendInfo = (TextView) view.findViewById(R.id.recommendInfo);
                TextView recommendPrice = (TextView) view.findViewById(R.id.recommendPrice);
                HttpUtil.LoaderImage(item.thumb,recommendImage);
                // Name, a space, then amount and unit, for example "Apple 500g".
                recommendInfo.setText(item.name+" "+item.unit+item.unit_name);
                recommendPrice.setText("￥"+df.format(item.price));
                return view;
            }
        };
        simpleGrid.setAdapter(mAdapter);
    }

    /**
     * Sends the recommend and hot-keyword requests independently; either may answer first, and
     * each only refreshes its own grid. A failure shows a toast and leaves that grid as it was.
     */
    public void initData(){
        RequestClient.goodsRecommend(new VolleyRequestListener<GoodsRecResponse>() {
            @Override
            public void onSuccess(GoodsRecResponse response) throws IOException {
                initRecommend(response);
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
            }
        },this);
        RequestClient.hotKeyWordList(new VolleyRequestListener<HotKeyWordResponse>() {
            @Override
            public void onSuccess(HotKeyWordResponse response) throws IOException {
                initKeyWord(response);
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
            }
        },this);
    }

    /**
     * Adds one unit of the given goods id to the cart; on success the event lets subscribers
     * elsewhere refresh their cart state.
     */
    public void inCreaseProduct(int goodId){
        RequestClient.increaseProduct(goodId, 1, new VolleyRequestListener() {
            @Override
            public void onSuccess(Object response) throws IOException {
                ApplicationUtils.showToast("加入生鲜篮成功");
                EventBus.getDefault().post(new CartStateChangeEvent());
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
            }
        },this);
    }

    /**
     * A null response or null result leaves the current keywords in place.
     */
    public void initKeyWord(HotKeyWordResponse response){
        if(null!=response&&null!=response.result){
            keyWordList.clear();
            keyWordList.addAll(response.result);
            hotKeyWord.notifyChange();
        }
    }

    /**
     * Same rule as initKeyWord: without a result the current recommendations stay.
     */
    public void initRecommend(GoodsRecResponse response){
        if(null!=response&&null!=response.result){
            mData.clear();
            mData.addAll(response.result);
            simpleGrid.notifyChange();
        }
    }

    /**
     * Search request for the base class's list; the three triggers call it with the base class's
     * listener. The progress dialog is dismissed on both success and failure, and the callback is
     * told success or fail so the base class can finish its own handling.
     */
    @Override
    protected void initData(final RequestCallback listener) {
        mDialogHelper.show();
        // The stored term goes through UrlUtil.enCode before it is sent.
        RequestClient.searchProduct(UrlUtil.enCode(keyword), new VolleyRequestListener<SearchResultResponse>() {
            @Override
            public void onSuccess(SearchResultResponse response) throws IOException {
                // Hidden only on success, so a failed first search keeps the recommend area
                // visible.
                originLayout.setVisibility(View.GONE);
                initSearchResult(response);
                listener.success();
                mDialogHelper.dismiss();
            }

            @Override
            public void onNetError(VolleyError error) {
                listener.fail();
                mDialogHelper.dismiss();
                HttpUtil.showErrorToast(error);
            }
        },this);
    }

    /**
     * Replaces the whole result list with each search. Zero results hide the list view, and any
     * non-empty result shows it again.
     */
    public void initSearchResult(SearchResultResponse response){
        if(null!=response&&null!=response.result){
            goodsList.clear();
            goodsList.addAll(response.result.data);
            if(goodsList.size()==0){
                listView.setVisibility(View.GONE);
            }else {
                listView.setVisibility(View.VISIBLE);
            }
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts the screen with no extras; searches begin only from user input on the page.
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context,SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v){
        // The base class handles its own clicks first; here only the search icon is handled, with
        // the same empty-text rule as the keyboard action.
        super.onClick(v);
        switch (v.getId()){
            case R.id.searchButton:
                if (keyWord.getText().toString().equals("")) {
                    ApplicationUtils.showToast("请输入搜索内容");
                }else {
                    keyword = keyWord.getText().toString();
                    initData(listener);
                }
                break;
        }
    }
}
