/*
 * Immutable name and value strings; the value is stored in the field text, which is why its getter
 * is getText.
 */
package net.daum.mf.imagefilter.loader;

/**
 * One name/value parameter of an attributed filter. The value is read back through getText.
 */
public class FilterInfoParam {

	private String name;
	private String text;

	public FilterInfoParam(String name, String value) {
		this.name = name;
		this.text = value;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}
}
