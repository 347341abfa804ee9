package com.evlevio.enterprisecontact.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtil {

	/**
	 * 生成合成图片，底部是原图，上部是新图片
	 */
	public static Drawable merge(Bitmap baseBitmap, Bitmap newBitmap) {
		// A mutable ARGB_8888 copy of the base is made, so the overlay can be drawn onto it.
		Bitmap processedBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap drawnImg = Bitmap.createBitmap(processedBitmap);
		Canvas canvas = new Canvas(drawnImg);
		Paint grayPaint = new Paint();
		int w = processedBitmap.getWidth(), h = processedBitmap.getHeight();
		int newWidth = newBitmap.getWidth(), newHeight = newBitmap.getHeight();

		// set bg
		grayPaint.setColor(Color.GRAY);
		// 125 of 255 gives a roughly half-transparent gray over the whole base.
		grayPaint.setAlpha(125);
		canvas.drawRect(0, 0, processedBitmap.getWidth(), processedBitmap.getHeight(), grayPaint);

		// draw bitmap
		Paint paint = new Paint();
		// Centers the new image. For example, a 100x100 base with a 60x40 image gives offset (20,
		// 30). A larger image gets a negative offset, so it stays centered.
		canvas.drawBitmap(newBitmap, (w - newWidth) / 2, (h - newHeight) / 2, paint);

		// restore canvas
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		Drawable bd = new BitmapDrawable(drawnImg);
		return bd;
	}

}
