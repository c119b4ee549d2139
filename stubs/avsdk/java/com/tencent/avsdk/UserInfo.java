/*
 * Stand-in for the Tencent AV SDK (com.tencent.avsdk), which no registry serves: the SDK's
 * record of the current live user. Only the members the app calls.
 */
package com.tencent.avsdk;

public class UserInfo {
    private static UserInfo instance;
    private String userPhone;
    private String usersig;
    private String userName;
    private String headImagePath;
    private boolean isCreater;

    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUsersig() {
        return usersig;
    }

    public void setUsersig(String usersig) {
        this.usersig = usersig;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setHeadImagePath(String headImagePath) {
        this.headImagePath = headImagePath;
    }

    public void setIsCreater(boolean isCreater) {
        this.isCreater = isCreater;
    }
}
