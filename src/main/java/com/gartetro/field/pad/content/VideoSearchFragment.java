/*
 * Shows video search results on top of SearchListFragment. This class supplies only the row
 * adapter and the fetch call, FieldClient.getVideoList. A tapped item that has children opens a
 * VideoListFragment stacked over this list. Any other item is handed to an external player by its
 * URL, but only when the network is available. Either way, the tapped row then becomes the
 * adapter's selected row.
 */
package com.gartetro.field.pad.content;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.galdatec.fieldandroid.model.VideoItem;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.NetworkUtil;
import com.loopj.android.http.RequestParams;

/**
 * 
 * @Description 视频搜索结果页面
 */
public class VideoSearchFragment extends SearchListFragment<VideoItem> {

	public static VideoSearchFragment getInstance(Bundle bundle) {
		VideoSearchFragment fragment = new VideoSearchFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public ListViewAdapter<VideoItem> setAdapter() {
		return new VideoListAdapter(getActivity());
	}

	@Override
	public void getDatas(RequestParams params, FieldClientCallBack fieldClientCallBack) {
		// The request parameters and callback come from the base class, so this override only
		// chooses which endpoint is called.
		FieldClient.getInstance(getActivity()).getVideoList(params, fieldClientCallBack);
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		// The pull-to-refresh header and footer rows carry no item tag, so they are skipped before
		// the tag is read.
		if (view.getId() != R.id.pulltorefresh_headview_id && view.getId() != R.id.pulltorefresh_footerview_id) {
			VideoItem item = (VideoItem) view.getTag(R.id.item);
			if (item.getHasChildren()) {
				Bundle bundle = new Bundle();
				bundle.putString("mModuleId", mModuleId);
				bundle.putSerializable("Item", item);
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				// The child list is added rather than replacing this one, and it is put on the
				// back stack, so a back press removes it and shows this list again.
				fragmentTransaction.add(R.id.realtivelayout, VideoListFragment.getInstance(bundle));
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			} else {
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					try
				      {
				        // An implicit VIEW intent typed video/mp4 lets the system pick a player.
				        // If no app can handle it, the user sees a toast. Any other exception is
				        // only printed.
				        Intent intent = new Intent("android.intent.action.VIEW");
				        String type = "video/mp4";

				        intent.setDataAndType(Uri.parse(item.getUrl()), type);

				        startActivity(intent);
				      }
				      catch (Exception e)
				      {
				        e.printStackTrace();
				        if (e instanceof ActivityNotFoundException)
				          Toast.makeText(getActivity(), R.string.application_not_found_exception, 0).show();
				      }
				} else {
					Toast.makeText(getActivity(), R.string.network_unavailable,Toast.LENGTH_SHORT).show();
				}
			}
			// ListView positions count header rows, but adapter indices do not. For example, with
			// one header, tapping position 3 selects adapter item 2. This runs whether or not the
			// item could be opened.
			adapter.selectedPosition = position - emptyloadingview.mListView.getHeaderViewsCount();
			adapter.notifyDataSetChanged();
		}
	}
}
