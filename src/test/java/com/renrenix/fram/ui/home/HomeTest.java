/*
 * Tests of the home tab inside main. They cover banners and their dots, the flash-sale countdown,
 * specials and the hot list, pull-to-refresh, where banners and shortcuts lead when logged out and
 * logged in, scanning, the expandable FAQ, and a second server whose data moves the sale start and
 * adds banner targets. openHome builds main and stores the controller, the activity, the home view
 * and the fragment's Carousels list in fields that every helper reads, so each test calls it
 * first. dots turns the indicator into ● and ○ characters. started checks the next launched
 * intent. mallShown idles and asserts the mall tab is visible. scan runs the scan screen by
 * answering its scanner request.
 */
package com.renrenix.fram.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvino.libraries.refresh.PtrFrameLayout;
import com.renrenix.fram.PhoneLauncher;
import com.renrenix.fram.R;
import com.renrenix.fram.ShopTestBase;
import com.renrenix.fram.ui.MainActivity;
import com.renrenix.fram.ui.ProductDetailActivity;
import com.renrenix.fram.ui.ScanCodeActivity;
import com.renrenix.fram.ui.WebActivity;
import com.renrenix.fram.ui.me.CouponsListActivity;
import com.renrenix.fram.ui.me.AccountScreensTest;
import com.renrenix.fram.ui.me.LoginActivity;
import com.renrenix.fram.ui.me.MyOrderListActivity;
import com.renrenix.fram.ui.me.RechargeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import shopserver.ShopServer;

public class HomeTest extends ShopTestBase {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View home;
    private List<ImageView> banners;

    private void openHome() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        HomeFragment fragment = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        home = fragment.getView();
        banners = fragment.Carousels;
        // Carousels fills once banner data arrives, so an empty list means the banners are not
        // loaded yet.
        await(() -> banners.size() > 0);
    }

    /** The banner dots as drawn: ● selected, ○ not. */
    private String dots() {
        View view = home.findViewById(R.id.circlePageIndicator);
        // The bitmap takes the view's size, so the indicator must already be laid out.
        // Bitmap.createBitmap rejects a width or height of zero.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
        int selected = main.getResources().getColor(R.color.default_circle_selected_color);
        String out = "";
        // Each drawn circle adds one character in drawing order. For example, five banners with
        // the first one selected give "●○○○○".
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            out += drawn.getDrawnCircle(i).paint.getColor() == selected ? "●" : "○";
        }
        return out;
    }

    /** Checks the screen started last; returns the product id it was given. */
    private int started(Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so successive started calls check
        // launches in the order they happened.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The value is 0 when the intent has no productId extra.
        return intent.getIntExtra("productId", 0);
    }

    private View mallShown() {
        // Banner and shortcut clicks switch tabs through fragment work queued on the looper, so
        // the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        View mall = main.getSupportFragmentManager().findFragmentByTag("MallFragment").getView();
        assertTrue(shown(mall));
        return mall;
    }

    private boolean highlighted(View mall, int tab) {
        return ((TextView) mall.findViewById(tab)).getCurrentTextColor() == main.getResources().getColor(R.color.orangered);
    }

    private static String url(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Taps the scan button and answers the scanner it asks for, as the scanner app would. */
    private ScanCodeActivity scan(int result, String code) {
        home.findViewById(R.id.scanCode).performClick();
        ScanCodeActivity scan = next(main, ScanCodeActivity.class);
        // The scan screen asks for the zxing SCAN action. receiveResult hands back the result code
        // and the SCAN_RESULT extra as the scanner app's reply, and the scan screen then finishes.
        Intent ask = shadowOf(scan).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", ask.getAction());
        shadowOf(scan).receiveResult(ask, result, new Intent().putExtra("SCAN_RESULT", code));
        assertTrue(scan.isFinishing());
        return scan;
    }

    @Test
    public void homeShowsBannersFlashSaleSpecialsAndHotList() {
        openHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("●○○○○", dots());
        await(() -> "剩余时间".equals(text(main, R.id.timeDes)));
        assertEquals("01", text(main, R.id.hourText));
        String sec = text(main, R.id.secText);
        // A change in the seconds text proves that the countdown is ticking.
        await(() -> !sec.equals(text(main, R.id.secText)));
        assertTrue(((ImageView) home.findViewById(R.id.flashProduct3)).getDrawable() != null);
        assertTrue(shown(home.findViewById(R.id.goodsSpecialView)));
        ListView hot = (ListView) home.findViewById(R.id.homeInfoList);
        // The hot list has one header row plus seven items.
        assertEquals(1 + 7, hot.getAdapter().getCount());

        // After six idle seconds the pager has moved on by exactly one page, so the second dot is
        // selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("○●○○○", dots());

        PtrFrameLayout pull = (PtrFrameLayout) home.findViewById(R.id.ptrFrameLayout);
        pull.autoRefresh(true, 0);
        assertTrue(pull.isRefreshing());
        await(() -> !pull.isRefreshing());
        // The counts after the refresh equal those before it, so reloading replaces the lists
        // instead of appending to them.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1 + 7, hot.getAdapter().getCount());

        // The refreshed countdown ticks once a second, and not at all once the screen is gone.
        AccountScreensTest.Events events = new AccountScreensTest.Events();
        EventBus.getDefault().register(events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One idle second gives one event. After destroy, two more seconds add none.
        assertEquals(1, events.seen.size());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, events.seen.size());
    }

    @Test
    public void bannersShortcutsAndItemsOpenTheirTargets() {
        openHome();
        banners.get(0).performClick();   // farm://4
        // The first banner opens the mall tab showing its flash section. The test returns to home
        // before the next banner.
        assertTrue(shown(mallShown().findViewById(R.id.flashLayout)));
        main.findViewById(R.id.homeLayout).performClick();
        banners.get(1).performClick();   // farm://3
        // The second banner opens the mall tab with its today-deal tab highlighted.
        assertTrue(highlighted(mallShown(), R.id.todayDeal));
        banners.get(2).performClick();   // farm://x/1
        assertEquals(1, started(ProductDetailActivity.class));
        banners.get(3).performClick();   // farm://9, logged out
        started(LoginActivity.class);
        banners.get(4).performClick();
        WebActivity web = next(main, WebActivity.class);
        assertEquals("泰国山竹上市", text(web, R.id.titleText));
        assertEquals("http://test.api.greengrocer.example/farm-api/goods/page/10", url(web));

        home.findViewById(R.id.goodsSpecial3).performClick();
        assertEquals(13, started(ProductDetailActivity.class));
        ListView hot = (ListView) home.findViewById(R.id.homeInfoList);
        // Position 3 in the hot list, counting the header row, opens product 10.
        hot.getAdapter().getView(3, null, hot).findViewById(R.id.homeHotImage).performClick();
        assertEquals(10, started(ProductDetailActivity.class));
        home.findViewById(R.id.homeBtnProduct).performClick();
        mallShown();

        login("13800000001");
        // This drops the launches recorded so far, so the next started call reads the launch
        // caused by the click that follows.
        shadowOf(main).clearNextStartedActivities();
        banners.get(3).performClick();
        started(RechargeActivity.class);
        home.findViewById(R.id.homeBtnOrder).performClick();
        started(MyOrderListActivity.class);
        home.findViewById(R.id.homeBtnCoupon).performClick();
        started(CouponsListActivity.class);
    }

    @Test
    public void aScannedLinkOpensTheWebPageAndOtherTextShowsAsAToast() {
        openHome();
        WebActivity web = next(scan(Activity.RESULT_OK, "http://test.api.greengrocer.example/farm-api/goods/page/3"), WebActivity.class);
        assertEquals("扫一扫", text(web, R.id.titleText));
        assertEquals("http://test.api.greengrocer.example/farm-api/goods/page/3", url(web));
        // Text that is not a link is shown as a toast and starts nothing.
        assertNull(shadowOf(scan(Activity.RESULT_OK, "6901234567892")).getNextStartedActivity());
        assertEquals("6901234567892", toast());
        ShadowToast.reset();
        assertNull(shadowOf(scan(Activity.RESULT_CANCELED, "http://")).getNextStartedActivity());
        assertNull(toast());
    }

    @Test
    public void faqGroupsExpandToTheirQuestionsAndAnswers() {
        openHome();
        home.findViewById(R.id.homeBtnQuestion).performClick();
        QuestionActivity faq = next(main, QuestionActivity.class);
        assertEquals("常见问题", text(faq, R.id.titleText));
        ExpandableListView list = (ExpandableListView) faq.findViewById(R.id.questionListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        await(() -> adapter.getGroupCount() == 3);
        View title = adapter.getGroupView(1, false, null, list);
        assertEquals("取菜", ((TextView) title.findViewById(R.id.questionTitle)).getText().toString());
        // Group 1 has two children, so expanding it gives 3 groups + 2 children rows. Expanding
        // group 0 adds 3 more rows (8), and collapsing group 1 removes its 2 (6).
        title.performClick();
        assertEquals(3 + 2, list.getCount());
        View answer = adapter.getChildView(1, 0, false, null, list);
        assertEquals("Q:怎样取菜？ A:在订单详情点“我要取菜”，凭开箱密码或二维码在站点取菜柜取菜。",
                ((TextView) answer.findViewById(R.id.question)).getText() + " " + ((TextView) answer.findViewById(R.id.questionText)).getText());
        adapter.getGroupView(0, false, null, list).performClick();
        assertEquals(3 + 3 + 2, list.getCount());
        title.performClick();
        assertEquals(3 + 3, list.getCount());
    }

    /** Another shop: its first flash sale starts in half an hour; its first banners link to hot goods and Me. */
    @Test
    public void anotherShopCountsDownToItsSaleAndLinksFurther() throws Exception {
        // The test writes a changed copy of the stub data. start_min changes from -60 to 30, so
        // the first sale starts in half an hour, and two banners with targets 2 and 6 are put
        // ahead of the existing ones.
        String banner = "{\"url\": \"farm://%d\"}, ";
        Path data = Paths.get("target/shop-another.json");
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/shop-data.json")), StandardCharsets.UTF_8)
                .replace("\"start_min\": -60", "\"start_min\": 30")
                .replace("\"carousels\": [", "\"carousels\": [" + String.format(banner + banner, 2, 6))
                .getBytes(StandardCharsets.UTF_8));
        // The copy's path goes into shop.data before the second server is started, and
        // PhoneLauncher.reach is given that server's port. The finally block restores the earlier
        // port read from http.proxyPort, clears the property and stops the server, so later tests
        // get the usual data.
        System.setProperty("shop.data", data.toString());
        ShopServer another = ShopServer.start(0);
        String port = System.getProperty("http.proxyPort");
        PhoneLauncher.reach(another.getPort());
        try {
            openHome();
            await(() -> "距离开始".equals(text(main, R.id.timeDes)));
            assertEquals("00", text(main, R.id.hourText));
            // The minutes read 29 or 30, depending on how much time has passed since the data was
            // served.
            assertTrue(text(main, R.id.minText).matches("29|30"));

            banners.get(0).performClick();
            // With this data, banner 0 opens the mall tab on its hot-fresh tab, and banner 1 opens
            // the Me tab.
            assertTrue(highlighted(mallShown(), R.id.hotFresh));
            main.findViewById(R.id.homeLayout).performClick();
            banners.get(1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown(main.getSupportFragmentManager().findFragmentByTag("MeFragment").getView()));
        } finally {
            PhoneLauncher.reach(Integer.parseInt(port));
            System.clearProperty("shop.data");
            another.stop();
        }
    }
}
