/*
 * Checks a web service for a newer version of the running app on a background thread and reports
 * the result through dialogs. runUpdate starts updateRunnable, which requests the update endpoint
 * with the package name, version code and language, records the check time through APOUtil, and
 * passes the body to parseUpdateJsonString. That method posts to updateHandler: what 1 carries
 * desc and download_url and opens an update dialog whose button views that URL. Any other outcome
 * shows a no-update dialog only if runUpdate was given true. Network failures, parse failures and
 * a missing entity all post -1.
 */
package com.daldavel.apponly_lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class APOUpdate {

	private Context mContext;
	private Activity mActivity;
	private String mLang;
	
    /**
     * Preference key under which APOUtil keeps the time of the last check that got a response
     * entity; getLastUpdateTime reads it back.
     */
    private final String keyCheckUpdateTime = "KeyUpdateCheckTime";
	    
    public APOUpdate(Activity activity) {
    	mActivity = activity;
		mContext = mActivity.getApplicationContext();
		mLang = Locale.getDefault().getLanguage();
    }
    
    private String txt(int resourceId) {
		return mContext.getString(resourceId);
	}
    
    /**
     * The message is the app_update_desc string followed directly by the server's desc, with no
     * separator added. downloadURL is final so the click listener can capture it.
     */
    private void showUpdateDialog(String desc, final String downloadURL) {
        AlertDialog.Builder updateBuilder = new AlertDialog.Builder(mActivity);
        updateBuilder.setTitle(txt(R.string.app_update_title))
                .setMessage(txt(R.string.app_update_desc) + desc)
                .setPositiveButton(txt(R.string.app_update_button_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                   	
                    	Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(downloadURL));
                        mActivity.startActivity(intent);
                    }

                })
                .setNegativeButton(txt(R.string.app_update_button_later), null)
                .show();
    }
    
    private void showNoUpdateDialog() {
    	
    	// Set by runUpdate; with false, a negative or failed check stays silent.
    	if(!mAlwaysShowResult)
    		return;
    	
    	AlertDialog.Builder updateBuilder = new AlertDialog.Builder(mActivity);
        updateBuilder.setTitle(txt(R.string.app_update_title))
                .setMessage(txt(R.string.app_no_update_desc))
                .setNegativeButton(txt(R.string.app_update_button_ok), null)
                .show();
    }
    
    // 读取失败或关闭流失败时返回null
    private String convertStreamToString(InputStream is) {
    	
    	// Reads with the platform default charset and an 8192-char buffer. Every line gets "\n"
    	// appended, so a non-empty result ends with a newline.
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
    	StringBuilder sb = new StringBuilder();

    	String line;
    	
    	try {
    		while ((line = reader.readLine()) != null) {
    			sb.append(line + "\n");
    		}
    	} catch (IOException e) {
    		return null;
    	} finally {
    		try {
    			is.close();
    		} catch (IOException e) {
    			return null;
    		}
    	}

    	return sb.toString();
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs APOUpdate, so
     * messages are handled there. The object must be built on the main thread for the dialogs to
     * show.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Any what other than 1 counts as no update, including the -1 sent for errors.
            if(msg.what == 1){
                String desc         = msg.getData().getString("desc");
                String downloadURL  = msg.getData().getString("download_url");
                showUpdateDialog(desc, downloadURL);
            } else {
                showNoUpdateDialog();
            }

            super.handleMessage(msg);
        }
        

    };
    
    private void parseUpdateJsonString( String jsonString ) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // getInt throws if "result" is missing or not numeric, and that lands in the catch
            // below; a result of zero or less means no update.
            int result = json.getInt("result");
            if(result > 0){
                String desc = json.getString("desc");
                String downloadURL = json.getString("download_url");
                
                String appName = "";
                try {
                    appName = mContext.getPackageManager().getPackageInfo(
                        mContext.getPackageName(), 0).applicationInfo.loadLabel(mContext.getPackageManager()).toString();
                } catch (PackageManager.NameNotFoundException e) {                         
                }
                
                Message message = new Message();
                Bundle   bundle = new Bundle();
                bundle.putString("desc", desc);
                bundle.putString("download_url", downloadURL);
                bundle.putString("app_name", appName);
                message.setData(bundle);
                message.what = 1;
                updateHandler.sendMessage(message);
            }else{
                Message message = new Message();
                message.what = -1;
                updateHandler.sendMessage(message);             
            }
        } catch (Exception e) {
            Message message = new Message();
            message.what = -1;
            updateHandler.sendMessage(message);
        }
    }
    
    private Runnable updateRunnable = new Runnable() {
        public void run() {

            HttpClient httpClient = new DefaultHttpClient();

            try { 
            	String packageName = mContext.getPackageName();
                int versionCode = mContext.getPackageManager().getPackageInfo(
                        packageName, 0).versionCode;

                String url = String.format("https://games-portal.example/interface/game/update/?id=%s&version=%d&lang=%s",
                        packageName,
                        versionCode,
                        mLang
                );

                Log.i("dev", "url = " + url); 
                
                HttpGet httpGet = new HttpGet( url );
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    
                    // The timestamp is stored as soon as an entity exists, before the body is read
                    // or parsed, so a malformed reply still counts as a completed check.
                    APOUtil.setValue(mContext, keyCheckUpdateTime, System.currentTimeMillis());
                    
                    InputStream inputStream = httpEntity.getContent();
                    String jsonString = convertStreamToString(inputStream);
                    inputStream.close();
                    
                    parseUpdateJsonString(jsonString);
                    
                    Log.i("dev", "jsonString = " + jsonString); 
                    
                } else {
                    Message message = new Message();
                    message.what = -1;
                    updateHandler.sendMessage(message);
                    
                    Log.i("dev", "jsonString is null"); 
                }
            }
            catch (Exception e) {
                Log.i("dev", "runable error"); 
                Message message = new Message();
                message.what = -1;
                updateHandler.sendMessage(message);
                e.printStackTrace();
            }
            finally {
                // Runs on every path, so the client's connections are released after both success
                // and failure.
                httpClient.getConnectionManager().shutdown();
            }
        }
    };
    
    /**
     * Returns the epoch milliseconds written in updateRunnable for the last check that received a
     * response entity.
     */
    public long getLastUpdateTime() {
        return APOUtil.getLongByKey(mContext, keyCheckUpdateTime);
    }
    
    private boolean mAlwaysShowResult;
    
    /**
     * Each call starts a new thread. mAlwaysShowResult is shared, so a later call changes whether
     * an earlier, still-running check shows its no-update dialog.
     */
    public void runUpdate(boolean alwaysShowResult) {
    	
    	mAlwaysShowResult = alwaysShowResult;
    	
        Thread thread = new Thread(updateRunnable);
        thread.start();
    }
    
    /**
     * Silent variant: only an available update produces a dialog.
     */
    public void runUpdate() {
    	
        runUpdate(false);
    }
}
