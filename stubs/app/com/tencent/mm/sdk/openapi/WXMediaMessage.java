// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXMediaMessage): a shared message.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXTextObject mediaObject;
	public String description;
}
