/*
 * Draws one filled circle per page of a bound ViewPager, in a row centred across the view, with
 * the current page's circle painted in the selected colour. setViewPaper registers this view as
 * the pager's page-change listener. From then on onPageSelected stores the page and redraws, and
 * each pager callback is passed on to the listener given to setOnPageChangeListener, if there is
 * one. The gap, radius and both colours come from XML attributes, falling back to resource
 * defaults.
 */
package com.jalvino.libraries.viewpaper.pageindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalvino.libraries.R;

/**
 * 点形
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private ViewPager mViewPaper;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the highlighted page. It starts at 0 and changes only through onPageSelected or
     * reset.
     */
    private int mCurrentItem;
    private float mGapWidth;
    private float mRadius;
    private Paint mSelectedPaint;
    private Paint mUnSelectedPaint;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
        mGapWidth = typedArray.getDimension(R.styleable.CirclePageIndicator_gapWidth,
                getResources().getDimension(R.dimen.default_circle_gap_width));
        mRadius = typedArray.getDimension(R.styleable.CirclePageIndicator_radius,
                getResources().getDimension(R.dimen.default_circle_radius));

        mSelectedPaint = new Paint();
        mUnSelectedPaint = new Paint();
        mSelectedPaint.setColor(typedArray.getColor(R.styleable.CirclePageIndicator_selectedColor,
                getResources().getColor(R.color.default_circle_selected_color)));
        mUnSelectedPaint.setColor(typedArray.getColor(R.styleable.CirclePageIndicator_unselectedColor,
                getResources().getColor(R.color.default_circle_unselected_color)));
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((mViewPaper == null) || (mViewPaper.getAdapter() == null)) {
            return;
        }

        final int count = mViewPaper.getAdapter().getCount();
        // With no pager, no adapter or fewer than two pages, nothing is drawn.
        if (count < 2) {
            return;
        }

        // Centres are spaced one gap plus one diameter apart, and the first centre is placed so
        // that the row of centres is centred. For example, width 200, 3 pages, gap 10 and radius 5
        // give a step of 20 and startX = (200 - 40) / 2 = 80, so the centres fall at 80, 100 and
        // 120.
        final float startX = (getMeasuredWidth() - (count - 1) * (mGapWidth + 2 * mRadius)) / 2.0f;

        for (int i = 0; i < count; i++) {
            float cX = startX + i * (mGapWidth + 2 * mRadius);
            // Using the radius as the y centre makes each circle touch the top edge of the view.
            canvas.drawCircle(cX, mRadius, mRadius, (mCurrentItem == i) ? (mSelectedPaint) : (mUnSelectedPaint));
        }
    }

    @Override
    public void setViewPaperAndListener(ViewPager viewPager, ViewPager.OnPageChangeListener listener) {
        setViewPaper(viewPager);
        setOnPageChangeListener(listener);
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void setViewPaper(ViewPager viewPager) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }

        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPaper does not has adapter instance.");
        }

        mViewPaper = viewPager;
        // This removes every listener registered earlier on the pager, not just one added by this
        // view, so other code should listen through setOnPageChangeListener instead.
        mViewPaper.clearOnPageChangeListeners();
        mViewPaper.addOnPageChangeListener(this);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (null != mListener) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int selected) {
        mCurrentItem = selected;
        invalidate();
        if (null != mListener) {
            mListener.onPageSelected(selected);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (null != mListener) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void reset() {
        // reset does not call invalidate, so the change shows only on the next draw.
        mCurrentItem = 0;
    }
}
