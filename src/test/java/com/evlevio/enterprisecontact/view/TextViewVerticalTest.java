package com.evlevio.enterprisecontact.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The vertical text of a Mongolian notice: columns split against the view's height. */
@RunWith(RobolectricTestRunner.class)
public class TextViewVerticalTest {

	@Test
	public void columnsHoldWhatFitsAndFollowTheHeightAndTheText() {
		TextViewVertical v = new TextViewVertical(RuntimeEnvironment.getApplication());
		v.setTextWidth(10);
		v.setText("一二三四五六七八九十一二");
		assertEquals(3, columns(v, heightFor(5))); // 5 + 5 + 2
		assertEquals(2, columns(v, heightFor(10))); // 10 + 2
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.setText("一");
		assertTrue(v.isLayoutRequested());
	}

	/** The height whose column holds exactly n chars at the view's default 55 px size. */
	private static int heightFor(int n) {
		Paint paint = new Paint();
		paint.setTextSize(55);
		float[] widths = new float[1];
		paint.getTextWidths("一", widths);
		return 15 + n * ((int) Math.ceil(widths[0]) + 2);
	}

	private static int columns(TextViewVertical v, int height) {
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		return (v.getMeasuredWidth() - 15) / 10;
	}
}
