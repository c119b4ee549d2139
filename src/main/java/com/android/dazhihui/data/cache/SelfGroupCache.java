package com.android.dazhihui.data.cache;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.GroupList;
import com.android.dazhihui.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The self-stock groups last synced with the server, kept on the device (as JSON in the
 * preferences) so the groups show before the next sync. A group is known by its createTime (the
 * server's GrpID); its note holds the user name it belongs to.
 */
public class SelfGroupCache {
    private static final String KEY = "SELF_GROUP_CACHE";
    private static SelfGroupCache instance;

    public static synchronized SelfGroupCache getInstance() {
        if (instance == null) {
            instance = new SelfGroupCache();
        }
        return instance;
    }

    /** The cached groups in their order; an empty list when none are cached. */
    public synchronized List<GroupList.GroupInfo> loadGroups() {
        String json = PreferenceStore.getInstance(DzhApplication.getInstance()).getString(KEY);
        List<GroupList.GroupInfo> groups = null;
        try {
            groups = new Gson().fromJson(json, new TypeToken<ArrayList<GroupList.GroupInfo>>() {
            }.getType());
        } catch (RuntimeException e) {
            com.android.dazhihui.util.Functions.printException(e);
        }
        return groups != null ? groups : new ArrayList<GroupList.GroupInfo>();
    }

    private void store(List<GroupList.GroupInfo> groups) {
        PreferenceStore.getInstance(DzhApplication.getInstance()).setString(KEY, new Gson().toJson(groups));
    }

    /** The cached groups of one user. */
    public synchronized List<GroupList.GroupInfo> getGroupsByUser(String user) {
        List<GroupList.GroupInfo> result = new ArrayList<GroupList.GroupInfo>();
        for (GroupList.GroupInfo group : loadGroups()) {
            if (user != null && user.equals(group.getNote())) {
                result.add(group);
            }
        }
        return result;
    }

    /** Replaces the cached group with the same createTime, or adds the group at the end. */
    public synchronized void saveGroup(GroupList.GroupInfo group) {
        List<GroupList.GroupInfo> groups = loadGroups();
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getCreateTime() == group.getCreateTime()) {
                groups.set(i, group);
                store(groups);
                return;
            }
        }
        groups.add(group);
        store(groups);
    }

    public synchronized void saveGroups(List<GroupList.GroupInfo> groups) {
        for (GroupList.GroupInfo group : groups) {
            saveGroup(group);
        }
    }

    public synchronized void addGroup(GroupList.GroupInfo group) {
        List<GroupList.GroupInfo> groups = loadGroups();
        groups.add(group);
        store(groups);
    }

    public synchronized void renameGroup(long createTime, String name) {
        List<GroupList.GroupInfo> groups = loadGroups();
        for (GroupList.GroupInfo group : groups) {
            if (group.getCreateTime() == createTime) {
                group.setName(name);
            }
        }
        store(groups);
    }

    public synchronized void deleteGroup(long createTime) {
        List<GroupList.GroupInfo> groups = loadGroups();
        for (int i = groups.size() - 1; i >= 0; i--) {
            if (groups.get(i).getCreateTime() == createTime) {
                groups.remove(i);
            }
        }
        store(groups);
    }

    public synchronized void clearGroups() {
        store(new ArrayList<GroupList.GroupInfo>());
    }
}
