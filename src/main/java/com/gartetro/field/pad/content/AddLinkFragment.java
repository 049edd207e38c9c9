/*
 * A form for adding a bookmark from a name and a link. Tapping OK checks the fields in order and
 * normalises the link; only if every check passes does saveLink send the insertBookmark request
 * while a progress dialog shows. The dialog is built in onActivityCreated and used by saveLink and
 * its callbacks, so a save depends on that step having run first.
 */
package com.gartetro.field.pad.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.tool.DialogUtil;
import com.gartetro.field.pad.tool.ToolMethod;
import com.galdatec.fieldandroid.remote.FieldClient;
import com.galdatec.fieldandroid.remote.FieldClientCallBack;
import com.demo.util.NetworkUtil;
import com.loopj.android.http.RequestParams;

/**
 *  添加一个网址Fragment
 *
 */
public class AddLinkFragment extends RootFragment {
	private TextView nameView ;
	private EditText linkView ;
	/**
	 * Created once in onActivityCreated; shown when a request starts and cancelled by both
	 * callbacks.
	 */
	Dialog dialog ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addlink, container, false);
		view.findViewById(R.id.previous).setOnClickListener(this);
		nameView = (TextView)view.findViewById(R.id.name);
		linkView = (EditText)view.findViewById(R.id.link);
		view.findViewById(R.id.okay).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        dialog = DialogUtil.createDialog(getActivity());
		TextView messageView = (TextView)dialog.findViewById(R.id.message);
        messageView.setText(R.string.dialog_title_adding);
		// Back can dismiss the dialog, but a tap outside it cannot.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);

		TextView center_title = (TextView)getView().findViewById(R.id.center_title);
		center_title.setText(getString(R.string.add_link));
        // iv_home belongs to the host activity's layout, so it is looked up through getActivity()
        // and not through this fragment's view.
        getActivity().findViewById(R.id.iv_home).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.previous:
			getActivity().onBackPressed();
			break;
		case R.id.okay:
			// The checks run name, then empty link, then link format, and stop at the first
			// failure: each has its own toast, and break leaves the switch without saving.
			String oName = nameView.getText().toString().trim();
			String oLink = linkView.getText().toString().trim();
			if(oName == null || (oName != null && oName.trim().equals(""))){
				toast(getString(R.string.name_cannot_empty));
				break ;
			}
			if(oLink == null || (oLink != null && oLink.trim().equals(""))){
				toast(getString(R.string.link_cannot_empty));
				break ;
			}else{
				// The value returned by checkUrlHeader replaces the typed link, so that returned
				// text is what gets validated and saved.
				oLink = ToolMethod.checkUrlHeader(oLink);
				if(!ToolMethod.checkUrl(oLink)){
					toast(getString(R.string.link_invalid));
					break ;
				} 
			}
			saveLink(oName, oLink);
			break;
		} 
	}
	private void toast(String text){
		// The toast appears only while the fragment is visible, so replies that arrive after it is
		// hidden show nothing.
		if(isVisible()) Toast.makeText(getActivity(), text,Toast.LENGTH_SHORT).show();
	}
	
	private void saveLink(String name , String url){
		// When offline, no dialog is shown and no request is sent; only the toast appears.
		if (!NetworkUtil.isNetworkAvailable(getActivity())) {
			toast(getString(R.string.network_unavailable));
		} else {
			dialog.show();
			RequestParams params = new RequestParams();
			// The id is sent empty and linkType as the string "1"; title and url carry the checked
			// form values.
			params.put("id", "");
			params.put("title", name);
			params.put("url", url);
			params.put("linkType", "1");
			// On success, the host activity finishes with RESULT_OK and returns its own starting
			// intent. On failure, the dialog closes and the user stays on the form. An answer
			// that comes after the user has left touches no activity.
			FieldClient.getInstance(getActivity()).insertBookmark(params, new FieldClientCallBack(getActivity()) {
				@Override
				public void fieldClientSuccess(Object responseBody) {
					// The dialog is closed before the activity check, so it is dismissed in every
					// outcome.
					dialog.cancel() ;
					if (getActivity() == null) {
						return;
					}
					Intent intent = getActivity().getIntent();
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}

				@Override
				public void fieldClientFailed(Object errorResponse) {
					dialog.cancel() ;
					if (getActivity() != null) {
						toast(getActivity().getString(R.string.addlinklistfailed));
					}
				}
			});
		}
	}

	
}
