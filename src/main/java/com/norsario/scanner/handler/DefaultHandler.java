package com.norsario.scanner.handler;

import android.content.Context;
import android.content.Intent;

import com.norsario.scanner.act.MyWebView;

/**
 * 默认链接：用网页打开。Creating an instance starts the screen at once.
 */
public class DefaultHandler {

    public DefaultHandler(Context cx, String content) {
        Intent intent = new Intent(cx, MyWebView.class);
        intent.putExtra("url", content);
        cx.startActivity(intent);
    }
}
