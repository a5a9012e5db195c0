/*
 * Robolectric tests cover the shopping cart fragment inside MainActivity and the spacing of
 * SimpleGridView. openCart switches to the cart tab, finds the fragment by tag and waits for the
 * three-item recommendation grid, checking its first item. Both basket tests therefore start from
 * a loaded cart page. The basket test walks through quantity changes, the edit mode's per-row
 * ticks, deletion and checkout. The grid test builds a SimpleGridView from an attribute set and
 * reads the margins of its first row.
 */
package com.renrenix.fram.ui.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.fram.R;
import com.renrenix.fram.ShopTestBase;
import com.renrenix.fram.custom.SimpleGridView;
import com.renrenix.fram.ui.MainActivity;
import com.renrenix.fram.ui.me.LoginActivity;
import com.renrenix.fram.ui.shoppingmall.SubmitOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class CartFragmentTest extends ShopTestBase {

    private static View openCart(MainActivity main) {
        main.findViewById(R.id.cartLayout).performClick();
        View cart = main.getSupportFragmentManager().findFragmentByTag("CartFragment").getView();
        ViewGroup grid = (ViewGroup) cart.findViewById(R.id.simpleGrid);
        // The recommendations also load when logged out, which loggedOutBasketIsEmpty relies on.
        await(() -> grid.getChildCount() == 3);
        assertEquals("有机菠菜 500g", text(grid, R.id.recommendInfo));
        assertEquals("￥4.50", text(grid, R.id.recommendPrice));
        return cart;
    }

    @Test
    public void basketChangesQuantitiesDeletesCheckedLinesAndChecksOut() {
        login("13800000001");
        MainActivity main = start(MainActivity.class);
        View cart = openCart(main);
        ListView list = (ListView) cart.findViewById(R.id.cartListView);
        TextView total = (TextView) cart.findViewById(R.id.costTotal);
        await(() -> list.getChildCount() == 3);
        // Spinach at 2 × 4.50 gives the 9.00 line price, and 38.90 is the total of all three
        // lines.
        assertEquals("有机菠菜 2 ￥9.00", text(list.getChildAt(0), R.id.buyName) + " "
                + text(list.getChildAt(0), R.id.selectNum) + " " + text(list.getChildAt(0), R.id.totalPrice));
        assertEquals("泰国山竹", text(list.getChildAt(1), R.id.buyName));
        assertEquals("￥38.90", total.getText().toString());
        assertFalse(shown(cart.findViewById(R.id.cartNullLayout)));

        list.getChildAt(1).findViewById(R.id.decrease).performClick();
        // The mangosteen line is at its lowest quantity, so decrease is refused with a toast.
        assertEquals("不能再少了哦", toast());
        list.getChildAt(1).findViewById(R.id.increase).performClick();
        // Raising the mangosteen from 1 to 2 adds one unit price, 68.80 − 38.90 = 29.90.
        await(() -> total.getText().toString().equals("￥68.80"));
        assertEquals("2", text(list.getChildAt(1), R.id.selectNum));
        list.getChildAt(0).findViewById(R.id.decrease).performClick();
        // Lowering spinach from 2 to 1 takes off 4.50, so 68.80 − 4.50 = 64.30.
        await(() -> total.getText().toString().equals("￥64.30"));

        // The title's right text turns on edit mode. In edit mode the left text becomes 删除 and
        // each row shows a checkbox in place of its quantity buttons.
        cart.findViewById(R.id.rightFirText).performClick();
        TextView delete = (TextView) cart.findViewById(R.id.backText);
        assertEquals("删除", delete.getText().toString());
        await(() -> shown(list.getChildAt(0).findViewById(R.id.selectProduct)));
        assertFalse(shown(list.getChildAt(0).findViewById(R.id.selectButtonLayout)));
        ((CheckBox) list.getChildAt(0).findViewById(R.id.selectProduct)).setChecked(true);
        // A ticked row's view reused for another line shows that line's own tick.
        View reused = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertFalse(((CheckBox) reused.findViewById(R.id.selectProduct)).isChecked());
        assertTrue(((CheckBox) list.getAdapter().getView(0, reused, list).findViewById(R.id.selectProduct)).isChecked());
        delete.performClick();
        // Deleting the ticked spinach line leaves two lines, and 64.30 − 4.50 = 59.80.
        await(() -> list.getChildCount() == 2 && total.getText().toString().equals("￥59.80"));
        assertEquals("泰国山竹", text(list.getChildAt(0), R.id.buyName));
        // The delete text is hidden again, which means edit mode has ended.
        assertFalse(shown(delete));

        cart.findViewById(R.id.goToPay).performClick();
        SubmitOrderActivity submit = next(main, SubmitOrderActivity.class);
        // Checkout receives the same 59.8 total.
        assertEquals("￥59.8\n共2件", text(submit, R.id.priceAccountDescText));
    }

    @Test
    public void loggedOutBasketIsEmpty() {
        MainActivity main = start(MainActivity.class);
        View cart = openCart(main);
        assertTrue(shown(cart.findViewById(R.id.cartNullLayout)));
        assertFalse(shown(cart.findViewById(R.id.PayLayout)));
        cart.findViewById(R.id.rightFirText).performClick();
        // Logged out, the basket shows its empty layout with no pay bar, and its title's right
        // text leads to login.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridSpacesRowsByItsVerticalAndColumnsByItsHorizontalSpacing() {
        Context context = RuntimeEnvironment.getApplication();
        SimpleGridView grid = new SimpleGridView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.verticalSpacing, "10px").addAttribute(R.attr.horizontalSpacing, "4px")
                .addAttribute(R.attr.numColumns, "2").build());
        // Three items in two columns make two rows.
        grid.setAdapter(new SimpleGridView.SimpleGridViewAdapter(context, Arrays.asList("a", "b", "c")) {
            @Override
            public View getView(int i) {
                return new View(context);
            }
        });
        LinearLayout row = (LinearLayout) grid.getChildAt(0);
        // Each row is a LinearLayout, and verticalSpacing becomes the first row's bottom margin,
        // 10.
        assertEquals(10, ((LinearLayout.LayoutParams) row.getLayoutParams()).bottomMargin);
        // The first cell's right margin is half the horizontal spacing, 4 / 2 = 2.
        assertEquals(2, ((LinearLayout.LayoutParams) row.getChildAt(0).getLayoutParams()).rightMargin);
    }
}
