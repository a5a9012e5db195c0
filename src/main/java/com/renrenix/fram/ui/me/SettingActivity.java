/*
 * Settings screen whose logout view clears the stored login through SharePreferenceUitls.Exit,
 * posts ExitLoginEvent for other screens to react to, and closes itself.
 */
package com.renrenix.fram.ui.me;

import android.os.Bundle;
import android.view.View;

import com.renrenix.fram.R;
import com.renrenix.fram.events.ExitLoginEvent;
import com.renrenix.fram.ui.BaseActivity;
import com.renrenix.fram.util.SharePreferenceUitls;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle("设置");
        findViewById(R.id.logoutText).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super.onClick keeps the title bar's back view finishing the screen.
        super.onClick(v);
        if (v.getId() == R.id.logoutText) {
            SharePreferenceUitls.Exit();
            EventBus.getDefault().post(new ExitLoginEvent());
            finish();
        }
    }
}
