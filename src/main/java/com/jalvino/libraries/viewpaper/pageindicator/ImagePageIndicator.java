/*
 * Draws one bitmap per page of a bound ViewPager in a centred row, using the selected image for
 * the current page and the unselected image for every other page. The two images come from
 * resource ids set in XML, with defaults, and their widths drive the layout so that bitmaps of
 * different sizes still line up. setViewPaper makes this view the pager's page-change listener.
 * onPageSelected records the page and redraws, and each callback is forwarded to an optional
 * listener.
 */
package com.jalvino.libraries.viewpaper.pageindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalvino.libraries.R;

/**
 * 图片样式
 */
public class ImagePageIndicator extends View implements PageIndicator {

    private ViewPager mViewPaper;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentItem;
    private float mGapWidth;
    /**
     * Drawable resource ids, read once in the constructor to load the bitmaps below.
     */
    private int mImageSelected;
    private int mSelectedWidth;
    private int mImageUnSelected;
    private int mUnSelectedWidth;
    private Bitmap mSelectedBitmap;
    private Bitmap mUnSelectedBitmap;
    /**
     * 画笔绘制子视图
     */
    private Paint mDrawChildPaint;

    public ImagePageIndicator(Context context) {
        this(context, null);
    }

    public ImagePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImagePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImagePageIndicator);
        mGapWidth = typedArray.getDimension(R.styleable.ImagePageIndicator_gapWidth,
                getResources().getDimension(R.dimen.default_circle_gap_width));
        mImageSelected = typedArray.getResourceId(R.styleable.ImagePageIndicator_selectedImage, R.mipmap.icon_image_selected);
        mImageUnSelected = typedArray.getResourceId(R.styleable.ImagePageIndicator_unselectedImage, R.mipmap.icon_image_un_selected);
        typedArray.recycle();

        //选择项
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(mImageSelected);
        // The cast requires the resource to be a BitmapDrawable; any other drawable type throws
        // ClassCastException here.
        mSelectedBitmap = bitmapDrawable.getBitmap();
        //未选择项
        bitmapDrawable = (BitmapDrawable) getResources().getDrawable(mImageUnSelected);
        mUnSelectedBitmap = bitmapDrawable.getBitmap();

        //绘制子视图
        mDrawChildPaint = new Paint();
        mDrawChildPaint.setAntiAlias(true);
        // setFlags replaces every flag on the paint, leaving ANTI_ALIAS_FLAG as the only one set.
        mDrawChildPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        mSelectedWidth = mSelectedBitmap.getWidth();
        mUnSelectedWidth = mUnSelectedBitmap.getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((mViewPaper == null) || (mViewPaper.getAdapter() == null)) {
            return;
        }
        final int count = mViewPaper.getAdapter().getCount();
        if (count < 2) {
            return;
        }

        // The row holds count - 1 unselected bitmaps with a gap after each, plus one selected
        // bitmap, and the whole row is centred. For example, width 200, 3 pages, gap 10,
        // unselected 12 and selected 20 give (200 - 44 - 20) / 2 = 68.
        final float startX = (getMeasuredWidth() - (count - 1) * (mGapWidth + mUnSelectedWidth) - mSelectedWidth) / 2.0f;

        //左偏移方式
        for (int i = 0; i < count; i++) {
            // This is the bitmap's left edge, stepped by gap + unselected width, and by the wider
            // selected one after it. With the numbers above and the first selected, the bitmaps
            // sit at 68, 98 and 120, with their tops at y 0.
            float cX = startX + i * (mGapWidth + mUnSelectedWidth) + ((i > mCurrentItem) ? (mSelectedWidth - mUnSelectedWidth) : 0);
            // Every bitmap is drawn with its top at y 0, so images of different heights line up
            // along their top edges.
            canvas.drawBitmap((mCurrentItem == i) ? (mSelectedBitmap) : (mUnSelectedBitmap),
                    cX, 0, mDrawChildPaint);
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
        // Clearing drops every listener already on the pager, so this view becomes the only direct
        // one and other code must hook in through setOnPageChangeListener.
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
        // Storing the index and then invalidating makes the next onDraw pick the selected bitmap
        // for this page.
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
        // Only the index is cleared here; the view is not redrawn until something else invalidates
        // it.
        mCurrentItem = 0;
    }
}
