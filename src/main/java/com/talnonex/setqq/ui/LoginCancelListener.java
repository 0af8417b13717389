/*
 * Closes LoginUI when the exit button of the warning dialog is pressed.
 */
package com.talnonex.setqq.ui;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnClickListener {
	final LoginUI ui;

	LoginCancelListener(LoginUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ui.finish();
	}
}
