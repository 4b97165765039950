/*
 * Chooses one package from a fixed list to promote and shows it in an APOGameListDialog. It lists
 * the device's non-system packages, picks the first entry of _packages that is not installed, and
 * shows the matching image from _images scaled to fit the screen. It also hands that package to
 * the dialog for its store link. showApponlyApp returns false and shows nothing when every listed
 * package is installed.
 */
package com.daldavel.apponly_lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class APOGames {
	
	/**
	 * Order sets priority, and each entry must line up by index with the drawable in _images.
	 */
	private String[] _packages = {"com.daldavel.radicalfish",
								   "com.daldavel.flappyfish2",
								   "com.daldavel.goldminer",
								   "com.daldavel.linkdots",
								   "com.daldavel.popstar",
								   "com.daldavel.yesorno",
								   };
	
	private int[] _images = {R.drawable.radicalfish,
			    			  R.drawable.flappyfish2,
			    			  R.drawable.goldminer,
			    			  R.drawable.linkdots,
			    			  R.drawable.popstar,
			    			  R.drawable.yesorno,
			};
	
	private Activity _activity;
	
	public APOGames(Activity activity) {
		_activity = activity;
	}
	
	/**
	 * Keeps only packages whose flags lack FLAG_SYSTEM. It is static and needs only a Context, so
	 * the result is not cached and each call queries the package manager again.
	 */
	public static List<String> getAllApps(Context ctx) {
		List<String> apps = new ArrayList<String>();
		PackageManager pkManager = ctx.getPackageManager();

		// 获取手机内所有应用
		List<PackageInfo> paklist = pkManager.getInstalledPackages(0);

		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);
			// 判断是否为非系统预装的应用程序
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				// customs applications
				apps.add(pak.applicationInfo.packageName);
			}
		}
		return apps;
	}
	
	private int getNeedShowIndex() 
	{
		// Stays -1 when all listed packages are installed; if the first two are installed and the
		// third is not, the loop returns 2.
		int num = -1;
		List<String> apps = getAllApps(_activity); // 获取到已安装的其他应用程序列表
		for(int i = 0; i < _packages.length; i++)
		{
			String pack = _packages[i];
			if(apps.indexOf(pack) < 0) // 第一个未安装的应用
			{
				num = i;
				break;
			}
		}
		return num;
	}
	
	public boolean showApponlyApp()
	{
		boolean shown = false;
		int num = getNeedShowIndex();
		if(num >= 0)
		{
			APOGameListDialog dialog = new APOGameListDialog(_activity, R.style.APOGameListDialog);
			// 获取对话框窗口
			Window dialogWindow = dialog.getWindow();
			// 获取参数对象
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// 设置显示位置
			dialogWindow.setGravity(Gravity.CENTER);
			// 必须选择
			dialog.setCancelable(false);
			// 显示
			dialog.show();
			
			// show() has already run the dialog's onCreate, so the layout views exist for
			// findViewById below.
			int screenWidth = _activity.getWindowManager().getDefaultDisplay().getWidth();
			int screenHeight = _activity.getWindowManager().getDefaultDisplay().getHeight();
			
            ImageView imgView = dialog.findViewById(R.id.adimage);
            imgView.setImageResource(_images[num]);
            
            // Must be set here, before the user can click, since the dialog reads it only in
            // showAppStore.
            dialog.setPackageString(_packages[num]);
            
            // UNSPECIFIED lets the image view report its natural size from the drawable, not
            // limited by the screen.
            int widthSpec =  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec =  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            
            imgView.measure(widthSpec, heightSpec);

            int imgWidth = imgView.getMeasuredWidth();
        	int imgHeight  = imgView.getMeasuredHeight();
            
        	// Each branch keeps the aspect ratio. For example, a 1200x600 image on a 1080x1920
        	// screen takes the second branch, giving width 1080 and height 1080*600/1200 = 540.
        	if(imgWidth <= screenWidth && imgHeight<=screenHeight)
        	{
        		lp.width  = imgWidth;
            	lp.height = imgHeight;
        	}
        	else if(imgWidth > screenWidth && imgHeight<=screenHeight)
        	{
        		lp.width  = screenWidth;
            	lp.height = screenWidth * imgHeight/imgWidth;
        	}
        	else if(imgWidth <= screenWidth && imgHeight>screenHeight)
        	{
        		lp.width  = screenHeight * imgWidth/imgHeight;
            	lp.height = screenHeight;
        	}
        	else if(imgWidth > screenWidth && imgHeight>screenHeight)
        	{
        		// 按缩放比例较小的一边适配屏幕
        		if((float)screenHeight/imgHeight >= (float)screenWidth/imgWidth)
        		{
        			lp.width  = screenWidth;
                	lp.height = screenWidth * imgHeight/imgWidth;
        		}
        		else
        		{
        			lp.width  = screenHeight * imgWidth/imgHeight;
        			lp.height = screenHeight;
        		}
        	}
        	
        	// lp was fetched before show() and edited in place; this call applies the computed
        	// size to the visible window.
        	dialogWindow.setAttributes(lp);
			
			shown = true;
		}
		return shown;
	}
}
