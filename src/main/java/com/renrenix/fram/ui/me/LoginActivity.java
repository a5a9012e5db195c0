/*
 * Signs a user in with a phone number and a verification code that the server sends on request.
 * Tapping the code button checks the number, starts a sixty-second countdown that locks the
 * button, and asks the server for a code. Tapping login requires the agreement checkbox and both
 * inputs, then sends the number and code. On success it stores the account data, posts a
 * LoginSuccessEvent on the default EventBus and closes the screen. The phoneNum and verification
 * fields are re-read from the inputs on each tap, and the login callback reads phoneNum.
 */
package com.renrenix.fram.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrenix.fram.R;
import com.renrenix.fram.events.LoginSuccessEvent;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.GetVerificationResponse;
import com.renrenix.fram.net.Response.LoginAccountResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.BaseActivity;
import com.renrenix.fram.util.ApplicationUtils;
import com.renrenix.fram.util.SharePreferenceUitls;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText userPhoneNum;
    private Button getCode;
    private EditText verificationCode;
    private Button loginButton;
    /**
     * Countdown length in milliseconds: sixty seconds must pass before another code can be
     * requested.
     */
    private static final long GET_VERIFY_CODE_PERIOD = 60000;
    /**
     * Tick spacing in milliseconds, so the button label changes once per second.
     */
    private static final long TIME_INTERVAL = 1000;
    private CountDownTimer timer;
    public String phoneNum;
    public String verification;
    private CheckBox checkbox;
    private TextView registeragree;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findView();

    }
    
    private void findView(){
        setTitle("登录账户");
        userPhoneNum = (EditText)findViewById(R.id.userPhoneNum);
        verificationCode = (EditText)findViewById(R.id.verificationCode);
        checkbox = (CheckBox)findViewById(R.id.checkbox);
        getCode = (Button)findViewById(R.id.getCode);
        loginButton = (Button)findViewById(R.id.loginButton);
        registeragree = (TextView)findViewById(R.id.register_agree_part2);

        getCode.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // This local variable shadows the phoneNum field. A stored number is prefilled with the
        // caret at its end, and a null leaves the input empty.
        String phoneNum = SharePreferenceUitls.getPhoneNum();
        if(phoneNum!=null){
            userPhoneNum.setText(phoneNum);
            userPhoneNum.setSelection(phoneNum.length());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.getCode:
                getVerificationCode();
                break;
            case R.id.loginButton:
                // Login runs only when the agreement box is checked; otherwise a toast is shown
                // and nothing is sent.
                if(checkbox.isChecked()){
                    Login();
                }else {ApplicationUtils.showToast("你必须先同意田园里服务协议");}
                break;
        }
    }

    public void Login(){
        phoneNum = userPhoneNum.getText().toString();
        verification = verificationCode.getText().toString();
        // Both inputs must be non-empty here; the phone length is checked only when a code is
        // requested.
        if(!phoneNum.equals("")&&!verification.equals("")){
            // The progress dialog shown here is dismissed in both onSuccess and onNetError.
            mDialogHelper.show();
            RequestClient.loginAccount(phoneNum, verification, new VolleyRequestListener<LoginAccountResponse>(){

                @Override
                public void onSuccess(LoginAccountResponse response) throws IOException {

                    // Account data is saved before the event is posted, so subscribers that read
                    // preferences when they get the event already find the new login.
                    SharePreferenceUitls.setUserInfo(response, phoneNum);
                    EventBus.getDefault().post(new LoginSuccessEvent());
                    ApplicationUtils.showToast("登录成功");
                    mDialogHelper.dismiss();
                    // Closing the activity returns the user to the screen that opened it.
                    finish();
                }

                @Override
                public void onNetError(VolleyError error) {
                    HttpUtil.showErrorToast(error);
                    mDialogHelper.dismiss();
                }

            }, this);
        }else {
            // The phone check comes first, so if both inputs are empty only the phone-number toast
            // appears.
            if(phoneNum.equals("")){
                ApplicationUtils.showToast("请先输入手机号");
            }else if(verification.equals("")){
                ApplicationUtils.showToast("请填入验证码");
            };
        }
    }

    public void getVerificationCode(){
        phoneNum = userPhoneNum.getText().toString();
        verification = verificationCode.getText().toString();
        if(phoneNum.equals("")){
            ApplicationUtils.showToast("请输入手机号");
        }else if((phoneNum.length())!=11){
            ApplicationUtils.showToast("请输入正确手机号");
        }else {
            // The countdown starts before the request is sent, so the button stays locked for the
            // full period even if onNetError fires.
            getCode();
            RequestClient.getVerificationCode(phoneNum, new VolleyRequestListener<GetVerificationResponse>(){

                @Override
                public void onSuccess(GetVerificationResponse response) throws IOException {
                    ApplicationUtils.showToast("获取验证码成功");
                }

                @Override
                public void onNetError(VolleyError error) {
                    HttpUtil.showErrorToast(error);
                }

            }, this);
        }

    }

    // Disables the code button and shows a seconds countdown until it can be used again
    public void getCode(){

        timer = new CountDownTimer(GET_VERIFY_CODE_PERIOD, TIME_INTERVAL){

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,400 ms remaining shows as 59.
                int count = (int) (millisUntilFinished / 1000);
                getCode.setEnabled(false);
                getCode.setText(count--+"秒");
                getCode.setTextColor(getResources().getColor(R.color.white));

            }

            @Override
            public void onFinish() {
                getCode.setEnabled(true);
                getCode.setText("重新获取");
                getCode.setTextColor(getResources().getColor(R.color.white));
            }
        };
        timer.start();
        // Disables the button at once, before the first tick arrives.
        getCode.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would go on updating the closed screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Opens this screen from any Context.
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context , LoginActivity.class);
        context.startActivity(intent);
    }

}
