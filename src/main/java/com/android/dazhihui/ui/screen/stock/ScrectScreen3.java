/*
 * Lets a tester open TestBulletScreen with a chosen download URL to try the new-version check.
 * Each click bundles screen id 2, a title and the URL, falling back to a built-in default when the
 * field is empty. Destroying the screen clears pending requests and releases the NetworkManager.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.network.NetworkManager;

public class ScrectScreen3 extends BaseActivity {

    /**
     * Overwritten by any non-empty entry, so later clicks with an empty field reuse the last typed
     * URL, not this default.
     */
    String nextUrl = "https://t.alipayobjects.com/L1/71/100/and/alipay_wap_main.apk";
    @Override
    protected void init(Bundle paramBundle) {
        setContentView(R.layout.secret4);


        final EditText urlEt = (EditText) findViewById(R.id.url_et);
        View testBtn = findViewById(R.id.test_btn);
        testBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View paramView) {

                Bundle localBundle = new Bundle();
                localBundle.putInt("screenId",2);
                localBundle.putString("title", "测试检查新版本功能");
                if(!TextUtils.isEmpty(urlEt.getText().toString())){
                    nextUrl = urlEt.getText().toString();
                }
                localBundle.putString("nexturl", nextUrl);
                startActivity(TestBulletScreen.class, localBundle);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cleared before the manager is released.
        NetworkManager.getInstance().clearRequests();
        NetworkManager.getInstance().release();
    }
}
