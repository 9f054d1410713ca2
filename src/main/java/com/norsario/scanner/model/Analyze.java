package com.norsario.scanner.model;

import java.io.Serializable;

/**
 * One matching item of the 名著导读 drill: the question shown in the grid, its answer and the
 * voice path played after a right tap. Serializable because the drill deep-copies the list.
 */
public class Analyze implements Serializable {
	private String question;
	private String answer;
	private String questionVoice;

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public String getQuestionVoice() {
		return questionVoice;
	}
}
