/*
 * Keeps login data in the private "userGuide" preferences file and account balances in
 * "userAccount", each opened lazily on first use through the application context. An empty
 * access_token is the logged-out state. hasLogin, LoginState and getAccessToken read the token;
 * setUserInfo writes it along with the refresh token, expiry and phone number, and Exit blanks it.
 */
package com.renrenix.fram.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renrenix.fram.config.AppApplication;
import com.renrenix.fram.net.Response.LoginAccountResponse;
import com.renrenix.fram.ui.me.LoginActivity;

public class SharePreferenceUitls {

    private static SharedPreferences userGuideShare = null;

    private static void initUserGuideShare() {
        if (userGuideShare == null)
            userGuideShare = AppApplication.getContext().getSharedPreferences(
                    "userGuide", Context.MODE_PRIVATE);
    }

    public static void setUserInfo(LoginAccountResponse result,String phoneNum) {
        initUserGuideShare();
        // A null response or null result leaves the stored values unchanged.
        if(result!=null&&result.result!=null){
            // Each field is committed as a separate synchronous write.
            userGuideShare.edit()
                    .putString("access_token", result.result.access_token).commit();
            userGuideShare.edit()
                    .putString("refresh_token", result.result.refresh_token).commit();
            userGuideShare.edit()
                    .putInt("expire_time", result.result.expire_time).commit();
            userGuideShare.edit()
                    .putString("phoneNum", phoneNum).commit();
        }
    }

    public static String getAccessToken() {
        initUserGuideShare();
        String access_token = userGuideShare.getString("access_token","");
        return access_token;
    }
    public static String getPhoneNum() {
        initUserGuideShare();
        String phoneNum = userGuideShare.getString("phoneNum","");
        return phoneNum;
    }

    public static boolean hasLogin(Context ctx) {
        initUserGuideShare();
        String access_token = userGuideShare.getString("access_token","");
        if("".equals(access_token)){
            // Besides returning false, a missing token opens LoginActivity from the given context.
            ctx.startActivity(new Intent(ctx,LoginActivity.class));
            return false;
        }
        return true;
    }

    public static boolean LoginState() {
        initUserGuideShare();
        String access_token = userGuideShare.getString("access_token","");
        return !"".equals(access_token);
    }

    public static void Exit(){
        initUserGuideShare();
        // Only the token is cleared; the refresh token, expiry and phone number stay stored, so
        // getPhoneNum still returns the last number.
        userGuideShare.edit()
                .putString("access_token", "").commit();
    }
    public static SharedPreferences userAccountShare = null;


    public static void initUserAccountShare() {
        if (userAccountShare == null)
            userAccountShare = AppApplication.getContext().getSharedPreferences(
                    "userAccount", Context.MODE_PRIVATE);
    }

    public static void setUserAccountInfo(String balance,String frozen_funds) {
        initUserAccountShare();
        // Both values are written in one commit.
        userAccountShare.edit().putString("balance", balance).putString("frozen_funds",frozen_funds).commit();
    }

    public static String getBalance(){
        initUserAccountShare();
        // Defaults to "0.00" before any balance has been stored.
        return userAccountShare.getString("balance","0.00");
    }
}
