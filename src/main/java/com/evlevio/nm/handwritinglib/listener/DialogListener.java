/*
 * Declares two host callbacks: refresh with an object, and move a cursor range.
 */
package com.evlevio.nm.handwritinglib.listener;

/**
 * 用于Dialog中与具体Activity或Fragment的交互
 */
public interface DialogListener {

    void refreshActivity(Object obj);

    void moveCursor(int start, int end);
}
