/*
 * Shows a caller window over other apps while a call rings and removes it when the call is
 * answered or ends. Call-state listeners, one on the default TelephonyManager and, on some device
 * models, another on a second-SIM manager, either start this service again with an action extra
 * handled by onStartCommand or post messages to myMessageHander. Both paths end in
 * switchFloatView, which picks a small window or a full-screen view from the theme preference, or
 * in closeFloatView. Every window shown also starts a background check that may add a ring record
 * for the caller. The service also binds a remote service, rebinds it when the connection drops,
 * and returns its own binder to clients.
 */
package com.evlevio.enterprisecontact.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import com.evlevio.enterprisecontact.CastielProgressConnection;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.broadcast.PhoneStateReceiver;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.enterprisecontact.util.log.MLog;
import com.evlevio.enterprisecontact.view.FloatView;
import com.evlevio.enterprisecontact.view.InComingCallModelView_0;
import com.evlevio.enterprisecontact.view.InComingCallModelView_1;
import com.motorola.telephony.SecondaryTelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

public class PhoneListenService extends Service {

    private static final int GRAY_SERVICE_ID = 1001;

    /**
     * Comes from the application object and is reset by createFloatView each time the small window
     * is built, so changes made elsewhere to the same object are overwritten.
     */
    private WindowManager.LayoutParams wmParams=null;
    /**
     * Comes from the application object and is reset by createFullFloatView before each
     * full-screen window is added.
     */
    private WindowManager.LayoutParams wmFullParams=null;
    /**
     * Set only by the two create methods; while it is null, closeFloatView removes nothing.
     */
    private WindowManager wm;
    private FloatView myFV =null;
    private RelativeLayout myFullFV =null;
    /**
     * Time of the last show request from onStartCommand. TelListener compares it with the IDLE
     * time to decide whether to close. It starts at 0, so an IDLE before any show is always more
     * than 500 ms later and closes.
     */
    private long showTime;
    private static final String TAG = "PhoneListener";

    /**
     * Shared by the handler, onStartCommand and the two view builders; the last writer before a
     * view is built decides which number that view shows.
     */
    private String currentNumber;
    Handler hanlder = new Handler();

    private static boolean isFirst = true;
    /**
     * Saved position of the small window, read from the same preferences passed to FloatView;
     * createFloatView applies it only when X is above 0.
     */
    private int ringDialogX;
    private int ringDialogY;

    /**
     * Also used with removeMessages so that a new small window cancels a close timer left over
     * from an earlier one.
     */
    public static final int MSG_CLOSE_WINDOW = 10;

    /**
     * Values of the "action" extra read in onStartCommand; any other value, including the 0 that
     * getInt returns when the extra is missing, does nothing.
     */
    public static final int iTASK_SHOW = 1;
    public static final int iTASK_CLOSE = 2;
    /**
     * Broadcast actions for the two receivers registered in onCreate: TASK shows the small window
     * for the "mobile" extra and TASK_1 closes both windows.
     */
    public static final String TASK = "com.evlevio.enterprisecontact.action.phoneListenServicestart";
    public static final String TASK_1 = "com.evlevio.enterprisecontact.action.phoneListenServiceclose";

    private IntentFilter localIntentFilter;
    private BroadcastReceiver localBroadcastReceiver;

    private IntentFilter closeFullFloatIntentFilter;
    private BroadcastReceiver closeFullFloatBroadcastReceiver;

    /**
     * Kept in a field so onDestroy can pass the same object to listen with LISTEN_NONE.
     */
    private TelListener mTelListener;

    /**
     * Every message overwrites currentNumber, close messages included. A message whose obj is null
     * throws in toString, and the catch turns that into a null number. what 0 shows a window,
     * using arg1 as isActive; what 10 closes both windows.
     */
    private Handler myMessageHander = new Handler(){
        public void handleMessage(Message msg1) {
            Log.d("MSG.WHAT",msg1.what+"");
            try {
                currentNumber = msg1.obj.toString();
            } catch (Exception e) {
                currentNumber = null;
            }
            switch (msg1.what)
            {
                case MSG_CLOSE_WINDOW:
                    closeFloatView();
                    break;
                case 0:
                    switchFloatView(currentNumber, msg1.arg1);
                    break;
            }
        };
    };



    /**
     * Always takes the small-window path, whatever the theme, and only when the call-tip
     * preference is on and a "mobile" extra is present.
     */
    private final BroadcastReceiver newCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SystemPreference.getShowCallTip(context)) {

                String phoneNumber = intent.getExtras().getString("mobile");
                Log.d(TAG, "number:" + phoneNumber);
                if (phoneNumber != null) {
                    doFloatView(context, phoneNumber);
                }
            }
        }
    };

    /**
     * Closes both windows when the TASK_1 broadcast arrives.
     */
    private final BroadcastReceiver closeFullFloatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeFloatView();
        }
    };

    /**
     * Binds the remote service on every start command and then runs the requested task.
     * START_STICKY lets the system restart the service with a null intent, which the null check
     * below skips. A show request records showTime before switching views, and TelListener reads
     * that time on IDLE.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // BIND_IMPORTANT raises the priority of the remote process while this service holds the
        // binding; the connection object rebinds it after a disconnect.
        bindService(new Intent(this, RemoteCastielService.class), myServiceConnection, Context.BIND_IMPORTANT);

        MLog.log(TAG, "PhoneListenService onStartCommand");

        if(intent != null){
            Bundle extras = intent.getExtras();
            if(extras != null){

                int task = extras.getInt("action");
                switch (task) {
                    case iTASK_SHOW:
                        String phoneNumber = extras.getString("mobile");

                        Log.d(TAG, "number:" + phoneNumber);


                        if (phoneNumber != null) {
                            showTime = System.currentTimeMillis();
                            // The chosen theme decides between the small tip and the full-screen
                            // view; 999 = the phone's own TelephonyManager for answer/reject.
                            currentNumber = phoneNumber;
                            switchFloatView(phoneNumber, 999);
                        }

                        break;
                    case iTASK_CLOSE: // 关闭悬浮框
                        closeFloatView();
                        break;
                }
            }

        }

        return START_STICKY;
    }




    @Override
        public void onCreate() {

            TelephonyManager mTelephonyManager1 = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            mTelListener = new TelListener(this);
            // Listener callbacks for this registration run on the main thread because onCreate
            // runs there, which also puts the startService calls in TelListener on that thread.
            mTelephonyManager1.listen(mTelListener, PhoneStateListener.LISTEN_CALL_STATE);


            String model=Build.MODEL;
            Log.i(TAG,model);
            // Model-name prefixes choose how a second telephony manager is got from the "phone2"
            // system service. A listener is added only when that SIM reports READY, and any
            // failure to get or cast the service is printed and skipped.
            if(model.indexOf("SCH")==0){
                try {
                    TelephonyManager mTelephonyManager_sch = (TelephonyManager)getSystemService("phone2");
                    int simState = mTelephonyManager_sch.getSimState();
                    if(simState == TelephonyManager.SIM_STATE_READY){
                        mTelephonyManager_sch.listen(new TelListener(this), PhoneStateListener.LISTEN_CALL_STATE);
                    }
                }catch(Exception e){
                    System.out.println(e.toString());
                }

            }else if(model.indexOf("XT")==0){
                try {
                    if(model.indexOf("XT800")==0){
                        // The XT800 prefix uses the vendor SecondaryTelephonyManager with
                        // TelListener3. XT882 and XT788 use a different vendor class; XT882 picks
                        // TelListener or TelListener2 depending on one exact Build.ID.
                        SecondaryTelephonyManager mTelephonyManager_moto = (SecondaryTelephonyManager)getSystemService("phone2");
                        int simState = mTelephonyManager_moto.getSimState();
                        if(simState==TelephonyManager.SIM_STATE_READY){
                            mTelephonyManager_moto.listen(new TelListener3(this), PhoneStateListener.LISTEN_CALL_STATE);
                        }
                    }else if(model.indexOf("XT882")==0){
                        com.motorola.android.telephony.SecondaryTelephonyManager mTelephonyManager_moto = (com.motorola.android.telephony.SecondaryTelephonyManager)getSystemService("phone2");
                        int simState = mTelephonyManager_moto.getSimState();
                        if(simState==TelephonyManager.SIM_STATE_READY){
                            if( Build.ID.equals("SWDFS_M7_4.97.0") ){
                                mTelephonyManager_moto.listen(new TelListener(this), PhoneStateListener.LISTEN_CALL_STATE);
                            }else{
                                mTelephonyManager_moto.listen(new TelListener2(this), PhoneStateListener.LISTEN_CALL_STATE);
                            }

                        }

                    }else if(model.indexOf("XT788")==0){
                        com.motorola.android.telephony.SecondaryTelephonyManager mTelephonyManager_moto = (com.motorola.android.telephony.SecondaryTelephonyManager)getSystemService("phone2");
                        int simState = mTelephonyManager_moto.getSimState();
                        if(simState==TelephonyManager.SIM_STATE_READY){
                            mTelephonyManager_moto.listen(new TelListener(this), PhoneStateListener.LISTEN_CALL_STATE);
                        }
                    }
                }catch(Exception e){
                    System.out.println(e.toString());
                }

            }
            Log.i(TAG,"service created");
            // Both receivers are registered here and unregistered in onDestroy, so each is active
            // only while the service exists.
            localIntentFilter = new IntentFilter(TASK);
            localBroadcastReceiver = newCallReceiver;
            registerAppReceiver(localBroadcastReceiver ,localIntentFilter);

            closeFullFloatIntentFilter = new IntentFilter(TASK_1);
            closeFullFloatBroadcastReceiver = closeFullFloatReceiver;
            registerAppReceiver(closeFullFloatBroadcastReceiver, closeFullFloatIntentFilter);
            super.onCreate();
        }

    /**
     * On API 33 and later RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching
     * these receivers; earlier versions register with no flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
    /**
     * Builds a new FloatView and sets up its overlay params. The window cannot take focus, lets
     * touches outside it pass through, shows over the lock screen and keeps the screen on.
     * Example: saved X 0 and Y 500 give a window at 0,0, because the saved position is used only
     * when X is above 0.
     */
    private void createFloatView()
    {
        SharedPreferences mySharedPreferences =getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
        myFV = new FloatView(getApplicationContext(),mySharedPreferences);
        wm=(WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = ((GlobalUtil)getApplication()).getMywmParams();
        wmParams.type= LayoutParams.TYPE_SYSTEM_ERROR;
        wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
        wmParams.format=PixelFormat.RGBA_8888;
        wmParams.flags= LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_KEEP_SCREEN_ON
                | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | LayoutParams.FLAG_TURN_SCREEN_ON
                | LayoutParams.FLAG_DISMISS_KEYGUARD;
        wmParams.gravity=Gravity.TOP;
        ringDialogX = mySharedPreferences.getInt("ringDialogX",0);
        ringDialogY = mySharedPreferences.getInt("ringDialogY",300);
        if (ringDialogX>0){
            wmParams.x=ringDialogX;
            wmParams.y=ringDialogY;
        }else{
            wmParams.x=0;
            wmParams.y=0;
        }
        wmParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
    }


    /**
     * Builds the full-screen view for the chosen theme layout. A theme value that is neither
     * layout leaves myFullFV as it was. Without FLAG_NOT_FOCUSABLE this window can take focus and
     * input, unlike the small one, and MATCH_PARENT makes it cover the screen.
     */
    private void createFullFloatView(String mobile, int isActive)
    {
        int n = SystemPreference.getRingActivityTheme(this);
        switch (n) {
            case R.layout.incoming_call_theme_1:
                myFullFV = new InComingCallModelView_0(getApplicationContext(), mobile, isActive);
                break;
            case R.layout.incoming_call_theme_2:
                myFullFV = new InComingCallModelView_1(getApplicationContext(), mobile, isActive);
                break;
        }

        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmFullParams = ((GlobalUtil)getApplication()).getMywmFullParams();
        wmFullParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
        wmFullParams.format = PixelFormat.RGBA_8888;
        wmFullParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_FULLSCREEN;
        wmFullParams.gravity = Gravity.TOP;
        wmFullParams.x = 0;
        wmFullParams.y = 0;
        wmFullParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmFullParams.height = WindowManager.LayoutParams.MATCH_PARENT;

    }

    /**
     * Unregisters the two receivers from onCreate and stops call-state callbacks to mTelListener.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(localBroadcastReceiver);
        unregisterReceiver(closeFullFloatBroadcastReceiver);
        if (mTelListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mTelListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    /**
     * Clients that bind get the stub created in the constructor.
     */
    @Override
    public IBinder onBind(Intent intent) {
       return myBinder;
    }


    /**
     * Listener used on the default TelephonyManager and on some second-SIM models. It does not
     * touch windows directly; it sends start commands to this service, so onStartCommand does the
     * showing and closing.
     */
    private class TelListener extends PhoneStateListener {
        private String mobile;
        private Context context;
        public TelListener(Context context) {
            this.context=context;
        }
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            super.onCallStateChanged(state, incomingNumber);
            int myState = state;
            Log.i(TAG,"**************************mystate:begin"+myState);
            Log.i(TAG,"**************************myNumber"+incomingNumber);

            if (!SystemPreference.getShowCallTip(context)) {
                Log.i(TAG,"**************************function closed");
                return;
            }

            Log.i(TAG,"**************************mystate:"+myState);
            try{
                switch (myState) {

                    case TelephonyManager.CALL_STATE_RINGING:
                        // The static flag marks that this call rang, so a following OFFHOOK counts
                        // as an answered incoming call.
                        PhoneStateReceiver.isIncomingCall = true;
                        Log.i("**PhoneStat2", "TelephonyManager.CALL_STATE_RINGING");

                        Log.i("**PhoneStat2", "do open");
                        Intent iPhone = new Intent(context, PhoneListenService.class);
                        iPhone.putExtra("action",PhoneListenService.iTASK_SHOW);
                        iPhone.putExtra("mobile",incomingNumber);
                        context.startService(iPhone);




                        Log.i("**PhoneStat2", "incoming_number" + incomingNumber);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.i("**PhoneStat2", "TelephonyManager.CALL_STATE_OFFHOOK");

                        // An outgoing call goes to OFFHOOK without RINGING, so the flag stays
                        // false and no close request is sent.
                        if(PhoneStateReceiver.isIncomingCall){
                            Log.i("**PhoneStat2", "do close");
                            Intent iPhone_close = new Intent(context, PhoneListenService.class);
                            iPhone_close.putExtra("action",PhoneListenService.iTASK_CLOSE);
                            iPhone_close.putExtra("mobile",incomingNumber);
                            context.startService(iPhone_close);
                            PhoneStateReceiver.isIncomingCall = false;
                        }
                        break;

                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.i("**PhoneStat2", "TelephonyManager.CALL_STATE_IDLE");
                        // Skips closing when IDLE comes less than 500 ms after the last show.
                        // Example: show at 1000 ms and IDLE at 1300 ms gives 300, so the window
                        // stays; IDLE at 1600 ms gives 600 and closes it.
                        if((System.currentTimeMillis()-showTime) < 500){
                            Log.i("**PhoneStat2", "first outgoing not close");
                        }else{
                            Log.i("**PhoneStat2", "do close");
                            Intent iPhone_close = new Intent(context, PhoneListenService.class);
                            iPhone_close.putExtra("action", PhoneListenService.iTASK_CLOSE);
                            iPhone_close.putExtra("mobile", incomingNumber);
                            context.startService(iPhone_close);
                        }
                        isFirst = false;
                        PhoneStateReceiver.isIncomingCall = false;

                        break;

                    default:

                        Log.i("**PhoneStat2", "TelephonyManager"+myState);
                        break;

                }
            }catch(Exception e){
                Log.e("**PhoneStat2", "exception e"+myState);
                e.printStackTrace();
            }

        }




    }


    /**
     * Listener for one second-SIM manager type. Unlike TelListener, it closes windows directly on
     * IDLE and shows through the message handler with arg1 set to 1.
     */
    private class TelListener2 extends com.motorola.android.telephony.SecondaryPhoneStateListener {
        private String mobile;
        private Context context;
        public TelListener2(Context context) {
            this.context=context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            super.onCallStateChanged(state, incomingNumber);
            int myState = state;
            Log.i(TAG,"**************************mystate:"+myState);
            if (!SystemPreference.getShowCallTip(context)) {
                return;
            }
            // OFFHOOK only logs here, so an answered call leaves the window open until IDLE.
            switch (myState) {

                case TelephonyManager.CALL_STATE_IDLE:
                    try{
                        closeFloatView();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;


                case TelephonyManager.CALL_STATE_RINGING:
                    try{
                        mobile=incomingNumber;

                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = 1;
                        msg.obj=mobile;
                        myMessageHander.sendMessage(msg);

                        Log.i(TAG, mobile+" coming");
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    try{
                        Log.i(TAG,"start record");

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
            }

        }


    }

    /**
     * Same flow as TelListener2 for the other vendor listener type, except that a ringing call
     * posts arg1 as 0.
     */
    private class TelListener3 extends com.motorola.telephony.SecondaryPhoneStateListener {
        private String mobile;
        private Context context;
        public TelListener3(Context context) {
            this.context=context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            super.onCallStateChanged(state, incomingNumber);
            int myState = state;
            Log.i(TAG,"**************************mystate:"+myState);
            if (!SystemPreference.getShowCallTip(context)) {
                return;
            }
            switch (myState) {
                case TelephonyManager.CALL_STATE_RINGING:
                    try{

                        mobile=incomingNumber;

                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = 0;
                        msg.obj=mobile;
                        myMessageHander.sendMessage(msg);

                        Log.i(TAG, mobile+" coming");
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    try{
                        Log.i(TAG,"start record");

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    try{
                        closeFloatView();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;



            }

        }


    }


    /**
     * With a non-empty number, posts a show message with arg1 999 at once. With a null or empty
     * number on two named models, it starts a thread that waits 1 s and then reads the system log
     * for the number. Other models get nothing.
     */
    private void doStart(Context context , String mobile){
        if(mobile==null||mobile.equals("")){

        try{
            String model=Build.MODEL;
            Log.i(TAG,model);
            if(model.equals("C8650")){
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            Process mLogcatProc = null;
                            BufferedReader reader = null;
                            String line;
                            try {
                                // The filter lets through only one tag at Info level and silences
                                // every other tag, so the loop sees only those lines.
                                mLogcatProc = Runtime.getRuntime().exec( new String[] {"logcat", "RejectMessageDrawer:I *:S"});
                                reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));
                                boolean key = true;
                                while((line = reader.readLine()) != null && key)
                                {
                                    //匹配电话号码
                                    if(line.indexOf("PhoneNumber=")>=0){
                                        // Skips the 12 characters of "PhoneNumber=" and cuts
                                        // before "PhoneName=". Example: "PhoneNumber=5551234
                                        // PhoneName=x" gives "5551234" after trim.
                                        String mobile =  line.substring(line.indexOf("PhoneNumber=")+12,line.indexOf("PhoneName=")).trim();
                                        Message msg = new Message();
                                        msg.what = 0;
                                        msg.arg1 = 999;
                                        msg.obj=mobile;
                                        myMessageHander.sendMessage(msg);
                                        // Clears the log buffer so a later read does not match the
                                        // same line again, then the thread ends.
                                        Runtime.getRuntime().exec("logcat -c");
                                        return;
                                    }
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                    }
                }).start();

            }else if(model.equals("KSP8000")){
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            Process mLogcatProc = null;
                            BufferedReader reader = null;
                            String line;
                            try {

                                // Reads only one tag at Debug level; reading stops when the log
                                // stream ends or a number is found.
                                mLogcatProc = Runtime.getRuntime().exec( new String[] {"logcat", "PhoneUtils:D *:S"});
                                reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));
                                boolean key = true;
                                while((line = reader.readLine()) != null && key)
                                {
                                    //匹配电话号码.
                                    if(line.indexOf("- number (address):")>=0){
                                        // Takes everything after the first "s):", which is 3
                                        // characters. Example: "- number (address): 5551234" gives
                                        // "5551234".
                                        String mobile =  line.substring(line.indexOf("s):")+3,line.length()).trim();

                                        Message msg = new Message();
                                        msg.what = 0;
                                        msg.arg1 = 999;
                                        msg.obj=mobile;
                                        myMessageHander.sendMessage(msg);

                                        Runtime.getRuntime().exec("logcat -c");
                                        return;
                                    }
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }

        }catch(Exception e){
            e.printStackTrace();
        }

        }else{
            // Handler.sendMessage may be called from any thread, and handleMessage runs on the
            // looper the handler was created on.
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = 999;
            msg.obj=mobile;

            myMessageHander.sendMessage(msg);
        }
    }


    /**
     * Theme 0 means the small window; any other theme means the full-screen view. Null or empty
     * numbers show nothing. The small path reads currentNumber, which handleMessage (from the same
     * msg.obj) or onStartCommand (from the same extra) has just set.
     */
    private void switchFloatView(String mobile, int isActive){
        int type = SystemPreference.getRingActivityTheme(this);
        if (type == 0) {
            if (mobile != null && !mobile.equals("")) {
                //小窗口
                doFloatView(PhoneListenService.this, currentNumber);
            }
        } else {
            if (mobile != null && !mobile.equals("")) {
                //全屏
                doFullFloatView(PhoneListenService.this, mobile, isActive);
            }
        }
    }
    /**
     * Removes each window only when it is shown and then clears its field, so the next show builds
     * a fresh view. Both windows use the same wm.
     */
    private void closeFloatView(){
        System.out.println("myclose");
        if(wm!=null){
            if (myFV !=null && myFV.isShown()) {
                wm.removeView(myFV);
                myFV =null;
            }
        }
        if(wm!=null){
            if (myFullFV !=null && myFullFV.isShown()) {
                wm.removeView(myFullFV);
                myFullFV =null;
            }
        }
    }

    /**
     * Does nothing while a small window is already shown, so a repeated ring neither stacks
     * windows nor records the call twice.
     */
    private void doFloatView(Context context, String mobile) {
        try {
            if (myFV == null || !myFV.isShown()) {

                // A null result shows no window, but the call is still recorded below.
                // A phone-book contact has no user id (index 6).
                String[] str = GlobalUtil.getCallerInfo(context, mobile);
                if (str != null) {
                    createFloatView();
                    myFV.updateUserInfo(str[0], str[1], str[2], str[3], str[4], str[5], str.length > 6 ? str[6] : "");
                    wm.addView(myFV, wmParams);
                    // Cancels any pending close from an earlier window before scheduling a new
                    // one, so only the latest timer can close this window.
                    myMessageHander.removeMessages(MSG_CLOSE_WINDOW);
                    Message msg = new Message();
                    msg.what = MSG_CLOSE_WINDOW;
                    //电话弹窗后隐藏的时间
                    GlobalUtil.CALL_WINDOW_MAX_SHOW_DURAIN = SystemPreference.getShowCallTipLength(context);
                    // The preference value is a delay in milliseconds. When it equals 1, no timer
                    // is set, and the window stays until a call-state change or a close broadcast.
                    if (GlobalUtil.CALL_WINDOW_MAX_SHOW_DURAIN != 1) {
                        myMessageHander.sendMessageDelayed(msg, GlobalUtil.CALL_WINDOW_MAX_SHOW_DURAIN);
                    }
                    TypeFaceUtil.changeViewFont(context, myFV);
                    System.out.println("myok");
                }
                recordUserTell(context, mobile);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds and adds the full-screen window only when none is shown; any failure in building or
     * adding is caught and printed.
     */
    private void doFullFloatView(Context context, String mobile, int isActive) {
        try {
            // Guard against adding a second full-screen window. The view gets currentNumber while
            // the record gets mobile.
            if (myFullFV == null || !myFullFV.isShown()) {
                createFullFloatView(currentNumber, isActive);
                wm.addView(myFullFV, wmFullParams);
                recordUserTell(context, mobile);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the number on a new thread, so the database query and file checks run off the
     * caller's thread. An empty result records nothing.
     */
    private void recordUserTell(final Context context, final String phone)
    {
        Log.i("通话记录 电话号码：", phone);
        try{
            new Thread(new Runnable(){
                @Override
                public void run() {
                    List<UserInfo> list = UserInfoDao.getInstance(context)
                            .getRecordByPhoneNumber(phone);
                    if (list.size() > 0) {
                        //用户头像不存在 记录未接电话,如果存在,不记录未接电话
                        for (UserInfo userinfo : list) {
                            // Only users with a non-empty picture name whose file is missing from
                            // the picture folder get a ring record. The return stops the loop at
                            // the first one, so at most one record is added per call.
                            if (userinfo.getPicture() != null && !"".equals(userinfo.getPicture())) {
                                File f = new File(FileUtil.getUserPictureFileSaveDir(), userinfo.getPicture());
                                if (!f.exists()) {
                                    SystemPreference.addRingRecord(context, userinfo.getId());
                                    return;
                                }
                            }
                        }
                    }
                }
            }).start();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Target we publish for clients to use.
     */
    MyBinder   myBinder;
    MyServiceConnection myServiceConnection;
    /**
     * myBinder has no initializer, so the null check always passes and each instance gets its own
     * binder and connection object.
     */
    public PhoneListenService() {
        if (null ==  myBinder){
            myBinder = new MyBinder();
        }
        myServiceConnection = new MyServiceConnection();
    }


    /**
     * Binder returned to clients; its getProName always returns one fixed name for this process.
     */
    class MyBinder extends CastielProgressConnection.Stub{
        public String getProName() throws RemoteException {
            return "云翼通讯录本地进程";
        }
    }
    /**
     * Logs a successful connection. When the remote service disconnects, it starts that service
     * again and rebinds with the same connection object, so this repeats after every disconnect.
     */
    class MyServiceConnection implements ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("castiel","远程服务连接成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            PhoneListenService.this.startService(new Intent(PhoneListenService.this, RemoteCastielService.class));
            PhoneListenService.this.bindService(new Intent(PhoneListenService.this, RemoteCastielService.class),myServiceConnection, Context.BIND_IMPORTANT);
        }
    }

}
