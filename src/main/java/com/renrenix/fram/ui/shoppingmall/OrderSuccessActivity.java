/*
 * Confirms a placed order: shows the order number and frozen amount passed as extras by
 * actionStart, and opens that order's detail screen when the detail text is tapped.
 */
package com.renrenix.fram.ui.shoppingmall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrenix.fram.R;
import com.renrenix.fram.ui.BaseActivity;
import com.renrenix.fram.ui.me.OrderDetailActivity;

public class OrderSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView orderSnText;
    private TextView frozenFundText;
    private TextView orderDetailText;
    private String order_sn;
    private double frozen_funds;
    private int order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        // A missing extra leaves frozen_funds and order_id at 0.
        frozen_funds = getIntent().getDoubleExtra("frozen_funds", 0);
        order_sn = getIntent().getStringExtra("order_sn");
        order_id = getIntent().getIntExtra("order_id", 0);
        findView();
        initUi();
    }

    public void initUi() {
        orderSnText.setText("您的订单" + order_sn);
        // The amount is written with double's default form, so 12.5 shows as "12.5" and not with
        // two decimals.
        frozenFundText.setText("账户冻结金额" + frozen_funds + "元");
    }

    public void findView() {
        setTitle("订单结算");
        orderSnText = (TextView) findViewById(R.id.orderSnText);
        frozenFundText = (TextView) findViewById(R.id.frozenFundText);

        orderDetailText = (TextView) findViewById(R.id.orderDetailText);
        orderDetailText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The superclass handles the click first; only the detail text is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.orderDetailText:
                OrderDetailActivity.actionStart(this, order_id);
                break;
            default:
                break;

        }
    }

    /**
     * The extra keys must match those read in onCreate.
     */
    public static void actionStart(Context context, int order_id, double frozen_funds, String order_sn) {
        Intent intent = new Intent(context, OrderSuccessActivity.class);
        intent.putExtra("order_id", order_id);
        intent.putExtra("frozen_funds", frozen_funds);
        intent.putExtra("order_sn", order_sn);
        context.startActivity(intent);
    }
}
