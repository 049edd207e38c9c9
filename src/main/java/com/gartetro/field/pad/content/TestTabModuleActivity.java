/*
 * Shows the module layout with only a title setter, and returns RESULT_OK with its launching
 * intent when back is pressed.
 */
package com.gartetro.field.pad.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.gartetro.field.R;

public class TestTabModuleActivity extends Activity 
{
	RootFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.tabmodule_activity); 
	}
	
	public void reSetTitle(String text)
	{
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(text);
	}

	@Override
	public void onBackPressed()
	{		
		Intent intent = getIntent();
		setResult(RESULT_OK,intent);
		finish();
	} 
}
