/*
 * Shows backlog search results, using query parameters built by the SearchListFragment base and
 * passed straight to the backlog list request. Row taps, edit-mode toggling, select-all, the
 * submit comment dialog and the JSON put behave like the backlog list's, using the same
 * BacklogListAdapter selected list and selectedCount. Only when the "index" argument is 0 does
 * onActivityCreated freeze the BacklogFragment's pager, enable long press and wire the edit-bar
 * buttons. Parent items open a BacklogListFragment on top of this fragment in the host fragment
 * manager. Leaving edit mode here keeps the existing selection flags.
 */
package com.gartetro.field.pad.content;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ViewSwitcher;

import com.gartetro.field.R;
import com.gartetro.field.pad.content.detail.BacklogDetailActivity;
import com.gartetro.field.pad.tool.DialogUtil;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.BacklogItem;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.NetworkUtil;
import com.loopj.android.http.RequestParams;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class BacklogSearchFragment extends SearchListFragment<BacklogItem> implements
		AdapterView.OnItemLongClickListener {
	private static final String TAG = "BacklogSearchFragment";
	private Dialog dialog;

	public static BacklogSearchFragment getInstance(Bundle bundle) {
		BacklogSearchFragment fragment = new BacklogSearchFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public ListViewAdapter<BacklogItem> setAdapter() {
		return new BacklogListAdapter(getActivity());
	}
	
	/**
	 * On phones the list divider is removed.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (!ToolMethod.isTablet(getActivity())) {
			emptyloadingview.mListView.setDivider(null);
		} 
		// Long press, and so edit mode, is enabled only for index 0; the pager freeze and button
		// wiring happen here once, not on each long press.
		if (getArguments().getInt("index") == 0) {
			BacklogFragment bFragment = (BacklogFragment) getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.framelayout);
			bFragment.changeViewPagerSlidable(false);
			emptyloadingview.mListView.setOnItemLongClickListener(this);
			getActivity().findViewById(R.id.iv_backlog_back)
					.setOnClickListener(this);
			getActivity().findViewById(R.id.iv_backlog_submit)
					.setOnClickListener(this);
			getActivity().findViewById(R.id.iv_backlog_select)
					.setOnClickListener(this);
		}
	}

	/**
	 * The params arrive already built by the search base, unlike the list fragment, which builds
	 * its own paging fields.
	 */
	@Override
	public void getDatas(RequestParams params, FieldClientCallBack fieldClientCallBack) {
		FieldClient.getInstance(getActivity()).getBacklogList(params,
				fieldClientCallBack);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		if (view.getId() == R.id.pulltorefresh_headview_id
				|| view.getId() == R.id.pulltorefresh_footerview_id) {
			// 点击到headerView或者footerView
		} else {
			BacklogItem item = (BacklogItem) view.getTag(R.id.item);
			if (item.getHasChildren()) {
				Bundle bundle = new Bundle();
				bundle.putString("mModuleId", mModuleId);
				bundle.putSerializable("Item", item);
				// The nested list is added to the host's manager over this fragment, which stays
				// underneath. Its back stack entry is recorded there, not in the child manager
				// that onBackPressed checks.
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.add(R.id.realtivelayout,BacklogListFragment.getInstance(bundle));
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			} else {
				BacklogListAdapter adapter = getBacklogAdapter();
				// A tap toggles the entry at position minus header count, so with one header,
				// position 4 toggles selected index 3, and selectedCount changes by one.
				if (adapter.isEditer()) {
					// 如果是编辑状态
					if (adapter.selected.get(
							position
									- emptyloadingview.mListView
											.getHeaderViewsCount())
							.isSelected()) {
						// 取消选中
						adapter.selectedCount--;
						adapter.selected
								.get(position
										- emptyloadingview.mListView
												.getHeaderViewsCount())
								.setSelected(false);
					} else {
						// 如果没有被选中
						adapter.selectedCount++;
						adapter.selected
								.get(position
										- emptyloadingview.mListView
												.getHeaderViewsCount())
								.setSelected(true);
					}
					adapter.notifyDataSetChanged();
					updateSelectedBtn();
				} else {
					// 如果是非编辑状态，打开详情页面
					if (NetworkUtil.isNetworkAvailable(getActivity())) {
						// The detail activity is started from the fragment in R.id.framelayout, so
						// that fragment receives the result for request code 100.
						Intent intent = new Intent(getActivity(),BacklogDetailActivity.class);
						intent.putExtra("backlog_uri", item);
						getActivity().getSupportFragmentManager()
								.findFragmentById(R.id.framelayout).startActivityForResult(intent, 100);
					} else {
						toast(getString(R.string.network_unavailable));
					}

				}

			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Long presses on the header and footer rows are consumed and do nothing.
		if (view.getId() == R.id.pulltorefresh_headview_id
				|| view.getId() == R.id.pulltorefresh_footerview_id) {
			// 点击到headerView或者footerView
			return true;
		} else {
			BacklogItem item = (BacklogItem) view.getTag(R.id.item);
			if (item.getHasChildren()) {
				return false;
			}
			BacklogListAdapter adapter = getBacklogAdapter();
			if (adapter.isEditer()) {
				return false;
			} else {
				// Pre-selects the pressed row and flips the footer to the edit bar; the pager
				// freeze and the button listeners come from onActivityCreated.
				adapter.setEditer(true);
				// 选中当前
				adapter.selectedCount++;
				adapter.selected
						.get(position
								- emptyloadingview.mListView
										.getHeaderViewsCount())
						.setSelected(true);
				adapter.notifyDataSetChanged();
				// 更改footerView
				ViewSwitcher viewswitcher_footer = (ViewSwitcher) getActivity()
						.findViewById(R.id.viewswitcher_footer);
				viewswitcher_footer.showPrevious();

				return true;
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		if (!isAlive()) {
			return true;
		}
		BacklogListAdapter adapter = getBacklogAdapter();
		// Unlike the list fragment, selected flags and selectedCount are kept here; only the mode
		// flag, the footer and pager sliding are restored.
		if (adapter.isEditer()) {
			adapter.setEditer(false);
			adapter.notifyDataSetChanged();
			// 更改footerView
			ViewSwitcher viewswitcher_footer = (ViewSwitcher) getActivity()
					.findViewById(R.id.viewswitcher_footer);
			viewswitcher_footer.showPrevious();
			BacklogFragment bFragment = (BacklogFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(
							R.id.framelayout);
			bFragment.changeViewPagerSlidable(true);
			return false;
		} else {
			// Outside edit mode, back pops a child back stack entry if there is one; otherwise it
			// returns true.
			FragmentManager mFm = getChildFragmentManager();
			if (mFm.getBackStackEntryCount() <= 0) {
				return true;
			}
			mFm.popBackStack();
			return false;
		}

	}

	private void updateSelectedBtn() {
		BacklogListAdapter adapter = getBacklogAdapter();
		if (adapter.selectedCount == adapter.getArrayList().size()) {
		} else {
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_backlog_back) {
			onBackPressed();
		} else if (v.getId() == R.id.iv_backlog_submit) {
				// 提交
				BacklogListAdapter adapter = getBacklogAdapter();
				if (adapter.selectedCount == 0) {
					return;
				} else {
					String backlogIds = "";
					// Ids are collected in list order and joined by ";". For example, ids 4, 8 and
					// 15 build "4;8;15;", and the substring trims it to "4;8;15".
					for (int i = 0; i < adapter.selected.size(); i++) {
						if (adapter.selected.get(i).isSelected()) {
							backlogIds += adapter.getArrayList().get(i).getBacklogId() + ";";
						}
					}
					backlogIds = backlogIds.substring(0, backlogIds.length() - 1);
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.suggestion_dialog, null);
					View view_agree = view.findViewById(R.id.btn_agree);
					// Each decision button carries the id string as its tag for the agree and
					// disagree branches.
					view_agree.setTag(backlogIds);
					view_agree.setOnClickListener(this);
					View view_disagree = view.findViewById(R.id.btn_disagree);
					view_disagree.setTag(backlogIds);
					view_disagree.setOnClickListener(this);
					view.findViewById(R.id.btn_back).setOnClickListener(this);
					dialog = DialogUtil.createDialog(getActivity(), view);
					dialog.show();
				}

		} else if (v.getId() == R.id.iv_backlog_select) {
			// 全选与全反选
			BacklogListAdapter adapter = getBacklogAdapter();

			// 这里有个问题，总数还要不要减去headerview和footerview的数目
			if (adapter.selectedCount == adapter.getArrayList().size()) {
				// 全反选

				for (int i = 0; i < adapter.selected.size(); i++) {
					adapter.selected.get(i).setSelected(false);

				}
				adapter.selectedCount = 0;
			} else {
				// 全选

				for (int i = 0; i < adapter.selected.size(); i++) {

					adapter.selected.get(i).setSelected(true);

				}
				// Select-all sets the count to the list size. For example, 2 of 6 selected becomes
				// 6; a second press sees 6 equal to 6 and clears everything back to 0.
				adapter.selectedCount = adapter.getArrayList().size();
			}

			adapter.notifyDataSetChanged();
			updateSelectedBtn();
		} else if (v.getId() == R.id.btn_agree) {
			// A blank comment after trimming shows a toast, and the dismissed dialog sends
			// nothing.
			EditText et = (EditText) dialog.findViewById(R.id.et_suggestion);
			String comment = et.getText().toString();
			dialog.dismiss();
			if(comment == null || comment.trim().equals("")){
				toast(getString(R.string.suggestion_no_comment));
			}else {
				putBacklogList(v.getTag().toString(), "AGREE", comment);
			}
		}else if (v.getId() == R.id.btn_disagree) {
			EditText et = (EditText) dialog.findViewById(R.id.et_suggestion);
			String comment = et.getText().toString();
			dialog.dismiss();
			if(comment == null || comment.trim().equals("")){
				toast(getString(R.string.suggestion_no_comment));
			}else {
				// A reject sends the same ids and comment as an agree, with the result "REJECT".
				putBacklogList(v.getTag().toString(), "REJECT", comment);
			}
		}else if (v.getId() == R.id.btn_back){
			if(dialog != null){
				dialog.dismiss();
			}
		}
	}
	
	private void putBacklogList(String backlogIds, String backlogResult, String backlogComment) {
		// The body is JSON, each value quoted and escaped, so a comment's commas, colons and
		// quotes stay inside it.
		JsonObject json = new JsonObject();
		json.addProperty("moduleId", mModuleId);
		json.addProperty("backlogIds", backlogIds);
		json.addProperty("backlogResult", backlogResult);
		json.addProperty("backlogComment", backlogComment);
		String jsonStr = json.toString();
		HttpEntity entity = null;
		try {
			entity = new StringEntity(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Success shows a toast and refreshes the BacklogFragment in R.id.framelayout; failure
		// only shows a toast.
		FieldClient.getInstance(getActivity()).putBacklogList(null, entity, null, new FieldClientCallBack(getActivity()) {

			@Override
			public void fieldClientSuccess(Object result) {
				toast(getString(R.string.suggestion_success));
				BacklogFragment bFragment = (BacklogFragment) getActivity()
						.getSupportFragmentManager().findFragmentById(R.id.framelayout);
				bFragment.onRefresh();
			}

			@Override
			public void fieldClientFailed(Object result) {
				toast(getString(R.string.suggestion_failed));
			}

		});
	}

	/**
	 * Unwraps the HeaderViewListAdapter when headers or footers are present, so every caller
	 * reaches the same BacklogListAdapter instance.
	 */
	private BacklogListAdapter getBacklogAdapter() {
		
		BacklogListAdapter adapter;
		// PullToRefreshListView加了header和footer时，getAdapter就不能直接转化成想要的Adapter类型了
		if (emptyloadingview.mListView.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter listAdapter = (HeaderViewListAdapter) emptyloadingview.mListView
					.getAdapter();
			adapter = (BacklogListAdapter) listAdapter
					.getWrappedAdapter();
		} else {
			adapter = (BacklogListAdapter) emptyloadingview.mListView.getAdapter();
		}
		return adapter;
	}
}
