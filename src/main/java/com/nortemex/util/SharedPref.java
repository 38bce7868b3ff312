/*
 * Stores and reads the user profile, login state, flags and small counters as key-value pairs in
 * the default SharedPreferences of the given Context. Every method is static and opens that same
 * preference store, so a value written by one method is seen by any other using the same key
 * constant. Setters commit each change synchronously, and most string setters skip a null
 * argument, leaving the earlier value. The profile is written field by field by setUserBean,
 * rebuilt by getUserBean only when an id is stored, and removed by clearUserBean, while checkLogin
 * counts a user as logged in exactly when getUserBean returns non-null.
 */
package com.nortemex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nortemex.bean.UserBean;

/**
 * SharedPreferences 管理
 * 保存用户数据
 */
public class SharedPref {
	/**
	 * Keys into the default preference store; a getter and its setter must use the same key, and
	 * renaming one orphans values already saved under the old name.
	 */
	public static final String DATA_VERSION = "DATA_VERSION";
    public static final String VERSION = "version";
    public static final String LASTUSERNAME = "lastusername";
    public static final String APKNAME = "apkname";
    public static final String IS_CHECKED_NEWS = "ischeckednews";
    public static final String IS_CHECKED_COURSE = "ischeckedcourse";
    public static final String IS_CHECKED_EXAM = "ischeckedexam";
    public static final String IS_FIRST_LOGIN = "isfirstlogin";
    public static final String ACCESSTOKEN = "accessToken";
    
    /**
     * ID, NICKNAME, PHOTO and USERNAME are profile keys written by setUserBean and read by
     * getUserBean; ID alone decides whether a user counts as logged in.
     */
    public static final String ID = "id";
    public static final String NICKNAME = "nickname";
    public static final String PHOTO = "photo";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String ISBINDED = "isbinded";
    public static final String ISACTIVATED = "isactivated";
    
    /**
     * Further profile keys, all stored as strings; clearUserBean removes each of them.
     */
    public static final String EMAIL = "email";
    public static final String ADDTIME = "addTime";
    public static final String ACCOUNTTYPE = "accountType";
    public static final String ADDRESS = "address";
    public static final String BIRTHDAY = "birthday";
    public static final String INTRO = "intro";
    public static final String MOBILE = "mobile";
    public static final String REALNAME = "realname";
    public static final String MALE = "male";
    
    /**
     * Keys for the click time, click count and begin values, kept as strings and left in place by
     * clearUserBean.
     */
    public static final String CLICKTIME = "clicktime";
    public static final String CLICKCOUNT = "clickcount";
    public static final String BEGIN = "begin";
    
	/**
	 * 设置是否是第一次登录
	 * @param context
	 */
	public static void setFistLogined(Context context) {
        // Stores false, so isFistLogin returns false from then on; commit writes before returning.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_FIRST_LOGIN, false);
        editor.commit();
    }
	/**
	 * 获取是否是第一次登录
	 * @param context
	 */
	public static boolean isFistLogin(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so with no stored key this reports a first login until setFistLogined
        // has run.
        return settings.getBoolean(IS_FIRST_LOGIN, true);
	}
	/**
	 * 设置是否选择过新闻提醒
	 * @param context
	 */
	public static void setIsCheckedNews(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Always writes false; IsCheckedNews defaults to true, so it reads true until this method
        // has run once and false after.
        editor.putBoolean(IS_CHECKED_NEWS, false);
        editor.commit();
    }
	public static boolean IsCheckedNews(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(IS_CHECKED_NEWS, true);
	}
	/**
	 * 设置是否选择过辅导提醒
	 * @param context
	 */
	public static void setIsCheckedCourse(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Same pattern as the news flag: the stored value is false and the getter's default is
        // true.
        editor.putBoolean(IS_CHECKED_COURSE, false);
        editor.commit();
    }
	public static boolean IsCheckedCourse(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(IS_CHECKED_COURSE, true);
	}
	/**
	 * 设置是否选择过考试提醒
	 * @param context
	 */
	public static void setIsCheckedExam(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Writes false under IS_CHECKED_EXAM; IsCheckedExam then reads false, whereas with no
        // entry it reads true.
        editor.putBoolean(IS_CHECKED_EXAM, false);
        editor.commit();
    }
	public static boolean IsCheckedExam(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(IS_CHECKED_EXAM, true);
	}
	
	/**
	 * 设置是否激活
	 * @param context
	 */
	public static void setIsActivated(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Writes false; getIsActivated defaults to true, and clearUserBean does not remove this
        // key, so the flag survives a logout.
        editor.putBoolean(ISACTIVATED, false);
        editor.commit();
    }
	public static boolean getIsActivated(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(ISACTIVATED, true);
	}
	/**
	 * 设置是否绑定
	 * @param context
	 */
	public static void setIsBinded(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Unlike the flags above, this stores true and getIsBinded defaults to false;
        // clearUserBean removes ISBINDED, which sends it back to false.
        editor.putBoolean(ISBINDED, true);
        editor.commit();
    }
	public static boolean getIsBinded(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(ISBINDED, false);
	}
	/**
     * 设置apk名称
     * @param context
     * @param apkname
     */
    public static void setApkName(Context context, String apkname) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // No null check here, unlike the string setters further down.
        editor.putString(APKNAME, apkname);
        editor.commit();
    }
    /**
     * 获取apk名称
     * @param context
     * @return
     */
    public static String getApkName(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when no name has been saved.
        return settings.getString(APKNAME, null);
    }
    /**
     * 设置版本信息
     * @param context
     * @param version
     */
    public static void setVersion(Context context, String version) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(VERSION, version);
        editor.commit();
    }
    /**
     * 获取版本信息
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null until setVersion has stored a value; this string is separate from the int
        // kept under DATA_VERSION.
        return settings.getString(VERSION, null);
    }
    /**
     * 设置上次登录的username
     * @param context
     * @param username
     */
    public static void setLastUserName(Context context, String username) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // A null username is skipped rather than clearing the key, so the earlier name stays; the
        // commit still runs with no change.
        if(username!=null){
        editor.putString(LASTUSERNAME, username);
        }
        editor.commit();
    }
    /**
     * 获取上次登录的username
     * @param context
     * @return
     */
    public static String getLastUserName(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Read under LASTUSERNAME, which clearUserBean leaves in place, so the last name stays
        // available after logout.
        return settings.getString(LASTUSERNAME, null);
    }
    /**
     * 设置用户简介
     * @param context
     * @param intro
     */
    public static void setIntro(Context context, String intro) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Writes INTRO, the same key setUserBean fills, so the next getUserBean sees this text;
        // there is no separate getter for it.
        if(intro!=null){
        editor.putString(INTRO, intro);
        }
        editor.commit();
    }
    /**
     * 设置性别
     * @param context
     * @param male
     */
    public static void setMale(Context context, Boolean male) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        if(male!=null){
        // Stored as text: Boolean.TRUE becomes "true", matching the string form getUserBean reads
        // back from MALE.
        editor.putString(MALE, male.toString());
        }
        editor.commit();
    }
    /**
     * 设置用户昵称
     * @param context
     * @param nickname
     */
    public static void setNickname(Context context, String nickname) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        if(nickname!=null){
        // Shares NICKNAME with setUserBean, so whichever of the two commits last wins.
        editor.putString(NICKNAME, nickname);
        }
        editor.commit();
    }
    /**
     * 获取用户昵称
     * @param context
     * @return
     */
    public static String getNickname(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when nothing is stored, whereas getUserBean maps a missing nickname to an empty
        // string.
        return settings.getString(NICKNAME, null);
    }
    
    
    
    
    /**
     * 设置点击数字时间
     * @param context
     * @param clickTime
     */
    public static void setClickTime(Context context, String clickTime) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        if(clickTime!=null){
        // The value is kept as an opaque string; null leaves the earlier value.
        editor.putString(CLICKTIME, clickTime);
        }
        editor.commit();
    }
    /**
     * 获取点击数字时间
     * @param context
     * @return
     */
    public static String getClickTime(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(CLICKTIME, null);
    }
    /**
     * 设置点击数字值
     * @param context
     * @param clickCount
     */
    public static void setClickCount(Context context, String clickCount) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        if(clickCount!=null){
        // Kept as a string rather than an int, so a caller that needs a number must parse it; a
        // null argument changes nothing.
        editor.putString(CLICKCOUNT, clickCount);
        }
        editor.commit();
    }
    /**
     * 获取点击数字值
     * @param context
     * @return
     */
    public static String getClickCount(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(CLICKCOUNT, null);
    }
    /**
     * 设置开始时间
     * @param context
     * @param begin
     */
    public static void setBegin(Context context, String begin) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        if(begin!=null){
        // Null skips the write, so the earlier begin value stays.
        editor.putString(BEGIN, begin);
        }
        editor.commit();
    }
    /**
     * 获取开始时间
     * @param context
     * @return
     */
    public static String getBegin(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Null until setBegin has stored a value.
        return settings.getString(BEGIN, null);
    }
    
    /**
     * 设置用户id
     * @param context
     * @param id
     */
    public static void setId(Context context, String id) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        if(id!=null){
        // Setting ID alone is enough for checkLogin to report a logged-in user, since getUserBean
        // builds a bean from any non-empty id.
        editor.putString(ID, id);
        }
        editor.commit();
    }
    /**
     * 获取用户id
     * @param context
     * @return
     */
    public static String getId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Raw stored id, or null; unlike getUserBean this does not check for an empty string.
        return settings.getString(ID, null);
    }
    /**
     * 设置accessToken
     * @param context
     * @param accessToken
     */
    public static void setToken(Context context, String accessToken) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        if(accessToken!=null){
        // The token is removed by clearUserBean; a null argument keeps the current one.
        editor.putString(ACCESSTOKEN, accessToken);
        }
        editor.commit();
    }
    /**
     * 获取accessToken
     * @param context
     * @return
     */
    public static String getToken(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when no token is stored, including after clearUserBean.
        return settings.getString(ACCESSTOKEN, null);
    }
    
    /**
	 * 设置用户个人信息
	 * @param context
	 */
	public static void setUserBean(Context context, UserBean userBean) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // userBean itself must not be null or getId throws; each null field is skipped, so it
        // keeps whatever value was stored before rather than being cleared. The id is turned into
        // text with toString, since every profile field is saved as a string.
        if(userBean.getId()!=null){
        editor.putString(ID,userBean.getId().toString());
        }
        if(userBean.getNickname()!=null){
        editor.putString(NICKNAME, userBean.getNickname());
        }
        if(userBean.getPhoto()!=null){
        editor.putString(PHOTO, userBean.getPhoto());
        }
        if(userBean.getUsername()!=null){
        editor.putString(USERNAME, userBean.getUsername());
        }
        if(userBean.getEmail()!=null){
        editor.putString(EMAIL, userBean.getEmail());
        }
        if(userBean.getRealname()!=null){
        editor.putString(REALNAME, userBean.getRealname());
        }
        if(userBean.getMobile()!=null){
        editor.putString(MOBILE, userBean.getMobile());
        }
        if(userBean.getIntro()!=null){
        editor.putString(INTRO, userBean.getIntro());
        }
        if(userBean.getMale()!=null){
        editor.putString(MALE, userBean.getMale());
        }
        if(userBean.getBirthday()!=null){
        editor.putString(BIRTHDAY, userBean.getBirthday());
        }
        if(userBean.getAddress()!=null){
        editor.putString(ADDRESS, userBean.getAddress());
        }
        if(userBean.getAccountType()!=null){
        editor.putString(ACCOUNTTYPE, userBean.getAccountType());
        }
        if(userBean.getAddTime()!=null){
        editor.putString(ADDTIME, userBean.getAddTime());
        }
        // One commit for all fields, so the profile is written together rather than key by key.
        editor.commit();
	}
	/**
	 * 获取用户个人信息
	 * @param context
	 */
    public static UserBean getUserBean(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Only id defaults to null; every other field defaults to "", so a bean built here never
        // holds null for a missing profile field.
        String id = settings.getString(ID,null);
        String username = settings.getString(USERNAME,"");
        String nickname = settings.getString(NICKNAME,"");
        String photo = settings.getString(PHOTO,"");
        String email = settings.getString(EMAIL,"");
        String realname = settings.getString(REALNAME,"");
        String mobile = settings.getString(MOBILE,"");
        String intro = settings.getString(INTRO,"");
        String male = settings.getString(MALE,"");
        String birthday = settings.getString(BIRTHDAY,"");
        String address = settings.getString(ADDRESS,"");
        String accountType = settings.getString(ACCOUNTTYPE,"");
        String addTime = settings.getString(ADDTIME,"");
        UserBean userBean = null;
        // A bean is returned only when an id is stored and StringUtil.isEmpty reports it
        // non-empty; with ID missing, say after clearUserBean, this returns null and checkLogin
        // reports no login.
        if(id!=null && !StringUtil.isEmpty(id)){
        userBean = new UserBean(id,username,nickname,photo,email,realname,mobile,intro,male,birthday,address,accountType,addTime);
        }
        return userBean;
    }
    
    /**
     * 判断是否登录
     * @param context
     * @return
     */
    public static boolean checkLogin(Context context) {
        // Builds the whole profile just to test the id; login state here depends on ID alone, not
        // on ACCESSTOKEN.
        UserBean userBean = SharedPref.getUserBean(context);
        return userBean != null;
    }
    /**
     * 清除用户信息
     * @param context
     */
    public static void clearUserBean(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Removes the profile keys, ACCESSTOKEN and ISBINDED in one commit; LASTUSERNAME,
        // ISACTIVATED, PASSWORD, the first-login and reminder flags, both versions and the click
        // data stay.
        settings.edit().remove(ID).remove(ACCESSTOKEN).remove(NICKNAME).remove(PHOTO).remove(USERNAME).
        remove(ISBINDED).remove(EMAIL).remove(ADDTIME).remove(ACCOUNTTYPE).remove(ADDRESS).remove(BIRTHDAY).remove(INTRO).remove(MOBILE).remove(REALNAME).remove(MALE).commit();
    }
	
	/**
	 * 获取本地数据版本号
	 * @param context
	 * @return
	 */
	public static int getDataVersion(Context context)
	{
		// Returns 0 when no data version has been saved, so any positive stored version compares
		// higher than an empty store.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				DATA_VERSION, 0);
	}

	/**
	 * 保存本地数据版本号
	 * @param context
	 * @param version
	 */
	public static void setDataVersion(Context context, int version)
	{
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Stored as an int under DATA_VERSION, separate from the string under VERSION; reading
		// this key with getString would throw a ClassCastException.
		settings.edit().putInt(DATA_VERSION, version).commit();
	}
	
}
