package com.evlevio.enterprisecontact.util.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image cache: loadImage answers at once from memory, or loads the image (http(s), content or
 * file URI) scaled to the asked size on a worker thread and hands it to the registered
 * listeners on the main thread.
 */
public class ImageCache {

	public interface OnImageLoadListener {
		void onImageLoaded(int id, Uri imageUri, Drawable image);
	}

	private static ImageCache instance;

	private final Context context;
	private final LruCache<String, Drawable> memCache = new LruCache<String, Drawable>(64);
	private final List<OnImageLoadListener> listeners = new ArrayList<OnImageLoadListener>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageCache(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache(context);
		}
		return instance;
	}

	public void registerOnImageLoadListener(OnImageLoadListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * @return the cached image, or null while it loads (listeners get it later)
	 */
	public Drawable loadImage(final int id, final Uri uri, final int width, final int height) throws IOException {
		final String key = uri + "_" + width + "x" + height;
		Drawable d = memCache.get(key);
		if (d != null) {
			return d;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final Drawable image = decode(uri, width, height);
					if (image == null) {
						return;
					}
					memCache.put(key, image);
					handler.post(new Runnable() {
						@Override
						public void run() {
							List<OnImageLoadListener> copy;
							synchronized (listeners) {
								copy = new ArrayList<OnImageLoadListener>(listeners);
							}
							for (OnImageLoadListener l : copy) {
								l.onImageLoaded(id, uri, image);
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		return null;
	}

	private Drawable decode(Uri uri, int width, int height) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream in = open(uri);
		try {
			BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		in = open(uri);
		try {
			Bitmap b = BitmapFactory.decodeStream(in, null, opts);
			return b == null ? null : new BitmapDrawable(context.getResources(), b);
		} finally {
			in.close();
		}
	}

	private InputStream open(Uri uri) throws IOException {
		String scheme = uri.getScheme();
		if ("http".equals(scheme) || "https".equals(scheme)) {
			return new URL(uri.toString()).openStream();
		}
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("cannot open " + uri);
		}
		return in;
	}
}
