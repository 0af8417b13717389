/*
 * When the dialog's continue button is pressed, reloads plugins through AppManager, then sends
 * SQService the InitLogin command to start login.
 */
package com.talnonex.setqq.ui;

import android.content.DialogInterface;

import app.message.Command;
import com.talnonex.plugin.AppManager;
import com.talnonex.service.SQService;

class LoginConfirmListener implements DialogInterface.OnClickListener {
	final LoginUI ui;

	LoginConfirmListener(LoginUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppManager.refresh(ui);
		ui.startService(Command.createIntent(ui, SQService.class, Command.InitLogin));
	}
}
