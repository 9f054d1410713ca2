// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXTextObject): shared text.
package com.tencent.mm.sdk.openapi;

public class WXTextObject {
	public String text;
}
