// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): the session calls the
// screens make, doing nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context cx) {
	}

	public static void onPause(Context cx) {
	}
}
