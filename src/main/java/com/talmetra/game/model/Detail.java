/*
 * Holds one sentence's English and Chinese text with a voice path for each; the constructor sets
 * all four, and only the English voice path can be replaced later, through setVoice_en.
 */
package com.talmetra.game.model;

import java.io.Serializable;

/**
 * A sentence in English and Chinese with the voice path of each.
 */
public class Detail implements Serializable {
	private String content_en;
	private String content_zh;
	private String voice_en;
	private String voice_zh;

	public Detail(String content_en, String content_zh, String voice_en, String voice_zh) {
		this.content_en = content_en;
		this.content_zh = content_zh;
		this.voice_en = voice_en;
		this.voice_zh = voice_zh;
	}

	public String getContent_en() {
		return content_en;
	}

	public String getContent_zh() {
		return content_zh;
	}

	public String getVoice_en() {
		return voice_en;
	}

	public void setVoice_en(String voice_en) {
		this.voice_en = voice_en;
	}

	public String getVoice_zh() {
		return voice_zh;
	}
}
