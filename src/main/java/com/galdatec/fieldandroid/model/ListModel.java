/*
 * Holds one page of a paged list read from JSON: the page's items, counts over all pages, and
 * flags for the first and last page. It has only getters, so deserialization, not callers, fills
 * its fields.
 */
package com.galdatec.fieldandroid.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a list as the portal sends it.
 */
public class ListModel<T> implements Serializable {
	private static final long serialVersionUID = -2327093614711306432L;

	/**
	 * Starts as an empty list, so a page built through the no-argument constructor with no content
	 * key still gives an empty list.
	 */
	private ArrayList<T> content = new ArrayList<T>();
	private int totalElements;
	private int totalPages;
	private int numberOfElements;
	private boolean firstPage;
	private boolean lastPage;

	public ArrayList<T> getContent() {
		return content;
	}

	public int getTotalElements() {
		return totalElements;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public int getNumberOfElements() {
		return numberOfElements;
	}

	public boolean getFirstPage() {
		return firstPage;
	}

	public boolean getLastPage() {
		return lastPage;
	}
}
