package com.norsario.scanner.model;

/**
 * A word of a book menu's word list.
 */
public class Word {
	private String chinese;
	private String english;

	public String getChinese() {
		return chinese;
	}

	public String getEnglish() {
		return english;
	}
}
