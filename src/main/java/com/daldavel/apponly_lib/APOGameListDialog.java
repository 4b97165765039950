/*
 * Shows a promotional dialog built from the apogames layout. Its yes and play buttons open the
 * store listing for the package given to setPackageString, while the no button and the back key
 * just cancel it. The package must be set before any click, because showAppStore reads it only
 * when a button is pressed.
 */
package com.daldavel.apponly_lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

// 应用自己的广告Dialog
class APOGameListDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * The constructors cast the given context, so passing a non-Activity context throws
	 * ClassCastException.
	 */
	private Activity _activity;
	
	
	
	public APOGameListDialog(Context context) 
	{
		super(context);
		_activity = (Activity) context;
	}

	public APOGameListDialog(Context context, int theme) 
	{
		super(context, theme);
		_activity = (Activity) context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.apogames);
		
		ImageButton btnYes = this.findViewById(R.id.button_yes);
		btnYes.setOnClickListener(this);
		
		ImageButton btnNo = this.findViewById(R.id.button_no);
		btnNo.setOnClickListener(this);
		
		ImageButton btnPlay = this.findViewById(R.id.button_play);
		btnPlay.setOnClickListener(this);
	}
	
	private void showAppStore() {
		try {
			// The market: scheme goes to an installed store app; when none handles it,
			// startActivity throws and the catch opens the same listing as a web page.
			Uri uri = Uri.parse("market://details?id=" + _packageString);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			_activity.startActivity(intent);
		} catch (Exception e) {
			String url = "https://play.google.com/store/apps/details?id=" + _packageString;
			Intent intent = new Intent();

			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			_activity.startActivity(intent);
		}
		
		this.cancel();
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.button_yes)
			showAppStore();
		else if(v.getId() == R.id.button_no)
			this.cancel();
		else if(v.getId() == R.id.button_play)
			showAppStore();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
    	// Only the first press counts; auto-repeat events from a held back key fall through to the
    	// default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
    	{ 
    		this.cancel();
    		return false;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
	
	private String _packageString;
	public void setPackageString(String packageString) {
		_packageString = packageString;
	}
}
