package com.norsario.scanner.model;

import java.util.ArrayList;

/**
 * The training courses of a maths chapter; errorCode 0 is success.
 */
public class MathExercise {
	private int errorCode;
	private ArrayList<MathCourse> rows;

	public int getErrorCode() {
		return errorCode;
	}

	public ArrayList<MathCourse> getRows() {
		return rows;
	}
}
