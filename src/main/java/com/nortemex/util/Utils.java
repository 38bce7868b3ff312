/*
 * General helpers; isBlank delegates to StringUtil.
 */
package com.nortemex.util;

/**
 * 通用工具
 */
public class Utils {

	/**
	 * 同 StringUtil.isBlank
	 */
	public static boolean isBlank(String str) {
		return StringUtil.isBlank(str);
	}

	/**
	 * 取地址的最后一段作为文件名，完整URL和单独的路径得到相同的结果，
	 * 例如 http://host/resources/media/a.mp4 和 /media/a.mp4 都得到 a.mp4
	 */
	public static String getFileNameFromUrl(String url) {
		if (url == null) {
			return "";
		}
		String path = url.trim();
		// The query and fragment are cut, backslashes become slashes and trailing slashes are
		// dropped, so dir\clip.mp4#t=5 and a/clip.mp4/ both give clip.mp4; text with no slash
		// comes back whole.
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		path = path.replace('\\', '/');
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

}
