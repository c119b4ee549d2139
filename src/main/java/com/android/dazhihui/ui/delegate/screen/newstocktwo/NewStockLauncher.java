package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Opens the new-stock and new-bond subscription screen with the caller's extras (none for the default page). */
public class NewStockLauncher {
    public static void launch(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, NewStockTwoMainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}
