/*
 * Draws one short horizontal line per page of a bound ViewPager, centred along the top of the
 * view, with the current page's line in the selected colour. The line length, gap, stroke width
 * and both colours are read from XML attributes, falling back to resource defaults. setViewPaper
 * makes this view the pager's page-change listener. onPageSelected then records the page and
 * redraws, and each callback is forwarded to the listener set through setOnPageChangeListener.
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
 * 线形样式
 */
public class LinePageIndicator extends View implements PageIndicator {

    private ViewPager mViewPaper;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentItem;
    private float mGapWidth;
    private float mLineWidth;
    /**
     * Thickness of every line, applied to both paints in the constructor.
     */
    private float mStrokeWidth;
    private Paint mSelectedPaint;
    private Paint mUnSelectedPaint;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinePageIndicator);
        mLineWidth = typedArray.getDimension(R.styleable.LinePageIndicator_lineWidth,
                getResources().getDimension(R.dimen.default_line_width));
        mGapWidth = typedArray.getDimension(R.styleable.LinePageIndicator_gapWidth,
                getResources().getDimension(R.dimen.default_line_gap_width));
        mStrokeWidth = typedArray.getDimension(R.styleable.LinePageIndicator_strokeWidth,
                getResources().getDimension(R.dimen.default_line_stroke_width));

        mSelectedPaint = new Paint();
        mUnSelectedPaint = new Paint();
        mSelectedPaint.setStrokeWidth(mStrokeWidth);
        mUnSelectedPaint.setStrokeWidth(mStrokeWidth);
        mSelectedPaint.setColor(typedArray.getColor(R.styleable.LinePageIndicator_selectedColor,
                getResources().getColor(R.color.default_line_selected_color)));
        mUnSelectedPaint.setColor(typedArray.getColor(R.styleable.LinePageIndicator_unselectedColor,
                getResources().getColor(R.color.default_line_unselected_color)));
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((mViewPaper == null) || (mViewPaper.getAdapter() == null)) {
            return;
        }

        final int count = mViewPaper.getAdapter().getCount();
        // A single page, or an empty adapter, shows no indicator.
        if (count < 2) {
            return;
        }

        // The row is count lines with a gap between each two, centred. For example, width 200, 3
        // pages, gap 10 and line 20 give (200 - 90 + 10) / 2 = 60. The lines then span 60–80,
        // 90–110 and 120–140.
        final float startX = (getMeasuredWidth() - count * (mGapWidth + mLineWidth) + mGapWidth) / 2.0f;
        final float startY = 0;

        for (int i = 0; i < count; i++) {
            // The left end of line i is one step of gap plus line length from the previous one;
            // the line then runs mLineWidth to the right of it.
            float sX = startX + i * (mGapWidth + mLineWidth);
            // All lines share y 0, so they differ only in position and paint.
            canvas.drawLine(sX, startY, sX + mLineWidth, startY,
                    (mCurrentItem == i) ? (mSelectedPaint) : (mUnSelectedPaint));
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
    public void setViewPaper(ViewPager viewPaper) {
        if (viewPaper == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }

        if (viewPaper.getAdapter() == null) {
            throw new IllegalStateException("ViewPaper does not has adapter instance.");
        }

        mViewPaper = viewPaper;
        // Any listener already on the pager is removed here, so callers wanting page events must
        // pass their listener through setOnPageChangeListener.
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
        // The stored index picks the selected paint on the next onDraw, which invalidate
        // schedules.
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
        // Resets the highlighted page to the first one without a redraw; the change appears on the
        // next draw.
        mCurrentItem = 0;
    }
}
