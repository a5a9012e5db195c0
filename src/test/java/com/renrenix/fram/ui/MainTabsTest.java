/*
 * Robolectric tests of the main screen's four-tab bar. They cover page switching and highlighting,
 * a basket icon that follows cart events, recreation, the Me tab's contact page,
 * press-back-twice-to-exit, and logout on an expired token. TABS and TEXTS are parallel arrays
 * indexed by tab position: 0 home, 1 mall, 2 cart, 3 me. onTab is the shared check: for one
 * expected index it compares every tab's page visibility and text colour, then checks the drawable
 * of one image view. Tests drive the screen by clicks, key events and EventBus posts.
 */
package com.renrenix.fram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.libraries.utils.JsonMapper;
import com.renrenix.fram.R;
import com.renrenix.fram.ShopTestBase;
import com.renrenix.fram.events.CartNumStateNotNull;
import com.renrenix.fram.events.CartNumStateNull;
import com.renrenix.fram.net.Response.LoginAccountResponse;
import com.renrenix.fram.ui.me.LoginActivity;
import com.renrenix.fram.util.SharePreferenceUitls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

public class MainTabsTest extends ShopTestBase {

    /**
     * Both arrays must keep the same order, because onTab uses one index i to pair a fragment tag
     * with that tab's text view and loops over exactly four entries.
     */
    private static final String[] TABS = {"HomeFragment", "MallFragment", "CartFragment", "MeFragment"};
    private static final int[] TEXTS = {R.id.homeText, R.id.mallText, R.id.cartText, R.id.personalText};

    /** Checks that only the given tab shows its page and highlighted text, and the icon an image shows. */
    private static void onTab(MainActivity main, int tab, int image, int icon) {
        // Idling the main looper first runs queued fragment transactions and posted work, so
        // visibility and colours reflect the last click or event.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 4; i++) {
            // The expected page must be shown and each other page hidden; the fragment tag is the
            // failure message, so a failure names the wrong tab.
            assertEquals(TABS[i], i == tab, shown(main.getSupportFragmentManager().findFragmentByTag(TABS[i]).getView()));
            assertEquals(main.getResources().getColor(i == tab ? R.color.orangered : R.color.dimgrey),
                    ((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor());
        }
        assertEquals(icon, shadowOf(((ImageView) main.findViewById(image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tabsSwitchWithTheirHighlightAndTheBasketIconFollowsTheBasket() {
        MainActivity main = start(MainActivity.class);
        onTab(main, 0, R.id.homeImage, R.mipmap.icon_home_selected);
        main.findViewById(R.id.mallLayout).performClick();
        onTab(main, 1, R.id.mallImage, R.mipmap.icon_mall_selected);
        main.findViewById(R.id.personalText).performClick();
        onTab(main, 3, R.id.personalImage, R.mipmap.icon_personal_selected);

        // On the Me tab, CartNumStateNotNull swaps the basket icon to its full, unselected form
        // without changing tab. Selecting the basket then gives the full selected icon, and
        // CartNumStateNull brings back the plain selected icon while the basket tab stays current.
        EventBus.getDefault().post(new CartNumStateNotNull());
        onTab(main, 3, R.id.cartImage, R.mipmap.icon_cart_full_unselected);
        main.findViewById(R.id.cartLayout).performClick();
        onTab(main, 2, R.id.cartImage, R.mipmap.icon_cart_full_selected);
        EventBus.getDefault().post(new CartNumStateNull());
        onTab(main, 2, R.id.cartImage, R.mipmap.icon_cart_selected);
    }

    @Test
    public void aRecreatedMainKeepsOnePageForEachTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating restores the saved fragments. A count of four after a tab click shows the
        // restored pages are reused rather than added a second time.
        controller.recreate();
        MainActivity main = controller.get();
        main.findViewById(R.id.mallLayout).performClick();
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
        onTab(main, 1, R.id.mallImage, R.mipmap.icon_mall_selected);
    }

    @Test
    public void contactUsOnTheMeTabOpensItsWebPage() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.personalLayout).performClick();
        // The contact entry sits inside MeFragment's view, so it is found through that fragment
        // and not through the activity.
        main.getSupportFragmentManager().findFragmentByTag("MeFragment").getView().findViewById(R.id.connectUs).performClick();
        WebActivity web = next(main, WebActivity.class);
        assertEquals("联系我们", text(web, R.id.titleText));
        assertEquals("http://wx.shop.example/#aboutus", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void backOnceWarnsAndTwiceExits() {
        MainActivity main = start(MainActivity.class);
        // One ACTION_DOWN and ACTION_UP pair makes one back press. The first press only shows the
        // toast and leaves the activity running; the second press finishes it.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(down);
        main.dispatchKeyEvent(up);
        assertEquals("再次点击返回退出应用", toast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(down);
        main.dispatchKeyEvent(up);
        assertTrue(main.isFinishing());
    }

    @Test
    public void anExpiredTokenLogsOutAndOpensLogin() {
        // Stores a login whose access token is "expired", so main starts logged in. The assertions
        // expect the start-up to end at LoginActivity with the stored login state cleared.
        SharePreferenceUitls.setUserInfo(JsonMapper.fromJson(
                "{\"result\":{\"access_token\":\"expired\"}}", LoginAccountResponse.class), "13800000001");
        MainActivity main = start(MainActivity.class);
        // The login screen opens only after a response arrives, so the test waits for any started
        // activity before checking its class.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        next(main, LoginActivity.class);
        assertFalse(SharePreferenceUitls.LoginState());
    }
}
