package com.norsario.scanner.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsario.scanner.R;
import com.norsario.scanner.act.ChineseBei;
import com.norsario.scanner.act.ChinesePlayerStudy;
import com.norsario.scanner.utils.Tools;

/**
 * One paragraph row of ChinesePlayerStudy. The selected (playing) row is highlighted and shows
 * its bar: recite (ChineseBei with the chapter title, this text and voice), loop this paragraph,
 * share.
 */
public class StudyItemView extends LinearLayout implements View.OnClickListener {
	public String content;
	private String voice;
	private TextView text;
	private View bottom;

	public StudyItemView(Context context, String content, String voice) {
		super(context);
		this.content = content;
		this.voice = voice;
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.study_item, this, true);
		text = (TextView) findViewById(R.id.study_item_content);
		text.setText(content);
		bottom = findViewById(R.id.stud_item_bottom);
		findViewById(R.id.study_item_bei).setOnClickListener(this);
		findViewById(R.id.study_item_roop).setOnClickListener(this);
		findViewById(R.id.study_item_share).setOnClickListener(this);
	}

	/**
	 * Kept apart from View's own selected state, which a ListView clears on every layout in
	 * touch mode.
	 */
	@Override
	public void setSelected(boolean selected) {
		text.setBackgroundColor(selected ? 0xFFFFF1C8 : Color.TRANSPARENT);
		bottom.setVisibility(selected ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		ChinesePlayerStudy study = (ChinesePlayerStudy) getContext();
		switch (v.getId()) {
		case R.id.study_item_bei:
			Intent intent = new Intent(study, ChineseBei.class);
			intent.putExtra("title", study.title);
			intent.putExtra("content", content);
			intent.putExtra("voice", voice);
			study.startActivity(intent);
			break;
		case R.id.study_item_roop:
			study.flag_roop = !study.flag_roop;
			Tools.showToastShort(study, study.flag_roop ? "单段循环已开启" : "单段循环已关闭");
			break;
		case R.id.study_item_share:
			study.showDialog(ChinesePlayerStudy.DIALOG);
			break;
		}
	}
}
