/*
 * Applies a server-sent timing policy to order input and sending, and reports digests of key files
 * packed in the installed app. init asks for the policy, and handleResponse takes from the reply a
 * minimum gap and a message for focus loss and for sending, plus a policy type for each. It then
 * uploads file information on a background thread. Screens report edits and focus loss on their
 * fields and call checkSendInterval before sending; a gap below the minimum is reported to the
 * server and can show a dialog that logs the user out. A flag in other response data starts a
 * version request, whose reply leads to a digest request for one named file.
 */
package com.android.dazhihui.ui.delegate.security;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.dazhihui.AppInfo;
import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.ui.delegate.DelegateManager;
import com.android.dazhihui.ui.delegate.model.PacketBuilder;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.query.TradeConstants;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SecurityPolicy implements ResponseListener {

    /**
     * One instance holds all policy state for every screen and for the network callbacks.
     */
    private static SecurityPolicy instance;
    /**
     * Field whose content changed most recently. It is cleared when a focus loss is measured for
     * it, so each edit counts once.
     */
    private EditTextKind activeField;
    /**
     * Field that dismissPending treats as having lost focus.
     */
    private EditTextKind pendingField;
    private EditTextKind lastField;
    private String sendMessage;
    private String touchMessage;
    /**
     * Time of the last counted focus loss in milliseconds; 0 means none yet, and the first one
     * only records the time.
     */
    private long lastTouchTime;
    /**
     * Time of the previous checkSendInterval call under an active send policy; 0 before the first
     * one.
     */
    private long lastSendTime;
    private String bigVersion;
    /**
     * Built by loadFileEntries on first use and null until then.
     */
    private List<FileEntry> fileEntries;
    private String account;
    /**
     * The request fields let handleResponse tell by identity which request a reply belongs to.
     * Only replies to policyRequest and versionRequest are acted on.
     */
    private TradeRequest2 md5Request;
    private TradeRequest2 versionRequest;
    private TradeRequest2 policyRequest;
    private TradeRequest2 uploadRequest;
    private TradeRequest2 reportRequest;
    final String stateOne = "1";
    final String stateFive = "5";
    final String stateHundred = "100";
    final String stateOneB = "1";
    final String stateOneC = "1";
    final String stateOneD = "1";

    final String stateTwo = "2";
    final String stateThree = "3";

    final String touchTimeKey = "app_touch_time";
    final String sendTimeKey = "app_send_time";
    final int policyTypeOne = 1;
    final int policyTypeTwo = 2;
    final int policyTypeThree = 3;
    /**
     * Policy types read from field 7046 of the policy reply. Type 2 only reports a short gap and
     * may show a prompt. Otherwise the gap is reported as blocked and a logout dialog is shown.
     */
    private int touchPolicyType;
    private int sendPolicyType;
    /**
     * Minimum gaps in milliseconds. They stay 0 until a policy reply sets them, and 0 turns the
     * check off.
     */
    private int sendInterval = 0;
    private int touchInterval = 0;

    public SecurityPolicy() {
    }

    public static SecurityPolicy getInstance() {
        if (instance == null) {
            synchronized (SecurityPolicy.class) {
                if (instance == null) {
                    instance = new SecurityPolicy();
                }
            }
        }
        return instance;
    }

    /**
     * Only records the field; the timing check happens when focus leaves it.
     */
    public void onEditTextContentChanged(EditTextKind action) {
        activeField = action;
        Log.e("sercritypolicy", "editTextContentChanged:" + action.toString());
    }

    public void setPendingField(EditTextKind pendingField) {
        this.pendingField = pendingField;
    }

    /** The order button takes no focus: the field focused last counts as left (none before any field had focus). */
    public void dismissPending() {
        if (pendingField != null) onEditTextFocusDismissed(pendingField);
    }

    public void onEditTextFocusDismissed(EditTextKind action) {
        Log.e("sercritypolicy", "editTextFocusDismissed:" + action.toString());
        // The gate reads sendPolicyType, so focus timing is checked only while the send policy is
        // 2 or 3. touchPolicyType then only chooses between reporting and blocking.
        if (sendPolicyType != policyTypeTwo && sendPolicyType != policyTypeThree) {
            return;
        } else {
            if (touchInterval == 0) {
                return;
            }
            // The first counted focus loss only records the time, and only when it is the field
            // that was edited.
            if (lastTouchTime == 0) {
                lastField = action;
                if (lastField == activeField && lastField != null) {
                    lastTouchTime = System.currentTimeMillis();
                }
                return;
            }

            lastField = action;
            // Counted only when the field losing focus is the one last edited, so leaving a field
            // without editing it changes nothing.
            if (lastField == activeField && lastField != null) {
                Log.e("sercritypolicy", action.toString());
                // Example: with touchInterval 2000 and 1500 ms since the previous counted focus
                // loss, 1500 < 2000, so the action is reported.
                long interval = System.currentTimeMillis() - lastTouchTime;
                lastTouchTime = System.currentTimeMillis();
                // Clearing activeField makes a further focus loss without a new edit do nothing.
                activeField = null;
                if (interval < touchInterval) {
                    if (touchPolicyType == policyTypeTwo) {
                        //仅上报风险行为
                        reportTime(false, touchTimeKey);
                        if (!TextUtils.isEmpty(touchMessage)) {
                            showPrompt(touchMessage, false);
                        }
                    } else {
                        //非法访问 拦截功能
                        reportTime(true, touchTimeKey);
                        // Unlike the reporting branch, the prompt is shown even if touchMessage is
                        // empty.
                        showPrompt(touchMessage, true);
                    }
                }
                return;
            }
        }
    }

    /**
     * Returns false only under policy type 3 when less than sendInterval ms have passed since the
     * previous call. Every call, allowed or not, moves lastSendTime to now. Example: with
     * sendInterval 1000 and calls at 0, 400 and 1500 ms, the first only records the time, the
     * second (400 < 1000) is flagged, and the third (1100) passes.
     */
    public boolean checkSendInterval() {
        if (sendPolicyType == policyTypeTwo || sendPolicyType == policyTypeThree) {
            //安全策略是操作间隔的所有发送行为拦截判断
            if (sendInterval == 0) {
                return true;
            }
            if (lastSendTime == 0) {
                lastSendTime = System.currentTimeMillis();
                return true;
            }

            long interval = System.currentTimeMillis() - lastSendTime;
            lastSendTime = System.currentTimeMillis();
            if (interval < sendInterval) {
                if (sendPolicyType == policyTypeTwo) {
                    //仅上报风险行为
                    reportTime(false, sendTimeKey);
                    if (!TextUtils.isEmpty(sendMessage)) {
                        showPrompt(sendMessage, false);
                    }
                    return true;
                }
                //非法访问 拦截功能
                reportTime(true, sendTimeKey);
                showPrompt(sendMessage, true);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Until the policy reply arrives, both policy types are 0 and every check passes.
     */
    public void init() {
        requestPolicy();
    }

    /**
     * Shown, not cancellable, in the activity that ActivityTracker reports as current. With exit
     * false the OK button has no listener. With exit true it clears trading login state and data,
     * then opens the login screen.
     */
    private void showPrompt(String message, final boolean exit) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("提示信息");
        dialog.setContentText(message);
        dialog.setRightButton("确定", exit ? new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                TradeManager.setLoggedIn(false);
                TradeManager.clear();
                DelegateManager.getInstance().clearData();

                TradeManager.gotoLogin(ActivityTracker.getInstance().getCurrentActivity(), 0);
            }
        } : null);
        dialog.setCancelable(false);
        dialog.showInActivity(ActivityTracker.getInstance().getCurrentActivity());
    }

    /**
     * Reads the installed package file as a zip. Each entry whose full path equals a name in
     * key_file_name is copied to a temporary file on external storage and hashed, then the copy is
     * deleted. Configured names that were not extracted are added afterwards as entries holding
     * only their base name.
     */
    private void loadFileEntries() {
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        String path = fileName+ AppConfig.getAppDirName() + "tempdata";

        fileEntries = new ArrayList<FileEntry>();
        String[] names = ActivityTracker.getInstance().getCurrentActivity().getResources().
                getStringArray(R.array.key_file_name);
        ZipInputStream fin = null;
        try {
            fin = new ZipInputStream(new FileInputStream(ActivityTracker.getInstance().getCurrentActivity().getPackageCodePath()));
            ZipEntry ze;

            // Stops reading once the list holds as many entries as there are configured names.
            while ((ze = fin.getNextEntry()) != null) {

                String name = ze.getName();
                if (ze.isDirectory()) {
                    continue;
                }
                for (int i = 0; i < names.length; i++) {
                    if (name.equals(names[i])) {
                        FileEntry entry = new FileEntry();
                        // Keeps the part after the last '/', e.g. a/b/c.so gives c.so.
                        // requestFileMd5 matches on this base name and uploadFileInfo sends it.
                        String[] lines = name.split("\\/");
                        entry.name = lines[lines.length - 1];
                        // ZipEntry.getSize returns -1 when the archive does not record the size,
                        // and that value is stored as is.
                        entry.size = ze.getSize();
                        File file = new File(path + File.separator + name);
                        int index = file.getAbsolutePath().lastIndexOf('/');
                        File dir = new File(file.getAbsolutePath().substring(0, index));
                        if (!dir.exists()) {
                            Log.e("sercritypolicy", "文件夹不存在：mkdir " + dir.getAbsolutePath() + " result " + dir.mkdirs());
                        }
                        if (!file.exists()) {
                            Log.e("sercritypolicy", "文件不存在：create new file " + file.getAbsolutePath());
                            file.createNewFile();
                        }
                        // Copies the rest of the current zip entry. Only the file stream is
                        // closed, so the zip stream stays usable for the next entry.
                        copyStream(fin, new FileOutputStream(file), false);

                        entry.md5 = md5Of(file);

                        fileEntries.add(entry);
                        Log.d("sercritypolicy", entry.name + "的md5 = " + entry.md5);

                        file.delete();
                    }
                }
                if (fileEntries.size() == names.length) {
                    fin.close();
                    break;
                }
            }
            fin.close();
        } catch (Exception e) {
            Log.e("sercritypolicy", "doZipException:" + e.toString());
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException ignored) {
                }
            }
        }
        // If extraction failed completely, every configured name still gets an entry, with size 0
        // and a null md5.
        if (fileEntries.size() == 0) {
            //如果一个文件都没有copy出来 就全用默认值
            for (int j = 0; j < names.length; j++) {
                FileEntry entry = new FileEntry();
                String[] lines = names[j].split("\\/");
                entry.name = lines[lines.length - 1];
                fileEntries.add(entry);
            }
        } else if (fileEntries.size() < names.length) {
            //数量少的 排列默认值
            for (int i = 0; i < names.length; i++) {
                for (int j = 0; j < fileEntries.size(); j++) {
                    // A configured name is skipped if it contains any extracted base name.
                    // Otherwise it is added once, when the inner loop reaches the last entry.
                    if (!names[i].contains(fileEntries.get(j).name)) {
                        //如果都不包含 并且已经到了最后一个，就必须添加了
                        if (j == fileEntries.size() - 1) {
                            FileEntry entry = new FileEntry();
                            String[] lines = names[i].split("\\/");
                            entry.name = lines[lines.length - 1];
                            fileEntries.add(entry);
                            break;
                        }
                    } else {
                        //包含就不要了
                        break;
                    }
                }
            }
        }
    }

    /**
     * The output is always closed, even when the copy fails; the input only when closeInput is
     * true.
     */
    private void copyStream(InputStream input, OutputStream output, boolean closeInput) throws IOException {
        byte[] buffer = new byte[2048];
        int size = 0;
        try {
            while ((size = input.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
            if (closeInput)
                input.close();
        } finally {
            output.close();
        }
    }

    /**
     * Returns "" for anything that is not a regular file, null if reading or hashing fails, and
     * otherwise the MD5 digest as lowercase hex from BigInteger.
     */
    private String md5Of(File file) {
        if (!file.isFile()) {
            return "";
        }
        MessageDigest digest = null;
        FileInputStream in;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = java.security.MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            Functions.printException(e);
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16);
    }

    public void onResponseData(String data) {
        Log.e("sercritypolicy", "response_data:" + data);
        // The version request starts on a new thread when the data contains field 6290 with value
        // 1, preceded by the \1 character.
        if (data.contains("\1" + "6290=1")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestVersion();
                }
            }).start();
        }
    }

    /**
     * Fills bigVersion and account only once. If TradeManager has no account number, element
     * [0][2] of TradeSettings.savedAccounts is used.
     */
    private void loadVersionInfo() {
        if (bigVersion == null) {
            bigVersion = ActivityTracker.getInstance().getCurrentActivity().getResources().getString(R.string.key_file_big_version);
        }

        if (account == null) {
            account = TradeManager.getAccountNumber();
            if (account == null) {
                account = TradeSettings.savedAccounts[0][2];
            }
        }
    }

    /**
     * Runs on the thread started by onResponseData. handleResponse recognises the reply by
     * comparing it with versionRequest.
     */
    private void requestVersion() {
        loadVersionInfo();
        TradeResult result = TradeManager.createRequest("40030");
        result.put("7023", stateFive)
                .put("7025", bigVersion);
        TradePacket[] pcks = new TradePacket[]{new TradePacket(result.toBytes())};
        versionRequest = new TradeRequest2(pcks);
        versionRequest.setResponseListener(this);
        NetworkManager.getInstance().sendRequest(versionRequest);
    }

    /**
     * fileEntries is loaded here if not yet built. An empty 7049 is sent when no entry is named exactly
     * version.
     */
    private void requestFileMd5(String version) {
        if (fileEntries == null) {
            loadFileEntries();
        }
        loadVersionInfo();
        String md5Str = "";
        for (FileEntry file : fileEntries) {
            if (file.name.equals(version)) {
                md5Str = file.md5;
                break;
            }
        }
        TradeResult result = TradeManager.createRequest("40032");
        result.put("7023", stateFive)
                .put("7025", bigVersion)
                .put("7008", account)
                .put("7049", md5Str);
        TradePacket[] pcks = new TradePacket[]{new TradePacket(result.toBytes())};
        // handleResponse does not act on this reply, because it only checks for policyRequest and
        // versionRequest.
        md5Request = new TradeRequest2(pcks);
        md5Request.setResponseListener(this);
        NetworkManager.getInstance().sendRequest(md5Request);
    }

    /**
     * Called from init. The reply carries the interval rules that handleResponse reads.
     */
    private void requestPolicy() {
        TradeResult result = TradeManager.createRequest("40008");
        result.put("7005", "")
                .put("7000", stateOne)
                .put("7001", String.valueOf(AppConfig.getAppCode()))
                .put("7002", AppInfo.getInstance().getVersion())
                .put("7023", stateFive);
        TradePacket[] pcks = new TradePacket[]{new TradePacket(result.toBytes())};
        policyRequest = new TradeRequest2(pcks);
        policyRequest.setResponseListener(this);
        NetworkManager.getInstance().sendRequest(policyRequest);
    }

    /**
     * Runs on the thread started after a successful policy reply. It sends one table row per file
     * entry, carrying the file's name, size and digest with the account, session and device ids.
     */
    private void uploadFileInfo() {
        if (fileEntries == null) {
            loadFileEntries();
        }
        loadVersionInfo();
        Log.e("sercritypolicy", ActivityTracker.getInstance().getCurrentActivity().getPackageCodePath());

        TradeResult result = TradeManager.createRequest("40026");
        result.beginTable(fileEntries.size());
        for (int i = 0; i < fileEntries.size(); i++) {
            Log.e("sercritypolicy", fileEntries.get(i).name);
            result.beginRow(i);
            result.setRowValue("7032", stateOne)
                    .setRowValue("7023", stateFive)
                    .setRowValue("7025", bigVersion)
                    .setRowValue("7008", account)
                    .setRowValue("7018", fileEntries.get(i).name)
                    .setRowValue("7020", fileEntries.get(i).size + "")
                    .setRowValue("7021", Functions.toSafeString(fileEntries.get(i).md5))
                    .setRowValue("7039", stateOneD)
                    .setRowValue("1203", TradeManager.getSessionId())
                    .setRowValue("1016",TradeManager.getDeviceId())
                    .setRowValue("1552",TradeManager.accountType==0?"0":"1");
            result.endRow(i);
        }
        result.endTable(fileEntries.size());

        TradePacket[] pcks = new TradePacket[]{new TradePacket(result.toBytes())};
        uploadRequest = new TradeRequest2(pcks);
        uploadRequest.setResponseListener(this);
        NetworkManager.getInstance().sendRequest(uploadRequest);
    }
    /**
     * Reports a short gap. type is the touch or send policy key, and blocked is sent as 1 or 0.
     */
    private void reportTime(boolean blocked, String type) {
        TradeResult result = TradeManager.createRequest("40002");
        result.put("7005", "")
                .put("7000", stateOne)
                .put("7001", String.valueOf(AppConfig.getAppCode()))
                .put("7002", AppInfo.getInstance().getVersion())
                .put("7006", stateHundred)
                .put("7008", TradeManager.getAccountNumber())
                .put("7011", stateThree)
                .put("7012", blocked ? stateOneC : "0")
                .put("7015", type);
        TradePacket[] pcks = new TradePacket[]{new TradePacket(result.toBytes())};
        reportRequest = new TradeRequest2(pcks);
        reportRequest.setResponseListener(this);
        NetworkManager.getInstance().sendRequest(reportRequest);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        TradePacket pck = ((PacketResponse2) response).getPacket();
        // Replies rejected by TradePacket.checkResponse are ignored.
        if (TradePacket.checkResponse(pck, ActivityTracker.getInstance().getCurrentActivity())) {
            Log.e("sercritypolicy", PacketBuilder.decode(pck.getPayload()));
            TradeResult result = TradeResult.parse(pck.getPayload());
            Log.e("sercritypolicy", result.toString());

            if (request == policyRequest) {
                if (result.isSuccess() && result.getRowCount() > 0) {
                    for (int i = 0, count = result.getRowCount(); i < count; i++) {
                        // Field 7016 holds seconds and a message split by '|', e.g. 2|text gives
                        // 2000 ms and the message text. Parsing stops at the first failure,
                        // keeping any value already set, but the policy type is still read.
                        if (touchTimeKey.equals(result.getString(i, "7015"))) {
                            String[] values = result.getString(i, "7016", "").split("\\|");
                            try {
                                touchInterval = Functions.multiply(values[0], "1000").intValue();//防止潜在错误
                                touchMessage = values[1];
                            } catch (Exception e) {
                            }
                            touchPolicyType = result.getInt(i, "7046");
                        } else if (sendTimeKey.equals(result.getString(i, "7015"))) {
                            String[] values = result.getString(i, "7016", "").split("\\|");
                            try {
                                sendInterval = Functions.multiply(values[0], "1000").intValue();//防止潜在错误
                                sendMessage = values[1];
                            } catch (Exception e) {
                            }
                            sendPolicyType = result.getInt(i, "7046");
                        }
                    }
                    // The upload runs once per successful policy reply, off the calling thread,
                    // because loadFileEntries reads the whole package file.
                    new Thread() {
                        @Override
                        public void run() {
                            uploadFileInfo();
                        }
                    }.start();
                }
            } else if (request == versionRequest) {
                if (result.isSuccess() && result.getRowCount() > 0) {
                    // Only row 0's 7050 is used; it names the file whose digest requestFileMd5
                    // sends.
                    final String version = result.getString(0, "7050");
                    if (!TextUtils.isEmpty(version)) {
                        new Thread() {
                            @Override
                            public void run() {
                                requestFileMd5(version);
                            }
                        }.start();
                    }
                }
            }
        }
    }

    /**
     * Timeouts and network errors are ignored, so a lost policy reply leaves every check turned
     * off.
     */
    @Override
    public void handleTimeout(Request request) {
    }

    @Override
    public void netException(Request request, Exception e) {
    }

    /**
     * The three order-form edit fields, compared by identity in onEditTextFocusDismissed.
     */
    public enum EditTextKind {
        ACTION_KIND_PUTONG_CODE_EDITTEXT,
        ACTION_KIND_PUTONG_PRICE_EDITTEXT,
        ACTION_KIND_PUTONG_COUNT_EDITTEXT
    }

    /**
     * One key file: its base name, its size as recorded in the zip, and its MD5 hex. Entries added
     * without extraction keep size 0 and a null md5.
     */
    class FileEntry {
        String name;
        long size;
        String md5;
    }
}
