/*
 * Callback run when the user taps the tip dialog's close icon.
 */
package com.bravavel.shiming;

//点关关闭按钮的回调
public interface CloseDlgListener {
	public void onCloseDlg();
}
