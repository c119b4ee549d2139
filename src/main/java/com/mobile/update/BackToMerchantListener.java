/*
 * Click handler that sends the user back to the merchant through the shared IndexActivityGroup
 * instance and then dismisses the dialog held by the DialogManager singleton.
 */
package com.mobile.update;

import android.view.View;

import com.unionpay.upomp.lthj.plugin.ui.IndexActivityGroup;

class BackToMerchantListener
    implements android.view.View.OnClickListener
{

    final PluginHost host;

    BackToMerchantListener(PluginHost pluginhost)
    {
        host = pluginhost;
    }

    @Override
    public void onClick(View view)
    {
        IndexActivityGroup.instance.backToMerchant();
        DialogManager.getInstance().dismiss();
    }
}
