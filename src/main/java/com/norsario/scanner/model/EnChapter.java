package com.norsario.scanner.model;

import java.util.ArrayList;

/**
 * A chapter of the English e-book. errorCode 1 means the chapter could not be loaded.
 */
public class EnChapter {
	private int errorCode;
	private String name;
	private ArrayList<EnPage> pages;

	public int getErrorCode() {
		return errorCode;
	}

	public String getName() {
		return name;
	}

	public ArrayList<EnPage> getPages() {
		return pages;
	}
}
