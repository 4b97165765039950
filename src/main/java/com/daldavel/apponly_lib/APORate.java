/*
 * Asks the user to rate the running app and opens store pages for it, for the developer listing,
 * or for any given package. A call counter and a rated flag live in the private "apponly-lib"
 * preferences. askForRateAfterTimes shows the rate dialog after a set number of calls, and opening
 * the rate page or the developer page sets IsRated, which isRated reports. askForRateAfterTimes
 * itself never reads IsRated.
 */
package com.daldavel.apponly_lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Locale;

public class APORate {
	private Context mContext;
	private Activity mActivity;
	/**
	 * Default locale's language code, read once at construction. "zh" switches the dialog text to
	 * Chinese, and the code is also sent in the fallback web URL.
	 */
	private String mLang;
	
	public APORate(Activity activity)
	{
		mActivity = activity;
		mContext = mActivity.getApplicationContext();
		mLang = Locale.getDefault().getLanguage();
	}
	
	public boolean isRated() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("apponly-lib", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("IsRated", false);
	}

	private void setRateStatus(boolean isRated) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("apponly-lib", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("IsRated", isRated);
		// commit writes synchronously, so the flag is stored before the store activity is started.
		editor.commit();
	}
	
	public void openRateView()
	{
		setRateStatus(true);
		openAppView(mActivity.getPackageName());
	}
	
	public void openAppListView()
	{
		setRateStatus(true);
		
		try {
			Uri uri = Uri.parse("market://search?q=pub:Sample+Studio");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			String url = "https://play.google.com/store/apps/developer?id=Sample+Studio";
			Intent intent = new Intent();

			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			mActivity.startActivity(intent);
		}
	}
	
	public void openAppView(String packName)
	{
		try {
			Uri uri = Uri.parse("market://details?id=" + packName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			// Fallback when no app handles market: links; it opens a web detail page with the
			// package and language as query parameters.
			String url = "http://games-portal.example/interface/game/detail/?id=" + packName + "&sdkver=10&lang=" + mLang;
			Intent intent = new Intent();

			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			mActivity.startActivity(intent);
		}
	}
	
	private void showRateDialog(String dialogMsg)
	{
		String dialogTit = "Rate Me";
		String dialogText = "If you enjoy this game, would you mind taking a moment to rate it? It won't take more than a minute.\nThanks for your support!";
		String strOk = "Rate It Now";
		String strCancel = "Remind Me Later";
		if (mLang.equalsIgnoreCase("zh")) {
			dialogTit = "邀请评价";
			dialogText = "非常感谢您支持我们的游戏，我们邀请您在应用市场中给予评价，您的评价对我们非常重要，一个五星的评价可以鼓励我们坚持不懈的改进产品";
			strOk = "评价";
			strCancel = "稍后提示";
		}
		
		// A null message or one of at most one character keeps the built-in text.
		if(dialogMsg != null && dialogMsg.length()>1)
			dialogText = dialogMsg;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
		builder.setMessage(dialogText).setCancelable(false).setTitle(dialogTit)
				.setPositiveButton(strOk, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						openRateView();
					}
				}).setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Only closes the dialog; the counter was already reset, so the prompt
						// comes back after another full round of calls.
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void askForRateAfterTimes(int times)
	{
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("apponly-lib", Context.MODE_PRIVATE);
		int callTimes = sharedPreferences.getInt("CallTimes", 0);
		// With times 3, calls one to three raise the stored count from 0 to 3 with no dialog, and
		// the fourth call reads 3, shows the dialog and stores 0. With times 0, every call shows
		// it.
		if(callTimes >= times)
		{
			callTimes = 0;
			showRateDialog(null);
		}
		else
			callTimes ++;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("CallTimes", callTimes);
		editor.commit();
	}
}
