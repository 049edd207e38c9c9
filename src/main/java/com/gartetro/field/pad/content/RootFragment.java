/*
 * Base fragment for the content screens. It gives fixed-result or empty defaults for the list,
 * click, touch, back and refresh callbacks it implements. It also tracks whether the fragment is
 * alive, so that subclasses can drop late asynchronous results. getInstance is a factory that
 * picks the concrete fragment from the uri of the ModuleModel in the bundle and hands that same
 * bundle to it as arguments.
 */
package com.gartetro.field.pad.content;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.gartetro.field.R;
import com.gartetro.field.pad.tool.ToolMethod;
import com.gartetro.field.pad.view.ListEmptyLoadingView;
import com.galdatec.fieldandroid.model.ModuleModel;

public class RootFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, IFragmentActivity, View.OnTouchListener,
		ListEmptyLoadingView.OnFootViewClickListener, ListEmptyLoadingView.OnListViewLoadMoreListener,
		ListEmptyLoadingView.OnListViewRefreshListener {

	// true while the fragment is alive, i.e. between onCreate and onDestroy
	private boolean alive;

	/**
	 * Compares the module uri with string resources in a fixed order and returns the first match;
	 * the link module picks the pad or phone fragment by ToolMethod.isTablet. A null uri, or one
	 * matching none of them, returns null. The bundle must hold a ModuleModel under "ModuleModel",
	 * or the getUri call throws NullPointerException.
	 */
	public static RootFragment getInstance(Context context, Bundle bundle) {
		ModuleModel mModuleModel = (ModuleModel) bundle.get("ModuleModel");
		if (mModuleModel.getUri() != null
				&& mModuleModel.getUri().equals(
						context.getString(R.string.backlogs))) {
			return createBacklogFragment(bundle);
		}
		if (mModuleModel.getUri() != null
				&& mModuleModel.getUri().equals(
						context.getString(R.string.documents))) {
			return createDocumentFragment(bundle);
		}
		if (mModuleModel.getUri() != null
				&& mModuleModel.getUri().equals(
						context.getString(R.string.addresses))) {
			return createAddressFragment(bundle);
		}
		if (mModuleModel.getUri() != null
				&& mModuleModel.getUri().equals(
						context.getString(R.string.reports))) {
			return createReportFragment(bundle);
		}
		if (mModuleModel.getUri() != null
				&& mModuleModel.getUri().equals(
						context.getString(R.string.videos))) {
			return createVideoFragment(bundle);
		}
		if (mModuleModel.getUri() != null
				&& mModuleModel.getUri().equals(
						context.getString(R.string.mobilehome))) {
			return createEnterprisePortalFragment(bundle);
		}
		if (mModuleModel.getUri() != null
				&& mModuleModel.getUri().equals(
						context.getString(R.string.link))) {
			if (ToolMethod.isTablet(context)) {
				return createLinkListPadFragment(bundle);
			} else {
				return createLinkListPhoneFragment(bundle);
			}
		}
		if (mModuleModel.getUri() != null
				&& mModuleModel.getUri().equals(
						context.getString(R.string.webView))) {
			return createWebViewFragment(bundle);
		}
		if (mModuleModel.getUri() != null
				&& mModuleModel.getUri().equals(
						context.getString(R.string.listView))) {
			return createListViewFragment(bundle);
		}
		return null;
	}

	/**
	 * Each create helper here builds one fragment type and passes the whole bundle on as its
	 * arguments, so the chosen fragment sees the ModuleModel and any other keys.
	 */
	private static BacklogFragment createBacklogFragment(Bundle bundle) {
		BacklogFragment bf = new BacklogFragment();
		bf.setArguments(bundle);
		return bf;
	}

	private static AddressFragment createAddressFragment(Bundle bundle) {
		AddressFragment bf = new AddressFragment();
		bf.setArguments(bundle);
		return bf;
	}

	private static DocumentFragment createDocumentFragment(Bundle bundle) {
		DocumentFragment bf = new DocumentFragment();
		bf.setArguments(bundle);
		return bf;
	}

	private static MobileHomeFragment createEnterprisePortalFragment(
			Bundle bundle) {
		MobileHomeFragment bf = new MobileHomeFragment();
		bf.setArguments(bundle);
		return bf;
	}

	private static ReportFragment createReportFragment(Bundle bundle) {
		ReportFragment bf = new ReportFragment();
		bf.setArguments(bundle);
		return bf;
	}

	private static VideoFragment createVideoFragment(Bundle bundle) {
		VideoFragment bf = new VideoFragment();
		bf.setArguments(bundle);
		return bf;
	}

	private static LinkListPadFragment createLinkListPadFragment(Bundle bundle) {
		LinkListPadFragment bf = new LinkListPadFragment();
		bf.setArguments(bundle);
		return bf;
	}

	private static LinkListPhoneFragment createLinkListPhoneFragment(
			Bundle bundle) {
		LinkListPhoneFragment bf = new LinkListPhoneFragment();
		bf.setArguments(bundle);
		return bf;
	}

	private static WebViewFragment createWebViewFragment(Bundle bundle) {
		WebViewFragment bf = new WebViewFragment();
		bf.setArguments(bundle);
		return bf;
	}

	private static ListViewModuleFragment createListViewFragment(Bundle bundle) {
		ListViewModuleFragment bf = new ListViewModuleFragment();
		bf.setArguments(bundle);
		return bf;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so isAlive stays false for anything that runs before onCreate.
		alive = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared after super.onDestroy; callbacks that check isAlive do nothing from here on.
		alive = false;
	}

	public boolean isAlive() {
		return alive;
	}

	/**
	 * Hook that SearchListFragment calls from onActivityCreated; here it does nothing.
	 */
	public void resetTitle() {

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onfootClick() {

	}

	/**
	 * Returning true consumes the touch, so it stops at the view this listener is set on.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/**
	 * Default back handling returns true without popping any back stack.
	 */
	@Override
	public boolean onBackPressed() {
		return true;
	}

	/**
	 * The shown subclasses override this to reload the list; the base version changes nothing.
	 */
	@Override
	public void onRefreshPressed() {
		if (!isVisible()) {

		}
	}

	@Override
	public boolean isRefresh() {
		return false;
	}
}
