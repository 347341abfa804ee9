/*
 * Shows a full-screen incoming-call panel with the caller's number, looks up the caller's name and
 * company on a background thread, and lets the user drag a small circle to hang up, answer, or
 * hang up and open the SMS composer. The constructor stores its arguments and calls getLayout,
 * which inflates the views, installs the drag listener and starts the lookup thread. The touch
 * listener sets three boolean flags from the handle's position while moving. On release it
 * broadcasts a close action and then calls endCall, answerCall or sendSMS, which reach the hidden
 * getITelephony method through reflection.
 */
package com.evlevio.enterprisecontact.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import stubs.com.android.internal.telephony.ITelephony;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.motorola.telephony.SecondaryTelephonyManager;

import java.lang.reflect.Method;

/**
 * Built with the ringing number and a flag. Flags 0 and 1 route hang-up through a secondary
 * telephony manager fetched as the "phone2" service; any other value uses the default
 * TelephonyManager.
 */
public class InComingCallModelView_0 extends RelativeLayout {

    /**
     * 来电号码
     */
    private String mobile;
    /**
     * Used for inflation, broadcasts, starting the SMS activity and the caller lookup. The
     * "phone2" lookups in endCall and answerCall also use this field rather than their ctx
     * parameter.
     */
    private Context context;
    private ImageView offSelect;
    private ImageView phoneSelect;
    private ImageView msgSelect;
    private ImageView bigCircle;
    private ImageView callHandle;
    private ImageView waveImage;
    private View initCircle;
    private View phoneLayout;
    private View msgLayout;
    private View offLayout;
    private TextView call_company;
    private TextView call_name;
    private TextView call_number;
    /**
     * Set during ACTION_MOVE from the handle's latest position, read once on ACTION_UP and then
     * cleared there, so each drag chooses its action afresh.
     */
    private boolean callOff = false;
    private boolean callOn = false;
    private boolean smsOn = false;
    private Animation mAnimation = null;
    /**
     * Passed unchanged to endCall and answerCall; only endCall branches on it.
     */
    private int flag;
    /**
     * Written by the lookup thread and read by the handler. Index 2 is shown as the name and index
     * 1 as the company; a null array is shown as a stranger.
     */
    private String[] callerInfo;

    /**
     * Created with the no-argument constructor, so it delivers to the looper of the thread that
     * builds the view. The TextViews are therefore updated on that thread, not on the lookup
     * thread.
     */
    private Handler myMessageHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d("MSG.WHAT", msg.what + "");
            switch (msg.what) {
                case 0:
                    // A null result or an empty name falls back to the stranger text and a prompt
                    // to add the contact. A name without a company shows that the contact comes
                    // from this device.
                    if (callerInfo != null) {
                        if (callerInfo[2] == null || callerInfo[2].equals("")) {
                            call_name.setText("陌生人");
                            call_company.setText("请添加联系人");
                        } else {
                            call_name.setText(callerInfo[2]);
                            if (callerInfo[1] != null && !callerInfo[1].equals("")) {
                                call_company.setText(callerInfo[1]);
                            } else {
                                call_company.setText("联系人来自本机");
                            }
                            // The custom font is applied only when a real name is shown, never to
                            // the stranger text.
                            TypeFaceUtil.changeViewFont(context, call_name);
                        }
                    } else {
                        call_company.setText("请添加联系人");
                        call_name.setText("陌生人");
                    }

                    break;
            }
        }
    };

    public InComingCallModelView_0(Context context, String mobile, int flag) {
        super(context);
        this.context = context;
        this.mobile = mobile;
        this.flag = flag;
        // The layout, listeners and lookup thread are all set up here, so the view is complete
        // once constructed.
        getLayout();
    }

    private void getLayout() {

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so this RelativeLayout becomes the parent and the findViewById
        // calls below search the inflated tree.
        inflater.inflate(R.layout.incoming_call_theme_1, this, true);

        // Screen size is read once and kept as the bounds for clamping the dragged handle.
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;

        bigCircle = findViewById(R.id.incoming_call_big_circle);
        callHandle = findViewById(R.id.custom_call_handle);
        waveImage = findViewById(R.id.incoming_call_theme_wave_1);

        phoneSelect = findViewById(R.id.incoming_call_phone_select);
        offSelect = findViewById(R.id.incoming_call_off_select);
        msgSelect = findViewById(R.id.incoming_call_msg_select);

        call_number = findViewById(R.id.incoming_call_number);
        call_company = findViewById(R.id.incoming_call_company);
        call_name = findViewById(R.id.incoming_call_name);

        phoneLayout = findViewById(R.id.incoming_call_theme_phone_layout_1);
        msgLayout = findViewById(R.id.incoming_call_theme_msg_layout_1);
        offLayout = findViewById(R.id.incoming_call_theme_off_layout_1);
        initCircle = findViewById(R.id.incoming_call_theme_init_circle_1);

        // The number is shown at once; name and company appear only after the lookup finishes.
        call_number.setText(mobile);

        mAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_scale_translate_right);
        // The listener hides the wave image while the animation runs and shows it again when the
        // animation ends.
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                waveImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                waveImage.setVisibility(View.VISIBLE);
            }


        });
        /**
         *
         * 自定义控件实现滑动，滑动初始小圆
         */
        initCircle.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen coordinates of the previous event. Each move is applied as the difference
            // from them, and they are refreshed at the end of every move.
            int lastX, lastY; // 记录移动的最后的位置
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing swaps the resting circle for the draggable handle, the big
                        // circle and the three target areas.
                        callHandle.setVisibility(View.VISIBLE);
                        bigCircle.setVisibility(View.VISIBLE);
                        initCircle.setVisibility(View.INVISIBLE);

                        offLayout.setVisibility(View.VISIBLE);
                        phoneLayout.setVisibility(View.VISIBLE);
                        msgLayout.setVisibility(View.VISIBLE);
                        // 获取手指（触点）按下的位置
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        /**
                         * 当滑动小圆至各选项后的执行动作
                         */
                        bigCircle.setVisibility(View.INVISIBLE);
                        // Release first restores the idle look, then acts on whichever flags the
                        // last move left set.
                        callHandle.setVisibility(View.GONE);

                        offSelect.setVisibility(View.INVISIBLE);
                        phoneSelect.setVisibility(View.INVISIBLE);
                        msgSelect.setVisibility(View.INVISIBLE);

                        initCircle.setVisibility(View.VISIBLE);
                        offLayout.setVisibility(View.INVISIBLE);
                        phoneLayout.setVisibility(View.INVISIBLE);
                        msgLayout.setVisibility(View.INVISIBLE);
                        // Each action first broadcasts the close action. For SMS the call is ended
                        // first, then the composer opens for the caller's number with an empty
                        // body. The three checks are not exclusive.
                        if(smsOn){
                            Intent it = new Intent("com.evlevio.enterprisecontact.action.phoneListenServiceclose");
                            context.sendBroadcast(it);
                            endCall(context, flag);
                            sendSMS("", mobile);
                        }

                        if (callOff) {
                            Intent it = new Intent("com.evlevio.enterprisecontact.action.phoneListenServiceclose");
                            context.sendBroadcast(it);
                            endCall(context, flag);
                        }
                        if (callOn) {
                            Intent it = new Intent("com.evlevio.enterprisecontact.action.phoneListenServiceclose");
                            context.sendBroadcast(it);
                            answerCall(context, flag);
                        }
                        // Cleared so the next drag starts with no action chosen.
                        callOff = callOn = smsOn = false;

                        break;

                    case MotionEvent.ACTION_MOVE:
                        // 获取手指（触点）移动到的位置
                        int dx = (int) event.getRawX() - lastX;
                        // The offsets use raw screen coordinates, so the handle follows the finger
                        // regardless of where this view sits on screen.
                        int dy = (int) event.getRawY() - lastY;
                        // The new edges are the handle's current layout bounds shifted by the
                        // finger's movement since the last event.
                        int left = callHandle.getLeft() + dx;
                        int bottom = callHandle.getBottom() + dy;
                        int right = callHandle.getRight() + dx;
                        int top = callHandle.getTop() + dy;
                        // 限制在屏幕范围内
                        if (left < 0) {
                            // Clamping rebuilds the opposite edge from the clamped one, so the
                            // handle keeps its width and height.
                            left = 0;
                            right = left + callHandle.getWidth();
                        }

                        if (top < 0) {
                            top = 0;
                            bottom = top + callHandle.getHeight();
                        }

                        if (right > screenWidth) {
                            right = screenWidth;
                            left = right - callHandle.getWidth();
                        }

                        // The bottom limit is 30 pixels above the screen bottom. On a 1920-pixel
                        // screen, a handle 150 pixels tall stops with bottom 1890 and top 1740.
                        if (bottom > screenHeight - 30) {
                            bottom = screenHeight - 30;
                            top = bottom - callHandle.getHeight();
                        }

                        // Positions the handle directly with layout() rather than through layout
                        // parameters.
                        callHandle.layout(left, top, right, bottom);

                        /**
                         * 左侧挂断，右侧接听
                         */
                        if (left < 20) {
                            // A left edge below 20 pixels selects hang-up and hides the handle
                            // behind the hang-up highlight.
                            callHandle.setVisibility(View.INVISIBLE);
                            offSelect.setVisibility(View.VISIBLE);
                            callOff = true;
                        } else {
                            callOff = false;
                            // The answer zone starts at the screen width minus the handle width
                            // minus 20. With a 1080-pixel screen and a 200-pixel handle, left 861
                            // or more answers, and any left from 20 to 860 clears both choices.
                            if (left > screenWidth - callHandle.getWidth() - 20) {
                                phoneSelect.setVisibility(View.VISIBLE);
                                callHandle.setVisibility(View.INVISIBLE);
                                callOn = true;
                            } else {
                                phoneSelect.setVisibility(View.INVISIBLE);
                                callHandle.setVisibility(View.VISIBLE);
                                offSelect.setVisibility(View.INVISIBLE);
                                callOn = false;
                            }
                        }
                        /**
                         * 上侧短信
                         */
                        if (top < 10) {
                            // A top below 10 selects SMS independently of the horizontal zones, so
                            // a corner position can set smsOn together with callOff or callOn.
                            msgSelect.setVisibility(View.VISIBLE);
                            callHandle.setVisibility(View.INVISIBLE);
                            smsOn = true;
                        } else {
                            msgSelect.setVisibility(View.INVISIBLE);
                            smsOn = false;
                        }
                        // Refreshed after every move, so the next dx and dy are increments rather
                        // than totals since the press.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                }
                // Consuming every event, including ACTION_DOWN, keeps the move and up events
                // coming to this listener.
                return true;
            }
        });
        new Thread(new Runnable() {
            // Created when the Runnable is constructed, not on the lookup thread itself.
            Message msg = new Message();

            @Override
            public void run() {
                // callerInfo is assigned before sendMessage, so the handler reads the finished
                // result when it receives what 0.
                callerInfo = GlobalUtil.getCallerInfo(context, mobile);
                msg.what = 0;
                myMessageHander.sendMessage(msg);
            }
        }).start();
    }


    /**
     * @param smsBody
     * @param smsNumber 调用系统短信接发短信
     */
    private void sendSMS(String smsBody, String smsNumber) {
        // ACTION_SENDTO with an smsto URI opens a composer addressed to the number.
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a context that is
        // not an Activity.
        Uri smsToUri = Uri.parse("smsto:" + smsNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sms_body", smsBody);
        context.startActivity(intent);
    }

    /**
     * @param ctx
     * @param flag 挂断
     */
    private void endCall(Context ctx, int flag) {

        // Every branch gets the internal ITelephony object by invoking a manager's non-public
        // getITelephony through reflection and calls endCall on it. Any exception is printed and
        // ignored.
        Method endCallMethod;
        ITelephony iTelephony;

        String model = Build.MODEL;
        switch (flag) {
            // Flag 1 uses the fully qualified SecondaryTelephonyManager class, and flag 0 uses the
            // imported class of the same simple name. Both are looked up as the "phone2" system
            // service.
            case 1:
                com.motorola.android.telephony.SecondaryTelephonyManager motorolaSecondaryManager = (com.motorola.android.telephony.SecondaryTelephonyManager) ctx
                        .getSystemService("phone2");

                Class clazzm = com.motorola.android.telephony.SecondaryTelephonyManager.class;

                try {
                    endCallMethod = clazzm.getDeclaredMethod(
                            "getITelephony", (Class<?>[]) null);
                    endCallMethod.setAccessible(true);
                    iTelephony = (ITelephony) endCallMethod.invoke(
                            motorolaSecondaryManager, (Object[]) null);
                    // If the service is missing or of another type, the cast or invoke throws, and
                    // no call is ended in this branch.
                    iTelephony.endCall();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 0:
                SecondaryTelephonyManager secondaryTelephonyManager = (SecondaryTelephonyManager) ctx.getSystemService("phone2");
                Class clazz = SecondaryTelephonyManager.class;

                try {
                    endCallMethod = clazz.getDeclaredMethod("getITelephony", (Class<?>[]) null);
                    endCallMethod.setAccessible(true);
                    iTelephony = (ITelephony) endCallMethod.invoke(secondaryTelephonyManager, (Object[]) null);
                    iTelephony.endCall();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            default:

                // The default manager always gets endCall. On a model name starting with SCH, a
                // second manager fetched as "phone2" is also used when its SIM is ready.
                TelephonyManager tm = (TelephonyManager) ctx
                        .getSystemService(Context.TELEPHONY_SERVICE);
                TelephonyManager SchtelephonyManager = null;
                // Stays 0 unless the SCH lookup succeeds. 0 never equals SIM_STATE_READY, so the
                // second endCall is skipped on other models.
                int simStateSch = 0;
                try {
                    // indexOf equal to 0 means the model name starts with SCH; a failure in this
                    // lookup leaves the second manager null and its state 0.
                    if (model.indexOf("SCH") == 0) {
                        SchtelephonyManager = (TelephonyManager) context
                                .getSystemService("phone2");
                        simStateSch = SchtelephonyManager.getSimState();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                Class<TelephonyManager> c = TelephonyManager.class;

                try {
                    endCallMethod = c.getDeclaredMethod("getITelephony",
                            (Class<?>[]) null);
                    // setAccessible is needed because getITelephony is not public. The same Method
                    // object is reused on the second manager, which must also be a
                    // TelephonyManager.
                    endCallMethod.setAccessible(true);
                    iTelephony = (ITelephony) endCallMethod.invoke(tm, (Object[]) null);
                    iTelephony.endCall();
                    if (simStateSch == TelephonyManager.SIM_STATE_READY) {
                        iTelephony = (ITelephony) endCallMethod.invoke(
                                SchtelephonyManager, (Object[]) null);
                        iTelephony.endCall();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * @param ctx
     * @param flag 接听
     */
    private void answerCall(Context ctx, int flag) {
        // Follows the default branch of endCall but calls answerRingingCall, and it ignores flag.
        TelephonyManager tm;
        tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        String model = Build.MODEL; // 设备型号

        TelephonyManager SchtelephonyManager = null;
        // As in endCall, the second manager is used only when this becomes SIM_STATE_READY.
        int simStateSch = 0;
        try {
            if (model.indexOf("SCH") == 0) {
                SchtelephonyManager = (TelephonyManager) context
                        .getSystemService("phone2");
                simStateSch = SchtelephonyManager.getSimState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Method endCallMethod;
        ITelephony iTelephony;
        Class<TelephonyManager> c = TelephonyManager.class;
        try {
            endCallMethod = c.getDeclaredMethod("getITelephony", (Class<?>[]) null);
            endCallMethod.setAccessible(true);
            iTelephony = (ITelephony) endCallMethod.invoke(tm, (Object[]) null);
            iTelephony.answerRingingCall();
            if (simStateSch == TelephonyManager.SIM_STATE_READY) {
                iTelephony = (ITelephony) endCallMethod.invoke(
                        SchtelephonyManager, (Object[]) null);
                iTelephony.answerRingingCall();
            }
        } catch (Exception e) {
            // Reached when reflection fails. It simulates a headset button press and release as
            // two ordered MEDIA_BUTTON broadcasts, then sends a HEADSET_PLUG broadcast with state
            // 0. Each broadcast reaches only receivers holding CALL_PRIVILEGED.
            try {
                Intent i = new Intent("android.intent.action.MEDIA_BUTTON");
                KeyEvent localKeyEvent1 = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_HEADSETHOOK);
                i.putExtra("android.intent.extra.KEY_EVENT", localKeyEvent1);
                // The down and up events are sent as separate broadcasts, so receivers see a
                // complete button press.
                context.sendOrderedBroadcast(i, "android.permission.CALL_PRIVILEGED");

                Intent localIntent2 = new Intent(
                        "android.intent.action.MEDIA_BUTTON");
                KeyEvent localKeyEvent2 = new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_HEADSETHOOK);
                localIntent2.putExtra("android.intent.extra.KEY_EVENT",
                        localKeyEvent2);
                context.sendOrderedBroadcast(localIntent2,
                        "android.permission.CALL_PRIVILEGED");

                Intent localIntent1 = new Intent("android.intent.action.HEADSET_PLUG");
                // FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at
                // runtime, excluding those declared in manifests.
                localIntent1.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                localIntent1.putExtra("state", 0);
                localIntent1.putExtra("microphone", 1);
                localIntent1.putExtra("name", "Headset");
                context.sendOrderedBroadcast(localIntent1,
                        "android.permission.CALL_PRIVILEGED");

            } catch (Exception e1) {

            }
        }
    }

}
