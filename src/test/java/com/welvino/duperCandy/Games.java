package com.welvino.duperCandy;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.hongxia.xzpq.icp.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tests' part of the host: starting and ending the game activity, the player's typing, waiting on other threads. */
public final class Games {

    public static ActivityController<EliminateCandy> start() {
        return Robolectric.buildActivity(EliminateCandy.class).setup();
    }

    /** Ends the game, which stops ShimingManager's timer. */
    public static void end(ActivityController<EliminateCandy> game) {
        if (game != null) {
            // Pauses before stop and destroy, in the order Android uses. A null controller, from a
            // test that never started the game, is skipped.
            game.pause().stop().destroy();
        }
    }

    /** Runs the main looper until the condition holds: the timer and the identity check post from other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 10 s of real time. The looper is idled each round because other threads post callbacks
        // to it.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Real time must pass for the other threads, which idling the looper does not move.
            Thread.sleep(50);
        }
    }

    /** Types the name and the ID number into the real-name dialog and confirms. */
    public static void enterRealName(String name, String idcode) {
        Dialog dialog = realNameDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.edit_code)).setText(idcode);
        dialog.findViewById(R.id.base_okBtn).performClick();
        // Runs what the click posts. A server answer, from another thread, still needs waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The real-name dialog on the screen: the one that shows the fields for the name and the ID number. */
    public static Dialog realNameDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown dialogs include closed ones, so both isShowing and the layout's visibility
            // are checked. The first match in show order wins.
            if (dialog.isShowing() && dialog.findViewById(R.id.shiming_layout) != null
                    && dialog.findViewById(R.id.shiming_layout).isShown()) {
                return dialog;
            }
        }
        return null;
    }

    /** Whether a dialog on the screen says this. */
    public static boolean shows(String content) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only open dialogs count. A dialog with no center_content is passed over.
            TextView text = dialog.isShowing() ? (TextView) dialog.findViewById(R.id.center_content) : null;
            if (text != null && content.equals(text.getText().toString())) {
                return true;
            }
        }
        return false;
    }
}
