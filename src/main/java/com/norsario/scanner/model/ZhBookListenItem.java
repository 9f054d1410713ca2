package com.norsario.scanner.model;

import java.io.Serializable;

/**
 * An item of the listening drill: the question shown, its answer and its voice path.
 */
public class ZhBookListenItem implements Serializable {
	private String qustion;
	private String answer;
	private String voice;

	public String getQustion() {
		return qustion;
	}

	public void setQustion(String qustion) {
		this.qustion = qustion;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}
}
