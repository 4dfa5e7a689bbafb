/*
 * Stand-in for vivo push's client (vendor push, needs a vivo phone and vivo's server). Like the
 * real client on a phone that is not a vivo one, it turns nothing on: every action answers the
 * failure code and no registration id is ever issued.
 */
package com.vivo.push;

import android.content.Context;

public class PushClient {
    /** The answer given when the phone has no vivo push service. */
    public static final int NOT_SUPPORTED = 101;
    private static PushClient instance;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize() throws com.vivo.push.util.VivoPushException {
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(NOT_SUPPORTED);
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        listener.onStateChanged(NOT_SUPPORTED);
    }

    public String getRegId() {
        return null;
    }
}
