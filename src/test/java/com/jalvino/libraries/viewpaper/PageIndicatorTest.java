/*
 * Robolectric tests. They draw each page indicator against a three-page pager onto a 200 by 20 px
 * bitmap and inspect the draw calls the shadow canvas records. They also check how
 * DepthPageTransformer sets a page's alpha as it leaves and re-enters view.
 */
package com.jalvino.libraries.viewpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvino.libraries.viewpaper.pageindicator.CirclePageIndicator;
import com.jalvino.libraries.viewpaper.pageindicator.ImagePageIndicator;
import com.jalvino.libraries.viewpaper.pageindicator.LinePageIndicator;
import com.jalvino.libraries.viewpaper.pageindicator.PageIndicator;
import com.jalvino.libraries.viewpaper.transform.DepthPageTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class PageIndicatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Binds the indicator to a pager of three pages and draws it 200 px wide. */
    private ShadowLegacyCanvas draw(View indicator) {
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        ((PageIndicator) indicator).setViewPaper(pager);
        // Exact measure specs and an explicit layout give the indicator its 200 px width before
        // drawing, as a parent would.
        indicator.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        indicator.layout(0, 0, 200, 20);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        // The shadow canvas records each line and circle drawn, with its paint and coordinates.
        return (ShadowLegacyCanvas) shadowOf(canvas);
    }

    @Test
    public void indicatorsMadeInCodeDrawTheirPagesCentred() {
        ShadowLegacyCanvas lines = draw(new LinePageIndicator(context));
        // One line per page of the three-page pager.
        assertEquals(3, lines.getLinePaintHistoryCount());
        assertNotNull(lines.getDrawnLine(0).paint);
        // Centred drawing is symmetric about x = 100, so the first line's start plus the last
        // line's end is 200; a row from 70 to 130 gives 70 + 130.
        assertEquals(200f, lines.getDrawnLine(0).startX + lines.getDrawnLine(2).stopX, 0.01f);

        ShadowLegacyCanvas circles = draw(new CirclePageIndicator(context));
        assertEquals(3, circles.getCirclePaintHistoryCount());
        assertNotNull(circles.getDrawnCircle(0).paint);
        // The same symmetry for circles: centres at 80, 100 and 120 give 80 + 120 = 200.
        assertEquals(200f, circles.getDrawnCircle(0).centerX + circles.getDrawnCircle(2).centerX, 0.01f);

        // Checks only that drawing the image indicator does not throw.
        draw(new ImagePageIndicator(context));
    }

    @Test
    public void depthTransformerShowsAPageAgainOnceItIsBackInView() {
        View page = new View(context);
        DepthPageTransformer depth = new DepthPageTransformer();
        // More than a page left of centre, the page is expected to be hidden.
        depth.transformPage(page, -1.5f);
        assertEquals(0f, page.getAlpha(), 0f);
        // Back within a page of centre, the page must be fully visible again.
        depth.transformPage(page, -0.5f);
        assertEquals(1f, page.getAlpha(), 0f);
        // No check here; this call only moves the page more than a page to the right before the
        // check at 0.5.
        depth.transformPage(page, 1.5f);
        depth.transformPage(page, 0.5f);
        assertEquals(1f, page.getAlpha(), 0f);
    }
}
