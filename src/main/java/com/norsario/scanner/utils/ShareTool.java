/*
 * Sends text out of the app, either to WeChat through the given IWXAPI or to any app that takes
 * plain text through the system chooser.
 */
package com.norsario.scanner.utils;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

public class ShareTool {

	/**
	 * Sends text to WeChat: scene 0 to a chat, 1 to the moments timeline.
	 */
	public static void wechatShare(IWXAPI api, Context cx, int scene, String text) {
		// If WeChat is not installed, the user sees a toast and nothing is sent.
		if (!api.isWXAppInstalled()) {
			Tools.showToastShort(cx, "您还未安装微信客户端！");
			return;
		}
		WXTextObject textObject = new WXTextObject();
		textObject.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		msg.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any scene other than 0 goes to the timeline, so 2 is treated like 1.
		req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * Offers text to other apps through the system chooser.
	 */
	public static void share(Context cx, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		cx.startActivity(Intent.createChooser(intent, "分享"));
	}
}
