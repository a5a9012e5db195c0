/*
 * Lets the user pick a delivery slot. It fetches a description and a list of dates from the
 * server, each date with up to two time sections, and shows one row per date with a first half and
 * a second half. Tapping a half posts a SelectTimeEvent with the date and that section's time,
 * then closes the screen. A loading dialog covers the fetch and is dismissed on both success and
 * error. The fetched dates go into mTimeDate, which the adapter reads from.
 */
package com.renrenix.fram.ui.shoppingmall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalvino.libraries.adapter.CommonAdapter;
import com.jalvino.libraries.adapter.ViewHolder;
import com.renrenix.fram.R;
import com.renrenix.fram.events.SelectTimeEvent;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.SelectDeliveryTimeResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.BaseActivity;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectDeliveryTimeActivity extends BaseActivity {

    private ListView timeList;
    private TextView descText;
    private CommonAdapter<SelectDeliveryTimeResponse.Date> mAdapter;
    /**
     * Backing list shared with the adapter, refilled in place when data arrives.
     */
    private List<SelectDeliveryTimeResponse.Date> mTimeDate = new ArrayList<SelectDeliveryTimeResponse.Date>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_delivery_time);
        initView();
        initData();
    }

    private void initView() {
        setTitle("配送时间");
        descText = (TextView) findViewById(R.id.descText);
        timeList = (ListView) findViewById(R.id.timeList);
        mAdapter = new CommonAdapter<SelectDeliveryTimeResponse.Date>(this, mTimeDate, R.layout.item_select_time) {
            @Override
            public void convertView(ViewHolder viewHolder, final SelectDeliveryTimeResponse.Date item, int position) {


                final View timeLayout = viewHolder.getView(R.id.timeLayout);

                final ImageView amImage = viewHolder.getView(R.id.amImage);
                View amLayout = viewHolder.getView(R.id.amLayout);
                // Uses section 0 with no bounds check. It depends on the visibility code below
                // hiding this half when that section is missing, since a hidden view gets no
                // clicks. The icon and row tint are set just before the event is posted and the
                // screen closes.
                amLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        amImage.setSelected(true);
                        timeLayout.setBackgroundColor(getResources().getColor(R.color.linen));
                        EventBus.getDefault().post(new SelectTimeEvent(item.date, item.sections.get(0).sectionTime));
                        finish();
                    }
                });

                final ImageView pmImage = viewHolder.getView(R.id.pmImage);
                View pmLayout = viewHolder.getView(R.id.pmLayout);
                // Same as the first half, but posts section 1.
                pmLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pmImage.setSelected(true);
                        timeLayout.setBackgroundColor(getResources().getColor(R.color.linen));
                        EventBus.getDefault().post(new SelectTimeEvent(item.date, item.sections.get(1).sectionTime));
                        finish();
                    }
                });
                // date_name is only the shown label; the event carries item.date.
                viewHolder.setTextView(R.id.dateText, item.date_name);

                // With fewer than two sections, the layout for each missing half is hidden; a
                // recycled row shows the halves its date has again.
                if (item.sections != null) {
                    // For example, a date with one section shows the first half with its time and
                    // hides the second half.
                    if (item.sections.size() > 0) {
                        viewHolder.setTextView(R.id.amSectionNameText, item.sections.get(0).sectionTime);
                        amLayout.setVisibility(View.VISIBLE);
                    } else {
                        amLayout.setVisibility(View.GONE);
                    }
                    if (item.sections.size() > 1) {
                        viewHolder.setTextView(R.id.pmSectionNameText, item.sections.get(1).sectionTime);
                        pmLayout.setVisibility(View.VISIBLE);
                    } else {
                        pmLayout.setVisibility(View.GONE);
                    }
                } else {
                    amLayout.setVisibility(View.GONE);
                    pmLayout.setVisibility(View.GONE);
                }
            }
        };
        timeList.setAdapter(mAdapter);
    }

    public void initData() {
        // Shown before the request; both callbacks dismiss it.
        mDialogHelper.show();
        RequestClient.getTimeList(new VolleyRequestListener<SelectDeliveryTimeResponse>() {
            @Override
            public void onSuccess(SelectDeliveryTimeResponse response) throws IOException {
                mDialogHelper.dismiss();
                // A null result leaves the description and the list unchanged. A null date list
                // still updates the description but keeps the old rows.
                if (response.result != null) {
                    descText.setText(response.result.desc);
                    if (response.result.date != null) {
                        mTimeDate.clear();
                        mTimeDate.addAll(response.result.date);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onNetError(VolleyError error) {
                mDialogHelper.dismiss();
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SelectDeliveryTimeActivity.class);
        context.startActivity(intent);
    }
}
