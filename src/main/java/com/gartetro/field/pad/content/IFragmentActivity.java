/*
 * Refresh and back-press hooks that the grid fragments implement and forward to children.
 */
package com.gartetro.field.pad.content;

public interface IFragmentActivity {

	void onRefreshPressed();

	boolean isRefresh();

	boolean onBackPressed();
}
