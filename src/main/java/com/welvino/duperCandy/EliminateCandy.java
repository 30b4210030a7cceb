/*
 * Hosts the Cocos2d-x game as its Android activity and links the native engine to Java services.
 * Native code calls the static helpers, and sendEvent or exitGame post numbered messages to a
 * static Handler. The Handler answers by calling back through JavaCallCpp, running the purchase
 * check in sendPayMsg, or showing the quit dialog. onCreate must run first, because it fills the
 * static references that the Handler, the dialogs and the monthly spending record read.
 */
package com.welvino.duperCandy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.bravavel.shiming.PreferencesUtil;
import com.bravavel.shiming.ShimingManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class EliminateCandy extends Cocos2dxActivity {

    //退出程序计时
    private static long exitTime = 0;
    /**
     * Created in onCreate. sendPayMsg asks it whether a purchase is allowed given this month's
     * recorded total, so it is null until the activity has been created.
     */
    private static ShimingManager shimingManager;

    private static int musicState = 1;
    public static Context STATIC_REF;
    public static Activity actInstance;
    public static Handler EventHandler;

    /**
     * Suffix of the preferences key that holds a month's purchase total. The prefix is the current
     * month formatted as yyyy-MM, so each new month starts again from the default 0.
     */
    private static final String PAYAMOUNT = "_payamount";

    static {
        // Loads the native game library when the class is initialized, before any JavaCallCpp
        // native method can be called.
        System.loadLibrary("cocos2dcpp");
        // Built in a static initializer with no Looper given, so it is tied to the Looper of the
        // thread that first initializes the class, and every posted message is handled on that
        // thread.
        EventHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 6: // paysucess
                        JavaCallCpp.PayScucess();
                        break;
                    case 7: // failed
                        JavaCallCpp.PayFailed();
                        break;
                    // Pay message codes map to purchase ids: 17, 18 and 19 give ids 0 to 2, and 11
                    // to 14 give ids 3 to 6. Only id 3 leads to a dialog in sendPayMsg.
                    case 17:
                        sendPayMsg("0");
                        break;
                    case 18:
                        sendPayMsg("1");
                        break;
                    case 19:
                        sendPayMsg("2");
                        break;
                    case 11:
                        sendPayMsg("3");
                        break;
                    case 12:
                        sendPayMsg("4");
                        break;
                    case 13:
                        sendPayMsg("5");
                        break;
                    case 14:
                        sendPayMsg("6");
                        break;
                    case 1000: // quit game
                        AlertDialog.Builder b = new AlertDialog.Builder(actInstance);
                        b.setTitle("提示"); // 设置Dialog的标题
                        b.setMessage("确定退出游戏？确定则立即退出游戏"); // 设置Dialog的描述
                        // The positive button carries the cancel label and only closes the dialog;
                        // quitting happens on the negative button, which is labelled confirm.
                        b.setPositiveButton("取消", new DialogInterface.OnClickListener() {  // 设置Dialog的按钮并且设置按钮的事件监听
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        b.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                actInstance.finish();
                                //实际退出操作
                                JavaCallCpp.ExitGame();
                            }
                        });
                        b.create();
                        b.show(); // 显示Dialog
                        break;
                }
            }
        };
    }

    public static void exitGame() {
        EventHandler.sendEmptyMessage(1000);
    }


    public static Context getContext() {
        return EliminateCandy.STATIC_REF;
    }

    static int getMusicState() {
        return musicState;
    }

    static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().
                equals(android.os.Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        // Returns an empty string rather than null when external storage is not mounted.
        return sdDir == null ? "" : sdDir.toString();
    }

    static int isSDExist() {
        boolean sdCardExist = Environment.getExternalStorageState().
                equals(android.os.Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist) {
            return 1;
        }
        return 0;
    }

    static String getPhoneIMEI() {
        return "";
    }

    static int isAppExit() {
        // Two-step exit check. A call more than 2000 ms after the last accepted one posts event 5,
        // restarts the window and returns 0, while a call inside the window returns 1. Example:
        // after a call accepted at 10000 ms, a call at 11500 returns 1 and one at 12500 returns 0.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            sendEvent(5);
            exitTime = System.currentTimeMillis();
            return 0;
        } else {
            return 1;
        }
    }

    public static void sendEvent(int event) {
        System.out.println("EliminateCandy java sendEvent start" + Integer.toString(event));
        EventHandler.sendEmptyMessage(event);
        System.out.println("EliminateCandy java sendEvent end" + Integer.toString(event));
    }

    public static void sendPayMsg(String payid) {
        AppLog.i("payid: " + payid);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        Date date = new Date(System.currentTimeMillis());
        String datetime = formatter.format(date);
        // Reads this month's purchase total. For id 3 the dialog is offered only when
        // ShimingManager.canBuy accepts an amount of 2000 on top of that total, and every other id
        // does nothing further.
        int payamount = PreferencesUtil.getInt(actInstance, datetime + PAYAMOUNT, 0);
        if (payid.equals("3") && shimingManager.canBuy(2000, payamount)) {
            showPopDialog(0);
        }
    }

    private static void showPopDialog(final int shengshengid) {
        // 创建对话框建造器
        AlertDialog.Builder b = new AlertDialog.Builder(actInstance);
        b.setTitle("提示"); // 设置Dialog的标题
        b.setMessage("购买70个钻石仅需20元，确定则购买，否则请取消"); // 设置Dialog的描述
        b.setPositiveButton("取消", new DialogInterface.OnClickListener() {  // 设置Dialog的按钮并且设置按钮的事件监听
            public void onClick(DialogInterface dialog, int which) {
                JavaCallCpp.PayFailed();
            }
        });
        b.setNegativeButton("购买", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reports success to the native side, then adds 2000 to this month's stored total,
                // which the next canBuy check in sendPayMsg reads. For example, a stored total of
                // 2000 becomes 4000.
                JavaCallCpp.PayScucess();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
                Date date = new Date(System.currentTimeMillis());
                String datetime = formatter.format(date);
                int payamount = PreferencesUtil.getInt(actInstance, datetime + PAYAMOUNT, 0);
                PreferencesUtil.putInt(actInstance, datetime+PAYAMOUNT, payamount+2000);
            }
        });
        b.create();
        b.show(); // 显示Dialog

    }

    public static int getPkgCode() {
        return 1;
    }

    public static double getPercent() {
        return 0;
    }

    public static double getAlpha() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the static references that the Handler, the dialogs and the preferences calls
        // read. Until this runs they are null, so no pay or quit message can be handled safely
        // before it.
        STATIC_REF = this;
        actInstance = this;
        shimingManager = new ShimingManager(this, "7");
        shimingManager.onCreate();

    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB565 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        shimingManager.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses analytics and ShimingManager after the activity itself; onResume resumes them in
        // the same order.
        MobclickAgent.onPause(this);
        shimingManager.onPause();
        AppLog.e("onPause");
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        shimingManager.onResume();
        AppLog.e("onResume");
    }
}
