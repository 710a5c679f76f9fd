// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves: a plain
// stand-in so the project's code runs here. Only the members the project calls. Messages arrive
// as a local broadcast (see PushMessageReceiver) instead of from a push service.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The outcome of a command such as "register" (see MiPushClient.COMMAND_*). */
public class MiPushCommandMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public String command;
    public ArrayList<String> commandArguments = new ArrayList<>();
    /** 0 is success. */
    public long resultCode;
    public String reason;
    public String category;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    public String getCategory() {
        return category;
    }
}
