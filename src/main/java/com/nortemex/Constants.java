/*
 * Holds the app's shared constants: the server base URLs, the numeric result codes, the local
 * directory names, and public mutable download state. The URLs are built by string concatenation
 * when the class initializes. Any class can read or change the static fields, and they keep their
 * values for the life of the process. The activities compare the integer "status" field of each
 * JSON response against SUCCESS.
 */
package com.nortemex;

import android.annotation.SuppressLint;

import com.nortemex.bean.ChapterBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The annotation only silences a lint check and has no effect at runtime.
 */
@SuppressLint("UseSparseArrays")
public class Constants {
	
	//服务器地址
	public static final String SERVER_IP                   = "http://app.preciousmetals.example";
	//资源地址
	public static final String URL_RES                  =  SERVER_IP + "/resources";
	//服务器接口地址
	public static final String URL_API                  	= SERVER_IP + "/api/";
			
	/**
	 * This host is written out in full, so changing SERVER_IP does not move it.
	 */
	public static final String URL_HQ                  	= "http://hq.preciousmetals.example";
	
	/**
	 * URL_RES, URL_API, URL_SHOW and every page built on URL_SHOW derive from SERVER_IP, so one
	 * edit there moves them all.
	 */
	public static final String URL_SHOW                 = SERVER_IP + "/show";
	
	public static final String URL_APP                    = URL_SHOW + "/app.jsp";
	
	//帮助
	public static final String URL_HELP                    = URL_SHOW + "/help.jsp";
	
	//关于我们
	public static final String URL_YY                    = URL_SHOW + "/about.jsp";
	//YY下载
	public static final String URL_YY_down                    = "http://3g.yy.com/";
	//在线客服
	public static final String URL_ONLINE_SERVICE      = "http://tb.53kf.com/webCompany.php?arg=YOUR_COMPANY_ID&style=1";
	
	
	
	/**
	 * A JSON response is treated as successful only when its "status" equals SUCCESS, which is 1.
	 */
	public static final int FAIL = 0; 
	public static final int SUCCESS = 1; 
	
	public static final String APP_DIR_NAME 			= "qianshi";
	 public static final String APP_PLAY_MEDIA_ADDRESS            = "/media/cache";
	/**
	 * This path begins with the same folder name that APP_DIR_NAME holds.
	 */
	public static final String APP_MEDIA_ADDRESS            = "/qianshi/media";
	    
	/**
	 * These fields start out false, zero or empty, and they are not reset anywhere in this class.
	 */
	public static boolean       ISDOWNLOADING            = false;
	/** Finished downloads that MyDownloadActivity has not yet recorded, one per file. */
	public static final AtomicInteger CompetedCount = new AtomicInteger();
	public static int       	DownloadProcess               = 0;
	public static int       	DownloadCount               = 0;
	public static int       	DownloadNowCount               = 0;
	public static List<String> DOWNLOAD_URL_LIST    = new ArrayList<String>();
	
	
	/**
	 * These lists are shared by reference, so a change made through one caller is seen by every
	 * other caller.
	 */
	public static List<ChapterBean> TempBeans = new ArrayList<ChapterBean>();
	public static boolean ISALLCOMPETED=false;
	public static int DownloadID=0; 
	public static List<ChapterBean> DownloadBeans=new ArrayList<ChapterBean> ();
}
