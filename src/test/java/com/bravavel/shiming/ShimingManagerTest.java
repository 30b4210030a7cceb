/*
 * Drives the real-name check, the play-time limits and the purchase limits of ShimingManager
 * through the EliminateCandy game. One local IdentityCheckServer, reading the registry file,
 * serves the whole class on a free port given by the identity.server property. Each test builds
 * the game with Games.start(), and endGame tears it down afterwards. State passes through
 * preferences: "_shiming" and "_cardnum" mark a verified player, "<date>_onlineTime" holds the
 * day's play time.
 */
package com.bravavel.shiming;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.hongxia.xzpq.icp.R;
import com.welvino.duperCandy.EliminateCandy;
import com.welvino.duperCandy.Games;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;
import java.util.Date;

import identity.IdentityCheckServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShimingManagerTest {

    private static IdentityCheckServer server;
    private ActivityController<EliminateCandy> game;

    @BeforeClass
    public static void startIdentityServer() throws Exception {
        // Port 0 lets the system pick a free port. The registry path is relative to the working
        // directory, and a missing file fails the whole class here.
        server = new IdentityCheckServer(0, "stubs/identity-registry.txt");
        System.setProperty("identity.server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopIdentityServer() {
        server.stop();
        // Clears the property so it does not outlast this class in the same JVM.
        System.clearProperty("identity.server");
    }

    @After
    public void endGame() {
        // Runs after every test, even a failing one; Games.end skips a null controller, such as
        // the one pausedTimeIsNotCounted leaves.
        Games.end(game);
    }

    /** An ID number of someone who is this old this year (getAgeAndSexById counts years only). */
    private static String idOfAge(int age) {
        // Birth year is this year minus the age, followed by 0101 (1 January) and 0011, so the
        // number is 18 characters long.
        return "110101" + (Calendar.getInstance().get(Calendar.YEAR) - age) + "01010011";
    }

    private static String today() {
        // The same pattern as the prefix of the daily "_onlineTime" key.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Starts the game for a player who was verified before with this ID number. */
    private void startVerified(String idcode) {
        // Both preferences are written before the activity is built, so they are in place when the
        // game starts.
        PreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "_shiming", true);
        PreferencesUtil.putString(RuntimeEnvironment.getApplication(), "_cardnum", idcode);
        game = Games.start();
    }

    private static void waitForToast(String text) throws InterruptedException {
        Games.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRegisteredPairPassesWithItsAgeAfterAMismatchAndAnUnregisteredNumber() throws Exception {
        game = Games.start();
        // The first number gets the mismatch toast and the second the server's message with "msg:"
        // in front; neither sets "_shiming". Only the third pair passes, after which the number is
        // stored and the real-name dialog is gone.
        Games.enterRealName("陈明", "320105201406150029");
        waitForToast("身份证号码与名称不匹配");
        Games.enterRealName("陈明", "110101200001011232");
        waitForToast("msg:身份证号码未登记");
        assertFalse(PreferencesUtil.getBoolean(game.get(), "_shiming", false));

        Games.enterRealName("陈明", "110101199003071233");
        // The expected age is counted in full years to today's date, the same way the server
        // counts it.
        waitForToast("验证通过,年龄为：" + Period.between(LocalDate.of(1990, 3, 7), LocalDate.now()).getYears());
        assertTrue(PreferencesUtil.getBoolean(game.get(), "_shiming", false));
        assertEquals("110101199003071233", PreferencesUtil.getString(game.get(), "_cardnum", null));
        assertNull(Games.realNameDialog());
    }

    @Test
    public void aBadNameOrNumberIsToldWithoutAskingTheServer() {
        game = Games.start();
        // These toasts are read straight after enterRealName, with no waiting, so they must be
        // raised on the main thread before any request is made.
        Games.enterRealName("Chen", "110101199003071233");
        assertEquals("姓名输入错误", ShadowToast.getTextOfLatestToast());
        Games.enterRealName("陈明", "110101199003071234");
        assertEquals("身份证号码格式错误", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferencesUtil.getBoolean(game.get(), "_shiming", false));
    }

    @Test
    public void anAnswerThatIsNotJsonAsksToTryAgain() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket again leaves a port that nothing listens on, so
        // the check gets no usable answer.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("identity.server", "http://127.0.0.1:" + closedPort);
        try {
            game = Games.start();
            Games.enterRealName("陈明", "110101199003071233");
            waitForToast("验证失败，请重新尝试验证");
        } finally {
            // Restored in finally, so a timeout here does not send later tests to the closed port.
            System.setProperty("identity.server", "http://127.0.0.1:" + server.port());
        }
        assertFalse(PreferencesUtil.getBoolean(game.get(), "_shiming", false));
    }

    @Test
    public void aMinorPastOneAndAHalfHoursTodayIsToldThatTheGameEnds() throws Exception {
        // Two hours in milliseconds (7,200,000) for today; for a 12-year-old that is past 1.5
        // hours, the number tips1_content2 is filled with.
        PreferencesUtil.putLong(RuntimeEnvironment.getApplication(), today() + "_onlineTime", 2 * 60 * 60 * 1000);
        startVerified(idOfAge(12));
        Games.waitFor(() -> Games.shows(String.format(text(R.string.tips1_content2), "1.5")));
    }

    @Test
    public void anUnverifiedPlayerCanNeitherBuyNorPlay() throws Exception {
        game = Games.start();
        // For an unverified player this event brings tips2_content6 in a dialog, and no
        // AlertDialog at all.
        EliminateCandy.sendEvent(11);
        Games.waitFor(() -> Games.shows(text(R.string.tips2_content6)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Closing the real-name dialog without entering anything brings tips1_content6.
        Games.realNameDialog().findViewById(R.id.dia_close).performClick();
        Games.waitFor(() -> Games.shows(text(R.string.tips1_content6)));
    }

    @Test
    public void purchasesAreRefusedByAgeBandAndLimit() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShimingManager manager = new ShimingManager(host, "7");
        // age, amount, spent this month, the refusal (0: allowed)
        int[][] cases = {
                {7, 2000, 0, R.string.tips2_content1},
                {10, 5001, 0, R.string.tips2_content4},
                {10, 2000, 18001, R.string.tips2_content2},
                {10, 5000, 15000, 0},
                {17, 10001, 0, R.string.tips2_content5},
                {17, 2000, 38001, R.string.tips2_content3},
                {17, 10000, 30000, 0},
        };
        // For the ages tried: 7 is refused outright. At 10 one amount may be up to 5000 and the
        // month's total up to 20000 (15000 + 5000 passes, 18001 + 2000 does not). At 17 the bounds
        // are 10000 and 40000.
        for (int[] c : cases) {
            PreferencesUtil.putString(host, "_cardnum", idOfAge(c[0]));
            // Counted before the call, so an allowed purchase can be shown to open no dialog at
            // all.
            int dialogs = ShadowDialog.getShownDialogs().size();
            assertEquals("age " + c[0], c[3] == 0, manager.canBuy(c[1], c[2]));
            if (c[3] != 0) {
                Dialog refusal = ShadowDialog.getLatestDialog();
                assertEquals("age " + c[0], text(c[3]),
                        ((TextView) refusal.findViewById(R.id.center_content)).getText().toString());
            } else {
                assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
            }
        }
    }

    @Test
    public void pausedTimeIsNotCounted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        startVerified("110101199003071233");
        // Lets some time pass so that pausing has something to save; the saved total is at least
        // the 50 ms slept.
        Thread.sleep(50);
        game.pause();
        long saved = PreferencesUtil.getLong(context, today() + "_onlineTime", 0);
        assertTrue(saved >= 50);
        // Waits for the timer to log that it ticked while paused; only then is the unchanged total
        // proof that the pause stops counting.
        Games.waitFor(() -> ShadowLog.getLogsForTag("paymsg").stream()
                .anyMatch(log -> log.msg.equals("游戏处于暂停状态，不计时长")));
        assertEquals(saved, PreferencesUtil.getLong(context, today() + "_onlineTime", 0));
        // Stopping and destroying after the pause must not add time either. The controller is set
        // to null so endGame does not run the lifecycle a second time.
        game.stop().destroy();
        game = null;
        assertEquals(saved, PreferencesUtil.getLong(context, today() + "_onlineTime", 0));
    }
}
