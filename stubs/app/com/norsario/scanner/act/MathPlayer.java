/*
 * Stand-in: the maths book screen, which this project does not have; shows its name and extras
 * (see StandInScreen), and its menu button opens MathsMenu with id and cp from its url.
 */
package com.norsario.scanner.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norsario.scanner.R;
import com.norsario.scanner.utils.UrlTool;

public class MathPlayer extends StandInScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View menu = findViewById(R.id.button);
		menu.setVisibility(View.VISIBLE);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = getIntent().getStringExtra("url");
				Intent intent = new Intent(MathPlayer.this, MathsMenu.class);
				intent.putExtra("id", Integer.parseInt(UrlTool.getValue(url, "id")));
				intent.putExtra("cp", Integer.parseInt(UrlTool.getValue(url, "cp")));
				startActivity(intent);
				finish();
			}
		});
	}
}
