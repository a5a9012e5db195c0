/*
 * Lets the user pick a pickup station. On opening it loads stations near the stored coordinates.
 * The search icon runs a name search with the text typed in the box. Both requests pass their
 * response to initUi, which fills the stations list or shows the no-result text. Tapping a row
 * posts a SelectStationEvent for that station and closes the screen.
 */
package com.renrenix.fram.ui.shoppingmall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalvino.libraries.adapter.CommonAdapter;
import com.jalvino.libraries.adapter.ViewHolder;
import com.renrenix.fram.R;
import com.renrenix.fram.config.Constant;
import com.renrenix.fram.events.SelectStationEvent;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.SearchCabinetResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.BaseActivity;
import com.renrenix.fram.util.StringUtil;
import com.renrenix.fram.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectStationActivity extends BaseActivity {

    private EditText searchEdit;
    private ImageView searchImage;
    private ListView stationList;
    private TextView noResultText;
    /**
     * Backing list shared with the adapter, refilled in place by initUi.
     */
    private List<SearchCabinetResponse.Station> stations = new ArrayList<SearchCabinetResponse.Station>();
    private CommonAdapter<SearchCabinetResponse.Station> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_station);
        initView();
        initData();
    }


    private void initView() {
        setTitle("站点选择");
        searchImage = (ImageView) findViewById(R.id.searchImage);
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        searchImage.setOnClickListener(this);
        stationList = (ListView) findViewById(R.id.stationList);
        noResultText = (TextView) findViewById(R.id.noResultText);
        View footer = mInflater.inflate(R.layout.footer_select_station, null);
        // The footer is added before setAdapter for the same ListView ordering rule as on other
        // list screens. It is no item, so it cannot be tapped as one.
        stationList.addFooterView(footer, null, false);
        mAdapter = new CommonAdapter<SearchCabinetResponse.Station>(this, stations, R.layout.item_station) {
            @Override
            public void convertView(ViewHolder viewHolder, SearchCabinetResponse.Station item, int position) {
                viewHolder.setTextView(R.id.stationNameText, item.station_name);
                viewHolder.setTextView(R.id.statusText, item.getCabinetStatus());
                // The distance is shown as given with "km" after it, so 1.2 shows "1.2km".
                viewHolder.setTextView(R.id.distanceText, item.distance + "km");
            }
        };
        stationList.setAdapter(mAdapter);
        stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes stations directly. This holds because the only footer comes
                // after all rows and cannot be selected.
                SearchCabinetResponse.Station item = stations.get(position);
                EventBus.getDefault().post(new SelectStationEvent(item));
                finish();
            }
        });
    }

    private void initData() {
        // Sends the stored coordinates as one "lat,lng" string.
        RequestClient.cabinetList(Constant.lat + "," + Constant.lng, new VolleyRequestListener<SearchCabinetResponse>() {
            @Override
            public void onSuccess(SearchCabinetResponse response) throws IOException {
                initUi(response);
            }

            @Override
            public void onNetError(VolleyError error) {
                // On error the dialog is dismissed and no toast is shown.
                mDialogHelper.dismiss();
            }
        }, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.searchImage:
                String address = searchEdit.getText().toString();
                // Only an exactly empty string is rejected with a toast; text made of spaces is
                // still searched.
                if ("".equals(address)) {
                    ViewUtil.showToast("请输入站点名称");
                    break;
                } else {
                    searchCabinet(address);
                }
                break;
            default:
                break;
        }
    }

    public void searchCabinet(String address) {
        mDialogHelper.show();
        // The typed name is encoded with StringUtil.enCode before the request is made.
        RequestClient.searchCabinet(StringUtil.enCode(address), new VolleyRequestListener<SearchCabinetResponse>() {
            @Override
            public void onSuccess(SearchCabinetResponse response) throws IOException {
                mDialogHelper.dismiss();
                initUi(response);
            }

            @Override
            public void onNetError(VolleyError error) {
                mDialogHelper.dismiss();
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }


    private void initUi(SearchCabinetResponse response) {
        if (response != null && response.result != null && response.result.list != null) {
            // An empty result hides the list and shows the no-result text, but leaves the earlier
            // stations in the adapter. A non-empty result shows the list again and replaces its
            // contents.
            if (response.result.list.size() == 0) {
                stationList.setVisibility(View.GONE);
                noResultText.setVisibility(View.VISIBLE);
            } else {
                stationList.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.GONE);
                stations.clear();
                stations.addAll(response.result.list);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SelectStationActivity.class);
        context.startActivity(intent);
    }
}
