/*
 * Stand-in for yuku's FlowLayout (yuku.devoxx.flowlayout.FlowLayout), which no package registry serves,
 * with the members the handwriting screen calls: a ViewGroup that lays its children in rows, left to right,
 * wrapping when a row is full and after each line break, with a blinking cursor child where written pieces,
 * spaces and line breaks go in.
 */
package yuku.devoxx.flowlayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlevio.nm.handwritinglib.config.GlobalConfig;
import com.evlevio.nm.handwritinglib.ui.CursorView;
import com.evlevio.nm.handwritinglib.ui.EnterView;

public class FlowLayout extends ViewGroup {

    private CursorView cursor;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int lineHeight() {
        return GlobalConfig.getLineHeight(getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Integer.MAX_VALUE;
        }
        int lineHeight = lineHeight();
        int x = getPaddingLeft();
        int rows = 1;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(lineHeight, MeasureSpec.EXACTLY));
            if (x + child.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft()) {
                rows++;
                x = getPaddingLeft();
            }
            x += child.getMeasuredWidth();
            widest = Math.max(widest, x);
            if (child instanceof EnterView) {
                rows++;
                x = getPaddingLeft();
            }
        }
        int height = rows * lineHeight + getPaddingTop() + getPaddingBottom();
        if (width == Integer.MAX_VALUE) {
            width = widest + getPaddingRight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int lineHeight = lineHeight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (x + w > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
            }
            child.layout(x, y, x + w, y + lineHeight);
            x += w;
            if (child instanceof EnterView) {
                x = getPaddingLeft();
                y += lineHeight;
            }
        }
    }

    /** Puts the cursor at the end. */
    public void initCursor() {
        if (cursor == null) {
            cursor = new CursorView(getContext(), 2, lineHeight());
        }
        removeView(cursor);
        addView(cursor);
    }

    private void addBeforeCursor(View view) {
        addView(view, indexOfChild(cursor));
    }

    /** A written piece goes in at the cursor, scaled to the line height. */
    public void addViewBitmap(Bitmap bitmap) {
        ImageView image = new ImageView(getContext());
        image.setImageBitmap(bitmap);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        int height = lineHeight();
        int width = bitmap.getHeight() == 0 ? 0 : bitmap.getWidth() * height / bitmap.getHeight();
        image.setLayoutParams(new LayoutParams(width, height));
        addBeforeCursor(image);
    }

    /** Backspace: the piece before the cursor goes. */
    public void removeViewCursor() {
        int index = indexOfChild(cursor);
        if (index > 0) {
            removeViewAt(index - 1);
        }
    }

    public void toBreakLine() {
        addBeforeCursor(new EnterView(getContext(), lineHeight()));
    }

    public void toSpace() {
        View space = new View(getContext());
        space.setLayoutParams(new LayoutParams(GlobalConfig.getDefaultSpaceWidth(getContext()), lineHeight()));
        addBeforeCursor(space);
    }

    /** Moves the cursor behind the last piece that starts at or before (x, y) in reading order. */
    public void setCursorPos(int x, int y) {
        removeView(cursor);
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean rowAbove = child.getBottom() <= y;
            boolean sameRowBefore = child.getTop() <= y && y < child.getBottom() && child.getLeft() <= x;
            if (rowAbove || sameRowBefore) {
                index = i + 1;
            }
        }
        addView(cursor, index);
    }

    /** The written text as one picture on white, without the cursor. */
    public Bitmap toBitMap() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            width = Math.max(1, getMeasuredWidth());
            height = Math.max(1, getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        int visibility = cursor == null ? View.GONE : cursor.getVisibility();
        if (cursor != null) {
            cursor.setVisibility(View.INVISIBLE);
        }
        draw(canvas);
        if (cursor != null) {
            cursor.setVisibility(visibility);
        }
        return bitmap;
    }
}
