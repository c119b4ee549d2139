package com.android.dazhihui.ui.delegate.query;

/** A trade account as the user logs in with it. */
public class AccountInfo {
    private String account;
    private String password;
    /** "1" customer number, "0" fund account. */
    private String accountType;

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
}
