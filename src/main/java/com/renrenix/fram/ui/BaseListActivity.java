/*
 * Base for screens that show a paged list with pull-to-refresh and a load-more footer. A subclass
 * calls setContentView with a layout holding containerView; the shared list layout is inflated
 * into it and the refresh header, footer, no-data views and scroll listener are wired. Pulling
 * down sets mPage to 1, and scrolling onto a visible load-more footer raises it by one. Both then
 * call the subclass's initData, which reports back through the callback so the header retracts
 * and, on success, the footer updates. Here mPage is written, while mCurrentPage and mTotalPage
 * are only read.
 */
package com.renrenix.fram.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvino.libraries.refresh.PtrClassicDefaultHeader;
import com.jalvino.libraries.refresh.PtrDefaultHandler;
import com.jalvino.libraries.refresh.PtrFrameLayout;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.renrenix.fram.R;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.util.DialogHelper;

public abstract class BaseListActivity extends BaseActivity {
    protected PtrFrameLayout ptrFrameLayout;
    protected PtrClassicDefaultHeader mPtrClassicHeader;
    protected View footerView;
    protected View loadMoreLayout;
    protected View endLayout;
    //无数据提示控件
    protected ImageView imageView;
    protected TextView textView1;
    protected TextView textView2;

    protected ListView listView;
    protected DialogHelper mDialogHelper;

    protected ViewGroup containerView;
    protected View contentView;

    /**
     * Rows per page. The scroll check divides the row count by it, so it has to equal the number
     * of rows one page brings back.
     */
    protected int mPageSize = 15;
    protected int mPage;
    protected int mCurrentPage;
    protected int mTotalPage;

    /**
     * Both paths end the refresh so the header always retracts; only success updates the footer.
     * A failed later page is taken back, so the next scroll to the footer asks for it again.
     */
    protected RequestCallback listener = new RequestCallback() {
        @Override
        public void success() {
            ptrFrameLayout.refreshComplete();//下拉刷新
            changeFooterStatus();
        }

        @Override
        public void fail() {
            ptrFrameLayout.refreshComplete();//下拉刷新
            if (mPage > 1) {
                mPage--;
            }
        }
    };

    public interface RequestCallback {
        void success();

        void fail();
    }

    /**
     * init runs from here, so every view field stays null until the subclass has called
     * setContentView. The shared list layout must be added before init looks up its views.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        containerView = (ViewGroup) findViewById(R.id.containerView);
        if (containerView == null) {
            throw new RuntimeException("请在布局中添加id为containerView的容器");
        }

        // With a null parent, the root's layout_ attributes are dropped, and addView gives it
        // containerView's default layout params.
        contentView = mInflater.inflate(R.layout.layout_base_list_view, null);
        containerView.addView(contentView);
        mDialogHelper = new DialogHelper(this);
        init();
    }

    private void init() {
        ptrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptrFrameLayout);
        mPtrClassicHeader = new PtrClassicDefaultHeader(this);
        ptrFrameLayout.setHeaderView(mPtrClassicHeader);
        ptrFrameLayout.addPtrUIHandler(mPtrClassicHeader);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset before initData so the first page is loaded; the guard in fail keeps it at
                // 1 if this request fails.
                mPage = 1;
                initData(listener);
            }
        });

        footerView = mInflater.inflate(R.layout.footer_more, null);
        endLayout = footerView.findViewById(R.id.endLayout);
        loadMoreLayout = footerView.findViewById(R.id.loadMoreLayout);

        textView1 = (TextView) findViewById(R.id.noDataText1);
        textView2 = (TextView) findViewById(R.id.noDataText2);
        imageView = (ImageView) findViewById(R.id.noDataIcon);

        listView = (ListView) findViewById(R.id.listView);
        // The footer is added before any adapter is set, which older ListView versions require. It
        // is no item, so it cannot be tapped as one.
        listView.addFooterView(footerView, null, false);
        // Image loading pauses during flings but not during ordinary scrolls, and scroll events
        // are passed on to the listener below.
        listView.setOnScrollListener(new PauseOnScrollListener(HttpUtil.getBitmapUtils(), false, true, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fires when the last row, footer included, is in view, load-more is showing and
                // the data rows fill exactly mPage pages. With 15 per page and mPage 1, 15 rows
                // plus the footer give (16 - 1) / 15 = 1, so page 2 is requested. While that page
                // loads, mPage is 2 and the same count still gives 1, so repeated scroll events
                // send no second request. A short page of 20 rows gives 1 against 2, so loading
                // stops.
                if (visibleItemCount + firstVisibleItem == totalItemCount &&
                        loadMoreLayout.getVisibility() == View.VISIBLE &&
                        ((totalItemCount - 1) / mPageSize == mPage)) {
                    mPage++;
                    initData(listener);
                }
            }
        }));
    }

    /**
     * Fills the no-data icon and both texts; their visibility is left as it is.
     */
    protected void setLayoutNoDate(int drawableId, String text1, String text2) {
        imageView.setImageResource(drawableId);
        textView1.setText(text1);
        textView2.setText(text2);
    }

    protected abstract void initData(RequestCallback listener);

    /**
     * Shows the footer, then shows load-more while mTotalPage exceeds mCurrentPage and the end
     * view otherwise. For example, 3 and 2 give load-more, 3 and 3 give the end, and both left at
     * 0 give the end.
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
}
