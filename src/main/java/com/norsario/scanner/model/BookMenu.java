package com.norsario.scanner.model;

/**
 * One menu entry of a book. word holds the entry's word list as JSON text.
 */
public class BookMenu {
	private int menu_index;
	private String menu;
	private String word;

	public int getMenu_index() {
		return menu_index;
	}

	public String getMenu() {
		return menu;
	}

	public String getWord() {
		return word;
	}
}
