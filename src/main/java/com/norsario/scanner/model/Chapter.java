package com.norsario.scanner.model;

import java.util.ArrayList;

/**
 * A chapter of the Chinese e-book. path is the chapter's folder on the media host; the pages'
 * images and the paragraphs' voices are relative to it.
 */
public class Chapter {
	private String title;
	private String path;
	private ArrayList<Page> pages;
	private String word;
	private String objective;
	private String idea;
	private String section;
	private String author;

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}

	public ArrayList<Page> getPages() {
		return pages;
	}

	public String getWord() {
		return word;
	}

	public String getObjective() {
		return objective;
	}

	public String getIdea() {
		return idea;
	}

	public String getSection() {
		return section;
	}

	public String getAuthor() {
		return author;
	}
}
