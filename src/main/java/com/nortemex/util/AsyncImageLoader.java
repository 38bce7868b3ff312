package com.nortemex.util;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 异步加载网络图片(Drawable)，结果在UI线程回调
 */
public class AsyncImageLoader {

	private static final String TAG = "AsyncImageLoader";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	private static AsyncImageLoader instance;

	/** loadDrawable用的缓存，只在UI线程读写 */
	private final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	private AsyncImageLoader() {
	}

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	/**
	 * 缓存中有则直接返回，否则返回null，在后台加载后于UI线程回调(失败时drawable为null)
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		return load(imageCache, 0, imageUrl, imageCallback);
	}

	/**
	 * 同loadDrawable，但使用调用者的缓存，缓存超过maxSize时先清除已回收的再按需移除
	 */
	public Drawable loadSoftDrawable(Map<String, SoftReference<Drawable>> cache, int maxSize,
			final String imageUrl, final ImageCallback imageCallback) {
		return load(cache, maxSize, imageUrl, imageCallback);
	}

	private Drawable load(final Map<String, SoftReference<Drawable>> cache, final int maxSize,
			final String imageUrl, final ImageCallback imageCallback) {
		if (imageUrl != null && cache != null) {
			SoftReference<Drawable> ref;
			synchronized (cache) {
				ref = cache.get(imageUrl);
			}
			if (ref != null) {
				Drawable drawable = ref.get();
				if (drawable != null) {
					return drawable;
				}
			}
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = Utils.isBlank(imageUrl) ? null : loadImageFromUrl(imageUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (drawable != null && cache != null) {
							putInCache(cache, maxSize, imageUrl, drawable);
						}
						if (imageCallback != null) {
							imageCallback.imageLoaded(drawable, imageUrl);
						}
					}
				});
			}
		});
		return null;
	}

	private static void putInCache(Map<String, SoftReference<Drawable>> cache, int maxSize,
			String imageUrl, Drawable drawable) {
		synchronized (cache) {
			if (maxSize > 0 && cache.size() >= maxSize && !cache.containsKey(imageUrl)) {
				Iterator<Map.Entry<String, SoftReference<Drawable>>> it = cache.entrySet().iterator();
				while (it.hasNext()) {
					SoftReference<Drawable> ref = it.next().getValue();
					if (ref == null || ref.get() == null) {
						it.remove();
					}
				}
				it = cache.entrySet().iterator();
				while (cache.size() >= maxSize && it.hasNext()) {
					it.next();
					it.remove();
				}
			}
			cache.put(imageUrl, new SoftReference<Drawable>(drawable));
		}
	}

	private static Drawable loadImageFromUrl(String imageUrl) {
		InputStream is = null;
		URLConnection conn = null;
		try {
			conn = new URL(imageUrl).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			is = conn.getInputStream();
			return Drawable.createFromStream(is, "src");
		} catch (Exception e) {
			Log.w(TAG, "load failed: " + imageUrl, e);
			return null;
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "out of memory: " + imageUrl);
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
