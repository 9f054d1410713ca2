package net.talmetra.listentrain.model;

/**
 * A true/false question; itemAnswer is 1 for T and 2 for F.
 */
public class Listen100JudgeModel {
	private String itemContent;
	private int itemAnswer;

	public String getItemContent() {
		return itemContent;
	}

	public int getItemAnswer() {
		return itemAnswer;
	}
}
