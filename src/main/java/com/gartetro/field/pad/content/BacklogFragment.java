/*
 * Shows one module's backlog as a row of tabs over a swiping pager, with one page per top-level
 * backlog item fetched from the server. A search page can be laid over the current tab. onCreate
 * reads the module from the "ModuleModel" argument, and onActivityCreated sets the title and
 * starts the fetch. The success callback fills rootBacklogItemList, sizes rootFragmentList to
 * match, then builds the tabs and the pager, in that order. rootFragmentList is the shared cache
 * of page fragments, indexed like the tabs and the item list, and most handlers return early until
 * it exists.
 */
package com.gartetro.field.pad.content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.gartetro.field.R;
import com.gartetro.field.pad.model.FieldR;
import com.gartetro.field.pad.tool.PreferencesUtil;
import com.gartetro.field.pad.service.SearchCacheDatabaseService;
import com.gartetro.field.pad.tool.RelativeLayoutCustom;
import com.gartetro.field.pad.tool.ToolMethod;
import com.gartetro.field.pad.view.CustomViewPager;
import com.galdatec.fieldandroid.model.BacklogItem;
import com.galdatec.fieldandroid.model.ListModel;
import com.galdatec.fieldandroid.model.ModuleModel;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.NetworkUtil;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class BacklogFragment extends RootFragment {
	/**
	 * Request code checked in onActivityResult; a result with this code and RESULT_OK refreshes
	 * every page that has been made.
	 */
	public static final int REQUESTCODE = 100;
	
	private RelativeLayoutCustom mfragmentView;
	private String mModuleId;
	private CustomViewPager mPager;
	/**
	 * Top-level backlog items; item i becomes tab i and pager page i. Fetched items are appended
	 * to what is already here, not swapped in.
	 */
	private ArrayList<BacklogItem> rootBacklogItemList = new ArrayList<BacklogItem>();
	private ScreenSlidePagerAdapter mPagerAdapter;
	/**
	 * Page index sent as pageNumber in the list request, which asks for 20 items per page.
	 */
	private int pagerNumber = 0;
	/**
	 * Page fragments by pager position, filled by the adapter as pages are made; null until the
	 * first successful fetch, which is why most handlers check it first.
	 */
	private Fragment[] rootFragmentList;
	private LinearLayout tab;
	/**
	 * True from the start of a fetch until its success, failure or offline path ends; reported by
	 * isRefresh.
	 */
	private boolean mRefresh;
	private EditText search_edit;
	private FieldClient mClient;
	private LayoutInflater mInflater;
	private ModuleModel mModuleModel;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE) {
			onRefresh();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mClient = FieldClient.getInstance(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The argument bundle must carry a ModuleModel under "ModuleModel"; its id and root id
		// drive the fetch.
		mModuleModel = (ModuleModel) getArguments().getSerializable("ModuleModel");
		mModuleId = mModuleModel.getId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		// The root is kept as RelativeLayoutCustom because the loading states toggle its
		// interceptTouchEvent flag to block touches.
		mfragmentView = (RelativeLayoutCustom) inflater.inflate(R.layout.backlog_fragment, container, false);
		tab = (LinearLayout) mfragmentView.findViewById(R.id.tab);
		// Tabs stay hidden until setupTabList has added one per fetched item.
		tab.setVisibility(View.GONE);
		initSearchView(mfragmentView);
		return mfragmentView;
	}

	private void initSearchView(View view) {
		view.findViewById(R.id.include_search).setVisibility(View.GONE);
		search_edit = (EditText) view.findViewById(R.id.search_edit);
		search_edit.setHint("");
		// Typing shows the clear button. Emptying the field, including through the clear button,
		// hides it and pops any search page on the current tab. popSearchFragmentBack only sets
		// the text when it is non-empty, so this does not loop.
		search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() > 0) {
					getView().findViewById(R.id.search_clear).setVisibility(View.VISIBLE);
				} else if (s.toString().length() < 1) {
					getView().findViewById(R.id.search_clear).setVisibility(View.GONE);
					popSearchFragmentBack();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		view.findViewById(R.id.search_clear).setOnClickListener(this);
		view.findViewById(R.id.search_button).setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TabModuleActivity activity = (TabModuleActivity) getActivity();
		// The language falls back to the device locale; a stored "zh" is looked up as "zh-ch"
		// among the module's names, while e.g. "en" is used as is.
		String languageValue = PreferencesUtil.getString(getActivity(), "language_key", Locale.getDefault().getLanguage());
		String title = mModuleModel.getName(languageValue.equals("zh") ? "zh-ch" : languageValue);
		((TabModuleActivity) activity).reSetTitle(title);
		// The fetch starts here, after onCreateView, because getBacklogState works on
		// mfragmentView.
		getBacklogByRootId(mModuleId, mModuleModel.getRootId());
	}

	private void initViewPager() {
		mPager = (CustomViewPager) mfragmentView.findViewById(R.id.pager);
		mPager.setPagingEnabled(true);
		// 设置预加载页面的个数
		mPager.setOffscreenPageLimit(1);
		// The pages are nested in this fragment, so no other module's pages are found by tag.
		mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the footer switcher in step with the new page's edit mode: child 0 when
				// not editing, the other child when editing. E.g. the adapter is editing while
				// child 0 shows: true != false, so showNext flips to the edit footer.
				BacklogListAdapter adapter = (BacklogListAdapter) ((ListFragment) rootFragmentList[position]).getAdapter();
				ViewSwitcher viewswitcher_footer = (ViewSwitcher) getActivity().findViewById(R.id.viewswitcher_footer);
				View view = viewswitcher_footer.getCurrentView();
				if ((adapter.isEditer() ? true : false) != (view != viewswitcher_footer.getChildAt(0) ? true : false)) {
					viewswitcher_footer.showNext();
				}

				// Recolors every tab. The selected one gets the theme's mainColor when that is
				// nonzero, otherwise the red style; all others get the gray style with #333333
				// text, matching how getTabItemView first styles them.
				for (int i = 0; i < tab.getChildCount(); i++) {
					if (FieldR.color.mainColor != 0) {
						if (position == i) {
							resetTabItemBackgroundColor(tab.getChildAt(i), FieldR.color.mainColor, FieldR.color.mainColor);
						} else {
							resetTabItemBackgroundResource(tab.getChildAt(i), R.drawable.gray_state_style, Color.parseColor("#333333"));
						}
					} else {
						if (position == i) {
							resetTabItemBackgroundResource(tab.getChildAt(i), R.drawable.red_state_style, Color.parseColor("#c81432"));
						} else {
							resetTabItemBackgroundResource(tab.getChildAt(i), R.drawable.gray_state_style, Color.parseColor("#333333"));
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mPager.setCurrentItem(0);
	}

	/**
	 * Adds one tab per item in list order, so tab index i matches pager position i.
	 */
	private void setupTabList(ArrayList<BacklogItem> list) {
		for (int i = 0; i < list.size(); i++) {
			tab.addView(getTabItemView(list.get(i), i));
		}
		tab.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses color values directly. On a tablet only the title background changes; on a phone the
	 * title text color and the separate selected indicator change instead.
	 */
	private void resetTabItemBackgroundColor(View view, int bgResource, int textColorResource) {
		if (ToolMethod.isTablet(getActivity())) {
			view.findViewById(R.id.title).setBackgroundColor(bgResource);
		} else {
			((TextView) view.findViewById(R.id.title)).setTextColor(textColorResource);
			view.findViewById(R.id.selected).setBackgroundColor(bgResource);
		}
	}

	/**
	 * Same split as resetTabItemBackgroundColor, but with a drawable resource for the background.
	 */
	private void resetTabItemBackgroundResource(View view, int bgResource, int textColorResource) {
		if (ToolMethod.isTablet(getActivity())) {
			view.findViewById(R.id.title).setBackgroundResource(bgResource);
		} else {
			((TextView) view.findViewById(R.id.title)).setTextColor(textColorResource);
			view.findViewById(R.id.selected).setBackgroundResource(bgResource);
		}
	}

	/**
	 * Builds one tab and styles it as selected only for index 0, because the pager starts on page
	 * 0.
	 */
	private View getTabItemView(BacklogItem item, int index) {
		View view = mInflater.inflate(R.layout.backlog_tab_itemview, null);
		TextView tv = (TextView) view.findViewById(R.id.title);
		if (FieldR.color.mainColor != 0) {
			if (index == 0) {
				resetTabItemBackgroundColor(view, FieldR.color.mainColor, FieldR.color.mainColor);
			} else {
				resetTabItemBackgroundResource(view, R.drawable.gray_state_style, Color.parseColor("#333333"));
			}
		} else {
			if (index == 0) {
				resetTabItemBackgroundResource(view, R.drawable.red_state_style, Color.parseColor("#c81432"));
			} else {
				resetTabItemBackgroundResource(view, R.drawable.gray_state_style, Color.parseColor("#333333"));
			}
		}

		// Finds the clicked tab's index among the strip's children. If the current page has a
		// search page on top and a different tab was picked, that search is popped first, which
		// also re-enables swiping; then the pager moves.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < tab.getChildCount(); i++) {
					if (tab.getChildAt(i).equals(v)) {

						FragmentManager mFm = rootFragmentList[mPager.getCurrentItem()].getChildFragmentManager();
						if (mFm.getBackStackEntryCount() > 0) {
							if ((mFm.findFragmentById(R.id.realtivelayout) instanceof BacklogSearchFragment)) {
								if (i != mPager.getCurrentItem()) {
									popSearchFragmentBack();
								}
							}
						}
						mPager.setCurrentItem(i);
						break;
					}
				}
			}
		});

		tv.setText(item.getBacklogTitle());
		// Weight 1 on every tab shares the strip's width equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * Shows the loading state, then requests the children of rootId; each outcome ends in
	 * getBacklogFinishState, which lifts the overlay and the touch block.
	 */
	private void getBacklogByRootId(String moduleId, String rootId) {
		getBacklogState();
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			RequestParams params = new RequestParams();
			params.put("moduleId", moduleId);
			params.put("pageNumber", pagerNumber + "");
			params.put("pageSize", "20");
			params.put("nodeId", rootId);
			mClient.getBacklogList(params, new FieldClientCallBack(getActivity()) {
				@SuppressWarnings("unchecked")
				public void fieldClientSuccess(final Object result) {
					// The callback arrives asynchronously; it only touches views when isAlive()
					// reports true.
					if (isAlive()) {
						// The page cache is sized from the whole item list after appending, so it
						// stays as long as the list the adapter counts.
						ListModel<BacklogItem> backlog = (ListModel<BacklogItem>) result;
						ArrayList<BacklogItem> list = backlog.getContent();
						for (int i = 0; i < list.size(); i++) {
							rootBacklogItemList.add(list.get(i));
						}
						rootFragmentList = new Fragment[rootBacklogItemList.size()];
						setupTabList(rootBacklogItemList);
						initViewPager();
						getBacklogFinishState();
					}
				}

				@Override
				public void fieldClientFailed(Object result) {
					if (isAlive()) {
						Toast.makeText(getActivity(), R.string.backlog_failed_getdata, Toast.LENGTH_SHORT).show();
						getBacklogFinishState();
					}
				}
			});
		} else {
			// With no network no request is sent; after 500 ms the offline message is shown and
			// the loading state ends, if the fragment is still alive.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (isAlive()) {
						Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
						getBacklogFinishState();
					}
				}
			}, 500);
		}
	}

	/**
	 * Serves page fragments through the child fragment manager and records each one in
	 * rootFragmentList, which other handlers read by pager position.
	 */
	class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Creates a BacklogListFragment for a position only once, passing the module id, the
			// position and that position's item.
			if (rootFragmentList[position] == null) {
				Bundle bundle = new Bundle();
				bundle.putString("mModuleId", mModuleId);
				bundle.putInt("index", position);
				bundle.putSerializable("Item", (Serializable) rootBacklogItemList.get(position));
				rootFragmentList[position] = BacklogListFragment.getInstance(bundle);
			}
			return rootFragmentList[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A page the manager kept (found by its tag, without getItem) is cached as well.
			rootFragmentList[position] = (Fragment) super.instantiateItem(container, position);
			return rootFragmentList[position];
		}

		@Override
		public int getCount() {
			return rootBacklogItemList != null ? rootBacklogItemList.size() : 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * Enters loading: shows the overlay with its progress bar, hides the empty message and makes
	 * the root intercept touches.
	 */
	private void getBacklogState() {
		mRefresh = true;
		mfragmentView.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
		mfragmentView.findViewById(R.id.main_progressbar).setVisibility(View.VISIBLE);
		mfragmentView.findViewById(R.id.main_empty).setVisibility(View.GONE);

		mfragmentView.interceptTouchEvent = true;
	}

	/**
	 * Leaves loading. With at least one item the overlay hides; with none it stays up but shows
	 * the empty message in place of the progress bar.
	 */
	private void getBacklogFinishState() {
		if (rootBacklogItemList != null && rootBacklogItemList.size() > 0) {
			mfragmentView.findViewById(R.id.loading_view).setVisibility(View.GONE);
		} else {
			mfragmentView.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
			mfragmentView.findViewById(R.id.main_progressbar).setVisibility(View.GONE);
			mfragmentView.findViewById(R.id.main_empty).setVisibility(View.VISIBLE);
		}

		mfragmentView.interceptTouchEvent = false;
		mRefresh = false;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Nothing to refresh before the first successful fetch has built the pager and the page
		// cache.
		if (rootFragmentList == null || mPager == null || (rootFragmentList != null && rootFragmentList.length == 0)) {
			return;
		}
		if (rootFragmentList != null && rootFragmentList.length > 0) {
			// Every page that has been made is refreshed, not just the visible one; the rest load
			// when first shown.
			for (int i = 0; i < rootFragmentList.length; i++) {
				if (rootFragmentList[i] != null) {
					((RootFragment) rootFragmentList[i]).onRefresh();
				}
			}
		}
		// A search page open on the current tab is refreshed as well, since it sits in that page's
		// child fragment manager.
		FragmentManager mFm = rootFragmentList[mPager.getCurrentItem()].getChildFragmentManager();
		if (mFm.getBackStackEntryCount() > 0) {
			if ((mFm.findFragmentById(R.id.realtivelayout) instanceof BacklogSearchFragment)) {
				((BacklogSearchFragment) mFm.findFragmentById(R.id.realtivelayout)).onRefresh();
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returns true only when the fragment is not alive or no pager or pages exist; every other
		// path returns false.
		if (isAlive() && rootFragmentList != null && mPager != null && !(rootFragmentList != null && rootFragmentList.length == 0)) {
			FragmentManager mFm = rootFragmentList[mPager.getCurrentItem()].getChildFragmentManager();
			if (mFm.getBackStackEntryCount() > 0) {
				// An open search page is closed first and nothing else happens for this press.
				if ((mFm.findFragmentById(R.id.realtivelayout) instanceof BacklogSearchFragment)) {
					popSearchFragmentBack();
					return false;
				}
			}
			if (rootFragmentList != null && rootFragmentList.length > 0) {
				int index = mPager.getCurrentItem();
				IFragmentActivity fragmentActivity = (IFragmentActivity) rootFragmentList[index];
				// If the current page returns true, the activity finishes with RESULT_OK and page
				// 0's getNumber() under "NewRowNumber"; false is returned either way.
				if (fragmentActivity.onBackPressed()) {
					Intent intent = getActivity().getIntent();
					intent.putExtra("NewRowNumber", ((BacklogListFragment) rootFragmentList[0]).getNumber());
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
					return false;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onRefreshPressed() {
		if (isAlive() && rootFragmentList != null && rootFragmentList.length > 0) {
			// Only the page on screen is asked to refresh.
			IFragmentActivity fragmentActivity = ((IFragmentActivity) rootFragmentList[mPager.getCurrentItem()]);
			fragmentActivity.onRefreshPressed();
		}
	}

	@Override
	public boolean isRefresh() {
		return mRefresh;
	}

	/**
	 * Turns pager swiping on or off; the pager must already be built.
	 */
	public void changeViewPagerSlidable(boolean b) {
		mPager.setPagingEnabled(b);
	}

	@Override
	public void onClick(View v) {
		// Runs only with non-empty text and a built pager. The key is stored once in the search
		// cache and swiping is turned off. Any search page already on top is popped, then a
		// BacklogSearchFragment for the current page's node, the module and the key is added in
		// R.id.realtivelayout on the back stack.
		if (v.getId() == R.id.search_button) {
			if (search_edit.getText().toString() != null && !search_edit.getText().toString().equals("") && mPager != null) {
				SearchCacheDatabaseService searchCache = new SearchCacheDatabaseService(getActivity());
				if (!searchCache.findKey(search_edit.getText().toString())) {
					searchCache.insert(search_edit.getText().toString());
				}
				mPager.setPagingEnabled(false);
				if (rootFragmentList != null) {
					FragmentManager mFm = rootFragmentList[mPager.getCurrentItem()].getChildFragmentManager();
					FragmentTransaction fragmentTransaction = mFm.beginTransaction();
					if (mFm.getBackStackEntryCount() > 0) {
						if ((mFm.findFragmentById(R.id.realtivelayout) instanceof BacklogSearchFragment)) {
							mFm.popBackStack();
						}
					}
					BacklogListFragment listFragment = (BacklogListFragment) rootFragmentList[mPager.getCurrentItem()];

					Bundle bundle = new Bundle();
					bundle.putInt("index", mPager.getCurrentItem());
					bundle.putString("mNodeId", listFragment.moduleItem.getModuleNodeId());
					bundle.putString("mModuleId", mModuleId);
					bundle.putString("mSearchKey", search_edit.getText().toString());
					fragmentTransaction.add(R.id.realtivelayout, BacklogSearchFragment.getInstance(bundle));
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
			}
		} else if (v.getId() == R.id.search_clear) {
			// Emptying the text fires the watcher, which pops the search page.
			search_edit.setText("");
		}
	}

	/**
	 * Clears the search text if needed, then pops a search page from the current tab and turns
	 * swiping back on. Exceptions are caught and dropped, so before the pager and page cache exist
	 * a call only resets the text.
	 */
	private void popSearchFragmentBack() {
		if (isAlive()) {
			try {
				if (search_edit.getText().toString().length() > 0) {
					search_edit.setText("");
				}
				FragmentManager mFm = rootFragmentList[mPager.getCurrentItem()].getChildFragmentManager();
				if (mFm.getBackStackEntryCount() > 0) {
					if ((mFm.findFragmentById(R.id.realtivelayout) instanceof BacklogSearchFragment)) {
						mFm.popBackStack();
						mPager.setPagingEnabled(true);
					}
				}
			} catch (Exception e) {
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	}
}
