/*
 * Progress dialog whose layout holds a bar, a percent label, a count label and a title.
 * createDialog builds it and sets that layout, which every other method needs because they all
 * look their views up in it. setProgress scales a raw count against the stored maximum.
 */
package com.gartetro.field.pad.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetro.field.R;

public class CustomProgressDialog extends Dialog {
	private int maxProgress = 100;
	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context){
		CustomProgressDialog customProgressDialog = new CustomProgressDialog(context,R.style.dialog);
		customProgressDialog.setContentView(R.layout.custom_progress_dialog);
		return customProgressDialog;
	}

	/**
	 * Shows progress as an integer percentage of maxProgress: progress 50 with max 250 gives a bar
	 * value of 20, "20%" and "50/250". A max of 0 makes the integer division throw.
	 */
	public void setProgress(int progress){
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setProgress(progress * 100 / maxProgress);
		TextView tv_left = (TextView) findViewById(R.id.progressbar_left);
		TextView tv_right = (TextView) findViewById(R.id.progressbar_right);
		tv_left.setText(progress * 100 / maxProgress + "%");
		tv_right.setText(progress + "/" + maxProgress);
	}

	public void setMax(int max) {
		this.maxProgress = max;
	}
	
	public int getMax() {
		return maxProgress;
	}	

	@Override
	public void setTitle(CharSequence title) {
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(titleId);
	}
	
	/**
	 * Returns the bar's percentage, not the raw count that was passed to setProgress.
	 */
	public int getProgress() {
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		return progressBar.getProgress();
	}
	
}
