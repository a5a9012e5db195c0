/*
 * Robolectric tests cover the order list and order detail screens: paging, tabs filtered by
 * status, pick-up, cancel and delete behind a confirmation, and the QR picture of the pick-up
 * code. openOrders keeps the list activity, its ListView and its pull-to-refresh frame in fields
 * that tab and the tests use, so it must run first. detail builds OrderDetailActivity directly
 * with an orderId extra. It waits until either the status text is filled in or the not-found toast
 * appears.
 */
package com.renrenix.fram.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalvino.libraries.refresh.PtrFrameLayout;
import com.renrenix.fram.R;
import com.renrenix.fram.ShopTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

/** My orders and an order's detail; the seeded orders are numbered from 1001 in the data file's order. */
public class OrdersTest extends ShopTestBase {

    /**
     * JUnit makes a new instance for each test, so these fields are never shared between tests.
     */
    private MyOrderListActivity orders;
    private ListView list;
    private PtrFrameLayout ptr;

    private void openOrders() {
        orders = start(MyOrderListActivity.class);
        list = (ListView) orders.findViewById(R.id.listView);
        ptr = (PtrFrameLayout) orders.findViewById(R.id.ptrFrameLayout);
    }

    /** Shows a tab's one order. */
    private void tab(int index, String status) {
        // Waiting for a refresh in progress to end keeps the tab change from racing with that
        // load.
        await(() -> !ptr.isRefreshing());
        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(index).select();
        // A count of 2 is the tab's one order plus one extra view. The layout must also have
        // settled, so that child 0 is the new row showing the tab's status.
        await(() -> !ptr.isRefreshing() && list.getAdapter().getCount() == 2 && !list.isLayoutRequested()
                && text(list.getChildAt(0), R.id.statusText).equals(status));
    }

    /** Taps the action and answers its confirmation. */
    private static void confirm(View action, String question, boolean yes) {
        action.performClick();
        // The latest dialog is the one the click has just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    private static OrderDetailActivity detail(int orderId) {
        // setup drives the screen through create, start and resume, and the intent carries the
        // order id to load.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderId", orderId)).setup().get();
        // Either outcome ends the wait, so a caller can go on to check the not-found toast.
        await(() -> text(detail, R.id.statusText).length() > 0 || "订单不存在".equals(toast()));
        return detail;
    }

    @Test
    public void tabsLoadMorePagesAndRowsOpenDetailAndPickUp() {
        login("13800000001");
        // 14 more orders on top of the member's seeded ones make the list longer than one page.
        placeOrders(14);
        openOrders();
        await(() -> list.getAdapter().getCount() >= 16);
        scrollToFooter(list);
        // At least 16 rows means page 1 is in, and scrolling to its footer must then add more.
        await(() -> list.getAdapter().getCount() > 16);
        assertTrue(shown(orders.findViewById(R.id.endLayout)));

        tab(2, "待取货");
        View row = list.getChildAt(0);
        // An order awaiting pick-up shows its paid amount and the pick-up action.
        assertEquals("￥22.8 我要取菜", text(row, R.id.paidMoneyText) + " " + text(row, R.id.optionText));
        row.findViewById(R.id.optionText).performClick();
        // The pick-up screen shows a six-digit box code.
        assertTrue(text(next(orders, GetFoodActivity.class), R.id.codeText).matches("开箱密码为:\\d{6}"));
        list.performItemClick(row, 0, 0);
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        // The detail opened from the row is the same order, matched by order number.
        await(() -> text(detail, R.id.oderSnText).equals(text(row, R.id.oderSnText)));
        tab(3, "已完成");
    }

    @Test
    public void listCancelsThenDeletesAfterConfirming() {
        login("13900000003");
        openOrders();
        tab(1, "待配送");
        confirm(list.getChildAt(0).findViewById(R.id.optionText), "是否取消订单", false);
        await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Answering no closes the dialog and leaves the order with its cancel action.
        assertEquals("取消订单", text(list.getChildAt(0), R.id.optionText));
        confirm(list.getChildAt(0).findViewById(R.id.optionText), "是否取消订单", true);
        // A count of 1 leaves only the extra view, so the cancelled order has left this tab.
        await(() -> list.getAdapter().getCount() == 1);

        // The cancelled order now appears under tab 0 with a delete action.
        tab(0, "已取消");
        confirm(list.getChildAt(0).findViewById(R.id.optionText), "是否删除订单", true);
        await(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void detailShowsGoodsPricesAndTracksThenThePickUpCode() throws Exception {
        login("13800000001");
        // 1002 is the member's second seeded order.
        OrderDetailActivity detail = detail(1002);
        assertEquals("待取货 购物公园站 小田", text(detail, R.id.statusText) + " " + text(detail, R.id.stationNameText)
                + " " + text(detail, R.id.consigneeText));
        // Goods 17.8 plus freight 5.0 minus coupon 0.0 gives the 22.8 paid.
        assertEquals("￥17.8 ￥5.0 ￥0.0 ￥22.8", text(detail, R.id.totalPriceText) + " " + text(detail, R.id.freightText)
                + " " + text(detail, R.id.couponPriceText) + " " + text(detail, R.id.paidMoneyText));
        ViewGroup grid = (ViewGroup) detail.findViewById(R.id.goodsSimpleGrid);
        assertEquals("黄心土豆 X2", text(grid.getChildAt(0), R.id.nameText) + " " + text(grid.getChildAt(0), R.id.numberText));
        assertEquals("农家土鸡蛋", text(grid.getChildAt(1), R.id.nameText));

        ((TabLayout) detail.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertEquals("待取货", text(detail, R.id.trackStatusText));
        assertEquals("商品已送达购物公园站，请凭开箱密码取菜", text(detail, R.id.trackDescText));
        ListView tracks = (ListView) detail.findViewById(R.id.listView);
        assertEquals(2, tracks.getAdapter().getCount());
        assertEquals("待配送", text(tracks.getAdapter().getView(1, null, tracks), R.id.statusText));

        String code = text(detail, R.id.codeText);
        assertTrue(code.matches("\\d{6}"));
        detail.findViewById(R.id.optionText).performClick();
        GetFoodActivity food = next(detail, GetFoodActivity.class);
        // The pick-up screen shows the same code as the detail.
        assertEquals("开箱密码为:" + code, text(food, R.id.codeText));
        ImageView qr = (ImageView) food.findViewById(R.id.codeImage);
        // The wait ends once a loaded picture has replaced the placeholder.
        await(() -> shadowOf(qr.getDrawable()).getCreatedFromResId() != R.mipmap.place_holder_big);
        // The picture is the QR of this order's code, so each order's picture is its own.
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(fetch(food.getIntent().getStringExtra("imageUrl"))));
        // An offset of 0 with a scansize equal to the width packs the pixels row by row, the
        // layout RGBLuminanceSource expects.
        int[] pixels = picture.getRGB(0, 0, picture.getWidth(), picture.getHeight(), null, 0, picture.getWidth());
        // ZXing binarises the luminance and reads the QR, and the decoded text must equal the
        // code.
        assertEquals(code, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText());
    }

    @Test
    public void detailCancelsThenDeletesByStatus() {
        login("13800000001");
        Activity detail = detail(1003);
        confirm(detail.findViewById(R.id.optionText), "是否取消订单", true);
        // Confirming the cancel finishes the detail screen.
        await(detail::isFinishing);
        detail = detail(1003);
        // Opened again, the order shows the cancelled status and the delete action.
        assertEquals("已取消 删除订单", text(detail, R.id.statusText) + " " + text(detail, R.id.optionText));
        confirm(detail.findViewById(R.id.optionText), "是否删除订单", true);
        await(detail::isFinishing);
        detail(1003);
        // After deletion the order no longer loads, and the not-found toast is what ended detail's
        // wait.
        assertEquals("订单不存在", toast());
    }
}
