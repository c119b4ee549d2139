/*
 * Holds login form values and converts them to and from a Login model, with BaseDataHolder's
 * common-field helpers handling the shared part. toData sends loginName, password, validateCode
 * and mobileNumber. fromData reads back loginName, mobileNumber, email, password and welcome, so
 * email and welcome are only read and validateCode is only sent.
 */
package com.mobile.update;

import com.unionpay.upomp.lthj.plugin.model.Data;
import com.unionpay.upomp.lthj.plugin.model.Login;

public class LoginInfo extends BaseDataHolder {
    private String email;
    private String loginName;
    private String mobileNumber;
    /**
     * Kept in a mutable buffer so it can be overwritten in place. setPassword and fromData reset
     * its length before appending, so two passwords are never joined.
     */
    private StringBuffer password = new StringBuffer();
    private String validateCode;
    private String welcome;

    public LoginInfo(int serviceID) {
        super(serviceID);
    }

    @Override
    public Data toData() {
        Login data = new Login();
        // Because toData empties the password buffer, a second call without setPassword in between
        // sends an empty password.
        writeCommonFields(data);
        data.loginName = this.loginName;
        data.password = this.password.toString();
        // Clear the password from memory once it has been copied
        this.password.delete(0, this.password.length());
        data.validateCode = this.validateCode;
        data.mobileNumber = this.mobileNumber;
        return data;
    }

    @Override
    public void fromData(Data data) {
        // Throws ClassCastException if data is not a Login.
        Login loginResp = (Login) data;
        readCommonFields(loginResp);
        this.loginName = loginResp.loginName;
        this.mobileNumber = loginResp.mobileNumber;
        this.email = loginResp.email;
        this.password.setLength(0);
        // If loginResp.password is null, StringBuffer.append stores the four characters "null".
        this.password.append(loginResp.password);
        this.welcome = loginResp.welcome;
    }

    public void setLoginName(String value) {
        this.loginName = value;
    }

    public String getLoginName() {
        return this.loginName;
    }

    public void setPassword(String value) {
        this.password.setLength(0);
        this.password.append(value);
    }

    public String getMobileNumber() {
        return this.mobileNumber;
    }

    public void setValidateCode(String value) {
        this.validateCode = value;
    }

    public String getEmail() {
        return this.email;
    }

    public String getWelcome() {
        return this.welcome;
    }
}
