/*
 * Shows a grid of lesson tools for one book chapter and turns a tap into a request or a new
 * screen. The extras id and cp are put into every URL built here, and subject picks the table
 * behind the grid: 0 uses zh_datas and 1 uses en_datas. The extra type decides where one English
 * entry opens. onCreate and onNewIntent both load these values, and the adapter always draws
 * whatever table datas points to, so a new intent repaints the grid in place. A tap goes through
 * the subject switch to zhItemClick or enItemClick, which either start an activity or pass a built
 * URL to ScanSucess or EnHandler.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsario.scanner.R;
import com.norsario.scanner.handler.EnHandler;
import com.norsario.scanner.handler.ScanSucess;
import com.norsario.scanner.model.EnPage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.talmetra.video.VideoTrain;

public class Menu extends Activity{
	private static final int DIALOG_LONDING = 1;
	/**
	 * id and cp come from the extras of the same names and are -1 when absent; that -1 is put into
	 * URLs unchanged.
	 */
	private int id;
	private int cp;
	private int subject;
	private int type;
	private ArrayList<EnPage> pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_menu);
		setupView();
		
		// The extras are read after setupView has attached the adapter and listeners; those read
		// the fields on each call, so the values set here are the ones used.
		id = getIntent().getIntExtra("id",-1);
		cp = getIntent().getIntExtra("cp",-1);
		subject = getIntent().getIntExtra("subject", 0);
		type = getIntent().getIntExtra("type",0);
		// Unchecked cast that stays null when the extra is missing; it is read here for every
		// subject but in onNewIntent only for subject 1.
		pages = (ArrayList<EnPage>) getIntent().getSerializableExtra("pages");
		// datas already holds zh_datas from its field initializer, so only subject 1 needs
		// switching here.
		switch (subject) {
		case 1:
			datas = en_datas;
			break;

		default:
			break;
		}
	}
	

	
	/**
	 * The new intent replaces the first, so enItemClick reads its extras (end, first, count, index,
	 * path, flag_left_right) through getIntent(). pages is replaced only for subject 1.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		type = intent.getIntExtra("type",0);
		id = intent.getIntExtra("id",-1);
		cp = intent.getIntExtra("cp",-1);
		subject = intent.getIntExtra("subject",0);
		switch (subject) {
		case 0:
			datas = zh_datas;
			break;
		case 1:
			datas = en_datas;
			pages = (ArrayList<EnPage>) intent.getSerializableExtra("pages");
			break;

		default:
			break;
		}
		// getCount reads datas.length, so the grid redraws with 16 cells for subject 0 or 17 for
		// subject 1.
		adapter.notifyDataSetChanged();
	}
	/**
	 * Each row is {icon drawable, label string, tp value}, and the row index equals the grid
	 * position; the tp column is read only by the fallback branches of the two click handlers.
	 */
	private int[][] datas = zh_datas;//目录图标以及名称
	private static final int[][] zh_datas = {
		{R.drawable.menu_zh_01,R.string.menu_zh_01,2},
		{R.drawable.menu_zh_02,R.string.menu_zh_02,3},
		{R.drawable.menu_zh_03,R.string.menu_zh_03,6},
		{R.drawable.menu_zh_04,R.string.menu_zh_04,18},
		{R.drawable.menu_zh_05,R.string.menu_zh_05,8},
		{R.drawable.menu_zh_06,R.string.menu_zh_06,1},
		{R.drawable.menu_zh_07,R.string.menu_zh_07,17},
		{R.drawable.menu_zh_08,R.string.menu_zh_08,12},
		{R.drawable.menu_zh_09,R.string.menu_zh_09,16},
		{R.drawable.menu_zh_10,R.string.menu_zh_10,4},
		{R.drawable.menu_zh_11,R.string.menu_zh_11,5},
		{R.drawable.menu_zh_12,R.string.menu_zh_12,7},
		{R.drawable.menu_zh_13,R.string.menu_zh_13,10},
		{R.drawable.menu_zh_14,R.string.menu_zh_14,9},
		{R.drawable.menu_zh_16,R.string.menu_zh_15,11},
		{R.drawable.menu_zh_15,R.string.menu_zh_16,11},
	};
	private static final int[][] en_datas = {
		{R.drawable.menu_en_01,R.string.menu_en_01,4},
		{R.drawable.menu_en_02,R.string.menu_en_02,1},
		{R.drawable.menu_en_03,R.string.menu_en_03,1},
		{R.drawable.menu_en_04,R.string.menu_en_04,14},
		{R.drawable.menu_en_14,R.string.menu_en_14,14},
		{R.drawable.menu_en_05,R.string.menu_en_05,3},
		{R.drawable.menu_en_07,R.string.menu_en_07,7},
		{R.drawable.menu_en_08,R.string.menu_en_08,6},
		{R.drawable.menu_en_09,R.string.menu_en_09,11},
		{R.drawable.menu_en_10,R.string.menu_en_10,2},
		{R.drawable.menu_en_11,R.string.menu_en_11,8},
		{R.drawable.menu_en_12,R.string.menu_en_12,5},
		{R.drawable.menu_en_13,R.string.menu_zh_14,15},
		{R.drawable.menu_en_06,R.string.menu_en_06,13},
		{R.drawable.menu_en_15,R.string.menu_en_13,13},
		{R.drawable.menu_zh_05,R.string.menu_en_15,13},
		{R.drawable.menu_zh_08,R.string.menu_en_16,13},
	};

	private void setupView() {
		findViewById(R.id.back).setOnClickListener(clicked );
		grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(adapter);
		findViewById(R.id.bottom).setOnClickListener(clicked );
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// With any subject other than 0 or 1, a tap does nothing.
				switch (subject) {
				case 0:
					zhItemClick(position);
					break;
				case 1:
					enItemClick(position);
					break;

				default:
					break;
				}

	
			}
		});
	}
	/**
	 * Positions 5, 7, 8, 14 and 15 are handled on their own. Every other position sends the
	 * generic query with tp taken from its row; for example, position 3 gives tp=18 from zh_datas.
	 */
	private void zhItemClick(int position){
		if (7 == position) {
			String url = "http://d.edu-scan.example/s/s?id=x&cp=y&tp=12&k=/iphone/tch/zh_book/";
			// With id=12 and cp=3 the query gets id=12&cp=3, and the appended key ends in
			// 12/video/3.mp4.
			String tmp = url.replace("id=x", "id="+id);
			tmp = tmp.replace("cp=y", "cp="+cp);
			tmp = tmp+id+"/video/"+cp+".mp4";
			new ScanSucess(Menu.this, tmp);
		}else if(8 == position){
			// id and cp reach VideoTrain only inside the url extra, as bookID and index.
			String url = "http://api.app.example:8080/IlessonManager/video/getExciseByBookidAndIndex.do?bookID="+id+"&index="+cp;
			Intent intent = new Intent(this,VideoTrain.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}else if(position == 5){
			String url = "http://d.app.example/iphone/tch/zh_book/xxx/read_voice/yyy.mp3";
			// The xxx and yyy placeholders take id and cp. loop=true makes MusicPlayer start
			// playing by itself once it has loaded.
			String path = url.replace("xxx", id+"");
			path = path.replace("yyy", cp+"");
			Intent intent = new Intent(this,MusicPlayer.class);
			intent.putExtra("loop", true);
			intent.putExtra("path",path);
			startActivity(intent);
		}else if (position == 14) {//作文
			Intent intent = new Intent(this,ZuoWenUI.class);
			startActivity(intent);
		}else if (position == 15) {//古诗
			Intent intent = new Intent(this,PoemsActivity.class);
			startActivity(intent);
		}else{
			String tmp = "http://d.edu-scan.example/s/s?id=x&cp=y&tp=z".replace("id=x", "id="+id);
			tmp = tmp.replace("cp=y", "cp="+cp);
			tmp = tmp.replace("tp=z", "tp="+datas[position][2]);
			System.out.println(tmp);
			new ScanSucess(Menu.this, tmp);
		}
	}
	/**
	 * Positions 2, 3, 4, 14, 15 and 16 are handled on their own. The rest send the generic query
	 * with tp from en_datas and hand it to EnHandler; for example, position 0 gives tp=4.
	 */
	private void enItemClick(int position){

		if (2 == position) {
			
			Intent intent = new Intent();
			
			// A positive type opens a PlayerReader in another package by explicit component and
			// forwards the paging extras of the current intent, using the defaults shown for any
			// that are absent. Otherwise the in-app PlayerReader gets the pages list.
			if(type>0){
				ComponentName compoName = new ComponentName("cm.nate.ilesson", "cm.nate.ilesson.act.PlayerReader");   
				intent.setComponent(compoName);
				intent.putExtra("flag", 1);
				intent.putExtra("end", getIntent().getIntExtra("end", -1));
				intent.putExtra("first", getIntent().getIntExtra("first", 0));
				intent.putExtra("count", getIntent().getIntExtra("count", 0));
				intent.putExtra("index", getIntent().getIntExtra("index", 1));
				intent.putExtra("path", getIntent().getStringExtra("path"));
				intent.putExtra("flag_left_right", getIntent().getBooleanExtra("flag_left_right", false));
			}else{
				intent.setClass(this, PlayerReader.class);
				intent.putExtra("pages", pages);
			}
			
			startActivity(intent);
			
			
		}else if (3 == position) {
			String url = "http://d.edu-scan.example/s/e?id=x&cp=y&tp=14&k=/iphone/res/ev/";
			String tmp = url.replace("id=x", "id="+id);
			tmp = tmp.replace("cp=y", "cp="+cp);
			// The key becomes id/cp followed by -A.mp4. Position 4 builds the same URL with
			// -B.mp4.
			tmp = tmp.replace("k=/iphone/res/ev/", "k=/iphone/res/ev/"+id+"/"+cp+"-A.mp4");
			new ScanSucess(Menu.this, tmp);
		}else if (4 == position) {
			String url = "http://d.edu-scan.example/s/e?id=x&cp=y&tp=14&k=/iphone/res/ev/";
			String tmp = url.replace("id=x", "id="+id);
			tmp = tmp.replace("cp=y", "cp="+cp);
			tmp = tmp.replace("k=/iphone/res/ev/", "k=/iphone/res/ev/"+id+"/"+cp+"-B.mp4");
			new ScanSucess(Menu.this, tmp);
		}else if(position == 14){
			String url = "http://d.app.example/iphone/tch/en_book/xxx/read_voice/yyy.mp3";
			String path = url.replace("xxx", id+"");
			path = path.replace("yyy", cp+"");
			Intent intent = new Intent(this,MusicPlayer.class);
			intent.putExtra("path",path);
			intent.putExtra("loop", true);
			startActivity(intent);
		}else if (position == 15) {
			Intent intent = new Intent(this,GrammarsActivity.class);
			startActivity(intent);
		}else if (position == 16) {
			Intent intent = new Intent(this,ReadListActivity.class);
			startActivity(intent);
		}else{
			String tmp = "http://d.edu-scan.example/s/e?id=x&cp=y&tp=z".replace("id=x", "id="+id);
			tmp = tmp.replace("cp=y", "cp="+cp);
			tmp = tmp.replace("tp=z", "tp="+datas[position][2]);
			System.out.println(tmp);
			new EnHandler(Menu.this, tmp);
		}
	}
	
	
	private GridView grid;
	/**
	 * Cells are inflated once and recycled. The ViewHolder kept in the cell's tag saves the
	 * findViewById calls on later binds.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(Menu.this).inflate(R.layout.grid_item, null);
				holder.item = convertView;
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.game = (TextView) convertView.findViewById(R.id.game);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.icon.setImageResource(datas[position][0]);
			holder.name.setText(datas[position][1]);
			
			// Reset the badge background and text every bind, so a recycled cell does not keep
			// the badge it showed before.
			holder.game.setBackgroundResource(R.drawable.menu_space);
			holder.game.setText("");
			// Both subjects mark positions 9 to 11 with the menu_game badge. The checks below add
			// menu_other badges at 14 and 15 for subject 0, and at 15 and 16 for subject 1.
			if ((1 == subject||0 == subject)&&(9 == position||10 == position||11 == position)) {
				holder.game.setBackgroundResource(R.drawable.menu_game);
				holder.game.setTextColor(Color.WHITE);
				holder.game.setText("游戏");
			}
			if (0 == subject) {
				if (14 == position) {
					holder.game.setBackgroundResource(R.drawable.menu_other);
					holder.game.setTextColor(Color.WHITE);
					holder.game.setText("拓展");
				}else if (15 == position) {
					holder.game.setBackgroundResource(R.drawable.menu_other);
					holder.game.setTextColor(Color.WHITE);
					holder.game.setText("课外");
				}
				
			}
			if (1 == subject&&(15 == position||16 == position)) {
				holder.game.setBackgroundResource(R.drawable.menu_other);
				holder.game.setTextColor(Color.WHITE);
				holder.game.setText("拓展");
			}
			
			
			
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return datas.length;
		}
	};
	/**
	 * Child views of one grid cell, stored as the cell's tag; item is the cell root itself.
	 */
	class ViewHolder {
		View item;
		ImageView icon;
		TextView name,game;
	}
	/**
	 * Reports this screen's resume to the analytics agent, paired with the pause report in
	 * onPause.
	 */
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	View.OnClickListener clicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// FLAG_ACTIVITY_CLEAR_TOP reuses a scanner activity that is already in the task and
			// closes the activities above it, which can include this menu.
			case R.id.bottom:
				Intent intent=new Intent();
				intent.setClass(Menu.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
				
			default:
				break;
			}
		}
	};
	/**
	 * showDialog calls this once per id. Id 1 gets the loading dialog, and any other id falls back
	 * to the platform default.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LONDING:
			dialog = makeLoadingDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Builds a dialog with no background style that holds the progress layout and a loading
	 * message.
	 */
	private Dialog makeLoadingDialog() {
		Dialog dialog = new Dialog(this,R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
		
		TextView text = (TextView) view.findViewById(R.id.dialog_text);
		text.setText("正在加载...");
		dialog.setContentView(view);
		return dialog;
	}
	

}
