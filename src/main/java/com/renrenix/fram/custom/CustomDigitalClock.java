/*
 * setEndTime shows the remaining time at once and starts a single one-second ticker, which redraws
 * and re-posts itself until time runs out. The ticking flag is the state the two share: it keeps
 * repeated setEndTime calls from stacking tickers. When the new end is already past, setEndTime
 * cancels the ticker itself, so the event is posted only when a running ticker expires.
 */
package com.renrenix.fram.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrenix.fram.events.FlashListChangeEvent;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

/**
 * Counts down to an end time once a second as HH:MM:SS, days folded into the hours. A running
 * countdown that reaches zero posts FlashListChangeEvent.
 */
public class CustomDigitalClock extends TextView {

    private final DecimalFormat df = new DecimalFormat("00");
    private long endTime;
    private boolean ticking = false;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Integer division truncates: 1999 ms left counts as 1 s, and 999 ms counts as 0 and
            // ends the countdown.
            long left = (endTime - System.currentTimeMillis()) / 1000;
            if (left <= 0) {
                ticking = false;
                setText("00:00:00");
                EventBus.getDefault().post(new FlashListChangeEvent());
                return;
            }
            showTime(left);
            postDelayed(this, 1000);
        }
    };

    public CustomDigitalClock(Context context) {
        super(context);
    }

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEndTime(long endMillis) {
        endTime = endMillis;
        long left = (endTime - System.currentTimeMillis()) / 1000;
        if (left <= 0) {
            removeCallbacks(ticker);
            ticking = false;
            setText("00:00:00");
            return;
        }
        showTime(left);
        if (!ticking) {
            ticking = true;
            postDelayed(ticker, 1000);
        }
    }

    private void showTime(long seconds) {
        // Hours do not wrap at 24: 90061 s shows as 25:01:01.
        setText(df.format(seconds / 3600) + ":" + df.format(seconds % 3600 / 60) + ":" + df.format(seconds % 60));
    }
}
