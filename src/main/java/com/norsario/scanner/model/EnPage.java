package com.norsario.scanner.model;

import com.talmetra.model.Hot;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of an English chapter: its image and its hot spots (the sentences on it). Serializable
 * because the page list travels in intents.
 */
public class EnPage implements Serializable {
	private String image;
	private ArrayList<Hot> hots;

	public String getImage() {
		return image;
	}

	public ArrayList<Hot> getHots() {
		return hots;
	}
}
