/*
 * Hosts two tab screens in one ActivityGroup. Tab 1 embeds RingDialogActivity and tab 2 embeds
 * RingActivity; each is started under the same "index" id, and its decor view is placed in
 * bodylayout. A highlight image marks the current tab. At first it is a child of tab 1's
 * container, tagged "first". On the first tab click, replace and changeTop swap it for a "move"
 * image in the root layout, which then slides between tabs through a TranslateAnimation. current,
 * startLeft, firstLeft and select_width are state shared between these steps.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.TitleUtil;

public class RingThemeSetActivity extends ActivityGroup {

    /**
     * Holds a tab position (1) only until initUI runs. After that it holds R.id.tab1 or R.id.tab2,
     * so the listener can compare it with clicked view ids.
     */
    private int current = 1;
    private ImageView tab1, tab2,first;
    private LinearLayout bodylayout;
    /**
     * Filled in by changeTop on the first click; they stay 0 until then. startLeft carries the
     * highlight's current animation offset from one move to the next.
     */
    private int startLeft,select_width,select_height,firstLeft;
    private RelativeLayout layout,layout1,layout2;
    /**
     * Makes the highlight swap in replace happen only once.
     */
    private boolean isAdd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView and set after it; Android
        // throws if a window feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.ringthemeset);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
        initUI();
    }

    /**
     * 初始化Activity界面布局.
     */
    private void initUI() {

        TitleUtil t = new TitleUtil();
        t.initalTitle(RingThemeSetActivity.this, getResources().getString(R.string.title_call_window_setting), true, false);
        bodylayout = (LinearLayout) findViewById(R.id.page);
        layout = (RelativeLayout) findViewById(R.id.root);
        layout1 = (RelativeLayout) findViewById(R.id.layout1);
        layout2 = (RelativeLayout) findViewById(R.id.layout2);
        tab1 = (ImageView) findViewById(R.id.tab1);
        tab1.setOnClickListener(onClickListener);
        tab2 = (ImageView) findViewById(R.id.tab2);
        tab2.setOnClickListener(onClickListener);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which centers the highlight horizontally in its tab
        // container.
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        first = new ImageView(this);
        // changeTop uses this tag to find the image again.
        first.setTag("first");
        first.setImageResource(R.drawable.topbar_select);
        // current is always 1 here, so the highlight goes into layout1 and current becomes
        // R.id.tab1.
        switch (current) {
            case 1:
                layout1.addView(first, rl);
                current = R.id.tab1;
                break;
            case 2:
                layout2.addView(first, rl);
                current = R.id.tab2;
                break;
            default:
                break;
        }

        // Tab 1's screen is shown at start, matching the initial highlight.
        View view = getLocalActivityManager().startActivity("index", new Intent(this, RingDialogActivity.class)).getDecorView();
        bodylayout.addView(view);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Runs on the first click, not in onCreate, because view widths and positions are only
            // known after layout; before that, getWidth returns 0.
            if (!isAdd) {
                replace();
                isAdd = true;
            }
            // The "move" image that changeTop added to the root layout.
            ImageView top_select = (ImageView) layout.findViewWithTag("move");
            int endLeft = 0;
            boolean run = false;
            switch (view.getId()) {
                case R.id.tab1:

                    // Clicking the tab that is already current does nothing, because run stays
                    // false.
                    if (current != R.id.tab1) {
                        // Centers the highlight under the tab: container left + tab left + half
                        // the tab width − half the highlight width. For example, 0 + 180 + 120/2 −
                        // 80/2 = 200.
                        endLeft = ((RelativeLayout) tab1.getParent()).getLeft()
                                + tab1.getLeft() + tab1.getWidth() / 2 - select_width / 2;
                        current = R.id.tab1;

                        run = true;
                        // The old tab's view is removed before the new decor view is added, so
                        // only one screen shows in the body.
                        bodylayout.removeAllViews();
                        View v = getLocalActivityManager().startActivity(
                                "index",
                                new Intent(RingThemeSetActivity.this, RingDialogActivity.class)).getDecorView();
                        bodylayout.addView(v);
                    }
                    break;

                case R.id.tab2:
                    if (current != R.id.tab2) {
                        endLeft = ((RelativeLayout) tab2.getParent()).getLeft()
                                + tab2.getLeft() + tab2.getWidth() / 2 - select_width / 2;
                        current = R.id.tab2;
                        run = true;
                        bodylayout.removeAllViews();
                        View v1 = getLocalActivityManager().startActivity(
                                "index",
                                new Intent(RingThemeSetActivity.this, RingActivity.class)).getDecorView();
                        bodylayout.addView(v1);
                    }
                    break;
                default:
                    break;
            }

            if (run) {
                // Offsets are relative to firstLeft, where the highlight was laid out. For
                // example, with firstLeft 20 and endLeft 200 it slides from startLeft to 180, and
                // startLeft becomes 180 so the next move starts from there.
                TranslateAnimation animation = new TranslateAnimation(startLeft,
                        endLeft - firstLeft, 0, 0);
                startLeft = endLeft - firstLeft;
                animation.setDuration(400);
                // The image's layout position never changes, so fillAfter is what keeps it drawn
                // at the end of the slide.
                animation.setFillAfter(true);
                // Draws the highlight above the tab views in the root layout.
                top_select.bringToFront();
                top_select.startAnimation(animation);
            }

        }
    };
    /**
     * Runs before the listener updates current, so current still names the tab whose container
     * holds the "first" image.
     */
    private void replace() {
        switch (current) {
            case R.id.tab1:
                changeTop(layout1);
                break;

            case R.id.tab2:
                changeTop(layout2);
                break;
            default:
                break;
        }
    }
    /**
     * Reads the old image's size, then adds a same-size "move" image to the root layout. Its
     * margins are the container's offset plus the image's own offset. firstLeft saves that left
     * edge as the base for every later animation offset.
     */
    private void changeTop(RelativeLayout oldF) {
        ImageView old = (ImageView) oldF.findViewWithTag("first");
        select_width = old.getWidth();
        select_height = old.getHeight();
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                select_width, select_height);
        rl.leftMargin = ((RelativeLayout) old.getParent()).getLeft()
                + old.getLeft();
        rl.topMargin = ((RelativeLayout) old.getParent()).getTop()
                + old.getTop();
        firstLeft = ((RelativeLayout) old.getParent()).getLeft()
                + old.getLeft();
        ImageView iv = new ImageView(this);
        iv.setTag("move");
        iv.setImageResource(R.drawable.topbar_select);
        layout.addView(iv, rl);
        // The original image is removed so only one highlight is shown.
        oldF.removeView(old);
    }
}
