package com.norsario.scanner.model;

/**
 * The book server's answer for an ISBN. bak starts with the size, followed by a space.
 */
public class Resource {
	public int errorCode;
	private String name;
	private String bak;
	private String image_url;
	private String download_url;

	public String getName() {
		return name;
	}

	public String getBak() {
		return bak;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getDownload_url() {
		return download_url;
	}
}
