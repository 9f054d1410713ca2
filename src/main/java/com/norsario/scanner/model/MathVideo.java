package com.norsario.scanner.model;

/**
 * A micro video of a maths chapter: its name and its key (path on the video host).
 */
public class MathVideo {
	private String v_name;
	private String v_url;

	public String getV_name() {
		return v_name;
	}

	public String getV_url() {
		return v_url;
	}
}
