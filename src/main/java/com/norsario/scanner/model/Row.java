package com.norsario.scanner.model;

/**
 * A sentence of the passage appreciation (句子 jj, its appreciation jjsx) with both voices.
 */
public class Row {
	private String jj;
	private String jjsx;
	private String jj_voice;
	private String jjsx_voice;

	public String getJj() {
		return jj;
	}

	public String getJjsx() {
		return jjsx;
	}

	public String getJj_voice() {
		return jj_voice;
	}

	public String getJjsx_voice() {
		return jjsx_voice;
	}
}
