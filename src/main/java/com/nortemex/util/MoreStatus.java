/*
 * Maps five int codes to a localized title and to a web address, so one code can resolve both.
 * Both lookups share the same constants, and a code outside 1 to 5 returns an empty string from
 * each.
 */
package com.nortemex.util;

import android.content.Context;

import com.nortemex.R;

public class MoreStatus {
	public static final String PARAM_NAME = "MoreStatus";
	public static final int ONLINE_SERVICE = 1;
	public static final int YY = 2;
	public static final int ABOUT = 3;
	public static final int HELP = 4;
	public static final int HQ = 5;
	
	/**
	 * Looks the title up as a string resource through the given context; an unknown code falls to
	 * the empty default branch and yields "", not an exception.
	 */
	public static String getTitleName(int which,Context context){
		String titleName = "";
		switch(which){
			case ONLINE_SERVICE: 
				titleName = context.getString(R.string.moreOnlineService);
				break;
			case YY: 
				titleName = context.getString(R.string.moreYY);
				break;
			case ABOUT: 
				titleName = context.getString(R.string.moreAbout);
				break;
			case HELP: 
				titleName = context.getString(R.string.moreHelp);
				break;
			case HQ: 
				titleName = context.getString(R.string.moreHQ);
				break;
			default:
				
		}
		
		return titleName;
	}
	
	/**
	 * Uses the same codes as getTitleName; for example HELP (4) gives the help page, and an
	 * unknown code returns "".
	 */
	public static String getUrl(int which){
		String url = "";
		switch(which){
			case ONLINE_SERVICE: 
				url = "http://tb.53kf.com/webCompany.php?arg=YOUR_COMPANY_ID&style=1";
				break;
			case YY: 
				url = "http://app.tradeinfo.example/show/about.jsp";
				break;
			case ABOUT: 
				url = "http://app.tradeinfo.example/show/app.jsp";
				break;
			case HELP: 
				url = "http://app.tradeinfo.example/show/help.jsp";
				break;
			case HQ: 
				url = "http://hq.tradeinfo.example";
				break;
			default:
		}
		return url;
	}
}
