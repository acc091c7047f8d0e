/*
 * This stub only logs, while the real registerPush registers the device and account with the push
 * service.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push service's client (the push server is not here): it reports the account it
 * registers for this device.
 */
public class XGPushManager {

    public static void registerPush(Context context, String account) {
        Log.d("XGPushManager", "registerPush " + context.getPackageName() + " account " + account);
    }
}
