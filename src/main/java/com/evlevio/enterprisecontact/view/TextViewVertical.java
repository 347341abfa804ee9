/*
 * Lays out a string as vertical columns and draws it on a canvas turned 90 degrees, so each column
 * reads top to bottom with its glyphs turned on their side. onMeasure takes the column height from
 * the height spec and measures the column width from one reference glyph. getTextInfo then splits
 * content into lineList, one entry per column, breaking where the summed glyph widths pass the
 * height limit, at a newline, or back at a break point that getLineStr finds. onDraw rotates the
 * canvas and draws each lineList entry as one column, and the setters re-split the text only once
 * a column height is known.
 */
package com.evlevio.enterprisecontact.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.evlevio.enterprisecontact.util.DensityUtil;

import java.util.ArrayList;

/**
 * 竖排横写
 */
public class TextViewVertical extends TextView {

    private Context context;
    private Paint paint;
    private float textPosX = 0;
    private float textPosY = 0;
    /**
     * Width given to each column when measuring; set from the reference glyph in measureWidth or
     * directly by setTextWidth.
     */
    private float lineWidth = 0;
    /**
     * Column height limit in pixels that getTextInfo wraps against; it stays 0 until the first
     * measure or setTextHeight, and the setters skip re-splitting while it is 0.
     */
    private int textHeight = 0;
    /**
     * Total width of all columns, lineList.size() times lineWidth; 0 means the text has not been
     * split yet, which makes onMeasure and draw split it.
     */
    private float textWidth = 0;
    /**
     * Default text size in pixels, kept when no size attribute can be read.
     */
    private float textSize = 55;
    private int textColor = 0xff000000;
    /**
     * One string per column, in drawing order from left to right.
     */
    private ArrayList<String> lineList;
    private int currentLineNumber = 0;
    private int fontHeight = 0;
    private String content = "";
    private boolean isHeightChanged = false;

    public TextViewVertical(Context context) {
        super(context);
        this.context = context;
        initView(null);
    }

    public TextViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    public TextViewVertical(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(attrs);
    }

    /**
     * Reads android:textSize, strips "sp" and converts it with DensityUtil.sp2px, then reads
     * android:textColor with Color.parseColor. If attrs is null, or an attribute is missing or
     * does not parse, the exception is swallowed and the default size of 55 and opaque black stay.
     */
    public void initView(AttributeSet attrs) {
        lineList = new ArrayList<String>();
        paint = new Paint();
        paint.setAntiAlias(true);

        try {
            /* 获取自定义属性和默认值 */
            String s = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize").replaceAll("sp","");
            textSize = (int) DensityUtil.sp2px(context, Float.parseFloat(s));
            paint.setTextSize(textSize);
        } catch (Exception e) {
        }
        try {
            String colorStr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor");
            textColor = Color.parseColor(colorStr);
            paint.setColor(textColor);
        } catch (Exception e) {
        }

    }

    /**
     * Sets the typeface on the drawing paint only, without calling the superclass method; the null
     * check covers calls made before initView creates paint.
     */
    public void setTypeface(Typeface tf) {

        if (paint != null && paint.getTypeface() != tf) {
            paint.setTypeface(tf);
        }
    }

    /**
     * Column length needed for text: each character's advance width is rounded up and 2 pixels are
     * added as spacing. Example: three characters each 40.3 wide give (41 + 2) × 3 = 129.
     */
    private float getTextPrintHeight(String text) {
        float[] widths = new float[1];
        float printHeight = 0.0F;
        for (int c = 0; c < text.length(); c++) {
            String str = text.substring(c, c + 1);
            paint.getTextWidths(str, widths);
            printHeight += Math.ceil(widths[0]) + 2;
        }
        return printHeight;
    }

    private float getCharPrintHeight(char cn) {
        float[] widths = new float[1];
        paint.getTextWidths(cn + "", widths);

        return widths[0];
    }

    /**
     * Column height from the height spec: the spec size for AT_MOST or EXACTLY, otherwise 500; it
     * also records whether this differs from the last stored height.
     */
    private int getCloumnHeight(int heightMeasureSpec) {
        Log.d("getCloumnHeight", "获取列高度");
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int lineHeight = 500;
        if (specModeHeight == MeasureSpec.AT_MOST) {
            lineHeight = specSizeHeight;
        } else if (specModeHeight == MeasureSpec.EXACTLY) {
            lineHeight = specSizeHeight;
        }
        Log.d("getCloumnHeight", "获取列高度" + textHeight + "---" + lineHeight);
        // The flag is set when the new height differs from the stored one, so onMeasure splits the
        // columns again. textHeight then takes the new height, which is the limit getTextInfo wraps
        // against.
        if (textHeight != lineHeight) {
            isHeightChanged = true;
        } else {
            isHeightChanged = false;
        }
        textHeight = lineHeight;
        return lineHeight;
    }

    private void getTextInfo(String content) {
        Log.d("getTextInfo", "按行读入数据");

        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        lineList.clear();
        if (fontHeight == 0) {
            fontHeight = (int) (Math.ceil(fm.descent - fm.top) * 0.9);
        }
        int textLength = content.length();

        currentLineNumber = 0; // 开始读入第一行
        int lineStartPos = 0;
        if (lineStartPos < textLength) {

            StringBuilder sb = new StringBuilder();
            char c;
            // Example with textHeight 215, so a limit of 200, and characters 43 wide: four
            // characters sum to 172 and the fifth makes 215, so the first four go to getLineStr.
            // If it keeps all four, len is 1, and i steps back one so the loop's i++ reads the
            // fifth again as the start of the next column.
            for (int i = lineStartPos; i < textLength; i++) {
                c = content.charAt(i);

                sb.append(c);
                float h = getTextPrintHeight(sb.toString());
                // A '\n' forces a break and stays at the end of its column, because getLineStr
                // accepts it as a break point. A char that overflows starts the next column,
                // unless it is alone in its column.
                if (h > textHeight - 15 || c == '\n') {
                    String str = getLineStr(c == '\n' || sb.length() == 1 ? sb.toString() : sb.substring(0, sb.length() - 1));
                    lineList.add(str);
                    // 回退到本行实际截断处，剩余字符留到下一行
                    int len = sb.toString().length() - str.length();
                    i = i - len;
                    sb = new StringBuilder();
                } else if (i == textLength - 1) {
                    lineList.add(sb.toString());
                    sb = new StringBuilder();
                }
            }
            // Uses lineWidth, so the total stays 0 if measureWidth has not run yet.
            textWidth = lineList.size() * lineWidth;
        }
    }

    /**
     * Returns text cut just after the last character, scanning from the end, that is a space, a
     * newline, or outside both ranges 0x1800–0x18FF and 0xe234–0xe377, so runs inside those ranges
     * stay whole. When every character is inside them, text comes back unchanged, so the result is
     * never empty for non-empty text.
     */
    private String getLineStr(String text) {
        int i;
        // 从行尾向前找到可以断行的位置（空格、换行或非蒙古文字符）
        for (i = text.length()-1; i >= 0; i--) {
            char[] chars = text.toCharArray();
            if (chars[i] == ' ' || chars[i] == '\n' || ((chars[i] < 0xe234 || chars[i] > 0xe377) && (chars[i] < 0x1800 || chars[i] > 0x18FF))) {
                break;
            }
        }
        if (i < 0) {
            return text;
        }
        return text.substring(0, i + 1);
    }

    private void draw(Canvas canvas, String text) {
        Log.d("draw", "画");

        // With the canvas turned 90 degrees clockwise, canvas x runs down the view and negative
        // canvas y runs right, so each column starts 15 pixels from the top and the next one is
        // drawn textSize further right.
        this.textPosY = -textSize/3;
        this.textPosX = 15;

        paint.setTextSize(textSize);
        paint.setColor(textColor);
        // A colour value of 0 is fully transparent, so black is used instead.
        if (textColor == 0) {
            paint.setColor(Color.BLACK);
        }

        // Splits here as well if no split has produced a width yet.
        if (textWidth == 0) {
            getTextInfo(this.content);
        }

        int lineCount = lineList.size();

        for (int i = 0; i < lineCount; i++) {
            canvas.drawText(lineList.get(i), textPosX, textPosY, paint);
            textPosX = 15;
            textPosY -= textSize;
        }
    }

    /**
     * Returns the per-column width, not the total width held in textWidth.
     */
    public float getTextWidth() {
        return this.lineWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Log.d("onDraw", "on画");
        super.onDraw(canvas);
        canvas.rotate(90);
        this.draw(canvas, this.content);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("func", "onMeasure");
        int lineHeight = getCloumnHeight(heightMeasureSpec);
        if (lineWidth == 0) {
            measureWidth();
        }
        // Re-splits only when nothing is split yet or the column height changed; other changes
        // rely on the setters doing the split.
        if (textWidth == 0) {
            Log.d("func", "textWidth=0");
            getTextInfo(content);
        } else if (isHeightChanged) {
            Log.d("func", "isHeightChanged");
            getTextInfo(content);
        }
        // Measured width is the column count times lineWidth plus 15; for example, 3 columns of 55
        // give 180.
        this.setMeasuredDimension((int)(lineList.size() * lineWidth) + 15, lineHeight);
    }


    /**
     * Column width is the advance of the reference glyph 正 at the current size, rounded up.
     */
    private void measureWidth() {
        float[] widths = new float[1];
        paint.setTextSize(textSize);
        String str = "正";
        paint.getTextWidths(str, widths);
        lineWidth = (int) (Math.ceil(widths[0] * 1));
    }

    /**
     * Splits at once only when a column height is known; requestLayout then lets onMeasure size
     * the view to the new column count.
     */
    public final void setText(String content) {
        this.content = content;
        if (textHeight > 0) {
            getTextInfo(this.content);
        }
        requestLayout();
        invalidate();
    }


    public final void setTextColor(int textColor) {
        this.textColor = textColor;
        if (paint != null) {
            paint.setColor(this.textColor);
        }
    }

    /**
     * Sets the wrap limit directly; getCloumnHeight overwrites it on the next measure.
     */
    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    /**
     * Compared with the paint size, so repeating the current value does nothing. A new size
     * changes the column width and, once a height is known, the split.
     */
    public final void setTextSize(float textSize) {
        if (textSize != this.paint.getTextSize()) {
            this.textSize = textSize;
            if (paint != null) {
                paint.setTextSize(this.textSize);
            }
            measureWidth();
            if (textHeight > 0) {
                getTextInfo(this.content);
            }
            super.setTextSize(textSize);
        }
    }


    /**
     * Sets the per-column width (lineWidth), not the total width.
     */
    public void setTextWidth(int textWidth) {
        this.lineWidth = textWidth;
        if (textHeight > 0) {
            getTextInfo(this.content);
        }
    }


    /**
     * Alternative split of content. On overflow it walks back from the overflowing index to a
     * space or a character outside the two ranges and cuts the column there. At the end it
     * measures the view with the new total width.
     */
    private void getTextInfo2() {
        Log.d("func", "readLines");

        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        lineList.clear();
        if (fontHeight == 0) {
            fontHeight = (int) (Math.ceil(fm.descent - fm.top) * 0.9);
        }
        String line;
        int lineEndPos;
        int lineStartPos = 0;
        currentLineNumber = 0; // 开始读入第一行
        int textLength = this.content.length();
        for (lineEndPos = lineStartPos; lineEndPos < textLength; lineEndPos++) {
            float h = getTextPrintHeight(this.content.substring(lineStartPos, lineEndPos + 1));

            if (h > textHeight - 15) { // 判定是否应该换行
                int breakPos = lineEndPos;
                if (breakPos <= 0) {
                    line = content.substring(lineStartPos, breakPos);
                    lineList.add(line);
                }
                while (true) {
                    char[] chars = content.substring(breakPos - 1, breakPos).toCharArray();
                    if (content.substring(breakPos - 1, breakPos).equals(" ") ||
                            ((chars[0] < 0xe234 || chars[0] > 0xe377) && (chars[0] < 0x1800 || chars[0] > 0x18FF))) {
                        break;
                    }
                    breakPos--;
                }
                line = content.substring(lineStartPos, breakPos);
                lineList.add(line);
                currentLineNumber++;
                lineStartPos = breakPos;
                lineEndPos = lineStartPos;
            }
        }
        line = content.substring(lineStartPos, lineEndPos);
        lineList.add(line);
        currentLineNumber++;
        this.textWidth = lineList.size() * lineWidth;
        measure((int)this.textWidth, getHeight());
    }
}
