package com.norsario.scanner.model;

/**
 * A paragraph of a page: its text and its voice (relative to the chapter path).
 */
public class Paragraph {
	private String content;
	private String voice;

	public String getContent() {
		return content;
	}

	public String getVoice() {
		return voice;
	}
}
