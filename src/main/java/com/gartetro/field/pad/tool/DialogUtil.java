/*
 * Builds the app's dialogs without showing them, so callers must still call show(). The alert and
 * progress builders use the light Holo theme on Honeycomb (API 11) and later, and the platform
 * default before that. The custom dialogs put a view into a Dialog that uses the app's own dialog
 * style.
 */
package com.gartetro.field.pad.tool;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.gartetro.field.R;
import com.gartetro.field.pad.view.CustomProgressDialog;

public class DialogUtil {


	public static AlertDialog.Builder createAlertDialog(Context context){
		if(android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.HONEYCOMB) {  
			return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        } else {  
        	return new AlertDialog.Builder(context);
        }
	}
	
	/**
	 * 自定义
	 */
	public static Dialog createDialog(Context context){
		// The layout is inflated with a null parent, so the root's layout_ attributes are not
		// applied; the dialog supplies the layout params when the view is set as its content.
		View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		return dialog;
	}
	
	public static Dialog createDialog(Context context, View view){
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		return dialog;
	}
	
	/**
	 * The annotation only silences the lint check for the themed constructor; the SDK_INT test is
	 * what keeps older devices off that path at run time.
	 */
	@SuppressLint("NewApi")
	public static ProgressDialog createProgressDialog(Context context){
		if(android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.HONEYCOMB) {  
			return new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        } else {  
        	return new ProgressDialog(context);
        }
	}
	
	public static CustomProgressDialog createCustomProgressDialog(Context context){
		return CustomProgressDialog.createDialog(context);
	}
	
}
