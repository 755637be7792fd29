/*
 * Holds one attributed filter's id, module name and parameter list, all fixed at construction.
 */
package net.daum.mf.imagefilter.loader;

import java.util.ArrayList;

/**
 * One attributed filter of a chain: its id, the shader module name and the module's parameters.
 */
public class FilterInfoFilter {

	private String id;
	private String module;
	private ArrayList<FilterInfoParam> params;

	public FilterInfoFilter(String id, String module, ArrayList<FilterInfoParam> params) {
		this.id = id;
		this.module = module;
		this.params = params;
	}

	public String getId() {
		return id;
	}

	public String getModule() {
		return module;
	}

	/**
	 * Returns the list given to the constructor itself, so changes made through it alter this
	 * filter's parameters.
	 */
	public ArrayList<FilterInfoParam> getParams() {
		return params;
	}
}
