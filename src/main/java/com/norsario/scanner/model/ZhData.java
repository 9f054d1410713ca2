package com.norsario.scanner.model;

import java.util.ArrayList;

/**
 * A book's chapters as the drill server answers them, in chapter order (cp is 1-based).
 */
public class ZhData {
	private ArrayList<ChapterData> datas;

	public ArrayList<ChapterData> getDatas() {
		return datas;
	}
}
