// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI): the calls the app makes.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}
