/*
 * Tests of the search screen. They cover hot keywords and the recommendation grid, the toast for
 * an empty keyword, typed searches including a sold-out row, a reused row view, the no-result
 * message, and a basket button that needs a login. cell reads a grid as rows of cells. row asks
 * the adapter for a fresh row view. goods formats a row's name, price and unit. type fills the
 * keyword field and fires the keyboard's search action.
 */
package com.renrenix.fram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.renrenix.fram.R;
import com.renrenix.fram.ShopTestBase;
import com.renrenix.fram.ui.me.LoginActivity;

import org.junit.Test;

public class SearchTest extends ShopTestBase {

    /** The cell of a grid, counting along its rows. */
    private static View cell(SearchActivity search, int grid, int row, int column) {
        // Each grid holds row ViewGroups and each row holds its cells, so (1, 1) is the second
        // cell of the second row.
        return ((ViewGroup) ((ViewGroup) search.findViewById(grid)).getChildAt(row)).getChildAt(column);
    }

    private static View row(SearchActivity search, int position) {
        ListView list = (ListView) search.findViewById(R.id.listView);
        // Passing a null convertView makes the adapter build a new view on each call, so each call
        // shows the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String goods(View row) {
        return text(row, R.id.goodsName) + " " + text(row, R.id.goodsPrice) + text(row, R.id.goodsUnit);
    }

    private static void type(SearchActivity search, String keyword) {
        EditText field = (EditText) search.findViewById(R.id.keyWord);
        field.setText(keyword);
        // onEditorAction with IME_ACTION_SEARCH runs the same handler as the search key on the
        // keyboard.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void hotOrTypedKeywordsListTheMatchingGoods() {
        MainActivity main = start(MainActivity.class);
        main.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView().findViewById(R.id.searchIcon).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        // The wait lasts until two hot-keyword rows and three recommendation rows have been built.
        await(() -> ((ViewGroup) search.findViewById(R.id.hotKeyWord)).getChildCount() == 2
                && ((ViewGroup) search.findViewById(R.id.simpleGrid)).getChildCount() == 3);
        View recommended = cell(search, R.id.simpleGrid, 1, 0);
        assertEquals("红富士苹果 1000g ￥8.80", text(recommended, R.id.recommendInfo) + " " + text(recommended, R.id.recommendPrice));

        // With an empty field, the search button only shows a toast.
        search.findViewById(R.id.searchButton).performClick();
        assertEquals("请输入搜索内容", toast());

        cell(search, R.id.hotKeyWord, 1, 1).performClick();
        // The starting layout hides once results are shown.
        await(() -> !shown(search.findViewById(R.id.originLayout)));
        assertEquals("黄心土豆 ￥2.50/500g", goods(row(search, 0)));

        type(search, "菇");
        await(() -> goods(row(search, 0)).equals("鲜香菇 ￥7.90/250g"));
        // The second "菇" result is sold out: its sold-out icon shows, its basket button is hidden,
        // and tapping the row toasts instead of opening the detail screen.
        View soldOut = row(search, 1);
        assertEquals("金针菇 ￥3.50/200g", goods(soldOut));
        assertTrue(shown(soldOut.findViewById(R.id.saleoutIcon)));
        assertFalse(shown(soldOut.findViewById(R.id.addCartBtn)));
        soldOut.findViewById(R.id.goodsItem).performClick();
        assertEquals("对不起，已售罄", toast());
        assertFalse(shown(row(search, 0).findViewById(R.id.saleoutIcon)));
        row(search, 0).findViewById(R.id.goodsItem).performClick();
        // The in-stock row passes product id 6 as the "productId" extra.
        assertEquals(6, shadowOf(search).getNextStartedActivity().getIntExtra("productId", 0));

        type(search, "三黄鸡");
        await(() -> goods(row(search, 0)).equals("三黄鸡 ￥32.90/1000g"));
        // The sold-out row view from the earlier search is handed over after the list now holds
        // different results.
        assertReusedRowShowsThePrice((ListView) search.findViewById(R.id.listView), soldOut);

        type(search, "榴莲");
        // A search with no results hides the list and shows noDataText1.
        await(() -> !shown(search.findViewById(R.id.listView)));
        assertTrue(shown(search.findViewById(R.id.noDataText1)));
        assertEquals("抱歉了，没有搜到相关生鲜哦", text(search, R.id.noDataText1));
    }

    @Test
    public void theBasketButtonAddsOneOnceLoggedIn() {
        SearchActivity search = start(SearchActivity.class);
        type(search, "菠菜");
        await(() -> !shown(search.findViewById(R.id.originLayout)));
        // While logged out, the basket button opens the login screen.
        row(search, 0).findViewById(R.id.addCartBtn).performClick();
        next(search, LoginActivity.class);

        login("13700000005");
        row(search, 0).findViewById(R.id.addCartBtn).performClick();
        await(() -> "加入生鲜篮成功".equals(toast()));
        // A new main's basket tab totals 4.50 after the single add.
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.cartLayout).performClick();
        await(() -> "￥4.50".equals(text(main, R.id.costTotal)));
    }
}
