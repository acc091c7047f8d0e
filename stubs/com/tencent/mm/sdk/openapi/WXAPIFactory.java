/*
 * registerApp only logs here, while the real one registers the app with WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the WeChat SDK's factory. Its API hands each message to WeChat's package in an
 * Intent started from the context it was made with, as an app would.
 */
public class WXAPIFactory {

    private static final String WX_PACKAGE = "com.tencent.mm";

    /**
     * checkSignature is ignored here, unlike the real factory.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                Log.d("WXAPI", "registerApp " + id);
                return true;
            }

            public boolean sendReq(SendMessageToWX.Req req) {
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WX_PACKAGE)
                        .putExtra("appId", appId)
                        .putExtra("transaction", req.transaction)
                        .putExtra("scene", req.scene)
                        .putExtra("url", req.message.mediaObject.webpageUrl)
                        .putExtra("title", req.message.title)
                        .putExtra("description", req.message.description)
                        .putExtra("thumbData", req.message.thumbData);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
