/*
 * Stand-in for the UnionPay UPOMP payment plugin SDK (com.unionpay.upomp.lthj.*), outside code
 * that no registry serves: plain classes with only the members the app calls.
 * GetBundleBankCardList: one bank card bound to the user.
 */
package com.unionpay.upomp.lthj.plugin.model;

public class GetBundleBankCardList extends Data {
    public String pan;
    public String panBank;
    public String panType;
    /** "1" for the default card. */
    public String isDefault;
}
