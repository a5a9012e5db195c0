/*
 * Runs the mall screen: a category list whose header holds three fixed entries, beside a content
 * area showing either a flash-sale expandable list or one shared paged product ListView. A click
 * on a header entry or a category sets type, shows the matching area and sends one request. Each
 * response fills its own backing list, clears the other two, and on page 1 puts its adapter on the
 * shared ListView. The paging fields and the RequestCallback listener are shared by every list
 * type, so tab switches and clearSortState reset mPage before fetching. EventBus events,
 * registered in onCreate, can reselect a tab or reload the categories.
 */
package com.renrenix.fram.ui.shoppingmall;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalvino.libraries.adapter.CommonAdapter;
import com.jalvino.libraries.adapter.ViewHolder;
import com.jalvino.libraries.refresh.PtrClassicDefaultHeader;
import com.jalvino.libraries.refresh.PtrDefaultHandler;
import com.jalvino.libraries.refresh.PtrFrameLayout;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.renrenix.fram.R;
import com.renrenix.fram.custom.CustomDigitalClock;
import com.renrenix.fram.events.CaloursMessageEvent;
import com.renrenix.fram.events.CartStateChangeEvent;
import com.renrenix.fram.events.Event;
import com.renrenix.fram.events.FlashListChangeEvent;
import com.renrenix.fram.events.RefeshClassEvent;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.FlashGoodsResponse;
import com.renrenix.fram.net.Response.HotGoodsResponse;
import com.renrenix.fram.net.Response.ProductListResponse;
import com.renrenix.fram.net.Response.ProductsClassResponse;
import com.renrenix.fram.net.Response.SpecialGoodsResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.BaseFragment;
import com.renrenix.fram.ui.ProductDetailActivity;
import com.renrenix.fram.ui.SearchActivity;
import com.renrenix.fram.util.ApplicationUtils;
import com.renrenix.fram.util.DialogHelper;
import com.renrenix.fram.util.SharePreferenceUitls;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 商城
 */
public class MallFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds contentView, the paged list area; it is hidden whenever the flash layout is shown, and
     * the reverse.
     */
    private ViewGroup containerView;

    protected View contentView;

    // 控制列表加载更多
    protected View footerView;
    /**
     * Footer part shown when mTotalPage is not above mCurrentPage; it is the opposite of
     * loadMoreLayout.
     */
    protected View endLayout;
    /**
     * Its visibility also gates paging: the scroll listener asks for the next page only while this
     * is VISIBLE.
     */
    protected View loadMoreLayout;

    // 指定下拉刷新
    protected PtrFrameLayout ptrFrameLayout;
    // 刷新时出现的头部
    protected PtrClassicDefaultHeader mPtrClassicHeader;

    protected TextView textView1;
    protected TextView textView2;
    protected ImageView imageView;
    protected ListView listView;

    private LayoutInflater mInflater;
    protected DialogHelper mDialogHelper;

    /**
     * Group of the highlighted child category, or -1 when no child is selected; getChildView
     * compares it on every bind.
     */
    private int mGroupPosition = -1;
    /**
     * Child index within mGroupPosition of the highlighted category, or -1; set in onChildClick
     * and cleared on group clicks and tab switches.
     */
    private int mChildPosition = -1;
    /**
     * Top-level categories with their childs lists, replaced as a whole by initUI and read by
     * mAdapter.
     */
    private List<ProductsClassResponse.ResultEntity> parentList = new ArrayList<>();
    /**
     * Index of the group clicked last, or -1 after resetListState; onGroupClick uses it to
     * collapse the old group or toggle the same one.
     */
    private int lastClick = -1;

    private BaseExpandableListAdapter mAdapter;

    private TextView newSort;
    private TextView saleSort;
    private TextView priceSort;
    /**
     * 1 while the list is sorted by newness; onClick reads it to toggle between sorted and
     * unsorted.
     */
    private int isSortByNew = 0;
    /**
     * 1 while sorted by sales; used by onClick to toggle like isSortByNew.
     */
    private int isSortBySale = 0;
    /**
     * 1 while sorted by price; used by onClick to toggle like isSortByNew.
     */
    private int isSortByPrice = 0;

    /**
     * Sort strings passed to RequestClient.productList; sort sets one of them and clearSortState
     * clears all three, so at most one is set.
     */
    private String sortByNew;
    private String sortBySale;
    private String sortByPrice;
    /**
     * Child category TextView coloured as selected last; onChildClick greys it before colouring
     * the newly clicked one.
     */
    private TextView oldTextView;

    private TextView titleText;
    private TextView rightFirText;

    private TextView flashSale;
    private TextView todayDeal;
    private TextView hotFresh;
    private View flashLayout;
    private ExpandableListView flashTimeList;
    private ExpandableListView productClassList;

    private CommonAdapter<ProductListResponse.ResultEntity.DataEntity> iAdapter;
    private List<ProductListResponse.ResultEntity.DataEntity> productList = new ArrayList<>();

    private CommonAdapter<SpecialGoodsResponse.ResultEntity.DataEntity> sAdapter;
    private CommonAdapter<HotGoodsResponse.ResultEntity.DataEntity> hAdapter;

    /**
     * Page size sent with every paged request and used by the scroll listener to turn a row count
     * into a page number.
     */
    protected int mPageSize = 15;
    /**
     * Page requested last; set to 1 on a refresh, tab switch or sort, raised by the scroll
     * listener, lowered again by listener.fail.
     */
    protected int mPage;
    /**
     * Total pages and current page from the last paged response; changeFooterStatus compares them
     * to choose the footer.
     */
    protected int mTotalPage;
    protected int mCurrentPage;
    /**
     * Adapter for flashList: each group is one flash period with a countdown, each child one of
     * its flash_goods.
     */
    private BaseExpandableListAdapter fAdapter;
    private List<FlashGoodsResponse.ResultEntity.DataEntity> flashList = new ArrayList<>();
    private List<HotGoodsResponse.ResultEntity.DataEntity> hotList = new ArrayList<>();
    private List<SpecialGoodsResponse.ResultEntity.DataEntity> specialList = new ArrayList<>();
    private View sortLayout;
    /**
     * Selected list kind as set in onClick and onGroupClick: 1 flash sale, 2 special goods, 3 hot
     * goods, 4 category products; refresh and paging switch on it.
     */
    private int type;
    /**
     * Id of the category whose products are shown, either a group or a child id; sorts, refresh
     * and paging reload with it.
     */
    private int currentClassId;

    /**
     * Formats prices with two decimals, so 3.5 shows as "3.50".
     */
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Footer, header and frame for the flash list, separate from the paged list's so that both
     * areas keep their own refresh state.
     */
    protected View flashFootView;
    protected PtrClassicDefaultHeader flashHeader;
    protected PtrFrameLayout flashFrameLayout;
    protected View flashEndLayout;
    protected View flashMoreLayout;

    /**
     * success ends the pull-to-refresh and updates the footer from mTotalPage and mCurrentPage.
     * fail ends the refresh and takes back a later page that did not load, so the footer keeps its
     * previous state and the next scroll to it asks again.
     */
    protected RequestCallback listener = new RequestCallback() {
        // Runs after a paged request, or a flash request, succeeds.
        @Override
        public void success() {
            ptrFrameLayout.refreshComplete();
            changeFooterStatus();
        }

        // Runs after a paged, flash or category-product request fails.
        @Override
        public void fail() {
            ptrFrameLayout.refreshComplete();
            if (mPage > 1) {
                mPage--;
            }
        }
    };


    /**
     * Has no arguments to pass; it only builds the fragment.
     */
    public static MallFragment newInstance() {
        MallFragment fragment = new MallFragment();
        return fragment;
    }

    /**
     * Registers with EventBus here so onEvent can receive events; onDestroy unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mall, container, false);
    }

    /**
     * findView must run before initData, because initUI notifies mAdapter, which findView creates.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView();
        initData();
    }

    /**
     * Builds every view, adapter and listener of the screen, then selects the flash sale tab
     * through performClick, which starts the first request.
     */
    private void findView() {
        flashLayout = getView().findViewById(R.id.flashLayout);
        containerView = (ViewGroup) getView().findViewById(R.id.containerView);
        mInflater = LayoutInflater.from(getActivity());
        mDialogHelper = new DialogHelper(getActivity());

        // 加载
        contentView = mInflater.inflate(R.layout.layout_base_list_view, null);
        imageView = (ImageView) contentView.findViewById(R.id.noDataIcon);
        textView1 = (TextView) contentView.findViewById(R.id.noDataText1);
        textView2 = (TextView) contentView.findViewById(R.id.noDataText2);
        listView = (ListView) contentView.findViewById(R.id.listView);
        ptrFrameLayout = (PtrFrameLayout) contentView.findViewById(R.id.ptrFrameLayout);

        // 加载更多
        footerView = mInflater.inflate(R.layout.footer_more, null);
        endLayout = footerView.findViewById(R.id.endLayout);
        loadMoreLayout = footerView.findViewById(R.id.loadMoreLayout);
        // The footer counts as a row in totalItemCount, which the scroll listener subtracts before
        // dividing by mPageSize.
        listView.addFooterView(footerView);
        containerView.addView(contentView);
        mPtrClassicHeader = new PtrClassicDefaultHeader(getActivity());
        ptrFrameLayout.setHeaderView(mPtrClassicHeader);
        ptrFrameLayout.addPtrUIHandler(mPtrClassicHeader);

        // The flash list is not paged, so its footer always shows the end part and never the load
        // more part.
        flashFootView = mInflater.inflate(R.layout.footer_more, null);
        flashEndLayout = flashFootView.findViewById(R.id.endLayout);
        flashMoreLayout = flashFootView.findViewById(R.id.loadMoreLayout);
        flashFootView.setVisibility(View.VISIBLE);
        flashMoreLayout.setVisibility(View.GONE);
        flashEndLayout.setVisibility(View.VISIBLE);

        flashHeader = new PtrClassicDefaultHeader(getActivity());
        flashFrameLayout = (PtrFrameLayout) getView().findViewById(R.id.flashFrameLayout);

        flashFrameLayout.setHeaderView(flashHeader);
        flashFrameLayout.addPtrUIHandler(flashHeader);
        // A pull on the flash list reloads every flash period; initFlashData ends this frame's
        // refresh itself.
        flashFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initFlashData(listener);
            }
        });

        flashTimeList = (ExpandableListView) getView().findViewById(R.id.flashTimeList);

        // Removes the default expand arrow; the groups stay expanded, as initFlashUi expands them
        // all and group clicks are swallowed.
        flashTimeList.setGroupIndicator(null);
        flashTimeList.addFooterView(flashFootView);


        fAdapter = new BaseExpandableListAdapter() {
            @Override
            public int getGroupCount() {
                return flashList.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                // Counts the goods of one flash period.
                return flashList.get(groupPosition).flash_goods.size();
            }

            @Override
            public Object getGroup(int groupPosition) {
                return flashList.get(groupPosition);
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return flashList.get(groupPosition).flash_goods.get(childPosition);
            }

            @Override
            public long getGroupId(int groupPosition) {
                // Ids are the plain positions, which hasStableIds claims stay stable between data
                // changes.
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            // Each group header is a countdown to that flash period's end_time.
            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.head_flash_list_time, null);
                }
                CustomDigitalClock digitalClock = (CustomDigitalClock) convertView.findViewById(R.id.digitalClock);

                // end_time must match this pattern; on a ParseException finishTime keeps the
                // current time, so the clock counts down to now.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date finishTime = new Date();
                try {
                    finishTime = df.parse(flashList.get(groupPosition).end_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                digitalClock.setEndTime(finishTime.getTime());
                return convertView;
            }

            @Override
            public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                ChildHolder childHolder;
                if (convertView == null) {
                    childHolder = new ChildHolder();
                    convertView = mInflater.inflate(R.layout.item_flash_list, null);
                    childHolder.cartButton = (ImageView) convertView.findViewById(R.id.cartButton);
                    childHolder.flashIcon = (ImageView) convertView.findViewById(R.id.flashIcon);
                    childHolder.flashName = (TextView) convertView.findViewById(R.id.flashName);
                    childHolder.flashPrice = (TextView) convertView.findViewById(R.id.flashPrice);
                    childHolder.flashUnit = (TextView) convertView.findViewById(R.id.flashUnit);
                    childHolder.goodsItemPic = (ImageView) convertView.findViewById(R.id.goodsItemPic);
                    childHolder.originPrice = (TextView) convertView.findViewById(R.id.originPrice);
                    childHolder.originUnit = (TextView) convertView.findViewById(R.id.originUnit);
                    childHolder.saleoutIcon = (ImageView) convertView.findViewById(R.id.saleoutIcon);
                    convertView.setTag(childHolder);

                } else {
                    childHolder = (ChildHolder) convertView.getTag();
                }

                // Every text, colour and listener is set on every bind, because a recycled row may
                // still carry another product's state.
                HttpUtil.LoaderImage(flashList.get(groupPosition).flash_goods.get(childPosition).pic, childHolder.goodsItemPic);
                childHolder.flashName.setText(flashList.get(groupPosition).flash_goods.get(childPosition).name);
                // The price and unit text are built by concatenation; for unit 1 and unit_name
                // "kg" the unit reads "/1kg 特价".
                childHolder.flashPrice.setText("￥" + flashList.get(groupPosition).flash_goods.get(childPosition).sale_price);
                childHolder.flashUnit.setText("/" + flashList.get(groupPosition).flash_goods.get(childPosition).unit
                        + flashList.get(groupPosition).flash_goods.get(childPosition).unit_name + " 特价");
                // Set to orangered on each bind, since the sold out branch below greys it and the
                // view may be reused.
                childHolder.flashUnit.setTextColor(getResources().getColor(R.color.orangered));
                childHolder.originPrice.setText("￥" + flashList.get(groupPosition).flash_goods.get(childPosition).original_price);
                // The original price is always struck through; this replaces every other paint
                // flag, keeping only strike-through and anti-aliasing.
                childHolder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                childHolder.originUnit.setText("/" + flashList.get(groupPosition).flash_goods.get(childPosition).unit
                        + flashList.get(groupPosition).flash_goods.get(childPosition).unit_name);

                // A quantity above 0 shows the active flash state with a cart button; otherwise
                // the row is greyed and a tap only shows a toast.
                if (flashList.get(groupPosition).flash_goods.get(childPosition).quantity > 0) {

                    childHolder.saleoutIcon.setVisibility(View.GONE);
                    childHolder.flashIcon.setImageResource(R.mipmap.icon_flash_value);
                    childHolder.flashPrice.setTextColor(getResources().getColor(R.color.orangered));

                    childHolder.cartButton.setVisibility(View.VISIBLE);
                    childHolder.cartButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Adds only when SharePreferenceUitls.hasLogin is true; otherwise the
                            // tap does nothing here.
                            if (SharePreferenceUitls.hasLogin(getActivity()))
                                inCreaseProduct(flashList.get(groupPosition).flash_goods.get(childPosition).goods_id);
                        }
                    });
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap on the row opens the product detail page for its goods_id.
                            ProductDetailActivity.actionStart(getActivity(), flashList.get(groupPosition).flash_goods.get(childPosition).goods_id);
                        }
                    });
                } else {
                    childHolder.saleoutIcon.setVisibility(View.VISIBLE);
                    childHolder.flashIcon.setImageResource(R.mipmap.icon_flash_invalue);
                    childHolder.flashPrice.setTextColor(getResources().getColor(R.color.darkgrey));
                    childHolder.flashUnit.setTextColor(getResources().getColor(R.color.darkgrey));
                    // The cart button is hidden and the row listener replaced, so a recycled row
                    // keeps no add-to-cart action.
                    childHolder.cartButton.setVisibility(View.GONE);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApplicationUtils.showToast("对不起！已售罄");
                        }
                    });
                }
                return convertView;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return false;
            }
        };

        // Returning true consumes the group click, so a tap on a countdown header never collapses
        // its period.
        flashTimeList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        flashTimeList.setAdapter(fAdapter);


        // Pull to refresh restarts at page 1; only types 2, 3 and 4 reload here, because the flash
        // list has its own frame and handler.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPage = 1;

                switch (type) {
                    case 2:
                        initSpecialGoodsData(listener, mPage);
                        break;

                    case 3:
                        initHotGoodsData(listener, mPage);
                        break;

                    case 4:
                        initProductData(listener, currentClassId, mPage, sortByNew, sortBySale, sortByPrice);
                        break;
                }
            }
        });

        // PauseOnScrollListener wraps the paging logic; with these flags it pauses image loading
        // during a fling but not during a touch scroll.
        listView.setOnScrollListener(new PauseOnScrollListener(HttpUtil.getBitmapUtils(), false, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row, the footer, is on screen while the footer shows load
                // more.
                if (visibleItemCount + firstVisibleItem == totalItemCount && loadMoreLayout.getVisibility() == View.VISIBLE) {
                    // Rows excluding the footer, divided by mPageSize, must equal mPage, so one
                    // page is asked for only once while onScroll keeps firing. With 15 rows plus
                    // the footer, (16 - 1) / 15 = 1 equals mPage 1, so page 2 is requested; until
                    // it arrives 15 / 15 = 1 no longer equals 2.
                    if ((totalItemCount - 1) / mPageSize == mPage) {
                        mPage++;
                        switch (type) {
                            case 2:
                                initSpecialGoodsData(listener, mPage);
                                break;
                            case 3:
                                initHotGoodsData(listener, mPage);
                                break;
                            case 4:
                                initProductData(listener, currentClassId, mPage, sortByNew, sortBySale, sortByPrice);
                                break;
                        }
                    }
                }
            }
        }));

        // Binds special goods rows; it shares item_goods_list with hAdapter and iAdapter, so each
        // bind resets every view it touches.
        sAdapter = new CommonAdapter<SpecialGoodsResponse.ResultEntity.DataEntity>(getActivity(), specialList, R.layout.item_goods_list) {
            @Override
            public void convertView(ViewHolder viewHolder, final SpecialGoodsResponse.ResultEntity.DataEntity item, int position) {

                ImageView goodsItemPic = viewHolder.getView(R.id.goodsItemPic);
                HttpUtil.LoaderImage(item.pic, goodsItemPic);
                viewHolder.setTextView(R.id.goodsName, item.name);
                TextView activityLab = viewHolder.getView(R.id.activityLab);
                // Special goods carry no activity label here, so the label is hidden and keeps its
                // place in the layout.
                activityLab.setVisibility(View.INVISIBLE);
                // Shows special_price with two decimals, so 12 shows as "￥12.00".
                viewHolder.setTextView(R.id.goodsPrice, "￥" + df.format(item.special_price));
                viewHolder.setTextView(R.id.goodsUnit, "/" + item.unit + item.unit_name);
                ImageView addCartBtn = viewHolder.getView(R.id.addCartBtn);
                ImageView saleoutIcon = viewHolder.getView(R.id.saleoutIcon);
                View goodsItem = viewHolder.getView(R.id.goodsItem);
                TextView goodsPrice = viewHolder.getView(R.id.goodsPrice);

                // A quantity of 0 or less shows the row as sold out: grey price with
                // strike-through, no cart button, and a toast on tap.
                if (item.quantity <= 0) {
                    addCartBtn.setVisibility(View.INVISIBLE);
                    saleoutIcon.setVisibility(View.VISIBLE);
                    goodsPrice.setTextColor(getResources().getColor(R.color.grey));
                    // Replaces every paint flag with strike-through plus anti-aliasing.
                    goodsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                    goodsItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApplicationUtils.showToast("对不起，已售罄");
                        }
                    });
                } else {
                    addCartBtn.setVisibility(View.VISIBLE);
                    saleoutIcon.setVisibility(View.GONE);
                    goodsPrice.setTextColor(getResources().getColor(R.color.orangered));
                    // Clears only the strike-through bit, undoing the sold out style a recycled
                    // row may carry while keeping its other flags.
                    goodsPrice.getPaint().setFlags(goodsPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    addCartBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SharePreferenceUitls.hasLogin(getActivity()))
                                inCreaseProduct(item.goods_id);
                        }
                    });
                    goodsItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProductDetailActivity.actionStart(getActivity(), item.goods_id);
                        }
                    });
                }
            }
        };
        // Binds hot goods rows like sAdapter, but with the regular price field.
        hAdapter = new CommonAdapter<HotGoodsResponse.ResultEntity.DataEntity>(getActivity(), hotList, R.layout.item_goods_list) {
            @Override
            public void convertView(ViewHolder viewHolder, final HotGoodsResponse.ResultEntity.DataEntity item, int position) {

                ImageView goodsItemPic = viewHolder.getView(R.id.goodsItemPic);
                HttpUtil.LoaderImage(item.pic, goodsItemPic);
                viewHolder.setTextView(R.id.goodsName, item.name);
                TextView activityLab = viewHolder.getView(R.id.activityLab);
                activityLab.setVisibility(View.INVISIBLE);
                // Shows price with two decimals.
                viewHolder.setTextView(R.id.goodsPrice, "￥" + df.format(item.price));
                viewHolder.setTextView(R.id.goodsUnit, "/" + item.unit + item.unit_name);
                ImageView addCartBtn = viewHolder.getView(R.id.addCartBtn);
                ImageView saleoutIcon = viewHolder.getView(R.id.saleoutIcon);
                View goodsItem = viewHolder.getView(R.id.goodsItem);
                TextView goodsPrice = viewHolder.getView(R.id.goodsPrice);

                if (item.quantity <= 0) {
                    addCartBtn.setVisibility(View.INVISIBLE);
                    saleoutIcon.setVisibility(View.VISIBLE);
                    goodsPrice.setTextColor(getResources().getColor(R.color.grey));
                    goodsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                    goodsItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApplicationUtils.showToast("对不起，已售罄");
                        }
                    });
                } else {
                    addCartBtn.setVisibility(View.VISIBLE);
                    saleoutIcon.setVisibility(View.GONE);
                    goodsPrice.setTextColor(getResources().getColor(R.color.orangered));
                    goodsPrice.getPaint().setFlags(goodsPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    addCartBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SharePreferenceUitls.hasLogin(getActivity()))
                                inCreaseProduct(item.goods_id);
                        }
                    });
                    goodsItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProductDetailActivity.actionStart(getActivity(), item.goods_id);
                        }
                    });
                }
            }
        };
        // Binds category product rows; it reads thumb, farm_price and the farm unit fields, and
        // the product's id serves as both cart id and detail id.
        iAdapter = new CommonAdapter<ProductListResponse.ResultEntity.DataEntity>(getActivity(), productList, R.layout.item_goods_list) {
            @Override
            public void convertView(ViewHolder viewHolder, final ProductListResponse.ResultEntity.DataEntity item, int position) {
                ImageView goodsItemPic = viewHolder.getView(R.id.goodsItemPic);
                HttpUtil.LoaderImage(item.thumb, goodsItemPic);
                viewHolder.setTextView(R.id.goodsName, item.name);

                TextView activityLab = viewHolder.getView(R.id.activityLab);
                // Shows only the first activity label, and hides the label view when the list is
                // empty.
                if (item.activity_label.size() > 0) {
                    activityLab.setVisibility(View.VISIBLE);
                    viewHolder.setTextView(R.id.activityLab, item.activity_label.get(0).name);
                } else {
                    activityLab.setVisibility(View.INVISIBLE);
                }

                viewHolder.setTextView(R.id.goodsPrice, "￥" + df.format(item.farm_price));
                // Shows the farm unit, as "/" plus farm_unit plus farm_unit_name.
                viewHolder.setTextView(R.id.goodsUnit, "/" + item.farm_unit + item.farm_unit_name);

                ImageView addCartBtn = viewHolder.getView(R.id.addCartBtn);
                ImageView saleoutIcon = viewHolder.getView(R.id.saleoutIcon);
                View goodsItem = viewHolder.getView(R.id.goodsItem);
                TextView goodsPrice = viewHolder.getView(R.id.goodsPrice);

                // Sold out and in stock styling follow the same rules as the other two adapters.
                if (item.quantity <= 0) {
                    addCartBtn.setVisibility(View.INVISIBLE);
                    saleoutIcon.setVisibility(View.VISIBLE);
                    goodsPrice.setTextColor(getResources().getColor(R.color.grey));
                    goodsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                    goodsItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApplicationUtils.showToast("对不起，已售罄");
                        }
                    });
                } else {
                    addCartBtn.setVisibility(View.VISIBLE);
                    saleoutIcon.setVisibility(View.GONE);
                    goodsPrice.setTextColor(getResources().getColor(R.color.orangered));
                    goodsPrice.getPaint().setFlags(goodsPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    addCartBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SharePreferenceUitls.hasLogin(getActivity()))
                                inCreaseProduct(item.id);
                        }
                    });

                    goodsItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProductDetailActivity.actionStart(getActivity(), item.id);
                        }
                    });
                }

            }
        };

        //没有数据显示
        setLayoutNoDate(R.mipmap.img_goods_placehold, "抱歉了，暂无此类商品", "要不换其商品看看吧");

        // The sort bar is shown only by initProductUi and hidden by the flash, special and hot
        // tabs.
        sortLayout = getView().findViewById(R.id.sortLayout);
        titleText = (TextView) getView().findViewById(R.id.titleText);
        rightFirText = (TextView) getView().findViewById(R.id.rightFirText);
        rightFirText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.mallPage);
        // setCompoundDrawables needs bounds set first, so the search icon is given its own minimum
        // size before it is placed right of the title.
        Drawable nav_up = getResources().getDrawable(R.mipmap.icon_product_search);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        rightFirText.setCompoundDrawables(null, null, nav_up, null);
        rightFirText.setOnClickListener(this);


        //商品分类列表
        productClassList = (ExpandableListView) getView().findViewById(R.id.productClassList);

        //移除默认三角形
        productClassList.setGroupIndicator(null);
        // The header holds the three fixed tabs, flash sale, today's deals and hot goods, above
        // the category groups.
        View view = mInflater.inflate(R.layout.layout_productclass_header, null);

        productClassList.addHeaderView(view);
        flashSale = (TextView) view.findViewById(R.id.flashSale);
        todayDeal = (TextView) view.findViewById(R.id.todayDeal);
        hotFresh = (TextView) view.findViewById(R.id.hotFresh);

        flashSale.setOnClickListener(this);
        todayDeal.setOnClickListener(this);
        hotFresh.setOnClickListener(this);

        // Adapter over parentList: groups are top-level categories, children their childs, with
        // the open group and the selected child coloured.
        mAdapter = new BaseExpandableListAdapter() {
            @Override
            public int getGroupCount() {
                return parentList.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                return parentList.get(groupPosition).childs.size();
            }

            @Override
            public Object getGroup(int groupPosition) {
                return parentList.get(groupPosition);
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return parentList.get(groupPosition).childs.get(childPosition);
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                // Children must be selectable, or the child click listener set below would never
                // fire.
                return true;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_productgroup_class, null);
                }
                TextView productGroupClass = (TextView) convertView.findViewById(R.id.productGroupClass);
                productGroupClass.setText(parentList.get(groupPosition).name);

                ImageView productClassIcon = (ImageView) convertView.findViewById(R.id.productClassIcon);
                HttpUtil.LoaderImage(parentList.get(groupPosition).icon, productClassIcon);

                // The open group's name is orangered and the others gray.
                if (isExpanded) {
                    productGroupClass.setTextColor(getResources().getColor(R.color.orangered));
                } else {
                    productGroupClass.setTextColor(getResources().getColor(R.color.gray));
                }

                return convertView;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_productchild_class, null);

                }
                TextView productChildClass = (TextView) convertView.findViewById(R.id.productClass);

                productChildClass.setText(parentList.get(groupPosition).childs.get(childPosition).name);

                // Every row except the selected child is greyed; the selected row takes the colour
                // set in onChildClick, also when its view is recycled. While mGroupPosition and
                // mChildPosition are -1, all rows are greyed.
                if (mGroupPosition != groupPosition || mChildPosition != childPosition) {
                    productChildClass.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    productChildClass.setTextColor(getResources().getColor(R.color.orangered));
                }
                return convertView;
            }
        };


        productClassList.setAdapter(mAdapter);

        // Selects flash sale at start, which also sends the first flash request; the flash branch
        // of onClick does not touch the sort views, which are looked up only further down.
        flashSale.performClick();


        // Returning true consumes the click, so expanding and collapsing are done here by hand. On
        // a first click the group opens; on a different group the old one closes and the new one
        // opens; on the same group it toggles. Each case resets the sort state and loads that
        // group's products from page 1.
        productClassList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group click drops any child selection and switches to category products.
                mGroupPosition = -1;
                mChildPosition = -1;
                type = 4;
                containerView.setVisibility(View.VISIBLE);
                flashLayout.setVisibility(View.GONE);

                // Greys all three header tabs, since a category is now selected instead.
                changeItemColor();
                if (lastClick == -1) {
                    productClassList.expandGroup(groupPosition);
                    clearSortState();
                    initProductData(listener,parentList.get(groupPosition).id, mPage, sortByNew, sortBySale, sortByPrice);
                }
                if (lastClick != -1 && lastClick != groupPosition) {
                    productClassList.collapseGroup(lastClick);
                    productClassList.expandGroup(groupPosition);
                    clearSortState();
                    initProductData(listener,parentList.get(groupPosition).id, mPage, sortByNew, sortBySale, sortByPrice);
                } else if (lastClick == groupPosition) {

                    if (productClassList.isGroupExpanded(groupPosition)) {
                        productClassList.collapseGroup(groupPosition);

                    } else if (!productClassList.isGroupExpanded(groupPosition)) {
                        productClassList.expandGroup(groupPosition);
                    }
                    clearSortState();
                    initProductData(listener, parentList.get(groupPosition).id, mPage, sortByNew, sortBySale, sortByPrice);
                }

                // Stored after the requests, so sorts and paging then use this group's id.
                currentClassId = parentList.get(groupPosition).id;
                lastClick = groupPosition;
                return true;
            }
        });

        // Highlights the clicked child and loads its products from page 1, unsorted; returning
        // true consumes the event.
        productClassList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Stored so that getChildView colours this child again when its row is rebound.
                mGroupPosition = groupPosition;
                mChildPosition = childPosition;
                // The TextView inside the clicked row is coloured at once; the stored positions
                // keep that colour across rebinds.
                TextView textView = (TextView) v.findViewById(R.id.productClass);

                if (oldTextView != null) {
                    oldTextView.setTextColor(getResources().getColor(R.color.gray));
                }
                clearSortState();
                initProductData(listener,parentList.get(groupPosition).childs.get(childPosition).id, mPage, sortByNew, sortBySale, sortByPrice);
                currentClassId =parentList.get(groupPosition).childs.get(childPosition).id;
                textView.setTextColor(getResources().getColor(R.color.orangered));
                oldTextView = textView;
                return true;
            }
        });

        // The sort views are looked up last; clearSortState uses them, so every path that calls it
        // must run after this.
        newSort = (TextView) getView().findViewById(R.id.newSort);
        newSort.setOnClickListener(this);
        saleSort = (TextView) getView().findViewById(R.id.saleSort);
        saleSort.setOnClickListener(this);
        priceSort = (TextView) getView().findViewById(R.id.priceSort);
        priceSort.setOnClickListener(this);
    }

    /**
     * Fetches the category tree; a failure only shows an error toast and leaves parentList as it
     * was.
     */
    private void initData(){
        RequestClient.productsClass(new VolleyRequestListener<ProductsClassResponse>() {
            @Override
            public void onSuccess(ProductsClassResponse response) throws IOException {
                initUI(response);
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
            }
        }, getActivity());
    }

    /**
     * Replaces parentList with the response's categories; a null response or result leaves the
     * list unchanged.
     */
    public void initUI(ProductsClassResponse response) {
        if (response != null && response.result != null) {
            parentList.clear();
            parentList.addAll(response.result);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Greys the three header tabs; each tab click then colours its own tab orangered.
     */
    public void changeItemColor() {
        flashSale.setTextColor(getResources().getColor(R.color.gray));
        todayDeal.setTextColor(getResources().getColor(R.color.gray));
        hotFresh.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Clears the category selection and collapses every group, so a header tab is the only
     * highlighted entry.
     */
    public void resetListState() {
        mChildPosition = -1;
        mGroupPosition = -1;
        lastClick = -1;
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            productClassList.collapseGroup(i);
        }
    }

    /**
     * Handles the sort buttons, the three header tabs and the search icon; the header tabs are
     * also clicked by code through performClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newSort:
                // Toggles newness sorting: when it is off, sort turns it on and reloads; when it
                // is on, the list reloads unsorted from page 1.
                if (isSortByNew == 0) {
                    clearSortState();
                    sort(R.id.newSort);
                } else {
                    clearSortState();
                    initProductData(listener,currentClassId, mPage, sortByNew, sortBySale, sortByPrice);
                }
                break;
            case R.id.saleSort:
                // Toggles sales sorting in the same way as newSort.
                if (isSortBySale == 0) {
                    clearSortState();
                    sort(R.id.saleSort);
                } else {
                    clearSortState();
                    initProductData(listener,currentClassId, mPage, sortByNew, sortBySale, sortByPrice);
                }
                break;
            case R.id.priceSort:
                // Toggles price sorting in the same way as newSort.
                if (isSortByPrice == 0) {
                    clearSortState();
                    sort(R.id.priceSort);
                } else {
                    clearSortState();
                    initProductData(listener,currentClassId, mPage, sortByNew, sortBySale, sortByPrice);
                }
                break;
            // Shows the flash area in place of the paged list; flash goods are not paged, so mPage
            // is left as is.
            case R.id.flashSale:
                type = 1;
                sortLayout.setVisibility(View.GONE);
                changeItemColor();
                resetListState();
                flashSale.setTextColor(getResources().getColor(R.color.orangered));
                containerView.setVisibility(View.GONE);
                flashLayout.setVisibility(View.VISIBLE);
                initFlashData(listener);
                break;
            case R.id.todayDeal:
                // Shows today's special goods from page 1 in the shared list.
                type = 2;
                containerView.setVisibility(View.VISIBLE);
                flashLayout.setVisibility(View.GONE);
                sortLayout.setVisibility(View.GONE);
                changeItemColor();
                resetListState();
                mPage = 1;
                todayDeal.setTextColor(getResources().getColor(R.color.orangered));
                initSpecialGoodsData(listener,mPage);
                break;
            case R.id.hotFresh:
                // Shows hot goods from page 1 in the shared list.
                type = 3;
                containerView.setVisibility(View.VISIBLE);
                flashLayout.setVisibility(View.GONE);
                sortLayout.setVisibility(View.GONE);
                changeItemColor();
                resetListState();
                mPage = 1;
                hotFresh.setTextColor(getResources().getColor(R.color.orangered));
                initHotGoodsData(listener,mPage);
                break;
            case R.id.rightFirText:
                SearchActivity.actionStart(getActivity());
                break;

            default:
                break;
        }
    }

    /**
     * Loads every flash period in one request, ends this frame's refresh, and then calls the given
     * callback; that is the paged list's listener here, so it also ends that frame's refresh and
     * updates its footer.
     */
    public void initFlashData(final RequestCallback listener) {
        RequestClient.flashList(new VolleyRequestListener<FlashGoodsResponse>() {
            @Override
            public void onSuccess(FlashGoodsResponse response) throws IOException {
                flashFrameLayout.refreshComplete();
                listener.success();
                initFlashUi(response);
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
                listener.fail();
                flashFrameLayout.refreshComplete();
                // On failure the flash frame is hidden, not left showing older periods.
                flashFrameLayout.setVisibility(View.GONE);
            }
        }, this);
    }

    /**
     * Replaces flashList with the response data and shows the frame only when at least one period
     * came back.
     */
    private void initFlashUi(FlashGoodsResponse response) {
        if (response != null && response.result != null) {
            flashList.clear();
            flashList.addAll(response.result.data);
            if (flashList.size() > 0) {
                flashFrameLayout.setVisibility(View.VISIBLE);
                fAdapter.notifyDataSetChanged();
            }else {
                flashFrameLayout.setVisibility(View.GONE);
            }
            int groupCount = flashList.size();
            // Expands every period so all flash goods are visible; clicks cannot collapse them.
            for (int i = 0; i < groupCount; i++) {
                flashTimeList.expandGroup(i);
            }
        }
    }
    /**
     * The mPage parameter hides the field of the same name; the page asked for is this argument,
     * while initSpecialGoodsUi reads the field.
     */
    protected void initSpecialGoodsData(final RequestCallback listener, int mPage) {
        RequestClient.specialList(mPage, mPageSize, new VolleyRequestListener<SpecialGoodsResponse>() {
            @Override
            public void onSuccess(SpecialGoodsResponse response) throws IOException {
                // The list is updated before listener.success, which then sets the footer from the
                // mTotalPage and mCurrentPage stored here.
                initSpecialGoodsUi(response);
                mDialogHelper.dismiss();
                listener.success();
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
                mDialogHelper.dismiss();
                listener.fail();
            }
        }, this);
    }

    /**
     * Clears the other two backing lists, so only specialList holds rows. On page 1 the list is
     * replaced and sAdapter set on the ListView; later pages are appended and the adapter
     * notified. With no rows at all the list frame is hidden, leaving the no-data views filled by
     * setLayoutNoDate.
     */
    public void initSpecialGoodsUi(SpecialGoodsResponse response) {
        if (response != null && response.result != null) {
            productList.clear();
            hotList.clear();
            mTotalPage = response.result.total_pages;
            mCurrentPage = response.result.page;
            if (mPage == 1) {
                specialList.clear();
            }
            specialList.addAll(response.result.data);
            if (specialList.size() == 0) {
                ptrFrameLayout.setVisibility(View.GONE);
            } else {
                ptrFrameLayout.setVisibility(View.VISIBLE);
                if (mPage == 1) {
                    listView.setAdapter(sAdapter);
                } else {
                    sAdapter.notifyDataSetChanged();
                }
            }
        }
    }



    /**
     * Same flow as initSpecialGoodsData for hot goods; the parameter likewise hides the field
     * mPage.
     */
    protected void initHotGoodsData(final RequestCallback listener, int mPage) {
        RequestClient.hotsList(mPage, mPageSize, new VolleyRequestListener<HotGoodsResponse>() {
            @Override
            public void onSuccess(HotGoodsResponse response) throws IOException {
                initHotGoodsUi(response);
                mDialogHelper.dismiss();
                listener.success();
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
                mDialogHelper.dismiss();
                listener.fail();
            }
        }, this);
    }

    /**
     * Same replace or append rules as initSpecialGoodsUi, with hotList and hAdapter.
     */
    public void initHotGoodsUi(HotGoodsResponse response) {
        if (response != null && response.result != null) {
            specialList.clear();
            productList.clear();
            mTotalPage = response.result.total_pages;
            mCurrentPage = response.result.page;
            if (mPage == 1) {
                hotList.clear();
            }
            hotList.addAll(response.result.data);
            if (hotList.size() == 0) {
                ptrFrameLayout.setVisibility(View.GONE);
            } else {
                ptrFrameLayout.setVisibility(View.VISIBLE);
                if (mPage == 1) {
                    listView.setAdapter(hAdapter);
                } else {
                    hAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * listId is the category id, and the three sort strings go to the server as given.
     */
    protected void initProductData(final RequestCallback listener, int listId, int mPage, String sortByNew, String sortBySale, String sortByPrice) {
        RequestClient.productList(listId, mPage, mPageSize, sortByNew, sortBySale, sortByPrice, new VolleyRequestListener<ProductListResponse>() {
            @Override
            public void onSuccess(ProductListResponse response) throws IOException {
                initProductUi(response);
                mDialogHelper.dismiss();
                listener.success();
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
                mDialogHelper.dismiss();
                listener.fail();
            }
        }, this);
    }

    /**
     * Shows the sort bar first, even for a null response, then applies the same replace or append
     * rules with productList and iAdapter.
     */
    public void initProductUi(ProductListResponse response) {
        sortLayout.setVisibility(View.VISIBLE);
        if (response != null && response.result != null) {
            specialList.clear();
            hotList.clear();
            mTotalPage = response.result.total_pages;
            mCurrentPage = response.result.page;
            if (mPage == 1) {
                productList.clear();
            }
            productList.addAll(response.result.data);
            if (productList.size() == 0) {
                ptrFrameLayout.setVisibility(View.GONE);
            } else {
                ptrFrameLayout.setVisibility(View.VISIBLE);
                if (mPage == 1) {
                    listView.setAdapter(iAdapter);
                } else {
                    iAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Hides the list frame and fills the no-data image and texts.
     */
    protected void setLayoutNoDate(int image, String text1, String text2) {
        ptrFrameLayout.setVisibility(View.GONE);
        imageView.setImageResource(image);
        textView1.setText(text1);
        textView2.setText(text2);
    }

    /**
     * Shows load more while pages remain, or the end view otherwise: with mTotalPage 3 and
     * mCurrentPage 1 load more shows; with 3 and 3 the end view shows and paging stops.
     */
    protected void changeFooterStatus() {
        footerView.setVisibility(View.VISIBLE);
        if (mTotalPage > mCurrentPage) {
            loadMoreLayout.setVisibility(View.VISIBLE);
            endLayout.setVisibility(View.GONE);
        } else {
            loadMoreLayout.setVisibility(View.GONE);
            endLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides the sort strings and flags, resets mPage to 1, so the next product request starts
     * from the first page. Every sort arrow returns to the normal icon and every sort label to
     * gray.
     */
    public void clearSortState() {
        sortByNew = "";
        sortBySale = "";
        sortByPrice = "";
        mPage = 1;
        isSortByNew = 0;
        isSortBySale = 0;
        isSortByPrice = 0;
        Drawable nav_up = getResources().getDrawable(R.mipmap.mall_sanjiao_normall);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        newSort.setCompoundDrawables(null, null, nav_up, null);
        saleSort.setCompoundDrawables(null, null, nav_up, null);
        priceSort.setCompoundDrawables(null, null, nav_up, null);

        newSort.setTextColor(getResources().getColor(R.color.gray));
        saleSort.setTextColor(getResources().getColor(R.color.gray));
        priceSort.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Clears any other sort first, then marks the chosen button and reloads the current category
     * from page 1. Newness and sales sort DESC, price sorts ASC with an up arrow icon.
     */
    public void sort(int Id) {
        clearSortState();
        switch (Id) {
            case R.id.newSort:
                Drawable newSortSj = getResources().getDrawable(R.mipmap.mall_sanjiao_select);
                newSort.setTextColor(getResources().getColor(R.color.darkorange));
                newSortSj.setBounds(0, 0, newSortSj.getMinimumWidth(), newSortSj.getMinimumHeight());
                newSort.setCompoundDrawables(null, null, newSortSj, null);
                sortByNew = "DESC";
                isSortByNew = 1;
                initProductData(listener,currentClassId, mPage, sortByNew, sortBySale, sortByPrice);
                break;

            case R.id.saleSort:

                Drawable saleSortSj = getResources().getDrawable(R.mipmap.mall_sanjiao_select);
                saleSort.setTextColor(getResources().getColor(R.color.darkorange));
                saleSortSj.setBounds(0, 0, saleSortSj.getMinimumWidth(), saleSortSj.getMinimumHeight());
                saleSort.setCompoundDrawables(null, null, saleSortSj, null);

                sortBySale = "DESC";
                isSortBySale = 1;
                initProductData(listener,currentClassId, mPage, sortByNew, sortBySale, sortByPrice);
                break;

            case R.id.priceSort:
                Drawable priceSortSj = getResources().getDrawable(R.mipmap.mall_sanjiao_select_up);
                priceSort.setTextColor(getResources().getColor(R.color.darkorange));
                priceSortSj.setBounds(0, 0, priceSortSj.getMinimumWidth(), priceSortSj.getMinimumHeight());
                priceSort.setCompoundDrawables(null, null, priceSortSj, null);

                sortByPrice = "ASC";
                isSortByPrice = 1;
                initProductData(listener,currentClassId, mPage, sortByNew, sortBySale, sortByPrice);
                break;
        }
    }

    /**
     * Adds one unit of the product to the cart; on success it posts CartStateChangeEvent so
     * subscribers can update, and on failure it shows an error toast only.
     */
    public void inCreaseProduct(final int goodId) {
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
        }, MallFragment.this);
    }

    /**
     * Unregisters the subscription made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * RefeshClassEvent reloads the categories only while none are loaded; CaloursMessageEvent ids
     * 1, 2 and 3 click the flash, deals and hot tabs, and any other id is ignored;
     * FlashListChangeEvent reopens the flash tab, which sends a new flash request.
     */
    public void onEvent(Event event) {
        if (event instanceof RefeshClassEvent) {
            if (parentList != null && parentList.size() != 0) {
                return;
            }
            initData();
        }
        if (event instanceof CaloursMessageEvent) {
            switch (((CaloursMessageEvent) event).id) {
                case 1:
                    flashSale.performClick();
                    break;
                case 2:
                    todayDeal.performClick();
                    break;

                case 3:
                    hotFresh.performClick();
                    break;

            }
        }
        if (event instanceof FlashListChangeEvent){
            flashSale.performClick();
        }
    }

    /**
     * Caches the views of one flash row so getChildView looks them up only when the row is first
     * inflated.
     */
    class ChildHolder {
        ImageView cartButton;

        ImageView flashIcon;

        TextView flashName;

        TextView flashPrice;

        TextView flashUnit;

        ImageView goodsItemPic;

        TextView originPrice;

        TextView originUnit;

        ImageView saleoutIcon;

    }

    /**
     * Completion hook for the list requests: success after the UI has been updated, fail after the
     * error toast.
     */
    public interface RequestCallback{
        void success();
        void fail();
    }
}
