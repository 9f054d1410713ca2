/*
 * Shows each string of a list owned by the calling activity as one answer row and judges a tap
 * when the finger lifts. While canTouch is true, a row whose text equals mWord takes the right
 * style and sends WORD_TRAIN_RIGHT to the handler, and any other row takes the wrong style and
 * sends WORD_TRAIN_WRONG. canTouch is then cleared, so each round accepts one answer. The activity
 * calls setWord and refreshes the list for every round.
 */
package net.talmetra.listentrain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsario.scanner.R;

import java.util.List;

public class TrainAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<String> mData;
	private Handler mHandler;
	private String mWord;
	/**
	 * Static, so one switch is shared by every adapter and activity; activities clear it when a
	 * round starts.
	 */
	public static boolean canTouch = false;

	/**
	 * Message what codes sent to the handler passed in, handled by the training activities.
	 */
	public static final int WORD_TRAIN_RIGHT = 80;
	public static final int WORD_TRAIN_WRONG = 81;
	
	public TrainAdapter(Context context, List<String> data, Handler handler) {
		this.mContext = context;
		this.mData = data;
		this.mHandler = handler;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setWord(String word) {
		mWord = word;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listen_train_item_layout, null);
			holder.mView = (TextView)convertView.findViewById(R.id.listen_train_item);
			holder.mLayout = convertView.findViewById(R.id.listen_train_item_layout);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String data = mData.get(position);
		if(!TextUtils.isEmpty(data)) {
			holder.mView.setText(data);
		}
		final View layout = holder.mLayout;
		// Reset on every bind because recycled rows keep the colour of the previous answer.
		layout.setBackgroundResource(R.drawable.listen_item_normal);
		
		holder.mLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if(canTouch) {
						// An exact, case-sensitive match; mWord is null until setWord runs, and
						// then no row matches.
						if(data.equals(mWord)) {
							layout.setBackgroundResource(R.drawable.listen_item_right);
							mHandler.sendEmptyMessage(WORD_TRAIN_RIGHT);
						}else {
							layout.setBackgroundResource(R.drawable.listen_item_wrong);
							mHandler.sendEmptyMessage(WORD_TRAIN_WRONG);
						}
						canTouch = false;
					}
					break;

				default:
					break;
				}
				// Consuming every event, ACTION_DOWN included, is what lets this listener receive
				// the later ACTION_UP.
				return true;
			}
		});
		return convertView;
	}

	class ViewHolder {
		private View mLayout;
		private TextView mView;
	}
}
