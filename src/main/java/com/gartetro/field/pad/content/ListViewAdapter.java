/*
 * Base adapter for ListFragment lists, holding a selected position (-1 for none) and the next page
 * index, pagerNumber.
 */
package com.gartetro.field.pad.content;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ListViewAdapter<T> extends BaseAdapter {

	public int selectedPosition = -1;

	public int pagerNumber = 0;

	public abstract void setArrayList(ArrayList<T> arrayList);
	public abstract ArrayList<T> getArrayList();
	public abstract void clear();
}
