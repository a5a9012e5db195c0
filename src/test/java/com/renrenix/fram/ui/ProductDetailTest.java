/*
 * Tests of the product detail screen. They cover offer pricing and quantity limits, a countdown
 * that stops once the screen is destroyed, adding to the basket with login and then checking out
 * to main's basket tab, favourite toggling with its EventBus notice, and the detail web page. open
 * builds the activity with a productId extra and keeps its controller in the static field opened,
 * so a test can later drive that screen's lifecycle. prices joins quantity, unit price and total
 * into one string for short assertions. answerDialog waits for the notice dialog, reads its text,
 * taps a button and checks that the dialog closed.
 */
package com.renrenix.fram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenix.fram.R;
import com.renrenix.fram.ShopTestBase;
import com.renrenix.fram.events.FavListChangeEvent;
import com.renrenix.fram.ui.me.AccountScreensTest;
import com.renrenix.fram.ui.me.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import java.time.Duration;

public class ProductDetailTest extends ShopTestBase {

    /**
     * Only the most recently opened screen is held. Each open call overwrites the field, so later
     * lifecycle calls act on the last screen opened.
     */
    private static ActivityController<ProductDetailActivity> opened;

    private static ProductDetailActivity open(int productId) {
        opened = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("productId", productId)).setup();
        ProductDetailActivity product = opened.get();
        // The name is filled in from loaded data, so an empty name means the detail has not
        // arrived yet.
        await(() -> text(product, R.id.productName).length() > 0);
        return product;
    }

    private static String prices(ProductDetailActivity product) {
        return text(product, R.id.selectNum) + " " + text(product, R.id.productPrice) + " " + text(product, R.id.totalCost);
    }

    private static int favIcon(ProductDetailActivity product) {
        // getCompoundDrawables returns left, top, right and bottom in that order. Index 1 is the
        // heart drawn above the text.
        return shadowOf(((TextView) product.findViewById(R.id.favIcon)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /** Taps a button of the dialog shown last; returns the dialog's text. */
    private static String answerDialog(int button) {
        // The condition requires the latest dialog to be showing and to contain notifyText, so a
        // dialog whose content is not yet set does not pass.
        await(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.notifyText) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.notifyText)).getText().toString();
        dialog.findViewById(button).performClick();
        // Either button must dismiss the dialog.
        assertFalse(dialog.isShowing());
        return text;
    }

    @Test
    public void timedOfferShowsItsDetailAndPricesFurtherUnitsAtTheOriginalPrice() {
        ProductDetailActivity product = open(3);
        assertEquals("西兰花/500g 限时抢购", text(product, R.id.productName) + text(product, R.id.unitInfo)
                + " " + text(product, R.id.activityLable));
        ViewGroup services = (ViewGroup) ((ViewGroup) product.findViewById(R.id.serviceLable)).getChildAt(0);
        assertEquals("当日达 坏了包赔", ((TextView) services.getChildAt(0).findViewById(R.id.lableText1)).getText() + " "
                + ((TextView) services.getChildAt(1).findViewById(R.id.lableText2)).getText());
        // Waiting for the countdown to show hour "01" ensures the offer data has loaded before any
        // price is read.
        await(() -> "01".equals(text(product, R.id.hourText)));
        assertEquals("1 ￥4.90 ￥4.90", prices(product));

        // Worked example for product 3. Quantity 1 costs the offer price, 4.90. Decreasing at 1
        // only toasts. Increasing asks first; cancel keeps 1 unit at 4.90. Confirming gives 2
        // units with a unit price of 6.80 and a total of 4.90+6.80=11.70. A third unit gives
        // 4.90+2×6.80=18.50. Two decreases return to 1 unit at 4.90.
        product.findViewById(R.id.decreaseProduct).performClick();
        assertEquals("不能再少了哦~", toast());
        product.findViewById(R.id.increaseProduct).performClick();
        assertEquals("亲，您购买的商品为活动商品，只可享受一次优惠，第二件恢复原价6.80/500g", answerDialog(R.id.cancelText));
        assertEquals("1 ￥4.90 ￥4.90", prices(product));
        product.findViewById(R.id.increaseProduct).performClick();
        answerDialog(R.id.ensureText);
        assertEquals("2 ￥6.80 ￥11.70", prices(product));
        product.findViewById(R.id.increaseProduct).performClick();
        assertEquals("3 ￥6.80 ￥18.50", prices(product));
        product.findViewById(R.id.decreaseProduct).performClick();
        product.findViewById(R.id.decreaseProduct).performClick();
        assertEquals("1 ￥4.90 ￥4.90", prices(product));
        // Closed, the screen's countdown stops ticking.
        opened.pause().stop().destroy();
        // The seconds field is set to "--" and two seconds are idled. A tick still running would
        // overwrite it, so an unchanged value shows the timer stopped.
        TextView sec = (TextView) product.findViewById(R.id.secText);
        sec.setText("--");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("--", sec.getText().toString());

        // Product 1 has no offer, so every unit costs 4.50 and two units total 9.00.
        ProductDetailActivity plain = open(1);
        plain.findViewById(R.id.increaseProduct).performClick();
        assertEquals("2 ￥4.50 ￥9.00", prices(plain));
    }

    @Test
    public void addToBasketThenCheckOutOnTheBasketTab() throws Exception {
        // Main is created first so that an activity exists to receive the checkout intent later.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        ProductDetailActivity product = open(5);
        product.findViewById(R.id.addToCart).performClick();
        // While logged out, adding to the basket opens the login screen instead of adding.
        next(product, LoginActivity.class);

        login("13700000006");
        product.findViewById(R.id.increaseProduct).performClick();
        product.findViewById(R.id.addToCart).performClick();
        assertEquals("添加到购物车成功！是否要结算？", answerDialog(R.id.cancelText));
        // Cancel keeps the user on the product screen, so no activity is started.
        assertNull(shadowOf(product).getNextStartedActivity());

        product.findViewById(R.id.addToCart).performClick();
        // Main is paused and stopped as if it were in the background. The intent is then delivered
        // with newIntent and a restart, as happens for a singleTask activity that already exists.
        mainController.pause().stop();
        answerDialog(R.id.ensureText);
        Intent intent = shadowOf(product).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The singleTask launch mode comes from the manifest. It is the reason the existing main
        // receives the intent, rather than a second instance being created.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                product.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode);
        mainController.newIntent(intent).restart().start().resume();
        await(() -> "￥11.20".equals(text(main, R.id.costTotal)));
        // After checkout, main shows the basket tab with the full basket icon selected.
        assertTrue(shown(main.getSupportFragmentManager().findFragmentByTag("CartFragment").getView()));
        assertEquals(R.mipmap.icon_cart_full_selected,
                shadowOf(((ImageView) main.findViewById(R.id.cartImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void favouriteTurnsOffAndOnAndThePictureRowOpensTheWebPage() {
        // This account starts with product 8 already marked as a favourite.
        login("13800000001");
        ProductDetailActivity product = open(8);
        assertEquals(R.mipmap.is_heart, favIcon(product));
        AccountScreensTest.Events events = new AccountScreensTest.Events();
        EventBus.getDefault().register(events);
        product.findViewById(R.id.favIcon).performClick();
        assertEquals(0, events.seen.size());   // the favourites change once the server has changed them
        await(() -> "取消收藏".equals(toast()));
        // The event arrives together with the "取消收藏" toast, after the reply to the tap.
        assertTrue(events.seen.get(0) instanceof FavListChangeEvent);
        assertEquals(R.mipmap.not_heart, favIcon(product));
        // A newly opened screen for the same product also shows the empty heart, so the change
        // lasts beyond the screen that made it.
        assertEquals(R.mipmap.not_heart, favIcon(open(8)));
        product.findViewById(R.id.favIcon).performClick();
        await(() -> "收藏成功".equals(toast()));
        assertEquals(R.mipmap.is_heart, favIcon(product));

        product.findViewById(R.id.productDetail).performClick();
        // Tapping the picture row opens WebActivity. Its title is the product name and the page it
        // loads ends with the product id 8.
        WebActivity web = next(product, WebActivity.class);
        assertEquals("红富士苹果", text(web, R.id.titleText));
        assertEquals("http://test.api.greengrocer.example/farm-api/goods/page/8",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
