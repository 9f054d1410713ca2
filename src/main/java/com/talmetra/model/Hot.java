package com.talmetra.model;

import com.talmetra.game.model.Detail;

import java.io.Serializable;

/**
 * A hot spot of an English page: the sentence it holds.
 */
public class Hot implements Serializable {
	private Detail detail;

	public Detail getDetail() {
		return detail;
	}
}
