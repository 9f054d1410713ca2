/*
 * Shows the page named by the intent's "url" extra in a WebView with JavaScript on, and the back
 * button closes the screen.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norsario.scanner.R;

/**
 * 用网页打开intent的url
 */
public class MyWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		WebView web = (WebView) findViewById(R.id.webview);
		web.getSettings().setJavaScriptEnabled(true);
		// With a plain WebViewClient set, links open inside this WebView rather than in another
		// app.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.webview_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
