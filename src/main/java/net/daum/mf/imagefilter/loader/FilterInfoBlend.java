/*
 * Immutable pair of strings naming the chain a blend input comes from and the input slot it fills.
 */
package net.daum.mf.imagefilter.loader;

/**
 * One input of a blend chain: the chain whose result it takes, and which input it feeds.
 */
public class FilterInfoBlend {

	private String chainDepends;
	private String input;

	public FilterInfoBlend(String chainDepends, String input) {
		this.chainDepends = chainDepends;
		this.input = input;
	}

	public String getChainDepends() {
		return chainDepends;
	}

	public String getInput() {
		return input;
	}
}
