/*
 * Decides whether an ad slot should be filled through the bid flow instead of the app's own advert
 * data.
 */
package com.android.dazhihui.ui.widget.adv.tssp;

import com.android.dazhihui.ui.advert.AdvertManager;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.util.Functions;

public class TsspAdManager {

    private static TsspAdManager instance;

    private TsspAdManager() {

    }

    public static TsspAdManager getInstance() {
        if (instance == null) {
            instance = new TsspAdManager();
        }
        return instance;
    }

    /**
     * Returns true only when pcode is 112, 138 or 105, the slot header's dsp is "2", and the
     * loaded advert data has no list for that slot. For example, 138 with dsp "2" and no AdvertVo
     * loaded gives true, but an existing advList gives false.
     */
    public boolean isTsspAdv(int pcode) {
        boolean isAction = pcode == 112 || pcode == 138 || pcode == 105;
        if (isAction) {
            AdvertManager manager = AdvertManager.getInstance();
            AdvertVo.AdvHeader header = manager.getAdvHeader(pcode);
            isAction = header != null && "2".equals(header.dsp);
            if (isAction) {
                AdvertVo vo = manager.getAdvertVo();
                if (vo != null) {
                    AdvertVo.AdvertData data = vo.getAdvert(pcode);
                    isAction = data == null || data.advList == null;
                }
            }
        }

        Functions.logDebug("TsspAdManager", "pcode=" + pcode + " ,isTsspAdv=" + isAction);

        return isAction;
    }
}
