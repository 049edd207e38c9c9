/*
 * Shows one level of a video tree: the list base class pages VideoItems for this module and node
 * through getDatas, using VideoListAdapter rows. Tapping an item that has children pushes a new
 * VideoListFragment for it onto the shared container's back stack. Tapping a leaf opens its URL in
 * an outside player when the network is up. Each tap marks the tapped row as selected.
 */
package com.gartetro.field.pad.content;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.model.VideoItem;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.NetworkUtil;
import com.loopj.android.http.RequestParams;

public class VideoListFragment extends ListFragment<VideoItem> {

	private static final String TAG = VideoListFragment.class.getSimpleName();

	/**
	 * The bundle carries "mModuleId" and "Item", as built by VideoFragment and onItemClick.
	 */
	public static VideoListFragment getInstance(Bundle bundle) {
		VideoListFragment fragment = new VideoListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	public String getNodeId(){
		return moduleItem.getModuleNodeId();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!ToolMethod.isTablet(getActivity())) {
			emptyloadingview.mListView.setDivider(null);
		}
	}
	@Override
	public ListViewAdapter<VideoItem> setAdapter() {
		return new VideoListAdapter(getActivity());
	}
	@Override
	public void getDatas(FieldClientCallBack fieldClientCallBack) {
		RequestParams params = new RequestParams();
		params.put("moduleId", mModuleId);
		// The adapter's page counter is sent as text, so page 3 is sent as "3". Pages hold 20
		// items, and the empty search returns the unfiltered level.
		params.put("pageNumber", new StringBuilder().append(adapter.pagerNumber).toString());
		params.put("pageSize", "20");
		params.put("nodeId", moduleItem.getModuleNodeId());
		params.put("search", "");
		FieldClient.getInstance(getActivity()).getVideoList(params, fieldClientCallBack);
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Pull-to-refresh header and footer rows are not items.
		if (view.getId()==R.id.pulltorefresh_headview_id||view.getId()==R.id.pulltorefresh_footerview_id) {
			return;
		}
		VideoItem item = (VideoItem) view.getTag(R.id.item);
		if (item.getHasChildren()) {
			Bundle bundle = new Bundle();
			bundle.putString("mModuleId", mModuleId);
			bundle.putSerializable("Item", item);
			FragmentManager fragmentManager=getFragmentManager();
			FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
			// Add, rather than replace, draws the new level over this one; its back-stack entry
			// lets back remove it.
			fragmentTransaction.add(R.id.realtivelayout, getInstance(bundle));
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else {
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				String url = item.getUrl();
				try {
					Intent intent=new Intent(Intent.ACTION_VIEW);
					String type = "video/mp4";
					// The type is always video/mp4, whatever the URL points to.
					intent.setDataAndType(Uri.parse(url), type);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					// Only a missing player gets a toast; other failures are just printed.
					if (e instanceof ActivityNotFoundException) {
						Toast.makeText(getActivity(), R.string.application_not_found_exception, Toast.LENGTH_SHORT).show();
					}
				}
			}else {
				Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
			}
		}
		// The list position counts header rows, so they are subtracted to get the adapter index:
		// with one header, position 3 selects item 2.
		adapter.selectedPosition = position - emptyloadingview.mListView.getHeaderViewsCount();
		adapter.notifyDataSetChanged();
	}
}
