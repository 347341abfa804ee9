/*
 * Base for the pens: subclasses build mPath from touch_start, touch_move and touch_up, and doDraw
 * paints the stroke still in progress. The canvas and the stroke record are static, so every pen
 * instance shares them, while the paint, path and recording flag belong to each pen.
 */
package com.evlevio.nm.handwritinglib.pen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public abstract class IPen {
    protected final static float TOUCH_TOLERANCE = 4;// 当手指在屏幕上移动大于该值（像素）时才会被系统认为是移动了、
    protected static final float DEFAULT_PEN_WIDTH = 10;  //笔的宽度，单位为像素
    protected static final int DEFAULT_PEN_COLOR= Color.BLACK; //笔的颜色

    protected boolean isRecordPath = false; //是否记录画笔的路径
    protected static List<DrawPath> pathRecord = new ArrayList<>();  // 记录画笔的路径，所有笔使用同一记录
    protected static Canvas mCanvas;
    protected Paint mPaint = new Paint();
    protected Path mPath = null;

    abstract public void touch_start(float x, float y);
    abstract public void touch_move(float x, float y);
    abstract public void touch_up(float eventX, float eventY);
    abstract public void setCanvas(Canvas canvas);

    class DrawPath {
        public Path path;// 路径
        public Paint paint;// 画笔

        public DrawPath(Path path, Paint paint) {
            // Copies the path and paint, so later color or width changes on the pen's paint do not
            // alter the recorded entry.
            this.path = new Path(path);
            this.paint = new Paint(paint);
        }
    }

    public void doDraw(){
        // 将正在绘制的路径显示到画布上
        if(mPath != null)
            mCanvas.drawPath(mPath, mPaint);
    }

    public void setPenColor(int color){
        mPaint.setColor(color);
    }

    public void setPenWidth(float width){
        // Stroke width is twice the given value: 5 gives a 10 pixel stroke.
        mPaint.setStrokeWidth(width*2);
    }

    public boolean isRecordPath(){
        return isRecordPath;
    }

    public void setRecordPath(boolean recordPath) {
        isRecordPath = recordPath;
    }

}
