/*
 * Immutable pair of an attributed filter id and the input it reads, both set once in the
 * constructor.
 */
package net.daum.mf.imagefilter.loader;

/**
 * One step of a base chain: the attributed filter to run and its input ("original" or the chain's
 * own texture).
 */
public class FilterRef {

	private String filterId;
	private String input;

	public FilterRef(String filterId, String input) {
		this.filterId = filterId;
		this.input = input;
	}

	public String getFilterId() {
		return filterId;
	}

	public String getInput() {
		return input;
	}
}
