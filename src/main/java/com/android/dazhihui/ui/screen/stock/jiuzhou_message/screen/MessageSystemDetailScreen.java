/*
 * Shows one system message in detail. init reads the header title, name, time and description from
 * the intent extras, looks up the views, then fills each text view or hides it when its value is
 * empty. The header title falls back to 系统消息 when extras exist but carry no title.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 消息系统--系统消息--系统消息详情界面
 */
public class MessageSystemDetailScreen extends BaseActivity implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {
    private DzhHeader header;
    private String title;

    private TextView titleTv;
    private TextView timeTv;
    private TextView detailTv;
    private String name;
    private String time;
    private String description;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.system_detail_layout);
        readExtras();
        findViews();
        bindViews();
    }

    /**
     * With no extras every field stays null, so all three text views are hidden and the header
     * gets a null title.
     */
    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title", "系统消息");

            name = bundle.getString("name", "");
            time = bundle.getString("time", "");
            // The description arrives under the "des" key.
            description = bundle.getString("des", "");
        }
    }

    private void findViews() {
        header = (DzhHeader) findViewById(R.id.dzhHeader);
        titleTv = (TextView) findViewById(R.id.title_tv);
        timeTv = (TextView) findViewById(R.id.time_tv);
        detailTv = (TextView) findViewById(R.id.detail_tv);
    }

    private void bindViews() {
        header.setup(this, this);
        setTextOrHide(titleTv, name);
        setTextOrHide(timeTv, time);
        setTextOrHide(detailTv, description);
    }

    /**
     * Hides the view for null or empty text; for example, a time of "" gives GONE. Otherwise it
     * sets VISIBLE explicitly, so the layout's initial visibility does not matter.
     */
    private void setTextOrHide(TextView tv, String txt) {
        if (TextUtils.isEmpty(txt)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(txt);
        }
    }


    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = title;
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        header = dzhHeader;
    }

    @Override
    public boolean OnChildClick(View view) {
        // Only a child tagged 0 closes the screen; the click is never reported as consumed.
        if ((int) view.getTag() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        header.changeLookFace();
    }
}
