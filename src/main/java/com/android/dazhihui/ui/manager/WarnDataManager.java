package com.android.dazhihui.ui.manager;

import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.model.stock.WarningItem;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The price warnings the user has set, as the quote server keeps them: refresh() asks for them
 * (3001 wrapping 341: user name; reply int count, then one JSON text per warning) and calls the
 * listener once they have come.
 */
public class WarnDataManager implements ResponseListener {
    private static WarnDataManager instance;
    private List<WarningItem> warnList = new ArrayList<WarningItem>();
    private Runnable listener;

    public static synchronized WarnDataManager getInstance() {
        if (instance == null) {
            instance = new WarnDataManager();
        }
        return instance;
    }

    /** The warnings of the last answer, in the server's order. */
    public List<WarningItem> getWarnList() {
        return warnList;
    }

    /** Asks the server for the warnings; listener (may be null) runs when they have come. */
    public void refresh(Runnable listener) {
        this.listener = listener;
        RequestPacket packet = new RequestPacket(3001);
        packet.writeByte(2);
        RequestPacket sub = new RequestPacket(341);
        sub.writeString(UserManager.getInstance().getUserName());
        packet.addSubPacket(sub, 1, UserManager.getInstance().getSessionToken());
        RequestTask task = new RequestTask(packet);
        task.setResponseListener(this);
        NetworkManager.getInstance().sendRequest(task);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        if (!(response instanceof PacketResponse)) {
            return;
        }
        PacketResponse.ResponseData data = ((PacketResponse) response).getResponseData();
        if (data == null || data.type != 3001 || data.data == null) {
            return;
        }
        PacketReader reader = new PacketReader(data.data);
        if (reader.readByte() != 2 || reader.readInt() != 341) {
            return;
        }
        reader.readInt();
        reader.readInt();
        UserManager.getInstance().setSessionToken(reader.readBytes());
        List<WarningItem> list = new ArrayList<WarningItem>();
        int count = reader.readInt();
        Gson gson = new Gson();
        for (int i = 0; i < count; i++) {
            try {
                list.add(gson.fromJson(reader.readString(), WarningItem.class));
            } catch (RuntimeException e) {
                Functions.printException(e);
            }
        }
        warnList = list;
        Runnable r = listener;
        listener = null;
        if (r != null) {
            r.run();
        }
    }

    @Override
    public void netException(Request request, Exception ex) {
    }

    @Override
    public void handleTimeout(Request request) {
    }
}
