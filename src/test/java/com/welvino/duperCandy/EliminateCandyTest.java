/*
 * Checks what the EliminateCandy activity does for the game and offers it through its static
 * methods: the GL view as content, the real-name dialog at start, purchase confirmation, quit
 * confirmation, and the context and SD-card queries. Each test starts the game with Games.start(),
 * and endGame ends it. Static calls and events are followed by idling the main looper, so that
 * dialogs they post are shown before the checks.
 */
package com.welvino.duperCandy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavel.shiming.MyDialog;
import com.bravavel.shiming.PreferencesUtil;
import com.hongxia.xzpq.icp.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EliminateCandyTest {

    private ActivityController<EliminateCandy> game;

    @After
    public void endGame() {
        Games.end(game);
    }

    @Test
    public void theGameScreenShowsItsGlViewAndAsksForTheRealName() {
        game = Games.start();
        ViewGroup content = game.get().findViewById(android.R.id.content);
        // The content's first child is the GL view the activity returns from onCreateView.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An unverified player gets the real-name dialog, a MyDialog, as soon as the game starts.
        assertTrue(dialog instanceof MyDialog && dialog.isShowing());
        assertEquals(game.get().getString(R.string.shiming_title),
                ((TextView) dialog.findViewById(R.id.uniform_dialog_title)).getText().toString());
    }

    @Test
    public void aVerifiedAdultConfirmsAPurchaseWhichIsRecordedForTheMonth() throws Exception {
        game = Games.start();
        Games.enterRealName("吴八", "888888198805150000");
        // String.valueOf turns a missing toast (null) into "null", so polling before any toast
        // does not throw.
        Games.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("您已登录测试账号"));

        EliminateCandy.sendEvent(11);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Here the negative button is the one that confirms.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        // The purchase of 2000 goes into the month's key, "yyyy-MM" followed by "_payamount".
        assertEquals(2000, PreferencesUtil.getInt(game.get(), month + "_payamount", 0));
    }

    @Test
    public void quitAsksToConfirmAndConfirmingFinishesTheGame() {
        game = Games.start();
        assertEquals(0, EliminateCandy.isAppExit());
        // A second call straight after the first gives 1 instead of 0.
        assertEquals(1, EliminateCandy.isAppExit());

        EliminateCandy.exitGame();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // The negative button confirms the quit as well.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void theNativeGameGetsTheContextAndTheSdCard() {
        // Set before the game starts, so the first queries see a mounted card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = Games.start();
        assertSame(game.get(), EliminateCandy.getContext());
        assertEquals(1, EliminateCandy.isSDExist());
        assertEquals(Environment.getExternalStorageDirectory().toString(), EliminateCandy.getSDPath());
        // The state is read again on each call, so after unmounting the next queries give 0 and an
        // empty path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(0, EliminateCandy.isSDExist());
        assertEquals("", EliminateCandy.getSDPath());
    }
}
