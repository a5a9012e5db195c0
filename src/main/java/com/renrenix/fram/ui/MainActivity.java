/*
 * Hosts four tab fragments (home, mall, cart, personal) in one container and shows one at a time
 * by hiding the other three in a single transaction. Every tab switch, including the first one in
 * onCreate and the public helper methods, goes through a performClick on a tab view, so onClick is
 * the one place where fragments are switched and changeTab repaints the tab bar. The activity
 * listens on the default EventBus from onCreate until onDestroy. A token failure sends the user to
 * login, cart-state events swap the cart icons, and a go-to-cart request sets a flag that onResume
 * acts on.
 */
package com.renrenix.fram.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenix.fram.R;
import com.renrenix.fram.events.AccessTokenFailEvent;
import com.renrenix.fram.events.CartNumStateNotNull;
import com.renrenix.fram.events.CartNumStateNull;
import com.renrenix.fram.events.Event;
import com.renrenix.fram.events.GoToCartEvent;
import com.renrenix.fram.events.RefeshClassEvent;
import com.renrenix.fram.ui.home.HomeFragment;
import com.renrenix.fram.ui.me.LoginActivity;
import com.renrenix.fram.ui.me.MeFragment;
import com.renrenix.fram.ui.shoppingcart.CartFragment;
import com.renrenix.fram.ui.shoppingmall.MallFragment;
import com.renrenix.fram.util.ApplicationUtils;
import com.renrenix.fram.util.SharePreferenceUitls;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by GoToCartEvent and cleared by shoppingCart, so a pending switch to the cart tab runs
     * once, on the next onResume.
     */
    private boolean flag = false;
    private FragmentManager mFragmentManager;
    private HomeFragment mHomeFragment;
    private MallFragment mMallFragment;
    private CartFragment mCartFragment;
    private MeFragment mMeFragment;
    private View homeLayout;
    private View mallLayout;
    private View cartLayout;
    private View personalLayout;
    private TextView homeText;
    private TextView mallText;
    private TextView cartText;
    private TextView personalText;
    private ImageView homeImage;
    private ImageView mallImage;
    private ImageView cartImage;
    private ImageView personalImage;
    /**
     * Index of the selected tab, stored by changeTab so that a cart icon change can repaint the
     * bar without losing the selection.
     */
    private int type;
    /**
     * Both lists follow the order home, mall, cart, personal, which matches the indexes of the two
     * icon arrays and the positions passed to changeTab.
     */
    private List<TextView> mTabTexts = new ArrayList<TextView>();
    private List<ImageView> mTabImages = new ArrayList<ImageView>();
    /**
     * Index 2 is not fixed: onEvent swaps the cart entries in both arrays between the empty-cart
     * and full-cart icons.
     */
    private int[] mImageIds = new int[]{R.mipmap.icon_home_unselected, R.mipmap.icon_mall_unselected, R.mipmap.icon_cart_unselected,R.mipmap.icon_personal_unselected};

    private int[] mSelectImageIds = new int[]{R.mipmap.icon_home_selected, R.mipmap.icon_mall_selected,R.mipmap.icon_cart_selected,R.mipmap.icon_personal_selected};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; onEvent can only be delivered while the
        // activity is registered.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        findView();
    }

    private void findView() {
        homeLayout = findViewById(R.id.homeLayout);
        homeLayout.setOnClickListener(this);
        mallLayout = findViewById(R.id.mallLayout);
        mallLayout.setOnClickListener(this);
        cartLayout= findViewById(R.id.cartLayout);
        cartLayout.setOnClickListener(this);
        personalLayout = findViewById(R.id.personalLayout);
        personalLayout.setOnClickListener(this);

        homeImage = (ImageView) findViewById(R.id.homeImage);
        mallImage = (ImageView) findViewById(R.id.mallImage);
        cartImage = (ImageView) findViewById(R.id.cartImage);
        personalImage = (ImageView) findViewById(R.id.personalImage);

        // The lists are cleared before filling so that a repeated call does not add the same views
        // twice and shift the indexes.
        mTabImages.clear();
        mTabImages.add(homeImage);
        mTabImages.add(mallImage);
        mTabImages.add(cartImage);
        mTabImages.add(personalImage);

        homeText = (TextView) findViewById(R.id.homeText);
        mallText = (TextView) findViewById(R.id.mallText);
        cartText = (TextView) findViewById(R.id.cartText);
        personalText = (TextView) findViewById(R.id.personalText);

        // The text labels also use this listener, so a tap on a label or on its layout takes the
        // same case in onClick.
        homeText.setOnClickListener(this);
        mallText.setOnClickListener(this);
        cartText.setOnClickListener(this);
        personalText.setOnClickListener(this);

        mTabTexts.clear();
        mTabTexts.add(homeText);
        mTabTexts.add(mallText);
        mTabTexts.add(cartText);
        mTabTexts.add(personalText);

        mFragmentManager = getSupportFragmentManager();
        if (mFragmentManager.findFragmentByTag("HomeFragment") != null) {
            // Recreated from saved state: the restored fragments are taken up, not added again.
            mMeFragment = (MeFragment) mFragmentManager.findFragmentByTag("MeFragment");
            mCartFragment = (CartFragment) mFragmentManager.findFragmentByTag("CartFragment");
            mMallFragment = (MallFragment) mFragmentManager.findFragmentByTag("MallFragment");
            mHomeFragment = (HomeFragment) mFragmentManager.findFragmentByTag("HomeFragment");
        } else {
            mMallFragment = MallFragment.newInstance();
            mMeFragment = MeFragment.newInstance();
            mCartFragment = CartFragment.newInstance();
            mHomeFragment = HomeFragment.newInstance();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // All four fragments share contentLayout and start visible; the performClick below
            // hides every one except home.
            fragmentTransaction.add(R.id.contentLayout, mMeFragment,"MeFragment").add(R.id.contentLayout, mCartFragment,"CartFragment").add(R.id.contentLayout, mMallFragment,"MallFragment").add(R.id.contentLayout,mHomeFragment,"HomeFragment").commit();
        }
        // Runs onClick for home, so after creation or restore the home fragment is shown and tab 0
        // is highlighted, whichever tab was shown before.
        homeLayout.performClick();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed but triggers nothing.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void onClick(View v) {
        // One transaction per click: three hides and one show are committed together. An unknown
        // id commits an empty transaction.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.homeText:
            case R.id.homeLayout:
                fragmentTransaction.hide(mMeFragment).hide(mCartFragment).hide(mMallFragment).show(mHomeFragment);
                changeTab(0);
                break;
            case R.id.mallText:
            case R.id.mallLayout:
                fragmentTransaction.show(mMallFragment).hide(mMeFragment).hide(mCartFragment).hide(mHomeFragment);
                changeTab(1);
                // Posted every time the mall tab is chosen, including through gotoMarket and the
                // mall text label.
                EventBus.getDefault().post(new RefeshClassEvent());
                break;
            case R.id.cartText:
            case R.id.cartLayout:
                fragmentTransaction.show(mCartFragment).hide(mMeFragment).hide(mMallFragment).hide(mHomeFragment);
                changeTab(2);
                break;
            case R.id.personalText:
            case R.id.personalLayout:
                fragmentTransaction.show(mMeFragment).hide(mCartFragment).hide(mMallFragment).hide(mHomeFragment);
                changeTab(3);
                break;

            default:
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * Switches tabs by simulating a tap, so fragment visibility and tab styling stay in step with
     * onClick.
     */
    public void gotoMarket(){
        mallLayout.performClick();
    }
    public void personCenter(){
        personalLayout.performClick();
    }
    public void shoppingCart(){
        cartLayout.performClick();
        // Clearing the flag here stops onResume from switching to the cart again on later resumes.
        flag =false;
    }

    /**
     * First resets every tab to its unselected icon and dimgrey text, then marks only the chosen
     * one. For example, position 2 gives cartImage the icon in mSelectImageIds[2] and orangered
     * text. The size checks mean a position of 4 or more leaves every tab unselected.
     */
    private void changeTab(int position) {
        type = position;
        for (int i = 0; i < mTabImages.size(); i++) {
            mTabImages.get(i).setImageResource(mImageIds[i]);
            if (i < mTabTexts.size()) {
                mTabTexts.get(i).setTextColor(getResources().getColor(R.color.dimgrey));
            }
        }
        if (position < mTabImages.size()) {
            mTabImages.get(position).setImageResource(mSelectImageIds[position]);
        }
        if (position < mTabTexts.size()) {
            mTabTexts.get(position).setTextColor(getResources().getColor(R.color.orangered));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When canExit is false, the back key is reported as handled (true) and the activity
            // stays open.
            if (ApplicationUtils.canExit()) {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles the cart request that GoToCartEvent recorded while the activity was not in
        // front.
        if(flag){
            shoppingCart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The checks are separate ifs rather than an else chain, so an event is tested against every
     * type. The cart-state branches change only index 2 of the icon arrays and then call
     * changeTab(type), which redraws the bar with the current tab still highlighted.
     */
    public void onEvent(Event event) {
        if (event instanceof AccessTokenFailEvent) {
            // Login state is cleared before the login screen is started.
            SharePreferenceUitls.Exit();
            LoginActivity.actionStart(this);
        }
        if (event instanceof CartNumStateNull) {
            mImageIds[2] =  R.mipmap.icon_cart_unselected;
            mSelectImageIds[2] =  R.mipmap.icon_cart_selected;
            changeTab(type);
        }
        if (event instanceof CartNumStateNotNull) {
            mImageIds[2] =  R.mipmap.icon_cart_full_unselected;
            mSelectImageIds[2] =  R.mipmap.icon_cart_full_selected;
            changeTab(type);
        }
        if(event instanceof  GoToCartEvent){
            // No tab is switched here; the switch happens in onResume through shoppingCart.
            flag = true;
        }
    }

}
