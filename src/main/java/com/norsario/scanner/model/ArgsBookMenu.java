package com.norsario.scanner.model;

import java.util.ArrayList;

/**
 * The book menu service's answer: an error code (0 is success) and the menu entries.
 */
public class ArgsBookMenu {
	private int errorCode;
	private ArrayList<BookMenu> menus;

	public int getErrorCode() {
		return errorCode;
	}

	public ArrayList<BookMenu> getMenus() {
		return menus;
	}
}
