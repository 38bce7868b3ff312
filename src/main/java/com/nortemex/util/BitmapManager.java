/*
 * Shows network images in ImageViews: loadBitmap sets a cached bitmap at once, or shows the
 * default bitmap, downloads on the AsyncTask thread pool and applies the result on the main
 * thread. The static soft-reference cache is shared by every instance. Each instance remembers the
 * last URL requested for each view, so a late download never overwrites a view rebound to another
 * image.
 */
package com.nortemex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步加载网络图片到ImageView，图片缓存在内存中(软引用，所有实例共用)
 */
public class BitmapManager {

	private static final String TAG = "BitmapManager";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * Written from pool threads and read by loadBitmap's caller, hence the synchronized wrapper;
	 * an entry is dropped only when a read finds it cleared.
	 */
	private static final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/** 每个ImageView最后一次请求的地址，图片加载完时只设置给仍在等待它的ImageView */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * May be null; then a loading or blank view keeps whatever image it already had.
	 */
	private Bitmap defaultBmp;

	public BitmapManager(Bitmap defaultBmp) {
		this.defaultBmp = defaultBmp;
	}

	public void loadBitmap(final String url, final ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// Removing the view's entry makes any download still running for it skip this view.
		if (Utils.isBlank(url)) {
			imageViews.remove(imageView);
			setDefault(imageView);
			return;
		}
		// Recorded before the cache check, so an older pending download for this view sees a
		// different URL and is ignored.
		imageViews.put(imageView, url);
		Bitmap bitmap = getFromCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		setDefault(imageView);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = downloadBitmap(url);
				if (bmp != null) {
					cache.put(url, new SoftReference<Bitmap>(bmp));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed download, or a view now waiting on another URL, leaves the view
						// unchanged.
						if (bmp != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private void setDefault(ImageView imageView) {
		if (defaultBmp != null) {
			imageView.setImageBitmap(defaultBmp);
		}
	}

	private static Bitmap getFromCache(String url) {
		SoftReference<Bitmap> ref = cache.get(url);
		if (ref == null) {
			return null;
		}
		Bitmap bitmap = ref.get();
		if (bitmap == null) {
			cache.remove(url);
		}
		return bitmap;
	}

	/** 下载并解码一张图片，失败时返回null（AsyncImageLoader也用它） */
	static Bitmap downloadBitmap(String url) {
		// Blocks on the network, so both loaders call it from pool threads; a URL that fails to
		// open, or data that does not decode, yields null.
		InputStream is = null;
		URLConnection conn = null;
		try {
			conn = new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			is = conn.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			Log.w(TAG, "load failed: " + url, e);
			return null;
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "out of memory: " + url);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
	}

}
