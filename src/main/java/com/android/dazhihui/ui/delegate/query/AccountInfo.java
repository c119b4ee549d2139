package com.android.dazhihui.ui.delegate.query;

/** A trade account as the user logs in with it, and where it logs in. */
public class AccountInfo implements Cloneable {
    /** A copy to log in with in another mode or with another account (the password is kept). */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private String account;
    private String password;
    /** "1" customer number, "0" fund account. */
    private String accountType;
    private String accountTypeName;
    /** 0 normal trading, 1 credit (margin) trading. */
    private int entrustMode;
    private String brokerId;
    private String brokerName;
    private String serverName;
    private String extraCode;
    private String deviceId;
    private String verifyCode;
    private String smsCode;
    private String mobile;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAccountTypeName(String accountTypeName) {
        this.accountTypeName = accountTypeName;
    }

    public int getEntrustMode() {
        return entrustMode;
    }

    public void setEntrustMode(int entrustMode) {
        this.entrustMode = entrustMode;
    }

    public String getBrokerId() {
        return brokerId;
    }

    public void setBrokerId(String brokerId) {
        this.brokerId = brokerId;
    }

    public String getBrokerName() {
        return brokerName;
    }

    public void setBrokerName(String brokerName) {
        this.brokerName = brokerName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /** Extra code some brokers ask for with the password (e.g. a department code). */
    public String getExtraCode() {
        return extraCode;
    }

    public void setExtraCode(String extraCode) {
        this.extraCode = extraCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
