/*
 * Callback run when the user taps the tip dialog's OK button.
 */
package com.bravavel.shiming;

//点击确认的回调
public interface OkDlgListener {
	public void okDlg();
}
