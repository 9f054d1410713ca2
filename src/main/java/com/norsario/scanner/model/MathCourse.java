package com.norsario.scanner.model;

/**
 * A training course of a maths chapter.
 */
public class MathCourse {
	private int id;
	private String pointTitle;

	public int getId() {
		return id;
	}

	public String getPointTitle() {
		return pointTitle;
	}
}
