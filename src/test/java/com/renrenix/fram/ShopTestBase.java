package com.renrenix.fram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.SubmitOrderResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.me.LoginActivity;
import com.renrenix.fram.util.SharePreferenceUitls;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.ShopServer;

/**
 * Runs the app's screens under Robolectric against the stand-in shop server, which the app reaches
 * through the JVM's proxy setting, as a phone would reach the shop, trusting its certificate.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    private static ShopServer server;
    /** The last SMS the stand-in server wrote to its log, as "phone:code". */
    private static volatile String lastSms;
    private static Handler smsReader;

    /** Each test class gets a stand-in server of its own, seeded afresh. */
    @BeforeClass
    public static void startServer() {
        server = ShopServer.start(0);
        PhoneLauncher.reach(server.getPort());
        if (smsReader == null) {
            smsReader = new Handler() {
                @Override
                public void publish(LogRecord record) {
                    Matcher m = Pattern.compile("SMS to (\\d+): (\\d+)").matcher(String.valueOf(record.getMessage()));
                    if (m.find()) {
                        lastSms = m.group(1) + ":" + m.group(2);
                    }
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            };
            Logger.getLogger("shopserver").addHandler(smsReader);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Each test starts logged out, with no subscriber or reply left over from an earlier test's
     * screens: the app keeps its preferences, EventBus and request queue in statics, which outlive
     * a test's application.
     */
    @Before
    public void freshApp() throws Exception {
        SharePreferenceUitls.Exit();
        if (HttpUtil.mRequestQueue != null) {
            HttpUtil.mRequestQueue.cancelAll(request -> true);
        }
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    /** Whether the app's request queue still has a live request whose reply is not yet handled. */
    private static boolean requestsPending() throws ReflectiveOperationException {
        if (HttpUtil.mRequestQueue == null) {
            return false;
        }
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(HttpUtil.mRequestQueue);
        synchronized (requests) {
            for (Object request : requests) {
                if (!((Request<?>) request).isCanceled()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the main looper, where Volley answers, until every request the app made is answered,
     * nothing is due and the condition holds, or ten seconds pass; the looper's clock moves on with
     * the real one, so timers and countdowns tick.
     */
    public static void await(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000; i++) {
            // Steps of 10 ms with a bounded number of tasks each, so that a task re-posting itself
            // (a scroll animation) moves on with the clock instead of holding it.
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int n = 0; n < 200 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
            try {
                if (looper.isIdle() && !requestsPending() && condition.getAsBoolean()) {
                    return;
                }
                Thread.sleep(10);
            } catch (InterruptedException | ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    public static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), type.getName().equals(intent.getComponent().getClassName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the login screen with the code the stand-in server sends by "SMS". */
    public static void login(String phone) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.userPhoneNum)).setText(phone);
        lastSms = null;
        login.findViewById(R.id.getCode).performClick();
        await(() -> lastSms != null && lastSms.startsWith(phone + ":"));
        ((EditText) login.findViewById(R.id.verificationCode)).setText(lastSms.substring(phone.length() + 1));
        ((android.widget.CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.loginButton).performClick();
        await(() -> SharePreferenceUitls.LoginState());
    }

    /**
     * Places that many orders of one 黄心土豆 for the logged-in member, as the checkout would; returns
     * their ids.
     */
    public static List<Integer> placeOrders(int count) {
        List<Integer> placed = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            RequestClient.submitOrder(null, LocalDate.now().plusDays(1).toString(), "09:00-12:00", "4,1", "", "2",
                    new VolleyRequestListener<SubmitOrderResponse>() {
                        public void onSuccess(SubmitOrderResponse response) {
                            placed.add(response.result.order_id);
                        }

                        public void onNetError(VolleyError error) {
                        }
                    }, null);
        }
        await(() -> placed.size() == count);
        return placed;
    }

    public static String lastSms() {
        return lastSms;
    }

    /** Fetches an address as the phone would, through the proxy setting that leads to the stand-in. */
    public static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Scrolls a list down to its footer, as a finger would. */
    public static void scrollToFooter(ListView list) {
        list.setSelection(list.getCount() - 2);
        await(() -> true);
        list.scrollListBy(list.getHeight());
    }

    /** Puts a finger on a row of the list, as a tap would, and waits out the list's answer to it. */
    public static void fingerOn(ListView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Hands a sold-out goods row to the list's adapter for its first good, which is in stock. */
    public static void assertReusedRowShowsThePrice(ListView list, View soldOut) {
        TextView price = (TextView) list.getAdapter().getView(0, soldOut, list).findViewById(R.id.goodsPrice);
        assertEquals(list.getResources().getColor(R.color.orangered), price.getCurrentTextColor());
        assertEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
