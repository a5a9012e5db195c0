/*
 * Shows the account's balance history as a paged list, with a header row that holds the current
 * balance, the frozen amount and a recharge button. findView builds the header and the adapter,
 * shows the dialog and starts an auto-refresh. initData then requests page mPage of mPageSize rows
 * and hands the response to initUi. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy, and each RefreshAccountEvent it receives triggers another
 * auto-refresh.
 */
package com.renrenix.fram.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalvino.libraries.adapter.CommonAdapter;
import com.jalvino.libraries.adapter.ViewHolder;
import com.renrenix.fram.R;
import com.renrenix.fram.events.Event;
import com.renrenix.fram.events.RefreshAccountEvent;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.BalanceRecordResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.BaseListActivity;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BalanceRecordActivity extends BaseListActivity {
    private List<BalanceRecordResponse.ResultEntity.DataEntity.ListEntity> mList = new ArrayList<>();
    private CommonAdapter<BalanceRecordResponse.ResultEntity.DataEntity.ListEntity> mAdapter;
    private View listHead;
    private TextView rechargeButton;
    private TextView remainderToTal;
    private TextView freezingTotal;
    /**
     * Formats numbers with exactly two decimal places, so 12.5 becomes "12.50".
     */
    DecimalFormat df = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balace_record);
        findView();
        EventBus.getDefault().register(this);
    }

    private void findView() {
        listHead = mInflater.inflate(R.layout.layout_balance_record_head, null);
        rechargeButton = (TextView) listHead.findViewById(R.id.rechargeButton);
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeActivity.actionStart(BalanceRecordActivity.this);
            }
        });
        remainderToTal = (TextView) listHead.findViewById(R.id.remainderToTal);
        freezingTotal = (TextView) listHead.findViewById(R.id.freezingTotal);
        // The header is added before setAdapter is called; older Android ListView versions require
        // that order for header views.
        listView.addHeaderView(listHead);
        setLayoutNoDate(R.mipmap.logo_person, "您还没有收支记录", "快去消费吧");
        setTitle("收支记录");

        mAdapter = new CommonAdapter<BalanceRecordResponse.ResultEntity.DataEntity.ListEntity>(BalanceRecordActivity.this, mList, R.layout.item_balance_record) {
            @Override
            public void convertView(ViewHolder viewHolder, BalanceRecordResponse.ResultEntity.DataEntity.ListEntity item, final int position) {
                viewHolder.setTextView(R.id.descText, item.description);
                viewHolder.setTextView(R.id.dataText, item.create_time);
                TextView totalText = viewHolder.getView(R.id.totalText);
                // money is a signed string: a value starting with "+", such as "+20.00", is
                // coloured orangered, and anything else, such as "-5.00", is coloured black.
                if (item.money.startsWith("+")) {
                    totalText.setTextColor(getResources().getColor(R.color.orangered));
                } else {
                    totalText.setTextColor(getResources().getColor(R.color.black));
                }
                viewHolder.setTextView(R.id.totalText, item.money + "元");
                viewHolder.setTextView(R.id.orderNoText, item.order_sn);
                // history_balance is formatted through df, so each row shows the balance after
                // that entry with two decimals.
                viewHolder.setTextView(R.id.remainderText, df.format(item.history_balance));
            }
        };
        listView.setAdapter(mAdapter);
        mDialogHelper.show();
        // The dialog is shown only here for the first load, but both callbacks in initData dismiss
        // it on every later page as well.
        ptrFrameLayout.autoRefresh();
    }

    @Override
    protected void initData(final BaseListActivity.RequestCallback listener) {
        RequestClient.balanceRecord(mPage, mPageSize, new VolleyRequestListener<BalanceRecordResponse>() {
            @Override
            public void onSuccess(BalanceRecordResponse response) throws IOException {
                // The dialog is dismissed and the rows are filled before listener.success is
                // called, so the base class is told the request finished only after the adapter
                // already holds the new data.
                mDialogHelper.dismiss();
                initUi(response);
                listener.success();
            }

            @Override
            public void onNetError(VolleyError error) {
                mDialogHelper.dismiss();
                // The base class is told about the failure first, and the error toast is shown
                // after that.
                listener.fail();
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    public void initUi(BalanceRecordResponse response) {
        // Page 1 replaces the rows and sets the header totals, later pages add their rows; both come
        // only from the first element of data.
        if (response != null && response.result != null&&response.result.data!=null) {
            // The server's paging values are copied into the counters inherited from the base list
            // class.
            mTotalPage = response.result.total_pages;
            mCurrentPage = response.result.page;
            if (mPage==1) {
                mList.clear();
                // On the first page the list container is made visible and the header totals are
                // refreshed.
                ptrFrameLayout.setVisibility(View.VISIBLE);
                remainderToTal.setText("￥" + response.result.data.get(0).balance);
                freezingTotal.setText("(冻结金额￥" + response.result.data.get(0).frozen_funds + ")");
            }
            mList.addAll(response.result.data.get(0).list);
            mAdapter.notifyDataSetChanged();
        }
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, BalanceRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this method for each Event that is posted; only a RefreshAccountEvent reloads
     * the list, and every other event is ignored.
     */
    public void onEvent(Event event) {
        if (event instanceof RefreshAccountEvent) {
            ptrFrameLayout.autoRefresh();
        }
    }
}
