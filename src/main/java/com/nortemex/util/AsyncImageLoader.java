/*
 * Single shared loader that returns an image at once when a soft-referenced cache still holds it.
 * Otherwise it returns null, downloads on the AsyncTask thread pool through
 * BitmapManager.downloadBitmap, and hands the result to the callback on the main thread.
 * loadDrawable uses an internal cache with no size limit; loadSoftDrawable uses the caller's map
 * with one. The cache is written in the main-thread step, just before the callback.
 */
package com.nortemex.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 异步加载网络图片(Drawable)，结果在UI线程回调
 */
public class AsyncImageLoader {

	private static AsyncImageLoader instance;

	/** loadDrawable用的缓存，只在UI线程读写 */
	private final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * Bound to the main looper, so cache writes and callbacks run on the UI thread whichever
	 * thread started the load.
	 */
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
		// A limit of 0 disables eviction, so the internal cache grows with each new URL.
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
				// A cleared reference falls through to a new download, and its entry is
				// overwritten when that download succeeds.
				Drawable drawable = ref.get();
				if (drawable != null) {
					return drawable;
				}
			}
		}
		// Every miss schedules its own download; two calls for one URL before the first finishes
		// fetch it twice.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = Utils.isBlank(imageUrl) ? null : toDrawable(BitmapManager.downloadBitmap(imageUrl));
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

	private static Drawable toDrawable(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(null, bitmap);
	}

	private static void putInCache(Map<String, SoftReference<Drawable>> cache, int maxSize,
			String imageUrl, Drawable drawable) {
		synchronized (cache) {
			// Eviction runs only for a positive limit, a full map and a new key; replacing an
			// existing URL never removes other entries.
			if (maxSize > 0 && cache.size() >= maxSize && !cache.containsKey(imageUrl)) {
				Iterator<Map.Entry<String, SoftReference<Drawable>>> it = cache.entrySet().iterator();
				while (it.hasNext()) {
					SoftReference<Drawable> ref = it.next().getValue();
					if (ref == null || ref.get() == null) {
						it.remove();
					}
				}
				// The second pass removes entries in HashMap order, not by age, until a slot is
				// free: with limit 3 and three live entries it drops one, and the put brings the
				// size back to 3.
				it = cache.entrySet().iterator();
				while (cache.size() >= maxSize && it.hasNext()) {
					it.next();
					it.remove();
				}
			}
			cache.put(imageUrl, new SoftReference<Drawable>(drawable));
		}
	}

}
