/*
 * Start screen shown at launch. On a first start, judged by an int in the firstStartInfo
 * preferences, it writes 0 there and shows three swipeable guide pages with three indicator dots.
 * The close button on the last page hides the guide and opens MainActivity two seconds later. On
 * later starts it just waits two seconds and opens MainActivity. Both waits run on a Timer kept in
 * a field so onDestroy can cancel it, and JPush is told of each resume and pause.
 */
package com.renrenix.fram.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.renrenix.fram.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LoadindActivity extends ActionBarActivity {

    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private ImageView loadingImage;

    private FrameLayout guideView = null;
    private LayoutInflater inflater;

    private ImageView point1, point2, point3;

    private LinearLayout guidePointer;

    private Timer timer;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_loadind);
        getSupportActionBar().hide();

        // The flag is set when a launch only brought an already running task forward. This screen
        // then closes at once, so the screen already on that task shows instead of the splash
        // playing again.
        int flags = getIntent().getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
        inflater = getLayoutInflater();
        point1 = (ImageView)findViewById(R.id.point1);
        point2 = (ImageView)findViewById(R.id.point2);
        point3 = (ImageView)findViewById(R.id.point3);
        guidePointer = (LinearLayout)findViewById(R.id.guidePointer);
        viewPager = (ViewPager) findViewById(R.id.guidePages);
        loadingImage = (ImageView) findViewById(R.id.loadingImage);
        SharedPreferences share = getSharedPreferences("firstStartInfo", MODE_PRIVATE);
        // The stored value defaults to -1 when nothing was saved, so any value other than 0 counts
        // as a first start.
        int type = share.getInt("type", -1);
        if (type != 0) {
            // The marker is written before the guide appears, so leaving halfway through still
            // skips the guide on the next start. commit writes it synchronously.
            SharedPreferences.Editor editor = share.edit();
            // 存入数据
            editor.putInt("type", 0);
            editor.commit();
            // There are exactly three pages. The dot logic in onPageSelected and the close-button
            // wiring at position 2 both assume this count, so adding a page means changing both.
            pageViews = new ArrayList<View>();
            pageViews.add(inflater.inflate(R.layout.viewpager_page1, null));
            pageViews.add(inflater.inflate(R.layout.viewpager_page2, null));
            pageViews.add(inflater.inflate(R.layout.viewpager_page3, null));
            viewPager.setAdapter(new GuidePageAdapter());
            // The first dot starts selected to match page 0. The change listener is set after the
            // adapter and gets no call for that first page.
            point1.setImageResource(R.mipmap.point_selected);
            point2.setImageResource(R.mipmap.point_unselected);
            point3.setImageResource(R.mipmap.point_unselected);
            viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        } else {
            timer = new Timer();
            // The task runs on the Timer's own thread after 2000 ms. It opens MainActivity,
            // finishes this screen and swaps in a fade transition.
            timer.schedule(new TimerTask() {

                public void run() {

                    Intent intent = new Intent(LoadindActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                    LoadindActivity.this.finish();

                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
            }, 2000);
        }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left during the wait (back), the main screen is not opened after all.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Serves the prebuilt page views, and each view is also its own key object, which is why
     * isViewFromObject compares by identity. saveState returns null, so no pager state is kept.
     */
    class GuidePageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));

            // The close button is looked up through the pager after the page is added. Each time
            // the last page is recreated it is wired again, which replaces the same listener.
            if (position == 2) {
                ImageView btn = (ImageView) container
                        .findViewById(R.id.btn_close_guide);
                btn.setOnClickListener(Button_OnClickListener);
            }
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * The base implementation reports every page as unchanged, so notifyDataSetChanged would
         * not rebuild any page.
         */
        @Override
        public int getItemPosition(Object object) {

            return super.getItemPosition(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Marks the dot for the selected page and clears the other two; positions above 2 change
         * nothing.
         */
        @Override
        public void onPageSelected(int position) {
            if(position == 0) {
                point1.setImageResource(R.mipmap.point_selected);
                point2.setImageResource(R.mipmap.point_unselected);
                point3.setImageResource(R.mipmap.point_unselected);
            } else if(position == 1) {
                point2.setImageResource(R.mipmap.point_selected);
                point1.setImageResource(R.mipmap.point_unselected);
                point3.setImageResource(R.mipmap.point_unselected);
            } else if (position == 2) {
                point3.setImageResource(R.mipmap.point_selected);
                point2.setImageResource(R.mipmap.point_unselected);
                point1.setImageResource(R.mipmap.point_unselected);
            }
        }

    }

    /**
     * Hiding the pager and dots also hides the close button, which lives inside the last page, so
     * this timer can be started only once. It is kept in the field so onDestroy can still cancel
     * it.
     */
    private View.OnClickListener Button_OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            guidePointer.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(LoadindActivity.this, MainActivity.class);
                    startActivity(intent);
                    LoadindActivity.this.finish();

                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
            }, 2000);
        }

    };

}
