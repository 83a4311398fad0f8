/*
 * Sets a picture on an image view, from a memory cache keyed by URL when present, otherwise after
 * a download on one of three worker threads. A decoded bitmap is cached and then posted to the
 * main thread to be set on the view.
 */
package com.bralavik.aggarwalsupermarket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the UI thread, keeps them in memory and sets them on their image views.
 */
public class ImageLoader {

	/**
	 * Static and shared by every loader, so a picture downloaded once is reused across screens;
	 * access is synchronized because workers write it.
	 */
	private static final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	protected Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		Bitmap cached;
		synchronized (memoryCache) {
			cached = memoryCache.get(url);
		}
		// A cache hit is set at once on the calling thread with no download.
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// An undecodable reply is neither cached nor shown, so the view keeps its
					// current picture.
					if (bitmap == null)
						return;
					synchronized (memoryCache) {
						memoryCache.put(url, bitmap);
					}
					// Views may only be changed on the main thread, hence the post.
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
