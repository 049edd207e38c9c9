/*
 * Lets the user draw over a screenshot of the host activity and share the result.
 * launcherCaptureEditFragment adds it on top of R.id.root with a back-stack entry, so back removes
 * it. Once the activity exists, it asks BaseActivity.getCapture for a bitmap, wraps it in a
 * DrawImageView and builds a colour palette. The palette is an inline view whose visibility
 * PopupWindowController toggles. An undo listener keeps the cancel icon's enabled state in step
 * with canUndo, and sharing saves the drawing through an async task that reports the saved path to
 * the handler.
 */
package com.gartetro.field.pad.content.detail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.field.R;
import com.gartetro.field.pad.BaseActivity;
import com.gartetro.field.pad.content.RootFragment;
import com.gartetro.field.pad.tool.DialogUtil;
import com.gartetro.field.pad.tool.ToolMethod;
import com.gartetro.field.pad.view.DrawImageView;
import com.demo.util.ShareUtil;

public class CaptureEditFragment extends RootFragment {
	
	private final static String TAG = "CaptureEditFragment";
	private DrawImageView mDrawImageView;
	private PopupWindowController mPopupWindowController;
	private Dialog dialog;
	
	/**
	 * Arguments are supplied through the bundle so they survive recreation; onActivityCreated
	 * reads "title" from it.
	 */
	public static CaptureEditFragment getInstance(Bundle bundle) {
		CaptureEditFragment fragment = new CaptureEditFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public static void launcherCaptureEditFragment(FragmentActivity context, String title) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		FragmentManager fm = context.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// addToBackStack is required: both onBackPressed methods pop the back stack to close this
		// fragment.
		transaction.add(R.id.root, getInstance(bundle));
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_captureedit, container, false);
		view.findViewById(R.id.iv_back).setOnClickListener(this);
		view.findViewById(R.id.color_selector).setOnClickListener(this);
		view.findViewById(R.id.cancel_selector).setOnClickListener(this);
		view.findViewById(R.id.share).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String title = getArguments().getString("title");
		TextView tv_title = (TextView)getView().findViewById(R.id.title);
		tv_title.setText(title);
		// The header bar is hidden when the title is null or empty.
		if (title == null || (title != null && title.equals("")) ) {
			getView().findViewById(R.id.tab_header).setVisibility(View.GONE);
		}
		Bitmap bitmap = ((BaseActivity)getActivity()).getCapture();
		// Without a screenshot there is nothing to edit, so the fragment removes itself at once
		// and skips the rest of the setup.
		if (bitmap == null) {
			onBackPressed();
			return;
		}
		
		FrameLayout frame = (FrameLayout) getView().findViewById(R.id.frame);
		mDrawImageView = new DrawImageView(getActivity(), bitmap);
		frame.addView(mDrawImageView);
		mDrawImageView.reSetPaintColor(getResources().getColor(R.color.edit_color1));
		
		// The "dealing" dialog is not shown here; it is handed to saveByAsyncTask when the user
		// shares.
		dialog = DialogUtil.createDialog(getActivity());
		((TextView)dialog.findViewById(R.id.message)).setText(R.string.dealing);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);

		mDrawImageView.addCanUndoListener(new DrawImageView.CanUndoListener() {
			@Override
			public void resetUndo() {
				resetCancelEnabled();
				
			}
		});
		// A touch-down on the drawing closes the palette. Returning false lets DrawImageView still
		// receive the event and draw.
		mDrawImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mPopupWindowController.isShowing()) {
						mPopupWindowController.dismiss();
					}
				}
				return false;
			}
		});
		// Needs the frame from getView(), and must run before any click, because the click and
		// touch handlers use mPopupWindowController.
		initPopupWindow();
		resetCancelEnabled();
	}

	@Override
	public boolean onBackPressed() {
		// When the fragment is no longer alive, the back press is consumed without touching the
		// back stack.
		if (!isAlive())
			return true;
		FragmentManager fm = getFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			return super.onBackPressed();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.iv_back) {
			onBackPressed();
		} else if (v.getId() == R.id.color_selector) {
			if (mPopupWindowController.isShowing()) {
				mPopupWindowController.dismiss();
			} else {
				mPopupWindowController.show();
			}
			
		} else if (v.getId() == R.id.cancel_selector) {
			if (mPopupWindowController.isShowing()) {
				mPopupWindowController.dismiss();
			}
			// Each tap undoes one stroke, then refreshes the cancel icon, which is disabled once
			// nothing is left to undo.
			if (mDrawImageView.canUndo()) {
				mDrawImageView.undo();
				resetCancelEnabled();
			}
			
		} else if (v.getId() == R.id.share) {
			if (mPopupWindowController.isShowing()) {
				mPopupWindowController.dismiss();
			}
			mDrawImageView.saveByAsyncTask(dialog, handler);
			
		}
	}

	private void initPopupWindow() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_view, null);
		TypedArray array = getResources().obtainTypedArray(R.array.edit_colors);
		LinearLayout containt = (LinearLayout) view.findViewById(R.id.containt);
		// Swatch size in dp: 30 on phones, 40 on tablets. Each swatch has 10 dp of margin on its
		// left and right, converted to pixels with dip2px.
		int size = 30;
		if (ToolMethod.isTablet(getActivity())) {
			size = 40;
		}
		for (int i = 0; i < array.length(); i++) {
			View child = new View(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ToolMethod.dip2px(getActivity(), size), ToolMethod.dip2px(getActivity(), size));
			params.setMargins(ToolMethod.dip2px(getActivity(), 10), 0, ToolMethod.dip2px(getActivity(), 10), 0);
			child.setLayoutParams(params);
			// getColor falls back to the index i itself when an entry has no colour value. The
			// same colour is stored as the tag, so the click handler can read it back.
			child.setBackgroundColor(array.getColor(i, i));
			child.setTag(array.getColor(i, i));
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int color = (Integer) v.getTag();
					mDrawImageView.reSetPaintColor(color);
					mPopupWindowController.dismiss();
				}
			});
			containt.addView(child);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The palette spans the full width of the frame and sits at its bottom centre, over the
		// drawing.
		params.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		mPopupWindowController = new PopupWindowController(getActivity(), (ViewGroup)getView().findViewById(R.id.frame), params, view);
		// Every dismiss, including the one triggered by picking a colour, re-enables the colour
		// selector icon.
		mPopupWindowController.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				getView().findViewById(R.id.iv_color_selector).setEnabled(true);
			}
		});
	}
	
	private void resetCancelEnabled() {
		getView().findViewById(R.id.iv_cancel_selector).setEnabled(mDrawImageView.canUndo());
	}
	
		
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Only messages with what 100 are handled, with obj as the saved image path. A null
			// path shows a failure toast; otherwise the system share chooser opens with the image.
			if (msg.what == 100) {
				String imgPath = (String)msg.obj;
				if (imgPath == null) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
				} else {
					ShareUtil.shareMsg(getActivity(), getActivity().getString(R.string.choose_to_share_mode), "", "", imgPath);
				}
			}
		}
	};
	

	/**
	 * Imitates a popup by adding the content view to the parent once and toggling its visibility.
	 * isShowing is simply whether that view is VISIBLE.
	 */
	class PopupWindowController {
		private Context context;
		private ViewGroup parentView;
		private View contentView;
		private PopupWindow.OnDismissListener listener;

		public PopupWindowController(Context context, ViewGroup parentView, ViewGroup.LayoutParams layoutParams, View contentView) {
			this.context = context;
			this.parentView = parentView;
			this.contentView = contentView;
			contentView.requestFocus();
			parentView.addView(contentView, layoutParams);
			// Hides the panel right after adding it. The listener is still null here, so no
			// dismiss callback fires during construction.
			dismiss();
			
		}

		public void show() {
			contentView.setVisibility(View.VISIBLE);
		}

		public void dismiss() {
			contentView.setVisibility(View.GONE);
			if (listener != null) {
				listener.onDismiss();
			}
		}

		public boolean isShowing() {
			return contentView.getVisibility() == View.VISIBLE;
		}

		public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
			this.listener = listener;
		}
	}
}
