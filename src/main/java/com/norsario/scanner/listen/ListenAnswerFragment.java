/*
 * Builds the answer text from the host BaseListen's items when the view is created, so the
 * activity must fill items before the pager makes this page.
 */
package com.norsario.scanner.listen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsario.scanner.BaseListen;
import com.norsario.scanner.R;
import com.norsario.scanner.model.ZhBookListenItem;

/**
 * The answer page: every item's question with its answer, one per line.
 */
public class ListenAnswerFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listen_text, container, false);
		StringBuilder sb = new StringBuilder();
		int i = 1;
		for (ZhBookListenItem item : ((BaseListen) getActivity()).items) {
			// Numbering starts at 1, as on the listen page: item 0 shows as "1. question
			// answer".
			sb.append(i++).append(". ").append(item.getQustion()).append("    ").append(item.getAnswer()).append("\n");
		}
		((TextView) view.findViewById(R.id.textContent)).setText(sb.toString());
		return view;
	}
}
