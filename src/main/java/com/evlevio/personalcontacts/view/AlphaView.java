/*
 * Draws a vertical A–Z plus "#" index strip and turns touches on it into list jumps. onTouchEvent
 * maps the touch height to a letter and asks the shared alphabetListView for that letter's row.
 * When a row exists, it shows the letter in the indicator, restarts the hide timer and selects the
 * row. The touching flag controls whether onDraw paints the backdrop, and alphabetListView must be
 * assigned before the first touch.
 */
package com.evlevio.personalcontacts.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("DrawAllocation")
public class AlphaView extends View{
	
	public AlphabetListView alphabetListView;
	
	public AlphaScrollable target;
	public interface AlphaScrollable{
		void scrollAlpha(char c);
	}
	
	public AlphaView(Context context) {
		super(context);
	}
	
	public AlphaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AlphaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected String[] alpha = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };

	/**
	 * True while a finger is on the strip; onDraw draws the rounded backdrop only then.
	 */
	protected boolean touching = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		alphabetListView.isTouchingStrip = true;
		// Map the touch y inside the padded area to a letter index
		float leftpad = getWidth() / 4;
		// This mapping and onDraw both skip 2*leftpad at the top and spread the letters over
		// height minus 4*leftpad, so row i here matches drawn letter i; change them together.
		// Example: width 40 gives leftpad 10 and height 580 gives a 540 span, so y 300 yields
		// (300-20)/540*27 = 14, the letter "O".
		float h = (event.getY() - 2 * leftpad)
				/ (getHeight() - 4 * leftpad);
		int index = (int) (alpha.length * h);
		// A touch above or below the letters ends the gesture state and hides the backdrop, but
		// the event is still consumed.
		if (index < 0 || index >= alpha.length) {
			
			alphabetListView.isTouchingStrip = false;
			touching = false;
			invalidate();
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int position = alphabetListView.positionListener.getPosition(alpha[index]);
			System.out.println("*****************"+alpha[index]+":"+position);
			// -1 means no entry for that letter, so the list stays put and no indicator appears.
			if (position != -1) {
				alphabetListView.mTextView.setText(alpha[index]);
				alphabetListView.mTextView.setVisibility(View.VISIBLE);
				// Removing the pending hide first restarts the timeout, so the indicator stays for
				// the full duration after the last letter change.
				alphabetListView.mHandler.removeCallbacks(alphabetListView.mHideIndicator);
				alphabetListView.mHandler.postDelayed(alphabetListView.mHideIndicator,
						alphabetListView.indicatorDuration);
				alphabetListView.mListView.setSelection(position);
			}
			touching = true;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			position = alphabetListView.positionListener.getPosition(alpha[index]);
			if (position != -1) {
				alphabetListView.mTextView.setText(alpha[index]);
				alphabetListView.mTextView.setVisibility(View.VISIBLE);
				alphabetListView.mHandler.removeCallbacks(alphabetListView.mHideIndicator);
				alphabetListView.mHandler.postDelayed(alphabetListView.mHideIndicator,
						alphabetListView.indicatorDuration);
				alphabetListView.mListView.setSelection(position);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			alphabetListView.isTouchingStrip = false;
			touching = false;
			invalidate();
			break;
		}
		return true;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float leftpad = getWidth() / 4;
		float perh = (height - 4 * leftpad) / ((float) alpha.length);

		int color1 = Color.argb(0x80, 0, 0, 0);

		int colors[] = new int[] { color1, color1 };
		GradientDrawable bk = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				colors);
		bk.setShape(GradientDrawable.RECTANGLE);
		bk.setCornerRadius(20);
		bk.setBounds((int) leftpad + 10, (int) (leftpad-20), (int) (width - leftpad + 10),
				(int) (height - leftpad + 15));
		if (touching) {
			bk.draw(canvas);
		}

		Paint paint = new Paint();
		paint.setColor(Color.argb(0xff, 0, 0, 0));
		paint.setFakeBoldText(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(20);

		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// The first baseline sits the font's ascent below 2*leftpad, so the top of the first glyph
		// starts where the touch span starts.
		float ty = 2 * leftpad + Math.abs(fm.top);
		for (int i = 0; i < alpha.length; i++) {
			float tw = paint.measureText(alpha[i]);
			float tx = (width - tw) / 2;
			canvas.drawText(alpha[i], tx + 10, ty + i * perh,
					paint);
		}
	}
}
