package com.mobile.update;

import com.unionpay.upomp.lthj.plugin.model.Data;

/**
 * Base of the plugin's screen-side data holders. Each holder copies its fields into the plugin's
 * message object (toData) and back from a reply (fromData); the header every message carries,
 * the command id and the plugin session id, is written and read here.
 */
public abstract class BaseDataHolder {
    /** The command (service) id of the message this holder builds. */
    protected final int cmdId;

    protected BaseDataHolder(int cmdId) {
        this.cmdId = cmdId;
    }

    public abstract Data toData();

    public abstract void fromData(Data data);

    /** Stamps the command id and the current session id on an outgoing message. */
    protected void writeCommonFields(Data data) {
        data.cmdId = cmdId;
        data.sessionId = AppSession.getInstance().sessionId;
    }

    /** A reply renews the session: its session id becomes the current one when it has one. */
    protected void readCommonFields(Data data) {
        if (data.sessionId != null) {
            AppSession.getInstance().sessionId = data.sessionId;
        }
    }
}
