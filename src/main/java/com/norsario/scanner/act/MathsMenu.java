/*
 * Shows a maths menu for the book chapter given by the "id" and "cp" intent extras, built from
 * four fixed entries plus entries fetched from two HTTP services. reset fills the fixed entries
 * and starts a chain: the chapter training list is requested first, and its handler, on success or
 * failure, then requests the video list, so the video request starts only after the training
 * response arrives. Both handlers insert their results from index 1 into the shared datas list
 * behind the adapter, so the videos, loaded last, end up ahead of the training entries. Tapping an
 * entry dispatches on its type.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmetra.game.caculator.gui.CaculatorGameListActivity;
import com.talmetra.game.sudoku.gui.FolderListActivity;
import com.norsario.scanner.R;
import com.norsario.scanner.handler.ScanSucess;
import com.norsario.scanner.model.MathCourse;
import com.norsario.scanner.model.MathExercise;
import com.norsario.scanner.model.MathVideo;
import com.norsario.scanner.model.MathsVideoData;
import com.norsario.scanner.net.BaseHttp;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norsario.scanner.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.talmetra.video.VideoTrain;

import org.apache.http.Header;

public class MathsMenu extends Activity {

	/**
	 * Dialog id handled by onCreateDialog, which builds the loading dialog for it.
	 */
	private static final int DIALOG_LONDING = 1;
	private int id;
	private int cp;
	private ListView list;
	/**
	 * Backs the adapter; rebuilt by reset and grown in place by both HTTP handlers on the main
	 * thread.
	 */
	private ArrayList<Data> datas = new ArrayList<Data>();
	/**
	 * Template whose xx, yy and zz placeholders are filled by replace(tp).
	 */
	private String base_url = "http://d.edu-scan.example/s/m?id=xx&cp=yy&tp=zz";
	private String cp_url= "http://api.app.example:8080/Manager/video/loadChapterList.do?bookID=xx&chapterID=yy";
	private String course_url="http://api.app.example:8080/Manager/video/loadExciseByChapterID.do?id=xx";
	/**
	 * Values for Data.type; 0 means the entry's URL is handed to ScanSucess instead of opening
	 * another screen.
	 */
	private static final  int SUDU_ACTION=1;
	private static final  int SUSUAN_ACTION=2;
	private static final  int TRAIN_ACTION=3;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_maths_menu);
		// Missing extras leave -1, which is then written into every generated URL.
		id = getIntent().getIntExtra("id", -1);
		cp = getIntent().getIntExtra("cp", -1);
		setupView();
	}

	/**
	 * A new intent reuses this instance, so the chapter ids are swapped and the whole list is
	 * rebuilt.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		id = intent.getIntExtra("id", -1);
		cp = intent.getIntExtra("cp", -1);
		reset();
	}

	/**
	 * Rebuilds from the four fixed entries and starts loadTrain, whose handler later calls
	 * loadData. After both succeed, the order is: first fixed entry, videos, training entries,
	 * then the other three fixed entries.
	 */
	public void reset() {
		datas.clear();
		datas.add(new Data(R.drawable.menu_zh_01, R.string.menu_m_01,
				replace(1)));
		datas.add(new Data(R.drawable.menu_zh_10, R.string.menu_m_03,
				replace(3)));
		// Both game entries also carry a tp=3 URL, but the click handler ignores it for these
		// types.
		datas.add(new Data(R.drawable.menu_en_10, R.string.menu_m_04,
				replace(3), SUDU_ACTION));
		datas.add(new Data(R.drawable.menu_en_06, R.string.menu_m_05,
				replace(3), SUSUAN_ACTION));
		
		adapter.notifyDataSetChanged();
		loadTrain();
	}

	/**
	 * Fills the template placeholders, e.g. id=5, cp=2, tp=3 gives "...?id=5&cp=2&tp=3".
	 */
	private String replace(int tp) {
		String tmp = base_url.replace("id=xx", "id=" + id);
		tmp = tmp.replace("cp=yy", "cp=" + cp);
		return tmp.replace("tp=zz", "tp=" + tp);
	}

	private void setupView() {
		findViewById(R.id.back).setOnClickListener(clicked);
		list = (ListView) findViewById(R.id.list);
		findViewById(R.id.bottom).setOnClickListener(clicked);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Data data = datas.get(position);
				// Entries built with the three-argument constructor or with setType(0) keep type 0
				// and fall to the ScanSucess branch.
				if(data.getType()>0){
					switch (data.getType()) {
					case SUDU_ACTION://数独
						startActivity(new Intent(MathsMenu.this, FolderListActivity.class));
						break;
					case SUSUAN_ACTION: //口算
						startActivity(new Intent(MathsMenu.this, CaculatorGameListActivity.class));
						break;
					case TRAIN_ACTION: //训练场
						Intent intent = new Intent(MathsMenu.this,VideoTrain.class);
						intent.putExtra("url", data.url);
						startActivity(intent);
						break;
					default:
						break;
					}
				}else{
					new ScanSucess(MathsMenu.this, data.url);					
				}

			}
		});
		list.setAdapter(adapter);
		// Must run after setAdapter, because reset calls adapter.notifyDataSetChanged.
		reset();
	}

	View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// Opens the capture screen; FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance
			// in the task instead of stacking a new one.
			case R.id.bottom:
				Intent intent = new Intent();
				intent.setClass(MathsMenu.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			default:
				break;
			}
		}
	};

	/**
	 * Reads datas directly by position, so getItem is not used by the click handler, which also
	 * indexes datas.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches child views only for fresh rows; recycled rows reuse the holder
			// stored in the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MathsMenu.this).inflate(
						R.layout.list_item, null);
				holder.item = convertView;
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.model = (TextView) convertView.findViewById(R.id.model);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.icon.setImageResource(datas.get(position).res_id);
			holder.model.setText(getResources().getString(
					datas.get(position).model_str_id));
			// Fixed entries have no name, so the second text line is hidden; fetched entries show
			// their title.
			if (Tools.isEmpty(datas.get(position).name)) {
				holder.name.setVisibility(View.GONE);
			} else {
				holder.name.setVisibility(View.VISIBLE);
				holder.name.setText(datas.get(position).name);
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
			return datas.size();
		}
	};

	class ViewHolder {
		ImageView icon;
		View item;
		TextView model, name;
	}

	/**
	 * One menu row: icon and label resource ids, the target URL, an optional display name and a
	 * type that picks the click action.
	 */
	class Data {
		public Data(int res_id, int model_str_id, String url) {
			this.res_id = res_id;
			this.model_str_id = model_str_id;
			this.url = url;
		}
		
		public Data(int res_id, int model_str_id, String url,int type) {
			this(res_id,model_str_id,url);
			this.type = type;
		}
		public Data() {
		}
		public int type;
		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int res_id, model_str_id;
		public String url,name;

	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String contents) {
			if (statusCode == 200 && contents != null) {
				MathsVideoData mvd = new Gson().fromJson(contents, MathsVideoData.class);
				// An empty body parses to null.
				if (mvd != null && mvd.getErrorCode() == 0) {
					ArrayList<MathVideo> vs = mvd.getDatas();
					for (int i = 0; vs != null && i < vs.size(); i++) {
						MathVideo data = vs.get(i);
						Data tmp = new Data();
						tmp.res_id = R.drawable.menu_en_14;
						tmp.model_str_id = R.string.menu_m_02;
						tmp.name = data.getV_name();
						// Video URLs are the tp=2 form of the template with the video's own value
						// appended as the k parameter.
						tmp.url = replace(2) + "&k=" + data.getV_url();
						tmp.setType(0);
						// Insertion at i+1 keeps the videos in response order directly after the
						// first fixed entry.
						datas.add(i + 1, tmp);
					}
				}
			}
			// Runs even for non-200 or unparsable responses so the list always refreshes.
			adapter.notifyDataSetChanged();
			super.onSuccess(statusCode, headers, contents);
		}

		@Override
		public void onFailure(Throwable error) {
			adapter.notifyDataSetChanged();
			Tools.showToastShort(MathsMenu.this, "加载失败！");
			super.onFailure(error);
		}
	};
	
     //训练场
	
	AsyncHttpResponseHandler TrainHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String contents) {
			if (statusCode == 200 && contents != null) {
				MathExercise mvd = new Gson().fromJson(contents, MathExercise.class);
				if (mvd != null && mvd.getErrorCode() == 0) {
					ArrayList<MathCourse> vs = mvd.getRows();
					for (int i = 0; vs != null && i < vs.size(); i++) {
						MathCourse data = vs.get(i);
						Data tmp = new Data();
						tmp.res_id = R.drawable.menu_zh_13;
						tmp.model_str_id = R.string.menu_zh_09;
						tmp.name = data.getPointTitle();
						// The exercise id from the response fills the course template; VideoTrain
						// receives this URL as the "url" extra.
						tmp.url =course_url.replace("id=xx", "id="+data.getId());
						tmp.setType(TRAIN_ACTION);
						datas.add(i + 1, tmp);
					}
				}
			}
			adapter.notifyDataSetChanged();
			super.onSuccess(statusCode, headers, contents);
			// Starting the video request here, after the training entries are inserted, is what
			// places the videos above them at index 1.
			loadData();
		}

		@Override
		public void onFailure(Throwable error) {
			Tools.showToastShort(MathsMenu.this, "加载失败！");
			// The video list is still requested when the training request fails.
			loadData();
			super.onFailure(error);
		}
	};



	@Override
	protected void onResume() {
		// Paired with the onPause call so the analytics library can track this screen's sessions.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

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
	private Dialog makeLoadingDialog() {
		Dialog dialog = new Dialog(this, R.style.dialog_no_background);
		View view = this.getLayoutInflater().inflate(R.layout.progress_dialog,
				null);
		TextView text_dialog = (TextView) view.findViewById(R.id.dialog_text);
		text_dialog.setText("正在加载...");
		dialog.setContentView(view);

		return dialog;
	}
	
	
	private void loadData() {
		String url = "http://d.app.example/s/m";
		RequestParams params = new RequestParams();
		params.put("id", id + "");
		params.put("cp", cp + "");
		params.put("tp", "2");
		BaseHttp.client().get(url, params, handler);
	}
	private void loadTrain() {
		// String.replace swaps every "xx" and "yy", which here are only the two placeholder values
		// in cp_url.
		String trainUrl = cp_url.replace("xx",id+"").replace("yy",cp+"");
		BaseHttp.client().get(trainUrl, TrainHandler);
	}
}
