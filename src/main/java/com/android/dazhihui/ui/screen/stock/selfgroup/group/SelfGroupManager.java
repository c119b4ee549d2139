/*
 * Keeps a user's stock groups consistent across a server, a local group cache and the local
 * self-stock list. Each group request is a JSON body inside a packet of type 3003 with a numeric
 * sub-id, and the GroupCallback travels in the task tag. handleResponse hands that callback an
 * error message through onSuccess, or parsed data through onFailure. loadGroups fetches the group
 * list and then each group's codes, merges them with the cache, stores the result and broadcasts.
 * Edits change the in-memory group and the cache first, then push to the server and reload the
 * groups field from the cache. requestQuotes, handleResponse and requestCapitalStocks form a
 * separate chain that builds the held-stock list.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.group;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.data.cache.SelfGroupCache;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfGroupManager implements ResponseListener {
    private int pendingCount;
    /**
     * Shared group state. It is null until loaded and is replaced as a whole by reloadGroups (from
     * the cache) or by a finished merge in loadGroups. Most queries fall back to
     * SelfSelectedStockManager while it is null or empty.
     */
    private volatile List<GroupList.GroupInfo> groups;
    /**
     * Set true only when loadGroups reports a finished merge through onFailure. Error paths leave
     * it false, so a later ensureSynced call tries again.
     */
    private boolean synced = false;

    /**
     * Runs once, on the first getInstance call. It fills groups from the cache only when
     * UserManager reports a login.
     */
    private SelfGroupManager() {
        if (UserManager.getInstance().isLogin()) {
            reloadGroups();
        }
    }

    /**
     * The holder class is initialised on first access, so the single instance is built lazily,
     * exactly once.
     */
    private static class InstanceHolder {
        private static final SelfGroupManager instance = new SelfGroupManager();
    }
    /**
     * Starts a full server sync at most until one succeeds. The gate is UserManager's login, while
     * the request itself is gated again by isLoggedIn, which reads TradeSettings. Calls made
     * before the first load finishes can each start another load.
     */
    public  void ensureSynced() {
        if(!UserManager.getInstance().isLogin()){
            return;
        }
        if (synced) {
            return;
        }
        loadGroups(new GroupCallback() {
            @Override
            public void onFailure(Object data) {
                synced = true;
            }
        });
    }

    /** Whether the shown self-stock group holds no stock (nothing to edit). */
    public boolean isEmpty() {
        return com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.getInstance().getSelfStockVectorSize() == 0;
    }

    /**
     * Returns the live shared list, not a copy. It may be null.
     */
    public List<GroupList.GroupInfo> getGroups(){
        return groups;
    }
    /**
     * Called by reset after the cache is cleared but before reloadGroups, so it still iterates the
     * old in-memory groups. The server requests run asynchronously, and their replies are handled
     * by plain GroupCallback instances.
     */
    private void syncAllGroups() {
        if(groups==null||groups.isEmpty()){
            return ;
        }
        // the first group is emptied on the server, all others are deleted
        for (int i = 0;i<groups.size();i++) {
            GroupList.GroupInfo groupInfo=groups.get(i);
            if(i==0) {
                groupInfo.setStockCodes(new ArrayList<String>());
                // Action 2 makes sendStocksUpdate send the whole, now empty, code list rather than
                // a single code.
                sendStocksUpdate(groupInfo, null, 2, new GroupCallback());
            }else{
                deleteGroup(new GroupCallback(), groupInfo);
            }

        }
    }

    public static SelfGroupManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * True for a null list, an empty list or a single group. It is false only when two or more
     * groups are loaded.
     */
    public boolean isSingleGroup(){
        return groups != null? groups.size() > 1 ? false :true:true;
    }
    /**
     * Without groups, the answer comes from the local self-stock list. Otherwise a code in any
     * group counts, and groups with null code lists are skipped.
     */
    public boolean containsStock(String code){
        if (groups == null || groups.isEmpty()) {
            return SelfSelectedStockManager.getInstance().containsSelfStock(code);
        }

        for (GroupList.GroupInfo groupInfo: groups){
            if(groupInfo.getStockCodes()!=null&& groupInfo.getStockCodes().contains(code)){
                return true;
            }

        }
        return false;
    }

    /**
     * Falls back to the local self-stock list in three cases: no groups, no group matching the
     * stored selection, or a selected group whose code list is null.
     */
    public boolean containsStockInSelectedGroup(String code){
        if (groups == null || groups.isEmpty()) {
            return SelfSelectedStockManager.getInstance().containsSelfStock(code);
        }
        GroupList.GroupInfo groupInfo=getSelectedGroup();
        if(groupInfo!=null&&groupInfo.getStockCodes()!=null){
            return groupInfo.getStockCodes().contains(code);
        }
        return SelfSelectedStockManager.getInstance().containsSelfStock(code);
    }
    /**
     * With no groups, only the local list changes and no server request is made. Otherwise the
     * stock goes to the selected group, or to the first group when the stored selection matches
     * none, as action 0.
     */
    public void addStock(String code, String name) {
        if (groups == null || groups.isEmpty()) {
            SelfSelectedStockManager.getInstance().addSelfStock(code, name);
            return;
        }
        GroupList.GroupInfo selectedGroup = getSelectedGroup();
        modifyGroupStock(0, code, name, null ,selectedGroup != null ? selectedGroup : groups.get(0));
    }
    /**
     * The limit of 100 is checked only in the single-group case. It matches the cap mergeGroups
     * applies to each group.
     */
    public boolean  isGroupFull(){
        return groups != null && groups.size()==1 && groups.get(0).getStockCodes()!=null && groups.get(0).getStockCodes().size()>=100;
    }
    /**
     * Mirrors addStock with action 1. The empty name is never used on the remove path.
     */
    public void removeStock(String code) {
        if (groups == null || groups.isEmpty()) {
            SelfSelectedStockManager.getInstance().removeSelfStock(code);
            return;
        }
        GroupList.GroupInfo selectedGroup = getSelectedGroup();
        modifyGroupStock(1, code, "", null,selectedGroup != null ? selectedGroup : groups.get(0));
    }

    /**
     * The preference holds a group's create time as a string. A missing tag is read as "0", which
     * matches a group whose create time is 0, such as the default from getGroupsOrDefault. The
     * capital tag never matches a create time, so it yields null.
     */
    public GroupList.GroupInfo getSelectedGroup() {
        String tag = PreferenceStore.getInstance(DzhApplication.getInstance()).getString("SELF_GROUP_SELECTED_ID_TAG");
        if (tag == null) {
            tag = "0";
        }
        if(groups!=null) {
            for (GroupList.GroupInfo groupInfo : groups) {
                if(tag.equals(String.valueOf(groupInfo.getCreateTime()))){
                    return groupInfo;
                }
            }
        }
        return null;
    }
    /**
     * Action 0 adds and action 1 removes. Any other action only saves and reloads. The local
     * self-stock list and the cache change before the server is asked. groupInfo must be non-null,
     * and for action 1 groups must be non-null because it is iterated. The callback gets server
     * messages through onSuccess and the Integer result code through onFailure.
     */
    public void modifyGroupStock(int action, final String code, final String name, final GroupCallback callback, final GroupList.GroupInfo groupInfo) {
        if (groupInfo.getStockCodes() == null) {
            groupInfo.setStockCodes(new ArrayList<String>());
        }
        switch (action){
            case 0:
                if(!groupInfo.getStockCodes().contains(code)) {
                    // Inserting at index 0 puts the newest code first. The contains check keeps
                    // the group free of duplicates.
                    groupInfo.getStockCodes().add(0, code);
                }
                // The local add and broadcast run even when the group already held the code.
                SelfSelectedStockManager.getInstance().addSelfStock(code, name);
                SelfSelectedStockManager.getInstance().sendSelfStockAddOrDelBroadCast();
                break;
            case 1:
                groupInfo.getStockCodes().remove(code);
                boolean containsInOtherGroups = false;
                // Groups are told apart by create time. A code leaves the local list only when no
                // other group still lists it: removing "A" from group 5 while group 9 lists "A"
                // leaves the local entry in place.
                for (GroupList.GroupInfo groupInfo2: groups){
                    // skip the group being edited
                    if(groupInfo2.getCreateTime() == groupInfo.getCreateTime()){
                        continue;
                    }else if(groupInfo2.getStockCodes()!=null&& groupInfo2.getStockCodes().contains(code)){
                        containsInOtherGroups=true;
                        break;
                    }
                }
                if(!containsInOtherGroups) {
                    SelfSelectedStockManager.getInstance().removeSelfStock(code);
                    SelfSelectedStockManager.getInstance().sendSelfStockAddOrDelBroadCast();
                }
                break;
        }
        // The edit is cached before any network call, so it stays local even when isLoggedIn fails
        // and nothing is sent.
        SelfGroupCache.getInstance().saveGroup(groupInfo);
        // When not logged in, isLoggedIn calls callback.onStart (if callback is non-null) and no
        // request is sent, but the cache reload below still runs.
        if (isLoggedIn(callback)) {

            sendStocksUpdate(groupInfo, code, action, new GroupCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleError((String) result);
                }

                @Override
                public void onFailure(Object data) {
                    handleJson((JSONObject) data);
                }

                public void handleError(String msgString) {
                    if (callback != null) {
                        callback.onSuccess(msgString);
                    }
                }

                public void handleJson(JSONObject jsonObject) {
                    if (jsonObject == null) {
                        return;
                    }
                    try {
                        int resultCode = jsonObject.getInt("Code");
                        switch (resultCode) {
                            case 0:
                            case 2:
                                // GrpVer becomes the group's update time, which sendStocksUpdate
                                // sends back as GrpVer on the next push.
                                long GrpVer = jsonObject.getLong("GrpVer");
                                groupInfo.setUpdateTime(GrpVer);
                                SelfGroupCache.getInstance().saveGroup(groupInfo);
                                break;
                            case 6:
                                // Code 6 takes the code out of the group again, and out of the
                                // local list unless another group holds it. The cache is not saved
                                // here, so the reload below restores the cached state that still
                                // includes the code.
                                groupInfo.getStockCodes().remove(code);
                                boolean containsInOtherGroups = false;
                                for (GroupList.GroupInfo groupInfo2 : groups) {
                                    // skip the group being edited
                                    if (groupInfo2.getCreateTime() == groupInfo.getCreateTime()) {
                                        continue;
                                    } else if (groupInfo2.getStockCodes() != null && groupInfo2.getStockCodes().contains(code)) {
                                        containsInOtherGroups = true;
                                        break;
                                    }
                                }
                                if (!containsInOtherGroups) {
                                    SelfSelectedStockManager.getInstance().removeSelfStock(code);
                                }
                                break;
                        }
                        if (callback != null) {
                            // Unlike the other group methods, the callback here receives the
                            // numeric result code, not a message.
                            callback.onFailure(resultCode);
                        }
                        reloadGroups();
                    } catch (JSONException e) {
                        Functions.printException(e);
                    }

                }

            });
        }
        // Reloads right after sending, before any reply, so listeners see the cached edit at once.
        // This replaces groups with freshly loaded objects, while the reply handler keeps working
        // on the old groupInfo.
        reloadGroups();
    }

    /**
     * The caller must already have shortened groupInfo's code list. selectedInGroup is the list
     * before the change, and the removed codes are the difference. For example, selectedInGroup
     * [A,B,C] with the group now at [A] gives [B,C]. groupInfo's code list must be non-null,
     * because removeAll rejects null.
     */
    public void removeStocksFromGroup(final GroupCallback callback, final List<String> selectedInGroup, final GroupList.GroupInfo groupInfo) {
        SelfGroupCache.getInstance().saveGroup(groupInfo);
        List<String> toBeRemovedList=new ArrayList<>();
        toBeRemovedList.addAll(selectedInGroup);
        toBeRemovedList.removeAll(groupInfo.getStockCodes());
        if(groups!=null){
            for (String code:toBeRemovedList){
                boolean containsInOtherGroups = false;
                for (GroupList.GroupInfo groupInfo2 : groups) {
                    // skip the group being edited
                    if (groupInfo2.getCreateTime() == groupInfo.getCreateTime()) {
                        continue;
                    } else if (groupInfo2.getStockCodes() != null && groupInfo2.getStockCodes().contains(code)) {
                        containsInOtherGroups = true;
                        break;
                    }
                }
                // A removed code leaves the local self-stock list only if no other group, matched
                // by create time, still lists it.
                if (!containsInOtherGroups) {
                    SelfSelectedStockManager.getInstance().removeSelfStock(code);
                }

            }
        }
        if (isLoggedIn(callback)) {
            // The whole remaining list is pushed (action 2), so the server's copy is replaced
            // rather than edited code by code.
            sendStocksUpdate(groupInfo, null, 2, new GroupCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleError((String) result);
                }

                @Override
                public void onFailure(Object data) {
                    handleJson((JSONObject) data);
                }

                public void handleError(String msgString) {
                    if (callback != null) {
                        callback.onSuccess(msgString);
                    }
                }

                public void handleJson(JSONObject jsonObject) {
                    // The callback is told the request finished before the reply is checked,
                    // including when the reply could not be parsed.
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                    if (jsonObject == null) {
                        return;
                    }
                    try {
                        int code = jsonObject.getInt("Code");
                        if (code == 0) {
                            long GrpVer = jsonObject.getLong("GrpVer");
                            groupInfo.setUpdateTime(GrpVer);
                            SelfGroupCache.getInstance().saveGroup(groupInfo);

                        }
                        // Reloads whatever the result code was. Only code 0 stores the new version
                        // first.
                        reloadGroups();

                    } catch (JSONException e) {
                        Functions.printException(e);
                    }

                }
            });
        }else {
            // Offline, the cache saved at the top is the only record of the change.
            reloadGroups();
        }
    }
    /**
     * Sends sub-request 204 with GrpID and NewGrpName. callback is dereferenced without a null
     * check, so it must be non-null. Any network error message is replaced with a fixed text
     * before reaching the caller.
     */
    public void renameGroup(final GroupCallback callback, final long groupId, final String groupName) {
        if (isLoggedIn(callback)) {
            try {
                sendRequest(204, newJson().put("GrpID", groupId).put("NewGrpName", groupName).toString(), new GroupCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleError((String) result);
                    }

                    @Override
                    public void onFailure(Object data) {
                        handleJson((JSONObject) data);
                    }

                    public void handleError(String msgString) {
                        callback.onSuccess("请求失败！");
                    }

                    public void handleJson(JSONObject jsonObject) {
                        if (jsonObject == null) {
                            callback.onSuccess("修改分组名称失败!");
                            return;
                        }
                        try {
                            int code = jsonObject.getInt("Code");
                            // Only code 0 renames the cached group and reloads. Codes 3 and 4 also
                            // answer through onFailure but with their own fixed texts, and every
                            // other code answers through onSuccess.
                            if (code == 0) {
                                SelfGroupCache.getInstance().renameGroup(groupId,groupName);
                                reloadGroups();
                                callback.onFailure("修改分组名称成功！");
                            } else if (code == 3) {
                                callback.onFailure("分组名称不合法！");
                            } else if (code == 4) {
                                callback.onFailure("分组名称已存在！");
                            } else {
                                callback.onSuccess("修改分组名称失败!");
                            }

                        } catch (JSONException e) {
                            Functions.printException(e);
                        }

                    }

                }, null);
            } catch (JSONException e) {
                Functions.printException(e);
            }

        }
    }

    /**
     * Sends sub-request 203, using the create time as GrpID. callback must be non-null. The local
     * cleanup waits for a code 0 reply, so a failed delete leaves the cache and the local list
     * untouched.
     */
    public void deleteGroup(final GroupCallback callback, final GroupList.GroupInfo groupInfo) {
        if (isLoggedIn(callback)) {
            try {
                sendRequest(203, newJson().put("GrpID",groupInfo.getCreateTime()).toString(), new GroupCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleError((String) result);
                    }

                    @Override
                    public void onFailure(Object data) {
                        handleJson((JSONObject) data);
                    }

                    public void handleError(String msgString) {
                        callback.onSuccess("请求失败！");
                    }

                    public void handleJson(JSONObject jsonObject) {
                        if (jsonObject == null) {
                            callback.onSuccess("删除分组失败!");
                            return;
                        }
                        try {
                            int code = jsonObject.getInt("Code");
                            if (code == 0) {
                                if (groupInfo.getStockCodes() != null) {
                                    // Each code of the deleted group leaves the local self-stock
                                    // list unless another group still lists it. groups must be
                                    // non-null here.
                                    for (String code2:groupInfo.getStockCodes()) {
                                        boolean containsInOtherGroups = false;
                                        for (GroupList.GroupInfo groupInfo2 : groups) {
                                            // skip the group being deleted
                                            if (groupInfo2.getCreateTime() == groupInfo.getCreateTime()) {
                                                continue;
                                            } else if (groupInfo2.getStockCodes() != null && groupInfo2.getStockCodes().contains(code2)) {
                                                containsInOtherGroups = true;
                                                break;
                                            }
                                        }
                                        if (!containsInOtherGroups) {
                                            SelfSelectedStockManager.getInstance().removeSelfStock(code2);
                                        }
                                    }
                                }
                                // The cache is changed only after the local list, and the reload
                                // then drops the group from the groups field.
                                SelfGroupCache.getInstance().deleteGroup(groupInfo.getCreateTime());
                                reloadGroups();
                                callback.onFailure("删除分组成功！");
                            } else {
                                callback.onSuccess("删除分组失败!");
                            }

                        } catch (JSONException e) {
                            Functions.printException(e);
                        }

                    }

                }, null);
            } catch (JSONException e) {
                Functions.printException(e);
            }

        }

    }

    /**
     * Sends sub-request 202 with GrpName. Msg is read before Code is checked, so a reply without
     * Msg throws and no callback runs. Codes other than 0, -1, 3, 4 and 5 also get no callback.
     */
    public void addGroup(final GroupCallback callback, final String groupName) {
        if (isLoggedIn(callback)) {
            try {
                sendRequest(202, newJson().put("GrpName", groupName).toString(), new GroupCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleError((String) result);
                    }

                    @Override
                    public void onFailure(Object data) {
                        handleJson((JSONObject) data);
                    }

                    public void handleError(String msgString) {
                        callback.onSuccess("请求失败！");
                    }

                    public void handleJson(JSONObject jsonObject) {
                        if (jsonObject == null) {
                            callback.onSuccess("添加分组失败!");
                            return;
                        }
                        try {
                            int code = jsonObject.getInt("Code");
                            String msg=jsonObject.getString("Msg");
                            if (code == 0) {
                                // The new group's create time is the server's GrpID and its update
                                // time is GrpVer. The note holds the user name, like the notes
                                // handleResponse sets on listed groups.
                                GroupList.GroupInfo groupInfo = new GroupList.GroupInfo();
                                long GrpID = jsonObject.getLong("GrpID");
                                long GrpVer = jsonObject.getLong("GrpVer");
                                groupInfo.setCreateTime(GrpID);
                                groupInfo.setUpdateTime(GrpVer);
                                groupInfo.setName(groupName);
                                groupInfo.setNote(getUserName());

                                SelfGroupCache.getInstance().addGroup(groupInfo);
                                reloadGroups();
                                callback.onFailure(msg);
                            } else if (code == -1) {
                                callback.onSuccess("添加分组失败!");
                            } else if (code == 3) {
                                callback.onSuccess("组名不合法!");
                            } else if (code == 4) {
                                callback.onSuccess("组名已存在!");
                            } else if (code == 5) {
                                // Code 5 is passed through as the string "5", so the caller can
                                // tell it apart from the fixed failure texts.
                                callback.onSuccess("5");
                            }
                        } catch (JSONException e) {
                            Functions.printException(e);
                        }

                    }

                }, null);
            } catch (JSONException e) {
                Functions.printException(e);
            }

        }
    }

    /**
     * Asks queryGroupList for the groups, then runs one detail request per group. The caller's
     * onFailure(null) signals a finished merge. Its onSuccess receives an error text, or null when
     * the list reply had a non-zero Code or no groups.
     */
    public void loadGroups(final GroupCallback callback) {
        queryGroupList(new GroupCallback() {
            @Override
            public void onSuccess(Object result) {
                handleError((String) result);
            }

            @Override
            public void onFailure(Object data) {
                handleJson((GroupList) data);
            }

            public void handleError(String msgString) {
                Log.d("自选股同步", "自选股同步失败" + msgString);
                if (callback != null) {
                    callback.onSuccess(msgString);
                }
            }

            // The merge runs only after every group detail request has answered. A counter of this
            // run starts at the number of groups and each reply lowers it by one, a failed one too;
            // when any detail failed, the load ends through onSuccess with no merge.
            public void handleJson(GroupList groupList) {
                // The cached groups are read before any detail request is sent, so the merge uses
                // the cache as it stood at the start.
                final List<GroupList.GroupInfo> cached = SelfGroupCache.getInstance().getGroupsByUser(getUserName());
                final List<GroupList.GroupInfo> list = groupList.getGroups();
                final List<GroupList.GroupInfo> merged = new ArrayList<>();
                // A Code other than 0, or an empty group list, skips the merge entirely. The cache
                // and the local lists stay as they were.
                if (groupList.getId() == 0 && list != null && !list.isEmpty()) {
                    pendingCount = list.size();
                    // One-element arrays let the anonymous callbacks change the shared counter and
                    // flag.
                    final int[] remaining = {list.size()};
                    final boolean[] failed = {false};
                    for (int i = 0; i < list.size(); i++) {
                        GroupList.GroupInfo groupInfo = list.get(i);
                        final int index = i;
                        queryGroupDetail(groupInfo, new GroupCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                handleError((String) result);
                            }

                            @Override
                            public void onFailure(Object data) {
                                handleStocks((List<String>) data);
                            }

                            public void handleError(String msgString) {
                                failed[0] = true;
                                handleStocks(null);
                            }

                            public void handleStocks(List<String> stocks) {
                                remaining[0]--;
                                // The captured index puts each reply's codes on its own group,
                                // whatever order replies arrive in. A detail reply that parsed to
                                // null, for example a Code other than 0 or 1, sets null codes
                                // without setting failed, so the merge later takes that group's
                                // cached codes.
                                list.get(index).setStockCodes(stocks);
                                // all group details have arrived
                                if (remaining[0] == 0 && failed[0]) {
                                    // the server's codes of a group are not known: nothing is merged, kept or pushed
                                    if (callback != null) {
                                        callback.onSuccess("网络异常！");
                                    }
                                } else if (remaining[0] == 0) {
                                    // The merged list becomes the shared state before it is
                                    // written to the cache and the local self-stock list.
                                    groups = mergeGroups(cached, list, merged);
                                    storeGroupsLocally(groups);
                                    if (callback != null) {
                                        callback.onFailure(null);
                                    }
                                }
                            }

                        });
                    }
                } else {
                    // This also covers a parse failure of the list reply, which handleResponse
                    // reports as onSuccess(null).
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

            }

        });


    }

    /**
     * Rewrites the whole cache from groups and rebuilds the local self-stock list as the union of
     * all group codes. Stored selections that no longer match a group's create time fall back to
     * the first group. For example, tag "123" with groups created 5 and 9 becomes "5", and so does
     * the capital tag. The final local reload and broadcast run even for an empty list.
     */
    private void storeGroupsLocally(List<GroupList.GroupInfo> groups) {
        SelfGroupCache.getInstance().clearGroups();
        if(groups!=null&&!groups.isEmpty()) {
            String tag = PreferenceStore.getInstance(DzhApplication.getInstance()).getString("SELF_GROUP_SELECTED_ID_TAG");
            String tag2 = PreferenceStore.getInstance(DzhApplication.getInstance()).getString("SELF_GROUP_SELECTED_SELF_ID_TAG");
            String replaceTag = String.valueOf(groups.get(0).getCreateTime());
            String replaceTag2 = String.valueOf(groups.get(0).getCreateTime());
            SelfGroupCache.getInstance().saveGroups(groups);
            List<String> stockList = new ArrayList<>();
            for (GroupList.GroupInfo groupInfo : groups) {
                if (String.valueOf(groupInfo.getCreateTime()).equals(tag)) {
                    replaceTag = tag;
                }
                if (String.valueOf(groupInfo.getCreateTime()).equals(tag2)) {
                    replaceTag2 = tag2;
                }
                if(groupInfo.getStockCodes()!=null){
                    // Codes are collected in group order, with duplicates dropped. For groups
                    // [A,B] and [B,C] the result is [A,B,C].
                    for (String code : groupInfo.getStockCodes()) {
                        if (!stockList.contains(code)) {
                            stockList.add(code);
                        }
                    }
                }
            }
            Vector<SelfStock> vector = SelfSelectedStockManager.getInstance().getRealSelfStockVecByShallowCopy();
            Vector<SelfStock> result = new Vector<>();
            // pinned stocks lead the local list
            for (SelfStock self : vector) {
                // The scan stops at the first unpinned entry, so only a leading run of pinned
                // stocks keeps its place. Pinned stocks in no group are dropped.
                if (!self.pingTop) {
                    break;
                }
                if (stockList.contains(self.code)) {
                    result.add(self);
                }
            }
            for (String code : stockList) {
                // Each listed code is taken out of the browse list.
                SelfSelectedStockManager.getInstance().removeBrowseStock(code);
                SelfStock self = SelfSelectedStockManager.getInstance().getSelfStock(code);
                if (self == null) {
                    // A code with no local entry gets a placeholder with an empty name and type 0.
                    self = new SelfStock("", code, 0);
                }
                // Pinned entries were already placed in the first pass and are skipped here to
                // avoid duplicates.
                if (!self.pingTop) {
                    result.add(self);
                }

            }
            SelfSelectedStockManager.getInstance().setLocalSelfStockVector(result);
            PreferenceStore.getInstance(DzhApplication.getInstance()).setString("SELF_GROUP_SELECTED_ID_TAG", replaceTag);
            PreferenceStore.getInstance(DzhApplication.getInstance()).setString("SELF_GROUP_SELECTED_SELF_ID_TAG", replaceTag2);
        }
        SelfSelectedStockManager.getInstance().loadDataFromLocal();
        broadcastGroupChanged();
    }
    /**
     * The capital selection is stored as a fixed marker in the same preference that otherwise
     * holds a create time.
     */
    public boolean isCapitalGroupSelected(){
        String tag = PreferenceStore.getInstance(DzhApplication.getInstance()).getString("SELF_GROUP_SELECTED_ID_TAG");
        if ("SELF_GROUP_SELECTED_ID_CAPITAL".equals(tag)) {
            return true;
        }else {
            return false;
        }
    }
    /**
     * Reads the second selection key, not the one getSelectedGroup uses. A null or "0" tag, or no
     * groups, gives the default name, as does a tag matching no group.
     */
    public String getSelectedGroupName(){
        String tag = PreferenceStore.getInstance(DzhApplication.getInstance()).getString("SELF_GROUP_SELECTED_SELF_ID_TAG");
        if (tag == null ||  "0".equals(tag)|| groups == null) {
            return "自选股";
        }else {
            for(GroupList.GroupInfo groupInfo:groups){
                if(tag.equals(String.valueOf(groupInfo.getCreateTime()))){
                    return groupInfo.getName();
                }
            }
        }
        return "自选股";
    }
    /**
     * The capital marker is checked first. Then comes the group matched by the main selection key,
     * then the default name.
     */
    public String getCurrentGroupName(){
        if (isCapitalGroupSelected()) {
            return "持仓股";
        } else{
            GroupList.GroupInfo selectedGroup = getSelectedGroup();
            if(selectedGroup!=null){
                return selectedGroup.getName();
            }
        }
        return "自选股";
    }
    /**
     * Always uses the first group, not the stored selection. The result lists the group's pinned
     * stocks in local order, then the group's codes in group order, and codes with no local entry
     * are dropped. For a group [A,B,C] and a local list [B(pinned),A,C], the result is [B,A,C].
     */
    public Vector<SelfStock> getSelectedGroupStocks() {
        if (groups == null || groups.isEmpty()) {
            return SelfSelectedStockManager.getInstance().getRealSelfStockVecByShallowCopy();
        }
        GroupList.GroupInfo groupInfo=groups.get(0);
        if(groupInfo.getStockCodes()!=null&&!groupInfo.getStockCodes().isEmpty()){
            Vector<SelfStock> local = SelfSelectedStockManager.getInstance().getSelfStockVec();
            Vector<SelfStock> result = new Vector<>();
            for (SelfStock stock : local) {
                if(groupInfo.containsStock(stock.getCode())&&stock.getPingTop()){
                    if(!result.contains(stock)){
                        result.add(stock);
                    }
                }
            }
            for(String code  :groupInfo.getStockCodes()){
                for(SelfStock stock:local){
                    if(code.equals(stock.getCode())){
                        if(!result.contains(stock)){
                            result.add(stock);
                        }
                        break;
                    }
                }
            }
            return result;

        }else{
            return  new Vector<>();
        }
    }
    /**
     * An empty or "0" selection is replaced by the first group's create time and saved, so later
     * calls see a concrete group. The capital marker returns the capital list. A tag matching no
     * group returns an empty vector. With no groups, the local self-stock list is returned.
     */
    public Vector<SelfStock>  getCurrentStocks(){
        String tag = PreferenceStore.getInstance(DzhApplication.getInstance()).getString("SELF_GROUP_SELECTED_ID_TAG");
        if (TextUtils.isEmpty(tag) || "0".equals(tag)) {
            if(groups != null && !groups.isEmpty()) {
                tag=String.valueOf(groups.get(0).getCreateTime());
                PreferenceStore.getInstance(DzhApplication.getInstance()).setString("SELF_GROUP_SELECTED_ID_TAG", tag);
            }else {
                tag = "0";
            }
        }
        if ("SELF_GROUP_SELECTED_ID_CAPITAL".equals(tag)) {
            return SelfSelectedStockManager.getInstance().getCapitalStockVec();
        } else if(groups!=null&&!groups.isEmpty()){
            for(GroupList.GroupInfo groupInfo:groups) {
                if (String.valueOf(groupInfo.getCreateTime()).equals(tag)||"0".equals(tag)) {
                    if(groupInfo.getStockCodes()!=null&&!groupInfo.getStockCodes().isEmpty()){
                        Vector<SelfStock> local = SelfSelectedStockManager.getInstance().getSelfStockVec();
                        Vector<SelfStock> result = new Vector<>();
                        // The ordering matches getSelectedGroupStocks: the group's pinned stocks
                        // first, then the group's codes in order, and only codes present locally
                        // appear.
                        for (SelfStock stock : local) {
                            if(groupInfo.containsStock(stock.getCode())&&stock.getPingTop()){
                                if(!result.contains(stock)){
                                    result.add(stock);
                                }
                            }
                        }
                        for(String code  :groupInfo.getStockCodes()){
                            for(SelfStock stock:local){
                                if(code.equals(stock.getCode())){
                                    if(!result.contains(stock)){
                                        result.add(stock);
                                    }
                                    break;
                                }
                            }
                        }
                        return result;

                    }else{
                        return  new Vector<>();
                    }
                }
            }
            return  new Vector<>();
        }else {
            return SelfSelectedStockManager.getInstance().getRealSelfStockVecByShallowCopy();
        }
    }

    /**
     * Sent as a local broadcast within the app, after any change to groups, the cache or the
     * capital list.
     */
    public void broadcastGroupChanged() {
        LocalBroadcastManager.getInstance(DzhApplication.getInstance()).sendBroadcast(new Intent("com.android.dazhihui.action.SELF_GROUP_CHANGED"));
    }

    /**
     * Without a cache for this user, the server list is taken as is and the local self-stock codes
     * are added to the first group. With a cache, each server group gains the cached codes it
     * lacks, matched by create time. Cached groups absent from the server list are dropped. list
     * must be non-empty, which loadGroups ensures.
     */
    private List<GroupList.GroupInfo> mergeGroups(List<GroupList.GroupInfo> cached, List<GroupList.GroupInfo> list, List<GroupList.GroupInfo> merged) {
        if (cached == null || cached.isEmpty()) {
            merged.addAll(list);
            Vector<SelfStock> vector = SelfSelectedStockManager.getInstance().getSelfStockVec();
            if (vector != null && !vector.isEmpty()) {
                GroupList.GroupInfo groupInfo = merged.get(0);
                boolean needToSaveAndSync = false;
                for (SelfStock item : vector) {
                    if (groupInfo.getStockCodes() == null) {
                        groupInfo.setStockCodes(new ArrayList<String>());
                    }

                    // Local codes go to the end of the first group in local order. A push is
                    // marked needed only when at least one code was new.
                    if (!groupInfo.getStockCodes().contains(item.getCode())) {
                        groupInfo.getStockCodes().add(item.getCode());
                        needToSaveAndSync = true;
                    }
                    // The group is cut to its first 100 codes each time it grows past 100, using a
                    // subList view of the same list.
                    if (groupInfo.getStockCodes().size() > 100) {
                        groupInfo.setStockCodes(groupInfo.getStockCodes().subList(0, 100));
                    }
                }
                if (needToSaveAndSync) {
                    final GroupList.GroupInfo finalGroupInfo = groupInfo;
                    sendStocksUpdate(groupInfo, null, 2, new GroupCallback() {
                        @Override
                        public void onFailure(Object data) {
                            handleJson((JSONObject) data);
                        }

                        public void handleJson(JSONObject jsonObject) {
                            if (jsonObject == null) {
                                return;
                            }
                            try {
                                int code = jsonObject.getInt("Code");
                                if (code == 0) {
                                    // A code 0 reply rewrites the group's create time and version,
                                    // and the group is saved to the cache.
                                    long GrpID = jsonObject.getLong("GrpID");
                                    long GrpVer = jsonObject.getLong("GrpVer");
                                    finalGroupInfo.setCreateTime(GrpID);
                                    finalGroupInfo.setUpdateTime(GrpVer);
                                    SelfGroupCache.getInstance().saveGroup(finalGroupInfo);
                                }
                            } catch (JSONException e) {
                                Functions.printException(e);
                            }

                        }

                    });

                }
            }
            return merged;
        }
        merged.addAll(list);
        for (int i = 0; i < merged.size(); i++) {
            GroupList.GroupInfo groupInfo = merged.get(i);
            for (int j = 0; j < cached.size(); j++) {
                GroupList.GroupInfo groupInfo1 = cached.get(j);
                if (groupInfo.getCreateTime() == groupInfo1.getCreateTime()) {
                    if (groupInfo.getStockCodes() == null) {
                        groupInfo.setStockCodes(groupInfo1.getStockCodes());
                    } else if (groupInfo1.getStockCodes() != null) {
                        groupInfo1.getStockCodes().removeAll(groupInfo.getStockCodes());
                        groupInfo.getStockCodes().addAll(groupInfo1.getStockCodes());
                    }
                    if (groupInfo.getStockCodes() != null && groupInfo.getStockCodes().size() > 100) {
                        groupInfo.setStockCodes(groupInfo.getStockCodes().subList(0, 100));
                    }
                    break;
                }
            }

        }

        // Every merged group is pushed with its full list (action 2), changed or not. Each code 0
        // reply stores the returned id and version.
        for (final GroupList.GroupInfo groupInfo : merged) {
            sendStocksUpdate(groupInfo, null, 2, new GroupCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleError((String) result);
                }

                @Override
                public void onFailure(Object data) {
                    handleJson((JSONObject) data);
                }

                public void handleJson(JSONObject jsonObject) {
                    if (jsonObject == null) {
                        return;
                    }
                    try {
                        int code = jsonObject.getInt("Code");
                        if (code == 0) {
                            long GrpID = jsonObject.getLong("GrpID");
                            long GrpVer = jsonObject.getLong("GrpVer");
                            groupInfo.setCreateTime(GrpID);
                            groupInfo.setUpdateTime(GrpVer);
                            SelfGroupCache.getInstance().saveGroup(groupInfo);
                        }
                    } catch (JSONException e) {
                        Functions.printException(e);
                    }

                }

                // Errors go to the base GroupCallback's onSuccess.
                public void handleError(String msgString) {
                    super.onSuccess(msgString);
                }
            });
        }
        return merged;
    }

    /**
     * Builds the 206 body from the user name, Action, GrpID (create time), GrpVer (update time)
     * and Stocks. For example, action 0 with code "X" sends Stocks ["X"], while action 2 sends
     * every code of the group, or an empty array for null codes.
     */
    public void sendStocksUpdate(final GroupList.GroupInfo group, final String code, final int action, final GroupCallback callback) {
        try {
            JSONArray array = new JSONArray();
            // actions 0 (add) and 1 (remove) send a single code, any other action sends the whole list
            if ((action != 0 && action != 1) || code == null) {
                if (group.getStockCodes() != null) {
                    for (String stockCode : group.getStockCodes()) {
                        array.put(stockCode);
                    }
                }
            } else {
                array.put(code);
            }
            sendRequest(206, newJson().put("Action", action).put("GrpID", group.getCreateTime()).put("GrpVer", group.getUpdateTime()).put("Stocks", array).toString(), callback, null);
        } catch (JSONException e) {
            Functions.printException(e);
        }

    }

    /**
     * Sends sub-request 207 with GrpVer 0. The group rides along as the tag attachment, but the
     * 207 reply handler reads only the callback.
     */
    public void queryGroupDetail(GroupList.GroupInfo group, GroupCallback callback) {
        try {
            sendRequest(207, newJson().put("GrpID", group.getCreateTime()).put("GrpVer", 0).toString(), callback, group);
        } catch (JSONException e) {
            Functions.printException(e);
        }

    }

    /**
     * Sends nothing when isLoggedIn fails. The user name goes in as the attachment, and
     * handleResponse copies it into each listed group's note.
     */
    public void queryGroupList(GroupCallback callback) {
        if (isLoggedIn(callback)) {
            sendRequest(201, newJson().toString(), callback, getUserName());
        }
    }

    /**
     * Wraps one sub-packet, with the action as its id and the JSON as its body bytes, in a version
     * 2 packet of type 3003. The tag array of callback and attachment is what handleResponse,
     * netException and handleTimeout read back.
     */
    private void sendRequest(int action, String json, GroupCallback callback, Object attachment) {
        RequestPacket request = new RequestPacket(3003);
        request.setVersion(2);
        RequestPacket subRequest = new RequestPacket(action);
        subRequest.setBody(json.getBytes());
        request.addPacket(subRequest);
        RequestTask task = new RequestTask(request);
        task.setMode(RequestTask.RequestMode.BEFRORE_LOGIN);
        task.setResponseListener(this);
        task.setTag(new Object[]{callback, attachment});
        NetworkManager.getInstance().sendRequest(task);
    }

    /**
     * Login here means TradeSettings.loginInfo has at least two entries and a non-empty first one.
     * This is independent of UserManager's login state.
     */
    public boolean isLoggedIn(GroupCallback callback) {
        if (TradeSettings.loginInfo != null && TradeSettings.loginInfo.length >= 2
                && !TextUtils.isEmpty(TradeSettings.loginInfo[0])) {
            return true;
        }
        if (callback != null) {
            callback.onStart();
        }
        return false;
    }

    /**
     * Uses the same test as isLoggedIn and returns the first login entry, or null.
     */
    public String getUserName() {
        if (TradeSettings.loginInfo != null && TradeSettings.loginInfo.length >= 2
                && !TextUtils.isEmpty(TradeSettings.loginInfo[0])) {
            return TradeSettings.loginInfo[0];
        } else {
            return null;
        }
    }

    /**
     * Every group request body starts with Uname. It is an empty string when no user is known.
     */
    private JSONObject newJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Uname", getUserName() == null ? "" : getUserName());
            return jsonObject;
        } catch (JSONException e) {
            Functions.printException(e);
        }
        return new JSONObject();
    }
    /**
     * Reads the cache directly and does not touch the groups field. The default single group, with
     * create time 0, is not saved. It matches the "0" selection that getSelectedGroup uses when no
     * tag is stored.
     */
    public List<GroupList.GroupInfo> getGroupsOrDefault() {

        List<GroupList.GroupInfo> groups = SelfGroupCache.getInstance().loadGroups();
        if(groups==null ||groups.isEmpty()){
            groups=new ArrayList<>();
            GroupList.GroupInfo groupInfo=new GroupList.GroupInfo();
            groupInfo.setCreateTime(0L);
            groupInfo.setName("自选股");
            groups.add(groupInfo);
        }
        return  groups;
    }
    public void reloadGroups() {

        // The cache may return null or an empty list, which switches the queries above to their
        // self-stock fallbacks.
        groups = SelfGroupCache.getInstance().loadGroups();
        broadcastGroupChanged();
    }
    /**
     * The order matters: clear the cache, point the selection at "0", send server resets for the
     * old in-memory groups, then reload from the now-empty cache. The server replies arrive later.
     */
    public void reset() {
        if(!UserManager.getInstance().isLogin()){
            return;
        }
        SelfGroupCache.getInstance().clearGroups();
        PreferenceStore.getInstance(DzhApplication.getInstance()).setString("SELF_GROUP_SELECTED_ID_TAG", String.valueOf(0));
        syncAllGroups();
        reloadGroups();
    }

    public void requestQuotes() {
        // Requires both the trade login and the user login. The function id depends on
        // TradeSession.accountMode, and the reply is handled in the TradeRequest2 branch of
        // handleResponse.
        if(TradeManager.isLoggedIn() && UserManager.getInstance().isLogin()){
            TradeResult tradeResult = TradeManager.createRequest(String.valueOf(TradeSession.accountMode == 1 ? 12130 : 11146))
                    .put("1019", "")
                    .put("1036", "")
                    .put("1206", "")
                    .put("1277", "");
            TradePacket request = new TradePacket(tradeResult.toBytes());
            TradeRequest2 task= new TradeRequest2(new TradePacket[]{request});

            task.setResponseListener(this);
            NetworkManager.getInstance().sendRequest(task);
        }
    }
    /**
     * Accepts only the type strings "2" to "5". Other rows of the trade reply are skipped.
     */
    private boolean isStockType(String stockType){
        return "2".equals(stockType)||"3".equals(stockType)||"4".equals(stockType)||"5".equals(stockType);

    }

    /**
     * The Integer tag 2955 marks this request, so netException and handleTimeout take their
     * non-callback branch for it. An empty vector skips the request and clears the capital list
     * straight away.
     */
    private void requestCapitalStocks(Vector<SelfStock> vector) {
        if(vector.size()>0) {
            RequestPacket request = new RequestPacket(2955);
            request.writeShort(107);
            request.writeShort(0);
            request.writeStringVector(codesInRange(vector, 0, vector.size() - 1));
            RequestTask task = new RequestTask(request);
            task.setTag(Integer.valueOf(2955));
            task.setResponseListener(this);
            NetworkManager.getInstance().sendRequest(task);
        }else{
            SelfSelectedStockManager.getInstance().setLocalCapitalStockVectorAndPingTop(vector);
            broadcastGroupChanged();
        }

    }
    /**
     * end is inclusive and clamped to the vector size. For example, a size of 3 with the range 0
     * to 2 gives 3 codes, and 0 to 5 also gives 3.
     */
    private Vector<String> codesInRange(Vector<SelfStock> vector, int start, int end) {
        Vector<String> codes = new Vector<>();
        for (int i = start; i <= end && i < vector.size(); ++i) {
            codes.add(vector.get(i).getCode());
        }
        return codes;
    }
    /**
     * Trade replies build the held-stock list and start requestCapitalStocks. Packet replies of
     * type 3003 are routed by sub-id to the stored callback, and type 2955 replies fill the
     * capital list. Any other reply whose tag is an Object array ends its callback with
     * onSuccess(null).
     */
    @Override
    public void handleResponse(Request request, Response response) {
        if (request instanceof TradeRequest2) {
            final PacketResponse2 resp = (PacketResponse2) response;
            TradePacket packet =resp.getPacket();
            if(TradePacket.checkResponse(packet, ActivityTracker.getInstance().getCurrentActivity())){
                TradeResult results = TradeResult.parse(packet.getPayload());
                if(results.isSuccess()){
                    Vector<SelfStock> vector=new Vector<>();
                    for (int i = 0; i < results.getRowCount(); i++) {
                        // Each row gives a code, a type and a name, and the code is turned into a
                        // market code using the type. Rows with an empty code or a non-stock type
                        // are skipped.
                        String code = Functions.formatText(results.getString(i, "1036"));
                        String type = Functions.formatText(results.getString(i, "1021"));
                        String name = Functions.formatText(results.getString(i, "1037"));
                        if (TextUtils.isEmpty(code)||!isStockType(type)) {
                            continue;
                        }
                        String marketCode = Functions.toMarketCode(code, type);
                        vector.add(new SelfStock(name, marketCode, 4));
                    }
                    requestCapitalStocks(vector);
                }
            }

        } else {
            final PacketResponse resp = (PacketResponse) response;
            PacketResponse.ResponseData responseData = resp.getResponseData();
            if (responseData != null && responseData.type == 3003) {
                Object[] attachments = (Object[]) request.getTag();
                GroupCallback cb=null;
                if(attachments!=null) {
                    cb = ((GroupCallback) attachments[0]);
                }
                PacketReader reader = new PacketReader(responseData.data);
                // A leading byte of 2 is followed by the sub-id, a skipped int and the JSON text.
                // Any other leading byte falls through to the generic onSuccess(null) at the end.
                if (reader.readByte() == 2) {
                    int id = reader.readInt();
                    reader.readInt();
                    String data = reader.readString();
                    if (TextUtils.isEmpty(data)) {
                        // An empty body returns without calling the callback, so that request's
                        // caller never hears back.
                        return;
                    }
                    data = data.trim();
                    switch (id) {
                        case 201:
                            Log.d("自选股同步", "自选股同步成功:" + data);
                            GroupList groupList = parseGroupList(data);
                            if (groupList == null) {
                                if (cb != null) {
                                    cb.onSuccess(null);
                                }
                                break;
                            }
                            if (groupList.getGroups() != null) {
                                for (GroupList.GroupInfo groupInfo : groupList.getGroups()) {
                                    // For sub-request 201, attachments[1] is the user name given
                                    // by queryGroupList.
                                    groupInfo.setNote((String) attachments[1]);
                                }
                            }
                            if (cb != null) {
                                cb.onFailure(groupList);
                            }
                            break;
                        case 202:
                        case 203:
                        case 204:
                        case 206:
                            // The four sub-ids share JSON parsing. A body that fails to parse
                            // reaches onFailure as null, which each handler checks.
                            JSONObject jsonObject = parseJson(data);
                            if (cb != null) {
                                cb.onFailure(jsonObject);
                            }
                            break;
                        case 207:

                            // The list may be null, which loadGroups treats as unknown codes and
                            // fills from the cache during the merge.
                            List<String> stocks = parseStockList(data);
                            if (cb != null) {
                                cb.onFailure(stocks);
                            }
                            break;

                    }
                    // Returns for every sub-id, so an unlisted sub-id gets no callback.
                    return;
                }
            }else if(responseData != null&& responseData.data != null&&responseData.type==2955){
                // The header holds a type, a version, a skipped short and an item count. Items
                // that fail to decode are left out, and the rest are marked with self type 4.
                PacketReader r = new PacketReader(responseData.data);
                int type = r.readShort();
                int ver = r.readShort();
                r.readShort();
                int size = r.readShort();
                Vector<SelfStock> vector=new Vector<>();
                for (int i = 0; i < size; i++) {
                    SelfStock item = new SelfStock();
                    if (item.decode(r, type, ver)) {
                        item.setSelfType(4);
                        vector.add(item);
                    }
                }
                SelfSelectedStockManager.getInstance().setLocalCapitalStockVectorAndPingTop(vector);
                broadcastGroupChanged();
                return;
            }
            if(request.getTag() instanceof Object[]) {
                Object[] attachments = (Object[]) request.getTag();
                if (attachments != null) {
                    GroupCallback cb = ((GroupCallback) attachments[0]);
                    if (cb != null) {
                        cb.onSuccess(null);
                    }
                }
            }
        }
    }


    /**
     * Returns null for empty or malformed text, never throwing.
     */
    private JSONObject parseJson(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            return new JSONObject(string);
        } catch (JSONException e) {
            Functions.printException(e);
        }
        return null;

    }

    /**
     * Code 0 gives the Stocks array as strings, and Code 1 gives an empty list. Any other code or
     * malformed text gives null. In the merge, an empty list still gains the cached codes, while
     * null takes the cached list as it is.
     */
    private List<String> parseStockList(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(string);
            int code = json.getInt("Code");
            if (code == 0) {
                JSONArray array = json.getJSONArray("Stocks");
                List<String> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.get(i).toString());
                }
                return list;
            } else if (code == 1) {
                return new ArrayList<>();
            }
        } catch (JSONException e) {
            Functions.printException(e);
        }
        return null;

    }

    /**
     * Code and Msg become the list's id and name. Groups are read only when Code is 0, each as an
     * array of create time, id, name and order. A non-zero Code returns a GroupList without
     * groups, which loadGroups treats as nothing to merge.
     */
    private GroupList parseGroupList(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(string);
            GroupList groupList = new GroupList();
            groupList.setId(json.getInt("Code"));
            groupList.setName(json.getString("Msg"));
            if (groupList.getId() == 0) {
                JSONArray array = json.getJSONArray("Groups");
                List<GroupList.GroupInfo> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONArray array1 = array.getJSONArray(i);
                    GroupList.GroupInfo groupInfo = new GroupList.GroupInfo();
                    groupInfo.setCreateTime(NumberUtils.toLongValue(array1.get(0).toString()));
                    groupInfo.setId(Functions.parseInt(array1.get(1).toString()));
                    groupInfo.setName(array1.get(2).toString());
                    groupInfo.setOrder(Functions.parseInt(array1.get(3).toString()));
                    list.add(groupInfo);
                }
                groupList.setGroups(list);

            }

            return groupList;
        } catch (JSONException e) {
            Functions.printException(e);
        }
        return null;

    }

    /**
     * Callback requests end with onSuccess and a fixed network-error text.
     */
    @Override
    public void netException(Request request, Exception e) {
        Object object=request.getTag();
        if(object instanceof Object[]) {
            Object[] attachments = (Object[]) request.getTag();
            GroupCallback cb = null;
            if (attachments != null) {
                cb = ((GroupCallback) attachments[0]);
            }
            if (cb != null) {
                cb.onSuccess("网络异常！");
            }
        }else if(object instanceof Integer){
            ((Integer) object).intValue();
        }
    }

    /**
     * Callback requests end with onSuccess and a fixed timeout text.
     */
    @Override
    public void handleTimeout(Request request) {
        Log.v("SelfGroupManager", "handleTimeout");
        Object object=request.getTag();
        if(object instanceof Object[]) {
            Object[] attachments = (Object[]) request.getTag();
            GroupCallback cb = null;
            if (attachments != null) {
                cb = ((GroupCallback) attachments[0]);
            }
            if (cb != null) {
                cb.onSuccess("网络超时！");
            }
        }else if(object instanceof Integer){
            ((Integer) object).intValue();
        }
    }
}
