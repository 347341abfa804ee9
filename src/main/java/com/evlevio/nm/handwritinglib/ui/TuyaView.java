/*
 * Handwriting pad: touch events go to the pen from GlobalConfig, which draws into the offscreen
 * bitmap mBitmap, and onDraw copies that bitmap to the screen. Two FingerMatrix boxes track
 * touched points, one reset per stroke and one grown over all strokes of a glyph. A lift with
 * almost no movement is a tap that moves the cursor; otherwise a capture message fires 1.5 s later
 * unless a new touch cancels it, so strokes written within 1.5 s of each other form one glyph. The
 * capture crops and scales the glyph, hands it to the DialogListener and wipes the pad.
 */
package com.evlevio.nm.handwritinglib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.evlevio.nm.handwritinglib.config.GlobalConfig;
import com.evlevio.nm.handwritinglib.listener.DialogListener;
import com.evlevio.nm.handwritinglib.tool.FingerMatrix;

public class TuyaView extends View {
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Paint mBitmapPaint;
	private Context context;

	private float mOutX1, mOutX2, mOutY1, mOutY2;

	//手指移动轨迹
	private float mX, mY;
	public static final float TOUCH_TOLERANCE = 4;

	private FingerMatrix matrixPerDonwUp = new FingerMatrix();//手指当前一次移动动作移动轨迹
	private FingerMatrix matrixPerFont = new FingerMatrix();//整个认知字形的外接矩形

	private DialogListener dialogListener;
	private float maxDistance = 35;
	private int screenWidth,screenHeight;

	public TuyaView(Context c, int width, int height,DialogListener dialogListener) {
		super(c);
		context = c;
		this.dialogListener = dialogListener;

		screenWidth = width;
		screenHeight = height;

		init();
	}

	/**
	 * Resets both bounding boxes and replaces the bitmap with a new transparent one of the given
	 * size; it runs at construction and again after each glyph capture.
	 */
	private void init(){
		matrixPerFont.init(screenWidth,screenHeight);
		matrixPerDonwUp.init(screenWidth,screenHeight);
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);

		mCanvas.drawColor(BACKGROUND_COLOR);
	}

	static final int BACKGROUND_COLOR = Color.TRANSPARENT;

	public static int pen_color = Color.WHITE;

	//画笔颜色
	static final int BRUSH_COLOR = Color.BLACK;

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND_COLOR);
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

		// The pen receives the offscreen canvas mCanvas, not the screen canvas, so whatever it
		// draws is kept in mBitmap.
		GlobalConfig.getPen(context,mCanvas).doDraw();
	}

	final float r = 5;

	boolean tested = true;

	/**
	 * Returns the counterclockwise angle in degrees, in [0, 360), from the first vector to the
	 * second: (1,0) to (0,1) gives dot 0, acos 90 and a positive cross, so 90; (1,0) to (0,-1) has
	 * a negative cross, so 360 - 90 = 270.
	 */
	static double getRotateAngle(double dx1, double dy1, double dx2, double dy2) {

		double epsilon = 1.0e-6;
		double nyPI = Math.acos(-1.0);
		double dist, dot, angle;

		dist = Math.sqrt(dx1 * dx1 + dy1 * dy1);
		dx1 /= dist;
		dy1 /= dist;
		dist = Math.sqrt(dx2 * dx2 + dy2 * dy2);
		dx2 /= dist;
		dy2 /= dist;
		dot = dx1 * dx2 + dy1 * dy2;
		if (Math.abs(dot - 1.0) <= epsilon)
			angle = 0.0;
		else if (Math.abs(dot + 1.0) <= epsilon)
			angle = nyPI;
		else {
			double cross;

			angle = Math.acos(dot);
			cross = dx1 * dy2 - dx2 * dy1;
			if (cross < 0)
				angle = 2 * nyPI - angle;
		}
		return (angle * 180. / nyPI);
	}

	//获取倾斜角
	private static float getTherata(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		double atain = Math.atan(dy / dx);
		System.out.println(atain / Math.PI);
		double thearta = Math.PI / 2 + Math.atan2(dy, dx);
		return (float) thearta;
	}
	//取得一段中的两个坐标点的长度长度
	private static float getDetaince(float x1, float y1, float x2, float y2) {
		double len = Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
		return (float) len;
	}

	public void redo() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		Log.d("eventXY",""+x+y);

		Shader.TileMode mode = Shader.TileMode.CLAMP;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				matrixPerDonwUp.init(screenWidth,screenHeight);
				matrixPerDonwUp.setX(x);
				matrixPerDonwUp.setY(y);

				matrixPerFont.setX(x);
				matrixPerFont.setY(y);

				Log.d("MotionEvent","ACTION_DOWN" + "x" + x + "y" + y);
				GlobalConfig.getPen(context,mCanvas).touch_start(x, y);

				invalidate();

				// Cancels a pending glyph capture, so a stroke begun within 1.5 s of the last lift
				// joins the same glyph.
				messageHandler.removeMessages(3);
				break;
			case MotionEvent.ACTION_MOVE:
				Log.d("MotionEvent", "ACTION_MOVE" + "x" + x + "y" + y);

				matrixPerDonwUp.setX(x);
				matrixPerDonwUp.setY(y);

				matrixPerFont.setX(x);
				matrixPerFont.setY(y);

				GlobalConfig.getPen(context,mCanvas).touch_move(x, y);

				invalidate();

				messageHandler.removeMessages(3);
				break;
			case MotionEvent.ACTION_UP:
				Log.d("MotionEvent", "ACTION_UP" + "x" + x + "y" + y);

				matrixPerDonwUp.setX(x);
				matrixPerDonwUp.setY(y);

				matrixPerFont.setX(x);
				matrixPerFont.setY(y);
				GlobalConfig.getPen(context,mCanvas).touch_up(x, y);
				//手指按下到抬起几乎未移动视为点击操作，移动光标
				if ((matrixPerDonwUp.getDiagonalLength() < TOUCH_TOLERANCE) && (matrixPerFont.getDiagonalLength() < TOUCH_TOLERANCE)) {
					Log.d("event","点击事件");
					dialogListener.moveCursor((int)x,(int)y);
					matrixPerFont.init(screenWidth,screenHeight);
				} else {
					//创建封装一段笔画的bitmap
					messageHandler.sendMessageDelayed(messageHandler.obtainMessage(3, 0, 0), 1500);
				}
				break;
		}
		return true;
	}

	/**
	 * 根据结束书写笔画的bitmap创建封装一段笔画的bitmap
	 */
	private Bitmap createBitmap(int dstHeight){
		int x = 0;
		int y = 0;
		int width = 0;
		//计算封装当前写完一段字符的外接矩形
		x = (int)matrixPerFont.getMinX()-30;
		x = x<0?0:x;
		width = (int) (matrixPerFont.getMaxX()-matrixPerFont.getMinX())+30;
		width = x+width>mBitmap.getWidth()?(mBitmap.getWidth()-x):width;

		Bitmap tempBitmap = Bitmap.createBitmap(mBitmap,x,y,width,getHeight());
		// Scales the crop width by lineHeight / viewHeight to keep its aspect: a 200 px wide crop
		// of a 600 px tall view with a 60 px line height gives fw = 20, and the returned bitmap is
		// 40 × 120 after doubling.
		int fw = (int)((float)GlobalConfig.getLineHeight(context)/getHeight()*width);
		int beishu = 2;
		Bitmap mBitmap02 = Bitmap.createScaledBitmap(tempBitmap, fw*beishu, GlobalConfig.getLineHeight(context)*beishu, true);//生成缩放后的备份

		Bitmap Bitmapcv = Bitmap.createBitmap(fw*beishu,GlobalConfig.getLineHeight(context)*beishu, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(Bitmapcv);
		Paint bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		Matrix matrix = new Matrix();
		float sy = (float)GlobalConfig.getLineHeight(context)/getHeight();
		matrix.postScale(sy*beishu,sy*beishu);
		canvas.drawBitmap(mBitmap, matrix, bitmapPaint);

		tempBitmap.recycle();//释放旧的Bitmap资源，协助GC

		return mBitmap02;
	}

	/**
	 * The handler is bound to the looper of the thread that builds the view, and handles every
	 * message the same way, whatever its what code.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			//计算封装当前写完一段字符的外接矩形
			int margin = 20;
			int x = (int)matrixPerFont.getMinX()-margin;
			int y = 0;
			int endX = (int)matrixPerFont.getMaxX()+margin;
			int endY = TuyaView.this.getHeight();
			int width = endX - x;
			int height = endY - y;
			int destHeight = GlobalConfig.getLineHeight(context);
			int fw = (int)((float)destHeight/height*width);
			x = x<0?0:x;
			if (x + width > mBitmap.getWidth()) {
				int clippedWidth = mBitmap.getWidth() - x;
			}
			if (height > mBitmap.getHeight()) {
				int clippedHeight = mBitmap.getHeight();
			}

			// After the glyph image goes to the listener, init() wipes the pad and both boxes so
			// the next glyph starts empty.
			Bitmap mBitmap02 = createBitmap(destHeight);

			dialogListener.refreshActivity(mBitmap02);

			//重置画布以便下一段书写
			init();
			invalidate();
		}
	};
}
