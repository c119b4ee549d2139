package com.android.dazhihui.ui.widget.adv;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.advert.AdvertManager;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.util.StockNavigator;

/**
 * The advert strip of a screen, for one advert slot (its code, e.g. 104 on the search screen):
 * the text of the slot's first advert from AdvertManager; a tap opens its page. It stays hidden
 * while AdvertManager has no advert for the slot.
 */
public class AdvertView extends FrameLayout implements View.OnClickListener {
    private int advCode;
    private int textColorRes;
    private int backgroundColorRes;
    private final TextView textView;
    private AdvertVo.AdvItem item;

    public AdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(24, 12, 24, 12);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
        setVisibility(GONE);
    }

    /**
     * The colours (resource ids, 0 for none) of the strip's text, its marker (not drawn here) and
     * its background.
     */
    public void setColorResources(int textColorRes, int markColorRes, int backgroundColorRes) {
        this.textColorRes = textColorRes;
        this.backgroundColorRes = backgroundColorRes;
    }

    public void setAdvCode(int advCode) {
        this.advCode = advCode;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdvertVo.AdvertData data = AdvertManager.getInstance().getAdvertVo().getAdvert(advCode);
        item = data == null || data.advList == null || data.advList.isEmpty() ? null : data.advList.get(0);
        if (item == null || TextUtils.isEmpty(item.text)) {
            setVisibility(GONE);
            return;
        }
        textView.setText(item.text);
        if (textColorRes != 0) {
            textView.setTextColor(getResources().getColor(textColorRes));
        }
        if (backgroundColorRes != 0) {
            setBackgroundColor(getResources().getColor(backgroundColorRes));
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (item != null && !TextUtils.isEmpty(item.callurl)) {
            StockNavigator.openUrl(item.callurl, getContext(), item.text, null);
        }
    }
}
