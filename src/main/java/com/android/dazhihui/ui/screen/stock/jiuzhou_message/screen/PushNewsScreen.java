/*
 * Lists push messages of one category, chosen by the "type" extra (codes 11 to 14 in the
 * setupAdapter cases). It first shows the messages cached by DatabaseManager, then sends a 518
 * sub-packet inside a 3001 request. New messages whose id has not been seen are appended, stored
 * in the database, and the list is resorted by push time with the newest at the bottom. After a
 * response, a network error or a timeout, every listed message is written back with isRead set to
 * 0 on a background thread. PushHandler carries the refresh and mark-read steps and holds the
 * screen only weakly.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.AppInfo;
import com.android.dazhihui.R;
import com.android.dazhihui.TokenManager;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.push.ActivityTracker.MessageItem;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter.NewTipsAdapter;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter.InvestmentSecretaryAdapter;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter.SystemNewsAdapter;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter.SystemMessageAdapter;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息系统--推送消息列表界面(投资小秘书、交易助手、打新贴士、系统消息)
 */
public class PushNewsScreen extends BaseActivity implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {
    /**
     * 按时间升序排列
     */
    private static final Comparator sortComparator = new Comparator() {
        @Override
        public int compare(Object first, Object second) {
            return this.compareItems((MessageItem) first, (MessageItem) second);
        }

        public int compareItems(MessageItem first, MessageItem second) {
            // Long.compare orders equal times as 0, and Collections.sort is stable, so messages
            // with the same push time keep their insertion order.
            return Long.compare(first.pushTime, second.pushTime);
        }
    };
    private final DatabaseManager newsDatabase = DatabaseManager.getInstance();
    /**
     * The single list backing whichever adapter setupAdapter creates. Cached and received messages
     * are appended to it, and it is sorted in place.
     */
    private final List<MessageItem> newsList = new ArrayList<>();
    private DzhHeader header;
    private String title;
    private PushHandler handler;

    private RelativeLayout noNewsLayout;
    private RecyclerView recyclerView;

    /**
     * Only the adapter matching type is created and the other three stay null; refreshList uses
     * the same switch to reach the one that exists.
     */
    private SystemMessageAdapter tradeAdapter;
    private InvestmentSecretaryAdapter secretaryAdapter;
    private SystemNewsAdapter systemNewsAdapter;
    private NewTipsAdapter newTipsAdapter;

    /**
     * Maps a running index (0, 1, 2, ...) to a message id. It is created by whichever of
     * recordSeenIds or parseNews runs first.
     */
    private SparseIntArray seenIds;
    /**
     * Stays 0 when extras are missing; setupAdapter and refreshList act only on 11 to 14.
     */
    private int type;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.system_news_layout);
         readExtras();
        findViews();
        setupView();
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("name", getResources().getString(R.string.message));
            type = bundle.getInt("type");
        }
    }

    private void findViews() {
        header = (DzhHeader) findViewById(R.id.dzhHeader);
        noNewsLayout = (RelativeLayout) findViewById(R.id.no_news_rl);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

    }

    private void setupView() {
        header.setup(this, this);
        setupAdapter();
        // The handler must exist before loadCachedNews, which posts REFRESH_LIST to it. The
        // request goes out after the cached list has been queued for display.
        handler = new PushHandler(this);
        loadCachedNews();
        requestNews();
    }

    private void setupAdapter() {
        recyclerView.setItemViewCacheSize(5);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        switch (type) {
            case 11: // 投资小秘书
                secretaryAdapter = new InvestmentSecretaryAdapter(this, newsList);
                recyclerView.setAdapter(secretaryAdapter);
                break;
            case 12: // 交易助手
                tradeAdapter = new SystemMessageAdapter(this, newsList);
                recyclerView.setAdapter(tradeAdapter);
                break;
            case 13: // 打新贴士
                newTipsAdapter = new NewTipsAdapter(this, newsList);
                recyclerView.setAdapter(newTipsAdapter);
                break;
            case 14: // 系统消息
                systemNewsAdapter = new SystemNewsAdapter(this, newsList);
                recyclerView.setAdapter(systemNewsAdapter);
                break;
        }

    }

    private void refreshList() {
        // With nothing to show, the empty-state layout replaces the list and no adapter is
        // touched.
        if (newsList == null || newsList.size() == 0) {
            noNewsLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noNewsLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Sorts by ascending push time, so times 3000, 1000, 2000 become 1000, 2000, 3000 and
            // the scroll below lands on the newest.
            Collections.sort(newsList, sortComparator);
            switch (type) {
                case 11:
                    secretaryAdapter.setItems(newsList);
                    secretaryAdapter.notifyDataSetChanged();
                    break;
                case 12:
                    tradeAdapter.setItems(newsList);
                    tradeAdapter.notifyDataSetChanged();
                    break;
                case 13:
                    newTipsAdapter.setItems(newsList);
                    newTipsAdapter.notifyDataSetChanged();
                    break;
                case 14:
                    systemNewsAdapter.setItems(newsList);
                    systemNewsAdapter.notifyDataSetChanged();
                    break;
            }
            recyclerView.scrollToPosition(newsList.size() - 1);
        }
    }

    /**
     * Runs on the thread PushHandler starts. It sets isRead to 0 on each listed item and writes
     * every item through updatePushReadByType whether or not it changed, then closes the database.
     */
    private void markAllRead() {
        List<MessageItem> tmp = newsList;
        int size = tmp.size();
        for (int i = 0; i < size; ++i) {
            MessageItem item = tmp.get(i);
            if (item.isRead != 0) {
                item.isRead = 0;
            }
            newsDatabase.updatePushReadByType(item);
        }
        newsDatabase.closeDatabase();
    }

    private void loadCachedNews() {
        List<MessageItem> cachedNews = newsDatabase.getPushByType(type, 0, 0);
        // Only a non-empty cache triggers a refresh; otherwise the list waits for the response.
        if (cachedNews.size() > 0) {
            newsList.addAll(cachedNews);
            recordSeenIds(cachedNews);
            handler.sendEmptyMessage(PushHandler.REFRESH_LIST);
        }
    }

    private void recordSeenIds(List<MessageItem> cachedNews) {
        if (seenIds == null) {
            seenIds = new SparseIntArray(100);
        }
        int size = cachedNews.size();
        for (int i = 0; i < size; i++) {
            // Keys are positions 0 to n-1, so cached ids 7 and 9 are stored as 0→7 and 1→9.
            // parseNews continues the numbering from size().
            seenIds.append(i, cachedNews.get(i).messageId);
        }
    }

    /**
     * Scans keys 0 to size()-1, which depends on the contiguous keys written by recordSeenIds and
     * parseNews. With ids 7 and 9 recorded, a message with id 9 returns true.
     */
    private boolean isSeen(MessageItem item) {
        for (int i = 0; i < seenIds.size(); i++) {
            if (seenIds.get(i) == item.messageId) {
                return true;
            }
        }
        return false;
    }

    private void requestNews() {
        // The sub-packet fields go in this order: user name, token, platform type byte, app
        // version, message type, the ints 0 and 100, then byte 1. The current session token is
        // attached when the sub-packet is added.
        RequestPacket reqPack = new RequestPacket(3001);
        reqPack.writeByte(2);
        RequestPacket dataPack = new RequestPacket(518);
        dataPack.writeString(UserManager.getInstance().getUserName());
        dataPack.writeString(TokenManager.getInstance().getToken());
        dataPack.writeByte(AppConfig.getInstance().getPlatformType());
        dataPack.writeString(AppInfo.getInstance().getVersion());
        dataPack.writeInt(type);
        dataPack.writeInt(0);
        dataPack.writeInt(100);
        dataPack.writeByte(1);
        reqPack.addSubPacket(dataPack, 1, UserManager.getInstance().getSessionToken());
        RequestTask requestTask = new RequestTask(reqPack, RequestTask.RequestMode.BEFRORE_LOGIN);
        // Registered before sending, so the reply, error or timeout reaches the overrides below.
        registRequestListener(requestTask);
        sendRequest(requestTask);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        if (response instanceof PacketResponse) {
            PacketResponse.ResponseData data = ((PacketResponse) response).getResponseData();

            if (data != null && data.data != null && data.type == 3001) {
                PacketReader reader = new PacketReader(data.data);
                // Reply layout: a byte that must be 2, the sub-packet type, two skipped ints, then
                // new session bytes stored in UserManager. For 518 this is followed by a count and
                // a string array of JSON messages.
                if (reader.readByte() == 2) {
                    int subType = reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    UserManager.getInstance().setSessionToken(reader.readBytes());
                    if (subType == 518) {
                        // A zero count skips parsing, but refreshList and the mark-read pass still
                        // run on the cached items.
                        if (reader.readInt() > 0) {
                            this.parseNews(reader.readStringArray());
                        }
                        this.refreshList();
                        this.handler.sendEmptyMessage(PushHandler.MARK_ALL_READ);
                    }
                }
            }
        }
    }

    private void parseNews(String[] strs) {
        // 本地无缓存消息时尚未创建
        if (seenIds == null) {
            seenIds = new SparseIntArray(100);
        }
        try {
            for (String str : strs) {
                Functions.logDebug("PushNewsScreen", "518 str: " + str);
                JSONObject ex = new JSONObject(str);
                // 只取低 24 位作为消息 id
                long id = ex.optLong("md") & 16777215L;
                int nType = ex.optInt("mt");
                // Messages of any of the four push types are accepted, whatever this screen's own
                // type is.
                if (nType == 11 || nType == 12 || nType == 13 || nType == 14) {
                    MessageItem item = new MessageItem();
                    // The masked id always fits in an int; for example, md 0x1000005 becomes 5.
                    // Two messages that differ only above bit 23 share an id, and the later one
                    // counts as seen.
                    item.messageId = (int) id;
                    item.res = ex.optString("res");
                    item.des = ex.optString("des");
                    // pt is in seconds and is stored in milliseconds, so 90 becomes 90000, which
                    // is the value the comparator orders.
                    item.pushTime = ex.optLong("pt") * 1000L;
                    item.exp = ex.optString("exp");
                    item.messageType = nType;
                    item.title = ex.optString("title", "");
                    item.isRead = 0;
                    // An unseen message is appended, recorded under the next index and inserted
                    // into the database, so an id repeated within one reply is kept only once.
                    if (!isSeen(item)) {
                        newsList.add(item);
                        seenIds.append(seenIds.size(), item.messageId);
                        newsDatabase.insertPushByType(item);
                    }
                }
            }
            // Reached only after the whole loop; a JSON error jumps to the catch and leaves the
            // messages parsed before it in the list.
            newsDatabase.closeDatabase();
        } catch (Exception ex) {
            Functions.printException(ex);
        }
    }

    @Override
    public void netException(Request request, Exception exception) {
        super.netException(request, exception);
        // Even without a reply, the cached items already listed are marked read; handleTimeout
        // does the same.
        handler.sendEmptyMessage(PushHandler.MARK_ALL_READ);
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        handler.sendEmptyMessage(PushHandler.MARK_ALL_READ);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = title;
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        header = dzhHeader;
    }

    @Override
    public boolean OnChildClick(View view) {
        if ((int) view.getTag() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        header.changeLookFace();
    }

    /**
     * Static, with a weak reference to the screen, so queued messages do not keep the activity
     * itself reachable.
     */
    private static class PushHandler extends Handler {
        static final int REFRESH_LIST = 0;
        static final int MARK_ALL_READ = 1;

        private WeakReference<PushNewsScreen> screenRef;

        private PushHandler(PushNewsScreen screen) {
            screenRef = new WeakReference<PushNewsScreen>(screen);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // REFRESH_LIST runs refreshList on the handler's own thread, where the views are
            // changed. MARK_ALL_READ starts a new thread for each message, keeping the database
            // writes off that thread.
            switch (msg.what) {
                case REFRESH_LIST:
                    screenRef.get().refreshList();
                    break;
                case MARK_ALL_READ:
                    new Thread() {
                        @Override
                        public void run() {
                            screenRef.get().markAllRead();
                        }
                    }.start();
                    break;
            }
        }
    }
}
