/*
 * Empty view tagged "enter" that always measures zero wide and as tall as the constructor's
 * height, whatever the parent's measure specs say.
 */
package com.evlevio.nm.handwritinglib.ui;

import android.content.Context;
import android.view.View;

public class EnterView extends View {

    private int width = 0;
    private int height = 80;

    public EnterView(Context context,int height) {
        super(context);
        setTag("enter");

        this.height = height;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }
}
