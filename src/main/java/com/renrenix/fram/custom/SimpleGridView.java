/*
 * Lays out item views from an adapter in columns by stacking horizontal LinearLayout rows inside
 * this vertical layout. Spacing and column count come from XML attributes at construction.
 * setAdapter hands them to the adapter and builds the rows, and notifyChange rebuilds them. Every
 * cell in a row gets equal weight, and blank views pad the last row so all columns keep the same
 * width.
 */
package com.renrenix.fram.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrenix.fram.R;

import java.util.List;

/**
 * 简易的gridview
 */

public class SimpleGridView extends LinearLayout{

    /**
     * Null until setAdapter is called, so notifyChange requires setAdapter to have run first.
     */
    private SimpleGridViewAdapter mAdapter;
    private float mVerticalSpacing;
    private float mHorizontalSpacing;
    /**
     * A value of 0 means the attribute was absent.
     */
    private int mNumColumns;
    public SimpleGridView(Context context) {
        this(context, null);
    }

    public SimpleGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SimpleGridViewSpace);
        mVerticalSpacing = ta.getDimension(R.styleable.SimpleGridViewSpace_verticalSpacing, 0);
        mHorizontalSpacing = ta.getDimension(R.styleable.SimpleGridViewSpace_horizontalSpacing, 0);
        mNumColumns = ta.getInteger(R.styleable.SimpleGridViewSpace_numColumns, 0);
        ta.recycle();
        setOrientation(VERTICAL);
    }

    public void setAdapter(SimpleGridViewAdapter adapter) {
        this.mAdapter = adapter;
        // A column count of 0 skips the three-argument setConfig, so the adapter keeps its own
        // count: 2, unless setNumColumns changed it.
        if(mNumColumns!=0)
            adapter.setConfig(mVerticalSpacing, mHorizontalSpacing, mNumColumns);
        else
            adapter.setConfig(mVerticalSpacing, mHorizontalSpacing);
        // Rows are built immediately; addViewByLine clears existing children first.
        adapter.addViewByLine(this);
    }

    public void notifyChange() {
        removeAllViews();
        mAdapter.addViewByLine(this);
    }

    /**
     * Holds the data list and prebuilt LayoutParams for left, middle, right and blank cells, which
     * are reused for every row.
     */
    public abstract static class SimpleGridViewAdapter{
        /**
         * Only its size is read here; the subclass's getView turns an index into a view.
         */
        private List mData = null;
        private int mNumColumns = 2;
        private LinearLayout.LayoutParams mEmptyMiddleChildParams;
        private LinearLayout.LayoutParams mEmptyRightChildParams;
        private LinearLayout.LayoutParams mLeftChildParams;
        private LinearLayout.LayoutParams mRightChildParams;
        private LinearLayout.LayoutParams mMiddleChildParams;
        private LinearLayout.LayoutParams mParams;
        private float mVerticalSpacing;
        private float mHorizontalSpacing;
        private Context mContext;

        public SimpleGridViewAdapter(Context mContext, List data) {
            this.mContext = mContext;
            this.mData = data;
            // Blank cells are 0 wide and 1 high with weight 1, so they take an equal column share
            // while adding almost no height.
            mEmptyMiddleChildParams = new LinearLayout.LayoutParams(0, 1);
            mEmptyMiddleChildParams.weight = 1.0f;
            mEmptyRightChildParams = new LinearLayout.LayoutParams(0, 1);
            mEmptyRightChildParams.weight = 1.0f;
            // Zero width with weight 1 makes LinearLayout split the row width equally among its
            // cells.
            mLeftChildParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLeftChildParams.weight = 1.0f;
            mRightChildParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            mRightChildParams.weight = 1.0f;
            mMiddleChildParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            mMiddleChildParams.weight = 1.0f;
            mParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        private void setConfig(float mVerticalSpacing, float mHorizontalSpacing) {
            this.mVerticalSpacing = mVerticalSpacing;
            this.mHorizontalSpacing = mHorizontalSpacing;
            // Each gap is split in half between the two neighbouring cells, and the outer edges of
            // the first and last cells get no margin. Spacing 20 gives 10 on each side; because of
            // the int cast, 15 gives 7 and 7, a gap of 14.
            mEmptyMiddleChildParams.leftMargin = mEmptyRightChildParams.leftMargin = mEmptyMiddleChildParams.rightMargin = (int) (mHorizontalSpacing / 2);
            mMiddleChildParams.leftMargin = mRightChildParams.leftMargin = mLeftChildParams.rightMargin = mMiddleChildParams.rightMargin = (int) (mHorizontalSpacing / 2);
            // Every row, including the last, gets this bottom margin.
            mParams.bottomMargin = (int) mVerticalSpacing;
        }

        /**
         * Private, yet callable from SimpleGridView, because an outer class may use private
         * members of its nested class.
         */
        private void setConfig(float mVerticalSpacing, float mHorizontalSpacing, int mNumColumns) {
            setConfig(mVerticalSpacing , mHorizontalSpacing );
            this.mNumColumns = mNumColumns;
        }

        /**
         * The new count takes effect at the next addViewByLine. A nonzero XML count passed through
         * setAdapter replaces it.
         */
        public void setNumColumns(int mNumColumns) {
            this.mNumColumns = mNumColumns;
        }

        public void addViewByLine(LinearLayout ll) {
            // Clearing first keeps repeated calls from adding duplicate rows.
            ll.removeAllViews();
            int length = mData.size();
            // mNumColumns must be positive; with 0, i never advances and the loop never ends on
            // non-empty data. For example, 5 items in 2 columns give rows at i = 0, 2 and 4, and
            // the last row holds item 4 beside a blank cell.
            for (int i = 0; i < length; i += mNumColumns) {
                LinearLayout layout = new LinearLayout(mContext);
                layout.setOrientation(HORIZONTAL);
                for (int j = 0; j < mNumColumns; j++) {
                    if (i + j < length) {
                        // This test comes first, so with one column each cell gets left params and
                        // no margins.
                        if (j == 0) {
                            layout.addView(getView(i + j), mLeftChildParams);
                        } else if (j == mNumColumns - 1) {
                            layout.addView(getView(i + j), mRightChildParams);
                        } else {
                            layout.addView(getView(i + j), mMiddleChildParams);
                        }
                    } else {
                        // Fill the rest of the last row with empty placeholders
                        if (j == mNumColumns - 1) {
                            View view = new View(mContext);
                            layout.addView(view, mEmptyRightChildParams);
                        } else {
                            View view = new View(mContext);
                            layout.addView(view, mEmptyMiddleChildParams);
                        }
                    }
                }
                // This row is attached to the grid; its own cells were added in the loop above.
                ll.addView(layout, mParams);
            }
        }

        /**
         * Called once per index in order. Old rows keep their children when the grid is cleared,
         * so each call must return a view with no parent, or addView throws IllegalStateException.
         */
        public abstract View getView(int i);
    }
}
