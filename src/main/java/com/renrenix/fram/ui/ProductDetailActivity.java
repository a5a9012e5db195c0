/*
 * Shows one product fetched from the server, lets the user pick a quantity, add it to the cart and
 * favourite or unfavourite it, and counts down to the product's end time. onCreate sets up the
 * views and a main-thread Handler, then initData requests the detail, and the success callback
 * fills the views through initProductDetail. The countdown repeats itself: setTimer computes
 * hours, minutes and seconds into fields and posts a delayed update message, and handling that
 * message shows them and calls setTimer again, until the end time passes and a stop message
 * triggers a reload. The selected count lives both in the selectNum text and in num, and
 * calculateTotal re-reads the text into num, so prices and the total follow that text. Cart and
 * favourite changes are announced on EventBus, and login or logout events arriving there cause a
 * reload.
 */
package com.renrenix.fram.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrenix.fram.R;
import com.renrenix.fram.custom.SimpleGridView;
import com.renrenix.fram.events.CartStateChangeEvent;
import com.renrenix.fram.events.Event;
import com.renrenix.fram.events.ExitLoginEvent;
import com.renrenix.fram.events.FavListChangeEvent;
import com.renrenix.fram.events.GoToCartEvent;
import com.renrenix.fram.events.LoginSuccessEvent;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.BaseResponse;
import com.renrenix.fram.net.Response.ProductDetailResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.util.ApplicationUtils;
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
 * Registers on the default EventBus in onCreate and unregisters in onDestroy, so onEvent receives
 * events only while the screen exists.
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Message codes for mHandler: updateView redraws the countdown and schedules the next tick,
     * stopTimer reloads the product; delayTime is the tick interval in milliseconds.
     */
    public static final int updateView=1;
    public static final int stopTimer=2;
    public static final int delayTime=1000;
    /**
     * Remaining countdown parts, written by setTimer and shown by the handler on the following
     * tick; hour is not capped at 24 because it absorbs whole days.
     */
    public long hour;
    public long min;
    public long second;
    private TextView hourText,minText,secText;
    private ImageView productImage,decreaseProduct,increaseProduct;
    private TextView favIcon,productName,productPrice,unitInfo,productNum,saleVolume,addToCart;
    private TextView productIntro,activityLable,productQuantity,skuPrice,marketPrice;
    private TextView productArea,storeWay,totalCost,selectNum;
    private View leftTimeLayout,productDetail;
    private SimpleGridView simpleGrid;
    private SimpleGridView.SimpleGridViewAdapter mAdapter;
    /**
     * These lists are cleared and refilled in place on each load, because mAdapter reads
     * mListService itself.
     */
    private List<ProductDetailResponse.ResultEntity.Activity_labelEntity> mListLables=new ArrayList<>();
    private List<ProductDetailResponse.ResultEntity.Supported_servicesEntity> mListService=new ArrayList<>();
    /**
     * num mirrors the selectNum text and is refreshed from it only inside calculateTotal; Nature
     * copies result.nature, where 2 switches to first-unit pricing; isFav is 0 when the product is
     * not favourited.
     */
    private int productId,isFav,num,Nature;
    private double unitPrice,unitOriginPrice;
    private String notifyContext,selectNumText;
    private ProductDetailResponse.ResultEntity resultEntity;
    DecimalFormat df=new DecimalFormat("0.00");
    DecimalFormat timeDf=new DecimalFormat("00");
    /**
     * Parses end_time strings in the device's default time zone.
     */
    SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Last end_time received, kept so each countdown tick can recompute the remaining time from
     * it.
     */
    private String time;
    private Handler mHandler=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // Defaults to 0 when the activity is started without the extra that actionStart puts.
        productId=getIntent().getIntExtra("productId",0);
        EventBus.getDefault().register(this);
        // Bound to the main looper so the view updates in handleMessage run on the UI thread.
        mHandler=new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // While a stopTimer is still queued, pending ticks are removed so the countdown
                // stops redrawing while the product reloads.
                if (mHandler.hasMessages(stopTimer)){
                    removeMessages(updateView);
                }
                switch (msg.what){
                    case updateView:
                        hourText.setText(""+timeDf.format(hour));
                        minText.setText(""+timeDf.format(min));
                        secText.setText(""+timeDf.format(second));
                        // Re-arms the loop: setTimer posts the next updateView one delayTime
                        // later.
                        setTimer(time);
                        break;
                    case stopTimer:
                        // Reached once the end time has passed; reloading lets initProductDetail
                        // hide the countdown or start a new one from a fresh end_time.
                        initData();
                        break;
                }
            }
        };
        // findView must run before initData, since the response callback writes into the views it
        // binds.
        findView();
        initData();
    }

    private void initData() {
        // The loading dialog is dismissed in both callbacks, so it does not stay up after a
        // network failure.
        mDialogHelper.show();
        // The access token is read on each call, so reloads after login or logout send the current
        // one.
        RequestClient.productDetail(productId, SharePreferenceUitls.getAccessToken(), new VolleyRequestListener<ProductDetailResponse>() {
            @Override
            public void onSuccess(ProductDetailResponse response) throws IOException {
                mDialogHelper.dismiss();
                initProductDetail(response);
            }

            @Override
            public void onNetError(VolleyError error) {
                mDialogHelper.dismiss();
                HttpUtil.showErrorToast(error);
            }
        },this);
    }

    /**
     * 查找页面中的view
     */
    private void findView() {
        setTitle("商品详情");
        hourText= (TextView) findViewById(R.id.hourText);
        minText= (TextView) findViewById(R.id.minText);
        secText= (TextView) findViewById(R.id.secText);
        productImage= (ImageView) findViewById(R.id.productImage);
        leftTimeLayout=findViewById(R.id.leftTimeLayout);
        productName= (TextView) findViewById(R.id.productName);
        favIcon= (TextView) findViewById(R.id.favIcon);
        favIcon.setOnClickListener(this);
        productPrice= (TextView) findViewById(R.id.productPrice);
        unitInfo= (TextView) findViewById(R.id.unitInfo);
        productIntro= (TextView) findViewById(R.id.productIntro);
        activityLable= (TextView) findViewById(R.id.activityLable);
        decreaseProduct= (ImageView) findViewById(R.id.decreaseProduct);
        increaseProduct= (ImageView) findViewById(R.id.increaseProduct);
        decreaseProduct.setOnClickListener(this);
        increaseProduct.setOnClickListener(this);
        productNum= (TextView) findViewById(R.id.productNum);
        saleVolume= (TextView) findViewById(R.id.saleVolume);
        productArea= (TextView) findViewById(R.id.productArea);
        storeWay= (TextView) findViewById(R.id.storeWay);
        productDetail=findViewById(R.id.productDetail);
        productDetail.setOnClickListener(this);
        totalCost= (TextView) findViewById(R.id.totalCost);
        addToCart= (TextView) findViewById(R.id.addToCart);
        addToCart.setOnClickListener(this);
        productQuantity= (TextView) findViewById(R.id.productQuantity);
        skuPrice= (TextView) findViewById(R.id.skuPrice);
        marketPrice= (TextView) findViewById(R.id.marketPrice);
        simpleGrid= (SimpleGridView) findViewById(R.id.serviceLable);
        selectNum= (TextView) findViewById(R.id.selectNum);
        // The adapter reads mListService directly, so initProductDetail refills that same list and
        // calls simpleGrid.notifyChange rather than handing over a new list.
        mAdapter=new SimpleGridView.SimpleGridViewAdapter(ProductDetailActivity.this,mListService) {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public View getView(int position) {
                final ProductDetailResponse.ResultEntity.Supported_servicesEntity item=mListService.get(position);
                View view=ProductDetailActivity.this.mInflater.inflate(R.layout.item_service_lable,null);
                TextView lableText1=(TextView)view.findViewById(R.id.lableText1);
                TextView lableText2=(TextView)view.findViewById(R.id.lableText2);
                // Even positions show the name in lableText1 and odd ones in lableText2, hiding
                // the other text view, so neighbouring cells alternate between the two.
                if (position%2==0){
                    lableText1.setText(item.name);
                    lableText2.setVisibility(View.GONE);
                }else {
                    lableText2.setText(item.name);
                    lableText1.setVisibility(View.GONE);
                }
                return view;
            }
        };
        simpleGrid.setAdapter(mAdapter);
    }

    /**
     * 初始化商品数据
     */
    public void initProductDetail(ProductDetailResponse response) {
        if (response!=null){
            resultEntity=response.result;
            HttpUtil.LoaderImage(response.result.detail_pic,productImage);
            // No end time means no countdown, and an end time already past also hides it; one that
            // fails to parse leaves the layout's visibility unchanged.
            if (response.result.end_time==null){
                leftTimeLayout.setVisibility(View.GONE);
            }else {
                time=response.result.end_time;
                Date finishTime= null;
                try {
                    finishTime = dateFormat.parse(time);
                    long currentTime=System.currentTimeMillis();
                    if ((finishTime.getTime()-currentTime)<0){
                        leftTimeLayout.setVisibility(View.GONE);
                    }else {
                        leftTimeLayout.setVisibility(View.VISIBLE);
                        // Starts the tick loop; later ticks re-read the time field set just above.
                        setTimer(time);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
            notifyContext=response.result.dialogNotify();
            productName.setText(response.result.name);
            isFav=response.result.is_fav;
            setFavIcon(isFav);
            // On first load num is still the field default 0, so the discounted price is shown;
            // num gets its real value only from calculateTotal at the end of this method, so later
            // reloads may show original_price.
            if (response.result.nature==2&&num>=2){
                productPrice.setText("￥"+df.format(response.result.original_price));
            }else
            productPrice.setText("￥"+df.format(response.result.price));
            // Unit prices and nature are cached because calculateTotal and the quantity buttons
            // use them after the response is gone.
            unitPrice=response.result.price;
            unitOriginPrice=response.result.original_price;
            Nature=response.result.nature;
            unitInfo.setText("/"+response.result.unit+response.result.unit_name);
            skuPrice.setText("田园里价:￥"+response.result.sku_price+"/"+response.result.market_unit+response.result.market_unit_name);
            marketPrice.setText("市场价:￥"+response.result.market_price+"/"+response.result.market_unit+response.result.market_unit_name);
            // setFlags replaces the paint's flags with strike-through plus anti-aliasing, so the
            // market price is drawn crossed out.
            marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            productIntro.setText(response.result.short_intro);
            productNum.setText(response.result.goods_sn);
            mListLables.clear();
            mListLables.addAll(response.result.activity_label);
            activityLable.setTextColor(getResources().getColor(R.color.orangered));
            // Only the first activity label is shown; with none, the label view is hidden.
            if (mListLables.size()>0)
            activityLable.setText(mListLables.get(0).name);
            else activityLable.setVisibility(View.GONE);
            mListService.clear();
            mListService.addAll(response.result.supported_services);
            simpleGrid.notifyChange();
            productQuantity.setText(""+response.result.quantity);
            saleVolume.setText(""+response.result.saled_count);
            productArea.setText(response.result.origin);
            storeWay.setText(response.result.keep_mode_name);
            // Computing the total also copies the selectNum text into num, which the quantity
            // buttons and AddToCart rely on.
            totalCost.setText("￥"+df.format(calculateTotal()));
       }
    }

    /**
     * 设置商品收藏图标
     */
    public void setFavIcon(int isFav){
        // 0 shows the empty heart, and any other value shows the filled one.
        if (isFav==0) {
            Drawable drawable = getResources().getDrawable(R.mipmap.not_heart);
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set from
            // its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            favIcon.setCompoundDrawables(null, drawable, null, null);
        }else{
            Drawable drawable = getResources().getDrawable(R.mipmap.is_heart);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            favIcon.setCompoundDrawables(null, drawable, null, null);
        }
    }
    /**
     * Puts productId under the key that onCreate reads.
     */
    public static void actionStart(Context context,int productId){
        Intent intent=new Intent(context,ProductDetailActivity.class);
        intent.putExtra("productId",productId);
        context.startActivity(intent);
    }

    /**
     * 计算需要付款的总金额
     */
    public double calculateTotal(){
        // Integer.parseInt throws NumberFormatException on non-digit text; the quantity buttons
        // only ever write integers here.
        selectNumText=selectNum.getText().toString();
        num=Integer.parseInt(selectNumText);
        double totalPrice=0;
        // Nature 2 charges the first unit at unitPrice and the rest at unitOriginPrice, e.g. 9.9 +
        // (3-1)*19.9 = 49.7 for three units; otherwise three units cost 3*9.9 = 29.7.
        if (Nature==2)
             totalPrice=unitPrice+(num-1)*unitOriginPrice;
        else totalPrice=unitPrice*num;
        return totalPrice;
    }

    /**
     * 减少商品数量
     */
    public void decreaseProductNum(){
        // Keeps the count at 1 or more.
        if (num>1) {
            num--;
            selectNum.setText("" + num);
            totalCost.setText("￥" + df.format(calculateTotal()));
        }else ApplicationUtils.showToast("不能再少了哦~");
    }

    /**
     * 商品加入购物车
     */
    public void AddToCart(){
        // Sends the count in num, which calculateTotal last synced from the selectNum text.
        RequestClient.increaseProduct(productId, num, new VolleyRequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) throws IOException {
                // Posted before the dialog opens, so cart listeners refresh whichever button the
                // user then picks.
                EventBus.getDefault().post(new CartStateChangeEvent());
                final AlertDialog alertDialog=new AlertDialog.Builder(ProductDetailActivity.this).create();
                alertDialog.show();
                Window window=alertDialog.getWindow();
                window.setContentView(R.layout.dialog_product_notify);
                TextView notifyText= (TextView) window.findViewById(R.id.notifyText);
                TextView cancelText= (TextView) window.findViewById(R.id.cancelText);
                cancelText.setText("继续购物");
                TextView ensureText= (TextView) window.findViewById(R.id.ensureText);
                ensureText.setText("去结算");
                notifyText.setText("添加到购物车成功！是否要结算？");
                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                ensureText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        EventBus.getDefault().post(new GoToCartEvent());
                        Intent intent=new Intent(ProductDetailActivity.this,MainActivity.class);
                        startActivity(intent);
                    }
                });
            }
            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
            }
        },this);
    }

    /**
     * 增加商品数量
     */
    public void increaseProductNum(){
        // Has no upper limit; the total is recomputed from the new text, which also re-syncs num.
        num++;
        selectNum.setText(""+num);
        totalCost.setText("￥"+df.format(calculateTotal()));
    }

    /**
     * 取消商品收藏
     */
    public void deleteFav(){
        RequestClient.deleteFavourite(productId, new VolleyRequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) throws IOException {
                // The icon and isFav change only after the server confirms, so a failed request
                // leaves both as they were.
                isFav=0;
                setFavIcon(isFav);
                ApplicationUtils.showToast("取消收藏");
                EventBus.getDefault().post(new FavListChangeEvent());
            }
            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
            }
        },this);
    }

    /**
     * 收藏商品
     */
    public void addFav(){
        RequestClient.addFavourite(productId, new VolleyRequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) throws IOException {
                // Setting isFav to 1 makes the next favIcon click call deleteFav.
                isFav = 1;
                setFavIcon(isFav);
                ApplicationUtils.showToast("收藏成功");
                EventBus.getDefault().post(new FavListChangeEvent());
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
            }
        },this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The countdown re-posts itself; its chain ends with the screen.
        mHandler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.addToCart:
                // When not logged in, this method ignores the click.
                if (SharePreferenceUitls.hasLogin(this)) {
                    AddToCart();
                }
                break;
            case R.id.favIcon:
                if (SharePreferenceUitls.hasLogin(this)) {
                    // Each request posts FavListChangeEvent once the server has made the change.
                    if (isFav == 0) addFav();
                    else deleteFav();
                }
                break;
            case R.id.decreaseProduct:
                // Going from 2 to 1 leaves a single unit at the first-unit price, so the shown
                // price returns to unitPrice before the count changes.
                if (num==2){
                    productPrice.setText("￥"+df.format(unitPrice));
                }
                decreaseProductNum();
                break;
            case R.id.increaseProduct:
                // For nature 2, going from 1 to 2 first asks for confirmation using notifyContext;
                // only the dialog's confirm button increments the count and switches the shown
                // price to unitOriginPrice.
                if (Nature==2){
                    if (num==1){
                        final AlertDialog alertDialog=new AlertDialog.Builder(this).create();
                        alertDialog.show();
                        Window window=alertDialog.getWindow();
                        window.setContentView(R.layout.dialog_product_notify);
                        TextView notifyText= (TextView) window.findViewById(R.id.notifyText);
                        TextView cancelText= (TextView) window.findViewById(R.id.cancelText);
                        TextView ensureText= (TextView) window.findViewById(R.id.ensureText);
                        notifyText.setText(notifyContext);
                        cancelText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        ensureText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                increaseProductNum();
                                alertDialog.dismiss();
                                productPrice.setText("￥"+df.format(unitOriginPrice));
                            }
                        });
                        // Leaves the switch so the increment below does not run before the user
                        // answers the dialog.
                        break;
                    }
                }
                increaseProductNum();

                break;
            case R.id.productDetail:
                // resultEntity is null until the first successful load, so the detail page cannot
                // open before then.
                if (resultEntity!=null)
                WebActivity.actionStart(this,resultEntity.name,resultEntity.detail_url);
                break;
        }
    }

    /**
     * 计算剩余时间并安排倒计时刷新
     */
    public void setTimer(String timeText){
        Date finishTime= null;
        try {
            finishTime = dateFormat.parse(timeText);
            long currentTime=System.currentTimeMillis();
            // Whole seconds left; Java division truncates toward zero, so up to 999 ms past the
            // end still gives 0 and one more tick.
            long time=(finishTime.getTime()-currentTime)/1000;
            long day=time/(24*3600);
            // Days fold into hours: 90061 s gives day 1 and hour 1+24 = 25, then min 1 and second
            // 1, shown as 25:01:01.
            hour=time%(24*3600)/3600+24*day;
            min=time%(24*3600)%3600/60;
            second=time%(24*3600)%3600%60;
            // The values computed here are displayed on the next tick, one second later.
            if (time>=0){
                mHandler.sendEmptyMessageDelayed(updateView,delayTime);
            }else{
                // Sent without delay; the handler then drops pending ticks and reloads through
                // initData.
                mHandler.sendEmptyMessage(stopTimer);
            }
        } catch (ParseException e) {
            // A parse failure ends the loop, since no further message is posted.
            e.printStackTrace();
        }
    }
    /**
     * Login and logout change the access token, so the detail, including is_fav, is fetched again.
     */
    public void onEvent(Event event){
        if ((event instanceof LoginSuccessEvent)||(event instanceof ExitLoginEvent)){
            initData();
        }
    }
}
