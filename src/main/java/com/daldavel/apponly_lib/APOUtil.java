/*
 * Stores and reads long values by key in the app's private SharedPreferences file "apponly-lib".
 */
package com.daldavel.apponly_lib;

import android.content.Context;
import android.content.SharedPreferences;

// 保存在 apponly-lib 配置中的值
public class APOUtil {
	
	/**
	 * commit() writes the change synchronously before returning, unlike apply().
	 */
	public static void setValue(Context context, String key, long value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("apponly-lib", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * A key that was never set reads as 0.
	 */
	public static long getLongByKey(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("apponly-lib", Context.MODE_PRIVATE);
		return sharedPreferences.getLong(key, 0);
	}
}
