/*
 * Stand-in for Heytap (OPPO) push (vendor push, needs an OPPO phone and its server): init
 * registers nothing, as on a phone without that service.
 */
package com.heytap.msp.push;

import android.content.Context;

public class HeytapPushManager {
    public static void init(Context context, boolean debug) {
    }
}
