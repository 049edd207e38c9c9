/*
 * Shows a paged list of backlog items fetched from the server and lets the user drill into items
 * that have children, open a leaf item's detail screen, or long-press a leaf to enter a
 * multi-select edit mode. In edit mode, taps toggle entries in the adapter's selected list, and
 * selectedCount is kept in step with them. The edit bar's back, select-all and submit buttons all
 * go to onClick. Submit joins the selected ids with semicolons and opens a comment dialog; agree
 * or disagree then sends the ids and the comment as a JSON body, and success refreshes the
 * enclosing BacklogFragment. onBackPressed first leaves edit mode, then pops nested child lists,
 * and returns true when the fragment is not alive or there is nothing left to unwind.
 */
package com.gartetro.field.pad.content;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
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

public class BacklogListFragment extends ListFragment<BacklogItem> implements
		AdapterView.OnItemLongClickListener {
	private static final String TAG = "BacklogListFragment";
	/**
	 * Comment dialog created on submit; the agree, disagree and back handlers read or dismiss it,
	 * and their buttons exist only inside it.
	 */
	private Dialog dialog;

	/**
	 * Callers must pass a non-null bundle, because onActivityCreated reads "index" straight from
	 * getArguments().
	 */
	public static BacklogListFragment getInstance(Bundle bundle) {
		BacklogListFragment fragment = new BacklogListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		ToolMethod.isTablet(getActivity());
		getArguments().getInt("index");
		// Long press is the only way into edit mode for this list.
		emptyloadingview.mListView.setOnItemLongClickListener(this);
	}

	@Override
	public ListViewAdapter<BacklogItem> setAdapter() {
		return new BacklogListAdapter(getActivity());
	}

	@Override
	public void getDatas(FieldClientCallBack fieldClientCallBack) {
		RequestParams params = new RequestParams();
		params.put("moduleId", mModuleId);
		// The page requested is whatever page the adapter's pagerNumber currently holds, with a
		// fixed page size of 20; mModuleId and moduleItem come from the ListFragment base.
		params.put("pageNumber", adapter.pagerNumber + "");// 下一页
		params.put("pageSize", "20");
		params.put("nodeId", moduleItem.getModuleNodeId());
		FieldClient.getInstance(getActivity()).getBacklogList(params,
				fieldClientCallBack);
	}

	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		if (view.getId() == R.id.pulltorefresh_headview_id
				|| view.getId() == R.id.pulltorefresh_footerview_id) {
			// 点击到headerView或者footerView
		} else {
			// The row's BacklogItem is read from the view's R.id.item tag rather than from
			// position, so header offsets don't affect which item is used.
			BacklogItem item = (BacklogItem) view.getTag(R.id.item);
			if (item.getHasChildren()) {
				Bundle bundle = new Bundle();
				bundle.putString("mModuleId", mModuleId);
				bundle.putSerializable("Item", item);
				// A parent item opens a nested list of the same class in this fragment's child
				// manager; the back stack entry is what lets onBackPressed return to this level.
				FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.realtivelayout, BacklogListFragment.getInstance(bundle));
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			} else {
				BacklogListAdapter adapter = getBacklogAdapter();
				// In edit mode a tap toggles the entry at position minus header count. For
				// example, with one pull-to-refresh header, tapping list position 3 toggles
				// selected index 2, and selectedCount moves by one to match.
				if (adapter.isEditer()) {
					// 如果是编辑状态
					if (adapter.selected.get(position- emptyloadingview
											.mListView.getHeaderViewsCount())
							.isSelected()) { // 如果当前被选中
						// 取消选中
						adapter.selectedCount--;
						adapter.selected.get(position - emptyloadingview
										.mListView.getHeaderViewsCount())
								.setSelected(false);
					} else { // 如果没有被选中
						adapter.selectedCount++;
						adapter.selected.get(position - emptyloadingview
										.mListView.getHeaderViewsCount())
								.setSelected(true);
					}
					adapter.notifyDataSetChanged();
					updateSelectedBtn();
				} else {
					// 如果是非编辑状态，打开详情页面
					if (NetworkUtil.isNetworkAvailable(getActivity())) {
						// The item is passed as an extra, and the activity is started from the
						// fragment in R.id.framelayout, so that fragment's onActivityResult
						// receives request code 100.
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
	
	/**
	 * Counts data rows only. For example, an adapter count of 25 with one header and one footer
	 * gives 23.
	 */
	public int getNumber(){
		return (emptyloadingview.mListView.getAdapter().getCount() - emptyloadingview.mListView.getHeaderViewsCount() - emptyloadingview.mListView.getFooterViewsCount());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes long presses on the header and footer rows.
		if (view.getId() == R.id.pulltorefresh_headview_id
				|| view.getId() == R.id.pulltorefresh_footerview_id) {
			// 点击到headerView或者footerView
			return true;
		} else {
			BacklogItem item = (BacklogItem) view.getTag(R.id.item);
			// Parent items, and presses made while already editing, return false and leave the
			// long press unconsumed.
			if (item.getHasChildren()) {
				return false;
			}
			BacklogListAdapter adapter = getBacklogAdapter();
			if (adapter.isEditer()) {
				return false;
			} else {
				// Entering edit mode flags the adapter, pre-selects the pressed row, swaps the
				// footer to the edit bar, wires its buttons, and freezes the BacklogFragment's
				// pager.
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
				// A ViewSwitcher holds two children and showPrevious wraps around, so this call
				// and the one in onBackPressed flip between the normal footer and the edit bar;
				// the two calls must stay paired.
				viewswitcher_footer.showPrevious();
				// The edit bar's buttons act on the page that entered edit mode.
				getActivity().findViewById(R.id.iv_backlog_back).setOnClickListener(this);
				getActivity().findViewById(R.id.iv_backlog_select).setOnClickListener(this);
				getActivity().findViewById(R.id.iv_backlog_submit).setOnClickListener(this);
				BacklogFragment bFragment = (BacklogFragment) getActivity()
						.getSupportFragmentManager().findFragmentById(
								R.id.framelayout);
				bFragment.changeViewPagerSlidable(false);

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
		// Leaving edit mode clears every selected flag and resets selectedCount to 0, so the next
		// session starts empty. It then flips the footer back and lets the pager slide again.
		if (adapter.isEditer()) {
			adapter.setEditer(false);

			for (int i = 0; i < adapter.selected.size(); i++) {
				adapter.selected.get(i).setSelected(false);
			}
			adapter.selectedCount = 0;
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
			// Outside edit mode, back pops one nested child list; it returns true only when the
			// child back stack is empty.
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

	/**
	 * Handles both the edit-bar buttons wired in onItemLongClick and the dialog buttons wired in
	 * the submit branch.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_backlog_back) { // 取消
			onBackPressed();
		} else if (v.getId() == R.id.iv_backlog_submit) { // 提交与反提交
			BacklogListAdapter adapter = getBacklogAdapter();
			if (adapter.selectedCount == 0) {
				return;
			} else {
				// 弹出框请用户填写意见
				String backlogIds = "";
				// Indexes in selected line up with getArrayList, so ids are joined in list order.
				// For example, selected ids 7 and 9 build "7;9;", and the substring cuts it to
				// "7;9".
				for (int i = 0; i < adapter.selected.size(); i++) {
					if (adapter.selected.get(i).isSelected()) {
						backlogIds += adapter.getArrayList().get(i)
								.getBacklogId() + ";";
					}
				}
				backlogIds = backlogIds.substring(0, backlogIds.length() - 1);
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.suggestion_dialog, null);
				View view_agree = view.findViewById(R.id.btn_agree);
				// The id string rides on both buttons as a tag, so the agree and disagree branches
				// read it back from the clicked view.
				view_agree.setTag(backlogIds);
				view_agree.setOnClickListener(this);
				View view_disagree = view.findViewById(R.id.btn_disagree);
				view_disagree.setTag(backlogIds);
				view_disagree.setOnClickListener(this);
				view.findViewById(R.id.btn_back).setOnClickListener(this);
				dialog = DialogUtil.createDialog(getActivity(), view);
				dialog.show();
			}
			
			} else if (v.getId() == R.id.iv_backlog_select) {// 全选与全反选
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
				adapter.selectedCount = adapter.getArrayList().size();
			}
			adapter.notifyDataSetChanged();
			updateSelectedBtn();
		}else if (v.getId() == R.id.btn_agree) {
			// The comment is read before the dialog is dismissed. A blank or whitespace-only
			// comment only shows a toast and sends nothing, and the dialog is already closed.
			EditText et = (EditText) dialog.findViewById(R.id.et_suggestion);
			String comment = et.getText().toString();
			dialog.dismiss();
			if(comment == null || comment.trim().equals("")){
				toast(getString(R.string.suggestion_no_comment));
			}else {
				// "AGREE" and "REJECT" are the two result values sent to the server.
				putBacklogList(v.getTag().toString(), "AGREE", comment);
			}
		}else if (v.getId() == R.id.btn_disagree) {
			EditText et = (EditText) dialog.findViewById(R.id.et_suggestion);
			String comment = et.getText().toString();
			dialog.dismiss();
			if(comment == null || comment.trim().equals("")){
				toast(getString(R.string.suggestion_no_comment));
			}else {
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
		// Only the entity is supplied; the other two arguments are null. Success refreshes the
		// BacklogFragment in R.id.framelayout and failure only shows a toast; neither callback
		// leaves edit mode itself.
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
	 * Returns the BacklogListAdapter behind the list view whether or not it is wrapped; every
	 * edit-mode method reads and changes the selected list and selectedCount on this instance.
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

	@Override
	public void resetTitle() {
		
	}
}
