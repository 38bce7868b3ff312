/*
 * Static helpers for video: format a seconds string for display, open a URL in an installed video
 * player, and test or delete files under two external-storage directories built from Constants
 * paths.
 */
package com.nortemex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.nortemex.Constants;

import java.io.File;

/**
 * 视频相关工具：时长显示、播放、本地视频文件
 */
public class MediaUtil {

	/**
	 * 秒数转为显示用的 mm:ss，一小时及以上为 h:mm:ss；null或无法解析时为 00:00
	 */
	public static String TimeFormat(String seconds) {
		// Fractions are truncated, and negative, zero, NaN or infinite values show as 00:00:
		// "3725.9" gives 1:02:05, and "59" gives 00:59.
		long total = 0;
		if (seconds != null) {
			try {
				double d = Double.parseDouble(seconds.trim());
				if (d > 0 && !Double.isInfinite(d)) {
					total = (long) d;
				}
			} catch (NumberFormatException e) {
				total = 0;
			}
		}
		long hour = total / 3600;
		long minute = (total % 3600) / 60;
		long second = total % 60;
		if (hour > 0) {
			return hour + ":" + twoDigits(minute) + ":" + twoDigits(second);
		}
		return twoDigits(minute) + ":" + twoDigits(second);
	}

	private static String twoDigits(long n) {
		// Pads only to two digits, so hours are never padded; minutes stay below 60 because of the
		// modulo above.
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/**
	 * 用系统的视频播放器播放网络视频
	 */
	public static void MediaPlay(Context context, String url) {
		// If no app can handle the intent, startActivity throws ActivityNotFoundException to the
		// caller.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		// Starting an activity from a context that is not an Activity requires the new-task flag.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 下载的视频是否存在：<SD卡>/qianshi/media/<fileName>，fileName带后缀 .qs
	 */
	public static boolean checkMediaFileExists(String fileName) {
		if (Utils.isBlank(fileName)) {
			return false;
		}
		return new File(getMediaDir(), fileName).exists();
	}

	/**
	 * 删除 <SD卡>/qianshi/media/<fileName>，fileName带后缀(.qs 或 .temp)
	 */
	public static boolean deleteMediaFile(String fileName) {
		if (Utils.isBlank(fileName)) {
			return false;
		}
		File file = new File(getMediaDir(), fileName);
		// False when the file is absent or the delete fails.
		return file.exists() && file.delete();
	}

	/**
	 * 删除播放用的解密文件 <SD卡>/media/cache/<fileName>，fileName带后缀 .play
	 */
	public static boolean deleteTempMediaFile(String fileName) {
		if (Utils.isBlank(fileName)) {
			return false;
		}
		// Uses the play cache directory, not the media directory returned by getMediaDir.
		File file = new File(Environment.getExternalStorageDirectory()
				+ Constants.APP_PLAY_MEDIA_ADDRESS, fileName);
		return file.exists() && file.delete();
	}

	private static File getMediaDir() {
		return new File(Environment.getExternalStorageDirectory() + Constants.APP_MEDIA_ADDRESS);
	}

}
