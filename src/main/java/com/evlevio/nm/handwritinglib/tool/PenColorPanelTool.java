/*
 * Drives the pen color palette of a handwriting screen through twelve image views kept in static
 * fields. initPenColorPanel looks the views up and gives all twelve one click listener. It gives
 * the six user-defined slots a long-click listener too, paints those slots from the "handwrite"
 * shared preferences and marks the current pen color. A click resolves a color from a preset
 * view's "#" hex tag or from a slot's stored preference, passes it to GlobalConfig.setPenColor and
 * moves the check mark. A long click opens an AmbilWarna picker whose OK stores the chosen color
 * under the slot's key and repaints that slot. releasePenColorPanel clears the fields.
 */
package com.evlevio.nm.handwritinglib.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evlevio.nm.handwritinglib.HandWriteActivity;
import com.evlevio.nm.handwritinglib.R;
import com.evlevio.nm.handwritinglib.config.GlobalConfig;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PenColorPanelTool {

    /**
     * Views are kept in static fields shared by every method, so initPenColorPanel must run first.
     * The fields point to the views of the activity passed last, until that activity is destroyed.
     */
    private static ImageView penColorBlackIV;
    private static ImageView penColorRedIV;
    private static ImageView penColorBlueIV;
    private static ImageView penColorGreenIV;
    private static ImageView penColorYellowIV;
    private static ImageView penColorPintIV;
    private static ImageView penColorUserdif1IV;
    private static ImageView penColorUserdif2IV;
    private static ImageView penColorUserdif3IV;
    private static ImageView penColorUserdif4IV;
    private static ImageView penColorUserdif5IV;
    private static ImageView penColorUserdif6IV;

    /**
     * color panel long click code
     */
    public static void doPenColorLongClick(final HandWriteActivity context,
                                           final View v) {

        // When v is none of the six user-defined views, key keeps this value, and the picker's OK
        // stores the color under it.
        String key = "sss";
        if (v.equals(penColorUserdif1IV)) {
            key = "penColorUserdefine1";
        } else if (v.equals(penColorUserdif2IV)) {
            key = "penColorUserdefine2";
        } else if (v.equals(penColorUserdif3IV)) {
            key = "penColorUserdefine3";
        } else if (v.equals(penColorUserdif4IV)) {
            key = "penColorUserdefine4";
        } else if (v.equals(penColorUserdif5IV)) {
            key = "penColorUserdefine5";
        } else if (v.equals(penColorUserdif6IV)) {
            key = "penColorUserdefine6";
        }
        // The picker always opens at color 0 here, not at the slot's stored color.
        Dialog colorpickerdlg = create_dialog_color(context, key, v, 0);

        colorpickerdlg.show();
    }

    /**
     * createColorPickerDlg
     */
    public static Dialog create_dialog_color(final HandWriteActivity context,
                                             final String key, final View v, final int SelColor) {
        int color = SelColor;
        AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int colors) {
                // colors is the color selected by the user.

                Log.d("selectedColor", colors + "");
                // commit writes synchronously, so a click on the slot right after OK already reads
                // the new value.
                SharedPreferences sp = context.getSharedPreferences("handwrite",
                        Context.MODE_PRIVATE);
                sp.edit().putInt(key, colors).commit();
                // Only the stored slot color and the view's background change here; the current
                // pen color and the check mark stay as they were until the slot is clicked.
                v.setBackgroundColor(colors);

            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                // cancel was selected by the user
            }
        };

        // The dialog is only built here; the caller must call show on it.
        AmbilWarnaDialog dlg = new AmbilWarnaDialog(context, color, listener);
        return dlg.getDialog();
    }

    /**
     * color panel click code
     */
    public static void doPenColorClick(Context context, View v) {
        SharedPreferences sp = context.getSharedPreferences("handwrite",
                Context.MODE_PRIVATE);
        // If a view has a tag that does not start with "#", color stays -2, and that value is
        // passed to GlobalConfig.setPenColor and resetPenColorIVs.
        int color = -2;
        if (v.getTag() != null) { // preset colors startwith "#" is in hex
            // format
            if (v.getTag().toString().startsWith("#")) {
                // Color.parseColor turns a tag such as "#FF0000" into the ARGB int 0xFFFF0000 and
                // throws IllegalArgumentException for text it cannot parse.
                color = Color.parseColor(v.getTag().toString());
            }
        } else { // user defined colors have no tag
            // A tagless view that is not one of the six slots falls back to this key.
            String key = "ss";
            if (v.equals(penColorUserdif1IV)) {
                key = "penColorUserdefine1";
            } else if (v.equals(penColorUserdif2IV)) {
                key = "penColorUserdefine2";
            } else if (v.equals(penColorUserdif3IV)) {
                key = "penColorUserdefine3";
            } else if (v.equals(penColorUserdif4IV)) {
                key = "penColorUserdefine4";
            } else if (v.equals(penColorUserdif5IV)) {
                key = "penColorUserdefine5";
            } else if (v.equals(penColorUserdif6IV)) {
                key = "penColorUserdefine6";
            }
            // An unset slot reads -1, which as an ARGB int equals Color.WHITE, the same color
            // initPenColorPanel paints unset slots with.
            color = sp.getInt(key, -1);
        }
        // The check marks are refreshed after the pen color is set; resetPenColorIVs uses the
        // static views, so initPenColorPanel must have run.
        GlobalConfig.setPenColor(context, color);

        resetPenColorIVs(context, color);
    }

    /**
     * Drops the views when the activity that initPenColorPanel was given last is destroyed.
     */
    public static void releasePenColorPanel(Activity context) {
        // The views are compared by reference. If a newer activity has already run
        // initPenColorPanel, releasing an older one leaves the newer views in place.
        if (penColorBlackIV == context.findViewById(R.id.handwrite_penColor_Black)) {
            penColorBlackIV = null;
            penColorRedIV = null;
            penColorBlueIV = null;
            penColorGreenIV = null;
            penColorYellowIV = null;
            penColorPintIV = null;
            penColorUserdif1IV = null;
            penColorUserdif2IV = null;
            penColorUserdif3IV = null;
            penColorUserdif4IV = null;
            penColorUserdif5IV = null;
            penColorUserdif6IV = null;
        }
    }

    /**
     * pen Color Panel widgets init code
     */
    public static void initPenColorPanel(Activity context,
                                         View.OnClickListener penColorIVClickListener,
                                         View.OnLongClickListener penColorIVLongClickListener) {
        // findViewById returns null for an id missing from the activity's layout, and the listener
        // calls below would then throw NullPointerException.
        penColorBlackIV = (ImageView) context
                .findViewById(R.id.handwrite_penColor_Black);
        penColorRedIV = (ImageView) context
                .findViewById(R.id.handwrite_penColor_Red);
        penColorBlueIV = (ImageView) context
                .findViewById(R.id.handwrite_penColor_Blue);
        penColorGreenIV = (ImageView) context
                .findViewById(R.id.handwrite_penColor_Green);
        penColorYellowIV = (ImageView) context
                .findViewById(R.id.handwrite_penColor_Yellow);
        penColorPintIV = (ImageView) context
                .findViewById(R.id.handwrite_penColor_Pint);
        penColorUserdif1IV = (ImageView) context
                .findViewById(R.id.handwrite_penColor_userDefin1);
        penColorUserdif2IV = (ImageView) context
                .findViewById(R.id.handwrite_penColor_userDefin2);
        penColorUserdif3IV = (ImageView) context
                .findViewById(R.id.handwrite_penColor_userDefin3);
        penColorUserdif4IV = (ImageView) context
                .findViewById(R.id.handwrite_penColor_userDefin4);
        penColorUserdif5IV = (ImageView) context
                .findViewById(R.id.handwrite_penColor_userDefin5);
        penColorUserdif6IV = (ImageView) context
                .findViewById(R.id.handwrite_penColor_userDefin6);

        // Presets and user slots share one click listener, and doPenColorClick tells them apart by
        // their tags.
        penColorBlackIV.setOnClickListener(penColorIVClickListener);
        penColorRedIV.setOnClickListener(penColorIVClickListener);
        penColorBlueIV.setOnClickListener(penColorIVClickListener);
        penColorGreenIV.setOnClickListener(penColorIVClickListener);
        penColorYellowIV.setOnClickListener(penColorIVClickListener);
        penColorPintIV.setOnClickListener(penColorIVClickListener);

        penColorUserdif1IV.setOnClickListener(penColorIVClickListener);
        penColorUserdif2IV.setOnClickListener(penColorIVClickListener);
        penColorUserdif3IV.setOnClickListener(penColorIVClickListener);
        penColorUserdif4IV.setOnClickListener(penColorIVClickListener);
        penColorUserdif5IV.setOnClickListener(penColorIVClickListener);
        penColorUserdif6IV.setOnClickListener(penColorIVClickListener);

        // Only the six user-defined slots take a long click, so only their colors can be edited
        // through the picker.
        penColorUserdif1IV
                .setOnLongClickListener(penColorIVLongClickListener);
        penColorUserdif2IV
                .setOnLongClickListener(penColorIVLongClickListener);
        penColorUserdif3IV
                .setOnLongClickListener(penColorIVLongClickListener);
        penColorUserdif4IV
                .setOnLongClickListener(penColorIVLongClickListener);
        penColorUserdif5IV
                .setOnLongClickListener(penColorIVLongClickListener);
        penColorUserdif6IV
                .setOnLongClickListener(penColorIVLongClickListener);

        SharedPreferences sp = context.getSharedPreferences("handwrite",
                Context.MODE_PRIVATE);
        // Each slot's background shows its stored color; an unset slot reads -1 and shows white.
        penColorUserdif1IV.setBackgroundColor(sp.getInt("penColorUserdefine1",
                -1));
        penColorUserdif2IV.setBackgroundColor(sp.getInt("penColorUserdefine2",
                -1));
        penColorUserdif3IV.setBackgroundColor(sp.getInt("penColorUserdefine3",
                -1));
        penColorUserdif4IV.setBackgroundColor(sp.getInt("penColorUserdefine4",
                -1));
        penColorUserdif5IV.setBackgroundColor(sp.getInt("penColorUserdefine5",
                -1));
        penColorUserdif6IV.setBackgroundColor(sp.getInt("penColorUserdefine6",
                -1));
        // The current pen color comes from the "penColor" key and defaults to Color.BLACK when
        // nothing is stored.
        int penColor = sp.getInt("penColor", Color.BLACK);
        resetPenColorIVs(context, penColor);
    }

    /**
     * update UI color Icons
     */
    private static void resetPenColorIVs(Context context, int penColor) {
        // Every check mark is cleared first, so at most one view ends up marked.
        penColorBlackIV.setImageDrawable(null);
        penColorRedIV.setImageDrawable(null);
        penColorBlueIV.setImageDrawable(null);
        penColorGreenIV.setImageDrawable(null);
        penColorYellowIV.setImageDrawable(null);
        penColorPintIV.setImageDrawable(null);

        penColorUserdif1IV.setImageDrawable(null);
        penColorUserdif2IV.setImageDrawable(null);
        penColorUserdif3IV.setImageDrawable(null);
        penColorUserdif4IV.setImageDrawable(null);
        penColorUserdif5IV.setImageDrawable(null);
        penColorUserdif6IV.setImageDrawable(null);

        SharedPreferences sp = context.getSharedPreferences("handwrite",
                Context.MODE_PRIVATE);
        // Each preset view must carry a non-null hex tag here, or toString or parseColor throws.
        if (penColor == Color.parseColor(penColorBlackIV.getTag().toString())) {
            penColorBlackIV.setImageResource(R.drawable.handwrite_color_complete);
        } else if (penColor == Color.parseColor(penColorRedIV.getTag()
                .toString())) {
            penColorRedIV.setImageResource(R.drawable.handwrite_color_complete);
        } else if (penColor == Color.parseColor(penColorBlueIV.getTag()
                .toString())) {
            penColorBlueIV.setImageResource(R.drawable.handwrite_color_complete);
        } else if (penColor == Color.parseColor(penColorGreenIV.getTag()
                .toString())) {
            penColorGreenIV.setImageResource(R.drawable.handwrite_color_complete);
        } else if (penColor == Color.parseColor(penColorYellowIV.getTag()
                .toString())) {
            penColorYellowIV
                    .setImageResource(R.drawable.handwrite_color_complete);
        } else if (penColor == Color.parseColor(penColorPintIV.getTag()
                .toString())) {
            penColorPintIV.setImageResource(R.drawable.handwrite_color_complete);
        } else if (penColor == sp.getInt("penColorUserdefine1", -1)) {
            penColorUserdif1IV
                    .setImageResource(R.drawable.handwrite_color_complete);
        } else if (penColor == sp.getInt("penColorUserdefine2", -1)) {
            penColorUserdif2IV
                    .setImageResource(R.drawable.handwrite_color_complete);
        } else if (penColor == sp.getInt("penColorUserdefine3", -1)) {
            penColorUserdif3IV
                    .setImageResource(R.drawable.handwrite_color_complete);
        } else if (penColor == sp.getInt("penColorUserdefine4", -1)) {
            penColorUserdif4IV
                    .setImageResource(R.drawable.handwrite_color_complete);
        } else if (penColor == sp.getInt("penColorUserdefine5", -1)) {
            penColorUserdif5IV
                    .setImageResource(R.drawable.handwrite_color_complete);
        } else if (penColor == sp.getInt("penColorUserdefine6", -1)) {
            penColorUserdif6IV
                    .setImageResource(R.drawable.handwrite_color_complete);
        }
    }
}
