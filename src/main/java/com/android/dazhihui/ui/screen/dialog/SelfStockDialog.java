/*
 * Shows, as its own Activity, the cloud and local counts of the user's self-selected stocks and
 * lets the user choose to download the cloud list, upload the local one or merge them. onCreate
 * binds the views and reads the counts from the "cloud_num" and "local_num" extras. Row taps
 * update syncMode and the check images; the confirm button sends the matching
 * SelfSelectedStockManager request and finishes.
 */
package com.android.dazhihui.ui.screen.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;

public class SelfStockDialog extends Activity implements View.OnClickListener{
    /**
     * The three choices applied by the confirm button: CLOUD downloads, LOCAL uploads, MERGE runs
     * the merge request.
     */
    public enum SyncMode {
        CLOUD, LOCAL, MERGE
    }
    private Button confirmButton;
    private TextView cloudCountText;
    private TextView localCountText;

    private ImageView cloudCheck;
    private ImageView localCheck;
    private ImageView mergeCheck;
    
    private LinearLayout cloudLayout;
    private LinearLayout localLayout;
    private LinearLayout mergeLayout;

    private TextView autoSelectButton;
    
    /**
     * Starts as CLOUD, so confirming without tapping a row downloads the cloud list.
     */
    SyncMode syncMode = SyncMode.CLOUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With outside touches ignored and back swallowed in onKeyDown, the confirm button is the
        // only path in this class that calls finish().
        setFinishOnTouchOutside(false);
        setContentView(R.layout.sync_self_stock_dialog);
        confirmButton = (Button) findViewById(R.id.sync_self_confirm);
        confirmButton.setOnClickListener(this);
        
        cloudCountText = (TextView) findViewById(R.id.dialog_cloud_str);
        localCountText = (TextView) findViewById(R.id.dialog_local_str);
        
        cloudCheck = (ImageView) findViewById(R.id.dialog_sync_stock_cloud);
        localCheck = (ImageView) findViewById(R.id.dialog_sync_stock_local);
        mergeCheck = (ImageView) findViewById(R.id.dialog_sync_stock_merge);
        
        cloudLayout = (LinearLayout) findViewById(R.id.dialog_sync_stock_cloud_layout);
        localLayout = (LinearLayout) findViewById(R.id.dialog_sync_stock_local_layout);
        mergeLayout = (LinearLayout) findViewById(R.id.dialog_sync_stock_merge_layout);
        cloudLayout.setOnClickListener(this);
        localLayout.setOnClickListener(this);
        mergeLayout.setOnClickListener(this);

        autoSelectButton = (TextView) findViewById(R.id.auto_select_btn);
        autoSelectButton.setOnClickListener(this);
        
        // Extras may be missing; both counts then show 0.
        Bundle extra = getIntent().getExtras();
        int cloudCount = 0;
        int localCount = 0;
        if (extra != null) {
            cloudCount = extra.getInt("cloud_num", 0);
            localCount = extra.getInt("local_num", 0);
        }
        cloudCountText.setText(String.valueOf(cloudCount));
        localCountText.setText(String.valueOf(localCount));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the default back handling from finishing the
        // activity; other keys still reach super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 按返回键不响应
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            if (syncMode == SyncMode.CLOUD) {
                //从云端获取自选股
                SelfSelectedStockManager.getInstance().requestDownloadSelfStock();
            } else if (syncMode == SyncMode.LOCAL) {
                //上传本地自选股到云端
                SelfSelectedStockManager.getInstance().requestUploadSelfStock();
            } else if (syncMode == SyncMode.MERGE){
                //合并
                SelfSelectedStockManager.getInstance().syncSelfStockByProtocol_3003_110();
            }
            // Closes after the request is issued, whichever mode was chosen.
            finish();
        } else if (v == cloudLayout){
            // The guard skips work when the row is already chosen; each branch sets one select
            // image and two unselect images so exactly one row is marked.
            if (syncMode != SyncMode.CLOUD) {
                syncMode = SyncMode.CLOUD;
                cloudCheck.setImageResource(R.drawable.dialog_sync_stock_select_img);
                localCheck.setImageResource(R.drawable.dialog_sync_stock_unselect_img);
                mergeCheck.setImageResource(R.drawable.dialog_sync_stock_unselect_img);
            }
        } else if (v == localLayout){
            if (syncMode != SyncMode.LOCAL) {
                syncMode = SyncMode.LOCAL;
                cloudCheck.setImageResource(R.drawable.dialog_sync_stock_unselect_img);
                localCheck.setImageResource(R.drawable.dialog_sync_stock_select_img);
                mergeCheck.setImageResource(R.drawable.dialog_sync_stock_unselect_img);
            }
        } else if (v == mergeLayout){
            if (syncMode != SyncMode.MERGE) {
                syncMode = SyncMode.MERGE;
                cloudCheck.setImageResource(R.drawable.dialog_sync_stock_unselect_img);
                localCheck.setImageResource(R.drawable.dialog_sync_stock_unselect_img);
                mergeCheck.setImageResource(R.drawable.dialog_sync_stock_select_img);
            }
        } else if (v == autoSelectButton) {
            // Reveals the local and merge rows and hides this button; syncMode is left unchanged.
            localLayout.setVisibility(View.VISIBLE);
            mergeLayout.setVisibility(View.VISIBLE);
            autoSelectButton.setVisibility(View.GONE);
        }
    }
}
