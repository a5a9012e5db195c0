/*
 * Three chained requests drive the screen. onCreate loads the options into the items list, and a
 * tap on a row requests a recharge record for that option's amount. Only after that record arrives
 * is the account fetched and saved to preferences. The adapter shows the items list itself, so
 * each reload clears and refills that same list, then notifies the adapter. Every request carries
 * the access token from preferences.
 */
package com.renrenix.fram.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalvino.libraries.adapter.CommonAdapter;
import com.jalvino.libraries.adapter.ViewHolder;
import com.renrenix.fram.R;
import com.renrenix.fram.events.RefreshAccountEvent;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.AccountInfoResponse;
import com.renrenix.fram.net.Response.GetRechargeResponse;
import com.renrenix.fram.net.Response.RechargeResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.BaseActivity;
import com.renrenix.fram.util.SharePreferenceUitls;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 充值: lists the recharge options; choosing one makes a recharge record to pay, then reloads the
 * account and posts RefreshAccountEvent.
 */
public class RechargeActivity extends BaseActivity {

    private TextView rechargeResultText;
    /**
     * The adapter holds this same list object, so it must be changed in place, never replaced.
     */
    private List<RechargeResponse.RechargeItem> items = new ArrayList<RechargeResponse.RechargeItem>();
    private CommonAdapter<RechargeResponse.RechargeItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setTitle("充值");
        rechargeResultText = (TextView) findViewById(R.id.rechargeResultText);
        ListView rechargeList = (ListView) findViewById(R.id.rechargeList);
        adapter = new CommonAdapter<RechargeResponse.RechargeItem>(this, items, R.layout.item_recharge) {
            @Override
            public void convertView(ViewHolder viewHolder, RechargeResponse.RechargeItem item, int position) {
                // For example, money 100 and give_money 20 show as "充100元 送20元", then two spaces,
                // then desc.
                viewHolder.setTextView(R.id.rechargeText, "充" + item.money + "元 送" + item.give_money + "元  " + item.desc);
            }
        };
        rechargeList.setAdapter(adapter);
        rechargeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to this list, so the click position indexes items
                // directly.
                getRecharge(items.get(position));
            }
        });
        initData();
    }

    private void initData() {
        // The dialog is dismissed on both success and error, so it never outlives the request.
        mDialogHelper.show();
        RequestClient.rechargePrepaid(SharePreferenceUitls.getAccessToken(), new VolleyRequestListener<RechargeResponse>() {
            @Override
            public void onSuccess(RechargeResponse response) throws IOException {
                mDialogHelper.dismiss();
                // Clearing first makes a reload replace the options instead of adding a second
                // copy.
                items.clear();
                items.addAll(response.result.list);
                // The ListView re-reads the adapter only after this notification.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNetError(VolleyError error) {
                mDialogHelper.dismiss();
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    private void getRecharge(RechargeResponse.RechargeItem item) {
        mDialogHelper.show();
        // The amount is sent as a string built from item.money; 100 becomes "100".
        RequestClient.getRecharge(SharePreferenceUitls.getAccessToken(), "" + item.money, new VolleyRequestListener<GetRechargeResponse>() {
            @Override
            public void onSuccess(GetRechargeResponse response) throws IOException {
                mDialogHelper.dismiss();
                // Shows the record's number and the price still to pay on two lines.
                rechargeResultText.setText("充值单号" + response.result.recharge.recharge_sn
                        + "\n待支付金额￥" + response.result.recharge.price);
                // The account is reloaded only once a recharge record exists; an error on the
                // recharge request skips this step.
                refreshAccount();
            }

            @Override
            public void onNetError(VolleyError error) {
                mDialogHelper.dismiss();
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    private void refreshAccount() {
        // No dialog is shown for this follow-up request, because the recharge request's dialog is
        // already dismissed.
        RequestClient.accountInfo(SharePreferenceUitls.getAccessToken(), new VolleyRequestListener<AccountInfoResponse>() {
            @Override
            public void onSuccess(AccountInfoResponse response) throws IOException {
                // Balance and frozen funds are stored as strings before the event goes out.
                // Subscribers that read preferences on RefreshAccountEvent therefore see the new
                // values.
                SharePreferenceUitls.setUserAccountInfo("" + response.result.balance, "" + response.result.frozen_funds);
                EventBus.getDefault().post(new RefreshAccountEvent());
            }

            @Override
            public void onNetError(VolleyError error) {
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, RechargeActivity.class));
    }
}
