/*
 * Hard pen: one shared instance that draws fixed-width strokes smoothed with quadratic curves.
 * getInstance must run before drawing, as it sets the shared canvas and loads color and width from
 * GlobalConfig; then touch_start, touch_move and touch_up are called in that order for each
 * stroke.
 */
package com.evlevio.nm.handwritinglib.pen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.evlevio.nm.handwritinglib.config.GlobalConfig;

public class HardPen extends IPen {
    private static HardPen instance = new HardPen();
    private float mX, mY;

    private HardPen() {
        super();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public static HardPen getInstance(Context context,Canvas mCanvas){
        HardPen p = instance;
        p.mCanvas = mCanvas;
        p.mPaint.setColor(GlobalConfig.getPenColor(context));
        p.mPaint.setStrokeWidth(GlobalConfig.getPenThinkness(context));
        return p;
    }

    @Override
    public void touch_start(float x, float y) {
        mPath = new Path();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    @Override
    public void touch_move(float x, float y) {
        // The last point becomes the control and the midpoint the end: from (0,0) to (10,4) the
        // curve ends at (5,2), which rounds the corners.
        mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
        mX = x;
        mY = y;
    }

    @Override
    public void touch_up(float eventX, float eventY) {
        // Ends at the last moved point, not at the event coordinates; touch_start must have run,
        // as mPath is null between strokes.
        mPath.lineTo(mX, mY);
        // 将创建好的路径绘制在画布上
        mCanvas.drawPath(mPath, mPaint);
        if(isRecordPath)
            pathRecord.add(new DrawPath(mPath, mPaint));
        mPath = null; // 将path设置为空，表示本次路径已经绘制完
    }

    @Override
    public void setCanvas(Canvas canvas) {
        mCanvas = canvas;
    }
}
