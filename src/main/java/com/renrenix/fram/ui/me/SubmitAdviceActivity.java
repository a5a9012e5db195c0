/*
 * Feedback screen. The submit view checks that the trimmed text is not empty, then sends it with
 * the access token and shows the dialog until the server answers. A success thanks the user and
 * closes the screen. A network error dismisses the dialog, shows an error toast, and leaves the
 * text in place for another try.
 */
package com.renrenix.fram.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.renrenix.fram.R;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.net.RequestClient;
import com.renrenix.fram.net.Response.BaseResponse;
import com.renrenix.fram.net.VolleyRequestListener;
import com.renrenix.fram.ui.BaseActivity;
import com.renrenix.fram.util.ApplicationUtils;
import com.renrenix.fram.util.SharePreferenceUitls;

import java.io.IOException;

public class SubmitAdviceActivity extends BaseActivity {

    private EditText adviceEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_advice);
        setTitle("意见反馈");
        adviceEdit = (EditText) findViewById(R.id.adviceEdit);
        findViewById(R.id.submitText).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This override replaces BaseActivity.onClick, so without this call the title bar's back
        // view would stop finishing the screen.
        super.onClick(v);
        if (v.getId() == R.id.submitText) {
            submitAdvice();
        }
    }

    private void submitAdvice() {
        // Trimming makes input of only spaces or line breaks count as empty, so it triggers the
        // prompt instead of a request.
        String content = adviceEdit.getText().toString().trim();
        if ("".equals(content)) {
            ApplicationUtils.showToast("请输入您的意见或建议");
            return;
        }
        // The dialog stays up until one of the two callbacks dismisses it.
        mDialogHelper.show();
        RequestClient.submitAdvice(content, SharePreferenceUitls.getAccessToken(), new VolleyRequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) throws IOException {
                mDialogHelper.dismiss();
                ApplicationUtils.showToast("感谢您的反馈");
                finish();
            }

            @Override
            public void onNetError(VolleyError error) {
                mDialogHelper.dismiss();
                HttpUtil.showErrorToast(error);
            }
        }, this);
    }

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, SubmitAdviceActivity.class));
    }
}
