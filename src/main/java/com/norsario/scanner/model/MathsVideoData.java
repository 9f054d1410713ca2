package com.norsario.scanner.model;

import java.util.ArrayList;

/**
 * The micro videos of a maths chapter; errorCode 0 is success.
 */
public class MathsVideoData {
	private int errorCode;
	private ArrayList<MathVideo> datas;

	public int getErrorCode() {
		return errorCode;
	}

	public ArrayList<MathVideo> getDatas() {
		return datas;
	}
}
