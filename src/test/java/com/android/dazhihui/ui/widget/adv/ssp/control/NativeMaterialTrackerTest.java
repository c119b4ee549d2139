package com.android.dazhihui.ui.widget.adv.ssp.control;

import static org.junit.Assert.assertEquals;

import com.android.dazhihui.SettingsStore;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Native_Material;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The material of the ad app being downloaded outlives the process: it is kept in the settings store. */
@RunWith(RobolectricTestRunner.class)
public class NativeMaterialTrackerTest {

    @Test
    public void appNameComesBackFromTheStoreAndTheFinishedDownloadIsForgotten() {
        Native_Material material = new Native_Material();
        material.app_name = "示例应用";
        NativeMaterialTracker tracker = NativeMaterialTracker.getInstance();
        tracker.saveMaterial(material);
        // nothing in memory (a new process): the stored copy answers
        tracker.saveMaterial(null);
        assertEquals("示例应用", tracker.getAppName());
        SettingsStore.getInstance().putString("sspad", "curent_download_url", "http://download.example/app/demo.apk");
        tracker.reportDownloadFinished(null);
        assertEquals("", SettingsStore.getInstance().getString("sspad", "curent_download_url"));
    }
}
