/*
 * Blinking vertical text cursor. Each draw paints a line only while the static toggle mIsDrawTime
 * is true, flips that toggle once per 500 ms interval and schedules its own next redraw, so it
 * keeps blinking without outside calls. Because the toggle is static, every CursorView shares one
 * blink phase.
 */
package com.evlevio.nm.handwritinglib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import com.evlevio.nm.handwritinglib.config.GlobalConfig;
import com.github.gcacace.signaturepad.utils.DensityUtil;

public class CursorView extends View {

    private long mFlashDelay = 500;
    private long mLastFlash = SystemClock.uptimeMillis();

    private int cursorCorlor = Color.parseColor("#000000");
    private int cursorWidth = 4;//像素
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Context context;

    private int cursorHeight;//行高
    private int xLocationCursor;
    private int yLocationCursor;

    private int paddingTop = 5;
    private int paddingBottom = 15;
    private int paddingLeft = 0;
    private int paddingRight = 0;

    public CursorView(Context con,int width,int height) {
        super(con);
        context = con;
        cursorHeight = height;
        // The width argument is in dp and is converted to pixels; it becomes both the stroke width
        // and the measured width.
        cursorWidth = DensityUtil.dip2px(con,width);
    }

    protected void onDraw(Canvas canvas) {
        drawCursor(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent measure specs are ignored: width is the stroke width (horizontal paddings are 0)
        // and height is the constructor's value, while drawing reads the line height from
        // GlobalConfig instead.
        setMeasuredDimension(cursorWidth + paddingLeft + paddingRight, cursorHeight);
    }

    private int getMeasuredLength(int length, boolean isWidth) {
        int specMode = MeasureSpec.getMode(length);
        int specSize = MeasureSpec.getSize(length);
        int size = 1;
        int padding = isWidth ? getPaddingLeft() + getPaddingRight()
                : getPaddingTop() + getPaddingBottom();
        if (specMode == MeasureSpec.EXACTLY) {
            size = specSize;
        } else {
            if (specMode == MeasureSpec.AT_MOST) {
                size = Math.min(size, specSize);
            }
        }
        return size;
    }

    public static boolean mIsDrawTime = true;
    /**
     * 绘制光标
     */
    public void drawCursor(Canvas canvas) {
        if (mIsDrawTime) {
            mPaint.setColor(cursorCorlor);//绘制颜色
            mPaint.setStrokeWidth(cursorWidth);
            cursorHeight = GlobalConfig.getLineHeight(context);
            // The line runs from y = paddingTop to lineHeight - paddingTop - paddingBottom, so a
            // 60 px line height draws from 5 to 40.
            canvas.drawLine(paddingLeft, paddingTop, paddingLeft, cursorHeight - paddingTop - paddingBottom, mPaint);
        }
        // 更新闪烁的判断
        long time = SystemClock.uptimeMillis();
        if (time - mLastFlash >= mFlashDelay) {
            mIsDrawTime = !mIsDrawTime;
            mLastFlash = time;
        }
        // The delay is the time left in the current interval: 300 ms after a flip it is 200 ms,
        // and right after a flip it is the full 500 ms.
        postInvalidateDelayed(mFlashDelay - (time - mLastFlash));
    }
}
