// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a
// plain stand-in so the project's code runs here. Only the members the project calls. Messages
// arrive as a local broadcast (see XGPushBaseReceiver) instead of from a push service.
package com.tencent.android.tpush;

/** The outcome of a registration: above all the device token. */
public class XGPushRegisterResult {
    public String account;
    public String deviceId;
    public String token;
    public String otherPushToken;
    public long accessId;
    public int pushChannel;
    public String ticket;
    public int ticketType;

    public String getAccount() {
        return account;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }

    public String getOtherPushToken() {
        return otherPushToken;
    }

    public long getAccessId() {
        return accessId;
    }

    public int getPushChannel() {
        return pushChannel;
    }

    public String getTicket() {
        return ticket;
    }

    public int getTicketType() {
        return ticketType;
    }
}
