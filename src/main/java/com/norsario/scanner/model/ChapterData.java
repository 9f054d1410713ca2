package com.norsario.scanner.model;

import java.util.ArrayList;

/**
 * The drill items of one chapter.
 */
public class ChapterData {
	private ArrayList<Analyze> analyzes;

	public ArrayList<Analyze> getAnalyzes() {
		return analyzes;
	}
}
