/*
 * Robolectric tests drive the Me-tab account screens through real clicks and check what each
 * screen shows. These screens are coupons (alone and picked from checkout), favourites, the
 * balance record, recharge and feedback. Most tests start with fromMeTab, which logs in, starts
 * MainActivity, switches to the personal tab, taps one entry and takes the screen that tap
 * started. The list helpers lay a ListView out at phone size so that its children and footer
 * exist. row then asks the adapter for a fresh view, so the rowText, textColor and tapRow helpers
 * read the bound data for any position, shown on screen or not. Replies from the network are
 * waited for with await on a condition rather than for a fixed time.
 */
package com.renrenix.fram.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.renrenix.fram.R;
import com.renrenix.fram.ShopTestBase;
import com.renrenix.fram.events.Event;
import com.renrenix.fram.events.RefreshAccountEvent;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.Response.BalanceRecordResponse;
import com.renrenix.fram.ui.MainActivity;
import com.renrenix.fram.ui.ProductDetailActivity;
import com.renrenix.fram.ui.shoppingmall.SubmitOrderActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone number given to login picks a seeded member, and each test's expected texts and counts
 * are that member's data.
 */
public class AccountScreensTest extends ShopTestBase {

    /** Logs in, opens the Me tab and taps one of its entries. */
    private static <T extends Activity> T fromMeTab(String phone, int entry, Class<T> screen) {
        login(phone);
        MainActivity main = start(MainActivity.class);
        // The personal tab is switched to before the entry is tapped, the same order a user
        // follows on the Me page.
        main.findViewById(R.id.personalLayout).performClick();
        main.findViewById(entry).performClick();
        return next(main, screen);
    }

    /** The list laid out on a phone-sized screen, as the user sees it. */
    private static ListView list(Activity activity, int id) {
        ListView list = (ListView) activity.findViewById(id);
        // Measuring with EXACTLY specs and then calling layout gives the list a real 480 by 2400
        // size, so it creates child rows and a footer. Without this, getChildAt and the footer
        // checks would find no views, and a list this tall reaches page 1's footer.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
        return list;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row each time, so the result does not
        // depend on which rows are on screen. position must be below getCount().
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return text(row(list, position), id);
    }

    private static int textColor(ListView list, int position) {
        // The colour of the amount text is what separates kinds of bill record in the balance
        // test.
        return ((TextView) row(list, position).findViewById(R.id.totalText)).getCurrentTextColor();
    }

    private static void tapRow(ListView list, int position) {
        // performItemClick calls the list's item-click listener with the row, its position and its
        // adapter id, just as a tap would.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    /**
     * greenrobot EventBus calls a public onEvent method whose parameter type matches a posted
     * event. So every Event posted while this object is registered is appended to seen in arrival
     * order.
     */
    public static class Events {
        public final List<Event> seen = new ArrayList<>();

        public void onEvent(Event event) {
            seen.add(event);
        }
    }

    @Test
    public void couponsListsTheMembersCouponsPageByPage() {
        CouponsListActivity coupons = fromMeTab("13700000004", R.id.myCoupon, CouponsListActivity.class);
        assertEquals("我的优惠券", text(coupons, R.id.titleText));
        // A tall list shows the footer of page 1, which loads page 2 (the last) below it.
        await(() -> list(coupons, R.id.listView).getCount() == 18);
        ListView list = list(coupons, R.id.listView);
        assertEquals("￥5", rowText(list, 0, R.id.couponPrice));
        assertEquals("满30减5", rowText(list, 15, R.id.useCondition));
        assertEquals("水果满50减10", rowText(list, 16, R.id.useCondition));
        assertEquals("限时令水果，水果满50元可用", rowText(list, 16, R.id.couponDesc));
        // endLayout is the no-more footer, shown once the last page has loaded.
        assertTrue(shown(coupons.findViewById(R.id.endLayout)));
        tapRow(list, 0);
        // Opened from the Me tab rather than from checkout, tapping a coupon neither closes the
        // screen nor opens another one.
        assertFalse(coupons.isFinishing());
        assertNull(shadowOf(coupons).getNextStartedActivity());
    }

    @Test
    public void checkoutTakesACouponThatApplies() {
        login("13800000001");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.cartLayout).performClick();
        // The pay bar appears only once the basket has loaded, and goToPay sits in it.
        await(() -> shown(main.findViewById(R.id.PayLayout)));
        main.findViewById(R.id.goToPay).performClick();
        SubmitOrderActivity checkout = next(main, SubmitOrderActivity.class);
        checkout.findViewById(R.id.selectCouponLayout).performClick();
        CouponsListActivity coupons = next(checkout, CouponsListActivity.class);
        await(() -> list(coupons, R.id.listView).getCount() == 4);
        ListView list = list(coupons, R.id.listView);
        tapRow(list, 3);
        tapRow(list, 2);
        // The toast explains why row 2 is refused: that coupon is limited to seafood and needs 100
        // yuan.
        await(() -> "所选商品不能使用该优惠券（限海鲜水产，满100元可用）".equals(toast()));
        tapRow(list, 1);
        // Row 1 suits the goods, but the applicable goods do not reach its 50 yuan threshold, so
        // the screen stays open.
        await(() -> "适用商品满50元才能使用该优惠券".equals(toast()));
        assertFalse(coupons.isFinishing());
        tapRow(list, 0);
        // Row 0 applies, so picking it finishes the coupon list and hands the choice back to
        // checkout.
        await(coupons::isFinishing);
        assertEquals("满30减5", text(checkout, R.id.selectCouponText));
        // The discount is filled in after a reply, so it is awaited before the actual price is
        // read.
        await(() -> "￥5.0".equals(text(checkout, R.id.couponPriceText)));
        assertEquals("￥38.9", text(checkout, R.id.actualPriceText));
    }

    @Test
    public void favouritesListOpensAndRemovesThem() {
        FavouriteListActivity favs = fromMeTab("13800000001", R.id.myCollection, FavouriteListActivity.class);
        // ListView.getCount includes the footer, so 3 means two favourites plus the footer, and
        // one deletion brings it to 2.
        await(() -> list(favs, R.id.listView).getCount() == 3);
        ListView list = list(favs, R.id.listView);
        assertEquals("红富士苹果", rowText(list, 0, R.id.favName));
        assertEquals("￥8.80", rowText(list, 0, R.id.favPrice));
        assertEquals("/1000g", rowText(list, 0, R.id.favUnit));
        assertEquals("农家土鸡蛋", rowText(list, 1, R.id.favName));
        tapRow(list, 1);
        ProductDetailActivity product = next(favs, ProductDetailActivity.class);
        await(() -> "农家土鸡蛋".equals(text(product, R.id.productName)));
        // A finger on the 没有更多了 footer opens nothing and does not crash the list.
        View footer = list.getChildAt(list.getChildCount() - 1);
        assertTrue(shown(footer.findViewById(R.id.endLayout)));
        fingerOn(list, footer);
        // A touch on the footer must start no activity.
        assertNull(shadowOf(favs).getNextStartedActivity());

        // The fresh row from row() still deletes the favourite at its position.
        row(list, 0).findViewById(R.id.deleteFav).performClick();
        await(() -> list(favs, R.id.listView).getCount() == 2);
        assertEquals("取消收藏成功", toast());
        // After the apple is removed, the egg moves up to row 0.
        assertEquals("农家土鸡蛋", rowText(list(favs, R.id.listView), 0, R.id.favName));
        row(list(favs, R.id.listView), 0).findViewById(R.id.deleteFav).performClick();
        // Removing the last favourite hides the pull-to-refresh container and shows the
        // empty-state text.
        await(() -> !shown(favs.findViewById(R.id.ptrFrameLayout)));
        assertEquals("您还没有收藏", text(favs, R.id.noDataText1));
    }

    @Test
    public void balanceRecordShowsTheBillAndOpensRecharge() {
        BalanceRecordActivity record = fromMeTab("13800000001", R.id.BalanceHistory, BalanceRecordActivity.class);
        // The count has one extra row above the records and one below, so the member's 4 records
        // give 6. That puts the records at rows 1 to 4.
        await(() -> list(record, R.id.listView).getCount() == 6);
        ListView list = list(record, R.id.listView);
        // The header shows the balance and its frozen part.
        assertEquals("￥217.8", text(record, R.id.remainderToTal));
        assertEquals("(冻结金额￥59.4)", text(record, R.id.freezingTotal));
        assertEquals("订单支付（冻结）", rowText(list, 1, R.id.descText));
        assertEquals("账户充值", rowText(list, 4, R.id.descText));
        assertEquals("+300.00元", rowText(list, 4, R.id.totalText));
        assertEquals("300.00", rowText(list, 4, R.id.remainderText));
        // The 300 yuan recharge in row 4 is drawn orangered, while the frozen order payment in row
        // 1 is black.
        assertEquals(record.getResources().getColor(R.color.orangered), textColor(list, 4));
        assertEquals(record.getResources().getColor(R.color.black), textColor(list, 1));
        record.initUi(new BalanceRecordResponse());   // a reply without its result leaves the bill as it is
        assertEquals(6, list.getCount());
        record.findViewById(R.id.rechargeButton).performClick();
        // The result of next is not kept; reaching RechargeActivity is the check.
        next(record, RechargeActivity.class);
    }

    @Test
    public void balanceRecordAddsItsSecondPage() throws IOException {
        login("13800000001");
        placeOrders(14);   // 18 records with the member's four
        // Once page 1 is in, the network fails for page 2; the next scroll to the footer asks again.
        String port = System.getProperty("https.proxyPort");
        int closedPort;
        // Binding port 0 lets the system choose a free port. Closing the socket at once leaves a
        // port with no listener, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        // This runs after each request on the Volley queue finishes. Once the bill request for
        // page 1 is done, it points the https proxy at the closed port, so the page 2 request
        // cannot connect.
        RequestQueue.RequestFinishedListener<Object> offline = request -> {
            // Matching "&page=1&" with the trailing ampersand keeps it from also matching page=10
            // and the like.
            if (request.getUrl().contains("/member/bill?") && request.getUrl().contains("&page=1&")) {
                System.setProperty("https.proxyPort", String.valueOf(closedPort));
            }
        };
        // The listener goes on the app's shared queue, so the finally block removes it again.
        HttpUtil.mRequestQueue.addRequestFinishedListener(offline);
        BalanceRecordActivity record;
        try {
            record = start(BalanceRecordActivity.class);
            // 17 is page 1's 15 records plus the rows above and below them.
            await(() -> list(record, R.id.listView).getCount() == 17);
            scrollToFooter(list(record, R.id.listView));
            await(() -> "无法连接到服务器！".equals(toast()));
        } finally {
            HttpUtil.mRequestQueue.removeRequestFinishedListener(offline);
            // Restoring the port lets the retry below reach the server.
            System.setProperty("https.proxyPort", port);
        }
        // Scrolled down to page 1's footer, page 2 adds the last three records below.
        scrollToFooter(list(record, R.id.listView));
        // 20 is all 18 records plus the two extra rows, which shows the failed load left the
        // footer able to ask again.
        await(() -> list(record, R.id.listView).getCount() == 20);
        ListView list = list(record, R.id.listView);
        // Row 18 is the last record, the member's first recharge.
        assertEquals("账户充值", rowText(list, 18, R.id.descText));
        assertTrue(shown(record.findViewById(R.id.endLayout)));
    }

    @Test
    public void rechargeMakesAnUnpaidRecordAndRefreshesTheAccount() {
        RechargeActivity recharge = fromMeTab("13900000003", R.id.rechargeLayout, RechargeActivity.class);
        Events events = new Events();
        // The subscriber is registered after the screen opens, so seen collects the events posted
        // from then on.
        EventBus.getDefault().register(events);
        await(() -> list(recharge, R.id.rechargeList).getCount() == 4);
        ListView list = list(recharge, R.id.rechargeList);
        assertEquals("充100.0元 送5.0元  充100元送5元", rowText(list, 1, R.id.rechargeText));
        tapRow(list, 1);
        // The tap must post exactly one event, and that event must be the account refresh.
        await(() -> events.seen.size() == 1);
        assertTrue(events.seen.get(0) instanceof RefreshAccountEvent);
        // The result shows a new recharge number, made of R and digits, and 100.0 still to pay.
        // The 5.0 bonus is not part of the amount due.
        assertTrue(text(recharge, R.id.rechargeResultText).matches("充值单号R\\d+\n待支付金额￥100.0"));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        SubmitAdviceActivity advice = fromMeTab("13800000002", R.id.myAdvice, SubmitAdviceActivity.class);
        advice.findViewById(R.id.submitText).performClick();
        // An empty box is refused with a toast and the screen stays open.
        assertEquals("请输入您的意见或建议", toast());
        assertFalse(advice.isFinishing());
        ((EditText) advice.findViewById(R.id.adviceEdit)).setText("菠菜很新鲜");
        advice.findViewById(R.id.submitText).performClick();
        // A non-empty suggestion is sent, and the screen closes before the thanks toast is
        // checked.
        await(advice::isFinishing);
        assertEquals("感谢您的反馈", toast());
    }
}
