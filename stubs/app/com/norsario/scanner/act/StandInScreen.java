/*
 * Stand-in: shared base of the stand-in screens (the real ones are not part of this project).
 * Shows the screen's name and the extras it was handed, with a back button.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsario.scanner.R;

public class StandInScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title);
		StringBuilder text = new StringBuilder(getClass().getSimpleName());
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			for (String key : extras.keySet())
				text.append('\n').append(key).append(" = ").append(extras.get(key));
		((TextView) findViewById(R.id.textview_title)).setText(text);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
