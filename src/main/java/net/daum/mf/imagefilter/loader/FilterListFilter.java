/*
 * Holds one list entry; the id and localisation id are fixed at construction, while setText can
 * replace the button text.
 */
package net.daum.mf.imagefilter.loader;

/**
 * One entry of the filter list a caller shows: filter id, button text and localisation id.
 */
public class FilterListFilter {

	private String id;
	private String text;
	private String localizedId;

	public FilterListFilter(String id, String text, String localizedId) {
		this.id = id;
		this.text = text;
		this.localizedId = localizedId;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
