/*
 * Reports whether external storage is mounted for reading and writing; a read-only mount or a
 * missing card gives false.
 */
package com.nortemex.util;

import android.os.Environment;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * SD卡是否已挂载(可读写)
	 */
	public static boolean checkSaveLocationExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

}
