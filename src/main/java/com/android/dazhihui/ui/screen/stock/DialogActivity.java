package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.service.SSPDownloadService;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * A screen that only shows a dialog for a background service (extras: screenId, title, message).
 * screenId 11: an ad app's package has been downloaded (install_ssp_app) — 安装 hands it to
 * SSPDownloadService to install (ssp_app_path, ssp_download_url). screenId 12: the download waits
 * for Wi-Fi — 继续下载 lets it go on over mobile data. The screen closes with its dialog.
 */
public class DialogActivity extends BaseActivity {
    public static final int SCREEN_DOWNLOAD_DONE = 11;
    public static final int SCREEN_DOWNLOAD_NO_WIFI = 12;

    @Override
    protected void init(Bundle savedInstanceState) {
        final Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        int screenId = extras.getInt("screenId");
        final BaseDialog dialog = new BaseDialog();
        dialog.setTitle(extras.getString("title"));
        dialog.setContentText(extras.getString("message"));
        if (screenId == SCREEN_DOWNLOAD_DONE && extras.getBoolean("install_ssp_app")) {
            dialog.setRightButton("安装", new BaseDialog.DialogListener() {
                @Override
                public void onListener() {
                    SSPDownloadService.startInstall(DialogActivity.this, extras.getString("ssp_app_path"), extras.getString("ssp_download_url"));
                    finish();
                }
            });
        } else if (screenId == SCREEN_DOWNLOAD_NO_WIFI) {
            dialog.setRightButton("继续下载", new BaseDialog.DialogListener() {
                @Override
                public void onListener() {
                    Intent intent = new Intent(DialogActivity.this, SSPDownloadService.class);
                    intent.putExtra("cmd", "cmd_start_download");
                    intent.putExtra("download_url", extras.getString("ssp_download_url"));
                    intent.putExtra("download_only_wifi", false);
                    startService(intent);
                    finish();
                }
            });
        }
        BaseDialog.DialogListener close = new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                finish();
            }
        };
        dialog.setLeftButton("取消", close);
        dialog.setDismissListener(close);
        dialog.showInActivity(this);
    }
}
