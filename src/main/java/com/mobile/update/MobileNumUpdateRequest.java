/*
 * Request holder that carries a login name, the current and new mobile numbers, a MAC value and a
 * password, and converts to and from a MobileNumUpdate data object along with the base class's
 * common fields. toData copies every field out. fromData reads back only the common fields, the
 * login name and both numbers, so the password and MAC keep whatever was set locally.
 */
package com.mobile.update;

import com.unionpay.upomp.lthj.plugin.model.Data;
import com.unionpay.upomp.lthj.plugin.model.MobileNumUpdate;

public class MobileNumUpdateRequest extends BaseDataHolder
{

    private String loginName;
    private String mobileNumber;
    private String newMobileNumber;
    private String mobileMac;
    /**
     * A StringBuffer lets setPassword clear and refill one buffer; it starts empty, so toData
     * sends an empty string if no password was set.
     */
    private StringBuffer password;

    public MobileNumUpdateRequest(int cmdId)
    {
        super(cmdId);
        password = new StringBuffer();
    }

    @Override
    public Data toData()
    {
        MobileNumUpdate mobileNumUpdate = new MobileNumUpdate();
        writeCommonFields(mobileNumUpdate);
        mobileNumUpdate.loginName = loginName;
        mobileNumUpdate.password = password.toString();
        mobileNumUpdate.mobileNumber = mobileNumber;
        mobileNumUpdate.newMobileNumber = newMobileNumber;
        mobileNumUpdate.mobileMac = mobileMac;
        return mobileNumUpdate;
    }

    @Override
    public void fromData(Data data)
    {
        // The cast throws ClassCastException when given any other Data type.
        MobileNumUpdate mobileNumUpdate = (MobileNumUpdate)data;
        readCommonFields(mobileNumUpdate);
        loginName = mobileNumUpdate.loginName;
        mobileNumber = mobileNumUpdate.mobileNumber;
        newMobileNumber = mobileNumUpdate.newMobileNumber;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    public String getNewMobileNumber()
    {
        return newMobileNumber;
    }

    public void setMobileNumber(String mobileNumber)
    {
        this.mobileNumber = mobileNumber;
    }

    public void setNewMobileNumber(String newMobileNumber)
    {
        this.newMobileNumber = newMobileNumber;
    }

    public void setMobileMac(String mobileMac)
    {
        this.mobileMac = mobileMac;
    }

    public void setPassword(String password)
    {
        // The buffer is cleared before appending, so each call replaces the old password rather
        // than adding to it; a null argument appends the text "null".
        this.password.delete(0, this.password.length());
        this.password.append(password);
    }
}
