/*
 * Callback run when the user taps the agreement dialog's cancel button.
 */
package com.bravavel.shiming;

public interface ProtocolCancelListener {
    public void cancel();
}
