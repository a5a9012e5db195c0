/*
 * Subclasses call setContentView, which finds the title bar's back and right text views in the new
 * layout and wires the back view to onClick. setTitle needs a titleText view in that layout.
 * Subclasses that override onClick call super.onClick to keep the back behaviour.
 */
package com.renrenix.fram.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrenix.fram.R;
import com.renrenix.fram.util.DialogHelper;

/**
 * Base of the screens: they carry their own title bar instead of the action bar, and its back
 * button finishes the screen.
 */
public class BaseActivity extends ActionBarActivity implements View.OnClickListener {

    protected LayoutInflater mInflater;
    protected DialogHelper mDialogHelper;
    protected TextView backText, rightFirText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        mInflater = LayoutInflater.from(this);
        // Built here so mDialogHelper already exists when subclass code runs after super.onCreate.
        mDialogHelper = new DialogHelper(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        backText = (TextView) findViewById(R.id.backText);
        rightFirText = (TextView) findViewById(R.id.rightFirText);
        // A layout without a back view leaves backText null, and no listener is set.
        if (backText != null) {
            backText.setOnClickListener(this);
        }
    }

    /**
     * The current layout must contain a titleText view; otherwise the cast value is null and this
     * call throws.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.titleText)).setText(title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backText) {
            finish();
        }
    }
}
