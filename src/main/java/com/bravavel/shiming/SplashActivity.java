/*
 * Startup screen that gates entry to the game Activity. On first launch a protocol dialog appears:
 * agreeing stores a flag and goes on to permission checks, while declining skips them but still
 * enters the game. Later launches go straight to permissions. On API 23 and up, missing
 * permissions are requested with code 1024; any denial opens the app's settings page and finishes,
 * otherwise entry goes through a 3-second delayed handler message.
 */
package com.bravavel.shiming;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import com.hongxia.xzpq.icp.R;
import com.welvino.duperCandy.EliminateCandy;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

    /**
     * Preferences key set once the protocol is accepted, so the dialog appears only until then.
     */
    private static final String AGREE="_agree";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdt_activity_splash);

        boolean isAgree = PreferencesUtil.getBoolean(this,AGREE,false);
        if(isAgree){
            getPermission();
        }else {
            final ProtocolDialog dialog=new ProtocolDialog(SplashActivity.this);
            dialog.setOkListener(new ProtocolOkListener() {
                @Override
                public void ok() {
                    dialog.cancel();
                    PreferencesUtil.putBoolean(SplashActivity.this,AGREE,true);
                    getPermission();
                }
            });
            dialog.setCancelListener(new ProtocolCancelListener() {
                @Override
                public void cancel() {
                    // Declining still leads into the game, but without storing agreement or asking
                    // for permissions, so the dialog appears again on the next launch.
                    dialog.cancel();
                    delayedEnterGame();
                }
            });
            dialog.show();
        }
    }

    private void getPermission(){
        // Runtime permissions exist from API 23 (M); below that they are granted at install, so
        // entry is just delayed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            delayedEnterGame();
        }
    }

    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // INTERNET is a normal permission granted at install when declared in the manifest, so it
        // is normally not among those requested.
        if (!(checkSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.INTERNET);
        }

        // 权限都已经有了，延迟进入游戏
        if (lackedPermission.size() == 0) {
            delayedEnterGame();
        } else {
            // 请求所缺少的权限，结果在onRequestPermissionsResult中处理
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * An empty result array, which the platform passes when a request is interrupted, counts as
     * all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A different request code also goes to the settings branch.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            delayedEnterGame();
        } else {
            // 如果用户没有授权，那么应该说明意图，引导用户去设置里面授权。
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。",
                    Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Any message starts the game Activity and finishes the splash, so back does not return here.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            startActivity(new Intent(SplashActivity.this,EliminateCandy.class));
            SplashActivity.this.finish();
        }
    };

    /**
     * The 3-second delay keeps the splash visible; every path into the game goes through here.
     */
    private void delayedEnterGame() {
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 屏蔽返回键和home键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Apps are normally not sent KEYCODE_HOME, so in practice only back is swallowed here.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
