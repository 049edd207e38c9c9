/*
 * Serializable pair of a year-or-month value and a size, both boxed and null until set.
 */
package com.galdatec.fieldandroid.model;

import java.io.Serializable;

public class DocumentYearOrMonth implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private Integer yearOrMonth;
	private Integer size;
	
	public Integer getYearOrMonth() {
		return yearOrMonth;
	}
	public void setYearOrMonth(Integer yearOrMonth) {
		this.yearOrMonth = yearOrMonth;
	}
	public Integer getSize() {
		return size;
	}
	public void setSize(Integer size) {
		this.size = size;
	}
	
	

	
	
	
}
