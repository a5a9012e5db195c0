/*
 * Shows the personal page: a title bar with a settings link, an account summary with avatar,
 * nickname, phone, balance and frozen funds, and entries that open other screens. Whenever the
 * fragment resumes, and whenever a login or logout event arrives over EventBus, initData runs
 * again. With no stored access token it shows placeholder text and icons; otherwise it fetches
 * account info and fills the views through initUi. Most entries open their screen only when
 * SharePreferenceUitls.hasLogin returns true. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.renrenix.fram.ui.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrenix.fram.R;
import com.renrenix.fram.events.Event;
import com.renrenix.fram.events.ExitLoginEvent;
import com.renrenix.fram.events.LoginSuccessEvent;
import com.renrenix.fram.events.RefreshAccountEvent;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.AccountInfoResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.BaseFragment;
import com.renrenix.fram.ui.WebActivity;
import com.renrenix.fram.util.SharePreferenceUitls;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Use the {@link MeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Title-bar views; rightFirText is made visible and opens the settings screen.
     */
    private TextView titleText,rightFirText;
    private View myOrder,personInfo,balanceLayout,frozenFundLayout,rechargeLayout,myAdvice,myCoupon,myCollection,BalanceHistory,connectUs;
    private TextView userPhoneNum,freezingAcount,balance,userNick;
    private ImageView userIcon;

    public static MeFragment newInstance() {
        MeFragment fragment = new MeFragment();
        return fragment;
    }
    public MeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration follows the fragment instance's lifetime, from onCreate to onDestroy, not
        // the lifetime of its view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the layout only after onCreateView, so the lookups happen here.
        findView();
    }

    private void findView(){

        titleText = (TextView)getView().findViewById(R.id.titleText);
        rightFirText = (TextView)getView().findViewById(R.id.rightFirText);
        titleText.setText(R.string.personalPage);
        rightFirText.setVisibility(View.VISIBLE);
        rightFirText.setOnClickListener(this);
        myOrder = getView().findViewById(R.id.myOrder);
        myOrder.setOnClickListener(this);
        personInfo = getView().findViewById(R.id.personInfo);
        personInfo.setOnClickListener(this);
        balanceLayout = getView().findViewById(R.id.balanceLayout);
        balanceLayout.setOnClickListener(this);
        frozenFundLayout = getView().findViewById(R.id.frozenFundLayout);
        frozenFundLayout.setOnClickListener(this);
        rechargeLayout = getView().findViewById(R.id.rechargeLayout);
        rechargeLayout.setOnClickListener(this);
        connectUs = getView().findViewById(R.id.connectUs);
        connectUs.setOnClickListener(this);

        userIcon = (ImageView)getView().findViewById(R.id.userIcon);
        balance = (TextView)getView().findViewById(R.id.balance);
        userNick = (TextView)getView().findViewById(R.id.userNick) ;
        userPhoneNum = (TextView)getView().findViewById(R.id.userPhoneNum);
        freezingAcount = (TextView)getView().findViewById(R.id.freezingAcount);

        myAdvice = getView().findViewById(R.id.myAdvice);
        myAdvice.setOnClickListener(this);
        myCoupon =  getView().findViewById(R.id.myCoupon);
        myCoupon.setOnClickListener(this);
        myCollection = getView().findViewById(R.id.myCollection);
        myCollection.setOnClickListener(this);

        BalanceHistory = getView().findViewById(R.id.BalanceHistory);
        BalanceHistory.setOnClickListener(this);
    }

    private void initData(){

        // Both icons are loaded on every call but are used only in the logged-out branch.
        Drawable mybalance = getResources().getDrawable(R.mipmap.icon_my_balance);
        Drawable freezingAcountIcon=getResources().getDrawable(R.mipmap.icon_freezing);
        // An empty stored token counts as logged out, so no network request is made.
        if(SharePreferenceUitls.getAccessToken().equals("")){
            userIcon.setImageResource(R.mipmap.icon_user);
            userNick.setText("注册/登陆");
            userPhoneNum.setText("登陆后可享受更多优惠");
            // setCompoundDrawables draws nothing unless bounds are set, so each icon is given its
            // minimum intrinsic size.
            mybalance.setBounds(0, 0, mybalance.getMinimumWidth(), mybalance.getMinimumHeight());
            freezingAcountIcon.setBounds(0, 0, freezingAcountIcon.getMinimumWidth(), freezingAcountIcon.getMinimumHeight());
            balance.setCompoundDrawables(mybalance, null, null, null);
            balance.setText("");
            freezingAcount.setCompoundDrawables(freezingAcountIcon, null, null, null);
            freezingAcount.setText("");
        }else {
            RequestClient.accountInfo(SharePreferenceUitls.getAccessToken(),new VolleyRequestListener<AccountInfoResponse>() {

                @Override
                public void onSuccess(AccountInfoResponse response) throws IOException {
                    initUi(response);
                }

                @Override
                public void onNetError(VolleyError error) {
                        // On a network failure the stored session is cleared, but the views keep
                        // whatever they last showed until initData runs again.
                        SharePreferenceUitls.Exit();
                }
            },this);
        }
    }

    public void initUi(AccountInfoResponse response){

        // A null response or a null result leaves every view unchanged.
        if(response != null && response.result != null){
            HttpUtil.LoaderImage(response.result.avatar_url, userIcon, R.mipmap.icon_user);
            // An empty nickname is replaced with a fixed fallback label; a null nick_name would
            // throw here.
            if(response.result.nick_name.equals("")){
                userNick.setText("旅客");
            }else {
                userNick.setText(response.result.nick_name);
            }
            userPhoneNum.setText(response.result.mobile);
            // Removes the placeholder icons set in the logged-out branch so only the amounts show.
            balance.setCompoundDrawables(null, null, null, null);
            // Amounts are joined to the currency sign without formatting, so a balance of 12.5
            // shows as ￥12.5.
            balance.setText("￥"+response.result.balance);
            freezingAcount.setCompoundDrawables(null, null, null, null);
            freezingAcount.setText("￥"+response.result.frozen_funds);
            // Both amounts are cached as strings, and the "" + prefix converts whatever type the
            // fields have; onEvent later reads the balance back for RefreshAccountEvent.
            SharePreferenceUitls.setUserAccountInfo("" + response.result.balance,""+response.result.frozen_funds);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.myOrder:
                // Each gated entry opens its screen only when hasLogin returns true; entries with
                // an empty block do nothing either way.
                if(SharePreferenceUitls.hasLogin(getActivity())){
                    MyOrderListActivity.actionStart(getActivity());
                }
                break;
            case R.id.personInfo:
                if(SharePreferenceUitls.hasLogin(getActivity())){
                }
                break;
            case R.id.balanceLayout:
                if(SharePreferenceUitls.hasLogin(getActivity())){
                }
                break;
            case R.id.frozenFundLayout:
                if(SharePreferenceUitls.hasLogin(getActivity())){
                }
                break;
            case R.id.rechargeLayout:
                if(SharePreferenceUitls.hasLogin(getActivity())){
                    RechargeActivity.actionStart(getActivity());
                }
                break;
            case R.id.myAdvice:
                if(SharePreferenceUitls.hasLogin(getActivity())){
                    Intent submitAdvice = new Intent(getActivity(), SubmitAdviceActivity.class);
                    startActivity(submitAdvice);
                }
                break;
            case R.id.myCoupon:
                if(SharePreferenceUitls.hasLogin(getActivity())){
                    CouponsListActivity.actionStart(getActivity());
                }
                break;
            case R.id.myCollection:
                if(SharePreferenceUitls.hasLogin(getActivity())){
                    FavouriteListActivity.actionStart(getActivity());
                }
                break;
            case R.id.BalanceHistory:
                if(SharePreferenceUitls.hasLogin(getActivity())){
                    BalanceRecordActivity.actionStart(getActivity());
                }
                break;
            // The contact page and the settings link are opened without any login check.
            case R.id.connectUs:
                WebActivity.actionStart(getActivity(),"联系我们","http://wx.shop.example/#aboutus");
                break;
            case R.id.rightFirText:
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means data changed on a screen opened from here, such as login
        // or recharge, shows on return.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(Event event){
        // Login and logout both re-run initData, which picks its branch from the token stored at
        // that moment.
        if((event instanceof LoginSuccessEvent)||(event instanceof ExitLoginEvent)){
            initData();
        }else if(event instanceof RefreshAccountEvent){
            // Only the balance is updated, from the cached value and without a network request;
            // frozen funds are left as they were.
            balance.setText("￥"+SharePreferenceUitls.getBalance());
        }
    }
}
