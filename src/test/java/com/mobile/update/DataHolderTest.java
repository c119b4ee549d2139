/*
 * Round-trips the login and mobile-number-change holders through toData, which builds a request
 * model, and fromData, which copies a reply back into the holder. The session id is shared through
 * AppSession: toData reads it, and a login reply replaces it. The tests also pin how each holder
 * keeps, clears or ignores passwords across these calls.
 */
package com.mobile.update;

import com.unionpay.upomp.lthj.plugin.model.Login;
import com.unionpay.upomp.lthj.plugin.model.MobileNumUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataHolderTest {

    @Test
    public void loginInfoRoundTripRenewsSessionAndSendsPasswordOnce() {
        // toData reads the session id from the shared AppSession, not from the holder.
        AppSession.getInstance().sessionId = "s-1";
        LoginInfo info = new LoginInfo(2);
        info.setLoginName("zhang");
        info.setPassword("secret");
        info.setValidateCode("8812");

        Login request = (Login) info.toData();
        // The number given to the constructor becomes the request's command id.
        assertEquals(2, request.cmdId);
        assertEquals("s-1", request.sessionId);
        assertEquals("zhang", request.loginName);
        assertEquals("secret", request.password);
        assertEquals("8812", request.validateCode);
        // the password was cleared once copied
        assertEquals("", ((Login) info.toData()).password);

        Login reply = new Login();
        reply.sessionId = "s-2";
        reply.loginName = "zhang";
        reply.mobileNumber = "13800000000";
        reply.email = "z@pay.example";
        reply.password = "renewed";
        reply.welcome = "欢迎";
        info.fromData(reply);
        assertEquals("13800000000", info.getMobileNumber());
        assertEquals("z@pay.example", info.getEmail());
        assertEquals("欢迎", info.getWelcome());
        // A login reply writes its session id into AppSession, so later requests carry the renewed
        // one.
        assertEquals("s-2", AppSession.getInstance().sessionId);
        // The password from the reply is kept and sent again by the next toData.
        assertEquals("renewed", ((Login) info.toData()).password);
    }

    @Test
    public void mobileNumberChangeRoundTripKeepsLocalPassword() {
        MobileNumUpdateRequest update = new MobileNumUpdateRequest(9);
        update.setLoginName("zhang");
        update.setPassword("longer-old");
        // A shorter password set after a longer one leaves only the new value in the request.
        update.setPassword("new");
        update.setMobileNumber("13800000000");
        update.setNewMobileNumber("13900000000");
        update.setMobileMac("ab12");

        MobileNumUpdate request = (MobileNumUpdate) update.toData();
        assertEquals(9, request.cmdId);
        assertEquals("new", request.password);
        assertEquals("13900000000", request.newMobileNumber);
        assertEquals("ab12", request.mobileMac);

        MobileNumUpdate reply = new MobileNumUpdate();
        reply.newMobileNumber = "13700000000";
        reply.password = "ignored";
        // Unlike a login reply, this reply's password is not copied, while its new mobile number
        // is.
        update.fromData(reply);
        assertEquals("13700000000", update.getNewMobileNumber());
        assertEquals("new", ((MobileNumUpdate) update.toData()).password);
    }
}
