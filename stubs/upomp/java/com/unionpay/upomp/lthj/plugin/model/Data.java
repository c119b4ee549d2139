/*
 * Stand-in for the UnionPay UPOMP payment plugin SDK (com.unionpay.upomp.lthj.*), outside code
 * that no registry serves: plain classes with only the members the app calls.
 * Data: the base of the plugin's request/reply messages (command id and session header).
 */
package com.unionpay.upomp.lthj.plugin.model;

public class Data {
    public int cmdId;
    public String sessionId;
}
