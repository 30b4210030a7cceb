/*
 * Enforces real-name verification and play-time limits for an Activity, and decides by the
 * player's age whether a purchase may proceed. onCreate either starts the timer at once when a
 * verified flag is already stored in preferences, or shows an entry dialog. Input from that dialog
 * flows through handler messages 101 (local checks or a fixed test list), 102 (parse the server
 * reply), 103 (store the flag and ID number) and 104 (start the timer). Every 3 s the timer posts
 * 105, which adds the time since startTime to a per-day preferences counter and, through showTips,
 * may show a blocking dialog that ends the process. onPause, onResume and onDestroy bracket the
 * counting through isRunning and startTime, and canBuy reads the stored ID number.
 */
package com.bravavel.shiming;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.hongxia.xzpq.icp.R;
import com.welvino.duperCandy.AppLog;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ShimingManager {

    /**
     * Suffix of the preferences key for daily online milliseconds; the full key is the date as
     * yyyy-MM-dd followed by this suffix, so each calendar day gets its own counter.
     */
    private static final String ONLINETIME="_onlineTime";
    /**
     * Preferences key for whether verification has passed; message 103 is the only place that sets
     * it.
     */
    private static final String SHIMING="_shiming";
    /**
     * Preferences key holding the verified ID number; canBuy reads the same key written as a
     * literal, so the two must stay equal.
     */
    private static final String CARDNUM="_cardnum";

    /**
     * Timer period in ms for message 105, so the online counter grows in steps of roughly 3
     * seconds.
     */
    private static final int IntervalTime=3000;

    /**
     * One hour in ms (60*60*1000 = 3,600,000); showTips compares unverified online time against
     * it.
     */
    private static final float MAX_ONLINE_TIME=60*60*1000;

    private Activity mActivity;
    /**
     * Cleared by onPause and onDestroy, set by onCreate and onResume; message 105 skips counting
     * while it is false, so time in the background is not added.
     */
    private boolean isRunning=true;
    /**
     * Start of the interval not yet added to the daily counter; it is reset after every tick so
     * each tick adds only the gap since the previous one.
     */
    private long startTime=0;
    /**
     * java.util.Timer cannot schedule again after cancel, so once timing has been stopped it
     * cannot restart on this instance.
     */
    private final Timer timer=new Timer();
    private ProgressDialog pDialog;
    /**
     * Static, so it is shared by all instances; each constructor call overwrites it, and the
     * background verification thread reads it.
     */
    private static String APPID;
    private MyDialog myDialog;

    //姓名，身份证号码
    private String name,idcode;

    /**
     * Makes the remaining-time dialog in message 105 appear only on the first counted tick after
     * construction.
     */
    private boolean isFirst=true;
    /**
     * Chooses a 180-minute instead of a 90-minute allowance for minors in the first-tick dialog.
     */
    private boolean isHoliday;
    
    /**
     * Runs on the Timer's background thread, so it only posts 105 and leaves all preference and UI
     * work to the handler.
     */
    private TimerTask task=new TimerTask() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(105);
        }
    };

    private MyDialog tipDialog;
    /**
     * Built without a Looper argument, so it binds to the constructing thread; that must be the
     * main thread, because handleMessage shows toasts and dialogs.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 101:
                    // The fixed name and number pairs skip the format checks and the network call
                    // and go straight to 103; the age in the toast comes from the ID number
                    // itself.
                    if((name.equals("于一")&&idcode.equals("111111201809170000"))||
                            (name.equals("季二")&&idcode.equals("222222201501130000"))||
                            (name.equals("张三")&&idcode.equals("333333201101180000"))||
                            (name.equals("李四")&&idcode.equals("444444200805270000"))||
                            (name.equals("王五")&&idcode.equals("555555200310220000"))||
                            (name.equals("周六")&&idcode.equals("666666200312130000"))||
                            (name.equals("吴八")&&idcode.equals("888888198805150000"))||
                            (name.equals("郑九")&&idcode.equals("999999198711020000"))){
                        int[] res=CodeCheck.getAgeAndSexById(idcode);
                        Toast.makeText(mActivity,"您已登录测试账号，"+"年龄为："+res[0],Toast.LENGTH_SHORT).show();
                        mHandler.sendEmptyMessage(103);
                    }else {
                        // The local checks run before the progress dialog shows, so bad input only
                        // produces a toast and leaves the entry dialog open for another try.
                        if(!CodeCheck.matchRegular(name)){
                            Toast.makeText(mActivity,"姓名输入错误",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // IDCardCheck returns 200 on success; any other code is treated as a
                        // format error.
                        if(CodeCheck.IDCardCheck(idcode)!=200){
                            Toast.makeText(mActivity,"身份证号码格式错误",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        pDialog.show();
                        // The network call runs off the main thread; its raw string reply comes
                        // back as message 102, so parsing and UI work happen on the handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String res=HttpUtil.checkIdentity(APPID,name,idcode);
                                AppLog.d("result:"+res);
                                Message msg=new Message();
                                msg.obj=res;
                                msg.what=102;
                                mHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                    break;
                case 102:
                    // The progress dialog is closed first, so it never stays up whatever the reply
                    // holds.
                    if(pDialog.isShowing()){
                        pDialog.cancel();
                    }
                    String res=(String)msg.obj;
                    try {
                        // A reply that is not valid JSON throws JSONException and ends in the
                        // retry toast.
                        JSONObject jObj=new JSONObject(res);
                        boolean verify=jObj.optBoolean("verify");
                        // Only a true "verify" field goes further; a false or missing one leaves
                        // without a toast, with the entry dialog still open.
                        if(verify){
                            JSONObject data=(JSONObject)jObj.opt("data");
                            int age=data.optInt("age");
                            int code=data.optInt("code");
                            String desc=data.optString("msg");
                            boolean isok=data.optBoolean("isok");
                            // Inside data, code 200 with isok true means name and number match;
                            // code 200 with isok false means a mismatch; any other code shows the
                            // server's msg text.
                            if(code==200){
                                if(isok){
                                    Toast.makeText(mActivity,"验证通过,年龄为："+age,Toast.LENGTH_SHORT).show();
                                    mHandler.sendEmptyMessage(103);
                                }else {
                                    Toast.makeText(mActivity,"身份证号码与名称不匹配",Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(mActivity,"msg:"+desc,Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mActivity,"验证失败，请重新尝试验证",Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Closes the entry dialog, stores the flag and ID number that later ticks and
                // canBuy rely on, then starts timing through 104.
                case 103:
                    myDialog.cancel();
                    PreferencesUtil.putBoolean(mActivity,SHIMING,true);
                    PreferencesUtil.putString(mActivity,CARDNUM,idcode);
                    mHandler.sendEmptyMessage(104);
                    break;
                case 104:
                    // Starts at once and repeats every IntervalTime.
                    timer.schedule(task,0,IntervalTime);
                    break;
                case 105:
                    // While paused the tick does nothing; onPause has already added the open
                    // interval, and onResume resets startTime.
                    if(!isRunning){
                        AppLog.d("游戏处于暂停状态，不计时长");
                        break;
                    }
                    boolean isShiming = PreferencesUtil.getBoolean(mActivity,SHIMING,false);
                    // An unverified player here has closed the entry dialog; timing stops and the
                    // reason-6 dialog offers only an exit.
                    if(!isShiming){
                        timer.cancel();
                        task.cancel();
                        showTipsDialog(6,"");
                    }else{
                        Date date=new Date();
                        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                        String day=sdf.format(date);
                        // Adds the time since the last tick, or since onCreate or onResume, to
                        // today's counter; e.g. a stored 600000 ms plus a 3000 ms gap becomes
                        // 603000.
                        long onlineMs=PreferencesUtil.getLong(mActivity,day+ONLINETIME,0);
                        onlineMs+=(System.currentTimeMillis()-startTime);
                        PreferencesUtil.putLong(mActivity,day+ONLINETIME,onlineMs);
                        // Converts to minutes; integer division by 1000 drops leftover
                        // milliseconds first, e.g. 603500 ms becomes 603 s, which is 10.05 min.
                        float onlineTime=onlineMs/1000/60f;
                        if(!isShiming){
                            onlineMs=PreferencesUtil.getLong(mActivity,ONLINETIME,0);
                            AppLog.i("未实名在线时长毫秒:"+onlineMs);
                            onlineMs+=(System.currentTimeMillis()-startTime);
                            PreferencesUtil.putLong(mActivity,ONLINETIME,onlineMs);
                            onlineTime=onlineMs/1000/60f;
                        }
                        // Resetting here makes the next tick add only its own gap, so no time is
                        // counted twice.
                        startTime=System.currentTimeMillis();
                        //在线时长保留2位小数
                        BigDecimal bd=new BigDecimal(onlineTime);
                        onlineTime=bd.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
                        AppLog.d("onlineMs:"+onlineMs+"; "+onlineMs/1000/60f+"分");
                        // showTips may cancel the timer and show the exit dialog, but the code
                        // below still runs on this tick.
                        showTips(onlineMs);
                        float overTime=0;
                        if(!isShiming){
                            if(isFirst){
                                isFirst=false;
                                overTime=60-onlineTime;
                                if(overTime<0){
                                    overTime=0;
                                }
                                // tips1_content4 is formatted with the minutes used, then the
                                // minutes remaining.
                                String tip1Content=String.format(mActivity.getResources().getString(R.string.tips1_content4),String.valueOf(onlineTime),String.valueOf(overTime));
                                tipDialog.setDialogContent(tip1Content);
                                tipDialog.show();
                            }
                        }else{
                            // Age is the first element returned by getAgeAndSexById for the stored
                            // ID number; only minors see the first-tick dialog.
                            int age=CodeCheck.getAgeAndSexById(PreferencesUtil.getString(mActivity,CARDNUM,null))[0];
                            if(age<18){
                                if(isFirst){
                                    isFirst=false;
                                    // Remaining minutes are clamped at zero; e.g. 30.5 used of 90
                                    // leaves 59.5, while 120 used gives -30, shown as 0.
                                    overTime=(isHoliday?180:90)-onlineTime;
                                    if(overTime<0){
                                        overTime=0;
                                    }
                                    String tip1Content=String.format(mActivity.getResources().getString(R.string.tips1_content3),String.valueOf(onlineTime),String.valueOf(overTime));
                                    tipDialog.setDialogContent(tip1Content);
                                    tipDialog.show();
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keeps the Activity for resources, preferences and dialogs; the progress dialog cannot be
     * dismissed by touch or back, so only message 102 closes it.
     */
    public ShimingManager(Activity act,String appid){
        mActivity=act;
        APPID=appid;
        pDialog=new ProgressDialog(act);
        pDialog.setMessage("验证中...");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Must run before any tick: tipDialog, used by message 105, is built here, and startTime set
     * here starts the first interval. If the flag is stored, timing starts at once; otherwise the
     * entry dialog collects name and number and posts 101.
     */
    public void onCreate(){
        isRunning=true;
        String title= String.format(mActivity.getResources().getString(R.string.tips1_title));
        String buttonContent= String.format(mActivity.getResources().getString(R.string.tips2_butContent));
        tipDialog=new MyDialog(mActivity,title,buttonContent,false);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.setCancelable(false);
        tipDialog.setOKDlgListener(new OkDlgListener() {
            @Override
            public void okDlg() {
                tipDialog.cancel();
            }
        });
        startTime=System.currentTimeMillis();
        boolean isShiming = PreferencesUtil.getBoolean(mActivity,SHIMING,false);
        if(isShiming){
            mHandler.sendEmptyMessage(104);
        }else {
            String title1= String.format(mActivity.getResources().getString(R.string.shiming_title));
            String content1= String.format(mActivity.getResources().getString(R.string.shiming_content));
            String butContent1= String.format(mActivity.getResources().getString(R.string.shiming_butContent));
            myDialog=new MyDialog(mActivity,title1,content1,butContent1,true,true);
            myDialog.setCloseDlgListener(new CloseDlgListener() {
                @Override
                public void onCloseDlg() {
                    // Closing the entry dialog without verifying still starts the timer; the first
                    // tick then finds no flag and shows the exit dialog.
                    mHandler.sendEmptyMessage(104);
                }
            });
            myDialog.setOKDlgListener(new OkDlgListener() {
                @Override
                public void okDlg() {
                    // Name and number are copied into fields because handler messages 101 and 103
                    // read them later.
                    name=myDialog.getName();
                    idcode=myDialog.getCode();
                    AppLog.d("name:"+name+"; "+"idcode:"+idcode);
                    mHandler.sendEmptyMessage(101);
                }
            });
            myDialog.setCanceledOnTouchOutside(false);
            myDialog.show();
        }
    }

    /**
     * Builds a blocking dialog for reason 1 (time of day), 2 (minor daily limit, with param as
     * hours), 3 (unverified limit) or 6 (not verified); any other reason gives empty content. Its
     * only button stops counting, finishes the Activity and ends the process.
     */
    private void showTipsDialog(int reason,String param){
        String title= String.format(mActivity.getResources().getString(R.string.tips1_title));
        String butContent= String.format(mActivity.getResources().getString(R.string.tips1_butContent));
        String content="";
        if(reason==1){
            content+= String.format(mActivity.getResources().getString(R.string.tips1_content1));
        }else if(reason==2){
            content+= String.format(mActivity.getResources().getString(R.string.tips1_content2),param);
        }else if(reason==3){
            content+= String.format(mActivity.getResources().getString(R.string.tips1_content5),param);
        }else if(reason==6){
            content+= String.format(mActivity.getResources().getString(R.string.tips1_content6));
        }
        final MyDialog dialog=new MyDialog(mActivity,title,content,butContent,false,false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOKDlgListener(new OkDlgListener() {
            @Override
            public void okDlg() {
                // onDestroy runs first so the last open interval is written to today's counter
                // before System.exit ends the process.
                ShimingManager.this.onDestroy();
                dialog.cancel();
                mActivity.finish();
                System.exit(0);
            }
        });
        dialog.show();
    }

    /**
     * Receives today's total milliseconds; each blocking branch cancels both the Timer and the
     * task before showing the dialog, so no further ticks post 105.
     */
    private void showTips(long onlineMs) {
        boolean isShiming = PreferencesUtil.getBoolean(mActivity,SHIMING,false);
        if(isShiming){
            int age=CodeCheck.getAgeAndSexById(PreferencesUtil.getString(mActivity,CARDNUM,null))[0];
            if(age<18){//未成年
                // 1.5 hours is 5,400,000 ms; the test is strictly greater, so exactly 90 minutes
                // still passes.
                if(onlineMs>1.5*60*60*1000){
                    timer.cancel();
                    task.cancel();
                    showTipsDialog(2,"1.5");
                    return;
                }
                Date date=new Date();
                // Date.getHours uses the device's local time zone; minors are blocked from 22:00
                // through 07:59.
                int hour=date.getHours();
                if(hour>=22||hour<8){
                    timer.cancel();
                    task.cancel();
                    showTipsDialog(1,"");
                    return;
                }
            }
        }else {
            // More than 3,600,000 ms of time while unverified stops the session with reason 3.
            if(onlineMs>MAX_ONLINE_TIME){//一小时待弹窗
                timer.cancel();
                task.cancel();
                showTipsDialog(3,"1");
                return;
            }
        }
    }

    /**
     * Returns 0 for Sunday through 6 for Saturday; if parsing throws, the calendar keeps the
     * current time set by getInstance.
     */
    private int dateToWeek(){
        AppLog.i("dateToWeek");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String [] weekDays = {"0", "1", "2", "3", "4", "5", "6"};
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(simpleDateFormat.parse(System.currentTimeMillis()+""));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so w is 0 to 6 and indexes weekDays directly.
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return Integer.parseInt(weekDays[w]);
    }

    /**
     * Cancels the timer even when already stopped; the isRunning guard then adds the open interval
     * only if onPause has not already added it, so it is not counted twice.
     */
    public void onDestroy() {
        if(timer!=null){
            timer.cancel();
        }
        if(!isRunning){
            return;
        }
        isRunning=false;
        Date date=new Date();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        String day=sdf.format(date);
        long cacheTime=PreferencesUtil.getLong(mActivity,day+ONLINETIME,0);
        PreferencesUtil.putLong(mActivity,day+ONLINETIME,(cacheTime+(System.currentTimeMillis()-startTime)));
    }

    /**
     * Adds the time since startTime to today's counter and stops tick counting; onResume must run
     * before counting resumes.
     */
    public void onPause() {
        isRunning=false;
        Date date=new Date();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        String day=sdf.format(date);
        long cacheTime=PreferencesUtil.getLong(mActivity,day+ONLINETIME,0);
        PreferencesUtil.putLong(mActivity,day+ONLINETIME,(cacheTime+(System.currentTimeMillis()-startTime)));
    }

    /**
     * Restarting the interval from now keeps the paused time out of the counter.
     */
    public void onResume() {
        startTime=System.currentTimeMillis();
        isRunning=true;
    }

    /**
     * Returns whether a purchase may go ahead, showing a reason dialog when it may not. Without a
     * stored ID number the reason is 6; age 18 and up is always allowed, under 8 never. Ages 8 to
     * 15 allow isgive up to 5000 and price+isgive up to 20000; ages 16 and 17 allow 10000 and
     * 40000. E.g. age 12 with isgive 3000 and price 18000 sums to 21000, so reason 2.
     */
    public boolean canBuy(int isgive,int price){
        // The literal equals CARDNUM; null means no number was ever stored.
        String cardNum= PreferencesUtil.getString(mActivity,"_cardnum", null);
        if(cardNum==null){
            showPayTipsDialog(6);
            return false;
        }
        int age =CodeCheck.getAgeAndSexById(cardNum)[0];
        if(age>=18){
            return true;
        }else if(age<8){
            showPayTipsDialog(1);
            return false;
        }else if(age>=8&&age<16){
            if(isgive>5000){
                showPayTipsDialog(4);
                return false;
            }else if(price+isgive>20000) {
                showPayTipsDialog(2);
                return false;
            }
        }else if(age>=16&&age<18){
            if(isgive>10000){
                showPayTipsDialog(5);
                return false;
            }else if(price+isgive>40000){
                showPayTipsDialog(3);
                return false;
            }
        }
        return true;
    }

    /**
     * Reasons 1 to 5 pick a content string; reason 6 also swaps the title. The button only closes
     * the dialog, unlike showTipsDialog.
     */
    private void showPayTipsDialog(int reason){
        String title= String.format(mActivity.getResources().getString(R.string.tips2_title));
        String buttonContent= String.format(mActivity.getResources().getString(R.string.tips2_butContent));
        String content="";
        if(reason==1){
            content+= String.format(mActivity.getResources().getString(R.string.tips2_content1));
        }else if(reason==2){
            content+= String.format(mActivity.getResources().getString(R.string.tips2_content2));
        }else if(reason==3){
            content+= String.format(mActivity.getResources().getString(R.string.tips2_content3));
        }else if(reason==4){
            content+= String.format(mActivity.getResources().getString(R.string.tips2_content4));
        }else if(reason==5){
            content+= String.format(mActivity.getResources().getString(R.string.tips2_content5));
        }else if(reason==6){
            title= String.format(mActivity.getResources().getString(R.string.tips3_title));
            content+= String.format(mActivity.getResources().getString(R.string.tips2_content6));
        }
        final MyDialog dialog=new MyDialog(mActivity,title,content,buttonContent,false,false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOKDlgListener(new OkDlgListener() {
            @Override
            public void okDlg() {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    // 检查sd卡是否装入，并确保应用目录存在
    private boolean ensureAppDir(Activity activity, long startMilliseconds, long endMilliseconds) {
        // Returns false if external storage is not mounted; otherwise it makes a folder named
        // after the package in the storage root, parents included, and returns whether it exists
        // or was created.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            AppLog.d("未装入sd卡");
            return false;
        }
        boolean isCreate = true;
        File fileDir = new File(Environment.getExternalStorageDirectory(), activity.getPackageName());
        if (fileDir.exists()) {
            isCreate = true;
        } else {
            AppLog.d("目录不存在，创建");
            isCreate = fileDir.mkdirs();
        }
        if (!isCreate) {
            AppLog.d("创建目录失败，返回");
            return false;
        }
        return true;
    }

}
