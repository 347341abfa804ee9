/*
 * Handwriting input screen. A TuyaView the size of the screen hands back bitmaps and cursor
 * positions through a DialogListener, and these go into a FlowLayout that holds the written
 * content. Toolbar buttons send backspace, line break and space to that layout, open the pen
 * colour and thickness panels built by the panel tools, and switch the pen type stored in
 * GlobalConfig. The ok action renders the layout to a bitmap, saves it as a JPEG and returns the
 * path in the KEY_FILE_PATH extra with RESULT_OK, while leaving through home returns an empty path
 * with RESULT_CANCELED. onCreate stores the lineHeight and appName extras in GlobalConfig before
 * initViews builds the views.
 */
package com.evlevio.nm.handwritinglib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evlevio.nm.handwritinglib.config.GlobalConfig;
import com.evlevio.nm.handwritinglib.listener.DialogListener;
import com.evlevio.nm.handwritinglib.tool.PenColorPanelTool;
import com.evlevio.nm.handwritinglib.tool.PenThinknessPanelTool;
import com.evlevio.nm.handwritinglib.ui.TuyaView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import yuku.devoxx.flowlayout.FlowLayout;

public class HandWriteActivity extends SherlockActivity {

    private HandWriteActivity context;
    /**
     * Result extra key that carries the saved image path, or an empty string on cancel.
     */
    public static final String KEY_FILE_PATH = "filepath";
    private FrameLayout contentFrameLayout;
    private TuyaView tuyaView = null;
    private ImageButton opearteBackspaceBtn;
    private ImageButton opearteEnterBtn;
    private ImageButton opearteSpaceBtn;

    private ImageButton setPenColorBtn;
    private LinearLayout penColorLinearLayout;
    private ImageButton setPenThinknessBtn;
    private LinearLayout penThinknessLinearLayout;
    private ImageButton setPenTypeBtn;

    private ImageButton opearteUndoBtn;
    private ImageButton opearteRedoBtn;
    private FlowLayout contentViewGroup;
    private ImageButton setPenStyleBtn;

    // 保存签名图片的bitmap
    private Bitmap mSignBitmap;
    /**
     * Base directories: the external one is used when storage is mounted, otherwise the internal
     * files path; see GetlLocalPath.
     */
    static String SDDATAPATH = "/sdcard/enterprisecontact";
    static String DATAPATH = "/data/data/com.evlevio.enterprisecontact.activity/files/enterprisecontact";

    /**
     * Only when true does the options menu add the settings and help submenu.
     */
    private boolean showHelp = false;
    private String signPath;
    /**
     * When false, no TuyaView is created or added to the frame.
     */
    private boolean useTuya = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_hand_write);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.context = this;

        // The lineHeight extra falls back to the value already in GlobalConfig and is then written
        // back, so a caller that omits it keeps the stored setting.
        int lineHeight = getIntent().getIntExtra("lineHeight", GlobalConfig.getLineHeight(context));
        GlobalConfig.setLineHeight(context, lineHeight);
        // Stored as given, so it is null when the extra is absent.
        String appName = getIntent().getStringExtra("appName");
        GlobalConfig.setAppName(context, appName);
        initViews();
    }

    private void initViews() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        contentViewGroup = (FlowLayout) findViewById(R.id.contentLinearLayout);
        if (useTuya) {
            // Links the drawing surface to the content layout: each bitmap it delivers is added to
            // the layout, and each cursor move is passed on as x, y.
            tuyaView = new TuyaView(this, displayMetrics.widthPixels, displayMetrics.heightPixels, new DialogListener() {

                @Override
                public void refreshActivity(Object object) {
                    contentViewGroup.addViewBitmap((Bitmap) object);
                }

                @Override
                public void moveCursor(int x, int y) {
                    contentViewGroup.setCursorPos(x, y);
                }
            });
        }
        contentViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        contentViewGroup.initCursor();

        contentFrameLayout = (FrameLayout) HandWriteActivity.this.findViewById(R.id.handwrite_contentFrameLayout);
        if (useTuya) {
            contentFrameLayout.addView(tuyaView);
        }

        opearteBackspaceBtn = (ImageButton) findViewById(R.id.handwrite_operate_backspace);
        opearteBackspaceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentViewGroup.removeViewCursor();
            }
        });

        opearteEnterBtn = (ImageButton) findViewById(R.id.handwrite_operate_enter);
        opearteEnterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentViewGroup.toBreakLine();
            }
        });

        opearteSpaceBtn = (ImageButton) findViewById(R.id.handwrite_operate_space);
        opearteSpaceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentViewGroup.toSpace();
            }
        });

        penColorLinearLayout = (LinearLayout) context.findViewById(R.id.handwrite_penColor_LinearLayout);
        setPenColorBtn = (ImageButton) findViewById(R.id.handwrite_operate_setPenColor);
        setPenColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both panels are hidden first, so opening one closes the other.
                hidePanels();
                if (penColorLinearLayout.getVisibility() == View.VISIBLE) {
                    penColorLinearLayout.setVisibility(View.GONE);
                } else {
                    penColorLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // The click and long-click listeners passed here are fields, so they already exist when
        // initViews runs from onCreate.
        PenColorPanelTool.initPenColorPanel(this, penColorIVClickListener, penColorIVLongClickListener);

        penThinknessLinearLayout = (LinearLayout) context.findViewById(R.id.handwrite_penThinkness_LinearLayout);
        setPenTypeBtn = (ImageButton) findViewById(R.id.handwrite_operate_setPenType);
        setPenTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pen type toggles between 0 and 1: from 1, (1 + 1) % 2 gives 0 and the default
                // icon is shown; from 0 it gives 1 and the soft icon is shown.
                int type = (GlobalConfig.getPenType(context) + 1) % 2;
                GlobalConfig.setPenType(context, type);

                if (type == 0) {
                    setPenTypeBtn.setImageResource(R.drawable.paintstyle_default);
                } else {
                    setPenTypeBtn.setImageResource(R.drawable.paintstyle_soft);
                }
            }
        });
        setPenThinknessBtn = (ImageButton) findViewById(R.id.handwrite_operate_setPenThinkness);
        setPenThinknessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanels();
                if (penThinknessLinearLayout.getVisibility() == View.VISIBLE) {
                    penThinknessLinearLayout.setVisibility(View.GONE);
                } else {
                    penThinknessLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        PenThinknessPanelTool.initPenThinknessPanel(this, penThinknessBtnClickListener);
    }

    View.OnLongClickListener penColorIVLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            PenColorPanelTool.doPenColorLongClick(context, v);
            return true;
        }
    };

    View.OnClickListener penColorIVClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hidePanels();
            PenColorPanelTool.doPenColorClick(context, v);
        }
    };

    View.OnClickListener penThinknessBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hidePanels();

            // Each thickness button carries its thickness as a numeric tag, and a non-numeric tag
            // throws NumberFormatException here. The value is saved in GlobalConfig, and the panel
            // tool updates its buttons to match.
            int penThinkness = Integer.parseInt(view.getTag().toString());
            GlobalConfig.setPenThinkness(context, penThinkness);
            PenThinknessPanelTool.resetPenThinknessBtns(penThinkness);
        }
    };

    public void hidePanels() {
        penThinknessLinearLayout.setVisibility(View.GONE);
        penColorLinearLayout.setVisibility(View.GONE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item 101 is the ok action handled in onOptionsItemSelected; it appears in the action bar
        // when there is room.
        com.actionbarsherlock.view.MenuItem mItem101 = menu.add(1, 101, 101, "ok");
        mItem101.setIcon(R.drawable.button_handwrite_ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (showHelp) {
            com.actionbarsherlock.view.SubMenu mSubMenu1 = menu.addSubMenu(2, 200, 200, "Action Item");
            mSubMenu1.add(2, 201, 201, "设置");
            mSubMenu1.add(2, 202, 202, "帮助");

            com.actionbarsherlock.view.MenuItem mSubMenu1Item = mSubMenu1.getItem();
            mSubMenu1Item.setIcon(R.drawable.abs__ic_menu_moreoverflow_normal_holo_light);
            mSubMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
            case 101:
                // Renders the layout to one bitmap and saves it; if saving fails, createFile
                // returns null and the result extra carries that null.
                Bitmap bitmap = contentViewGroup.toBitMap();
                String filePath = createFile(bitmap);
                Intent intent = new Intent();
                intent.putExtra(HandWriteActivity.KEY_FILE_PATH, filePath);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case 201:
                Toast.makeText(context, "设置", Toast.LENGTH_SHORT).show();
                break;
            case 202:
                Toast.makeText(context, "帮助", Toast.LENGTH_SHORT).show();
                break;
            case android.R.id.home:
                // When the layout holds more than one child view, leaving asks for confirmation
                // first; otherwise it cancels at once with an empty path.
                if (contentViewGroup.getChildCount() > 1) {
                    showQuitConfrimDialog();
                } else {
                    Intent aintent = new Intent();
                    aintent.putExtra(HandWriteActivity.KEY_FILE_PATH, "");
                    setResult(RESULT_CANCELED, aintent);
                    finish();
                }
                break;
        }

        return true;
    }

    /**
     * Confirming finishes with RESULT_CANCELED and an empty path, the same result as a direct home
     * exit, while cancelling only closes the dialog.
     */
    protected void showQuitConfrimDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确认退出吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra(HandWriteActivity.KEY_FILE_PATH, "");
                context.setResult(RESULT_CANCELED, intent);
                context.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory, then writes the bytes into the save
     * directory under the current time in milliseconds plus ".jpg". Any IOException, including a
     * file that cannot be opened, makes it return null. The file stream is closed in its own
     * finally block, so a failed write still releases it.
     */
    private String createFile(Bitmap bitmap) {
        String signFileFullPath = null;
        ByteArrayOutputStream baos = null;
        try {
            String saveDir = getHandWriteFileSaveDir();

            signFileFullPath = saveDir + System.currentTimeMillis() + ".jpg";
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bmps = baos.toByteArray();
            if (bmps != null) {
                FileOutputStream outStream = new FileOutputStream(new File(signFileFullPath));
                try {
                    outStream.write(bmps);
                } finally {
                    outStream.close();
                }
            }
        } catch (IOException e) {
            signFileFullPath = null;
            e.printStackTrace();
        } finally {
            if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

        return signFileFullPath;
    }

    /**
     * Picks the external base path when storage is mounted, otherwise the internal one.
     */
    public static String GetlLocalPath() {
        String dataloaclpath = null;
        if (InSdcard()) {
            dataloaclpath = SDDATAPATH;
        } else {
            dataloaclpath = DATAPATH;

        }

        return dataloaclpath;
    }

    @Override
    protected void onDestroy() {
        PenColorPanelTool.releasePenColorPanel(this);
        PenThinknessPanelTool.releasePenThinknessPanel(this);
        super.onDestroy();
    }

    /**
     * 返回true表示sdcard存在 false表示不存在
     */
    public static boolean InSdcard() {
        // Only the exact MEDIA_MOUNTED state counts, so a read-only mount falls back to the
        // internal path.
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates the handwriter folder under the base path with mkdirs and returns its path with a
     * trailing separator, so callers can append a file name directly. The result of mkdirs is not
     * checked, so a folder that could not be made shows up only when the file is opened.
     */
    public static String getHandWriteFileSaveDir() {
        File imagePath = new File(GetlLocalPath() + File.separator + "handwriter" + File.separator);
        if (imagePath.isDirectory()) {
            imagePath.mkdirs();
        }
        imagePath.mkdirs();
        return GetlLocalPath() + File.separator + "handwriter" + File.separator;
    }

}
