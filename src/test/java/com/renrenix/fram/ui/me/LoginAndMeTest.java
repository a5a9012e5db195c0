/*
 * Robolectric tests cover SMS-code login, the checks the login screen applies to its input, the Me
 * tab header and where each entry leads before and after login, and logout from settings. meTab
 * starts a MainActivity and switches it to the personal tab. started reports the class of the next
 * activity that MainActivity asked to start, so routing can be checked without bringing up the new
 * screen. Login state is read through SharePreferenceUitls.LoginState, and network results are
 * awaited by condition.
 */
package com.renrenix.fram.ui.me;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renrenix.fram.R;
import com.renrenix.fram.ShopTestBase;
import com.renrenix.fram.ui.MainActivity;
import com.renrenix.fram.ui.ProductDetailActivity;
import com.renrenix.fram.ui.WebActivity;
import com.renrenix.fram.util.SharePreferenceUitls;

import org.junit.Test;

import java.time.Duration;

public class LoginAndMeTest extends ShopTestBase {

    private static MainActivity meTab() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.personalLayout).performClick();
        return main;
    }

    private static String started(MainActivity main) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so successive calls
        // see successive starts. When nothing was started, getComponent on its null result throws
        // and fails the test.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logInWithTheSmsCodeFillsTheMeTab() {
        MainActivity main = meTab();
        // Logged out, the header shows the sign-in prompt instead of member data.
        assertEquals("注册/登陆", text(main, R.id.userNick));
        assertEquals("登陆后可享受更多优惠", text(main, R.id.userPhoneNum));
        main.findViewById(R.id.personInfo).performClick();
        LoginActivity login = next(main, LoginActivity.class);

        ((EditText) login.findViewById(R.id.userPhoneNum)).setText("13800000001");
        Button getCode = (Button) login.findViewById(R.id.getCode);
        getCode.performClick();
        await(() -> "获取验证码成功".equals(toast()));
        assertFalse(getCode.isEnabled());
        // While the countdown runs, the button is disabled and shows the seconds left.
        assertTrue(getCode.getText().toString().matches("\\d+秒"));
        // Idling the main looper for 61 seconds of fake time runs the countdown's posted steps to
        // the end without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals("重新获取", getCode.getText().toString());

        ((EditText) login.findViewById(R.id.verificationCode)).setText(lastSms().substring(12));
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.loginButton).performClick();
        await(login::isFinishing);
        assertEquals("登录成功", toast());
        assertTrue(SharePreferenceUitls.LoginState());
        // The Me tab fills itself in after the login screen finishes, so the nickname is awaited.
        await(() -> "小田".equals(text(main, R.id.userNick)));
        assertEquals("13800000001", text(main, R.id.userPhoneNum));
        assertEquals("￥217.8", text(main, R.id.balance));
        assertEquals("￥59.4", text(main, R.id.freezingAcount));
        // The pay bar showing proves that the basket also loaded for the new member.
        await(() -> shown(main.findViewById(R.id.PayLayout)));
    }

    @Test
    public void loginRefusesBadInput() {
        LoginActivity login = start(LoginActivity.class);
        EditText phone = (EditText) login.findViewById(R.id.userPhoneNum);
        Button getCode = (Button) login.findViewById(R.id.getCode);
        // A 7-digit number fails the format check, and an empty one gets its own message.
        phone.setText("1380000");
        getCode.performClick();
        assertEquals("请输入正确手机号", toast());
        phone.setText("");
        getCode.performClick();
        assertEquals("请输入手机号", toast());
        assertTrue(getCode.isEnabled());
        // Both refusals leave the button enabled with its first label, so no countdown started.
        assertEquals("获取验证码", getCode.getText().toString());

        login.findViewById(R.id.loginButton).performClick();
        // With the agreement unticked, its message comes before any field is checked.
        assertEquals("你必须先同意田园里服务协议", toast());
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("请先输入手机号", toast());
        phone.setText("13900000003");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("请填入验证码", toast());
        ((EditText) login.findViewById(R.id.verificationCode)).setText("000000");
        login.findViewById(R.id.loginButton).performClick();
        // A wrong code is refused only after a request, so its toast is awaited. The screen stays
        // open and no login is stored.
        await(() -> "验证码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(SharePreferenceUitls.LoginState());
    }

    @Test
    public void meTabShowsTheAccountAndOpensEachEntry() throws Exception {
        MainActivity main = meTab();
        int[] entries = {R.id.myOrder, R.id.BalanceHistory, R.id.myCoupon, R.id.myCollection, R.id.myAdvice,
                R.id.rechargeLayout};
        for (int id : entries) {
            main.findViewById(id).performClick();
            // Logged out, all six entries lead to LoginActivity.
            assertEquals(LoginActivity.class.getName(), started(main));
        }
        login("13800000002");
        main = meTab();
        // main is reassigned, so the lambda needs this effectively final copy.
        MainActivity shown = main;
        await(() -> "旅客".equals(text(shown, R.id.userNick)));
        assertEquals("13800000002", text(main, R.id.userPhoneNum));
        assertEquals("￥20.0", text(main, R.id.balance));
        Class<?>[] screens = {MyOrderListActivity.class, BalanceRecordActivity.class, CouponsListActivity.class,
                FavouriteListActivity.class, SubmitAdviceActivity.class, RechargeActivity.class};
        // entries and screens are parallel arrays: the i-th entry must open the i-th screen.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), started(main));
        }
        main.findViewById(R.id.connectUs).performClick();
        WebActivity web = next(main, WebActivity.class);
        // Robolectric's WebView does not load pages, so the last URL given to it is fetched and
        // decoded as UTF-8.
        String page = new String(fetch(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl()), UTF_8);
        assertTrue(page, page.contains("<h1>联系我们</h1><h2>人人农场</h2><p>客服电话："));
        main.findViewById(R.id.rightFirText).performClick();
        assertEquals(SettingActivity.class.getName(), started(main));
    }

    @Test
    public void logOutClearsTheMeTabBasketAndProductPage() {
        login("13800000001");
        MainActivity main = meTab();
        await(() -> "小田".equals(text(main, R.id.userNick)) && shown(main.findViewById(R.id.PayLayout)));
        ProductDetailActivity.actionStart(main, 8);
        ProductDetailActivity detail = next(main, ProductDetailActivity.class);
        TextView fav = (TextView) detail.findViewById(R.id.favIcon);
        // Index 1 of getCompoundDrawables is the top drawable, and is_heart means product 8 is
        // among this member's favourites.
        await(() -> shadowOf(fav.getCompoundDrawables()[1]).getCreatedFromResId() == R.mipmap.is_heart);
        main.findViewById(R.id.rightFirText).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        // The settings screen hides its action bar.
        assertFalse(setting.getSupportActionBar().isShowing());
        setting.findViewById(R.id.logoutText).performClick();
        // Logout finishes the settings screen before returning from the click.
        assertTrue(setting.isFinishing());
        assertFalse(SharePreferenceUitls.LoginState());
        await(() -> "注册/登陆".equals(text(main, R.id.userNick)));
        assertEquals("", text(main, R.id.balance));
        assertTrue(shown(main.findViewById(R.id.cartNullLayout)));
        assertFalse(shown(main.findViewById(R.id.PayLayout)));
        // The product page opened before logout also switches its heart to not_heart, alongside
        // the reset Me tab and the empty basket.
        await(() -> shadowOf(fav.getCompoundDrawables()[1]).getCreatedFromResId() == R.mipmap.not_heart);
    }
}
