package com.evlevio.nm.handwritinglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.evlevio.nm.handwritinglib.config.GlobalConfig;
import com.evlevio.nm.handwritinglib.pen.HardPen;
import com.evlevio.nm.handwritinglib.pen.SoftPen;
import com.evlevio.nm.handwritinglib.ui.TuyaView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import yuku.devoxx.flowlayout.FlowLayout;

@RunWith(RobolectricTestRunner.class)
public class HandWriteActivityTest {

    /** Started as the chat and SMS screens start it (request 107, lineHeight 180, appName). */
    private ActivityController<HandWriteActivity> start() {
        Intent intent = new Intent().putExtra("lineHeight", 180).putExtra("appName", "app");
        return Robolectric.buildActivity(HandWriteActivity.class, intent).setup();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void stroke(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    @Test
    public void writtenStrokesBecomePiecesAndOkReturnsTheSavedJpeg() {
        HandWriteActivity activity = start().get();
        FlowLayout content = (FlowLayout) activity.findViewById(R.id.contentLinearLayout);
        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.handwrite_contentFrameLayout);
        TuyaView tuya = (TuyaView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(1, content.getChildCount()); // the cursor alone

        stroke(tuya, 40, 40, 160, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(2, content.getChildCount());
        stroke(tuya, 300, 40, 420, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(3, content.getChildCount());

        activity.findViewById(R.id.handwrite_operate_backspace).performClick();
        assertEquals(2, content.getChildCount());

        activity.onOptionsItemSelected(new ActionMenuItem(activity, 1, 101, 101, 101, "ok"));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra(HandWriteActivity.KEY_FILE_PATH);
        File file = new File(path);
        assertTrue(path, file.isFile() && file.length() > 0 && path.endsWith(".jpg"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenColourThicknessAndTypeAreKeptAndUsedByTheNextPen() {
        HandWriteActivity activity = start().get();
        View red = activity.findViewById(R.id.handwrite_penColor_Red);
        red.performClick();
        assertEquals(0xFFFF0000, GlobalConfig.getPenColor(activity));

        View thick = activity.findViewById(R.id.handwrite_penThinkness_5);
        thick.performClick();
        assertEquals(Integer.parseInt(thick.getTag().toString()), GlobalConfig.getPenThinkness(activity));
        assertTrue(thick.isSelected());
        assertTrue(!activity.findViewById(R.id.handwrite_penThinkness_3).isSelected());

        Canvas canvas = new Canvas();
        assertTrue(GlobalConfig.getPen(activity, canvas) instanceof SoftPen);
        activity.findViewById(R.id.handwrite_operate_setPenType).performClick();
        assertEquals(GlobalConfig.PEN_TYPE_DEFAULT, GlobalConfig.getPenType(activity));
        assertTrue(GlobalConfig.getPen(activity, canvas) instanceof HardPen);

        // a new screen shows the stored choices
        HandWriteActivity again = start().get();
        assertTrue(again.findViewById(R.id.handwrite_penThinkness_5).isSelected());
    }

    @Test
    public void cancellingReturnsNoFile() {
        HandWriteActivity activity = start().get();
        activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, android.R.id.home, 0, 0, "home"));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertEquals("", shadow.getResultIntent().getStringExtra(HandWriteActivity.KEY_FILE_PATH));
    }
}
