package net.talmetra.poem;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsario.scanner.R;

import java.util.List;

/**
 * The choices for the selected blank. A tap on a row sends SELECT_CORRECT to the handler when its
 * text is the answer from setAnswer, otherwise SELECT_ERROR.
 */
public class AnswerAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mData;
	private Handler mHandler;
	private String mAnswer;

	public AnswerAdapter(Context context, List<String> data, Handler handler) {
		this.mContext = context;
		this.mData = data;
		this.mHandler = handler;
	}

	public void setAnswer(String answer) {
		mAnswer = answer;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fillpoetry_item, parent, false);
		}
		final String data = mData.get(position);
		((TextView) convertView.findViewById(R.id.fillpoetry_item_text)).setText(data);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer is read at tap time, so it may be set after the list is refreshed.
				mHandler.sendEmptyMessage(data.equals(mAnswer) ? FillPoetryActivity.SELECT_CORRECT : FillPoetryActivity.SELECT_ERROR);
			}
		});
		return convertView;
	}
}
