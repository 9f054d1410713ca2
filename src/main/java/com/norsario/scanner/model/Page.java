package com.norsario.scanner.model;

import java.util.ArrayList;

/**
 * A page of a Chinese chapter: its image (relative to the chapter path) and its paragraphs.
 */
public class Page {
	private String image;
	private ArrayList<Paragraph> paragraphs;

	public String getImage() {
		return image;
	}

	public ArrayList<Paragraph> getParagraphs() {
		return paragraphs;
	}
}
