/*
 * Acts as the process-wide application object. In onCreate it stores itself as a static singleton,
 * then creates and opens the download database adapter that other code gets through getDbAdapter
 * or getAlreadyDownLoad. It also keeps a list of registered activities and reads the installed
 * version name as a float.
 */
package com.nortemex;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nortemex.bean.ChapterBean;
import com.nortemex.db.DownloadDataBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Application实现类：全局参数初始化，打开数据库
 */
public class QSApplication extends Application{
	public static String TAG="starapp"; 
    /**
     * This stays null until onCreate runs, so getInstance returns null before then.
     */
    private static QSApplication instance; 
	private DownloadDataBaseAdapter dataBaseAdapter;//数据库适配器
	/**
	 * Activities are added through addActivity, and nothing in this class removes them.
	 */
	public List<Activity> activities = new ArrayList<Activity>();//用List集合管理Activity
	public static QSApplication getInstance() { 
        return instance; 
    } 
	
	@Override  
    public void onCreate() {  
        super.onCreate();  
        instance = this;  
        dataBaseAdapter =  new DownloadDataBaseAdapter(this);
        // 初始化操作。打开数据库
        dataBaseAdapter.open(); 
    }

    /**
     * 获取当前版本号
     */
    public Float getVersion() {
       // Stays 0.00 if the package lookup fails. Example: versionName "1.5" parses to 1.5f, and
       // "1.10" parses to 1.1f, the same value as "1.1".
       Float versionName = 0.00f;
       PackageManager packageManager = getPackageManager();
       PackageInfo packInfo;
	try {
		packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		// A versionName that is not a plain number, such as "1.2.3", makes parseFloat throw
		// NumberFormatException, which this catch does not cover.
		versionName = Float.parseFloat(packInfo.versionName);
	} catch (PackageManager.NameNotFoundException e) {
		
	}
       return versionName;
    }
    public DownloadDataBaseAdapter getDbAdapter() {
		return dataBaseAdapter;
	}
    public List<Activity> getActivities() {
		return activities;
	}
	public void addActivity(Activity mActivity) {

		this.activities.add(mActivity);
	}
	/**
	 * 获取已下载好的资讯
	 */
	public List<ChapterBean> getAlreadyDownLoad() {
		// Depends on onCreate having opened the adapter.
		return dataBaseAdapter.findAllChildSorts();
	}
}
