/*
 * Shows the pickup code for an order as text and loads its QR image from a URL. actionStart puts
 * both values into the intent as the "code" and "imageUrl" extras, and onCreate reads them back
 * before initView fills the views.
 */
package com.renrenix.fram.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenix.fram.R;
import com.renrenix.fram.net.HttpUtil;
import com.renrenix.fram.ui.BaseActivity;

public class GetFoodActivity extends BaseActivity {
    private ImageView codeImage;
    private TextView codeText;
    private String code;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_food);
        code = getIntent().getStringExtra("code");
        imageUrl = getIntent().getStringExtra("imageUrl");
        initView();
    }

    private void initView() {
        setTitle("取菜二维码");
        codeText= (TextView) findViewById(R.id.codeText);
        codeImage= (ImageView) findViewById(R.id.codeImage);
        // The code is shown after a fixed label; if the extra is missing, Java string
        // concatenation shows it as "null".
        codeText.setText("开箱密码为:"+code);
        HttpUtil.LoaderImage(imageUrl,codeImage);
    }
    public static void actionStart(Context context,String code,String imageUrl){
        Intent intent = new Intent(context,GetFoodActivity.class);
        intent.putExtra("code",code);
        intent.putExtra("imageUrl",imageUrl);
        context.startActivity(intent);
    }
}
