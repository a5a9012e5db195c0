/*
 * Drives the home screen: a pull-to-refresh list of hot goods whose header holds a paged banner, a
 * flash-sale block with a countdown, a row of three specials and shortcut buttons. onViewCreated
 * wires the views in findView and then calls initData, whose network callback stores the response
 * and hands it to initUI. Pulling down runs initData again, so initUI must cope with being
 * repeated. initUI copies the response into the GoodsHot, FlashSale, GoodsSpecials and Carousels
 * lists, which the two adapters read, and then starts the countdown. The countdown is a
 * self-renewing chain: setTimer works out the remaining time into hour, min and second and posts a
 * delayed message to mHandler, whose handler shows the digits and calls setTimer again.
 */
package com.renrenix.fram.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalvino.libraries.adapter.CommonAdapter;
import com.jalvino.libraries.adapter.ViewHolder;
import com.jalvino.libraries.refresh.PtrClassicDefaultHeader;
import com.jalvino.libraries.refresh.PtrDefaultHandler;
import com.jalvino.libraries.refresh.PtrFrameLayout;
import com.jalvino.libraries.viewpaper.pageindicator.PageIndicator;
import com.renrenix.fram.R;
import com.renrenix.fram.events.CaloursMessageEvent;
import com.renrenix.fram.events.FavListChangeEvent;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.HomePageResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.BaseFragment;
import com.renrenix.fram.ui.MainActivity;
import com.renrenix.fram.ui.ProductDetailActivity;
import com.renrenix.fram.ui.ScanCodeActivity;
import com.renrenix.fram.ui.SearchActivity;
import com.renrenix.fram.ui.WebActivity;
import com.renrenix.fram.ui.me.CouponsListActivity;
import com.renrenix.fram.ui.me.MyOrderListActivity;
import com.renrenix.fram.ui.me.RechargeActivity;
import com.renrenix.fram.ui.me.SubmitAdviceActivity;
import com.renrenix.fram.util.ImageHandler;
import com.renrenix.fram.util.SharePreferenceUitls;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also serves as the click listener for the toolbar icons, shortcut buttons and the flash-sale and
 * special images, dispatching on view id in onClick.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private ListView homeInfoList;
    private View homeHeader;
    private ImageView searchIcon;
    private ImageView scanCode;

    private LayoutInflater mInflater;

    private TextView homeBtnProduct;
    private TextView homeBtnOrder;
    private TextView homeBtnQuestion;
    private TextView homeBtnCoupon;

    private ImageView flashProduct1;
    private ImageView flashProduct2;
    private ImageView flashProduct3;

    /**
     * One ImageView per carousel entry, rebuilt on each successful load and served to the pager by
     * mPageAdapter.
     */
    public List<ImageView> Carousels = new ArrayList<ImageView>();

    private PageIndicator pageIndicator;

    /**
     * Last successful response; it is null until the first load succeeds, which is why the
     * special-image clicks check it.
     */
    private HomePageResponse homeResponse;

    /**
     * mAdapter is built over GoodsHot, and these lists are cleared and refilled in place, each
     * refill followed by a notify call.
     */
    private List<HomePageResponse.ResultEntity.FlashSaleListEntity> FlashSale = new ArrayList<HomePageResponse.ResultEntity.FlashSaleListEntity>();
    private List<HomePageResponse.ResultEntity.GoodsHotListEntity> GoodsHot = new ArrayList<HomePageResponse.ResultEntity.GoodsHotListEntity>();
    private List<HomePageResponse.ResultEntity.GoodsSpecialsListEntity> GoodsSpecials = new ArrayList<HomePageResponse.ResultEntity.GoodsSpecialsListEntity>();

    private PtrFrameLayout ptrFrameLayout;

    private CommonAdapter<HomePageResponse.ResultEntity.GoodsHotListEntity> mAdapter;

    private PagerAdapter mPageAdapter;

    private MyOnPageChangeListener myOnPageChangeListener;

    private ImageView goodsSpecial1;
    private ImageView goodsSpecial2;
    private ImageView goodsSpecial3;
    private View goodsSpecialView;

    public ViewPager viewPager;

    /**
     * The WeakReference means this handler's own field does not keep the fragment reachable; it
     * receives the banner paging messages.
     */
    public ImageHandler handler = new ImageHandler(new WeakReference<HomeFragment>(this));

    private TextView hourText;
    private TextView minText;
    private TextView secText;
    private TextView timeDes;

    /**
     * Countdown digits written by calculateTime and read by mHandler when it redraws; hour can
     * exceed 23 because whole days are folded into it.
     */
    public long hour;
    public long min;
    public long second;
    /**
     * delayTime is the tick interval in milliseconds; updateView, stopTimer and beginView are the
     * message codes mHandler switches on.
     */
    public static final int delayTime = 1000;
    public static final int updateView = 1;
    public static final int stopTimer = 2;
    public static final int beginView = 5;
    /**
     * Created in onCreate on the main looper, so its text updates run on the UI thread.
     */
    private Handler mHandler = null;

    /**
     * Callers use this factory; the empty public constructor is still needed because the system
     * re-creates fragments through it.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Every tick lands here: digits are redrawn from hour, min and second through the
        // DecimalFormat field df, and the two tick cases call setTimer again to schedule the next
        // one.
        mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // While a stopTimer waits in the queue, pending updateView ticks are dropped so
                // they cannot overwrite the zeros or restart the chain.
                if (mHandler.hasMessages(stopTimer)) {
                    removeMessages(updateView);
                }
                switch (msg.what) {
                    // A tick while the sale runs shows the remaining-time label; setTimer then
                    // decides the next message, which keeps the chain alive.
                    case updateView:
                        timeDes.setText("剩余时间");
                        hourText.setText(df.format(hour) + "");
                        minText.setText(df.format(min) + "");
                        secText.setText(df.format(second) + "");
                        setTimer(startTime, endTime);
                        break;
                    // Final state: zeros and no re-post, so the chain ends here.
                    case stopTimer:
                        hourText.setText("00");
                        minText.setText("00");
                        secText.setText("00");
                        break;
                    // Same as updateView but with the before-start label; setTimer switches to
                    // updateView once the start time is reached.
                    case beginView:
                        timeDes.setText("距离开始");
                        hourText.setText(df.format(hour) + "");
                        minText.setText(df.format(min) + "");
                        secText.setText(df.format(second) + "");
                        setTimer(startTime, endTime);
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView must come first: it builds the adapters and finds the views that initData's
        // callback writes into. getView is non-null here because onCreateView has already returned
        // the view.
        findView();
        initData();
    }

    /**
     * Fills every section from one response; a null response or result leaves the screen as it
     * was. Each list is cleared before refilling, so repeated loads never accumulate entries.
     */
    private void initUI(HomePageResponse response) {
        if (response != null && response.result != null) {
            //初始化热门商品列表
            GoodsHot.clear();
            GoodsHot.addAll(response.result.goodsHotList);
            mAdapter.notifyDataSetChanged();

            FlashSale.clear();
            FlashSale.addAll(response.result.flashSaleList);
            // One image is loaded per available good of the first flash sale, stopping at three;
            // for example two goods fill flashProduct1 and flashProduct2.
            if (FlashSale != null && FlashSale.size() > 0 && FlashSale.get(0).flash_goods.size() > 0) {
                HttpUtil.LoaderImage(FlashSale.get(0).flash_goods.get(0).pic, flashProduct1);
                if (FlashSale.size() > 0 && FlashSale.get(0).flash_goods.size() > 1) {
                    HttpUtil.LoaderImage(FlashSale.get(0).flash_goods.get(1).pic, flashProduct2);
                    if (FlashSale.size() > 0 && FlashSale.get(0).flash_goods.size() > 2) {
                        HttpUtil.LoaderImage(FlashSale.get(0).flash_goods.get(2).pic, flashProduct3);
                    }
                }
                // Only the first flash sale drives the countdown; the times are kept in fields
                // because mHandler re-reads them on every tick.
                endTime = FlashSale.get(0).end_time;
                startTime = FlashSale.get(0).start_time;
                // A refresh restarts the countdown, so the tick chain already running ends first.
                mHandler.removeCallbacksAndMessages(null);
                setTimer(startTime, endTime);
            } else {
                // With no flash sale, or no goods in the first one, the digits show zeros and
                // setTimer is not called.
                hourText.setText("00");
                minText.setText("00");
                secText.setText("00");
            }

            //初始化特价商品
            GoodsSpecials.clear();
            GoodsSpecials.addAll(response.result.goodsSpecialsList);
            // Exactly three specials are shown, so fewer than three hides the whole section. This
            // keeps the goodsSpecial clicks, which index 0 to 2 directly, from being reachable
            // with a shorter list. A later load with three shows it again.
            if (GoodsSpecials.size() < 3) {
                goodsSpecialView.setVisibility(View.GONE);
            } else {
                goodsSpecialView.setVisibility(View.VISIBLE);
                HttpUtil.LoaderImage(GoodsSpecials.get(0).pic, goodsSpecial1);
                HttpUtil.LoaderImage(GoodsSpecials.get(1).pic, goodsSpecial2);
                HttpUtil.LoaderImage(GoodsSpecials.get(2).pic, goodsSpecial3);
            }

            //初始化第一个轮播
            if (response.result.carousels != null) {
                Carousels.clear();
                // The ImageHandler is sent MSG_BREAK_SILENT after MSG_DELAY only when there are at
                // least two images.
                if (response.result.carousels.size() > 1) {
                    handler.sendEmptyMessageDelayed(ImageHandler.MSG_BREAK_SILENT, ImageHandler.MSG_DELAY);
                }
                for (int i = 0; i < response.result.carousels.size(); i++) {
                    // Declared final so the click listener below can capture this entry.
                    final HomePageResponse.ResultEntity.CarouselsEntity item = response.result.carousels.get(i);
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.url.startsWith("farm://")) {
                                String[] segments = item.url.substring(7, item.url.length()).split("/");
                                if (segments.length != 0) {
                                    if (segments.length == 1) {
                                        int id=Integer.parseInt(segments[0]);
                                        CaloursMessageEvent event = new CaloursMessageEvent();
                                        switch (id) {
                                            case 1:
                                                QuestionActivity.actionStart(getActivity());
                                                break;
                                            // Codes 2, 3 and 4 all switch to the market tab and
                                            // then post a CaloursMessageEvent with id 3, 2 and 1
                                            // respectively; the cast requires the host activity to
                                            // be a MainActivity.
                                            case 2:
                                                ((MainActivity) getActivity()).gotoMarket();
                                                event.id=3;
                                                EventBus.getDefault().post(event);
                                                break;
                                            case 3:
                                                ((MainActivity) getActivity()).gotoMarket();
                                                event.id=2;
                                                EventBus.getDefault().post(event);
                                                break;
                                            case 4:
                                                ((MainActivity) getActivity()).gotoMarket();
                                                event.id=1;
                                                EventBus.getDefault().post(event);
                                                break;
                                            case 5:
                                                // Codes 5, 7, 8 and 9 open their screen only when
                                                // hasLogin is true; otherwise the tap does nothing
                                                // here.
                                                if (SharePreferenceUitls.hasLogin(getActivity())) {
                                                    MyOrderListActivity.actionStart(getActivity());
                                                }
                                                break;
                                            case 6:
                                                ((MainActivity)getActivity()).personCenter();
                                                break;
                                            case 7:
                                                if (SharePreferenceUitls.hasLogin(getActivity())) {
                                                    CouponsListActivity.actionStart(getActivity());
                                                }
                                                break;
                                            case 8:
                                                if (SharePreferenceUitls.hasLogin(getActivity())) {
                                                    SubmitAdviceActivity.actionStart(getActivity());
                                                }
                                                break;
                                            case 9:
                                                if (SharePreferenceUitls.hasLogin(getActivity())) {
                                                    RechargeActivity.actionStart(getActivity());
                                                }
                                                break;
                                        }
                                    } else if (segments.length == 2){
                                        int id=Integer.parseInt(segments[1]);
                                        ProductDetailActivity.actionStart(getActivity(),id);
                                    }
                                }
                            } else if (item.url.startsWith("http://")) {
                                WebActivity.actionStart(getActivity(), item.name, item.url);
                            }

                        }
                    });
                    HttpUtil.LoaderImage(response.result.carousels.get(i).pic, imageView);
                    Carousels.add(imageView);
                }
                // This notifies the hot list adapter; the pager adapter is notified after
                // setAdapter below.
                mAdapter.notifyDataSetChanged();
                // Set rather than added, so each refresh replaces this listener instead of
                // stacking another one next to myOnPageChangeListener.
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // The selected position travels in arg1 of MSG_PAGE_CHANGED.
                        handler.sendMessage(Message.obtain(handler,
                                ImageHandler.MSG_PAGE_CHANGED, position, 0));
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        switch (state) {
                            case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
                                // A user drag sends MSG_KEEP_SILENT; when scrolling comes to rest,
                                // MSG_UPDATE_IMAGE follows after MSG_DELAY.
                                handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
                                break;
                            case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
                                break;
                            case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
                                handler.sendEmptyMessageDelayed(
                                        ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
                                break;
                        }
                    }
                });
                // Setting the adapter again makes the pager rebuild its pages from the new
                // Carousels, and the indicator is refreshed to match the new count.
                viewPager.setAdapter(mPageAdapter);
                mPageAdapter.notifyDataSetChanged();
                pageIndicator.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown and the carousel re-post themselves; their chains end with the screen.
        mHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
    }

    private void initData() {
        // Both outcomes end the pull-to-refresh animation. On success the response is kept for the
        // special-image clicks before initUI draws it; on failure the screen keeps its previous
        // content and an error toast is shown.
        RequestClient.homeInfo(new VolleyRequestListener<HomePageResponse>() {
            @Override
            public void onSuccess(HomePageResponse response) throws IOException {
                ptrFrameLayout.refreshComplete();
                homeResponse = response;
                initUI(response);
            }

            @Override
            public void onNetError(VolleyError error) {
                ptrFrameLayout.refreshComplete();
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    private void findView() {
        // Builds every view and adapter once per view creation; initUI later only fills them.
        ptrFrameLayout = (PtrFrameLayout) getView().findViewById(R.id.ptrFrameLayout);
        PtrClassicDefaultHeader mPtrClassicHeader = new PtrClassicDefaultHeader(getActivity());
        ptrFrameLayout.setHeaderView(mPtrClassicHeader);
        ptrFrameLayout.addPtrUIHandler(mPtrClassicHeader);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pulling down reloads the whole screen through the same path as the first load.
                initData();
            }
        });
        mInflater = LayoutInflater.from(getActivity());
        homeInfoList = (ListView) getView().findViewById(R.id.homeInfoList);
        homeHeader = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_header_new, null);
        timeDes = (TextView) homeHeader.findViewById(R.id.timeDes);
        hourText = (TextView) homeHeader.findViewById(R.id.hourText);
        minText = (TextView) homeHeader.findViewById(R.id.minText);
        secText = (TextView) homeHeader.findViewById(R.id.secText);
        // The countdown, banner, shortcut and specials views live in this header, which scrolls
        // with the hot list.
        homeInfoList.addHeaderView(homeHeader);
        scanCode = (ImageView) getView().findViewById(R.id.scanCode);
        scanCode.setOnClickListener(this);

        viewPager = (ViewPager) homeHeader.findViewById(R.id.viewPager);
        pageIndicator = (PageIndicator) homeHeader.findViewById(R.id.circlePageIndicator);
        homeBtnProduct = (TextView) homeHeader.findViewById(R.id.homeBtnProduct);
        homeBtnProduct.setOnClickListener(this);
        homeBtnOrder = (TextView) homeHeader.findViewById(R.id.homeBtnOrder);
        homeBtnOrder.setOnClickListener(this);
        homeBtnQuestion = (TextView) homeHeader.findViewById(R.id.homeBtnQuestion);
        homeBtnQuestion.setOnClickListener(this);
        homeBtnCoupon = (TextView) homeHeader.findViewById(R.id.homeBtnCoupon);
        homeBtnCoupon.setOnClickListener(this);
        flashProduct1 = (ImageView) homeHeader.findViewById(R.id.flashProduct1);
        flashProduct1.setOnClickListener(this);
        flashProduct2 = (ImageView) homeHeader.findViewById(R.id.flashProduct2);
        flashProduct2.setOnClickListener(this);
        flashProduct3 = (ImageView) homeHeader.findViewById(R.id.flashProduct3);
        flashProduct3.setOnClickListener(this);
        goodsSpecialView = homeHeader.findViewById(R.id.goodsSpecialView);
        goodsSpecial1 = (ImageView) homeHeader.findViewById(R.id.goodsSpecial1);
        goodsSpecial1.setOnClickListener(this);
        goodsSpecial2 = (ImageView) homeHeader.findViewById(R.id.goodsSpecial2);
        goodsSpecial2.setOnClickListener(this);
        goodsSpecial3 = (ImageView) homeHeader.findViewById(R.id.goodsSpecial3);
        goodsSpecial3.setOnClickListener(this);

        //初始化热门商品列表
        mAdapter = new CommonAdapter<HomePageResponse.ResultEntity.GoodsHotListEntity>(getActivity(), GoodsHot, R.layout.item_home_list) {
            @Override
            public void convertView(ViewHolder viewHolder, HomePageResponse.ResultEntity.GoodsHotListEntity item, final int position) {
                ImageView homeHotImage = viewHolder.getView(R.id.homeHotImage);
                ImageView homeHotIcon = viewHolder.getView(R.id.homeHotIcon);
                // Item views are recycled, so the icon visibility is set both ways; only the first
                // hot item shows it.
                if (position == 0) {
                    homeHotIcon.setVisibility(View.VISIBLE);
                } else {
                    homeHotIcon.setVisibility(View.GONE);
                }
                HttpUtil.LoaderImage(GoodsHot.get(position).pic, homeHotImage);
                homeHotImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // GoodsHot is read at tap time with the captured position, so the click
                        // follows the list as refilled by the latest load.
                        ProductDetailActivity.actionStart(getActivity(), GoodsHot.get(position).goods_id);
                    }
                });
            }
        };
        homeInfoList.setAdapter(mAdapter);

        //初始化第一个轮播
        mPageAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return Carousels.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Wraps the position onto the list by remainder, adding the size back when
                // negative: position 7 with three images gives image 1, and -1 gives image 2.
                int i = position % Carousels.size();
                if (i < 0) {
                    i = i + Carousels.size();
                }
                ImageView view = Carousels.get(i);
                // destroyItem leaves views attached and a view can have only one parent, so the
                // view is detached from any previous container first; addView would throw
                // otherwise.
                ViewParent vp = view.getParent();
                if (vp != null) {
                    ViewGroup parent = (ViewGroup) vp;
                    parent.removeView(view);
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        };
        // Carousels is still empty here; the real pages arrive when initUI sets the adapter again.
        viewPager.setAdapter(mPageAdapter);
        viewPager.setCurrentItem(Integer.MAX_VALUE / 2);
        // The same listener instance is registered on the pager and handed to the indicator along
        // with the pager.
        myOnPageChangeListener = new MyOnPageChangeListener(ptrFrameLayout);
        viewPager.addOnPageChangeListener(myOnPageChangeListener);
        pageIndicator.setViewPaperAndListener(viewPager, myOnPageChangeListener);

        searchIcon = (ImageView) getView().findViewById(R.id.searchIcon);
        searchIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons that need an account do nothing when hasLogin is false.
        switch (v.getId()) {
            case R.id.scanCode:
                ScanCodeActivity.actionStart(getActivity());
                break;
            case R.id.searchIcon:
                SearchActivity.actionStart(getActivity());
                break;
            case R.id.homeBtnProduct:
                ((MainActivity) getActivity()).gotoMarket();
                break;
            case R.id.homeBtnOrder:
                if (SharePreferenceUitls.hasLogin(getActivity())) {
                    MyOrderListActivity.actionStart(getActivity());
                }
                break;
            case R.id.homeBtnQuestion:
                QuestionActivity.actionStart(getActivity());
                break;
            case R.id.homeBtnCoupon:
                if (SharePreferenceUitls.hasLogin(getActivity())) {
                    CouponsListActivity.actionStart(getActivity());
                }
                break;
            // Any flash-sale image goes to the market tab with event id 1, whichever good was
            // tapped.
            case R.id.flashProduct1:
            case R.id.flashProduct2:
            case R.id.flashProduct3:
                CaloursMessageEvent event = new CaloursMessageEvent();
                ((MainActivity) getActivity()).gotoMarket();
                event.id = 1;
                EventBus.getDefault().post(event);
                break;
            case R.id.goodsSpecial1:
                // Reads the stored response rather than GoodsSpecials; homeResponse is null until
                // the first successful load.
                if (homeResponse != null) {
                    ProductDetailActivity.actionStart(getActivity(), homeResponse.result.goodsSpecialsList.get(0).goods_id);
                }
                break;
            case R.id.goodsSpecial2:
                if (homeResponse != null) {
                    ProductDetailActivity.actionStart(getActivity(), homeResponse.result.goodsSpecialsList.get(1).goods_id);
                }
                break;
            case R.id.goodsSpecial3:
                if (homeResponse != null) {
                    ProductDetailActivity.actionStart(getActivity(), homeResponse.result.goodsSpecialsList.get(2).goods_id);
                }
                break;
        }
    }

    /**
     * Flash-sale bounds in yyyy-MM-dd HH:mm:ss form, set by initUI and passed back into setTimer
     * on every tick.
     */
    private String startTime;
    private String endTime;

    /**
     * Computes one tick and schedules the next. Before the start it counts down to startTime and
     * posts beginView, or updateView when under a second remains; after the start it counts down
     * to endTime, posting updateView while whole seconds remain and stopTimer at once when none
     * do. Times are cut to whole seconds, so 1999 ms left gives restTime 1.
     */
    public void setTimer(String startTime, String endTime) {
        // This local df shadows the DecimalFormat field of the same name; the handler's digit
        // formatting uses the field.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式

        try {
            Date beginTime = df.parse(startTime);
            Date finishTime = df.parse(endTime);
            long currentTime = System.currentTimeMillis();
            long diffBegin = beginTime.getTime() - currentTime;
            if (diffBegin >= 0) {
                long restTime = diffBegin / 1000;
                calculateTime(restTime);
                if (restTime > 0) {
                    mHandler.sendEmptyMessageDelayed(beginView, delayTime);
                } else {
                    mHandler.sendEmptyMessageDelayed(updateView, delayTime);
                }
            } else {
                // Runs on every tick once the start time has passed, so FavListChangeEvent is
                // posted about once a second while the sale runs.
                EventBus.getDefault().post(new FavListChangeEvent());
                long diff = finishTime.getTime() - currentTime;
                long restTime = diff / 1000;
                calculateTime(restTime);
                if (restTime > 0) {
                    mHandler.sendEmptyMessageDelayed(updateView, delayTime);
                } else {
                    mHandler.sendEmptyMessage(stopTimer);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads to at least two digits: 5 prints as 05, while 125 hours still prints as 125.
     */
    DecimalFormat df = new DecimalFormat("00");

    /**
     * Splits seconds into hours, minutes and seconds, adding whole days to the hours: 90061 gives
     * day 1 and remainder 3661, so hour 25, min 1, second 1.
     */
    public void calculateTime(long time) {
        long day = time / (24 * 60 * 60);
        hour = ((time % (24 * 60 * 60)) / 3600) + day * 24;
        min = ((time % (24 * 60 * 60)) % 3600) / 60;
        second = ((time % (24 * 60 * 60)) % 3600) % 60;
    }
}
