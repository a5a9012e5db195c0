/*
 * Robolectric tests of the mall screen, driven from MainActivity through the view tree as a user
 * would. openMall starts the activity, taps the mall tab and keeps the fragment's root view in
 * mall, so every test must call it first. texts and row read each laid-out child of a list by a
 * text view id, and tap clicks a row of the category tree. The tests cover the flash-sale
 * countdown and sold-out rows, the specials and hot tabs, the search button, category filtering
 * and the three sorts, adding a good to the basket, and rows that the adapter reuses.
 */
package com.renrenix.fram.ui.shoppingmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.fram.R;
import com.renrenix.fram.ShopTestBase;
import com.renrenix.fram.ui.MainActivity;
import com.renrenix.fram.ui.SearchActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A tall screen lets the lists lay out more rows, and texts and row only see laid-out children, so
 * counts such as 7 depend on this height.
 */
@Config(qualifiers = "h1600dp")
public class MallFragmentTest extends ShopTestBase {

    private MainActivity main;
    private View mall;

    /**
     * Looks the fragment up by the tag "MallFragment", so this only works once the tab click has
     * added the fragment under that tag; it then returns the list with the given id inside it.
     */
    private ViewGroup openMall(int listId) {
        main = start(MainActivity.class);
        main.findViewById(R.id.mallLayout).performClick();
        mall = main.getSupportFragmentManager().findFragmentByTag("MallFragment").getView();
        return (ViewGroup) mall.findViewById(listId);
    }

    /**
     * Rows with no view of this id, such as headers and footers, are skipped, and only rows on
     * screen are read, not the adapter's whole data.
     */
    private static List<String> texts(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /**
     * Gives the first child whose text under this id equals the name exactly, and fails the test
     * with that name when no such row is on screen.
     */
    private static View row(ViewGroup list, int id, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && ((TextView) v).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    private static void tap(ExpandableListView list, int id, String name) {
        View row = row(list, id, name);
        // The row's own position is passed, so the ExpandableListView turns the click into the
        // group or child click that its listeners expect.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    @Test
    public void flashSaleTabCountsDownTheRunningSaleAndMarksSoldOut() {
        ViewGroup flash = openMall(R.id.flashTimeList);
        await(() -> texts(flash, R.id.flashName).size() == 4);
        // The later session has not started, so it is not listed.
        assertEquals("[西兰花, 红富士苹果, 黑猪里脊, 智利车厘子]", texts(flash, R.id.flashName).toString());
        List<String> clocks = texts(flash, R.id.digitalClock);
        // Exactly one countdown is on screen, and it must read between 01:50:00 and 01:59:59; the
        // next line then waits for the text to change, which shows that the clock ticks.
        assertTrue(clocks.toString(), clocks.size() == 1 && clocks.get(0).matches("01:5\\d:\\d\\d"));
        await(() -> !texts(flash, R.id.digitalClock).equals(clocks));

        View soldOut = row(flash, R.id.flashName, "智利车厘子");
        assertTrue(shown(soldOut.findViewById(R.id.saleoutIcon)));
        assertFalse(shown(soldOut.findViewById(R.id.cartButton)));
        soldOut.performClick();
        assertEquals("对不起！已售罄", toast());
        // An in-stock row in the same list keeps its sold-out icon hidden.
        assertFalse(shown(row(flash, R.id.flashName, "西兰花").findViewById(R.id.saleoutIcon)));
    }

    @Test
    public void specialsAndHotTabsAndSearch() {
        ViewGroup list = openMall(R.id.listView);
        mall.findViewById(R.id.todayDeal).performClick();
        await(() -> texts(list, R.id.goodsName).size() == 3);
        assertEquals("[鲜香菇, 赣南脐橙, 农家土鸡蛋]", texts(list, R.id.goodsName).toString());
        assertEquals("￥7.90", texts(list, R.id.goodsPrice).get(0));
        // Only three specials come back, so the end-of-list footer shows.
        assertTrue(shown(mall.findViewById(R.id.endLayout)));

        mall.findViewById(R.id.hotFresh).performClick();
        await(() -> texts(list, R.id.goodsName).size() == 7);
        View soldOut = row(list, R.id.goodsName, "上海青");
        assertTrue(shown(soldOut.findViewById(R.id.saleoutIcon)));
        // In the hot list the click goes to the goodsItem view inside the row, not to the row
        // itself, and its toast text differs from the flash-sale one.
        soldOut.findViewById(R.id.goodsItem).performClick();
        assertEquals("对不起，已售罄", toast());

        mall.findViewById(R.id.rightFirText).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryGoodsSortAndGoIntoTheBasket() {
        // Logging in first lets the later add-to-basket call succeed.
        login("13700000008");
        ViewGroup list = openMall(R.id.listView);
        ExpandableListView classes = (ExpandableListView) mall.findViewById(R.id.productClassList);
        await(() -> texts(classes, R.id.productGroupClass).size() == 4);
        // Tapping a group loads its goods and shows its three child classes.
        tap(classes, R.id.productGroupClass, "新鲜蔬菜");
        await(() -> texts(list, R.id.goodsName).size() == 7);
        assertEquals("[叶菜类, 根茎类, 菌菇类]", texts(classes, R.id.productClass).toString());
        assertEquals("有机菠菜", texts(list, R.id.goodsName).get(0));
        mall.findViewById(R.id.saleSort).performClick();
        // Each sort is checked only on its first two names, because the whole list takes longer to
        // settle.
        await(() -> texts(list, R.id.goodsName).subList(0, 2).toString().equals("[黄心土豆, 上海青]"));
        mall.findViewById(R.id.priceSort).performClick();
        await(() -> texts(list, R.id.goodsName).subList(0, 2).toString().equals("[黄心土豆, 胡萝卜]"));
        mall.findViewById(R.id.newSort).performClick();
        await(() -> texts(list, R.id.goodsName).subList(0, 2).toString().equals("[有机菠菜, 西兰花]"));

        tap(classes, R.id.productClass, "菌菇类");
        await(() -> texts(list, R.id.goodsName).toString().equals("[鲜香菇, 金针菇]"));
        assertTrue(shown(row(list, R.id.goodsName, "金针菇").findViewById(R.id.saleoutIcon)));
        // Adds the in-stock mushroom; the sold-out one beside it shows its icon.
        row(list, R.id.goodsName, "鲜香菇").findViewById(R.id.addCartBtn).performClick();
        await(() -> "加入生鲜篮成功".equals(toast()));
        // Switches to the basket tab, which must now list exactly that one good.
        main.findViewById(R.id.cartLayout).performClick();
        ViewGroup cart = (ViewGroup) main.findViewById(R.id.cartListView);
        await(() -> texts(cart, R.id.buyName).equals(List.of("鲜香菇")));
    }

    @Test
    public void inStockGoodsInAReusedSoldOutRowShowTheirPrice() {
        ListView list = (ListView) openMall(R.id.listView);
        ExpandableListView classes = (ExpandableListView) mall.findViewById(R.id.productClassList);
        await(() -> texts(classes, R.id.productGroupClass).size() == 4);
        tap(classes, R.id.productGroupClass, "新鲜蔬菜");
        await(() -> texts(list, R.id.goodsName).size() == 7);
        // The first check uses the sold-out row as the category list drew it.
        assertReusedRowShowsThePrice(list, row(list, R.id.goodsName, "上海青"));

        mall.findViewById(R.id.hotFresh).performClick();
        await(() -> texts(list, R.id.goodsName).size() == 7);
        View soldOut = row(list, R.id.goodsName, "上海青");
        // Passing null builds a new row for the same sold-out good outside the list; it is kept so
        // that it can be passed again once the list shows only in-stock specials.
        View secondSoldOut = list.getAdapter().getView(list.getPositionForView(soldOut), null, list);
        assertReusedRowShowsThePrice(list, soldOut);

        mall.findViewById(R.id.todayDeal).performClick();
        await(() -> texts(list, R.id.goodsName).size() == 3);
        assertReusedRowShowsThePrice(list, secondSoldOut);
    }
}
