package com.norsario.scanner;

import android.support.v4.app.FragmentActivity;

import com.norsario.scanner.model.ZhBookListenItem;
import com.norsario.scanner.view.NoScrollViewPager;

import java.util.ArrayList;

/**
 * Base of the listening screens. The screen fills these fields; its listen and answer pages
 * read them through getActivity().
 */
public class BaseListen extends FragmentActivity {
	/** Swiping to the answer page stays off until the listen page has played every item. */
	public NoScrollViewPager pager;
	public String title;
	public ArrayList<ZhBookListenItem> items;
}
