package com.android.dazhihui.ui.screen;

import com.android.dazhihui.ui.widget.adv.AdvertView;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that carries advert strips: its fragments register their AdvertViews here.
 */
public class AdvertBaseActivity extends BaseActivity {
    private final List<AdvertView> advertViews = new ArrayList<>();

    public void addAdvertView(AdvertView view) {
        if (!advertViews.contains(view)) {
            advertViews.add(view);
        }
    }
}
