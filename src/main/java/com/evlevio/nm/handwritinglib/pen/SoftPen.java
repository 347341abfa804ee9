/*
 * Soft pen: one shared instance that draws a brush-like stroke whose width grows with the gap
 * between touch samples. Each touch_move puts two edge points on either side of the new point,
 * perpendicular to the motion, and appends a filled piece joining them to the previous edge
 * points; touch_up draws the whole path and can record it. touch_move0 is an alternative step with
 * a tolerance check and an angle-based shape choice.
 */
package com.evlevio.nm.handwritinglib.pen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import com.evlevio.nm.handwritinglib.config.GlobalConfig;

public class SoftPen extends IPen {
    /**
     * Sample gap at which the half-width reaches twice r.
     */
    private float maxDistance = 35.0f;

    private static SoftPen instance=new SoftPen();
    private float mX,mY,mOutX1,mOutY1,mOutX2,mOutY2;

    /**
     * Base half-width before the distance term is added.
     */
    final float r=2;
    private SoftPen(){
        super();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setDither(true);
    }

    public static SoftPen getInstance(Context context,Canvas mCanvas){
        SoftPen p = instance;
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
        // Both edge points start at the touch point, so the first piece fans out from it.
        mOutX1 = x;
        mOutX2 = x;
        mOutY1 = y;
        mOutY2 = y;
    }

    @Override
    public void touch_move(float x, float y) {
        Log.d("touch_move",x+"_"+y);
        float dx = Math.abs(x - mX);
        float dy = Math.abs(mY - y);

        //根据两点之间的距离判定笔的显示粗细
        float curR = r * (1 + (getDetaince(mX, mY, x, y) / maxDistance));

        // A repeated point adds nothing and leaves the previous point and edges as they are.
        if ((dx + dy ) != 0)
        {
            // Direction perpendicular to the motion: moving from (0,0) to (10,0) gives pi/2, so
            // the edges land at (10, -2.57) and (10, 2.57).
            float therate = getTherata(mX, mY, x, y);
            double tempr = Math.atan2((x - mX), (mY - y));
            float currentThreata = (float) Math.toDegrees(tempr);
            Log.d("therate", currentThreata + "_" + tempr + "_" + therate);
            float outerX1 = x - (float) (curR * Math.cos(therate));
            float outerY1 = y - (float) (curR * Math.sin(therate));
            float outerX2 = x + (float) (curR * Math.cos(therate));
            float outerY2 = y + (float) (curR * Math.sin(therate));
            float pOutX1 = mOutX1;
            float pOutY1 = mOutY1;
            float pOutX2 = mOutX2;
            float pOutY2 = mOutY2;

            Log.d("rotateAngle", "" + currentThreata);
            // Traces previous edge 1, new edge 1, new edge 2, previous edge 2 and back; each
            // quadTo has its control on the straight segment, so the piece is a quadrilateral that
            // FILL_AND_STROKE fills.
            mPath.moveTo(pOutX1, pOutY1);
            mPath.quadTo((pOutX1 + outerX1) / 2, (pOutY1 + outerY1) / 2, outerX1, outerY1);
            mPath.lineTo(outerX2, outerY2);
            mPath.quadTo(outerX2, outerY2, pOutX2, pOutY2);
            mPath.lineTo(pOutX1, pOutY1);

            Log.d("lineto", "pOutX1_" + pOutX1 + "pOutY1_" + pOutY1 + "至outerX1_" + outerX1 + "outerY1_" + outerY1
                    + "至outerX2_"
                    + outerX2 + "outerY2_" + outerY2 + "至pOutX2_" + pOutX2 + "pOutY2_" + pOutY2);
            // The new point and edges become the start of the next piece.
            mX = x;
            mY = y;
            mOutX1 = outerX1;
            mOutY1 = outerY1;
            mOutX2 = outerX2;
            mOutY2 = outerY2;

        }

    }

    public void touch_move0(float x, float y) {
        Log.d("touch_move", "" + x + "_" + y);
        float dx = Math.abs(x - mX);
        float dy = Math.abs(mY - y);

        //根据两点之间的距离判定笔的显示粗细
        float curR = r * (1 + (getDetaince(mX, mY, x, y) / maxDistance));

        if (dx + dy != 0)
        {
            float therate = getTherata(mX, mY, x, y);
            double tempr = Math.atan2((x - mX), (mY - y));
            float currentThreata = (float) Math.toDegrees(tempr);
            Log.d("therate", currentThreata + "_" + tempr + "_" + therate);
            float outerX1 = x - (float) (curR * Math.cos(therate));
            float outerY1 = y - (float) (curR * Math.sin(therate));
            float outerX2 = x + (float) (curR * Math.cos(therate));
            float outerY2 = y + (float) (curR * Math.sin(therate));
            float pOutX1 = mOutX1;
            float pOutY1 = mOutY1;
            float pOutX2 = mOutX2;
            float pOutY2 = mOutY2;
            // Points closer than TOUCH_TOLERANCE on both axes draw nothing, yet the state below
            // still advances to them.
            if (dx < TOUCH_TOLERANCE && dy < TOUCH_TOLERANCE)  //相距很近的点不绘制
            {
            } else {

                double rotateAngle = getRotateAngle(outerX2, outerY2, pOutX2, pOutY2);
                Log.d("rotateAngle", "" + rotateAngle);
                // An angle from 90 to 270 degrees inclusive selects the path that starts along the
                // previous edge pair; any other value draws a plain quadrilateral.
                if (!(90 > rotateAngle) && !(rotateAngle > 270)) {

                    mPath.moveTo(pOutX1, pOutY1);
                    mPath.lineTo(pOutX2, pOutY2);
                    mPath.quadTo(pOutX2, pOutY2, outerX2, outerY2);
                    mPath.lineTo(outerX1, outerY1);
                    mPath.quadTo(outerX1, outerY1, pOutX1, pOutY1);
                } else {
                    mPath.moveTo(pOutX1, pOutY1);
                    mPath.lineTo(outerX1, outerY1);
                    mPath.lineTo(outerX2, outerY2);
                    mPath.lineTo(pOutX2, pOutY2);
                    mPath.lineTo(pOutX1, pOutY1);
                }
                Log.d("lineto", "pOutX1_" + pOutX1 + "pOutY1_" + pOutY1 + "至outerX1_" + outerX1 + "outerY1_" + outerY1 + "至outerX2_"
                        + outerX2 + "outerY2_" + outerY2 + "至pOutX2_" + pOutX2 + "pOutY2_" + pOutY2);
            }
            mX = x;
            mY = y;
            mOutX1 = outerX1;
            mOutY1 = outerY1;
            mOutX2 = outerX2;
            mOutY2 = outerY2;

        }

    }


    @Override
    public void touch_up(float eventX, float eventY) {
        // Closes at the last moved center point; touch_start must have run, as mPath is null
        // between strokes.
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

    /**
     * Angle in degrees from the first vector to the second, in [0, 360): both are normalized, the
     * dot product gives acos, and a negative cross product turns it into 360 minus that. (1,0) to
     * (0,1) gives 90, and (1,0) to (0,-1) gives 270. A zero-length vector makes the division yield
     * NaN, and NaN is returned.
     */
    static double getRotateAngle(double dx1, double dy1, double dx2, double dy2) {
        final double epsilon = 1.0e-6;
        final double nyPI = Math.acos(-1.0);
        double dist, dot, angle;

        // normalize  
        dist = Math.sqrt(dx1 * dx1 + dy1 * dy1);
        dx1 /= dist;
        dy1 /= dist;
        dist = Math.sqrt(dx2 * dx2 + dy2 * dy2);
        dx2 /= dist;
        dy2 /= dist;
        // dot product  
        dot = dx1 * dx2 + dy1 * dy2;
        // Results within 1e-6 of a dot product of 1 or -1 are snapped to exactly 0 or 180 degrees.
        if (Math.abs(dot - 1.0) <= epsilon)
            angle = 0.0;
        else if (Math.abs(dot + 1.0) <= epsilon)
            angle = nyPI;
        else {
            double cross;

            angle = Math.acos(dot);
            cross = dx1 * dy2 - dx2 * dy1;
            if (cross < 0) {
                // 夹角为逆时针方向  
                angle = 2 * nyPI - angle;
            }
        }

        return angle * 180 / nyPI;
    }

    private static float getTherata(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        double atain = Math.atan((double) (dy / dx));
        System.out.println(atain / Math.PI);
        // pi/2 plus the motion direction from atan2, which is the normal to the segment, in
        // radians.
        double thearta = (Math.PI / 2) + Math.atan2(dy, dx);
        return (float) thearta;
    }

    private static float getDetaince(float x1, float y1, float x2, float y2) {
        // Euclidean distance between the two points.
        double len = Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));

        return (float) len;
    }
}
