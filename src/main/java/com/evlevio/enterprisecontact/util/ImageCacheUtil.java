/*
 * Binds ImageViews to ImageCache's asynchronous loading. setImage stores each view under a numeric
 * id and asks the cache for the image, setting it at once if the cache returns one. Otherwise
 * onImageLoaded later finds the view by id, sets the drawable and drops the entry. Views are held
 * through SoftReference, so the garbage collector can still reclaim a pending view.
 */
package com.evlevio.enterprisecontact.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.widget.ImageView;

import com.evlevio.enterprisecontact.util.imagecache.ImageCache;

import java.io.IOException;
import java.lang.ref.SoftReference;

public class ImageCacheUtil implements ImageCache.OnImageLoadListener {
	/** 定义TAG，供Log跟踪使用 */
	private final String TAG = "ImageCacheUtil";
	/** ImageView缓存 */
	private final SparseArray<SoftReference<ImageView>> mImageViewsToLoad = new SparseArray<SoftReference<ImageView>>();
	/** ImageCacheUtil类实例 */
	private static ImageCacheUtil instance = null;
	/** ImageCache类实例 */
	private ImageCache cache;
	private ImageCacheUtil(Context context){
		cache = ImageCache.getInstance(context);
		// Registering here is what routes the cache's completion callbacks to onImageLoaded.
		cache.registerOnImageLoadListener(this);
	}
	@Override
	public void onImageLoaded(int id, Uri imageUri, Drawable image) {
		// The entry is removed whether or not the view is still alive, so a finished id is never
		// kept.
		SoftReference<ImageView> ivRef = mImageViewsToLoad.get(id);
        if (ivRef != null) {
            ImageView iv = ivRef.get();
            if (iv == null) {
                mImageViewsToLoad.remove(id);
            } else {
                iv.setImageDrawable(image);
                mImageViewsToLoad.remove(id);
            }
        }
	}
	/**
	 * 获取ImageCacheUtil类实例，实现单例模式
	 * @param context 上下文
	 * @return ImageCacheUtil实例
	 */
	public static ImageCacheUtil getInstance(Context context){
		// Only the first caller's context ever reaches ImageCache.
		if (instance == null) {
			instance = new ImageCacheUtil(context);
		}
		return instance;
	}
	/**
	 * 设置ImageView图片
	 * @param tag 特定ImageView标志
	 * @param url 图片地址
	 * @param imageView 被设置图片的ImageView
	 */
	public void setImage(String tag,String url,ImageView imageView){
		Drawable drawable = null;
		try {
			// The id is the number after the first ten characters of tag. A shorter tag or
			// non-digits throw an unchecked exception, which is not caught here.
			int id = Integer.parseInt(tag.substring(10));
			mImageViewsToLoad.put(id, new SoftReference<ImageView>(imageView));
			// Images are requested at 100 by 100, and a later call with the same id replaces the
			// waiting view.
			drawable = cache.loadImage(id, Uri.parse(url),100,100);
			if (drawable != null) {
				mImageViewsToLoad.remove(id);
				imageView.setImageDrawable(drawable);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
