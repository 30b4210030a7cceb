/*
 * Checks SplashActivity's first start: the ProtocolDialog agreement, then the permission request,
 * then the game started three seconds later with the splash finishing. The helpers answer the
 * agreement and then step the main looper's clock, so no test waits in real time. Acceptance and
 * granted permissions stay from one start to the next within a test, and a refusal does not.
 */
package com.bravavel.shiming;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.hongxia.xzpq.icp.R;
import com.welvino.duperCandy.EliminateCandy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The order matters: assertArrayEquals compares it with the order in which the splash asks.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};

    /** Starts the splash and answers the agreement with the button given. */
    private static SplashActivity startAndAnswer(int button) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof ProtocolDialog && agreement.isShowing());
        // Either button closes the agreement, which the next assertion checks.
        agreement.findViewById(button).performClick();
        assertFalse(agreement.isShowing());
        // Forgets activities started so far, so gameStartedAfterThreeSeconds sees only the one
        // started after the delay.
        shadowOf(splash).clearNextStartedActivities();
        return splash;
    }

    /** The game, when the splash has started it after 3 s. */
    private static Intent gameStartedAfterThreeSeconds(SplashActivity splash) {
        ShadowActivity shadow = shadowOf(splash);
        // At 2.9 s nothing has started yet; the next 100 ms reach 3 s, when the game starts and
        // the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadow.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return shadow.getNextStartedActivity();
    }

    @Test
    public void firstStartAsksToAgreeThenForPermissionsThenStartsTheGame() {
        SplashActivity splash = startAndAnswer(R.id.protocol_okBtn);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // 1024 is the request code, and the same value must come back to
        // onRequestPermissionsResult.
        assertEquals(1024, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The back key is consumed (returns true) while the permission request is open.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // The callback alone grants nothing; granting in the shadow application makes later checks
        // see the permissions as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        splash.onRequestPermissionsResult(1024, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(EliminateCandy.class.getName(),
                gameStartedAfterThreeSeconds(splash).getComponent().getClassName());

        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Still one: only the first start's agreement, so an accepted agreement with granted
        // permissions skips every dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(EliminateCandy.class.getName(),
                gameStartedAfterThreeSeconds(later).getComponent().getClassName());
    }

    @Test
    public void refusingTheAgreementStillStartsTheGameAndAsksAgainNextTime() {
        SplashActivity splash = startAndAnswer(R.id.protocol_cancleBtn);
        assertEquals(EliminateCandy.class.getName(),
                gameStartedAfterThreeSeconds(splash).getComponent().getClassName());
        // startAndAnswer asserts that the agreement shows again, so a refusal is not remembered.
        startAndAnswer(R.id.protocol_cancleBtn);
    }

    @Test
    public void deniedPermissionsOpenTheAppSettingsAndEndTheSplash() {
        SplashActivity splash = startAndAnswer(R.id.protocol_okBtn);
        // One denial among the three is enough to open the settings screen.
        splash.onRequestPermissionsResult(1024, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("应用缺少必要的权限"));
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for the application's own package.
        assertEquals("package:com.hongxia.xzpq.icp", settings.getDataString());
        assertTrue(splash.isFinishing());
    }
}
