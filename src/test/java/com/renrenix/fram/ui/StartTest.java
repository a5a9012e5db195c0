/*
 * Tests of the start screen. On the first launch it shows a three-page guide whose dots follow the
 * current page, and closing the guide leads to main on the home tab. A later launch skips the
 * guide and goes straight to main. The second test makes its own first launch, so the later-launch
 * case depends on the guide having been seen within that same test.
 */
package com.renrenix.fram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.renrenix.fram.R;
import com.renrenix.fram.ShopTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends ShopTestBase {

    @Test
    public void firstLaunchShowsTheGuideThenTheHomeTab() {
        ActivityController<LoadindActivity> controller = Robolectric.buildActivity(LoadindActivity.class).setup();
        LoadindActivity splash = controller.get();
        ViewPager pages = (ViewPager) splash.findViewById(R.id.guidePages);
        assertEquals(3, pages.getAdapter().getCount());
        ImageView point3 = (ImageView) splash.findViewById(R.id.point3);
        // The third dot starts unselected while page 0 is current.
        assertEquals(R.mipmap.point_unselected, shadowOf(point3.getDrawable()).getCreatedFromResId());

        // The jump to the last page happens without animation. The close button exists only on
        // that page's view, so the test waits for it to appear.
        pages.setCurrentItem(2, false);
        await(() -> splash.findViewById(R.id.btn_close_guide) != null);
        assertEquals(R.mipmap.point_selected, shadowOf(point3.getDrawable()).getCreatedFromResId());
        splash.findViewById(R.id.btn_close_guide).performClick();
        // Closing hides the guide pager and then finishes the start screen.
        assertFalse(shown(pages));
        await(() -> splash.isFinishing());

        MainActivity main = next(splash, MainActivity.class);
        View home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView();
        assertTrue(shown(home));
        assertFalse(shown(main.getSupportFragmentManager().findFragmentByTag("MallFragment").getView()));
        assertEquals(R.mipmap.icon_home_selected,
                shadowOf(((ImageView) main.findViewById(R.id.homeImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void laterLaunchGoesStraightToMain() {
        // This first launch shows the guide, so the next launch sees it as already seen and leaves
        // the pager without an adapter.
        LoadindActivity first = Robolectric.buildActivity(LoadindActivity.class).setup().get();
        first.finish();
        LoadindActivity splash = Robolectric.buildActivity(LoadindActivity.class).setup().get();
        assertEquals(null, ((ViewPager) splash.findViewById(R.id.guidePages)).getAdapter());
        await(() -> splash.isFinishing());
        next(splash, MainActivity.class);
    }
}
