package com.evlevio.enterprisecontact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按图片宽高比自动调整高度的ImageView，宽度取可用宽度
 */
public class AutoAdjustHeightImageView extends ImageView {
	private int imageWidth = 0;
	private int imageHeight = 0;

	public AutoAdjustHeightImageView(Context context) {
		super(context);
	}

	public AutoAdjustHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoAdjustHeightImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置图片原始尺寸
	 */
	public void setImageSize(int w, int h) {
		imageWidth = w;
		imageHeight = h;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (imageWidth > 0 && imageHeight > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = width * imageHeight / imageWidth;
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
