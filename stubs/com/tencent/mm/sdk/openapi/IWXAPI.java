/*
 * Declares two methods, while the real IWXAPI has more, such as isWXAppInstalled.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API (WeChat itself is an app that is not here).
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
