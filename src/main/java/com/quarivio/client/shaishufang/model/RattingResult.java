/*
 * Holds a single int evaluation, which reads 0 until setEvaluation is called.
 */
package com.quarivio.client.shaishufang.model;

public class RattingResult {
	private int evaluation;

	public int getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(int evaluation) {
		this.evaluation = evaluation;
	}

}
