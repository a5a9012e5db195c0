/*
 * Robolectric tests of checkout, from the basket to a placed order. checkout logs a member in, may
 * add a good to the basket through RequestClient, opens the basket tab and pays, and returns the
 * SubmitOrderActivity once its total has been filled in. quote joins the five money texts, so each
 * test can check a whole quote with one string. The tests cover a successful order with its number
 * and detail, a coupon that stays after the goods are edited, the refusals for a missing station,
 * time or balance, the delivery-day rows, and a second quote after the account changes.
 */
package com.renrenix.fram.ui.shoppingmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.renrenix.fram.R;
import com.renrenix.fram.ShopTestBase;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.SelectDeliveryTimeResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.MainActivity;
import com.renrenix.fram.ui.me.CouponsListActivity;
import com.renrenix.fram.ui.me.OrderDetailActivity;
import com.renrenix.fram.ui.me.RechargeActivity;
import com.renrenix.fram.ui.shoppingcart.GoodsListActivity;
import com.renrenix.fram.util.SharePreferenceUitls;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

/**
 * A tall screen keeps every station, coupon and basket row laid out, so the child counts awaited
 * below hold.
 */
@Config(qualifiers = "h1600dp")
public class SubmitOrderActivityTest extends ShopTestBase {

    /** Logs in, puts a good into the basket (none for id 0) and checks the basket out. */
    private static SubmitOrderActivity checkout(String phone, int goodsId, int quantity) {
        login(phone);
        // A one-element array lets the anonymous listener set the flag. With goodsId 0 nothing is
        // added, so the flag starts out true.
        boolean[] added = {goodsId == 0};
        if (goodsId > 0) {
            RequestClient.increaseProduct(goodsId, quantity, new VolleyRequestListener<Object>() {
                public void onSuccess(Object response) {
                    added[0] = true;
                }

                // A failed add leaves the flag false, so the wait below never succeeds.
                public void onNetError(VolleyError error) {
                }
            }, null);
        }
        await(() -> added[0]);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.cartLayout).performClick();
        // The pay bar shows only after the basket has loaded.
        await(() -> shown(main.findViewById(R.id.PayLayout)));
        main.findViewById(R.id.goToPay).performClick();
        SubmitOrderActivity submit = next(main, SubmitOrderActivity.class);
        // The submit screen's total stays empty until its quote arrives, so a caller can read
        // prices right away.
        await(() -> text(submit, R.id.actualPriceText).length() > 0);
        return submit;
    }

    /** Taps the row showing this text (the rows come before the footer). */
    private static void tap(Activity activity, int listId, int textId, String text) {
        ListView list = (ListView) activity.findViewById(listId);
        // The loop stops at the first child with no such text view, so it depends on the footer
        // that follows the rows.
        for (int i = 0; list.getChildAt(i).findViewById(textId) != null; i++) {
            if (text(list.getChildAt(i), textId).equals(text)) {
                // The child index is used as the item position, which matches only while the list
                // shows its first row at the top.
                list.performItemClick(list.getChildAt(i), i, 0);
                return;
            }
        }
        throw new AssertionError(text);
    }

    /** Goods, discount, freight, total, balance. */
    private static String quote(SubmitOrderActivity s) {
        // Five amounts in this order: goods, discount, freight, total and balance, e.g. "￥5.0 ￥0.0
        // ￥5.0 ￥10.0 ￥66.7", where 5.0 − 0.0 + 5.0 = 10.0.
        return text(s, R.id.totalPriceText) + " " + text(s, R.id.couponPriceText) + " " + text(s, R.id.fightPriceText)
                + " " + text(s, R.id.actualPriceText) + " " + text(s, R.id.balanceText);
    }

    private static void pickTime(SubmitOrderActivity submit) {
        submit.findViewById(R.id.deliveryTimeLayout).performClick();
        SelectDeliveryTimeActivity time = next(submit, SelectDeliveryTimeActivity.class);
        ListView days = (ListView) time.findViewById(R.id.timeList);
        await(() -> days.getChildCount() == 3);
        // Takes the afternoon half of the first day offered, which is tomorrow, so the chosen text
        // ends in 14:00-18:00.
        days.getChildAt(0).findViewById(R.id.pmLayout).performClick();
        assertTrue(time.isFinishing());
        assertEquals(LocalDate.now().plusDays(1) + " 14:00-18:00", text(submit, R.id.selectTimeText));
    }

    @Test
    public void goodOrderOpensSuccessWithItsNumberAndDetail() {
        SubmitOrderActivity submit = checkout("13900000003", 4, 2);
        assertEquals("华强北站", text(submit, R.id.stationNameText));
        // Two of good 4 cost 5.0, and the 5.0 freight brings the total to 10.0.
        assertEquals("￥5.0 ￥0.0 ￥5.0 ￥10.0 ￥66.7", quote(submit));
        pickTime(submit);
        submit.findViewById(R.id.submitOrderText).performClick();
        await(submit::isFinishing);
        assertEquals("下单成功", toast());
        OrderSuccessActivity success = next(submit, OrderSuccessActivity.class);
        String sn = text(success, R.id.orderSnText);
        // The order number is twelve digits after the four-character prefix, which substring(4)
        // strips off below.
        assertTrue(sn, sn.matches("您的订单\\d{12}"));
        // The whole total of 10.0 is held as frozen money.
        assertEquals("账户冻结金额10.0元", text(success, R.id.frozenFundText));
        success.findViewById(R.id.orderDetailText).performClick();
        OrderDetailActivity detail = next(success, OrderDetailActivity.class);
        await(() -> text(detail, R.id.oderSnText).length() > 0);
        assertEquals("订单编号: " + sn.substring(4), text(detail, R.id.oderSnText));
    }

    @Test
    public void couponAppliesAndStaysWhenTheGoodsAreEdited() {
        // Goods id 0 adds nothing, so the quote comes from this member's basket as it already
        // stands: 38.9 + 5.0 freight = 43.9.
        SubmitOrderActivity submit = checkout("13800000001", 0, 0);
        assertEquals("购物公园站", text(submit, R.id.stationNameText));
        assertEquals("已有3张", text(submit, R.id.couponSizeText));
        assertEquals("￥38.9 ￥0.0 ￥5.0 ￥43.9 ￥217.8", quote(submit));

        submit.findViewById(R.id.selectCouponLayout).performClick();
        CouponsListActivity coupons = next(submit, CouponsListActivity.class);
        await(() -> ((ListView) coupons.findViewById(R.id.listView)).getChildCount() == 4);
        // A coupon that does not fit these goods only shows a toast, and the list stays open.
        tap(coupons, R.id.listView, R.id.useCondition, "海鲜满100减20");
        await(() -> toast() != null && toast().startsWith("所选商品不能使用该优惠券"));
        assertFalse(coupons.isFinishing());
        tap(coupons, R.id.listView, R.id.useCondition, "满30减5");
        await(coupons::isFinishing);
        // The 5.0 coupon applies: 38.9 − 5.0 + 5.0 = 38.9.
        await(() -> quote(submit).equals("￥38.9 ￥5.0 ￥5.0 ￥38.9 ￥217.8"));

        submit.findViewById(R.id.priceAccountDescText).performClick();
        GoodsListActivity goods = next(submit, GoodsListActivity.class);
        ListView lines = (ListView) goods.findViewById(R.id.cartListView);
        await(() -> lines.getChildCount() == 3);
        // In delete mode a ticked row's view reused for another line shows that line's own tick.
        goods.findViewById(R.id.rightFirText).performClick();
        await(() -> shown(lines.getChildAt(0).findViewById(R.id.selectProduct)));
        ((CheckBox) lines.getChildAt(0).findViewById(R.id.selectProduct)).setChecked(true);
        assertFalse(((CheckBox) lines.getAdapter().getView(1, lines.getChildAt(0), lines).findViewById(R.id.selectProduct)).isChecked());
        goods.findViewById(R.id.rightFirText).performClick();
        await(() -> shown(lines.getChildAt(0).findViewById(R.id.increase)));
        lines.getChildAt(0).findViewById(R.id.increase).performClick();
        await(() -> text(goods, R.id.countText).equals("共4件"));
        goods.findViewById(R.id.backText).performClick();
        // One more unit of the first line raises the goods to 43.4 with 4 items.
        assertEquals("￥43.4\n共4件", text(submit, R.id.priceAccountDescText));
        // At 43.4 the freight drops to 0.0 and the coupon still applies: 43.4 − 5.0 + 0.0 = 38.4.
        await(() -> quote(submit).equals("￥43.4 ￥5.0 ￥0.0 ￥38.4 ￥217.8"));
        assertFalse(submit.isFinishing());
        assertEquals("满30减5", text(submit, R.id.selectCouponText));
    }

    @Test
    public void submittingWithoutStationTimeOrBalanceIsRefused() {
        SubmitOrderActivity submit = checkout("13800000002", 10, 1);
        // The balance of 20.0 is below the 34.9 total, which is why the last submit below is
        // refused.
        assertEquals("￥29.9 ￥0.0 ￥5.0 ￥34.9 ￥20.0", quote(submit));
        submit.findViewById(R.id.submitOrderText).performClick();
        // The station is checked first, before the time and the balance.
        assertEquals("请选择站点", toast());

        submit.findViewById(R.id.selectStationLayout).performClick();
        SelectStationActivity stations = next(submit, SelectStationActivity.class);
        ListView list = (ListView) stations.findViewById(R.id.stationList);
        // Six stations and the footer.
        await(() -> list.getChildCount() == 7);
        assertEquals("会展中心站", text(list.getChildAt(0), R.id.stationNameText));
        fingerOn(list, list.getChildAt(6));   // the footer below the stations is no station
        assertFalse(stations.isFinishing());
        stations.findViewById(R.id.searchImage).performClick();
        // Searching with an empty box only shows a toast.
        assertEquals("请输入站点名称", toast());
        ((EditText) stations.findViewById(R.id.searchEdit)).setText("科技园");
        stations.findViewById(R.id.searchImage).performClick();
        // One matching station and the footer.
        await(() -> list.getChildCount() == 2);
        tap(stations, R.id.stationList, R.id.stationNameText, "科技园站");
        assertTrue(stations.isFinishing());
        assertEquals("科技园站 深圳市南山区科苑路科技园地铁站A出口",
                text(submit, R.id.stationNameText) + " " + text(submit, R.id.stationAddressText));

        submit.findViewById(R.id.submitOrderText).performClick();
        // With a station chosen, the missing time is the next refusal.
        assertEquals("请选择配送时间", toast());
        pickTime(submit);
        submit.findViewById(R.id.submitOrderText).performClick();
        // Station and time are both set now, so only the balance (20.0 against 34.9) stops the
        // order.
        assertEquals("余额不足，请先充值！", toast());
        assertFalse(submit.isFinishing());
    }

    @Test
    public void deliveryDaysShowTheHalvesTheyHave() {
        // Started on its own, with no submit screen behind it.
        SelectDeliveryTimeActivity time = start(SelectDeliveryTimeActivity.class);
        ListView days = (ListView) time.findViewById(R.id.timeList);
        await(() -> days.getChildCount() == 3);
        ListAdapter adapter = days.getAdapter();
        SelectDeliveryTimeResponse.Date amOnly = (SelectDeliveryTimeResponse.Date) adapter.getItem(1);
        // The rows are changed through the adapter's own items: day 1 keeps only its first section
        // and day 2 has none.
        amOnly.sections = amOnly.sections.subList(0, 1);
        ((SelectDeliveryTimeResponse.Date) adapter.getItem(2)).sections = null;
        View row = adapter.getView(1, null, days);
        assertTrue(shown(row.findViewById(R.id.amLayout)));
        assertFalse(shown(row.findViewById(R.id.pmLayout)));
        // One row view is reused across days, so each getView must reset both halves, not only
        // show the ones it needs.
        adapter.getView(2, row, days);
        assertFalse(shown(row.findViewById(R.id.amLayout)) || shown(row.findViewById(R.id.pmLayout)));
        adapter.getView(0, row, days);
        assertTrue(shown(row.findViewById(R.id.amLayout)) && shown(row.findViewById(R.id.pmLayout)));
    }

    @Test
    public void aRechargeQuotesTheOrderAgain() {
        // Logs in first so that the earlier order belongs to this member and can be cancelled with
        // the token.
        login("13600000009");
        int order = placeOrders(1).get(0);
        SubmitOrderActivity submit = checkout("13600000009", 4, 4);
        // Four of good 4 cost 10.0, plus 5.0 freight makes 15.0, more than the 12.5 balance.
        assertEquals("￥10.0 ￥0.0 ￥5.0 ￥15.0 ￥12.5", quote(submit));
        pickTime(submit);
        submit.findViewById(R.id.submitOrderText).performClick();
        assertEquals("余额不足，请先充值！", toast());

        // The money comes back (here by cancelling the earlier order), and a recharge refreshes the account.
        boolean[] cancelled = {false};
        // Cancelling the earlier order returns its money to the balance.
        RequestClient.orderCancel(SharePreferenceUitls.getAccessToken(), order, new VolleyRequestListener<Object>() {
            public void onSuccess(Object response) {
                cancelled[0] = true;
            }

            public void onNetError(VolleyError error) {
            }
        }, null);
        await(() -> cancelled[0]);
        submit.findViewById(R.id.rechargeText).performClick();
        RechargeActivity recharge = next(submit, RechargeActivity.class);
        ListView options = (ListView) recharge.findViewById(R.id.rechargeList);
        await(() -> options.getChildCount() == 4);
        // Picking the first option, and coming back from the recharge screen, makes the submit
        // screen quote again, so the balance changes to 20.0 without reopening it.
        options.performItemClick(options.getChildAt(0), 0, 0);
        await(() -> quote(submit).endsWith("￥20.0"));
        submit.findViewById(R.id.submitOrderText).performClick();
        // With 20.0 against a 15.0 total, the order now goes through.
        await(submit::isFinishing);
        assertEquals("下单成功", toast());
    }
}
