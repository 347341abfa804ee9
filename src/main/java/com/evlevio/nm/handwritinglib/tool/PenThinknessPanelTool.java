/*
 * Wires the six pen thickness buttons of a screen and shows the current thickness as the selected
 * one, holding the buttons in static fields. initPenThinknessPanel looks the buttons up, gives all
 * six one click listener and selects the button for GlobalConfig.getPenThinkness.
 * resetPenThinknessBtns can be called again after the thickness changes. releasePenThinknessPanel
 * drops the buttons.
 */
package com.evlevio.nm.handwritinglib.tool;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.evlevio.nm.handwritinglib.R;
import com.evlevio.nm.handwritinglib.config.GlobalConfig;

public class PenThinknessPanelTool {

    /**
     * Buttons are kept in static fields, so initPenThinknessPanel must run before
     * resetPenThinknessBtns. The fields point to the views of the activity passed last until
     * that activity is destroyed.
     */
    private static Button penThinkness1Btn;
    private static Button penThinkness2Btn;
    private static Button penThinkness3Btn;
    private static Button penThinkness4Btn;
    private static Button penThinkness5Btn;
    private static Button penThinkness6Btn;

    public static void initPenThinknessPanel(Activity context,
                                             View.OnClickListener penThinknessBtnClickListener) {
        // findViewById returns null for an id missing from the layout, and the setOnClickListener
        // calls would then throw NullPointerException.
        penThinkness1Btn = (Button) context
                .findViewById(R.id.handwrite_penThinkness_1);
        penThinkness2Btn = (Button) context
                .findViewById(R.id.handwrite_penThinkness_2);
        penThinkness3Btn = (Button) context
                .findViewById(R.id.handwrite_penThinkness_3);
        penThinkness4Btn = (Button) context
                .findViewById(R.id.handwrite_penThinkness_4);
        penThinkness5Btn = (Button) context
                .findViewById(R.id.handwrite_penThinkness_5);
        penThinkness6Btn = (Button) context
                .findViewById(R.id.handwrite_penThinkness_6);

        penThinkness1Btn.setOnClickListener(penThinknessBtnClickListener);
        penThinkness2Btn.setOnClickListener(penThinknessBtnClickListener);
        penThinkness3Btn.setOnClickListener(penThinknessBtnClickListener);
        penThinkness4Btn.setOnClickListener(penThinknessBtnClickListener);
        penThinkness5Btn.setOnClickListener(penThinknessBtnClickListener);
        penThinkness6Btn.setOnClickListener(penThinknessBtnClickListener);
        resetPenThinknessBtns(GlobalConfig.getPenThinkness(context));
    }

    /**
     * Drops the buttons when the activity that initPenThinknessPanel was given last is destroyed.
     */
    public static void releasePenThinknessPanel(Activity context) {
        // The buttons are compared by reference. Releasing an older activity after a newer one has
        // run initPenThinknessPanel leaves the newer buttons in place.
        if (penThinkness1Btn == context.findViewById(R.id.handwrite_penThinkness_1)) {
            penThinkness1Btn = null;
            penThinkness2Btn = null;
            penThinkness3Btn = null;
            penThinkness4Btn = null;
            penThinkness5Btn = null;
            penThinkness6Btn = null;
        }
    }

    public static void resetPenThinknessBtns(int penThickness) {
        // Every button is deselected first, so at most one stays selected.
        penThinkness1Btn.setSelected(false);
        penThinkness2Btn.setSelected(false);
        penThinkness3Btn.setSelected(false);
        penThinkness4Btn.setSelected(false);
        penThinkness5Btn.setSelected(false);
        penThinkness6Btn.setSelected(false);

        // The int is matched as text against each tag, so a thickness of 3 becomes "3" and selects
        // a button whose tag is the String "3". A tag held as an Integer never equals the String.
        // A value with no matching tag leaves every button deselected.
        String penThinknessStr = "" + penThickness;
        if (penThinknessStr.equals(penThinkness1Btn.getTag())) {
            penThinkness1Btn.setSelected(true);
        } else if (penThinknessStr.equals(penThinkness2Btn.getTag())) {
            penThinkness2Btn.setSelected(true);

        } else if (penThinknessStr.equals(penThinkness3Btn.getTag())) {
            penThinkness3Btn.setSelected(true);

        } else if (penThinknessStr.equals(penThinkness4Btn.getTag())) {
            penThinkness4Btn.setSelected(true);

        } else if (penThinknessStr.equals(penThinkness5Btn.getTag())) {
            penThinkness5Btn.setSelected(true);

        } else if (penThinknessStr.equals(penThinkness6Btn.getTag())) {
            penThinkness6Btn.setSelected(true);

        }
    }

}
