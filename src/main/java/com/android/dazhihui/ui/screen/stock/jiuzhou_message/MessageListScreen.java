/*
 * Shows push messages grouped by kind, one row per kind, built from the locally stored push list
 * and topped up from a network request. initData and onNewIntent post two handler messages that
 * load messages for msgType and ask ActivityTracker to refresh that type. onResume regroups the
 * stored list with refreshMessages and queues requestMessages; handleResponse parses the reply,
 * stores new items through saveNewMessages and regroups again. A background RefreshThread keeps
 * one timestamp per group, in the same order as messageGroups, and posts row indexes to UiHandler
 * so each row's relative time is redrawn. Tapping a row marks its messages read, may open a detail
 * screen, and reloads messages of that row's type.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageSettingScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageWarnNewsScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.PushNewsScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.widget.DividerDecoration;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ActivityTracker listener between onResume and onStop, and as the DzhHeader click and
 * title provider.
 */
public class MessageListScreen extends BaseActivity implements ActivityTracker.AppStateListener, DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    private String title;
    private ImageView emptyImage;
    private RecyclerView recyclerView;
    /**
     * Keys run 0..n-1 and match adapter positions. Each list holds the items of one group in
     * stored order, and item 0 supplies the row's icon, title, text and time. Group i lines up
     * with timestamp i in RefreshThread. The field is null until refreshMessages first finds
     * stored items.
     */
    private SparseArray<List<ActivityTracker.MessageItem>> messageGroups;
    private DzhHeader header;
    private MessageAdapter adapter;
    private LayoutInflater inflater;
    private RefreshThread refreshThread;
    private UiHandler uiHandler;
    private final ActivityTracker messageManager = ActivityTracker.getInstance();
    private final DatabaseManager messageDatabase = DatabaseManager.getInstance();

    /**
     * The three codes are dispatched by handler: stateZero asks the tracker to refresh the type
     * carried in arg1, stateOne loads by msgType, and stateTwo sends the network request.
     */
    private final int stateZero = 0;
    private final int stateOne = 1;
    private final int stateTwo = 2;
    /**
     * Starts at 5, which loadMessagesByType treats as loading every kind it lists. When extras
     * exist but have no "type", the value becomes -1, which matches no case, so nothing is loaded.
     */
    private byte msgType = 5;

    @Override
    protected void init(Bundle savedInstanceState) {
        // initData runs before setContentView because it only posts handler messages. The actual
        // loads therefore run later on the looper.
        initData();
        setContentView(R.layout.message_list_layout);
        bindViews();
        setupViews();
    }

    private void initData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // The title default applies only when extras exist. Without extras, title stays null.
            title = bundle.getString("name", getResources().getString(R.string.message));
            msgType = bundle.getByte("type", (byte)-1);
        }
        inflater = LayoutInflater.from(this);
        // stateOne is queued ahead of stateZero, so the load for msgType runs before the tracker
        // is asked to refresh that type.
        handler.sendEmptyMessage(stateOne);
        Message message = Message.obtain();
        message.arg1 = msgType;
        message.what = stateZero;
        handler.sendMessage(message);
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the activity. Every code in the switch is posted from this class.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case stateZero:
                    ActivityTracker.getInstance().refreshByType((byte)msg.arg1);
                    break;

                case stateOne:
                    loadMessagesByType();
                    break;

                case stateTwo:
                    requestMessages();
                    break;
                default:
                    break;
            }
        }
    };

    private void bindViews() {
        header = (DzhHeader) findViewById(R.id.dzhHeader);
        emptyImage = (ImageView) findViewById(R.id.norecord_iv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    /**
     * The refresh thread is started here once. onResume starts a replacement only after onStop has
     * cleared running.
     */
    private void setupViews() {
        header.setup(this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(this, 0,
                getResources().getDimensionPixelOffset(R.dimen.dip1), getResources().getColor(R.color.color_E0E1E3)));
        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);
        refreshThread = new RefreshThread(this);
        uiHandler = new UiHandler(this);
        refreshThread.setRunning(true);
        refreshThread.start();
    }

    /**
     * msg.obj carries the boxed row index from RefreshThread, and only that row is rebound, so the
     * whole list isn't redrawn each minute. The weak reference keeps queued messages from holding
     * the activity.
     */
    private static class UiHandler extends Handler {

        private WeakReference<MessageListScreen> screenRef;

        private UiHandler(MessageListScreen activity) {
            this.screenRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MessageListScreen screen = screenRef.get();
            screen.adapter.notifyItemChanged((int) msg.obj);
        }
    }

    /**
     * Loops while running, comparing each group's elapsed time in whole minutes against the
     * previous pass. The timestamps list is guarded by this thread object's monitor, because the
     * activity clears and fills it while run iterates it.
     */
    private static class RefreshThread extends Thread {

        private ArrayList<Long> timestamps;
        private WeakReference<MessageListScreen> screenRef;
        /**
         * Volatile so that setRunning(false) from onStop is seen by the loop on this thread.
         */
        private volatile boolean running;

        public RefreshThread(MessageListScreen activity) {
            this.screenRef = new WeakReference<>(activity);
        }

        public void setRunning(boolean run) {
            running = run;
        }

        /**
         * Creates the list lazily or empties it. refreshMessages calls this first so the
         * timestamps are rebuilt in step with the new groups.
         */
        private synchronized void clearTimestamps() {
            if (timestamps == null) {
                timestamps = new ArrayList<>(10);
            } else {
                timestamps.clear();
            }
        }

        private synchronized void addTimestamp(long time) {
            if (timestamps == null) {
                timestamps = new ArrayList<>(10);
            }
            timestamps.add(time);
        }

        @Override
        public void run() {
            // The first pass compares against the thread's start time, so a row only refreshes
            // once a minute boundary is crossed after the thread starts.
            long lastCheck = System.currentTimeMillis();
            while (running) {
                long now = System.currentTimeMillis();
                // Holding the monitor here stops clearTimestamps or addTimestamp from changing the
                // list during the scan.
                synchronized (this) {
                    if (timestamps != null) {
                        for (int i = 0; i < timestamps.size(); i++) {
                            long time = timestamps.get(i);
                            // Refresh the row each time a whole minute has passed since its message time
                            // For example, moving from 179999 ms to 180000 ms elapsed crosses a
                            // whole minute, so row i is redrawn once.
                            if ((now - time) / 60000L != (lastCheck - time) / 60000L) {
                                Message msg = Message.obtain();
                                msg.what = 0;
                                // Index i is the adapter position, because refreshMessages adds
                                // exactly one timestamp per group, in group order.
                                msg.obj = i;
                                MessageListScreen activity = screenRef.get();
                                activity.uiHandler.sendMessage(msg);
                            }
                        }
                    }
                }
                // Moving lastCheck forward after each pass makes each minute boundary trigger one
                // redraw per row.
                lastCheck = now;
            }
        }
    }

    /**
     * Works on at most the first 100 stored items. The first pass collects distinct types in
     * first-seen order, skipping type 2, and copies each non-type-2 item into its kind's store via
     * saveMessage. The second pass builds one group per collected type. Example: types seen in the
     * order 11, 0, 1, 14 give three groups: [11], [all 0, 1 and 10 items], [14]. The 1 is skipped
     * because the merged group already exists. An empty store returns at once, leaving groups and
     * views as they were.
     */
    private void refreshMessages() {
        // Cleared before reading the store so that an early return leaves no timestamps for rows
        // that are being rebuilt.
        refreshThread.clearTimestamps();
        List<ActivityTracker.MessageItem> list = messageDatabase.getPushAllList();
        // Each read of the store in this class is followed by closeDatabase.
        messageDatabase.closeDatabase();
        int length = list.size();
        if (length == 0) {
            return;
        }
        int maxLength = Math.min(100, length);
        SparseIntArray types = new SparseIntArray();
        for (int i = 0; i < maxLength; i++) {
            ActivityTracker.MessageItem item = list.get(i);
            int type = item.messageType;
            if (type != 2) {
                // SparseIntArray is used as a list keyed 0..n-1. Both branches append at the next
                // key, and containsValue stops a type from being added twice.
                if (types.size() == 0) {
                    types.append(types.size(), type);
                } else {
                    boolean exist = MessageUtils.containsValue(types, type);
                    if (!exist) {
                        types.append(types.size(), type);
                    }
                }
                // Runs for every non-type-2 item, not just the first of each type. Each branch of
                // saveMessage skips ids already in its store.
                saveMessage(item);
            }
        }
        int typesSize = types.size();
        messageGroups = new SparseArray<>();
        // Types 0, 1 and 10 are shown together in a single group
        boolean hasSelfSelectWarning = false;
        for (int i = 0; i < typesSize; i++) {
            int type = types.get(i);
            if (type == 0 || type == 1 || type == 10) {
                if (hasSelfSelectWarning) {
                    continue;
                }
            }
            List<ActivityTracker.MessageItem> newList = new ArrayList<>();
            // Rescans the same capped range, so every group keeps the stored order of its items.
            for (int j = 0; j < maxLength; j++) {
                ActivityTracker.MessageItem item = list.get(j);
                if (type == 0 || type == 1 || type == 10) {
                    if (item.messageType == 0 || item.messageType == 1 || item.messageType == 10) {
                        newList.add(item);
                        if (!hasSelfSelectWarning) {
                            hasSelfSelectWarning = true;
                        }
                    }
                } else if (type == item.messageType) {
                    newList.add(item);
                }
            }
            // Appending at the current size keeps keys contiguous, which getItemCount and
            // bindHolder rely on when using the key as the position.
            messageGroups.append(messageGroups.size(), newList);
        }
        // Every group has at least one item, because its type was taken from an item in the same
        // range. That makes get(0) valid here.
        for (int i = 0; i < messageGroups.size(); i++) {
            List<ActivityTracker.MessageItem> item = messageGroups.get(i);
            ActivityTracker.MessageItem messageItem = item.get(0);
            refreshThread.addTimestamp(messageItem.pushTime);
        }
        updateEmptyState();
    }

    /**
     * Hides the list when there are no groups. Otherwise it shows the list and rebinds every row.
     */
    private void updateEmptyState() {
        if (messageGroups == null || messageGroups.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Registers for tracker callbacks, makes sure a refresh thread is running, regroups from the
     * store, then queues the network request behind any pending handler work.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.getInstance().register(this);
        // A finished Thread can't be started again, so after onStop a new RefreshThread replaces
        // the old one.
        if (!refreshThread.running) {
            refreshThread = new RefreshThread(this);
            refreshThread.setRunning(true);
            refreshThread.start();
        }
        refreshMessages();
        handler.sendEmptyMessage(stateTwo);
    }

    /**
     * Only the type is taken from the new intent; the title set in initData stays. The same two
     * messages as in initData are then queued.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            msgType = bundle.getByte("type", (byte)-1);
        }
        handler.sendEmptyMessage(stateOne);
        Message message = Message.obtain();
        message.arg1 = msgType;
        message.what = stateZero;
        handler.sendMessage(message);
    }

    /**
     * Value 5 loads six kinds, and it is the only value that loads type 11. Any value not listed,
     * such as -1, loads nothing.
     */
    private void loadMessagesByType() {
        switch (msgType) {
            case 0:
                messageManager.loadType0Messages();
                break;
            case 1:
                messageManager.loadType1Messages();
                break;
            case 2:
                messageManager.loadType2Messages();
                break;
            case 3:
                messageManager.loadType3Messages();
                break;
            case 5:
                messageManager.loadType0Messages();
                messageManager.loadType1Messages();
                messageManager.loadType2Messages();
                messageManager.loadType3Messages();
                messageManager.loadType6Messages();
                messageManager.loadType11Messages();
                break;
            case 6:
                messageManager.loadType6Messages();
                break;
            case 10:
                messageManager.loadType10Messages();
                break;
                default:
                    break;
        }
    }

    /**
     * Clearing running ends the thread after its current pass. Unregistering stops
     * onMessageChanged from regrouping while the screen is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        refreshThread.setRunning(false);
        ActivityTracker.getInstance().unregister(this);
    }

    /**
     * Builds request 3001 with a leading byte 2 and a sub-packet 521. The sub-packet carries
     * account and session data, then the shorts 0 and 100 and the int 1 as written, then the list
     * of push types enabled in AppConfig. The list follows the order of the checks: with only
     * stock warnings and system news on, it is [0, 14]. With all of them off, it is an empty
     * array.
     */
    private void requestMessages() {
        RequestPacket request = new RequestPacket(3001);
        request.writeByte(2);
        RequestPacket subRequest = new RequestPacket(521);
        // Stays empty when there are no saved accounts. Otherwise it is column 2 of the first
        // saved account.
        String accountId = "";
        if (TradeSettings.savedAccounts != null && TradeSettings.savedAccounts.length > 0) {
            accountId = TradeSettings.savedAccounts[0][2];
        }
        subRequest.writeString(accountId);
        subRequest.writeString(AppConfig.getAppState().getAccountId());
        subRequest.writeInt(AppConfig.getAppState().getUserType());
        subRequest.writeString(AppConfig.getAppState().getSessionId());
        subRequest.writeShort(0);
        subRequest.writeShort(100);
        subRequest.writeInt(1);
        SparseIntArray types = new SparseIntArray();
        if (AppConfig.getInstance().isStockWarnPush()) {
            types.append(types.size(), 0);
        }
        if (AppConfig.getInstance().isZiXuanStockWarnPush()) {
            types.append(types.size(), 1);
        }
        if (AppConfig.getInstance().isNewStockPush()) {
            types.append(types.size(), 10);
        }
        if (AppConfig.getInstance().isInvestmentSecretaryPush()) {
            types.append(types.size(), 11);
        }
        if (AppConfig.getInstance().isTradingAssistantPush()) {
            types.append(types.size(), 12);
        }
        if (AppConfig.getInstance().isNewTipsPush()) {
            types.append(types.size(), 13);
        }
        if (AppConfig.getInstance().isSystemNewsPush()) {
            types.append(types.size(), 14);
        }
        int length = types.size();
        int[] typeArray = new int[length];
        for (int i = 0; i < length; i++) {
            typeArray[i] = types.get(i);
        }
        subRequest.writeIntArray(typeArray);
        // The current session token goes with the sub-packet. handleResponse stores the token that
        // comes back.
        request.addSubPacket(subRequest, 1, UserManager.getInstance().getSessionToken());
        RequestTask task = new RequestTask(request, RequestTask.RequestMode.BEFRORE_LOGIN);
        // Registering this screen as listener routes the reply to handleResponse.
        task.setResponseListener(this);
        NetworkManager.getInstance().sendRequest(task);
    }

    /**
     * Reads a leading byte, and only the value 2 goes on to read a sub code, two ignored ints and
     * a new session token. For sub code 521, an int greater than zero means a string array of JSON
     * bodies follows; they are stored and then regrouped. Otherwise an int code and a string are
     * read and logged.
     */
    @Override
    public void handleResponse(Request aRequest, Response aResponse) {
        super.handleResponse(aRequest, aResponse);
        if (aResponse instanceof PacketResponse) {
            PacketResponse.ResponseData data = ((PacketResponse) aResponse).getResponseData();
            if (data != null && data.data != null) {
                if (data.type == 3001) {
                    PacketReader reader = new PacketReader(data.data);
                    int responseCode;
                    try {
                        // Only this first read is guarded. If it fails, the reader is closed and
                        // the reply is dropped.
                        responseCode = reader.readByte();
                    } catch (Exception e) {
                        Functions.printException(e);
                        reader.close();
                        return;
                    }
                    if (responseCode == 2) {
                        int subCode = reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        // The token is replaced for any sub code, before the 521 check.
                        UserManager.getInstance().setSessionToken(reader.readBytes());
                        if (subCode == 521) {
                            int length = reader.readInt();
                            if (length > 0) {
                                String[] bodyArray = reader.readStringArray();
                                saveNewMessages(bodyArray);
                                refreshMessages();
                            } else {
                                Functions.logDebug("MessageListScreen", "521 error code:   " + reader.readInt() + "     message:    " + reader.readString());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses each body into a MessageItem and adds it only if its id isn't stored yet. The store
     * is reread for every body, so a repeated id later in the same array is also skipped. One
     * malformed body throws JSONException, which ends the loop and skips the bodies after it.
     */
    private void saveNewMessages(String[] bodyArray) {
        try {
            final DatabaseManager databaseManager = DatabaseManager.getInstance();
            final ActivityTracker messageManager = ActivityTracker.getInstance();
            for (String bodyString : bodyArray) {
                Functions.logDebug("MessageListScreen", "521 str: " + bodyString);
                JSONObject object = new JSONObject(bodyString);
                final ActivityTracker.MessageItem item = new ActivityTracker.MessageItem();
                // Only the low 24 bits of "md" are kept. For example, 0x100000005 becomes 5, and
                // this masked value is what the duplicate check compares.
                item.messageId = (int) (object.optLong("md") & 0x0000000000FFFFFFL);
                item.messageType = object.optInt("mt");
                item.messageSonType = object.optInt("mst");
                item.res = object.optString("res");
                item.ct = object.optString("ct");
                // "pt" is in seconds and item.pushTime is in milliseconds. For example, 90 becomes
                // 90000.
                item.pushTime = object.optLong("pt") * 1000;
                item.des = object.optString("des");
                item.exp = object.optString("exp");
                item.title = object.optString("title", "");
                // 1 is the value countUnread counts, so items fetched here show as unread until
                // their row is tapped.
                item.isRead = 1;
                boolean save = true;
                List<ActivityTracker.MessageItem> list = databaseManager.getPushAllList();
                databaseManager.closeDatabase();
                for (int i = 0; i < list.size(); i++) {
                    ActivityTracker.MessageItem messageItem = list.get(i);
                    if (messageItem.messageId == item.messageId) {
                        save = false;
                        break;
                    }
                }
                if (save) {
                    messageManager.addMessageItem(item, false);
                }
            }
        } catch (JSONException e) {
            Functions.printException(e);
        }
    }

    /**
     * Copies a generic item into the store for its kind, chosen by messageType. Each branch first
     * checks its own store for the same messageId. Non-empty exp is parsed as JSON, and invalid
     * JSON throws, which is caught here, so that item is skipped. Types not listed, such as 2, are
     * ignored.
     */
    public void saveMessage(ActivityTracker.MessageItem message) {
        JSONObject contentObject = null;
        int messageType = message.messageType;
        try {
            if (messageType == 0) {
                ActivityTracker.StockMessage stockMessage = new ActivityTracker.StockMessage();
                stockMessage.messageId = message.messageId;
                stockMessage.message = message.des;
                stockMessage.time = message.pushTime;
                if (message.exp != null && !message.exp.equals("")) {
                    contentObject = new JSONObject(message.exp);
                }
                if (contentObject != null) {
                    stockMessage.code = contentObject.optString("StkCode");
                    stockMessage.name = contentObject.optString("StkName");
                }
                boolean save = true;
                List<ActivityTracker.StockMessage> list = messageDatabase.getWarnPushList();
                messageDatabase.closeDatabase();
                for (int i = 0; i < list.size(); i++) {
                    ActivityTracker.StockMessage item = list.get(i);
                    if (item.messageId == stockMessage.messageId) {
                        save = false;
                        break;
                    }
                }
                if (save) {
                    messageManager.addStockMessage(stockMessage, false);
                }
            } else if (messageType == 1) {
                ActivityTracker.ExtraMessage extraMessage = new ActivityTracker.ExtraMessage();
                extraMessage.messageId = message.messageId;
                extraMessage.message = message.des;
                extraMessage.time = message.pushTime;
                if (message.exp != null && !message.exp.equals("")) {
                    contentObject = new JSONObject(message.exp);
                }
                if (contentObject != null) {
                    extraMessage.redirect = contentObject.optString("rt");
                    extraMessage.type = contentObject.optInt("ty");
                    extraMessage.url = contentObject.optString("url");
                    extraMessage.code = contentObject.optString("code");
                }
                // Type 1 items are stored as template kind 0, and duplicates are checked against
                // getPushTemplates(0).
                extraMessage.messageType = 0;
                boolean save = true;
                List<ActivityTracker.ExtraMessage> list = messageDatabase.getPushTemplates(0);
                messageDatabase.closeDatabase();
                for (int i = 0; i < list.size(); i++) {
                    ActivityTracker.ExtraMessage item = list.get(i);
                    if (item.messageId == extraMessage.messageId) {
                        save = false;
                        break;
                    }
                }
                if (save) {
                    messageManager.addExtraMessage(extraMessage, false);
                }
            } else if (messageType == 2) {
                ActivityTracker.PublicMessage publicMessage = new ActivityTracker.PublicMessage();
                publicMessage.messageId = message.messageId;
                publicMessage.message = message.des;
                publicMessage.pushTime = message.pushTime;
                if (message.exp != null && !message.exp.equals("")) {
                    contentObject = new JSONObject(message.exp);
                }
                if (contentObject != null) {
                    publicMessage.param = contentObject.optString("Url");
                }
                boolean save = true;
                List<ActivityTracker.PublicMessage> list = messageDatabase.getPublicPushList();
                messageDatabase.closeDatabase();
                for (int i = 0; i < list.size(); i++) {
                    ActivityTracker.PublicMessage item = list.get(i);
                    if (item.messageId == publicMessage.messageId) {
                        save = false;
                        break;
                    }
                }
                if (save) {
                    messageManager.addPublicMessage(publicMessage, false);
                }
            } else if (messageType == 3) {
                ActivityTracker.ExtraMessage extraMessage = new ActivityTracker.ExtraMessage();
                extraMessage.messageId = message.messageId;
                extraMessage.message = message.des;
                extraMessage.time = message.pushTime;
                if (message.exp != null && !message.exp.equals("")) {
                    contentObject = new JSONObject(message.exp);
                }
                if (contentObject != null) {
                    extraMessage.redirect = contentObject.optString("rt");
                    extraMessage.type = contentObject.optInt("ty");
                    extraMessage.url = contentObject.optString("url");
                    extraMessage.code = contentObject.optString("code");
                }
                // Type 3 uses the same fields as type 1 but is stored and checked under template
                // kind 3.
                extraMessage.messageType = 3;
                boolean save = true;
                List<ActivityTracker.ExtraMessage> list = messageDatabase.getPushTemplates(3);
                messageDatabase.closeDatabase();
                for (int i = 0; i < list.size(); i++) {
                    ActivityTracker.ExtraMessage item = list.get(i);
                    if (item.messageId == extraMessage.messageId) {
                        save = false;
                        break;
                    }
                }
                if (save) {
                    messageManager.addExtraMessage(extraMessage, false);
                }
            } else if (messageType == 6) {
                ActivityTracker.ExtraMessage extraMessage = new ActivityTracker.ExtraMessage();
                extraMessage.messageId = message.messageId;
                extraMessage.messageType = 6;
                extraMessage.message = message.des;
                extraMessage.time = message.pushTime;
                // For type 6, the sub type from "mst" is kept in the type field instead of reading
                // "ty".
                extraMessage.type = message.messageSonType;
                if (message.exp != null && !message.exp.equals("")) {
                    contentObject = new JSONObject(message.exp);
                }
                if (contentObject != null) {
                    extraMessage.url = contentObject.optString("URL");
                    extraMessage.code = contentObject.optString("Code");
                    String name = contentObject.optString("Name");
                    String strategy = contentObject.optString("Strategy");
                    String price = contentObject.optString("Price");
                    String content = contentObject.optString("Center");
                    long time = contentObject.optLong("Time");
                    // optString returns "" rather than null for a missing key, so once exp parses,
                    // the template is always filled. Missing name, strategy or price put empty
                    // text in place of {1} to {3}.
                    if (content != null) {
                        // Fill the template placeholders {0}..{3}
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        // "Time" is in seconds and becomes milliseconds. It is formatted as HH:mm
                        // in the default time zone.
                        Date date = new Date(time * 1000);
                        String timeString = simpleDateFormat.format(date);
                        content = content.replace("{0}", timeString);
                        if (name != null) {
                            content = content.replace("{1}", name);
                        }
                        if (strategy != null) {
                            content = content.replace("{2}", strategy);
                        }
                        content = content.replace("{3}", price);
                        extraMessage.message = content;
                    }
                }
                boolean save = true;
                List<ActivityTracker.ExtraMessage> list = messageDatabase.getPushTemplates(6);
                messageDatabase.closeDatabase();
                for (int i = 0; i < list.size(); i++) {
                    ActivityTracker.ExtraMessage item = list.get(i);
                    if (item.messageId == extraMessage.messageId) {
                        save = false;
                        break;
                    }
                }
                if (save) {
                    messageManager.addExtraMessage(extraMessage, false);
                }
            } else if (messageType == 10) {
                ActivityTracker.ExtraMessage extraMessage = new ActivityTracker.ExtraMessage();
                extraMessage.messageId = message.messageId;
                extraMessage.messageType = 10;
                extraMessage.message = message.des;
                extraMessage.time = message.pushTime;
                if (message.exp != null && !message.exp.equals("")) {
                    contentObject = new JSONObject(message.exp);
                }
                if (contentObject != null) {
                    extraMessage.redirect = contentObject.optString("rt");
                    extraMessage.type = contentObject.optInt("ty");
                    extraMessage.url = contentObject.optString("url");
                    // Type 10 takes its code from "StkCode", not "code" as in types 1 and 3.
                    extraMessage.code = contentObject.optString("StkCode");
                }
                extraMessage.messageType = 10;
                boolean save = true;
                List<ActivityTracker.ExtraMessage> list = messageDatabase.getPushTemplates(10);
                messageDatabase.closeDatabase();
                // Only the first 10 stored type-10 entries are compared, so a matching id further
                // down doesn't stop a save.
                for (int i = 0; i < list.size() && i < 10; i++) {
                    ActivityTracker.ExtraMessage item = list.get(i);
                    if (item.messageId == extraMessage.messageId) {
                        save = false;
                        break;
                    }
                }
                if (save) {
                    messageManager.addExtraMessage(extraMessage, false);
                }
            } else if (messageType == 11 || messageType == 12 || messageType == 13 || messageType == 14) {
                boolean save = true;
                // Types 11 to 14 are stored as the whole MessageItem through addPushNewsItem after
                // checking the per-type list.
                List<ActivityTracker.MessageItem> list = messageDatabase.getPushByType(messageType, 0, 0);
                for (int i = 0; i < list.size(); i++) {
                    ActivityTracker.MessageItem item = list.get(i);
                    if (item.messageId == message.messageId) {
                        save = false;
                        break;
                    }
                }
                if (save) {
                    messageManager.addPushNewsItem(message, false);
                }
            }
        } catch (JSONException e) {
            Functions.printException(e);
        }
    }

    @Override
    public void onMessageRead(byte type) {

    }

    /**
     * Any change reported by the tracker regroups everything; the type argument isn't used.
     */
    @Override
    public void onMessageChanged(byte type) {
        refreshMessages();
    }

    /**
     * In this class, an isRead value of 1 means unread. countUnread counts those, and
     * markMessagesRead sets them to 0.
     */
    private int countUnread(List<ActivityTracker.MessageItem> newList) {
        int unreadCount = 0;
        for (ActivityTracker.MessageItem item : newList) {
            if (item.isRead == 1) {
                unreadCount++;
            }
        }
        return unreadCount;
    }

    /**
     * Writes 0 for each message id and closes the database once after the whole list.
     */
    private void markMessagesRead(List<ActivityTracker.MessageItem> newList) {
        DatabaseManager db = DatabaseManager.getInstance();
        for (ActivityTracker.MessageItem item : newList) {
            db.updatePushAllRead(item.messageId, 0);
        }
        db.closeDatabase();
    }

    /**
     * The header tags the clicked view. Tag 0 closes the screen and tag 3 opens push settings;
     * other tags do nothing. Both paths return false.
     */
    @Override
    public boolean OnChildClick(View v) {
        int id = (Integer) v.getTag();
        if (id == 0) {
            this.finish();
        } else if (id == 3) {
            Bundle bundle = new Bundle();
            bundle.putString("name", getResources().getString(R.string.push_setting));
            startActivity(MessageSettingScreen.class, bundle);
        }
        return false;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    /**
     * The right header text is the push-settings label, and setting this screen as listener routes
     * its clicks to OnChildClick. The style value is passed through unchanged.
     */
    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 16424;
        config.rightText = getResources().getString(R.string.push_setting);
        config.title = title;
        config.listener = this;
    }

    /**
     * The header is redrawn explicitly for the new theme after the base class runs.
     */
    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        header.changeLookFace();
    }

    class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public MessageViewHolder createHolder(ViewGroup parent, int viewType) {
            return new MessageViewHolder(inflater.inflate(R.layout.message_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            // Shows no rows until refreshMessages has built at least one group.
            if (messageGroups == null) {
                return 0;
            } else {
                return messageGroups.size();
            }
        }

        /**
         * Item 0 of the group supplies the icon, title and time. When any item is unread, the text
         * is prefixed with the count. For example, 3 unread items give "[3条]" followed by the
         * first item's description.
         */
        public void bindHolder(MessageViewHolder holder, int position) {
            final List<ActivityTracker.MessageItem> newList = messageGroups.get(position);
            if (newList.size() > 0) {
                ActivityTracker.MessageItem firstItem = newList.get(0);
                final int type = firstItem.messageType;
                int iconRes = MessageUtils.getIconRes(type);
                holder.icon.setImageResource(iconRes);
                final String title = MessageUtils.getTypeTitle(type);
                int unreadCount = countUnread(newList);
                if (unreadCount > 0) {
                    holder.redDot.setVisibility(View.VISIBLE);
                    holder.infoView.setText("[" + unreadCount + "条]" + firstItem.des);
                } else {
                    holder.redDot.setVisibility(View.GONE);
                    holder.infoView.setText(firstItem.des);
                }
                holder.nameView.setText(title);
                holder.timeView.setText(MessageUtils.formatTimeAgo(firstItem.pushTime));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Messages are marked read before the detail screen opens. Types 11 to 14
                        // open PushNewsScreen and 0, 1 and 10 open MessageWarnNewsScreen. Other
                        // types, such as 3 or 6, open nothing but still reload.
                        markMessagesRead(newList);
                        Bundle bundle = new Bundle();
                        bundle.putString("name", title);
                        bundle.putInt("type", type);
                        if (type == 11 || type == 12 || type == 13 || type == 14) {
                            startActivity(PushNewsScreen.class, bundle);
                        } else if (type == 0 || type == 1 || type == 10) {
                            startActivity(MessageWarnNewsScreen.class, bundle);
                        }
                        // msgType is switched to the tapped type so that the queued stateOne load
                        // fetches that kind.
                        msgType = (byte) type;
                        handler.sendEmptyMessage(MessageListScreen.this.stateOne);
                    }
                });
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Caches the row's views once, so binding doesn't repeat findViewById.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private ImageView redDot;
        private TextView nameView;
        private TextView infoView;
        private TextView timeView;

        private MessageViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon_iv);
            redDot = (ImageView) view.findViewById(R.id.news_red);
            nameView = (TextView) view.findViewById(R.id.name_tv);
            infoView = (TextView) view.findViewById(R.id.info_tv);
            timeView = (TextView) view.findViewById(R.id.time_tv);
        }
    }
}
