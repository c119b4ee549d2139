/*
 * Stand-in for the UnionPay UPOMP payment plugin SDK (com.unionpay.upomp.lthj.*), outside code
 * that no registry serves: plain classes with only the members the app calls.
 * Login: the login message.
 */
package com.unionpay.upomp.lthj.plugin.model;

public class Login extends Data {
    public String loginName;
    public String password;
    public String validateCode;
    public String mobileNumber;
    public String email;
    public String welcome;
}
