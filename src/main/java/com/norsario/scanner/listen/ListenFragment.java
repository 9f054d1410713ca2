package com.norsario.scanner.listen;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsario.scanner.BaseListen;
import com.norsario.scanner.R;
import com.norsario.scanner.model.ZhBookListenItem;
import com.norsario.scanner.utils.Player;
import com.norsario.scanner.utils.Tools;

/**
 * The listen page: plays each item's voice in order and shows its question. When the last one
 * ends, the pager may scroll to the answer page.
 */
public class ListenFragment extends Fragment implements MediaPlayer.OnCompletionListener {
	private static final String HOST = "http://d.audiohost.example";
	private TextView question;
	private int index = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zh_listen_view, container, false);
		((TextView) view.findViewById(R.id.textview_title)).setText(((BaseListen) getActivity()).title);
		question = (TextView) view.findViewById(R.id.text);
		play();
		return view;
	}

	/**
	 * Plays the item at index, or, past the last one, lets the pager scroll.
	 */
	private void play() {
		BaseListen listen = (BaseListen) getActivity();
		if (index < listen.items.size()) {
			ZhBookListenItem item = listen.items.get(index);
			question.setText((index + 1) + ". " + item.getQustion());
			Player.newInstance().registerListener(this);
			Tools.playInThread(HOST + item.getVoice());
		} else {
			question.setText("听完了，可以对答案了！");
			listen.pager.setNoScroll(false);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		index++;
		play();
	}
}
