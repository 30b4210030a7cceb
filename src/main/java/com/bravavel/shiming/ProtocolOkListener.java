/*
 * Callback run when the user taps the agreement dialog's OK button.
 */
package com.bravavel.shiming;

public interface ProtocolOkListener {
    public void ok();
}
