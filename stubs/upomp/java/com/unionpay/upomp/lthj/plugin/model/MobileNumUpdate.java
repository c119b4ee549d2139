/*
 * Stand-in for the UnionPay UPOMP payment plugin SDK (com.unionpay.upomp.lthj.*), outside code
 * that no registry serves: plain classes with only the members the app calls.
 * MobileNumUpdate: the mobile-number change message.
 */
package com.unionpay.upomp.lthj.plugin.model;

public class MobileNumUpdate extends Data {
    public String loginName;
    public String password;
    public String mobileNumber;
    public String newMobileNumber;
    public String mobileMac;
}
