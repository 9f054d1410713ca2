/*
 * Backs a ListView of answer rows for a listening quiz. Each row shows one string, and a touch
 * release on a row counts as an answer only while the static canTouch flag is true. The handler
 * compares the row with the answer set through setAnswer, colors the row, posts WORD_TRAIN_RIGHT
 * or WORD_TRAIN_WRONG to the Handler and clears canTouch, so only one answer counts until the
 * caller reopens touching.
 */
package net.talmetra.listentrain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsario.scanner.R;

import java.util.List;

public class Listen100Adapter extends BaseAdapter{
	
	private Context mContext;
	private List<String> mData;
	private Handler mHandler;
	/**
	 * One-based answer: a row matches when its position plus one equals this, so an answer of 3
	 * matches the third row, position 2.
	 */
	private int mAnswer;
	/**
	 * When true, row text is centered both ways (short true/false rows); when false, it is only
	 * centered vertically.
	 */
	private boolean mJudge;
	public static final int WORD_TRAIN_RIGHT = 80;
	public static final int WORD_TRAIN_WRONG = 81;
	/**
	 * Static, so it is shared by every adapter instance and read by the activity; the activity
	 * sets it true when a question opens and the touch handler resets it after one answer.
	 */
	public static boolean canTouch = false;

	public Listen100Adapter(Context context, List<String> data , Handler mHandler) {
		this.mContext = context;
		this.mData = data;
		this.mHandler = mHandler;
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
	
	public void setAnswer(int mAnswer){
		this.mAnswer = mAnswer;
	}
	
	public void setJudge(boolean mJudge){
		this.mJudge = mJudge;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag,
		// otherwise the cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listen_100_item_layout, null);
			holder.mView = (TextView) convertView.findViewById(R.id.listen_100_item);
			holder.mLayout = convertView.findViewById(R.id.listen_100_item_layout);
			convertView.setTag(holder);
		}else holder = (ViewHolder) convertView.getTag();
		
		String data = mData.get(position);
		if(mJudge){
			holder.mView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}else holder.mView.setGravity(Gravity.CENTER_VERTICAL);
		// An empty or null string leaves whatever text the reused row already showed.
		if(!TextUtils.isEmpty(data)){
			holder.mView.setText(data);
		}
		final View layout = holder.mLayout;
		// Reset on every bind so a recycled row does not carry the right or wrong color of an
		// earlier question.
		layout.setBackgroundResource(R.drawable.listen_item_normal);
		holder.mLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Once canTouch is cleared below, further taps on any row are ignored until
					// the activity sets it again.
					if(canTouch) {
						if((position +1)== mAnswer){
							layout.setBackgroundResource(R.drawable.listen_item_right);
							mHandler.sendEmptyMessage(WORD_TRAIN_RIGHT);
						}else {
							layout.setBackgroundResource(R.drawable.listen_item_wrong);
							mHandler.sendEmptyMessage(WORD_TRAIN_WRONG);
						}
						canTouch = false;
					}
					break;
				}
				// Consuming every event keeps the row's own click handling from running.
				return true;
			}
		});
		
		return convertView;
	}
	
	class ViewHolder{
		private TextView mView;
		private View mLayout;
	}

}
